/*
 * Empty protocol request: it carries no fields, ignores any map passed to initObjectFromMap, and
 * serializes to a fresh empty HashMap on each call.
 */
package com.intel.wearable.platform.timeiq.notifications;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class NotificationsRequest implements IMappable {

    @Override
    public void initObjectFromMap(Map<String, Object> param) {
// do nothing

    }

    @Override
    public Map<String, Object> objectToMap() {
        return new HashMap<String, Object>();
    }
}
