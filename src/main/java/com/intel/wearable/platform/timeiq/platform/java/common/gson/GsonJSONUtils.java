/*
 * Serializes and deserializes JSON through a shared plain Gson instance; when a Gson call on an
 * object or typed value throws, it retries the same call on one static JavaJSONUtils that works
 * through IMappable maps. The fallback is created when this class is initialized, so loading it
 * constructs a JavaJSONUtils, which resolves its logger through ClassFactory. fromJsonToMap and
 * the two serializeNulls methods have no fallback, so their Gson exceptions reach the caller. The
 * serializeNulls pair uses its own per-instance Gson that writes null fields instead of dropping
 * them.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson implementation of IJSONUtils
 */
public class GsonJSONUtils implements IJSONUtils
{
    protected static final String TAG = "TSO " + JavaJSONUtils.class.getSimpleName();

    private static final Gson gson = new Gson();
    /**
     * Static, so all instances share one fallback; any other JavaJSONUtils built in the process
     * makes the construction counter log an error.
     */
    private static final JavaJSONUtils s_gsonJSONUtils = new JavaJSONUtils();    // fallback to IMappable based Serialization

    private final Gson nullsSerializingGson = new GsonBuilder()
                                                .serializeNulls()
                                                .create();

    @Override
    public <T> T fromJson(final String data, final Class<T> classOfT)
            throws JsonSyntaxException {
        T result;
        // Any exception, not only JsonSyntaxException, switches to the fallback, which for this
        // overload logs its own failures and returns null instead of throwing.
        try {
            result = gson.fromJson(data, classOfT);
        } catch (final Exception ex) {
            // fallback to IMappable based Serialization
            result = s_gsonJSONUtils.fromJson(data, classOfT);
        }
        return result;
    }


    @Override
    public <T> T fromJson(final String data, final Type typeOfT) throws JsonSyntaxException {
        return fromJson(data,typeOfT,false);
    }

    @Override
    public Map<String, Object> fromJsonToMap(final String data) {
        // With raw Map.class, Gson uses its default Object handling, so JSON numbers come back as
        // Double values.
        return gson.fromJson(data, Map.class);
    }

    @Override
    public <T> T fromJson(final String data, final Type typeOfT, boolean isLazyInstantiation) throws JsonSyntaxException {
        T result;
        try {
            result = gson.fromJson(data, typeOfT);
        } catch (final Exception ex) {
            // fallback to IMappable based Serialization
            result = s_gsonJSONUtils.fromJson(data, typeOfT);
        }
        return result;
    }

    @Override
    public String toJson(final Object anObject) {
        String result;
        try {
            // On failure, the fallback writes an IMappable object from its objectToMap map; other
            // objects go to plain Gson again.
            result = gson.toJson(anObject);
        } catch (final Exception ex) {
            // fallback to IMappable based Serialization
            result = s_gsonJSONUtils.toJson(anObject);
        }
        return result;
    }

    @Override
    public String toJson(final Object obj, final Type type)
    {
        String result;
        try {
            result = gson.toJson(obj,type);
        } catch (final Exception ex) {
            // fallback to IMappable based Serialization
            result = s_gsonJSONUtils.toJson(obj, type);
        }
        return result;
    }

    @Override
    public String serializeNullsToJson(final Object src) {
        return nullsSerializingGson.toJson(src);
    }

    @Override
    public <T> T serializeNullsFromJson(final String data, final Type typeOfT) throws JsonSyntaxException{
        return nullsSerializingGson.fromJson(data, typeOfT);
    }
}
