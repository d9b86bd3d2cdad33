/*
 * A moment–interest pair plus its registration time and registry id, stored as a map with the
 * moment under "first", the interest under "second" and the time under "registrationTime". The id
 * is not written to the map; the registry restores it from the database record's object id after
 * loading. The registration time serves as the registration context used to decide when a NOW
 * moment expires.
 */
package com.intel.wearable.platform.timeiq.momentos.registry;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.momentos.DaoHelper;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.moments.Moment;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentRegistrationCtx;

import java.util.HashMap;
import java.util.Map;

public class RegisteredMoment extends SDKObjectPair<Moment, Interest> implements IMappable, MomentRegistrationCtx {

    private static final String FIRST = "first";
    private static final String SECOND = "second";
    private static final String REGISTRATION_TIME = "registrationTime";

    private long registrationTime;
    private String id;

    /**
     * Empty pair for filling in through initObjectFromMap when a record is read back.
     */
    public RegisteredMoment() {
        super(null, null);
    }

    public RegisteredMoment(Moment moment, Interest interest) {
        super(moment, interest);
    }

    public Moment getMoment() {
        return getFirst();
    }

    public Interest getInterest() {
        return getSecond();
    }

    /**
     * Package-private so only the registry classes assign ids.
     */
    void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public Map<String, Object> objectToMap() {
        HashMap<String, Object> map = new HashMap<>();
        Moment moment = getMoment();
        // Both moment and interest must be non-null here, since each is serialized by calling its
        // own objectToMap.
        map.put(FIRST, moment.objectToMap());
        Interest interest = getInterest();
        map.put(SECOND, interest.objectToMap());
        map.put(REGISTRATION_TIME, registrationTime);
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> jsonObject) {
        if (jsonObject != null) {
            // Writes the inherited pair fields directly, because the pair has no setters for them.
            first = DaoHelper.createMomentFromMap(jsonObject, FIRST);
            second = DaoHelper.createInterestFromMap(jsonObject, SECOND);
            // Stored maps without a time read as 0, which makes an old NOW moment count as expired
            // once its duration has passed since time zero.
            registrationTime = MapConversionUtils.getLong(jsonObject, REGISTRATION_TIME, 0L);
        }
    }

    /**
     * Protected, so only the registry package and subclasses can stamp the time.
     */
    protected void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    @Override
    public long getRegistrationTime() {
        return registrationTime;
    }

    @Override
    public String toString() {
        return "RegisteredMoment{" + "registrationTime=" + registrationTime + ", id='" + id + '\'' + "} "
                + super.toString();
    }
}
