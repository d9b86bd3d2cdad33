/*
 * A marker interface that types audit HTTP transmitters as ITransmitter, without adding methods.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.network.http.ITransmitter;

public interface IHttpAuditTransmitter extends ITransmitter {

}
