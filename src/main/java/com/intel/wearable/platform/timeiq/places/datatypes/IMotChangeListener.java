/*
 * Callback that receives the new MotInfo when a change is reported.
 */
package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

public interface IMotChangeListener {

    void onMotChange(MotInfo motInfo);

}
