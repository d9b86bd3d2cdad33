/*
 * Declares conversion between objects and JSON strings, with the target chosen by a reflective
 * Type or a Class. The fromJson variants declare RuntimeException as their failure signal.
 */
package com.intel.wearable.platform.timeiq.common.externallibs;

import java.lang.reflect.Type;
import java.util.Map;

public interface IJSONUtils {

    String toJson(Object jsonObj);

    String toJson(Object jsonObj, Type type);

    <T> T fromJson(String json, Type type) throws RuntimeException;

    <T> T fromJson(String json, Class<T> classOfT) throws RuntimeException;

    <T> T fromJson(String json, Type type, boolean ignoreNotExistingFields) throws RuntimeException;

    String serializeNullsToJson(Object jsonObj);

    <T> T serializeNullsFromJson(String json, Type type) throws RuntimeException;

    /**
     * Parses into a String-keyed map of Object values instead of binding to a given type.
     */
    Map<String,Object> fromJsonToMap(String json);


}
