/*
 * The three kinds of change an audit record can carry, stored by name().
 */
package com.intel.wearable.platform.timeiq.common.db.dataobjects;

public enum ActionAuditObj {
	ADD,EDIT,REMOVE;
}
