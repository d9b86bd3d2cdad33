/*
 * Hosts flow screens in a top-aligned window whose width and top padding come from intent extras,
 * with dimension resources as fallbacks. onCreate and onResume exit the process when mandatory
 * permissions are missing. Otherwise onCreate resolves FlowController as a FlowNavigator and
 * registers this activity as its listener. Flow events and back presses are forwarded to that
 * navigator. The application's activity reference count is raised in onCreate and lowered in
 * onDestroy.
 */
package com.intel.wearable.tlc.flows;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.permissions.IPermissionsManager;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.flows.generalFlows.FlowListener;
import com.intel.wearable.tlc.tlc_logic.app.flows.control.FlowController;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

public class FlowActivity extends AppCompatActivity implements FlowListener {

    private static final String LOG_TAG = "TLC_FlowActivity";

    private ITSOLogger logger;
    private IPermissionsManager permissionsManager;
    private FlowNavigator flowNavigator;
    private TLCApplication app;
    private Integer flowWidth;
    private Integer topPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reference count is raised before the permission check, so it is counted even on the
        // path that exits the process.
        app = (TLCApplication) getApplication();
        app.addActivityRefCount(this);
        super.onCreate(savedInstanceState);

        permissionsManager = new AndroidPermissionsManager(this);
        if (!permissionsManager.areAllMandatoryPermissionGranted()) {
            // System.exit ends the process outright, without finish or onDestroy running.
            System.exit(0);
        } else {
            ClassFactory classFactory = ClassFactory.getInstance();
            logger = classFactory.resolve(ITSOLogger.class);

            logger.d(LOG_TAG, "onCreate +");

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.activity_flow, null);

            setContentView(rootView, params);
            View ll = rootView.findViewById(R.id.flow_fragment_container);
            ViewGroup.LayoutParams flowLp = ll.getLayoutParams();
            // The container's layout params are changed in place before the first layout pass.
            flowLp.width = getFlowWidth();

            View decorView = rootView.getRootView();
            // Only the top padding is replaced; the decor view keeps its other three paddings.
            decorView.setPadding(decorView.getPaddingLeft(),getTopPadding(),decorView.getPaddingRight(),decorView.getPaddingBottom());


            this.setFinishOnTouchOutside(false);

            flowNavigator = (FlowNavigator) classFactory.resolve(FlowController.class);
            flowNavigator.setListener(this);

            logger.d(LOG_TAG, "onCreate -");
        }
    }

    /**
     * Reads the extra once and caches it in flowWidth; without the extra, the flow_width dimension
     * in pixels is used.
     */
    public int getFlowWidth() {
        if (flowWidth == null) {
            // input
            flowWidth = getIntent().getIntExtra("INPUT_INT_FLOW_ACTIVITY_WIDTH",getResources().getDimensionPixelSize(R.dimen.flow_width));
        }
        return flowWidth;
    }

    /**
     * Cached like getFlowWidth, falling back to the flow_minimum_top_padding dimension.
     */
    public int getTopPadding() {
        if (topPadding == null) {
            // input
            topPadding = getIntent().getIntExtra("INPUT_INT_FLOW_ACTIVITY_TOP_PADDING", getResources().getDimensionPixelSize(R.dimen.flow_minimum_top_padding));
        }
        return topPadding;
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionsManager.areAllMandatoryPermissionGranted()) {
            System.exit(0);
        }
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_OK with an empty intent, including finishes driven by the
        // navigator.
        setResult(RESULT_OK, new Intent());

        super.finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy: ");

        if(app != null){
            app.removeActivityRefCount(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        logger.d(LOG_TAG, "onSaveInstanceState: 1");
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.d(LOG_TAG, "onSaveInstanceState: 2");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The back press is not passed to super, so the navigator alone decides whether the
        // activity closes.
        logger.d(LOG_TAG, "FLOW_LOCK onBackPressed");
        ((FlowNavigator) ClassFactory.getInstance().resolve(FlowController.class)).handleBack();
    }


    @Override
    public void onFlowEvent(FlowEventType event, String screenId, FlowData flowData) {
        // Every flow event goes straight to the navigator that was set up in onCreate.
        flowNavigator.handleFlowEvent(event, screenId, flowData);
    }
}
