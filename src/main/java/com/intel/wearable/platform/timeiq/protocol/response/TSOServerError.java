/*
 * Describes a server-side error as a ServerErrorCodes constant plus a free-text message, and
 * converts it to and from a map with the keys "errorCode" (the constant's name) and "message".
 * equals compares the code by identity and the message null-safely, and hashCode combines the same
 * two fields.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOServerError implements IMappable {

    private ServerErrorCodes errorCode;
    private String message;

    public TSOServerError() {
    }

    public TSOServerError( ServerErrorCodes code, String m) {
        this.errorCode = code;
        this.message = m;
    }

    public ServerErrorCodes getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ServerErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object other){
        boolean result = true;
        if(this != other) {
            // Uses instanceof rather than a class check, so a plain TSOServerError can compare
            // equal to an instance of a subclass.
            if(!(other instanceof  TSOServerError)) result = false;
            else {
                TSOServerError o = (TSOServerError) other;
                if(this.errorCode != o.errorCode) result = false;
                else if(this.message != null ? !this.message.equals(o.message) : o.message != null) result = false;
            }
        }
        return  result;
    }

    @Override
    public int hashCode() {
        return (this.errorCode != null ? this.errorCode.hashCode() : 0) * 31
                + (this.message != null ? this.message.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TSOServerError{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Expects a non-null map with an errorCode entry that holds an exact constant name;
        // Enum.valueOf throws for a null or unknown name.
        this.message = (String) map.get("message");
        this.errorCode = ServerErrorCodes.valueOf((String) map.get("errorCode"));
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        // Unlike the other responses here, null fields are written as null entries, which keeps
        // both keys present in every map.
        map.put("errorCode",this.errorCode != null ? this.errorCode.name() : null);
        map.put("message",this.message);
        return map;
    }

}
