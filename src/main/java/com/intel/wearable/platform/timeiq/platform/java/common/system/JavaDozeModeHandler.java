/*
 * Implements IDozeModeHandler with a registration method that does nothing, so this class never
 * delivers doze-change callbacks.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.system;

import com.intel.wearable.platform.timeiq.common.system.IDozeModeHandler;

public class JavaDozeModeHandler implements IDozeModeHandler {

    @Override
    public void registerForDozeChanges(){

    }
}
