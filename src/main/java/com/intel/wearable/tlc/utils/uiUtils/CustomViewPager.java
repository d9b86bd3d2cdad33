/*
 * A ViewPager whose swiping can be turned off and whose page-scroll animation runs through a
 * DurationScroller installed by reflection. That setup only happens once the SDK is initialized.
 * Until then swiping stays disabled and setScrollDurationFactor has no effect.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.main.TlcBgService;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager
{
    /**
     * Defaults to false; only initScroller or setSwipeEnabled turn it on.
     */
    private boolean swipeEnabled;
    private DurationScroller scroller = null;

    public CustomViewPager(Context context)
    {
        super(context);
        initScroller(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context){

        // The logger comes from ClassFactory, so the logger, the swipe flag and the scroller are
        // only set up once the SDK is ready.
        if(TlcBgService.isSdkInitialized(context)){
            ClassFactory cf = ClassFactory.getInstance();
            ITSOLogger logger = cf.resolve(ITSOLogger.class);
            swipeEnabled = true;

            try {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);

                Field f = ViewPager.class.getDeclaredField("sInterpolator");
                f.setAccessible(true);
                // sInterpolator is a static field, hence get(null). Passing it keeps the pager's
                // own interpolator on the replacement scroller.
                scroller = new DurationScroller(getContext(), (Interpolator) f.get(null));
                // Swaps out the pager's private scroller so that later page animations go through
                // DurationScroller.
                mScroller.set(this,scroller);

            } catch (NoSuchFieldException e){
                logger.e("TLC_CustomViewPager","postInitViewPager - NoSuchFieldException",e);
                e.printStackTrace();
            } catch (IllegalAccessException e){
                logger.e("TLC_CustomViewPager","postInitViewPager - IllegalAccessException",e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is disabled, the base handler is never called and the touch is reported as
        // unhandled.
        return this.swipeEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSwipeEnabled(boolean enableSwipe) {
        this.swipeEnabled = enableSwipe;
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.setScrollFactor(scrollFactor);
        }
    }
}
