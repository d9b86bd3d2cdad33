package com.intel.wearable.platform.timeiq.cloud;

import android.content.Context;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.push.PushInternalMessage;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.utils.PlacesConfig;
import com.intel.wearable.platform.timeiq.platform.android.sensors.utils.FeedBackHelper;
import com.intel.wearable.platform.timeiq.push.PushCloudSync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for the cloud's PushCloudSync pushes and carries them out one at a time, off the
 * message thread: SYNC_PLACES pulls the user's remote master DBs into the local slave DBs,
 * GET_PLACES uploads the local master DBs to the cloud, FLUSH_AUDIT sends the pending audit,
 * POPUP_MESSAGE hands its text to the program (CLOUD_MESSAGE), RENAME_PLACE gives the place in its
 * content (a TSOPlace's JSON) that place's name, REMOVE_DUPLICATE_HOME_WORK removes the places
 * tagged home or work but the one the repository takes for the tag, SEND_FEEDBACK mails the content
 * with the logs through the feedback helper. Other sync kinds (GET_SXI) are logged and ignored.
 */
public class CloudSync implements ICloudSync, IMessageListener {

    private static final String TAG = "CloudSync";
    private final ExecutorService m_executor;
    private final IDaoCommonMethods m_daoCommonMethods;
    private final IAuditManager m_auditManager;
    private final ITSOLogger m_logger;
    private final IExternalMessageEngine m_externalMessageEngine;
    private final IPlaceRepoModule m_placeRepo;
    private final IJSONUtils m_jsonUtils;
    private final IPlatformServices m_platformServices;

    public CloudSync() {
        this(ClassFactory.getInstance());
    }

    public CloudSync(ClassFactory cf) {
        this(Executors.newSingleThreadExecutor(), cf.resolve(IInternalMessageEngine.class), cf.resolve(IDaoCommonMethods.class),
                cf.resolve(IAuditManager.class), cf.resolve(ITSOLogger.class), cf.resolve(IExternalMessageEngine.class),
                cf.resolve(IPlaceRepoModule.class), cf.resolve(IJSONUtils.class), cf.resolve(IPlatformServices.class));
    }

    public CloudSync(ExecutorService executor, IInternalMessageEngine internalMessageEngine, IDaoCommonMethods daoCommonMethods,
                     IAuditManager auditManager, ITSOLogger logger, IExternalMessageEngine externalMessageEngine,
                     IPlaceRepoModule placeRepo, IJSONUtils jsonUtils, IPlatformServices platformServices) {
        m_executor = executor;
        m_daoCommonMethods = daoCommonMethods;
        m_auditManager = auditManager;
        m_logger = logger;
        m_externalMessageEngine = externalMessageEngine;
        m_placeRepo = placeRepo;
        m_jsonUtils = jsonUtils;
        m_platformServices = platformServices;
        internalMessageEngine.register(this);
    }

    @Override
    public void onReceive(IMessage message) {
        if (message.getType() == InnerMessageType.PUSH_MESSAGE_RECEIVED) {
            IMappable data = ((PushInternalMessage) message.getData()).getData();
            if (data instanceof PushCloudSync) {
                final PushCloudSync cloudSync = (PushCloudSync) data;
                m_executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handle(cloudSync);
                    }
                });
            }
        }
    }

    private void handle(PushCloudSync cloudSync) {
        m_logger.d(TAG, "cloud sync: " + cloudSync.getSyncType());
        try {
            switch (cloudSync.getSyncType()) {
                case SYNC_PLACES:
                    boolean synced = m_daoCommonMethods.syncFromAllRemoteMasterToLocalSlaves();
                    m_logger.d(TAG, "remote master to local slaves sync " + (synced ? "succeeded" : "failed"));
                    break;
                case GET_PLACES:
                    m_daoCommonMethods.syncAllUserLocalMasterDBWithRemote();
                    break;
                case FLUSH_AUDIT:
                    m_auditManager.flush();
                    break;
                case POPUP_MESSAGE:
                    m_externalMessageEngine.addMessage(new MessageImpl<>(MessageType.CLOUD_MESSAGE, cloudSync.getSyncContent()));
                    break;
                case RENAME_PLACE:
                    TSOPlace renamed = m_jsonUtils.fromJson(cloudSync.getSyncContent(), TSOPlace.class);
                    m_logger.d(TAG, "rename place: " + m_placeRepo.setPlaceName(renamed.getPlaceId(), renamed.getName(), ManualPlaceSource.USER, false));
                    break;
                case REMOVE_DUPLICATE_HOME_WORK:
                    removeDuplicates(SemanticTag.PLACE_SEMATIC_HOME);
                    removeDuplicates(SemanticTag.PLACE_SEMATIC_WORK);
                    break;
                case SEND_FEEDBACK:
                    Context context = (Context) m_platformServices.getContext();
                    new FeedBackHelper(context).sendAndroidFeedbackMail(PlacesConfig.FEEDBACK_SUBJECT, cloudSync.getSyncContent(), PlacesConfig.getEmailsForFeedback(),
                            FeedBackHelper.DEFAULT_NUMBER_OF_FILES_TO_RETRIEVE_FOR_FEEDBACK, FeedBackHelper.DEFAULT_NUMBER_OF_ZIPPED_FILES_TO_RETRIEVE_FOR_FEEDBACK,
                            FeedBackHelper.DEFAULT_MAX_SIZE_OF_ZIPPED_FILES_IN_MB_TO_RETRIEVE_FOR_FEEDBACK, context);
                    break;
                default:
                    m_logger.w(TAG, "cloud sync " + cloudSync.getSyncType() + " is not handled");
                    break;
            }
        } catch (Exception e) {
            m_logger.e(TAG, "cloud sync " + cloudSync.getSyncType() + " failed", e);
        }
    }

    /** the places tagged so, but the one the repository takes for the tag, are removed */
    private void removeDuplicates(SemanticTag tag) {
        TSOPlace kept = m_placeRepo.getPlaceBySemanticTag(tag).getData();
        for (TSOPlace place : m_placeRepo.getAllPlaces().getData()) {
            if (place.getSemanticTag() == tag && !kept.getPlaceId().equals(place.getPlaceId())) {
                m_logger.d(TAG, "remove duplicate " + tag + " " + place.getPlaceId() + ": " + m_placeRepo.removePlace(place.getPlaceId()));
            }
        }
    }
}
