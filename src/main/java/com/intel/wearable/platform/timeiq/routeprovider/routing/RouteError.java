/*
 * Keeps a route error as a raw numeric id plus a message and maps them under "errorEnum" and
 * "errorMessage". getError converts the id to a RouteErrorType on every call instead of storing
 * the type.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Error part of a route service response. The type travels as its numeric id ("errorEnum"), so an
 * id this client does not know reads back as RouteErrorType.UNKNOWN_ERROR.
 */
public class RouteError implements IMappable {
    /**
     * Kept as the raw id, so an id this client does not know survives a round trip unchanged.
     */
    private Integer errorEnum;
    private String errorMessage;

    public RouteError() {
    }

    public RouteError(RouteErrorType error, String errorMessage) {
        // A null type gives a null id, which getError reads as UNKNOWN_ERROR.
        this.errorEnum = error == null ? null : error.getId();
        this.errorMessage = errorMessage;
    }

    public RouteErrorType getError() {
        return RouteErrorType.fromId(errorEnum);
    }

    public Integer getErrorEnum() {
        return errorEnum;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteError that = (RouteError) o;
        // Compares raw ids: ids 0 and 9 both read as UNKNOWN_ERROR, yet the two errors are not
        // equal.
        if (errorEnum != null ? !errorEnum.equals(that.errorEnum) : that.errorEnum != null) return false;
        return errorMessage != null ? errorMessage.equals(that.errorMessage) : that.errorMessage == null;
    }

    @Override
    public int hashCode() {
        int result = errorEnum != null ? errorEnum.hashCode() : 0;
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the type, not the id, so an unknown id 9 shows as UNKNOWN_ERROR.
        return "RouteError [error=" + getError() + ", errorMessage=" + errorMessage + "]";
    }

    private static final String ERROR_ENUM = "errorEnum";
    private static final String ERROR_MESSAGE = "errorMessage";

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The map must not be null. Any Number works here and is narrowed with intValue.
        Number id = (Number) map.get(ERROR_ENUM);
        errorEnum = id != null ? id.intValue() : null;
        errorMessage = (String) map.get(ERROR_MESSAGE);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(ERROR_ENUM, errorEnum);
        map.put(ERROR_MESSAGE, errorMessage);
        return map;
    }
}
