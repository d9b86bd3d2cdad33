/*
 * Splits a semantic search into an action string, a target string and a search type, and converts
 * these to and from a string-keyed map.
 */
package com.intel.wearable.platform.timeiq.semanticlocation;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Semantic search break down
 */
public class SemanticSearchBreakDown implements IMappable {
    private String action;
    private String what;
    private SemanticSearchType type;

    public SemanticSearchBreakDown() {
    }

    public SemanticSearchBreakDown(String action, String what, SemanticSearchType type) {
        this.action = action;
        this.what = what;
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public SemanticSearchType getType() {
        return type;
    }

    public void setType(SemanticSearchType type) {
        this.type = type;
    }

    /**
     * Every field is overwritten, so action and what become null when their keys are missing.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        action = (String)map.get("action");
        what = (String)map.get("what");
        type = MapConversionUtils.getEnum(map, "type", SemanticSearchType.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("what", what);
        map.put("action", action);
        if (type != null){
            map.put("type", type.name());
        }

        return map;
    }
}
