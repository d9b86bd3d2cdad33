// Plain stand-in of the Google Play services host (not served here): a paired device (see WearableHost).
package com.google.android.gms.wearable;

/**
 * A final class here, while Play services' Node is an interface.
 */
public final class Node {

    private final String id;
    private final String displayName;

    Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Paired devices of the stand-in host are always in reach. */
    public boolean isNearby() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && ((Node) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Node{" + id + ", " + displayName + "}";
    }
}
