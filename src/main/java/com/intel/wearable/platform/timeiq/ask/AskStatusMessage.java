/*
 * Carries the status of one ask (peer id, ask id, state, type, data type and transport) and
 * converts it to and from a string-keyed map for push delivery. objectToMap writes each enum as
 * its name and leaves out null enums. initObjectFromMap reads the same keys back. A missing state,
 * type or dataType key leaves that field as it was, so the result depends on the object the map is
 * loaded into.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAskStatusMessage;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.push.IPushMessage;

import java.util.HashMap;
import java.util.Map;

public class AskStatusMessage implements IAskStatusMessage, IPushMessage {



    /**
     * Leaves every field null until initObjectFromMap or setAskTransport fills it in.
     */
    public AskStatusMessage() {

    }

    public AskStatusMessage(String askId, String peerId, AskState state, AskType type, AskDataType askDataType, AskTransport askTransport) {
        this.peerId = peerId;
        this.state = state;
        this.askId = askId;
        this.type = type;
        this.dataType = askDataType;
        this.askTransport = askTransport;
    }

    private String peerId;
    private AskState state;
    private String askId;
    private AskType type;
    private AskDataType dataType;
    private AskTransport askTransport;

    public AskTransport getAskTransport() {
        return askTransport;
    }

    public void setAskTransport(AskTransport askTransport) {
        this.askTransport = askTransport;
    }

    public String getPeerId() {
        return peerId;
    }

    @Override
    public AskState getState() {
        return state;
    }

    @Override
    public AskDataType getDataType() {
        return dataType;
    }

    @Override
    public AskType getType() {
        return type;
    }

    @Override
    public String getAskId() {
        return askId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        // These ids are assigned directly, so a missing key sets them to null, and a value that is
        // not a String throws ClassCastException.
        peerId = (String) objectMap.get("peerId");
        askId = (String) objectMap.get("askId");

        // Each enum is read only when its key is present. An unknown name makes valueOf throw
        // IllegalArgumentException.
        String stateStr = (String) objectMap.get("state");
        if (stateStr != null) {
            this.state = AskState.valueOf((String) objectMap.get("state"));
        }

        String typeStr = (String) objectMap.get("type");
        if (typeStr != null) {
            this.type = AskType.valueOf((String) objectMap.get("type"));
        }

        String dataTypeStr = (String) objectMap.get("dataType");
        if (dataTypeStr != null) {
            this.dataType = AskDataType.valueOf((String) objectMap.get("dataType"));
        }

        // Unlike the three enums above, askTransport goes through the MapConversionUtils helper
        // with a null default rather than a null check.
        this.askTransport = MapConversionUtils.getEnumOrDefault(objectMap,"askTransport",null,AskTransport.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();

        // The ids are stored even when null, which HashMap accepts, so both keys are always
        // present in the map.
        objectMap.put("peerId", peerId);
        objectMap.put("askId", askId);
        // valueOf in initObjectFromMap needs the constant name, so this round trip relies on
        // toString returning it; askTransport uses name() directly.
        if (state != null) {
            objectMap.put("state", state.toString());
        }
        if (type != null) {
            objectMap.put("type", type.toString());
        }
        if (dataType != null) {
            objectMap.put("dataType", dataType.toString());
        }
        if (askTransport != null) {
            objectMap.put("askTransport", askTransport.name());
        }

        return objectMap;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AskStatusMessage{");
        sb.append("peerId='").append(peerId).append('\'');
        sb.append(", state=").append(state);
        sb.append(", askId='").append(askId).append('\'');
        sb.append(", type=").append(type);
        sb.append(", dataType=").append(dataType);
        sb.append(", askTransport=").append(askTransport);
        sb.append('}');
        return sb.toString();
    }


}
