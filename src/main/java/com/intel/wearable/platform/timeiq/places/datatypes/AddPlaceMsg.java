/*
 * Carries a place to be added together with an optional synonym for it, as a mutable value whose
 * equality, hash and text form depend on both fields.
 */
package com.intel.wearable.platform.timeiq.places.datatypes;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;

public class AddPlaceMsg {
    TSOPlace tsoPlace;
    PlaceSynonym placeSynonym;

    public AddPlaceMsg(TSOPlace tsoPlace, PlaceSynonym placeSynonym) {
        this.tsoPlace = tsoPlace;
        this.placeSynonym = placeSynonym;
    }

    /**
     * Leaves the synonym null, which equals and hashCode treat as its own value that matches only
     * another null synonym.
     */
    public AddPlaceMsg(TSOPlace tsoPlace) {
        this(tsoPlace, null);
    }

    public TSOPlace getTsoPlace() {
        return tsoPlace;
    }

    public void setTsoPlace(TSOPlace tsoPlace) {
        this.tsoPlace = tsoPlace;
    }

    public PlaceSynonym getPlaceSynonym() {
        return placeSynonym;
    }

    public void setPlaceSynonym(PlaceSynonym placeSynonym) {
        this.placeSynonym = placeSynonym;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddPlaceMsg that = (AddPlaceMsg) o;

        // Each field compares null-safely: two nulls match, a null against a non-null does not,
        // and otherwise the field's own equals decides.
        if (tsoPlace != null ? !tsoPlace.equals(that.tsoPlace) : that.tsoPlace != null) return false;
        return !(placeSynonym != null ? !placeSynonym.equals(that.placeSynonym) : that.placeSynonym != null);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal messages hash alike; a null field adds 0, so
        // a message with both fields null hashes to 0.
        int result = tsoPlace != null ? tsoPlace.hashCode() : 0;
        result = 31 * result + (placeSynonym != null ? placeSynonym.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AddPlaceMsg{");
        sb.append("tsoPlace=").append(tsoPlace);
        sb.append(", placeSynonym=").append(placeSynonym);
        sb.append('}');
        return sb.toString();
    }
}
