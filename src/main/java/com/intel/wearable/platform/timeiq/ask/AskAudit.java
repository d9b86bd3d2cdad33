/*
 * Audit entry that pairs an ask's map form with an operation label. The map form uses the keys
 * "ask" and "op".
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class AskAudit implements IMappable {
    Map<String, Object> askMap;
    String op;

    public AskAudit(){

    }
    public AskAudit(Ask ask, String op, boolean failed){
        // A null ask leaves askMap null.
        if (ask != null) askMap = ask.objectToMap();
        // For example, op "add" with failed true gives "operation failed: add".
        this.op = failed ? "operation failed: " + op : op;
    }
    public AskAudit(Ask ask, String op){
        this(ask, op, false);
    }
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        askMap = (Map<String, Object>) map.get("ask");
        op = (String)map.get("op");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("ask", askMap);
        map.put("op", op);
        return map;
    }
}
