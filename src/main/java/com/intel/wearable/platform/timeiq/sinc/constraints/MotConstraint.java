/*
 * Wraps one MotType so constraints can be kept in sets. Equality and hash code depend only on that
 * type, so two wrappers of WALK collapse into one set entry.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;

public class MotConstraint {

    private MotType mot;

    public MotConstraint(MotType mot) {
        this.mot = mot;
    }

    public MotType getMot() {
        return mot;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MotConstraint)) {
            return false;
        }

        return mot == ((MotConstraint) obj).mot;
    }

    @Override
    public int hashCode() {
        return mot != null ? mot.hashCode() : 0;
    }

}
