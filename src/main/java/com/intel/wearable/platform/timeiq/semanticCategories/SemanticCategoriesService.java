/*
 * Fetches semantic categories for the current user's places from a server and handles user
 * feedback on a place's category. getSemanticCategoriesForPlaces builds a request from the
 * authorized user's identifier and the fixed supported category list. It posts the request through
 * the HTTP provider to the semantic categories fetcher URL and wraps the reply in a ResultData.
 * sendSemanticCategoriesFeedback audits the feedback and queues a SEMANTIC_CATEGORIES_UPDATED
 * message on the internal message engine. The service registers with that same engine when
 * constructed, and its onReceive answers that message type by telling the insights manager to
 * update.
 */
package com.intel.wearable.platform.timeiq.semanticCategories;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.insights.IInsightsManager;
import com.intel.wearable.platform.timeiq.semanticlocation.GetPlacesSemanticCategoriesRequest;
import com.intel.wearable.platform.timeiq.semanticlocation.GetPlacesSemanticCategoriesResponse;
import com.intel.wearable.platform.timeiq.semanticlocation.PlaceSemanticCategory;
import com.intel.wearable.platform.timeiq.semanticlocation.PlaceSemanticUserFeedback;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * implementation of the ISemantic service
 */
public class SemanticCategoriesService implements IMessageListener, ISemanticCategoriesService {
    private static final String TAG = "SemanticCategoriesService";

    private final IHttpProvider httpProvider;
    private final ITSOLogger logger;
    private final IInternalMessageEngine internalMsgHandler;
    private final IInsightsManager insightManager;
    private final IAuthorizationManager authorizationManager;
    private final IAuditManager auditManager;

    public SemanticCategoriesService() {
        // The no-argument constructor takes every collaborator from the ClassFactory singleton.
        this(ClassFactory.getInstance());
    }

    public SemanticCategoriesService(ClassFactory cf) {
        this(cf.resolve(IHttpProvider.class), cf.resolve(ITSOLogger.class), cf.resolve(IAuthorizationManager.class), cf.resolve(IInternalMessageEngine.class), cf.resolve(IInsightsManager.class), cf.resolve(IAuditManager.class));
    }

    public SemanticCategoriesService(IHttpProvider httpProvider, ITSOLogger logger, IAuthorizationManager authorizationManager, IInternalMessageEngine internalMsgHandler, IInsightsManager insightManager,
                                     IAuditManager auditManager) {
        this.httpProvider = httpProvider;
        this.authorizationManager = authorizationManager;
        this.logger = logger;
        this.internalMsgHandler = internalMsgHandler;
        this.insightManager = insightManager;
        this.auditManager = auditManager;
        // Registration comes after every field is assigned, so onReceive can use the logger and
        // insights manager as soon as the engine delivers a message.
        internalMsgHandler.register(this);
    }

    /**
     * get semantic categories of places
     *
     * @return semantic category data
     */
    @Override
    public ResultData<GetPlacesSemanticCategoriesResponse> getSemanticCategoriesForPlaces() {
        // Starts as GENERAL_SERVER_ERROR with no data and is replaced only when the server returns
        // a non-null response. A failed category lookup, a failed HTTP call and an exception all
        // return this default.
        ResultData<GetPlacesSemanticCategoriesResponse> resultData = new ResultData<>(ResultCode.GENERAL_SERVER_ERROR, null, null);
        GetPlacesSemanticCategoriesRequest request = new GetPlacesSemanticCategoriesRequest();
        request.setUserId(authorizationManager.getUserInfo().getIdentifier());

        // As implemented in this class the supported list always succeeds, so the request carries
        // those eight categories.
        ResultData<PlaceSemanticCategory[]> supportedSemanticCategories = getSupportedSemanticCategories();
        if (supportedSemanticCategories.isSuccess()) {
            request.setSupportedCategories(Arrays.asList(supportedSemanticCategories.getData()));

            try {
                GetPlacesSemanticCategoriesResponse response = sendAndReceive(request, GetPlacesSemanticCategoriesResponse.class, HttpProviderSettings.m_TSOSemanticCategoriesFetcherURL);
                if (response != null) {
                    resultData = new ResultData<>(ResultCode.SUCCESS, response);
                }
            } catch (Exception e) {
                logger.e(TAG, "error", e);
            }
        }
        return resultData;
    }

    /**
     * audit the user's feedback and notify that semantic categories were updated
     *
     * @param id                          place id
     * @param selectedSemanticCategories selected semantic category
     * @return feedback result
     */
    @Override
    public Result sendSemanticCategoriesFeedback(PlaceID id, String selectedSemanticCategories) {
        Result result;
        // A null place id yields GENERAL_ERROR, and nothing is audited or queued.
        if (id != null) {
            logger.d(TAG, "sending feedback with place id " + id + " and category " + selectedSemanticCategories);
            PlaceSemanticUserFeedback placeSemanticUserFeedback = new PlaceSemanticUserFeedback(id, selectedSemanticCategories, true);
            // The feedback is audited under USER_FEEDBACKS before the update message is queued, so
            // the message is posted only after the audit call returns.
            auditManager.audit(placeSemanticUserFeedback, eAuditLabels.USER_FEEDBACKS);
            IMessage msg = new MessageImpl<>(InnerMessageType.SEMANTIC_CATEGORIES_UPDATED, new SemanticCategoriesUpdateMsg());
            internalMsgHandler.addMessage(msg);
            result = Result.SUCCESS;
        } else {
            result = new Result(ResultCode.GENERAL_ERROR);
        }

        return result;

    }

    /**
     * get the semantic categories we support
     *
     * @return semantic categories we support
     */
    @Override
    public ResultData<PlaceSemanticCategory[]> getSupportedSemanticCategories() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls. The order here is the order sent to the server.
        PlaceSemanticCategory[] supportedCategories = {PlaceSemanticCategory.STORE, PlaceSemanticCategory.SHOPPING_CENTER, PlaceSemanticCategory.SUPERMARKET, PlaceSemanticCategory.RESTAURANT, PlaceSemanticCategory.CAFE, PlaceSemanticCategory.GAS_STATION, PlaceSemanticCategory.PHARMACY, PlaceSemanticCategory.OTHER};
        return new ResultData<>(ResultCode.SUCCESS, supportedCategories);
    }

    /**
     * Returns the provider's data when the call reports success and null otherwise. T is inferred
     * from the caller's assignment, so objectType and the assigned type must match.
     */
    private <T> T sendAndReceive(Object request, Type objectType, String url) {
        T result = null;

        ResultData<T> data = httpProvider.sendAndReceive(request, objectType, url);
        if (data.isSuccess()) {
            result = data.getData();
        }
        return result;
    }

    @Override
    public void onReceive(IMessage message) {
        // Other message types are ignored.
        if (message.getType() == InnerMessageType.SEMANTIC_CATEGORIES_UPDATED) {
            logger.d(TAG, "semantic place update");
            insightManager.onSemanticCategoriesUpdate();
        }
    }
}
