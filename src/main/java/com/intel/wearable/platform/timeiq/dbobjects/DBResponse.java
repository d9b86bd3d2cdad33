package com.intel.wearable.platform.timeiq.dbobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a DB operation: a return code and an optional message (e.g. the id of the object
 * concerned, or an error text). Travels inside the places sync responses.
 */
public class DBResponse implements IMappable {

    private static final String RET_CODE_FIELD = "retCode";
    private static final String MESSAGE_FIELD = "message";

    private RetCode retCode;
    private String message;

    public DBResponse() {
    }

    public DBResponse(RetCode retCode) {
        this.retCode = retCode;
    }

    public DBResponse(RetCode retCode, String message) {
        this.retCode = retCode;
        this.message = message;
    }

    public RetCode getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            String retCodeStr = (String) map.get(RET_CODE_FIELD);
            retCode = retCodeStr != null ? RetCode.valueOf(retCodeStr) : null;
            message = (String) map.get(MESSAGE_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (retCode != null) {
            map.put(RET_CODE_FIELD, retCode.name());
        }
        if (message != null) {
            map.put(MESSAGE_FIELD, message);
        }
        return map;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((retCode == null) ? 0 : retCode.hashCode());
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DBResponse other = (DBResponse) obj;
        if (retCode != other.retCode) return false;
        if (message == null) {
            if (other.message != null) return false;
        } else if (!message.equals(other.message)) return false;
        return true;
    }

    @Override
    public String toString() {
        return "DBResponse{retCode=" + retCode + ", message=" + message + '}';
    }
}
