/*
 * Base ITransmitter that posts a stream of audit data over HTTP and reports whether the cloud
 * accepted it. The constructors resolve a logger and an IHttpProvider and then call the subclass
 * hook init. Java runs that hook before any subclass field initializers, so it may rely only on
 * state the superclass has already set. send first runs authorizationTokenCheck against the
 * token-check URL and then posts the stream to m_url. It returns true only when the provider
 * result is present, its code is SUCCESS, it carries a TSOCloudResponse, and that response reports
 * success.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.ITransmitter;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.io.InputStream;

public abstract class AHttpTransmitter implements ITransmitter {

	private static final String TAG = "TSO " + AHttpTransmitter.class.getName();
	/**
	 * Target of every send call; it is protected so that subclasses can assign it.
	 */
	protected String m_url;
	private final IHttpProvider m_httpProvider;
	private final ITSOLogger m_logger;

	public AHttpTransmitter() {
		this(ClassFactory.getInstance());
	}

	public AHttpTransmitter(final ClassFactory factory) {
		this(CommonClassPool.getTSOLogger(), factory.resolve(IHttpProvider.class));
	}

	public AHttpTransmitter(final ITSOLogger logger,
											  final IHttpProvider httpProvider) {
		m_logger = logger;
		m_httpProvider = httpProvider;
		// init is called last, so m_logger and m_httpProvider are already assigned when the
		// subclass hook runs.
		init();
	}

	@Override
	public boolean send(final InputStream stream) {
		// send goes on to the upload whatever this check returns.
		authorizationTokenCheck();
		final Class<TSOCloudResponse> resultClass = TSOCloudResponse.class;
		// Failures come back in four forms, checked in order below: no result, a non-SUCCESS code,
		// no response object, and a response whose success flag is not true.
		final ResultData<TSOCloudResponse> result = m_httpProvider.sendAndReceive(stream, resultClass, m_url);
		if (null == result) {
			m_logger.e(TAG, "httpProvider.sendAndReceive return a NULL result");
			return false;
		}
		if (result.getResultCode() != ResultCode.SUCCESS) {
			m_logger.w(TAG, "httpProvider.sendAndReceive result failed with code: " + result.getResultCode());
			return false;
		}

		final TSOCloudResponse serverResponse = result.getData();
		if (null == serverResponse) {
			m_logger.e(TAG, "httpProvider.sendAndReceive result does not contains server data object..");
			return false;
		}

		if (serverResponse.getSuccess() != true) {
			m_logger.e(TAG, "httpProvider.sendAndReceive server result TSOCloudResponse.getSuccess() == false");
			return false;
		}

		return true;
	}

	/**
	 * Posts a stub request to the token-check URL through a provider resolved from the global
	 * factory rather than m_httpProvider. Returns false only on a missing result or a non-SUCCESS result code.
	 */
	protected boolean authorizationTokenCheck() {
		final IHttpProvider httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
		final TSOCloudResponse request = new TSOCloudResponse();
		request.setSuccess(true);
		final ResultData<TSOCloudResponse> result = httpProvider.sendAndReceive(request, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudCheckTokenURL);
		if(null == result || result.getResultCode()!=ResultCode.SUCCESS) {
			m_logger.w(TAG, "authorizationTokenCheck - received error");
			return false;
		}
		return true;
	}
	
	/**
	 * Subclass hook, called exactly once from the constructor.
	 */
	protected abstract void init();

}
