/*
 * Holds the place being replaced and the place replacing it. There are no setters, so both are
 * fixed once constructed. Equality and hash code compare the two places null-safely.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class PlaceReplaceMsg {

    private TSOPlace oldTsoPlace;
    private TSOPlace newTsoPlace;


    public PlaceReplaceMsg(TSOPlace oldTsoPlace, TSOPlace newTsoPlace)
    {
        this.oldTsoPlace = oldTsoPlace;
        this.newTsoPlace = newTsoPlace;

    }

    public TSOPlace getOldTsoPlace()
    {
        return oldTsoPlace;
    }

    public TSOPlace getNewTsoPlace()
    {
        return newTsoPlace;
    }




    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceReplaceMsg msg = (PlaceReplaceMsg) o;

        if (oldTsoPlace != null ? !oldTsoPlace.equals(msg.oldTsoPlace) : msg.oldTsoPlace != null) return false;
        // Both null counts as equal; otherwise equality is delegated to TSOPlace.equals.
        return newTsoPlace != null ? newTsoPlace.equals(msg.newTsoPlace) : msg.newTsoPlace == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the two hashes with the usual multiplier of 31, a null place contributing 0.
        int result = oldTsoPlace != null ? oldTsoPlace.hashCode() : 0;
        result = 31 * result + (newTsoPlace != null ? newTsoPlace.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("PlaceReplaceMsg{");
        sb.append("oldTsoPlace=").append(oldTsoPlace);
        sb.append(", newTsoPlace=").append(newTsoPlace);
        sb.append('}');
        return sb.toString();
    }

}
