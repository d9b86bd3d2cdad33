// Plain stand-in of the Zendesk support SDK (not served here): makes the layout's toolbar (id "zd_toolbar") the
// activity's action bar.
package com.zendesk.sdk.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public final class ToolbarSherlock {

    private ToolbarSherlock() {
    }

    public static void installToolBar(AppCompatActivity activity) {
        int id = activity.getResources().getIdentifier("zd_toolbar", "id", activity.getPackageName());
        Toolbar toolbar = id == 0 ? null : (Toolbar) activity.findViewById(id);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
    }
}
