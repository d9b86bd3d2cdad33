/*
 * Type the manager module resolves as its upstream state source; it adds no members.
 */
package com.intel.wearable.platform.timeiq.userstate;

public interface IUserStateFilter extends IUserStateChangeProvider {

}
