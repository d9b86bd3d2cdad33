/*
 * Holds a charge trigger's type and percent on top of the shared trigger data, and moves them
 * between a ChargeTrigger, a string-keyed map and back. The ChargeTrigger constructor copies only
 * the type. objectToMap and initObjectFromMap write and read both fields under the keys below, and
 * createTrigger rebuilds a ChargeTrigger from the type plus the base data.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

/**
 * hold the data passed given with the trigger
 */
public class ChargeTriggerInner extends BaseTriggerInner {

    private ChargeTriggerType chargeTriggerType;
    private int percent;

    private static final String CHARGE_TYPE_FIELD = "chargeTriggerType";
    private static final String PERCENT_FIELD = "percent";

    public ChargeTriggerInner() {
        super();
    }

    public ChargeTriggerInner(ChargeTrigger base) {
        // Resolves the time utility from the class factory, so callers need only pass the public
        // trigger.
        this(base,ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public ChargeTriggerInner(ChargeTrigger base, ITSOTimeUtil timeUtil) {
        super(base,timeUtil);

        chargeTriggerType = base.getChargeTriggerType();
    }

    public ChargeTriggerType getChargeTriggerType() {
        return chargeTriggerType;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ChargeTriggerInner that = (ChargeTriggerInner) o;

        // Percent and type both take part in equality, matching the fields mixed into hashCode.
        if (percent != that.percent) {
            return false;
        }
        return chargeTriggerType == that.chargeTriggerType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (chargeTriggerType != null ? chargeTriggerType.hashCode() : 0);
        result = 31 * result + percent;
        return result;
    }

    /**
     * A null map leaves the object untouched, including the base fields.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }

        super.initObjectFromMap(map);

        chargeTriggerType = ChargeTriggerType.valueOf((String)map.get(CHARGE_TYPE_FIELD));
        // Numbers in the map are read as Double and truncated, so 42.0 yields percent 42.
        percent = ((Double)map.get(PERCENT_FIELD)).intValue();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        // The type key is left out when no type is set; percent is always written.
        if (chargeTriggerType != null) {
            map.put(CHARGE_TYPE_FIELD, chargeTriggerType.toString());
        }

        map.put(PERCENT_FIELD, percent);
        return map;
    }

    @Override
    public ITrigger createTrigger() {
        ChargeTrigger.ChargeTriggerBuilder chargeTriggerBuilder =
                new ChargeTrigger.ChargeTriggerBuilder(getChargeTriggerType());
        setBaseData(chargeTriggerBuilder);
        ChargeTrigger chargeTrigger=null;
        try {
            // If the builder throws, the stack trace is printed and null is returned.
            chargeTrigger = chargeTriggerBuilder.build();
        } catch (TriggerBuildException e) {
            e.printStackTrace();
        }
        return chargeTrigger;
    }
}
