/*
 * Tracks the status of one insight item, identified by provider type and item id, and converts to
 * and from a string-keyed map. Both enums are stored by name and read back with valueOf.
 */
package com.intel.wearable.platform.timeiq.insights;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class InsightStatusData  implements IMappable{
    private InsightStatus mStatus;
    private String mItemId;
    private InsightSourceType mProviderType;

    public InsightStatusData(InsightSourceType mProviderType, String mItemId) {
        this.mProviderType = mProviderType;
        this.mItemId = mItemId;
        // New items start with status New.
        this.mStatus = InsightStatus.New;
    }

    public InsightStatusData(InsightSourceType mProviderType, String mItemId, InsightStatus status) {
        this.mProviderType = mProviderType;
        this.mItemId = mItemId;
        this.mStatus = status;
    }

    @Override
    public String toString() {
        return "InsightStatusData{" +
                "mStatus = " + mStatus +
                ", mItemId = '" + mItemId + '\'' +
                ", mProviderType = '" + mProviderType + '\'' +
                '}';
    }

    public String getItemId() {
        return mItemId;
    }

    public InsightSourceType getProviderType() {
        return mProviderType;
    }

    public void setStatus(InsightStatus status) {
        mStatus = status;
    }

    public InsightStatus getStatus() {
        return mStatus;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // An absent status keeps the current value; a name that is not an InsightStatus constant
        // throws IllegalArgumentException.
        Object status = map.get("mStatus");
        if (status != null){
            mStatus= InsightStatus.valueOf((String)status);
        }
        mItemId = (String) map.get("mItemId");
        // The provider type key is required: a missing key passes null to valueOf, which throws
        // NullPointerException.
        mProviderType = InsightSourceType.valueOf((String)map.get("mProviderType"));
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        // mStatus and mProviderType must be non-null here, since name() and toString() are called
        // on them; a null item id is stored as null.
        map.put("mStatus",mStatus.name());
        map.put("mItemId",mItemId);
        map.put("mProviderType",mProviderType.toString());
        return map;
    }
}
