/*
 * Converts between JSON and objects by way of IMappable: objects that implement it are written
 * from objectToMap and filled through initObjectFromMap from a parsed JSON map, while other types
 * pass to plain Gson. Deserialization first creates the target with its no-argument constructor to
 * learn whether it is IMappable. The three constructors chain down to the one taking a logger,
 * resolving it through ClassFactory when none is given. A static counter records every
 * construction in the process and logs an error from the second one on.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * a json utils based on java reflection and IMappable.
 * used as a fallback when plain Gson (de)serialization fails.
 */
public class JavaJSONUtils implements IJSONUtils {
    protected static final String TAG = "TSO " + JavaJSONUtils.class.getSimpleName();
    private final Gson gson = new Gson();
    private final Gson nullsSerializingGson = new GsonBuilder()
            .serializeNulls()
            .create();


    private final ITSOLogger m_logger;
    /**
     * Static, so it counts constructions across every instance in the process, including the one
     * GsonJSONUtils holds.
     */
    static int initCount=0;

    public JavaJSONUtils(){
       this(ClassFactory.getInstance());
    }

    public JavaJSONUtils(final ClassFactory factory){
        this(factory.resolve(ITSOLogger.class));
    }

    public JavaJSONUtils(final ITSOLogger iLogger) {
        m_logger = iLogger;
        initCount++;
        if(initCount>1)
            m_logger.e(TAG,"JavaJSONUtils multiple construction!!");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T fromJson(final String data, final Class<T> classOfT) throws JsonSyntaxException {
        T result = null;
        try {
            // Needs an accessible no-argument constructor; without one, or with a null classOfT,
            // the exception is caught below and null is returned.
            result = classOfT.newInstance();
            // A type that is not IMappable is returned as its freshly constructed instance, with
            // data left unread.
            if (result instanceof IMappable) {
                final Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                final Map<String, Object> map = gson.fromJson(data, type);
                ((IMappable) result).initObjectFromMap(map);
            }
        } catch (Exception e) {
            // Every failure, including a parse error in data or an exception from
            // initObjectFromMap, is logged with the class name and raw data and then swallowed, so
            // the caller gets null rather than an exception.
            m_logger.e(TAG, "fromJson(String data, Class<T> classOfT)" + " classOfT: " + (classOfT == null ? "null" : classOfT.getName())  + " data: " + data, e);
            result = null;
        }
        return result;
    }


    @Override
    public <T> T fromJson(final String data, final Type typeOfT) throws JsonSyntaxException {
        return fromJson(data,typeOfT,false);
    }

    @Override
    public Map<String, Object> fromJsonToMap(final String data) {
        // The TypeToken yields Map<String, Object>, so Gson produces String keys and, for JSON
        // numbers, Double values.
        final Type type = new TypeToken<Map<String, Object>>(){}.getType();
        return gson.fromJson(data, type);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public <T> T fromJson(final String data, final Type typeOfT, boolean isLazyInstantiation) throws JsonSyntaxException {
        T result = null;
        try {
            // When lazy, no instance is made, result stays null and the plain Gson branch below
            // runs. The cast holds only for a Class; a parameterized Type such as List<String>
            // throws ClassCastException, which is logged and also leads to the plain Gson branch.
            if (!isLazyInstantiation)
                result = ((Class<T>) typeOfT).newInstance();
        } catch (Exception e) {
            m_logger.e(TAG, "fromJson(String json, Type typeOfT)" + " exception: " + e.toString(), e);
        }

        // Only a non-lazy, successfully constructed IMappable is filled from the map; Gson
        // exceptions from either branch are not caught here and reach the caller.
        if (result instanceof IMappable) {
            Map<String, Object> map = fromJsonToMap(data);
            ((IMappable) result).initObjectFromMap(map);
        } else {
            result = gson.fromJson(data, typeOfT);
        }
        return result;
    }




    @Override
    public String toJson(final Object src) {
        String json;

        // IMappable objects are written from their objectToMap map, so the JSON holds exactly that
        // map's keys rather than the object's fields.
        if (src instanceof IMappable) {
            final Map<String, Object> map = ((IMappable) src).objectToMap();
            json = gson.toJson(map);
        } else {
            json = gson.toJson(src);
        }
        return json;
    }


    @Override
    public String toJson(final Object src, final Type typeOfSrc){
        // No IMappable check here: the object is always written by Gson from its fields, as
        // typeOfSrc describes.
        return gson.toJson(src,typeOfSrc);
    }

    @Override
    public String serializeNullsToJson(final Object src) {
        // Null-valued fields appear as JSON null instead of being omitted, as the default Gson
        // instance does.
        return nullsSerializingGson.toJson(src);
    }

    @Override
    public <T> T serializeNullsFromJson(final String data, final Type typeOfT) throws JsonSyntaxException{
        return nullsSerializingGson.fromJson(data, typeOfT);
    }



}
