/*
 * Audit-specific HTTP transmitter. It keeps the base class's logger and HTTP provider, and its
 * init sets m_url to the cloud audit URL from the HTTP provider settings.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;

public class HttpAuditTransmitter extends AHttpTransmitter implements IHttpAuditTransmitter{

	
	public HttpAuditTransmitter() {
	}

	public HttpAuditTransmitter(ITSOLogger logger, IHttpProvider httpProvider) {
		super(logger, httpProvider);
	}

	@Override
	protected void init() {
		m_url = HttpProviderSettings.m_TSOCloudAuditURL;
	}
}
