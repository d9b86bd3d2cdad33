/*
 * Turns a coordinate into a reverse-geocode result by posting an RGCRequest through IHttpProvider
 * to the configured RGC URL, then mapping the RGCResponse onto a ResultData<RGCResult>. Each HTTP
 * call runs on a shared fixed pool of five threads while the calling thread blocks until that call
 * ends, so at most five lookups are in flight and later ones wait in the executor's queue.
 * Exceptions from the HTTP call or from the wait are logged and end as a null return rather than a
 * thrown exception.
 */
package com.intel.wearable.platform.timeiq.reversegeocode;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.reversegeocode.request.RGCRequest;
import com.intel.wearable.platform.timeiq.reversegeocode.response.RGCResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ReverseGeocodeModule implements IReverseGeocodeModule{
	
	public static final String TAG 			= "TSO " + ReverseGeocodeModule.class.getSimpleName();    
	public static final String RGC_URL    	= HttpProviderSettings.m_TSOCloudRGCURL;
	/**
	 * Upper bound on lookups sent at the same time; callers beyond it wait in the executor's queue
	 * until a thread frees up.
	 */
	private static final int DEFAULT_THREAD_POOL_SIZE = 5;
	private final ITSOLogger logger;
	private final IHttpProvider httpProvider;
	private final ExecutorService executorService;
	
	public ReverseGeocodeModule(){
		this(ClassFactory.getInstance());
	}
	
	public ReverseGeocodeModule(ClassFactory classFactory){
		this(classFactory.resolve(IHttpProvider.class),CommonClassPool.getTSOLogger());
	}
	
	public ReverseGeocodeModule(IHttpProvider httpProvider, ITSOLogger logger){
		this.httpProvider = httpProvider;
		executorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
		this.logger = logger;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public ResultData<RGCResult> getRGC(TSOCoordinate location) {
		
		ResultData<RGCResult> rgcResultData;
		// Only the location is set here, so userId and headers stay null; RGCRequest.objectToMap
		// writes only the location in any case.
		final RGCRequest rgcRequest = new RGCRequest();
		ResultData<RGCResponse> responseResultData = null;
		
		rgcRequest.setLocation(location);
		logger.d(TAG, "rgcRequest=" +rgcRequest.toString());
		
		final String url = RGC_URL;


		// The callable catches its own exceptions and returns null instead, so a failed HTTP call
		// surfaces below as a null response rather than through future.get.
		Future<ResultData<RGCResponse>> future = executorService.submit(new Callable<ResultData<RGCResponse>>() {
			@Override
			public ResultData<RGCResponse> call() throws Exception {
				ResultData<RGCResponse> responseResultData = null;
				try{
					responseResultData = httpProvider.sendAndReceive(rgcRequest, RGCResponse.class, url);
					logger.d(TAG, "Received RGC response = " + responseResultData);
				}
				catch (Exception ex){
					logger.e(TAG, "Failed to get RGC for request = "+rgcRequest + " url = "+url, ex);
				}
				return responseResultData;
			}
		});
		
		try {
			// Blocks with no timeout until the HTTP call finishes; an interruption or
			// ExecutionException is logged and leaves responseResultData null.
			responseResultData =  future.get();
		} catch (Exception e) {
			logger.e(TAG, "Failed to get RGC for request = "+rgcRequest + " url = "+url, e);
		}
		

		// A missing response or a missing result code yields a null return rather than a
		// ResultData, so callers must check for null.
		if(responseResultData == null || responseResultData.getResultCode() == null){
			if (responseResultData != null){
				logger.e(TAG, "httpResponse.getResultCode() returned null");
			}
			else{
				logger.e(TAG, "httpResponse is null");
			}
			rgcResultData = null;
		}
		else {
			// Success path: the call succeeded, a body was parsed and its isStatusOkay flag is
			// true. An absent or empty address list then becomes RGC_NO_RESULTS, otherwise the
			// list is wrapped as SUCCESS.
			if(responseResultData.isSuccess() && responseResultData.getData() != null
					&& responseResultData.getData().getIsStatusOkay()) {
				
				RGCResponse rgcResponse = responseResultData.getData();
				logger.d(TAG, "rgcResponse="+rgcResponse.toString());
				RGCResult data;
				if (rgcResponse.getAddress() == null || rgcResponse.getAddress().isEmpty()) {
					rgcResultData = new ResultData<>(ResultCode.RGC_NO_RESULTS, "RGC returned no results", null);
				}else {
					data = new RGCResult(rgcResponse.getAddress());
					rgcResultData = new ResultData<>(ResultCode.SUCCESS,data);
				}
				logger.d(TAG, rgcResultData.toString());
			}
			else if (!responseResultData.isSuccess()) {
				// A failed call keeps its own result code and message and drops any data.
				rgcResultData = new ResultData<>(responseResultData.getResultCode(), responseResultData.getMessage(),null);
				logger.e(TAG, rgcResultData.toString());
			}
			else if ((responseResultData.getData() != null && !responseResultData.getData().getIsStatusOkay())|| 
					(responseResultData.isSuccess() && responseResultData.getData() == null)) {
				// Reached only when isSuccess is true, so either the body is missing or the server
				// flagged it as not okay; both map to GENERAL_SERVER_ERROR with no message.
				rgcResultData = new ResultData<>(ResultCode.GENERAL_SERVER_ERROR, null, null);
				logger.e(TAG, rgcResultData.toString());
			}
			else {
				rgcResultData = null;
			}
		} 
		
		
		return rgcResultData;
	}
}
