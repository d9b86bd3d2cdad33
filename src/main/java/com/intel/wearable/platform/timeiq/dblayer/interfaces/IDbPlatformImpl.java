/*
 * Declares no members, so it serves only as a type marker.
 */
package com.intel.wearable.platform.timeiq.dblayer.interfaces;

public interface IDbPlatformImpl {

}
