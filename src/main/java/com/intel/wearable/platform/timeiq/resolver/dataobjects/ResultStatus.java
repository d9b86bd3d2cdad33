/*
 * Enumerates the outcomes a resolver request can carry: success, filtered, or an error naming an
 * empty field or a failure.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

public enum ResultStatus {
    OK,
    REQUEST_FILTERED,
    ERR_REQUEST_ID_EMPTY,
    ERR_USER_ID_EMPTY,
    ERR_FLOW_TYPE_EMPTY,
    ERR_CALEDAR_FIELD_EMPTY,
    ERR_LOCATION_EMPTY,
    ERR_EXPRESSION_DIFFER_FROM_LOCATION_FIELD ,
    ERR_UNSUPPORTED_FLOW_TYPE,
    ERR_SERVER_ERROR
}
