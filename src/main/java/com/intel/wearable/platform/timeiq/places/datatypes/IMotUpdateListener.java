/*
 * Callback through which a MotInfo value is handed over for updating.
 */
package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

public interface IMotUpdateListener {

    void updateMotValue(MotInfo motInfo);
}
