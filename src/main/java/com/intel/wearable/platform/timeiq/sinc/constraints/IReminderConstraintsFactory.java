/*
 * Contract for turning one reminder trigger into TaskConstraints.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

public interface IReminderConstraintsFactory {

    TaskConstraints createConstraints(ITrigger trigger);

}
