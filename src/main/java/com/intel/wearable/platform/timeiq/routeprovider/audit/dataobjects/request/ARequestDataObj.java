/*
 * Base for the audit request data objects; it holds the client timestamp, which subclasses pass up
 * through the protected constructor and restore through the protected setter.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request;

public class ARequestDataObj {
    private String clientTimestamp;

    protected ARequestDataObj(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public ARequestDataObj() {
    }

    public String getClientTimestamp() {
        return clientTimestamp;
    }

    protected void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int ret = 1;
        // A null timestamp contributes 0, giving 31 for the whole object; otherwise the result is
        // 31 plus the string's hash, consistent with equals.
        ret = prime * ret + (clientTimestamp == null ? 0 : clientTimestamp.hashCode());
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance returns true at once. Otherwise the classes must match exactly, so a
        // subclass instance never equals a base instance, and a null timestamp equals only another
        // null.
        if (this != obj)
            if (obj == null)
                return false;
            else if (getClass() != obj.getClass())
                return false;
            else {
                ARequestDataObj dataObject = (ARequestDataObj) obj;
                if (clientTimestamp == null) {
                    if (dataObject.clientTimestamp != null)
                        return false;
                } else if (!clientTimestamp.equals(dataObject.clientTimestamp))
                    return false;
            }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ARequestDataObj [clientTimestamp=")
                .append(clientTimestamp).append("]");
        return builder.toString();
    }

}
