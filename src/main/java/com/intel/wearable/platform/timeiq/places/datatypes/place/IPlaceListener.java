/*
 * Callback invoked once place detection has finished; it carries no data.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.place;

public interface IPlaceListener {

    void onDetectionFinished();

}
