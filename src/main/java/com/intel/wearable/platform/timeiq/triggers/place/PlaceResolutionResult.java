/*
 * Pairs a resolved place with a flag for whether the user is in a VIP, and compares results by
 * both values.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class PlaceResolutionResult {
    private TSOPlace currentPlace;
    private boolean isInVIP;

    public PlaceResolutionResult(TSOPlace currentPlace, boolean isInVIP) {
        this.currentPlace = currentPlace;
        this.isInVIP = isInVIP;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlaceResolutionResult{");
        sb.append("currentPlace=").append(currentPlace);
        sb.append(", isInVIP=").append(isInVIP);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaceResolutionResult)) return false;

        PlaceResolutionResult that = (PlaceResolutionResult) o;

        // Two results are equal only when the VIP flag matches and the places are equal or both
        // null.
        if (isInVIP != that.isInVIP) return false;
        if (currentPlace != null ? !currentPlace.equals(that.currentPlace) : that.currentPlace != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null place hashes to 0, so results without a place still hash consistently with
        // equals.
        int result = currentPlace != null ? currentPlace.hashCode() : 0;
        result = 31 * result + (isInVIP ? 1 : 0);
        return result;
    }

    public TSOPlace getCurrentPlace() {
        return currentPlace;
    }

    public void setCurrentPlace(TSOPlace currentPlace) {
        this.currentPlace = currentPlace;
    }

    public boolean isInVIP() {
        return isInVIP;
    }

    public void setIsInVIP(boolean isInVIP) {
        this.isInVIP = isInVIP;
    }

}
