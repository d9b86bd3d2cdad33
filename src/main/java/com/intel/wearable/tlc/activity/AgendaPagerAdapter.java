/*
 * Backs a two-page agenda pager, with the timeline fragment at position 0 and the bucket fragment
 * at position 1. It also keeps a map from position to the live fragment, so getFragmentAt can hand
 * callers the page that is really on screen.
 */
package com.intel.wearable.tlc.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AgendaPagerAdapter extends FragmentPagerAdapter{

    public AgendaPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * Holds only pages that are currently instantiated, so getFragmentAt returns null for a
     * position that was destroyed or never created.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<>();

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = AgendaTimelineFragment.newInstance();
                break;
            case 1:
                fragment = AgendaBucketFragment.newInstance();
                break;
        }
        fragments.put(position,fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass can return a fragment the FragmentManager restored without calling
        // getItem, so recording it here keeps the map right after recreation.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container,position,object);
        if(fragments.containsKey(position)){
            fragments.remove(position);
        }
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    public AgendaBaseFragment getFragmentAt(Integer position)
    {
        return (AgendaBaseFragment) fragments.get(position);
    }
}
