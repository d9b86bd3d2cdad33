/*
 * Holds one line of text tagged with an SXILineType. It converts to and from a string map under
 * the keys "text" and "type", with the type stored by its enum name.
 */
package com.intel.wearable.tlc.weardata;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class SXILineData implements IMappable {

    public String text;
    public SXILineType type;


    /**
     * Rejects null for either argument. The no-arg constructor leaves both fields null until
     * initObjectFromMap fills them.
     */
    public SXILineData(String text, SXILineType type) {
        super();

        if (text == null)
            throw new IllegalArgumentException("Illegal text - null");
        if (type == null)
            throw new IllegalArgumentException("Illegal type - null");

        this.text = text;
        this.type = type;
    }

    public SXILineData() {
    }


    @Override
    public String toString() {
        return String.format("%s:%s", type, text);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> valuesMap) {
        // A missing "text" key throws NullPointerException. An unknown type name makes valueOf
        // throw IllegalArgumentException.
        text = valuesMap.get("text").toString();
        type = SXILineType.valueOf((String) valuesMap.get("type"));

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> valuesMap = new HashMap<>();

        // Null fields are left out, so a map taken from an empty instance cannot be read back by
        // initObjectFromMap.
        if (text != null)
            valuesMap.put("text", text);

        if (type != null)
            valuesMap.put("type", type.name());

        return valuesMap;
    }


}
