package com.intel.wearable.platform.timeiq.common.network.push.daos;

import java.util.List;

/**
 * interface for the received message id data base 
 *
 */

public interface IReceivedMsgIdDataBase {
    /**
     * get all the message ids as a list
     * @return
     */
    List<ReceivedMsgId> getAll();

    /**
     * removes a message id from the data base
     * @param msgIdToRemove
     */
    void remove(ReceivedMsgId msgIdToRemove);

    /**
     * add new message id to the data base
     * @param msgId
     */
    void add(String msgId);

    /**
     * find a message id in the data base by its id
     * @param msgId
     * @return
     */
    ReceivedMsgId findById(String msgId);
}
