/*
 * Collects audit records, keeps them in local storage and later forwards them to the audit cloud
 * and to registered external providers. audit builds a TSOAuditObject that is stamped with
 * version, alias, time, timezone and, unless anonymous, the user id. With sendandwait it posts the
 * record at once; otherwise, or when that post fails, store queues it for asynchronous appending.
 * forward, reached through flush or through the strategy handed this manager at construction,
 * replays the secondary storage to external providers. It then lets both storages move their
 * contents through transfer, which hands each stream to the HTTP audit transmitter. The provider
 * list and a static four-thread pool are shared by the foreground calls and the background tasks.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.IStorage;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.IStorageManager;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.ITransfer;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserMetadataRequest;
import com.intel.wearable.platform.timeiq.protocol.request.UserMetadata;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.utils.MongoIdUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuditManager implements IAuditManager, IForwarder, ITransfer {
    private static final String TAG = "TSO " + AuditManager.class.getSimpleName();
    /**
     * Static, so every AuditManager instance shares it. store and sendDeviceExtraData queue work
     * here, which keeps storage appends and metadata uploads off the caller's thread, with at most
     * four running at a time.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);

    private final IAuthorizationManager m_authMgr;
    private final IStorage<TSOAuditObject> m_storage;
    private final IHttpAuditTransmitter m_transmitter;
    private final IAuditForwardStrategy m_strategy;
    private final ITSOTimeUtil m_timeUtil;
    private final ITSOLogger m_logger;
    private final IHttpProvider m_httpProvider;
    /**
     * ArrayList add does not check for duplicates, and remove drops only the first equal entry.
     */
    private final List<IExternalAuditProvider> m_externalAuditProvider;
    /**
     * Holds the records whose alias at least one provider listens to; forward replays them to the
     * providers before moving them.
     */
    private final IStorage<TSOAuditObject> m_storageMixpanel;


    public AuditManager() {
        this(ClassFactory.getInstance());
    }

    public AuditManager(final ClassFactory factory) {
        this(factory.resolve(IAuthorizationManager.class),
                factory.resolve(IHttpAuditTransmitter.class),
                factory.resolve(IAuditForwardStrategy.class),
                factory.resolve(IStorageManager.class),
                factory.resolve(IHttpProvider.class),
                factory.resolve(ITSOTimeUtil.class),
                CommonClassPool.getTSOLogger());

    }

    public AuditManager(final IAuthorizationManager authMgr,
                        final IHttpAuditTransmitter httpAuditTransmitter,
                        final IAuditForwardStrategy strategy,
                        final IStorageManager stageManager,
                        final IHttpProvider httpProvider,
                        final ITSOTimeUtil timeUtil,
                        final ITSOLogger logger) {

        m_logger = logger;
        m_authMgr = authMgr;
        m_storage = stageManager.getAuditStorage();
        m_transmitter = httpAuditTransmitter;
        m_timeUtil = timeUtil;
        m_strategy = strategy;
        // The strategy receives this before m_httpProvider, the provider list and
        // m_storageMixpanel are assigned, so it must not call forward from inside init.
        m_strategy.init(this);
        m_httpProvider = httpProvider;
        m_externalAuditProvider = new ArrayList<IExternalAuditProvider>();
        m_storageMixpanel = stageManager.getMixpanelStorage();
    }


    @Override
    public void registerExternalProvider(final IExternalAuditProvider externalProvider) {
        m_externalAuditProvider.add(externalProvider);
    }

    @Override
    public void deregisterExternalProvider(final IExternalAuditProvider provider) {
        m_externalAuditProvider.remove(provider);
    }

    @Override
    public void sendImmediate(final IMappable auditData, final eAuditLabels collectionAlias) {
        // A non-anonymous audit sent synchronously and stored only if the send fails.
        audit(auditData, collectionAlias, false, true);
    }

    @Override
    public void sendDeviceExtraData() {
        m_logger.d(TAG , "sendDeviceExtraData");
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    
                    if (m_authMgr != null && m_authMgr.getUserInfo() != null) {
                    	  final String userIdentifier = m_authMgr.getUserInfo().getIdentifier();
                    	  m_logger.d(TAG, "sendDeviceExtraData: m_externalAuditProvider size: " + m_externalAuditProvider.size());
                    	  
                        final ArrayList<UserMetadata> metadataList = new ArrayList<UserMetadata>();
                        for (final IExternalAuditProvider provider : m_externalAuditProvider) {
                            final ExternalAuditProviderType providerType = provider.getProviderType();
                            final String providerId = provider.getProviderId();
                            // Each provider adds one entry built from its type's enum name and its
                            // id.
                            metadataList.add(new UserMetadata(providerType.name(), providerId));
                            m_logger.d(TAG, "sendDeviceExtraData: providerType: " + providerType + " providerId: " + providerId + " userIdentifier: " + userIdentifier);
                        }
                        // With no providers registered, nothing is sent and only an error is
                        // logged.
                        if (metadataList.size() > 0) {
                            final TSOUserMetadataRequest userMetadataRequest = new TSOUserMetadataRequest(userIdentifier, metadataList, m_timeUtil.getCurrentTimeMillis());
                            final ResultData<TSOCloudResponse> result = m_httpProvider.sendAndReceive(userMetadataRequest, TSOCloudResponse.class, HttpProviderSettings.m_TSOUpdateUserMetadata);
                            if (result.isSuccess()) {
                                m_logger.d(TAG, "sendDeviceExtraData: sent successfully");
                            } else {
                                m_logger.w(TAG, "sendDeviceExtraData: could not send request: " + result.getMessage());
                            }
                        } else {
                            m_logger.e(TAG, "sendDeviceExtraData: no external provider found");
                        }
                    } else {
                    m_logger.e(TAG, "sendDeviceExtraData has no user Identifier: " + (m_authMgr == null ? " m_authMgr is null" : (m_authMgr.getUserInfo() == null)?"getUserInfo is null":m_authMgr.getUserInfo().getIdentifier()));
                    }
                } catch (final Exception e) {
                    m_logger.e(TAG, "Failed to send device extra data", e);
                }
            }
        });
    }

    @Override
    public void audit(final IMappable auditData, final eAuditLabels collectionAlias, final boolean auditAnonymously) {
        audit(auditData, collectionAlias, auditAnonymously, false);
    }

    @Override
    public void audit(final IMappable auditData, final eAuditLabels collectionAlias, final boolean auditAnonymously, final boolean sendandwait) {

        // Starts true, so a call without sendandwait always falls through to store.
        boolean sendfailed = true;
        final TSOAuditObject auditObject = new TSOAuditObject();
        auditObject.setAuditVersion(AuditSettings.AUDIT_VERSION);

        // Anonymous records, and records with no user info or a null identifier, get neither a
        // user id nor an _id.
        if (!auditAnonymously) {
            final TSOUserInfo userInfo = m_authMgr.getUserInfo();
            if (userInfo!=null) {
                final String identifier = userInfo.getIdentifier();
                if (identifier != null) {
                    auditObject.setUserId(identifier);
                    // Removes everything from the first '@' onward; an identifier with no '@' is
                    // kept whole.
                    final String userName = identifier.replaceAll("@.*", "");
                    auditObject.set_id(MongoIdUtil.generateId(userName));
                    // The payload is tagged with the same identifier when it is a sync DB object.
                    if (auditData instanceof ITSOSyncDbObject) {
                        ((ITSOSyncDbObject) auditData).setUserId(identifier);
                    }
                } else {
                    m_logger.w(TAG, "user identifier is null - audit anonymously");
                }
            }
        }

        auditObject.setCollectionAlias(collectionAlias);
        // The record time comes from the system clock, while the timezone comes from an
        // ITSOTimeUtil resolved from the global factory rather than from m_timeUtil.
        auditObject.setCurrentTime(System.currentTimeMillis());
        auditObject.setTimezone(ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getTimeZoneId());
        auditObject.setData(auditData);
        // if immediate check and then store if fail
        if (sendandwait) {
            // Blocks the caller for the round trip; this post does not go through m_transmitter.
            final ResultData<TSOCloudResponse> result = m_httpProvider.sendAndReceive(auditObject, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudAuditURL);
            if (result.isSuccess())
                sendfailed=false;
            else sendfailed=true;
            // Only a successful immediate send reaches external providers directly; a failed one
            // reaches them later through store and forward.
            if (!sendfailed) auditExternal(auditObject);
            else m_logger.w(TAG,"send immediate failed... adding to store: " +
                    ((auditObject.getData() == null)?"no data":auditObject.getData().toString()));
        }
        if (sendfailed) {
            store(auditObject);
        }
    }
    
    @Override
    public void audit(final IMappable auditData, final eAuditLabels collectionAlias) {
        audit(auditData, collectionAlias, false);
    }

    @Override
    public void flush() {
        forward();
    }

    @Override
    public boolean transfer(final InputStream stream) {
        // Called back by the storages during move; the boolean reports whether the transmitter
        // accepted the stream.
        return m_transmitter.send(stream);
    }

    /**
     * Records whose data is null or not IMappable are logged and dropped. A record is appended to
     * m_storageMixpanel once if any provider's labels include its alias. It is then appended to
     * m_storage once.
     */
    protected void store(final TSOAuditObject auditObject) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object data=auditObject.getData();
                    // Data that is null or not IMappable is logged and never appended to either
                    // storage.
                    if ((data!=null)&&(data instanceof IMappable)) {
                        // Each provider check has its own try, so a provider whose labels throw is
                        // skipped and the loop goes on to the next one.
                        for (IExternalAuditProvider provider : m_externalAuditProvider) {
                            // append it to mixpanel storage
                            try {
                                if (provider.getAuditLabels().contains(auditObject.getCollectionAlias())) {
                                    m_storageMixpanel.append(auditObject);
                                    break;
                                }
                            } catch (Exception e) {
                                m_logger.e(TAG, "Failed to append object to Mixpanel storage", e);
                            }
                        }
                        // append the object to audit storage
                        m_storage.append(auditObject);
                    } else {
                        m_logger.e(TAG, "Failed to append object to Mixpanel storage " +
                                "data is " + ((data==null)?"null":data.toString()));
                    }
                } catch (Exception e) {
                    m_logger.e(TAG, "Failed to append object to storage", e);
                }
            }
        });
    }

    private void auditExternal(final TSOAuditObject auditObject) {

        if (m_externalAuditProvider.size() > 0) {
            // The whole record is converted to a map, and only its "data" entry is passed on.
            final Object dataObj = auditObject.objectToMap().get("data");
            // When that entry is missing or is not a Map, no provider is called.
            if (dataObj instanceof Map) {
                final Map<String, Object> dataAsMap = (Map<String, Object>) dataObj;
                for (IExternalAuditProvider provider : m_externalAuditProvider) {
                    if (provider.getAuditLabels().contains(auditObject.getCollectionAlias())) {
                        // Each provider whose labels contain the alias gets the record together
                        // with its data map.
                        provider.auditEvent(auditObject, dataAsMap);
                    }
                }
            }
        }
    }

    @Override
    public void forward() {
        try {
            // first iterate through mixpanel storage
            if (m_storageMixpanel != null){
                final List<TSOAuditObject> allMixpanelObjects = m_storageMixpanel.getAllObjects();

                if (allMixpanelObjects != null) {
                    int size = allMixpanelObjects.size();
                    if (size > 0) {
                        int index = 0;
                        for (TSOAuditObject object : allMixpanelObjects) {
                            try {
                                if (object != null) {
                                    // Each object has its own try, so one failing or null entry
                                    // does not stop the replay; index counts null entries too,
                                    // keeping the logged positions aligned with the list.
                                    auditExternal(object);
                                } else {
                                    m_logger.e(TAG, "forward: got null on mixpanel object" + index + "out of " + size);
                                }
                            } catch (final Throwable e){
                                m_logger.e(TAG, "forward: got exception while auditExternal for mixpanel object " + index + "out of "
                                        + size + " object: " + ((object == null)?"null":object.toString()), e);

                            }
                            index++;
                        }
                    }
                } else {
                    m_logger.e(TAG,"forward: mixpanel getAllObjects is null");
                }

                // Runs after the replay, even when getAllObjects returned null.
                m_storageMixpanel.move(this);
            } else {
                m_logger.e(TAG,"forward: m_storageMixpanel is null");
            }
        } catch (final Exception e) {
            m_logger.e(TAG, "error with sending audit to mixpanel ", e);
        }
        // Sits outside the try, so the main storage is forwarded even if the mixpanel step failed;
        // exceptions thrown here reach the caller.
        m_storage.move(this);
    }
}
