/*
 * Shows the tutorial pages in a pager with a dot indicator and hides the add button from the
 * shared layout. Reaching the last page or tapping install writes wear_tutorial_first_execution =
 * 1 and closes the screen.
 */
package com.intel.wearable.tlc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.CommonUtils;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.utils.CircleIndicator;

public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, TutorialFragment.TutorialListener {

    private int lastPosition;
    private CommonUtils statusMessenger;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.tlc_container_fragments);

        findViewById(R.id.addButton).setVisibility(View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.vpPager);
        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        Intent intent = getIntent();
        // Defaults to true when the extra is absent; the pager adapter gets it when it is built.
        boolean showInstallOption = intent.getBooleanExtra("wear_tutorial_show_install_option", true);
        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), showInstallOption);
        pager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(pager);
        // With 4 pages this is 3; selecting that page ends the tutorial.
        lastPosition = pagerAdapter.getCount()-1;
        pager.addOnPageChangeListener(this);
        statusMessenger = new CommonUtils(this);
    }

    @Override
    public void onInstallClicked() {
        // The preference is written before the store is opened and the screen closed, so later
        // launches skip the tutorial even if the last page was never reached.
        PreferenceUtils.putIntPref(this, "wear_tutorial_first_execution", 1);//skip tutorial from now on
        statusMessenger.openAppStoreOnPhone(TLCWearApplication.playStoreAvailable);
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //not used
    }

    @Override
    public void onPageSelected(int i) {
        // The last page works as an exit: landing on it saves the flag and finishes the activity.
        if (i == lastPosition){
            PreferenceUtils.putIntPref(this, "wear_tutorial_first_execution", 1);//skip next times
            finish();
        } else {
            Log.d("WEAR_TutorialActivity", "onPageSelected: position:"+i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //not used
    }
}
