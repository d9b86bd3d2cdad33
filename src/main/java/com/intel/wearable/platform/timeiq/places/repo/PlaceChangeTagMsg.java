/*
 * Value object carrying a place as it was before a semantic tag change, the place after it, and
 * the new tag. Equality and hash code cover all three fields, so two messages describing the same
 * change compare equal.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class PlaceChangeTagMsg
{
    /**
     * The two places can be swapped through setters, but the tag is fixed at construction.
     */
    private TSOPlace oldTsoPlace;

    private TSOPlace newTsoPlace;

    private SemanticTag newSemanticTag;

    public PlaceChangeTagMsg(TSOPlace oldTsoPlace, TSOPlace newTsoPlace, SemanticTag newSemanticTag)
    {
        this.oldTsoPlace = oldTsoPlace;
        this.newTsoPlace = newTsoPlace;
        this.newSemanticTag = newSemanticTag;
    }

    public TSOPlace getOldTsoPlace()
    {
        return oldTsoPlace;
    }

    /**
     * These fields feed hashCode, so changing one alters the hash of a message already stored in a
     * hash-based collection.
     */
    public void setOldTsoPlace(TSOPlace oldTsoPlace)
    {
        this.oldTsoPlace = oldTsoPlace;
    }

    public TSOPlace getNewTsoPlace()
    {
        return newTsoPlace;
    }

    public void setNewTsoPlace(TSOPlace newTsoPlace)
    {
        this.newTsoPlace = newTsoPlace;
    }

    /**
     * Returns the new tag; the getter drops the "new" prefix that the field carries.
     */
    public SemanticTag getSemanticTag()
    {
        return newSemanticTag;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceChangeTagMsg that = (PlaceChangeTagMsg) o;

        // Null-safe comparison: two null places count as equal, and a null never equals a non-null
        // place.
        if (oldTsoPlace != null ? !oldTsoPlace.equals(that.oldTsoPlace) : that.oldTsoPlace != null) return false;
        if (newTsoPlace != null ? !newTsoPlace.equals(that.newTsoPlace) : that.newTsoPlace != null) return false;
        // The tag is compared by identity with ==, not through equals.
        return newSemanticTag == that.newSemanticTag;
    }

    @Override
    public int hashCode()
    {
        // Each null field contributes 0, which keeps the hash consistent with the null handling in
        // equals.
        int result = oldTsoPlace != null ? oldTsoPlace.hashCode() : 0;
        result = 31 * result + (newTsoPlace != null ? newTsoPlace.hashCode() : 0);
        result = 31 * result + (newSemanticTag != null ? newSemanticTag.hashCode() : 0);
        return result;
    }


    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("PlaceChangeTagMsg{");
        sb.append("oldTsoPlace=").append(oldTsoPlace);
        sb.append(", newTsoPlace=").append(newTsoPlace);
        sb.append(", newSemanticTag=").append(newSemanticTag);
        sb.append('}');
        return sb.toString();
    }





}
