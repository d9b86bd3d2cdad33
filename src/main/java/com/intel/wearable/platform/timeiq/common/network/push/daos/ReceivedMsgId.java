package com.intel.wearable.platform.timeiq.common.network.push.daos;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

/**
 * A class that represents a push msg id that was received from the server 
 */

public class ReceivedMsgId extends ATSOBaseDBObject {

    String msgId;
    public ReceivedMsgId(){}

    /**
     * The message id is also given to the base constructor; findById looks objects up by that same
     * id.
     */
    public ReceivedMsgId(String msgId){
        super(msgId);
        this.msgId=msgId;
    }
}
