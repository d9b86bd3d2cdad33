/*
 * Merges basic routing, MOT recommendation and segmented routing into one interface, adding
 * nothing.
 */
package com.intel.wearable.platform.timeiq.internalApi.route;

public interface IRouteProviderInner extends IBasicRouteProvider, IMotRecommender, ISegmentedRouteProvider {
}
