/*
 * Carries one RetCode result and converts it to and from a map that holds the enum constant's name
 * under "retCode". Subclasses such as the slave DB sync response build on this entry, calling
 * these methods and adding their own keys.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSORetCodeResponse implements IMappable {

    public static final String RET_CODE_FIELD = "retCode";
    /**
     * Starts as FAILED, so a response that is never set, or that is decoded from a map with no
     * retCode entry, reports failure.
     */
    private RetCode retCode = RetCode.FAILED;

    public RetCode getRetCode() {
        return retCode;
    }

    public void setRetCode(RetCode retCode) {
        this.retCode = retCode;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if(map != null){
            String retCodeStr = (String) map.get(RET_CODE_FIELD);
            if(retCodeStr != null){
                // Enum.valueOf needs an exact constant name, and an unknown string throws
                // IllegalArgumentException. For example, RetCode.FAILED is stored as "FAILED", and
                // only that exact spelling decodes back.
                retCode = RetCode.valueOf(retCodeStr);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // retCode is null only if it was set explicitly. The key is then left out, and a fresh
        // object decoding this map gets FAILED.
        if (retCode != null) {
            map.put(RET_CODE_FIELD, retCode.name());
        }
        return map;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((retCode == null) ? 0 : retCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TSORetCodeResponse other = (TSORetCodeResponse) obj;
        if (retCode != other.retCode) return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("TSORetCodeResponse");
        buf.append('{');
        buf.append("retCode=").append(retCode);
        buf.append('}');
        return buf.toString();
    }
}
