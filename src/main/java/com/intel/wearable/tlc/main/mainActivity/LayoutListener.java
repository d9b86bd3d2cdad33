/*
 * Callback run once a list has finished laying out its children.
 */
package com.intel.wearable.tlc.main.mainActivity;

/**
 * Told when a list has laid out its children.
 */
public interface LayoutListener {
    void onLayoutDone();
}
