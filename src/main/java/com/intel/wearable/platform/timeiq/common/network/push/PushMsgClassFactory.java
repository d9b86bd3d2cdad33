/*
 * Maps short class names to the push message classes that PushExternalMessage may rebuild from
 * incoming data, so it works as an allow-list. getClassName produces the key form and classForName
 * turns a key back into its class, throwing when the name is not registered.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.ask.Ask;
import com.intel.wearable.platform.timeiq.ask.AskBe;
import com.intel.wearable.platform.timeiq.ask.AskReminder;
import com.intel.wearable.platform.timeiq.ask.AskStatusMessage;
import com.intel.wearable.platform.timeiq.push.IPushMessage;
import com.intel.wearable.platform.timeiq.push.PushCloudSync;
import com.intel.wearable.platform.timeiq.push.TSOPushAlarm;
import com.intel.wearable.platform.timeiq.push.TSOSMSResponse;
import com.intel.wearable.platform.timeiq.remoteop.RemoteOp;

import java.util.HashMap;
import java.util.Map;

public class PushMsgClassFactory {
    /**
     * Filled once by double-brace initialization, which creates an anonymous HashMap subclass.
     * Keys are simple names without the package, so two classes with the same simple name would
     * collide and the later put would win.
     */
    private static final Map<String, Class<? extends IPushMessage>> PUSH_MSG_CLASSES = new HashMap<String, Class<? extends IPushMessage>>() {{
        put(Ask.class.getSimpleName(), Ask.class);
        put(AskBe.class.getSimpleName(), AskBe.class);
        put(AskReminder.class.getSimpleName(), AskReminder.class);
        put(AskStatusMessage.class.getSimpleName(), AskStatusMessage.class);
        put(TSOPushAlarm.class.getSimpleName(), TSOPushAlarm.class);
        put(TSOSMSResponse.class.getSimpleName(), TSOSMSResponse.class);
        put(PushCloudSync.class.getSimpleName(), PushCloudSync.class);
        put(RemoteOp.class.getSimpleName(), RemoteOp.class);
    }};

    /**
     * Lookup is exact and case-sensitive: "AskReminder" returns AskReminder.class, while any name
     * missing from the map throws ClassNotFoundException.
     */
    public static Class<? extends IPushMessage> classForName(String aClass) throws ClassNotFoundException {
        if (!PUSH_MSG_CLASSES.containsKey(aClass)) {
            throw new ClassNotFoundException("Class " + aClass + " Not Found");
        }
        return PUSH_MSG_CLASSES.get(aClass);
    }

    /**
     * Accepts any class, but the returned name can be resolved again only if that class is in the
     * map above.
     */
    public static String getClassName(Class<?> aClass) {
        return aClass.getSimpleName();
    }
}
