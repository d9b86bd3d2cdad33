/*
 * Wraps a push payload for transport as a map of two entries: aClass, a short class name, and
 * data, the payload serialized to a JSON string. When read back, aClass is looked up in
 * PushMsgClassFactory and the JSON is parsed into that class, so only registered push message
 * types can be restored. Each constructor resolves the JSON helper from ClassFactory.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.push.IPushMessage;

import java.util.HashMap;
import java.util.Map;

public class PushExternalMessage implements IMappable {
    private String aClass;
    private Object data;
    private IJSONUtils jsonUtil;

    public PushExternalMessage() {
        jsonUtil = ClassFactory.getInstance().resolve(IJSONUtils.class);
    }

    public PushExternalMessage(Class<? extends IPushMessage> aClass, String objectId, IMappable data) {
        this.aClass = PushMsgClassFactory.getClassName(aClass);
        this.data = data;
        jsonUtil = ClassFactory.getInstance().resolve(IJSONUtils.class);
    }

    public String getaClass() {
        return aClass;
    }

    /**
     * Uses getSimpleName directly, which gives the same key that PushMsgClassFactory.getClassName
     * produces.
     */
    public void setaClass(Class<? extends IPushMessage> aClass) {
        this.aClass = aClass.getSimpleName();
    }

    public Object getData() {
        return data;
    }

    public void setData(IMappable data) {
        this.data = data;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Both map values are cast to String, so a value of any other type throws
        // ClassCastException here.
        aClass = (String) map.get("aClass");
        String dataJson = (String) map.get("data");
        // If either entry is missing, data keeps its current value, which is null on an object
        // built with the no-argument constructor.
        if (dataJson != null && aClass != null) {
            try {
                // An unregistered class name raises ClassNotFoundException, which is caught and
                // printed, so data is left unchanged and the caller is not told.
                data = jsonUtil.fromJson(dataJson, PushMsgClassFactory.classForName(aClass));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("aClass", aClass);
        map.put("data", jsonUtil.toJson(data));
        return map;
    }
}
