/*
 * Carries which component finished initializing, as the data of an INIT_COMPLETED message;
 * equality and hash follow only that component, so two messages for the same component compare
 * equal.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

public class InitializationCompletedMsg {

    private InitializedComponents initializedComponent;

    public InitializationCompletedMsg(InitializedComponents initializedComponent){
        this.initializedComponent = initializedComponent;
    }

    public InitializedComponents getInitializedComponent() {
        return initializedComponent;
    }

    public void setInitializedComponent(InitializedComponents initializedComponent) {
        this.initializedComponent = initializedComponent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof InitializationCompletedMsg)) return false;

        InitializationCompletedMsg that = (InitializationCompletedMsg) o;

        // Reference comparison is exact for enum constants, and two null components also count as
        // equal, matching the zero hash used for null.
        return initializedComponent == that.initializedComponent;
    }

    @Override
    public int hashCode() {
        return (initializedComponent != null ? initializedComponent.hashCode() : 0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InitializationCompletedMsg{");
        sb.append("initializedComponent=").append(initializedComponent);
        sb.append('}');
        return sb.toString();
    }
}
