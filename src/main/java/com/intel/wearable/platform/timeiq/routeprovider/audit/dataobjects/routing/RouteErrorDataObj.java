/*
 * Holds a routing error's type and message, and converts it to and from a string-keyed map through
 * IMappable. The type is stored under its enum constant name, so a map written by objectToMap can
 * be read back by initObjectFromMap.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteErrorType;

import java.util.HashMap;
import java.util.Map;

public class RouteErrorDataObj implements IMappable {
    private RouteErrorType errorCode;
    private String errorMessage;

    public RouteErrorDataObj(RouteErrorType error, String errorMessage) {
        this.errorCode = error;
        this.errorMessage = errorMessage;
    }

    public RouteErrorDataObj() {
    }

    public void setErrorCode(RouteErrorType errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Mixes both fields with multiplier 31, and a null field counts as 0, so objects that equals
     * treats as equal get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((errorCode == null) ? 0 : errorCode.hashCode());
        result = prime * result + ((errorMessage == null) ? 0 : errorMessage.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RouteErrorDataObj other = (RouteErrorDataObj) obj;
        // Enum constants are singletons, so comparing references is enough here.
        if (errorCode != other.errorCode)
            return false;
        if (errorMessage == null) {
            if (other.errorMessage != null)
                return false;
        } else if (!errorMessage.equals(other.errorMessage))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "RouteErrorDataObj [errorCode=" + errorCode + ", errorMessage=" + errorMessage + "]";
    }

    /**
     * Returns the numeric id from RouteErrorType instead of the enum, or null when no type is set.
     */
    public Integer getErrorEnum(){
        return errorCode == null ? null : errorCode.getId();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private static final String ERROR_CODE = "errorCode";
    private static final String ERROR_MESSAGE = "errorMessage";

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The stored value must be a constant name such as objectToMap writes; an unknown name
        // makes valueOf throw IllegalArgumentException.
        errorCode = RouteErrorType.valueOf((String) map.get(ERROR_CODE));
        errorMessage = (String) map.get(ERROR_MESSAGE);

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Requires errorCode to be set, since name() is called on it.
        map.put(ERROR_CODE, errorCode.name());
        map.put(ERROR_MESSAGE, errorMessage);
        return map;
    }
}
