/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

public abstract class AResolverResponse {

}
