/*
 * Three actions: install the app on phone or watch, or open it on phone.
 */
package com.intel.wearable.tlc.weardata;

public enum ConnectionAction{
	INSTALL_APP_ON_PHONE,
	INSTALL_APP_ON_WATCH,
	OPEN_APP_ON_PHONE
}
