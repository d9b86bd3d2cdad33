/*
 * Holds one text line with its LineType and converts it to and from a string-keyed map through
 * IMappable. The two-argument constructor rejects null text or type. The no-argument constructor
 * followed by initObjectFromMap can still leave either field null, and equals, hashCode and
 * objectToMap all handle that case.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text.wear;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class LineData implements IMappable {
    private static final String TEXT_FIELD = "text";
    private static final String TYPE_FIELD = "type";
    private String text;
    private LineType type;


    /**
     * Leaves both fields null until initObjectFromMap fills them.
     */
    public LineData() {
    }

    public LineData(String text, LineType type) {
        if (text == null) {
            throw new IllegalArgumentException("Illegal text - null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Illegal type - null");
        }
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public LineType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The type comes first; for example, a line of type L with text "Hi" renders as "L:Hi".
        return String.format("%s:%s", type, text);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LineData lineData = (LineData) o;

        // Compares text in a way that tolerates null, because instances built from a map may have
        // no text.
        if (text != null ? !text.equals(lineData.text) : lineData.text != null) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough here.
        return type == lineData.type;

    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = (31 * result) + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> data) {
        if (data != null) {
            // A missing key leaves text null, and a value that is not a String throws
            // ClassCastException.
            text = (String) data.get(TEXT_FIELD);
            type = MapConversionUtils.getEnum(data, TYPE_FIELD, LineType.class);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        // Null fields are left out of the map instead of being stored as null values.
        if (text != null) {
            result.put(TEXT_FIELD, text);
        }
        if (type != null) {
            // The type is stored as its constant name string, not as the enum object.
            result.put(TYPE_FIELD, type.name());
        }
        return result;
    }
}
