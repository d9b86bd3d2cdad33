/*
 * Type under which the Vip data provider is resolved; it adds no members.
 */
package com.intel.wearable.platform.timeiq.userstate;

public interface IVipStateDataProvider extends IStateDataProvider {


}
