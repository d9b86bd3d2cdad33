/*
 * An activity whose creation only runs the AppCompatActivity base; it sets no content view of its
 * own.
 */
package com.intel.wearable.tlc.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IndoorMapActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
