/*
 * Detects when vertical scrolling comes to rest by polling. postScrollCheck records the current
 * offset and schedules a check 100 ms later; the check compares offsets and either reports a stop
 * to the listener or posts itself again.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TlcRecyclerView extends RecyclerView {

    private Runnable scrollStopChecker;

    private OnScrollStoppedListener onScrollStoppedListener;

    private int lastScrollY;

    public TlcRecyclerView(Context context) {
        super(context);
        createScrollChecker();
    }

    public TlcRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createScrollChecker();
    }

    public TlcRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createScrollChecker();
    }

    /**
     * Made once per instance, so every post reuses the same runnable.
     */
    private void createScrollChecker() {
        scrollStopChecker = new Runnable() {
            @Override
            public void run() {
                int newY = computeVerticalScrollOffset();
                // Example: offset 400 at posting and 400 at the check means stopped; 400 then 460
                // records 460 and checks again.
                if (lastScrollY - newY == 0) {
                    if (onScrollStoppedListener != null) {
                        onScrollStoppedListener.onScrollStopped();
                    }
                } else {
                    postScrollCheck();
                }
            }
        };
    }

    public void setOnScrollStoppedListener(TlcRecyclerView.OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    /**
     * Must be called to begin watching; no check runs on its own.
     */
    public void postScrollCheck() {
        lastScrollY = computeVerticalScrollOffset();
        postDelayed(scrollStopChecker, 100);
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }
}
