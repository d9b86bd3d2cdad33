package com.intel.wearable.platform.timeiq.common.network.push.daos;

import com.intel.wearable.platform.timeiq.push.TSOPushMsgRequest;

import java.util.List;

/**
 * interface for the delayed requests data base 
 *
 */

public interface IPushDelayedRequestDataBase {
    /**
     * get all the delayed requests as a list
     * @return
     */
    List<PushDelayedRequest> getAll();

    /**
     * updates a delayed  in the data base 
     * @param delayedRequest
     */
    void update(PushDelayedRequest delayedRequest);
    
    /**
     * add new request to the data base
     * @param pushMsgRequest
     */
    void addRequest(TSOPushMsgRequest pushMsgRequest);

    /**
     * removes a delayed request from the data base
     * @param requestToRemove
     */
    void remove(PushDelayedRequest requestToRemove);

   
    
}
