/*
 * Stored form of a wake-up trigger. It copies the wake-up date from the public trigger and writes
 * it to and reads it from a key-value map alongside the base fields. It can also rebuild a public
 * trigger from itself. Equality and hashing extend the base versions with the wake-up date.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

public class WakeUpTriggerInner extends BaseTriggerInner {

    private static final String WAKE_UP_DATE_AS_LONG_FIELD = "wakeUpDate";

    private long wakeUpDate;

    /**
     * wakeUpDate stays 0 until initObjectFromMap supplies it.
     */
    public WakeUpTriggerInner() {
        //empty ctor
    }

    public WakeUpTriggerInner(WakeUpTrigger trigger) {
        // Resolves the time utility from the global ClassFactory; the two-argument form takes it
        // directly.
        this(trigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public WakeUpTriggerInner(WakeUpTrigger trigger, ITSOTimeUtil tsoTimeUtil) {
        super(trigger,tsoTimeUtil);
        wakeUpDate = trigger.getWakeUpDate();
    }

    public long getWakeUpDate() {
        return wakeUpDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a WakeUpTriggerInner,
        // even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        WakeUpTriggerInner that = (WakeUpTriggerInner) o;

        if (wakeUpDate != that.wakeUpDate) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves, the same fold
        // Long.hashCode uses.
        result = 31 * result + (int) (wakeUpDate ^ (wakeUpDate >>> 32));
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map is ignored entirely, base fields included.
        if (map != null) {
            super.initObjectFromMap(map);


            if (map.containsKey(WAKE_UP_DATE_AS_LONG_FIELD)) {
                // The stored value is cast to Double and truncated to long, so any other type
                // under this key throws ClassCastException; a missing key keeps the current date.
                wakeUpDate = ((Double) (map.get(WAKE_UP_DATE_AS_LONG_FIELD))).longValue();
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(WAKE_UP_DATE_AS_LONG_FIELD, wakeUpDate);
        return map;
    }


    @Override
    public ITrigger createTrigger() {
        WakeUpTrigger.WakeUpTriggerBuilder wakeUpTriggerBuilder = new WakeUpTrigger.WakeUpTriggerBuilder(this.getWakeUpDate());
        setBaseData(wakeUpTriggerBuilder);

        WakeUpTrigger trig = null;
        try {
            // If the builder throws TriggerBuildException, the exception is only printed and null
            // is returned.
            trig = wakeUpTriggerBuilder.build();
        } catch (TriggerBuildException e) {
            e.printStackTrace();
        }
        return trig;
    }

}
