/*
 * Holds the parts taken from an intent, its type plus what, where, when and who, and converts them
 * to and from a string-keyed map. objectToMap writes only the non-null fields, the type as its
 * enum name and the other four as nested maps produced by their own objectToMap. initObjectFromMap
 * reverses this key by key, building a fresh nested object for each key that is present. Equality
 * and hashing cover all five fields, with null equal only to null.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IntentType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.What;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.When;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Where;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Who;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents intent extraction response.
 *
 */
public class IntentExtractionResponse implements IMappable {

    private IntentType intentType;
    private What what;
    private When when;
    private Where where;
    private Who who;

    public IntentType getIntentType() {
        return intentType;
    }

    public void setIntentType(IntentType intentType) {
        this.intentType = intentType;
    }

    public What getWhat() {
        return what;
    }

    public void setWhat(What what) {
        this.what = what;
    }

    public Where getWhere() {
        return where;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public When getWhen() {
        return when;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public Who getWho() {
        return who;
    }

    public void setWho(Who who) {
        this.who = who;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IntentExtractionResponse{");
        builder.append("intentType=");
        builder.append(intentType);
        builder.append(", what=");
        builder.append(what);
        builder.append(", where=");
        builder.append(where);
        builder.append(", when=");
        builder.append(when);
        builder.append(", who=");
        builder.append(who);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntentExtractionResponse response = (IntentExtractionResponse) o;

        // The type is compared by identity, which works for enum constants and treats two nulls as
        // equal. The last clause is the negated form of the same null-safe check used for the
        // other fields.
        return intentType == response.intentType
                && (what != null ? what.equals(response.what) : response.what == null)
                && (where != null ? where.equals(response.where) : response.where == null)
                && (when != null ? when.equals(response.when) : response.when == null)
                && !(who != null ? !who.equals(response.who) : response.who != null);
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the five fields in a fixed order, with null counting as 0, so
        // objects equal under equals hash alike as long as the nested types keep their own equals
        // and hashCode consistent.
        int result = intentType != null ? intentType.hashCode() : 0;
        result = 31 * result + (what != null ? what.hashCode() : 0);
        result = 31 * result + (where != null ? where.hashCode() : 0);
        result = 31 * result + (when != null ? when.hashCode() : 0);
        result = 31 * result + (who != null ? who.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        // Fields are assigned only when their key is present; a missing key keeps the value this
        // instance already holds.
        String intentTypeAsStr = (String) objectAsMap.get("intentType");
        if (intentTypeAsStr != null) {
            // valueOf throws IllegalArgumentException for a string that is not an exact IntentType
            // constant name, and the remaining keys are then not read.
            this.intentType = IntentType.valueOf( intentTypeAsStr );
        }
        // This is an unchecked cast, so a value that is not a map throws ClassCastException here
        // rather than being skipped.
        Map<String,Object> whatAsMap = (Map<String, Object>) objectAsMap.get("what");
        if (whatAsMap != null) {
            this.what = new What();
            this.what.initObjectFromMap( whatAsMap );
        }
        Map<String,Object> whereAsMap = (Map<String, Object>) objectAsMap.get("where");
        if (whereAsMap != null) {
            this.where = new Where();
            this.where.initObjectFromMap( whereAsMap );
        }
        Map<String,Object> whenAsMap = (Map<String, Object>) objectAsMap.get("when");
        if (whenAsMap != null) {
            this.when = new When();
            this.when.initObjectFromMap( whenAsMap );
        }
        Map<String,Object> whoAsMap = (Map<String, Object>) objectAsMap.get("who");
        if (whoAsMap != null) {
            this.who = new Who();
            this.who.initObjectFromMap( whoAsMap );
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A new map is built on each call, so callers may add to it without touching this object.
        Map<String,Object> objectAsMap = new HashMap<>();
        // Null fields are left out entirely, so an empty response gives an empty map, which reads
        // back as an all-null object.
        if (intentType != null) {
            objectAsMap.put("intentType", intentType.name());
        }
        if (what != null) {
            objectAsMap.put("what", what.objectToMap());
        }
        if (where != null) {
            objectAsMap.put("where", where.objectToMap());
        }
        if (when != null) {
            objectAsMap.put("when", when.objectToMap());
        }
        if (who != null) {
            objectAsMap.put("who", who.objectToMap());
        }

        return objectAsMap;
    }
}
