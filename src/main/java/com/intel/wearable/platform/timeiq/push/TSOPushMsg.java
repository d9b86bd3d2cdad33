/*
 * Push envelope that pairs a PushType with a data string, serialized under "msgType" and "data".
 * The constructor picks the type: the no-argument one gives PUSH_SECURED and the data one gives
 * PUSH_DIRECT.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOPushMsg implements IMappable{

    private PushType msgType;
    private String data;

    public TSOPushMsg() {
        msgType = PushType.PUSH_SECURED;
    }

    public TSOPushMsg(String data) {
        this.data = data;
        this.msgType = PushType.PUSH_DIRECT;
    }

    public PushType getMsgType() {
        return msgType;
    }

    public void setMsgType(PushType msgType) {
        this.msgType = msgType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        String msgTypeString  = (String) map.get("msgType");
        // An absent key keeps the current msgType, so a default-constructed object decoded from a
        // map without it stays PUSH_SECURED.
        if(msgTypeString!=null)
        {
            this.msgType= PushType.valueOf(msgTypeString);
        }

        // Unlike msgType, data is overwritten with null when its key is missing.
        this.data = (String) map.get("data");

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map= new HashMap<>();
        // Throws NullPointerException if setMsgType(null) was called earlier.
        map.put("msgType", msgType.name());
        map.put("data", data);

        return map;
    }
}
