/*
 * Serves as a base for push senders: it posts push requests to the cloud push URL, checks whether
 * recipients are registered for push, and keeps failed sends in a delayed-request store.
 * sendOrQueueOnFailure writes to that store, and pushAllPendingRequests drains it, deleting
 * requests that succeed or have used up their retries and raising the counter on the rest.
 * Subclasses reach the HTTP provider, logger and store through the protected fields.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IPushDelayedRequestDataBase;
import com.intel.wearable.platform.timeiq.common.network.push.daos.PushDelayedRequest;
import com.intel.wearable.platform.timeiq.push.FilterRegisteredUsersRequest;
import com.intel.wearable.platform.timeiq.push.TSOPushMsgRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.util.List;

public class APushNotification {

    public static final String TAG = "PUSH_APushNotification";
    /**
     * An instance constant, not static; a stored request whose retry count has reached this value
     * is deleted on its next failed send instead of being counted up.
     */
    private final int MAX_AMOUNT_OF_RETRIES_FOR_DELAYED_PUSH = 20;

    protected final IHttpProvider m_httpProvider;
    protected final ITSOLogger m_logger;
    protected final IPushDelayedRequestDataBase m_pushDelayedDb;

    public APushNotification(IHttpProvider httpProvider, IPushDelayedRequestDataBase pushDelayedDb, ITSOLogger logger) {
        m_httpProvider = httpProvider;
        m_pushDelayedDb = pushDelayedDb;
        m_logger = logger;
    }

    /**
     * Succeeds only when the HTTP call succeeds and the server's TSOCloudResponse also reports
     * success; every other outcome becomes ERROR_FAILED_TO_SEND_PUSH, without saying which part
     * failed.
     */
    protected Result send(TSOPushMsgRequest content) {
        m_logger.d(TAG, "Trying to send push message " + content);
        ResultData<TSOCloudResponse> result = m_httpProvider.sendAndReceive(content, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudSendPushMessageUrl);
        m_logger.d(TAG, "Response Object " + result.toString());

        // Short-circuit evaluation keeps getData from being read when the HTTP call itself failed.
        if (result.isSuccess() && (result.getData()).getSuccess()) {
            m_logger.d(TAG, "Http result isSuccess " + result.isSuccess());
            m_logger.d(TAG, "Server result getSuccess " + result.getData().getSuccess());
            return new Result(ResultCode.SUCCESS);
        }
        m_logger.d(TAG, "Http result isSuccess " + result.isSuccess());
        return new Result(ResultCode.ERROR_FAILED_TO_SEND_PUSH);
    }

    /**
     * Returns either the success from send or PUSH_REQUEST_HAS_BEEN_DELAYED, never the original
     * failure code, because each failed request is stored for a later retry.
     */
    protected Result sendOrQueueOnFailure(TSOPushMsgRequest content) {
        Result result = send(content);
        if (!result.isSuccess()) {
            m_logger.d(TAG, "Failed to send push request, the request will be send later");
            m_pushDelayedDb.addRequest(content);
            result = new Result(ResultCode.PUSH_REQUEST_HAS_BEEN_DELAYED);
        }
        return result;
    }

    /**
     * Maps the reply into three results: an HTTP failure gives GENERAL_ERROR, a success with a
     * non-empty huuIds list gives PUSH_USER_EXIST, and a success with null data, a null list or an
     * empty list gives ERROR_RECIPIENT_DEVICE_NOT_REGISTERED_ON_PUSH_SERVICE.
     */
    protected Result checkRegisteredUsers(FilterRegisteredUsersRequest content) {

        // The reply is parsed into the same FilterRegisteredUsersRequest type that was sent.
        ResultData<FilterRegisteredUsersRequest> result = m_httpProvider.sendAndReceive(content, FilterRegisteredUsersRequest.class, HttpProviderSettings.m_TSOCloudCheckRegisteredUsersUrl);
        if (result.isSuccess()) {
            if (result.getData() != null && (result.getData()).getHuuIds() != null && result.getData().getHuuIds().size() > 0) {
                return new Result(ResultCode.PUSH_USER_EXIST);
            } else {
                return new Result(ResultCode.ERROR_RECIPIENT_DEVICE_NOT_REGISTERED_ON_PUSH_SERVICE);
            }
        } else {
            return new Result(ResultCode.GENERAL_ERROR);
        }

    }

    /**
     * Synchronized, so two calls on one instance run one after the other instead of both sending
     * the same stored requests.
     */
    public synchronized void pushAllPendingRequests() {
        m_logger.d(TAG, "Trying to send delayed requests");
        List<PushDelayedRequest> pushDelayedRequests = m_pushDelayedDb.getAll();
        m_logger.d(TAG, pushDelayedRequests.size() + " delayed push request were found");
        for (PushDelayedRequest request : pushDelayedRequests) {
            // Calls send rather than sendOrQueueOnFailure, so a failed retry updates the existing
            // stored entry instead of queuing a duplicate.
            if (!send(request.getPushRequest()).isSuccess()) {
                m_logger.d(TAG, "Failed to send request " + request.getObjectId());
                // For example, a request at count 20 that fails is removed, while one at count 5
                // is saved back with count 6.
                if (request.getRetryCount() >= MAX_AMOUNT_OF_RETRIES_FOR_DELAYED_PUSH) {
                    m_logger.d(TAG, "Request " + request.getObjectId() + " reached max number of retries , thus will be deleted");
                    m_pushDelayedDb.remove(request);
                } else {
                    request.setRetryCount(request.getRetryCount() + 1);
                    m_logger.d(TAG, "will try to send request " + request.getObjectId() + " later, current retry counter is " + request.getRetryCount());
                    m_pushDelayedDb.update(request);
                }
            } else {
                m_logger.d(TAG, "Delayed request has been sent successfully, and will be deleted from db");
                m_pushDelayedDb.remove(request);
            }
        }
    }
}
