package com.intel.wearable.tlc.main.mainActivity;

import android.os.Bundle;

import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;

/**
 * The program's main screen.
 */
public class MainActivity extends MainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!runOnCreateChecks()) {
            return;
        }
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnResumeChecks();
    }
}
