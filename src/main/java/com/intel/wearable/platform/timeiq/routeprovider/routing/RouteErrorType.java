/*
 * Numbers the route service's error kinds with fixed ids and finds a kind by its id.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

/**
 * Error kinds the route service reports inside a TTL or ETA response. On the wire a type travels
 * as its numeric id; fromId maps an id, a null or an unknown one back, never to null.
 */
public enum RouteErrorType {
    UNKNOWN_ERROR(0),
    EVENT_IS_OVERDUE(1),
    EVENT_CANNOT_BE_REACHED_IN_TIME(2),
    NO_ROUTE_TO_EVENT(3),
    PER_USER_QUOTA_EXCEEDED(4),
    PROVIDER_QUOTA_EXCEEDED(5),
    PROVIDER_CONNECTION_TIMEOUT(6),
    EXTERNAL_PROVIDER_FAILURE(7);

    /**
     * Lookups match on this id, not on ordinal(), so constants can be reordered as long as each
     * keeps its id.
     */
    private final int m_id;

    RouteErrorType(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }

    /**
     * Gives UNKNOWN_ERROR for a null id or one that no constant has.
     */
    public static RouteErrorType fromId(Integer id) {
        if (id != null) {
            for (RouteErrorType type : values()) {
                // id is unboxed here. The scan covers every constant, and a miss such as id 8
                // falls through to UNKNOWN_ERROR.
                if (type.m_id == id) {
                    return type;
                }
            }
        }
        return UNKNOWN_ERROR;
    }
}
