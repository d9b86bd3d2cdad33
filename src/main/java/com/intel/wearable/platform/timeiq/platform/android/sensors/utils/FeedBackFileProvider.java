/*
 * Subclasses FileProvider without adding behavior, giving a provider class of its own.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.utils;

import android.support.v4.content.FileProvider;

public class FeedBackFileProvider extends FileProvider {

}
