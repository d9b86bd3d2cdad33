/*
 * Type under which the Mot data provider is resolved; it adds no members.
 */
package com.intel.wearable.platform.timeiq.userstate;

public interface IMotStateDataProvider extends IStateDataProvider {
}
