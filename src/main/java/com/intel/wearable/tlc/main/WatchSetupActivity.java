/*
 * Shows the static watch setup screen from its layout, with no other logic.
 */
package com.intel.wearable.tlc.main;

import android.app.Activity;
import android.os.Bundle;

import com.intel.wearable.tlc.R;

public class WatchSetupActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_setup_watch );
	}
}
