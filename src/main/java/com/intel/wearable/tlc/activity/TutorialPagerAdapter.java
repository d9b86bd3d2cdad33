/*
 * Pages the tutorial by creating a TutorialFragment for each position. The install flag adds one
 * extra page (five instead of four) and is passed on to every page.
 */
package com.intel.wearable.tlc.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TutorialPagerAdapter extends FragmentPagerAdapter {

    private final boolean showInstall;

    TutorialPagerAdapter(FragmentManager fragmentManager , boolean showInstall)
    {
        super(fragmentManager);
        this.showInstall = showInstall;

    }
    @Override
    public Fragment getItem(int position)
    {
        return TutorialFragment.newInstance(position, showInstall);
    }

    @Override
    public int getCount()
    {
        return showInstall ? 5 : 4;
    }
}
