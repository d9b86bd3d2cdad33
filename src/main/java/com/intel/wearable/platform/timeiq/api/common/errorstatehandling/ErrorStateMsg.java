/*
 * Pairs an error state type with a flag that says whether that error is active. It is a mutable
 * value, and its equality, hash and text form all use both fields.
 */
package com.intel.wearable.platform.timeiq.api.common.errorstatehandling;

public class ErrorStateMsg {
    /**
     * These fields have no access modifier, so code in the same package can read and write them
     * directly as well as through the setters.
     */
    ErrorStateType errorType;
    boolean isErrorActive;

    public ErrorStateMsg(ErrorStateType errorType, boolean isErrorActive) {
        this.errorType = errorType;
        this.isErrorActive = isErrorActive;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ErrorStateMsg{");
        sb.append("errorType=").append(errorType);
        sb.append(", isErrorActive=").append(isErrorActive);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorStateMsg)) return false;

        ErrorStateMsg that = (ErrorStateMsg) o;

        if (isErrorActive != that.isErrorActive) return false;
        // Enum constants are singletons, so comparing by identity is exact, and two null types
        // also count as equal.
        if (errorType != that.errorType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null type contributes 0, and the active flag adds 1 after the result is multiplied by
        // 31; for example, an inactive message with a null type hashes to 0.
        int result = errorType != null ? errorType.hashCode() : 0;
        result = 31 * result + (isErrorActive ? 1 : 0);
        return result;
    }

    public ErrorStateType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorStateType errorType) {
        this.errorType = errorType;
    }

    public boolean isErrorActive() {
        return isErrorActive;
    }

    public void setErrorActive(boolean errorActive) {
        isErrorActive = errorActive;
    }
}
