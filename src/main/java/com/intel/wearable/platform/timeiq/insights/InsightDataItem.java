/*
 * Bundles one insight for display: one or more insight ids, a target id object, a payload object,
 * the source provider type, the action to run, and an optional UBI insight type. InsightsManager
 * caches lists of these per source type as providers report them. Equality compares the id lists
 * through their '@'-joined string form and the other fields by equals or identity.
 */
package com.intel.wearable.platform.timeiq.insights;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Insights data container, include source, id, target object and action
 */
public class InsightDataItem {
    /**
     * The list-taking constructor stores the caller's list itself, so later changes to that list
     * show through here.
     */
    private List<String> mInsightIds;

    private Object mTSOObjectId;
    private Object mObject;
    private InsightSourceType mSourceType;
    private InsightActionType mAction;
    /**
     * Neither constructor sets this; it stays null until setUBIInsightType is called.
     */
    private UBIInsightType mUBIInsightType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InsightDataItem)) return false;

        InsightDataItem that = (InsightDataItem) o;

        if (mSourceType != that.mSourceType) {
            return false;
        }

        // Both id lists must be non-null, since the helper iterates them; ["a","b"] becomes
        // "@a@b@" on each side before comparing.
        String thisIds = getInsightIdsAsString(mInsightIds);
        String thatIds = getInsightIdsAsString(that.mInsightIds);
        if (!thisIds.equals(thatIds)) {
            return false;
        }

        if (mTSOObjectId != null ? !mTSOObjectId.equals(that.mTSOObjectId) : that.mTSOObjectId != null) return false;
        if (mUBIInsightType != null ? !mUBIInsightType.equals(that.mUBIInsightType) : that.mUBIInsightType != null)
            return false;
        if (mObject != null ? !mObject.equals(that.mObject) : that.mObject != null) return false;
        return mAction == that.mAction;
    }

    @Override
    public int hashCode() {
        // Hashing uses the id list's own hashCode rather than the joined string.
        int result = mSourceType != null ? mSourceType.hashCode() : 0;
        result = 31 * result + (mInsightIds != null ? mInsightIds.hashCode() : 0);
        result = 31 * result + (mTSOObjectId != null ? mTSOObjectId.hashCode() : 0);
        result = 31 * result + (mObject != null ? mObject.hashCode() : 0);
        result = 31 * result + (mAction != null ? mAction.hashCode() : 0);
        result = 31 * result + (mUBIInsightType != null ? mUBIInsightType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InsightDataItem{" +
                "mSourceType = " + mSourceType +
                ", mInsightId = '" + mInsightIds + '\'' +
                ", mTSOObjectId = '" + mTSOObjectId + '\'' +
                ", mObject = '" + mObject + '\'' +
                ", mAction = '" + mAction + '\'' +
                ", mUBIInsightType = '" + mUBIInsightType + '\'' +
                '}';
    }

    public InsightDataItem(ArrayList<String> insightIDs, Object TSOObjectId, Object object, InsightSourceType sourceType, InsightActionType action) {
        mSourceType = sourceType;
        mInsightIds = insightIDs;
        mTSOObjectId = TSOObjectId;
        mObject = object;
        mAction = action;
    }

    public InsightDataItem(String insightID, Object TSOObjectId, Object object, InsightSourceType sourceType, InsightActionType action) {
        mSourceType = sourceType;
        // A single id is wrapped in a one-element list; a null id is kept as an element and joins
        // as "null".
        mInsightIds = new ArrayList<>(1);
        mInsightIds.add(insightID);
        mTSOObjectId = TSOObjectId;
        mObject = object;
        mAction = action;
    }

    public UBIInsightType getUBIInsightType() {
        return mUBIInsightType;
    }

    public void setUBIInsightType(UBIInsightType mUBIInsightType) {
        this.mUBIInsightType = mUBIInsightType;
    }

    public List<String> getInsightIds() {
        return mInsightIds;
    }

    public String getInsightIdsAsString() {
        return getInsightIdsAsString(mInsightIds);
    }

    private String getInsightIdsAsString(List<String> ids) {
        String result = "@";
        for (String id : ids) {
            result += id + "@";
        }
        return result;
    }

    public Object getTSOObjectId() {
        return mTSOObjectId;
    }

    public Object getObject() {
        return mObject;
    }

    public InsightSourceType getSourceType() {
        return mSourceType;
    }

    public InsightActionType getActionType() {
        return mAction;
    }
}
