/*
 * Interest of type TEXT carrying one optional string, which takes part in equality, hashing and
 * the map form under the key "text".
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

import java.util.Map;

/**
 * interest with a text field (mutable)
 */

public class TextInterest extends Interest {
    public static final String TEXT = "text";
    private String text;

    public TextInterest() {
        this(null);
    }

    public TextInterest(String text) {
        super(InterestType.TEXT);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TextInterest that = (TextInterest) o;

        // Null-safe: two null texts are equal, while a null and a non-null text are not.
        return text != null ? text.equals(that.text) : that.text == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier combine; a null text adds 0, so the hash is then 31 times the
        // base hash.
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TextInterest{" +
                "text='" + text + '\'' +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(TEXT, text);
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // A missing key sets text to null, and a non-String value throws ClassCastException.
            this.text = (String) map.get(TEXT);
        }
    }
}
