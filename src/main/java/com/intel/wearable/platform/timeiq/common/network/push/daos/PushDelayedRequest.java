package com.intel.wearable.platform.timeiq.common.network.push.daos;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.push.TSOPushMsgRequest;

import java.util.Map;

/**
 * A class that represents a delayed push request
 */
public class PushDelayedRequest extends ATSOBaseDBObject {

    private TSOPushMsgRequest pushRequest;
    private int retryCount;

    /**
     * @return the push request
     */
    public TSOPushMsgRequest getPushRequest() {
        return pushRequest;
    }

    /**
     * Sets the push request
     * @param request
     */

    public void setPushRequest(TSOPushMsgRequest request) {
        pushRequest = request;
    }

    /**
     * @return the retry coung 
     */

    public int getRetryCount() {
        return retryCount;
    }
    /**
     * Sets the new retry count
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    
    /**
     * update DBobjects from map 
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Only a non-null map is read. The map must hold "retryCount" as a Double, or the cast or
        // unboxing throws.
        super.initObjectFromMap(map);
        if (map != null) {
            retryCount = ((Double) map.get("retryCount")).intValue();
            // After a non-null map, pushRequest is never null, even when "pushRequest" is absent;
            // it is then left as a default object.
            pushRequest = new TSOPushMsgRequest();
            if (map.get("pushRequest") != null) {
                pushRequest.initObjectFromMap((Map<String, Object>) map
                        .get("pushRequest"));
            }
        }
    }

    /**
     * map object to DBobjects map 
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        if (map != null) {
            map.put("retryCount", retryCount);
            // pushRequest must be set before saving, since its map is built here with no null
            // check.
            map.put("pushRequest", pushRequest.objectToMap());
        }

        return map;
    }

}
