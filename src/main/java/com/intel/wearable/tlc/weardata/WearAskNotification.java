/*
 * Carries one "ask" notification, either in full (id, title, body, type and profile picture bytes)
 * or as a bare id with a clear flag. objectToMap writes only the fields that are not null, plus
 * clearAsk every time. initObjectFromMap overwrites only the fields whose keys are present.
 * Because of this, a round trip through a map keeps any absent field at whatever value the
 * receiving object already held.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class WearAskNotification implements IMappable {
    private String askId;
    private String askTitle;
    private String askBody;
    private String askType;

    private byte[] askProfilePic;
    private boolean clearAsk;


    /**
     * The clearing form sets only the id and the flag; title, body, type and picture stay null, so
     * objectToMap emits just "askId" and "clearAsk".
     */
    public WearAskNotification(String askId, boolean clearAsk) {
        this.askId = askId;
        this.clearAsk = clearAsk;
    }

    /**
     * The full form leaves clearAsk false, and that false is still written to the map.
     */
    public WearAskNotification(String askId, String askTitle, String askBody, String askType, byte[] askProfilePic) {
        this.askId = askId;
        this.askTitle = askTitle;
        this.askBody = askBody;
        this.askType = askType;
        this.askProfilePic = askProfilePic;
    }


    /**
     * Each key is checked separately, so a partial map updates only some fields. A value of the
     * wrong type throws ClassCastException. A "clearAsk" key that maps to null throws
     * NullPointerException when the boolean is unboxed.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> valuesMap) {
        if(valuesMap.containsKey("askId"))
            askId = (String) valuesMap.get("askId");
        if(valuesMap.containsKey("askTitle"))
            askTitle = (String) valuesMap.get("askTitle");
        if(valuesMap.containsKey("askBody"))
            askBody = (String) valuesMap.get("askBody");
        if(valuesMap.containsKey("askType"))
            askType = (String) valuesMap.get("askType");
        if(valuesMap.containsKey("askProfilePic"))
            askProfilePic = (byte[]) valuesMap.get("askProfilePic") ;
        if(valuesMap.containsKey("clearAsk"))
            clearAsk = (boolean) valuesMap.get("clearAsk") ;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> valuesMap = new HashMap<>();

        if(askId != null)
            valuesMap.put("askId",askId);

        if(askTitle != null)
            valuesMap.put("askTitle",askTitle);

        if(askBody != null)
            valuesMap.put("askBody", askBody);

        if(askType != null)
            valuesMap.put("askType", askType);

        // The array itself goes into the map, so later writes to it show in both the map and this
        // object.
        if (askProfilePic != null)
            valuesMap.put("askProfilePic", askProfilePic);

        //boolean is always added
        valuesMap.put("clearAsk", clearAsk);


        return valuesMap;
    }


    /**
     * The getters and setters below do no checks; null strings are allowed and are simply left out
     * of objectToMap.
     */
    public String getAskId() {
        return askId;
    }

    public void setAskId(String askId) {
        this.askId = askId;
    }

    public String getAskTitle() {
        return askTitle;
    }

    public void setAskTitle(String askTitle) {
        this.askTitle = askTitle;
    }

    public String getAskBody() {
        return askBody;
    }

    public void setAskBody(String askBody) {
        this.askBody = askBody;
    }

    public String getAskType() {
        return askType;
    }

    public void setAskType(String askType) {
        this.askType = askType;
    }

    public byte[] getAskProfilePic() {
        return askProfilePic;
    }

    public void setAskProfilePic(byte[] askProfilePic) {
        this.askProfilePic = askProfilePic;
    }

    public boolean isClearAsk() {
        return clearAsk;
    }

    public void setClearAsk(boolean clearAsk) {
        this.clearAsk = clearAsk;
    }
}
