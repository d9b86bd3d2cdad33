package com.intel.wearable.platform.timeiq.common.network.push;

import java.util.List;

/**
 * Handles received push messages and removes them from the cloud by id.
 */
public interface IPushMsgProcessor {

    /**
     * Process message from user
     */
    void processMessageAsync();

    /**
     * Delete message from cloud for given id
     *
     * @param ids list of ids
     */
    void deleteMsgFromServer(List<String> ids);

}
