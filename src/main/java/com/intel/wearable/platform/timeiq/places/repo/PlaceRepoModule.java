/*
 * Serves as the user's place repository: it keeps manual places through the manual places module
 * and reads auto-detected places from their DAO, returning both as TSOPlace objects whose PlaceID
 * carries USER_DEFINED or DETECTED as its source type. Calls that add, rename, recategorise, mark
 * favorite, tag or remove a place go to ManualPlacesModule, then usually write a
 * PLACE_REPO_CHANGES audit record. Some also post an internal message (PLACE_UPDATED,
 * PLACE_UPDATED_TAG or PLACE_REPLACE), and adds or removals restart semantic place detection.
 * ADD_PLACE messages from the internal message engine run on a shared thread pool under the same
 * lock that guards internalAddPlace. The constructor registers the instance with the engine and
 * initialises the engine, so the engine must be usable by the time construction ends.
 */
package com.intel.wearable.platform.timeiq.places.repo;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.CategoryProvider;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.db.dataobjects.ActionAuditObj;
import com.intel.wearable.platform.timeiq.common.db.dataobjects.TSOPlaceAuditObj;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceBuilder;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceAdditionalDataType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceHierarchyType;
import com.intel.wearable.platform.timeiq.dbobjects.places.PlaceSynonym;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.AddPlaceMsg;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.externalplaces.ManualPlacesModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.IndoorPlace;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor.TSOIndoorRoom;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps no cache of places: every query reads again from ManualPlacesModule or from the DAOs, so
 * results always show the current stored state.
 */
public class PlaceRepoModule implements IMessageListener,IPlaceRepoModule{

    /**
     * Static, so all instances share one cached pool: each incoming message gets its own task, and
     * idle threads are reused. Tasks of one instance run one at a time because of m_lock, but a
     * cached pool does not keep them in arrival order.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    /**
     * Used as the log tag and as the prefix of every audit message text written here.
     */
    private static final String TAG = PlaceRepoModule.class.getName();

    /**
     * Detected places are only read in this class, either as a full list for the current user or
     * one by identifier.
     */
    private final IGenericDaoImpl<DetectedPlace> m_detectedPlaceDao;
    private final ManualPlacesModule m_manualPlacesModule;
    /**
     * Used only by getManualPlaceById for direct reads; every write to manual places goes through
     * m_manualPlacesModule.
     */
    private final IGenericDaoImpl<ManualPlace> m_manualPlaceDao;
    private final ITSOLogger m_logger;
    private final IAuthorizationManager m_authMgr;
    /**
     * startSemanticPlacesDetection is called after a successful new manual place and after a
     * successful removal.
     */
    private final IPlacesEngine m_placesEngine;
    /**
     * Used to register this listener, initialise the engine and post the PLACE_UPDATED,
     * PLACE_UPDATED_TAG and PLACE_REPLACE messages.
     */
    private final IInternalMessageEngine m_internalMsgHandler;
    /**
     * One monitor held both by the message task and by internalAddPlace. Java monitors are
     * reentrant, so when executeOnReceive calls addPlace on the same thread the nested lock does
     * not block.
     */
    private Object m_lock = new Object();
    private final IAuditManager m_auditManager;

    /**
     * Registration is the last step, so every field is set before the message engine can call
     * onReceive on this instance.
     */
    public PlaceRepoModule(
            IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
            IGenericDaoImpl<ManualPlace> manualPlaceDao,
            IAuthorizationManager authorizationManager,
            IPlacesEngine placesEngine,
            ITSOLogger logger,
            ManualPlacesModule manualPlacesModule, IInternalMessageEngine internalMsgHandler,
            IAuditManager auditManager)
    {
        m_manualPlacesModule = manualPlacesModule;
        m_internalMsgHandler = internalMsgHandler;
        m_logger = logger;
        m_detectedPlaceDao = detectedPlaceDao;
        m_manualPlaceDao = manualPlaceDao;
        m_authMgr = authorizationManager;
        m_placesEngine = placesEngine;
        this.m_auditManager = auditManager;

        registerExternalPlacesListener();
    }


    private PlaceRepoModule(){
        this(ClassFactory.getInstance());
    }

    /**
     * Both DAOs come from DaoFactory by entity class and the manual places module from its own
     * singleton. The remaining services are resolved through ClassFactory.
     */
    private PlaceRepoModule(ClassFactory classFactory){
        this(
                DaoFactory.getDaoBySourceType(DetectedPlace.class),
                DaoFactory.getDaoBySourceType(ManualPlace.class),
                classFactory.resolve(IAuthorizationManager.class),
                classFactory.resolve(IPlacesEngine.class),
                classFactory.resolve(ITSOLogger.class),
                ManualPlacesModule.getInstance(),
                ClassFactory.getInstance().resolve(IInternalMessageEngine.class),
                ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    /**
     * Called once from each constructor: the listener is registered first and only then is the
     * engine's init called.
     */
    private void registerExternalPlacesListener() {
        m_internalMsgHandler.register(this);
        m_internalMsgHandler.init();

    }



    /**
     * Returns at once; the message is handled later on a pool thread. Any exception there,
     * including a failed cast of the message data, is logged and dropped, so the sender never sees
     * a failure.
     */
    @Override
    public void onReceive(final IMessage message) {
        THREAD_POOL.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Serialises message handling with internalAddPlace, so an ADD_PLACE message
                    // never overlaps with a direct add call on this instance.
                    synchronized (m_lock) {
                        executeOnReceive(message);
                    }
                }catch(Exception e){
                    TSOLogger.get().e(TAG, "onReceive() Runnable Exception: " + e.getMessage(), e);
                }

            }
        });
    }

    /**
     * Only ADD_PLACE messages are handled; a null message or any other type is ignored without a
     * log entry. The message data must be an AddPlaceMsg, and a null TSOPlace inside it also makes
     * the message a no-op.
     */
    private void executeOnReceive(IMessage message){
        if(message!=null && message.getType().equals(InnerMessageType.ADD_PLACE)) {
            AddPlaceMsg addPlaceMsg = (AddPlaceMsg) message.getData();
            TSOPlace addedPlace = addPlaceMsg.getTsoPlace();
            PlaceSynonym placeSynonym = addPlaceMsg.getPlaceSynonym();
            m_logger.d(TAG,"############# addedPlace: "+addedPlace+". placeSynonym: "+placeSynonym);

            if (addedPlace != null) {
                //a place that already has a non detected id is not added again.
                //it can be any externalDB place. and we need to add him a synonym
                PlaceID existingPlaceID = addedPlace.getPlaceId();
                // Taken from the place itself and used both for the synonym and for the usage
                // update or the new place; it may be null.
                ManualPlaceSource manualPlaceSource = addedPlace.getManualPlaceSource();

                // Example: an id whose source type is USER_DEFINED takes the synonym branch. A
                // null id, or an id with source type DETECTED, falls to the add branch, so a
                // detected place arriving here is stored as a new manual place.
                if (existingPlaceID != null && SourceDataType.DETECTED != existingPlaceID.getSourceDataType()) {
                    m_logger.d(TAG, "Skipping adding place with id: " + existingPlaceID + ". Need to add synonym and update last usage.");
                    //adding synonym to support mapping of places that are from other sources
                    ResultCode resultCode = m_manualPlacesModule.addPlaceSynonym(existingPlaceID, placeSynonym, manualPlaceSource);
                    // The usage update and audit below run whatever code the synonym call
                    // returned, so the place is still moved to the top even when the synonym was
                    // rejected.
                    m_logger.d(TAG, "Add synonym to place with id: " + existingPlaceID + ". ResultCode: " + resultCode);
                    //call it anyway to update tso place usage (put the place on top)
                    updatePlaceUsage(manualPlaceSource, existingPlaceID);

                    // Logged as EDIT because no new place was created.
                    writeAudit(existingPlaceID, "executeOnReceive() with existing place- add synonym, update favorite and usage.",ActionAuditObj.EDIT);
                }else {

                    m_logger.d(TAG, "Trying to add place " + addedPlace.getName()+" to PLACES DB");
                    // Goes through internalAddPlace, which takes m_lock again on this thread. A
                    // null manualPlaceSource gives GENERAL_ILLEGAL_PARAMETER_VALUE, and that ends
                    // up in the error log below.
                    ResultData<PlaceID> addPlaceResult = addPlace(addedPlace, manualPlaceSource , placeSynonym);
                    if (addPlaceResult.getResultCode().equals(ResultCode.SUCCESS)){
                        PlaceID addedPlaceID = addPlaceResult.getData();
                        m_logger.d(TAG, "Success Adding Place " + addedPlace.getName() + " " + addedPlaceID);

                        // ERROR_PLACE_ALREADY_EXISTS is not SUCCESS, so it is logged as an error
                        // here even though internalAddPlace has already updated that place's usage
                        // and audited it.
                        writeAudit(addedPlaceID,"executeOnReceive()",ActionAuditObj.ADD);
                    }else{
                        m_logger.d(TAG, "Error Adding Place " + addedPlace.getName() + " " + addPlaceResult.getResultCode().toString());
                    }
                }
            }
        }
    }

    /**
     * The checks run in order and the first failure is returned: id, source, synonym, then synonym
     * name. After they pass, the default result is ERROR_NO_PLACE_FOUND. Only when getPlace finds
     * the place, in the store that matches the id's source type, does the module store the
     * synonym, and the module's code is then returned. The audit is written after that call
     * whatever code it gave.
     */
    @Override
    public Result addPlaceSynonym(PlaceID placeId, ManualPlaceSource latestManualPlaceSource, PlaceSynonym placeSynonym){
        Result result;
        if (placeId == null) {
           result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeId cannot be null", null);
        }else if (latestManualPlaceSource == null) {
            result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "manualPlaceSource cannot be null", null);
        }else if (placeSynonym == null) {
            result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeSynonym cannot be null", null);
        }else if (placeSynonym.getName()==null) {
            result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeSynonym.getName() cannot be null", null);
        }else {
            result = new Result(ResultCode.ERROR_NO_PLACE_FOUND);

            if (placeId != null) {
                // getPlace throws for source types other than USER_DEFINED and DETECTED, and that
                // exception reaches the caller of this method.
                ResultData<TSOPlace> placeResult = getPlace(placeId);
                if (placeResult.isSuccess() && placeResult.getData() != null) {
                    m_logger.d(TAG, "trying to addPlaceSynonym for place with id: " + placeId + ". Synonym: " + placeSynonym  + " Source: " +  latestManualPlaceSource);
                    //adding synonym to support mapping of places that are from other sources
                    ResultCode resultCode = m_manualPlacesModule.addPlaceSynonym(placeId, placeSynonym, latestManualPlaceSource);
                    result = new Result(resultCode);
                    m_logger.d(TAG, "Finish Add synonym to place with id: " + placeId + ". ResultCode: " + resultCode);

                    writeAudit(placeId,"addPlaceSynonym() " +placeSynonym + " . manualPlaceSource= "+latestManualPlaceSource, ActionAuditObj.EDIT);

                }
            }
        }
        return result;
    }

    /**
     * Adds the campus and the building of an indoor room as parent places.
     *
     * @return The id of the building parent place, or null if it could not be added
     */

    private PlaceID addParentsPlaces(TSOPlace currPlace, ManualPlaceSource placesSource) {
        PlaceID res = null;
        // Only places whose additional data is an INDOOR_ROOM have parents; every other place
        // returns null without touching the store.
        if (currPlace!=null  && currPlace.getPlaceAdditionalData()!=null && PlaceAdditionalDataType.INDOOR_ROOM==currPlace.getPlaceAdditionalDataType()){
            TSOIndoorRoom indoorRoom = ((TSOIndoorRoom)currPlace.getPlaceAdditionalData());
            if (indoorRoom!=null){
                m_logger.d(TAG, "Trying to add parents for place " + currPlace.getName()+" to PLACES DB");
                // The campus goes first so that its id can be set as the parent of the building.
                // If the campus cannot be added, campusPlaceId is null and the building is stored
                // with no parent.
                PlaceID campusPlaceId =  addParentPlace(indoorRoom.getCampus(), placesSource, PlaceHierarchyType.CAMPUS,null);
                res =  addParentPlace(indoorRoom.getBuilding(), placesSource,PlaceHierarchyType.BUILDING,campusPlaceId);
            }
        }
        return res;
    }

    /**
     * Adds one level of an indoor hierarchy as a place with no id, tagged with the given hierarchy
     * type and parent. A parent without a name, address or coordinate is skipped and null is
     * returned. The id is returned on SUCCESS and on ERROR_PLACE_ALREADY_EXISTS; any other code
     * gives null.
     */
    private PlaceID addParentPlace(IndoorPlace parent,ManualPlaceSource placesSource,PlaceHierarchyType hierarchyType,PlaceID parentPlaceId){
        PlaceID res = null;
        if (parent !=null && parent.getName() != null && parent.getAddress() != null && parent.getTsoCoordinate() != null){
            m_logger.d(TAG, "Trying to add parent place " + parent.getName()+" to PLACES DB");

            TSOPlace newPlace = new TSOPlace(parent.getName(), parent.getTsoCoordinate(), parent.getAddress(),null,placesSource);
            newPlace.setPlaceHierarchyType(hierarchyType);
            newPlace.setParentPlaceId(parentPlaceId);

            // The two-argument addPlace stores the parent with no synonym.
            ResultData<PlaceID> addPlaceResultData = addPlace(newPlace, placesSource );
            m_logger.d(TAG, "Adding Place "
                    +newPlace.getName()+" "+addPlaceResultData.getResultCode().toString());

            if (addPlaceResultData.getResultCode().equals(ResultCode.SUCCESS)) {

                res = addPlaceResultData.getData();
                m_logger.d(TAG, "Added Place " + newPlace.getName() + " " + res);

                //Place that was added as parent place not from user (latest source)
                writeAudit(res,"addParentPlace()",ActionAuditObj.ADD);

            }else if (addPlaceResultData.getResultCode().equals(ResultCode.ERROR_PLACE_ALREADY_EXISTS)){
                  // On this code the result data carries the id of the place already stored, so
                  // the caller can still link children to it.
                  res = addPlaceResultData.getData();
                  m_logger.d(TAG, "Place already exists: "+res+". Need to update last usage.");
                  //call it anyway to update tso place usage (put the place on top)
                  updatePlaceUsage(placesSource, res);

                  writeAudit(res,"addParentPlace()",ActionAuditObj.EDIT);

            }
        }
        return  res;
    }

    /**
     * A null id writes nothing. The place is read back from the store, so the record shows its
     * saved state; if that lookup fails, the null place is passed on as it is. Every exception,
     * including one thrown by the lookup, is swallowed, so auditing never changes the outcome of
     * the calling method.
     */
    private void writeAudit(PlaceID currPlaceID, String msg, ActionAuditObj actionType){
        try {
            if (currPlaceID != null) {
                TSOPlace place = getExistingTsoPlace(currPlaceID);
                m_auditManager.audit(new TSOPlaceAuditObj(place, TAG+" "+msg, actionType), eAuditLabels.PLACE_REPO_CHANGES);
            }
        } catch (Exception e) {
            //no audit if there is no place;
        }

    }

    /**
     * No argument checks here; ids, nulls and a null isFavorite go straight to the module. Only a
     * SUCCESS code writes the audit and posts a PLACE_UPDATED message with just the id. The
     * module's code is returned either way.
     */
    @Override
    public Result updatePlaceFavorite(PlaceID placeId, Boolean isFavorite, ManualPlaceSource placeManualPlaceSource){
        ResultCode resultCode = m_manualPlacesModule.updatePlaceFavorite(placeId, isFavorite, placeManualPlaceSource);
        m_logger.d(TAG, "updatePlaceFavorite - Mark " + (isFavorite==null?"null":isFavorite) + " Favorite to place with id: " + placeId + ". ResultCode: " + resultCode);


        if (ResultCode.SUCCESS==resultCode){
            writeAudit(placeId,"updatePlaceFavorite()",ActionAuditObj.EDIT);
            sendInternalMsgUpdatePlace(placeId);
        }

        Result result = new Result(resultCode);

        return result;
    }

    /**
     * Takes the source first and the id second, the reverse of the module call. The audit is
     * written whatever code the module returns, and writeAudit skips a null id.
     */
    @Override
    public Result updatePlaceUsage(ManualPlaceSource manualPlaceSource,PlaceID id){
        ResultCode resultCode = m_manualPlacesModule.updatePlaceUsage(id,manualPlaceSource);
        m_logger.d(TAG, "Mark 'Touched' to place with id: " + id + ". ResultCode: " + resultCode);

        writeAudit(id,"updatePlaceUsage()", ActionAuditObj.EDIT);

        Result result = new Result(resultCode);
        return result;
    }

    /**
     * Places added without a source count as added by the user.
     */
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace addedPlace){
        return addPlace(addedPlace, ManualPlaceSource.USER);
    }

    /**
     * Every addPlace overload funnels into internalAddPlace; this one stores the place with no
     * synonym.
     */
    @Override
    public ResultData<PlaceID> addPlace(TSOPlace addedPlace, ManualPlaceSource manualPlaceSource){
       return internalAddPlace(addedPlace, manualPlaceSource, null);
    }

    @Override
    public ResultData<PlaceID> addPlace(TSOPlace addedPlace, ManualPlaceSource manualPlaceSource, PlaceSynonym placeSynonym){
        return internalAddPlace(addedPlace, manualPlaceSource, placeSynonym);
    }


    /**
     * Scans every detected place of the current user and returns the first whose tag matches, in
     * the DAO's iteration order, so when several places share a tag the one returned depends on
     * that order. Null and PLACE_SEMATIC_UNKOWN tags are rejected before any DB access.
     */
    @Override
    public ResultData< TSOPlace >   getAutoDetectedPlaceBySemanticTag(SemanticTag semanticTag){
        String errorMsg = "failed to convert manual place to TSOPlace";

        ResultData<TSOPlace> resultData;

        if (semanticTag==null){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "tag cannot be null!", null);
        }
        else if (SemanticTag.PLACE_SEMATIC_UNKOWN==semanticTag){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "tag cannot be unknown!", null);
        }
        else{
            try {
                ResultData<TSOPlace> tsoPlaceResultData = null;

                //go over ALL the detected places in DB and get the first one with the requested tag
                Collection<DetectedPlace> allObjectsByUserId = m_detectedPlaceDao.getAllObjectsByUserId(m_authMgr.getUserInfo().getIdentifier());
                // The loop stops at the first match; later places with the same tag are never
                // looked at.
                for (DetectedPlace detectedPlace : allObjectsByUserId) {
                    if (semanticTag == detectedPlace.getSemanticTag()){
                        TSOPlace place = convertDetectedPlace(detectedPlace);
                        if (place != null) tsoPlaceResultData = new ResultData<>(ResultCode.SUCCESS, place);
                        else
                            tsoPlaceResultData = new ResultData<>(ResultCode.GENERAL_ERROR, errorMsg, place);
                        break;
                    }
                }
                // No match gives ERROR_NO_PLACE_FOUND with null data rather than an empty success.
                resultData = (tsoPlaceResultData != null) ? tsoPlaceResultData : new ResultData<TSOPlace>(ResultCode.ERROR_NO_PLACE_FOUND, null);
            } catch ( TSODBException e ) {
                TSOLogger.get().w(TAG, "getAutoDetectedPlaceBySemanticTag() DB Exception when accessing DAO in PlacesRepoModule: " + e.getMessage(), e);
                // A DB failure is turned into a result built from the exception, so callers see it
                // as a failed result and not as a thrown error.
                resultData = new ResultData<TSOPlace>(e);
            }
        }
        return resultData;
    }



    /**
     * Looks only among manual places, through the module's find, so it returns at most one place.
     * setSemanticPlace uses it to find the place that currently holds a tag.
     */
    @Override
    public ResultData< TSOPlace >  getPlaceBySemanticTag(SemanticTag semanticTag){

        String errorMsg = "failed to convert manual place to TSOPlace";
        ResultData<TSOPlace> resultData;

        if (semanticTag==null){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "tag cannot be null!", null);
        }
        else if (SemanticTag.PLACE_SEMATIC_UNKOWN==semanticTag){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "tag cannot be unknown!", null);
        }
        else{
            // A null return means no manual place holds this tag, and it is reported as
            // ERROR_NO_PLACE_FOUND.
            ManualPlace manPlace = m_manualPlacesModule.find(semanticTag);

            if (manPlace != null){
                TSOPlace place = convertManualPlace(manPlace);
                if (place != null) resultData = new ResultData<>(ResultCode.SUCCESS, place);
                else
                    resultData = new ResultData<>(ResultCode.GENERAL_ERROR, errorMsg, place);
            }
            else{
                resultData = new ResultData<TSOPlace>(ResultCode.ERROR_NO_PLACE_FOUND , null);
            }
        }

        return resultData;
    }

    /**
     * A null or empty name is rejected; any other name is trimmed and matched case-insensitively
     * against each manual place's trimmed description, then against its trimmed synonyms. Example:
     * the query "  Home " matches a description "home" or a synonym "HOME ". No match still gives
     * SUCCESS with an empty list.
     */
    @Override
    public ResultData<Collection<TSOPlace>> getPlacesByName(String name) {
        List<TSOPlace> tsoPlaces = new ArrayList<>();
        ResultData<Collection<TSOPlace>> result;

        if (name==null || name.isEmpty()) {
            result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "name cannot be null or empty!", null);
        }//check manual places
        else {
            // A name of only spaces passes the empty check and becomes "" here, so it matches
            // places whose description or synonym trims to empty.
            name = name.trim();
            for (ManualPlace external : m_manualPlacesModule.getAllManualPlaces()) {
                // name always equal
                if ((external.getPlaceDescription() != null) && (external.getPlaceDescription().trim().equalsIgnoreCase(name))) {
                    // Because of the else-if, a place that matched by description is never checked
                    // against its synonyms, so it is added only once.
                    tsoPlaces.add(convertManualPlace(external));
                } else if (external.getPlaceSynonyms() != null) {//check synonyms.
                    // The break after the first matching synonym keeps a place from being added
                    // again when several of its synonyms match.
                    for (PlaceSynonym synonym : external.getPlaceSynonyms()) {
                        if (synonym.getName().trim().equalsIgnoreCase(name)) {
                            tsoPlaces.add(convertManualPlace(external));
                            break;
                        }
                    }
                }
            }
            result = new ResultData<>(ResultCode.SUCCESS, tsoPlaces);
        }
        return result;
    }

    /**
     * Reads the manual place DAO by the id's identifier without checking the source type. A null
     * synonym list becomes an empty list, so SUCCESS always carries a non-null collection. A DB
     * error is reported as ERROR_NO_PLACE_FOUND, because getManualPlaceById returns null in that
     * case.
     */
    @Override
    public ResultData<Collection<PlaceSynonym>> getPlaceSynonyms(PlaceID placeId) {
        ResultData<Collection<PlaceSynonym>> synonymsResultData;
        if (placeId==null) {
            synonymsResultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeId cannot be null", null);
        }else {
            ManualPlace manualPlaceById = getManualPlaceById(placeId);
            if (manualPlaceById != null) {
                List<PlaceSynonym> result = manualPlaceById.getPlaceSynonyms();
                if (result == null) {
                    result = new ArrayList<>();
                }
                synonymsResultData = new ResultData<>(ResultCode.SUCCESS, result);
            } else {
                synonymsResultData = new ResultData<>(ResultCode.ERROR_NO_PLACE_FOUND, "placeId not found", null);
            }
        }
        return synonymsResultData;
    }

    /**
     * Stores a copy of the place as a new manual place and returns the module's result as it is.
     * SUCCESS restarts semantic detection and audits an ADD. ERROR_PLACE_ALREADY_EXISTS carries
     * the existing id, whose usage is updated and audited as EDIT. Any other code returns with no
     * side effects here.
     */
    protected ResultData<PlaceID> internalAddPlace(TSOPlace place, ManualPlaceSource placesSource, PlaceSynonym placeSynonym){
        ResultData<PlaceID> resultData;
        if (place==null) {
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "place cannot be null", null);
        }else if (placesSource==null) {
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "manualPlaceSource cannot be null", null);
        }else {
            // Same monitor as the message task, so direct adds and message-driven adds never run
            // at the same time.
            synchronized (m_lock) {
                m_logger.d(TAG, "Adding Place");
                //means we are going to add it from external places,
                TSOPlaceBuilder tsoPlaceBuilder = new TSOPlaceBuilder(place);
                // The id is cleared so the copy is stored as a new place; the id to use afterwards
                // is the one returned by addNewManualPlace.
                tsoPlaceBuilder.setPlaceId(null);
                //mark that it was added manually
                tsoPlaceBuilder.setManualPlaceSource(placesSource);


                //create builder to build manualPlace from place and synonym
                TSOPlace tsoPlaceWithPersona = tsoPlaceBuilder.build();
                // The owner is the current user from the authorization manager. The synonym, which
                // may be null, is attached only to the ManualPlace, not to the TSOPlace.
                ManualPlace manualPlace = convertTSOPlaceToManualPlace(tsoPlaceWithPersona);
                ManualPlaceBuilder manualPlaceBuilder = new ManualPlaceBuilder(manualPlace);
                manualPlaceBuilder.addPlaceSynonym(placeSynonym);
                ManualPlace manualPlaceWithSynonym = manualPlaceBuilder.build();


                //try to add manual place
                resultData = m_manualPlacesModule.addNewManualPlace(manualPlaceWithSynonym) ;
                // Detection is restarted only for a newly stored place, not when the place already
                // existed.
                if (resultData.getResultCode().equals(ResultCode.SUCCESS)) {
                    //is seems that if the place already exist there is no reason to 'startDetection'
                    m_placesEngine.startSemanticPlacesDetection();

                    writeAudit(resultData.getData(),"internalAddPlace()", ActionAuditObj.ADD);
                }else if (resultData.getResultCode().equals(ResultCode.ERROR_PLACE_ALREADY_EXISTS)){
                    // The usage update below uses the source that was just set on the builder,
                    // which is the placesSource argument.
                    PlaceID existingPlaceId = resultData.getData();
                    m_logger.d(TAG, "Place already exists: "+existingPlaceId+". Need to update last usage.");
                    //call it anyway to update tso place usage (put the place on top)
                    updatePlaceUsage(tsoPlaceWithPersona.getManualPlaceSource(), existingPlaceId);

                    writeAudit(existingPlaceId,"internalAddPlace() with existing place (just update usage)",
                            ActionAuditObj.EDIT);
                }
            }//sync
        }
        return resultData;
    }

    /**
     * Returns null for a null id or a failed lookup. An exception from getPlace for an unhandled
     * source type is not caught here; writeAudit catches it.
     */
    private TSOPlace getExistingTsoPlace(PlaceID placeId) {
        TSOPlace currTsoPlace = null;
        if (placeId != null) {
            ResultData<TSOPlace> currPlaceResult = getPlace(placeId);
            if (currPlaceResult.isSuccess()) {
                currTsoPlace = currPlaceResult.getData();
            }
        }
        return currTsoPlace;
    }

    /**
     * Reloads the newly stored place by id, so the message carries its saved form. It then posts
     * PLACE_UPDATED_TAG with the old holder, which may be null, the new place and the tag. If the
     * reload fails, no message is sent and nothing is audited.
     */
    private void sendInternalMsgUpdateTag(TSOPlace currentPlace ,PlaceID placeId, SemanticTag newTag){
        if (placeId!=null) {
            ResultData<TSOPlace> newPlaceResult = getPlace(placeId);
            if (newPlaceResult.isSuccess()) {

                TSOPlace newPlace = newPlaceResult.getData();

                MessageImpl<InnerMessageType, PlaceChangeTagMsg> message = new MessageImpl<>(InnerMessageType.PLACE_UPDATED_TAG,
                        new PlaceChangeTagMsg(currentPlace, newPlace, newTag));
                m_internalMsgHandler.addMessage(message);


                //remove oldPlace
                if (currentPlace != null) {
                    // Written in addition to the REMOVE record from removePlace and the ADD record
                    // from internalAddPlace, so one tag change produces several audit entries.
                    m_auditManager.audit(new TSOPlaceAuditObj(currentPlace,TAG+" SetHome\\Work sendInternalMsgUpdateTag() oldPlace that was removed (This is duplicate audit): ",
                            ActionAuditObj.REMOVE), eAuditLabels.PLACE_REPO_CHANGES);
                }

                //NOTE: in setSemanticPlace() we are removing the old place and add the new place.
                //means an audit for removing oldPlace and add the new place.
                //and in the event it is looks like it is deleting the previue home and add new one.
                if (newPlace != null) {
                    m_auditManager.audit(new TSOPlaceAuditObj(newPlace,TAG+" SetHome\\Work sendInternalMsgUpdateTag() newPlace that was added (This is duplicate audit): ",
                            ActionAuditObj.ADD), eAuditLabels.PLACE_REPO_CHANGES);
                }

            }
        }
    }

    /**
     * Posts only the id; a null id sends nothing.
     */
    private void sendInternalMsgUpdatePlace(PlaceID placeId) {
            if (placeId != null) {
                    MessageImpl<InnerMessageType, PlaceID> message = new MessageImpl<>(InnerMessageType.PLACE_UPDATED, placeId);
                    m_internalMsgHandler.addMessage(message);
            }
    }

    /**
     * Sends nothing unless both places are present. The record audits the old place as an EDIT,
     * with both places in the message text.
     */
    private void sendInternalMsgPlaceReplace(TSOPlace oldPlace,TSOPlace newPlace) {
        if (oldPlace != null && newPlace != null) {
            MessageImpl<InnerMessageType, PlaceReplaceMsg> message = new MessageImpl<>(InnerMessageType.PLACE_REPLACE, new PlaceReplaceMsg(oldPlace, newPlace));
            m_internalMsgHandler.addMessage(message);

            String msg = "replacePlace() oldPlace: " + oldPlace.toString() + ". with new place: "+newPlace.toString() + ". Update events and reminders.";
            m_auditManager.audit(new TSOPlaceAuditObj(oldPlace, TAG+" "+msg, ActionAuditObj.EDIT), eAuditLabels.PLACE_REPO_CHANGES);

        }
    }

    /**
     * Builds the stored form of a place. The center is null when the place has no coordinate. The
     * description is the name when it is non-empty, otherwise the provider name when that is
     * non-empty, otherwise null. Example: name "" and provider name "Cafe" give "Cafe".
     */
    private ManualPlace convertTSOPlaceToManualPlace(TSOPlace place) {
        Coord center = null;
        if (place.getCoordinate()!=null) {
            TSOCoordinate tsoCoodinate = place.getCoordinate();
            center = new Coord(tsoCoodinate.getLatitude(), tsoCoodinate.getLongitude());
        }
        String placeDescription = null;
        if (place.getName()!=null && !place.getName().isEmpty()){
            placeDescription = place.getName();
        }else if (place.getNameFromProvider()!=null && !place.getNameFromProvider().isEmpty()){
            placeDescription = place.getNameFromProvider();
        }
        // Stored as text; convertManualPlace reads it back with CategoryProvider.valueOf, so the
        // text must match an enum constant name.
        String categoryProviderStr = (place.getCategoryProvider()!=null)?place.getCategoryProvider().toString():null;
        return new ManualPlace(m_authMgr.getUserInfo().getIdentifier(), center, place.getAddressData(), place.getManualPlaceSource(),null,place.getSemanticTag(),placeDescription,
                place.getNameFromProvider(),place.getDescFromProvider(),null,place.isFavoritePlace(), place.getSemanticCategory(), place.getSemanticCategorySource(), place.getSemanticName(),categoryProviderStr,place.getCategoryProviderTypes());
    }



    /**
     * Only USER_DEFINED ids can be removed; detected places are rejected with
     * GENERAL_ILLEGAL_PARAMETER_VALUE. The place is read before deletion so the REMOVE audit still
     * has its data. Both the lookup and the removal must succeed, otherwise GENERAL_ERROR is
     * returned.
     */
    @Override
    public Result removePlace(PlaceID id) {
        Result result;

        if (id==null){
           result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeID cannot be null", null);
        }else if (id.getSourceDataType()!=SourceDataType.USER_DEFINED){
            result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "SourceDataType should be USER_DEFINED", null);
        }else {
            String externalPlaceId = id.getIdentifier();
            ResultData<TSOPlace> removedPlaceResult = getPlace(id);
            // Short-circuit order matters: removal is attempted only after the place was found, so
            // a missing place is never passed to removeExternalPlace.
            if (removedPlaceResult.isSuccess() && m_manualPlacesModule.removeExternalPlace(externalPlaceId)) {


                //get TSOPlace before removing
                TSOPlace removedPlace = removedPlaceResult.getData();

                if (removedPlace != null) {

                    m_auditManager.audit(new TSOPlaceAuditObj(removedPlace,TAG+" removePlace()", ActionAuditObj.REMOVE), eAuditLabels.PLACE_REPO_CHANGES);
                    m_logger.d(TAG, "removePlace(): " + removedPlace);
                }

                // Detection restarts after every successful removal, even when the place data came
                // back null.
                m_placesEngine.startSemanticPlacesDetection();
                result = new Result(Result.SUCCESS);
            } else {
                m_logger.d(TAG, "Error (Place not found) in removePlace() placeId= " + id);

                result = new Result(ResultCode.GENERAL_ERROR);
            }
        }
        return result;
    }


    /**
     * Covers five manual sources and passes no hierarchy list. By checkHierarchy, only places with
     * no hierarchy type are returned, so campus and building parent places are left out.
     */
    @Override
    public ResultData<Collection<TSOPlace>> getAllPlaces() {
        return getAllPlaces(Arrays.asList(ManualPlaceSource.USER, ManualPlaceSource.AUTO_RESOLUTION, ManualPlaceSource.BE, ManualPlaceSource.MANUAL_RESOLUTION, ManualPlaceSource.TRIGGER), null);
    }

    /**
     * A null or empty source list returns
     * ERROR_REQUESTED_PLACES_LIST_WITHOUT_DEFINING_PLACE_SOURCE with an empty list, not null. A
     * place is kept only when its source is in the list and it passes checkHierarchy.
     */
    @Override
    public ResultData<Collection<TSOPlace>>  getAllPlaces(List<ManualPlaceSource> manualPlaceSourcesList , List<PlaceHierarchyType> placeHierarchyTypeList) {
        ResultCode resultCode = ResultCode.SUCCESS;
        List<TSOPlace> dataToReturn = new ArrayList<>();
        if (manualPlaceSourcesList!=null && !manualPlaceSourcesList.isEmpty()) {
            Collection<ManualPlace> allManualPlaces = m_manualPlacesModule.getAllManualPlaces();
            for (ManualPlace manualPlace : allManualPlaces) {
                ManualPlaceSource manualPlaceSource = manualPlace.getManualPlaceSource();
                PlaceHierarchyType hierarchyType = manualPlace.getPlaceHierarchyType();
                if (manualPlaceSourcesList.contains(manualPlaceSource) && checkHierarchy(placeHierarchyTypeList, hierarchyType)) {
                    TSOPlace tsoPlace = convertManualPlace(manualPlace);
                    dataToReturn.add(tsoPlace);
                }
            }
        }else{
            resultCode = ResultCode.ERROR_REQUESTED_PLACES_LIST_WITHOUT_DEFINING_PLACE_SOURCE;
        }
        ResultData<Collection<TSOPlace>> resultData = new ResultData(resultCode,dataToReturn);
        return resultData;
    }

    /**
     * Filters the default getAllPlaces result. A null favorite flag counts as not favorite, so
     * isFavorite=false returns places whose flag is false or null. When the list is empty, the
     * else branch copies its code, which is SUCCESS, so an empty result is still a success.
     */
    @Override
    public ResultData<Collection<TSOPlace>>  getPlacesByFavorite(boolean isFavorite) {

        ResultCode resultCode = ResultCode.SUCCESS;
        List<TSOPlace> dataToReturn = new ArrayList<>();

        ResultData<Collection<TSOPlace>> allPlaces = getAllPlaces();
            if (allPlaces.isSuccess() && allPlaces.getData()!=null && !(allPlaces.getData().size()==0)) {
                for (TSOPlace tsoPlace : allPlaces.getData()) {
                    if (tsoPlace.isFavoritePlace()==null){
                        //null is not favorite
                        if (!isFavorite){
                            dataToReturn.add(tsoPlace);
                        }
                    }else if (tsoPlace.isFavoritePlace().booleanValue()==isFavorite){
                        dataToReturn.add(tsoPlace);
                    }



                }
            } else {
                resultCode = allPlaces.getResultCode();

            }
        ResultData<Collection<TSOPlace>> resultData = new ResultData(resultCode, dataToReturn);
        return resultData;

    }

    /**
     * A place with no hierarchy type always passes. A typed place passes only when the list is
     * non-null, non-empty and contains its type. Example: a BUILDING place passes with [CAMPUS,
     * BUILDING] but fails with null or [].
     */
    private boolean checkHierarchy(List<PlaceHierarchyType> placeHierarchyTypeList, PlaceHierarchyType hierarchyType) {
        boolean result = false;
        if (hierarchyType ==  null) {
            result = true;
        }else if((placeHierarchyTypeList!=null) && (!placeHierarchyTypeList.isEmpty())) {
            result = placeHierarchyTypeList.contains(hierarchyType);
        }
        return result;
    }

    /**
     * Returns ERROR_NO_PLACE_FOUND with null data when nothing is stored under the id. Ids whose
     * source type is neither USER_DEFINED nor DETECTED throw from getPlaceInternal instead of
     * returning a result.
     */
    @Override
    public ResultData<TSOPlace> getPlace(PlaceID placeId) {
        ResultData<TSOPlace> resultData;
        if (placeId==null){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeId cannot be null", null);
        }else {
            TSOPlace tsoPlace = getPlaceInternal(placeId);
            resultData = (tsoPlace != null) ?
                    new ResultData<>(ResultCode.SUCCESS, tsoPlace) :
                    new ResultData<>(ResultCode.ERROR_NO_PLACE_FOUND, "Error in finding Place.", tsoPlace);
        }
        return resultData;
    }

    /**
     * Converts every detected place of the current user. On a DB error the list built so far is
     * dropped and a result built from the exception is returned.
     */
    @Override
    public ResultData<Collection<TSOPlace>> getAllAutoDetectedPlaces(){

        ResultCode resultCode = ResultCode.SUCCESS;
        Collection<TSOPlace>  dataToReturn = new ArrayList<>();

        try {
            Collection<DetectedPlace> allObjectsByUserId = m_detectedPlaceDao.getAllObjectsByUserId(m_authMgr.getUserInfo().getIdentifier());
            for (DetectedPlace detectedPlace : allObjectsByUserId) {
                TSOPlace place = convertDetectedPlace(detectedPlace);
                dataToReturn.add(place);
            }
        } catch ( TSODBException e ) {
            TSOLogger.get().w(TAG, "getAllAutoDetectedPlaces() DB Exception when accessing DAO in PlacesRepoModule: " + e.getMessage(), e);
            return new ResultData<Collection<TSOPlace>>(e);
        }

        ResultData<Collection<TSOPlace>> resultData = new ResultData(resultCode, dataToReturn);
        return resultData;
    }

    /**
     * Gives the tag to the place. If a manual place already holds the tag, it is replaced;
     * ERROR_NO_PLACE_FOUND means nobody holds it, and the place is simply added. Any other lookup
     * failure is returned with its message and null data.
     */
    @Override
    public ResultData<PlaceID> setSemanticPlace(TSOPlace place, SemanticTag semanticTag){

        TSOLogger.get().d(TAG,"in setSemanticPlace() " +
                "newPlace= " + ((place!=null)?place:"null") + " . SemanticTag= " + ((semanticTag!=null)?semanticTag:"null"));

        ResultData<PlaceID> resultData;
        if (place==null){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "place cannot be null", null);
        }else if (semanticTag==null){
            resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "semanticTag cannot be null", null);
       }else{


            ResultData<TSOPlace> resultPlace =  getPlaceBySemanticTag(semanticTag);
            if (resultPlace.isSuccess()){
                resultData = internalSetSemanticPlace(place, semanticTag, resultPlace.getData());
            }
            else{
                if (resultPlace.getResultCode().equals(ResultCode.ERROR_NO_PLACE_FOUND)){
                    resultData = internalSetSemanticPlace(place, semanticTag, null);
                } else{
                    resultData = new ResultData<>(resultPlace.getResultCode(), resultPlace.getMessage(), null);
                }
            }

       }

        return resultData;
    }

    /**
     * Checks run in order: id, source, then a non-empty name. On SUCCESS the change is audited and
     * PLACE_UPDATED is posted. ERROR_PLACE_ALREADY_UPDATED is audited as an unchanged edit but
     * sends no message. The module's code is always returned.
     */
    @Override
    public Result setPlaceName(PlaceID placeId, String name, ManualPlaceSource latestManualPlaceSource, boolean updateLastUsage) {

        TSOLogger.get().d(TAG,"in setPlaceName() " +
                "placeId= " + ((placeId!=null)?placeId:"null") + " . New name = " + ((name!=null)?name:"null") +
                " . latestManualPlaceSource= " + ((latestManualPlaceSource!=null)?latestManualPlaceSource:"null"));

        Result result;
        if (placeId==null){
           result = new Result(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeId cannot be null");
        }else if (latestManualPlaceSource==null){
            result = new Result(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "latestManualPlaceSource cannot be null");
        }else if (name == null || name.isEmpty()) {
            result = new Result(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "name cannot be null or empty");
        }else{
            ResultCode resultCode = m_manualPlacesModule.updatePlaceNameAndLastUsage(placeId, name, latestManualPlaceSource, updateLastUsage);

            if (ResultCode.SUCCESS == resultCode) {
                writeAudit(placeId,"setPlaceName()",ActionAuditObj.EDIT);
                sendInternalMsgUpdatePlace(placeId);
            }else if(ResultCode.ERROR_PLACE_ALREADY_UPDATED==resultCode){
                writeAudit(placeId,"try setPlaceName() - no changes were done",ActionAuditObj.EDIT);
            }

            m_logger.d(TAG, "setPlaceName to place with id: " + ((placeId==null)?"null":placeId) + ". ResultCode: " + resultCode.name());

            result = new Result(resultCode);
        }
        return result;
    }

    /**
     * A detected place cannot be edited in place, so its data is copied into a new manual place
     * that carries the category and semantic name. If that add succeeds, SUCCESS is returned with
     * no further update. If a matching manual place already exists, its id is used and the update
     * runs as for a USER_DEFINED id. Any other add failure gives GENERAL_ERROR. Example: a
     * DETECTED id whose copy already exists as manual place M updates M's category and audits M.
     */
    @Override
    public Result setPlaceCategory(PlaceID placeId, String category,String semanticName, ManualPlaceSource placeManualPlaceSource) {

        TSOLogger.get().d(TAG,"in setPlaceCategory() " +
                "placeId= " + ((placeId!=null)?placeId:"null") + " . New category = " + ((category!=null)?category:"null"));

        Result result = null;
        if (placeId==null){
            result = new Result(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeId cannot be null");
        }else if (placeManualPlaceSource==null){
            result = new Result(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeManualPlaceSource cannot be null");
        }else {
            boolean updateFlag = true;
            PlaceID newPlaceId = placeId;
            if (placeId.getSourceDataType() == SourceDataType.DETECTED) {
                TSOPlace tsoPlace = convertDetectedPlaceById(placeId);
                if (tsoPlace == null) {
                    // Returns early so a missing detected place is never copied; this is the only
                    // exit before the final return.
                    return new Result(ResultCode.ERROR_NO_PLACE_FOUND, "detected place not found");
                }
                ManualPlace manualPlace = convertTSOPlaceToManualPlace(tsoPlace);
                manualPlace.setSemanticCategory(category);
                manualPlace.setSemanticName(semanticName);
                ResultData<PlaceID> resultData = m_manualPlacesModule.addNewManualPlace(manualPlace);
                if (!resultData.isSuccess()) {
                    if (ResultCode.ERROR_PLACE_ALREADY_EXISTS == resultData.getResultCode()) {
                        newPlaceId = resultData.getData();
                    } else {
                        updateFlag = false;
                        result = new Result(ResultCode.GENERAL_ERROR, "could not create manual from detected place");
                    }
                } else {
                    updateFlag = false;
                    result = new Result(ResultCode.SUCCESS);
                }
            }

            if (updateFlag) {
                // Besides the category and semantic name, the module also records the given source
                // as the latest one.
                ResultCode resultCode = m_manualPlacesModule.updatePlaceCategoryAndLastUsage(newPlaceId, category,semanticName, placeManualPlaceSource);

                if (ResultCode.SUCCESS == resultCode) {
                    writeAudit(newPlaceId,"setPlaceCategory()",ActionAuditObj.EDIT);
                }else if(ResultCode.ERROR_PLACE_ALREADY_UPDATED==resultCode){
                    writeAudit(newPlaceId,"try setPlaceCategory() - no changes were done",ActionAuditObj.EDIT);
                }

                m_logger.d(TAG, "setPlaceCategory to place with id: " + ((newPlaceId==null)?"null":newPlaceId) + ". ResultCode: " + resultCode.name());

                result = new Result(resultCode);
            }

            if (result == null){
                result = new Result(ResultCode.GENERAL_ERROR, "an error occured while setPlaceCategory was called for place id " + newPlaceId);
            }
        }
        return result;
    }

    /**
     * Changes no stored place; it only looks up both ids, posts PLACE_REPLACE and audits. Equal
     * ids return SUCCESS without a message. When a lookup fails, that lookup's result (for example
     * ERROR_NO_PLACE_FOUND) is returned as it is.
     */
    @Override
    public Result replacePlace(PlaceID placeToReplace , PlaceID newPlace){
        m_logger.d(TAG, "replacePlace placeToReplace: " + ((placeToReplace!=null)?placeToReplace.toString():"null") + ". newPlace: " + ((newPlace!=null)?newPlace.toString():"null"));

        Result result;
        if (placeToReplace==null || newPlace==null) {
            result = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, "placeId cannot be null", null);
        } else if (placeToReplace.equals(newPlace)){
            result = new Result(Result.SUCCESS);
        }else{

            ResultData<TSOPlace> oldPlaceResult = getPlace(placeToReplace);
            result = oldPlaceResult;
            if (oldPlaceResult.isSuccess() && oldPlaceResult.getData()!=null) {

                ResultData<TSOPlace> newPlaceResult = getPlace(newPlace);
                result = newPlaceResult;
                if (newPlaceResult.isSuccess() && newPlaceResult.getData()!=null) {
                    sendInternalMsgPlaceReplace(oldPlaceResult.getData(), newPlaceResult.getData());
                    result = new Result(Result.SUCCESS);
                }
            }
        }


        return result;

    }

    /**
     * When the new place already has the current holder's id, its id is returned and nothing
     * changes. Otherwise the current holder is removed first, and a failed removal stops before
     * anything is added. The removal happens before the add, so if the add then fails the previous
     * holder is already gone and the add's failure code is returned.
     */
    private ResultData<PlaceID> internalSetSemanticPlace(TSOPlace newPlace , SemanticTag semanticTag , TSOPlace currentPlace){

        ResultData<PlaceID> resultDataPlace = null;

        if (currentPlace!=null) {
            if (newPlace.getPlaceId()!=null && newPlace.getPlaceId().equals(currentPlace.getPlaceId())){
                return new ResultData<>(ResultCode.SUCCESS , newPlace.getPlaceId());
            }

            TSOLogger.get().d(TAG,"setSemanticPlace() - Remove oldPlace= " + currentPlace + ". newPlace= " + newPlace + " . SemanticTag= " + semanticTag);

            // The holder came from getPlaceBySemanticTag, so it is a manual place with a
            // USER_DEFINED id, which removePlace requires.
            Result res = removePlace(currentPlace.getPlaceId());
            if (!res.isSuccess()) {
                return new ResultData<PlaceID>(res.getResultCode(), res.getMessage(),null);
            }
        }


        TSOPlace placeToAdd = newPlace;
        //update place semantic tag, no need to create a new TSOPlaceBuilder if place's SemanticTag is the same
        if ( newPlace.getSemanticTag() != semanticTag ) {
            // The place is copied with the new tag only when its tag differs; otherwise it is
            // added as given.
            placeToAdd = new TSOPlaceBuilder(newPlace).setSemanticTag(semanticTag).build();
        }

        // Stored with the USER source and a cleared id, so a new manual place is always created
        // even if newPlace had an id.
        resultDataPlace = addPlace(placeToAdd);

        // The tag message goes out only when the add succeeded and returned an id.
        if (resultDataPlace.isSuccess() && resultDataPlace.getData()!=null){
            //means we added the newPlace successfully

            TSOLogger.get().d(TAG,"setSemanticPlace() - finished successfully. Now sendInternalMsgUpdateTag()");

            //need to replace and update events reminder places
            sendInternalMsgUpdateTag(currentPlace, resultDataPlace.getData(), semanticTag);
        }

        return (resultDataPlace);
    }

    /**
     *
     * {@code  getPlaceInternal} Get a place either from the manual places (user defined)
     * or from the places detected by the places module
     *
     * @return
     *      TSOPlace - return it in case it is available. otherwise return null
     *
     **/
    private TSOPlace getPlaceInternal(PlaceID placeId){
        TSOPlace manualExternalPlace = null;

        // An id missing its identifier or its source type resolves to null rather than to an
        // error.
        if (placeId!= null && placeId.getIdentifier()!=null && placeId.getSourceDataType()!=null ) {
            SourceDataType sourceDataType = placeId.getSourceDataType();
            if (sourceDataType != null) {
                switch (sourceDataType) {
                    case USER_DEFINED:
                        manualExternalPlace = manualExternalPlaceById(placeId);
                        break;
                    case DETECTED:
                        manualExternalPlace = convertDetectedPlaceById(placeId);
                        break;
                    default:
                        // Any source type other than the two stored here stops the lookup with an
                        // unchecked exception, and getPlace does not catch it.
                        throw new RuntimeException("Unhandled source data type: " + sourceDataType);
                }
            }
        }

        return manualExternalPlace;
    }

    /**
     * Looks up by the current user's identifier and the id's identifier; the id's source type is
     * not checked. A DB error is logged and returned as null, so callers cannot tell a missing
     * place from a failed read.
     */
    private ManualPlace getManualPlaceById(PlaceID placeId){
        ManualPlace manualPlace = null;
        try {
            manualPlace = m_manualPlaceDao.getObjectById(m_authMgr.getUserInfo().getIdentifier(), placeId.getIdentifier());
        } catch ( TSODBException e ) {
            TSOLogger.get().w(TAG, "getManualPlaceById() DB Exception when accessing DAO in PlacesRepoModule: " + e.getMessage(), e);
        }
        return manualPlace;
    }

    /**
     * Same contract as getManualPlaceById: a DB error is logged and turned into a null return.
     */
    private DetectedPlace getDetectedPlaceById(PlaceID placeId){
        DetectedPlace detectedPlace = null;
        try {
            detectedPlace = m_detectedPlaceDao.getObjectById(m_authMgr.getUserInfo().getIdentifier(), placeId.getIdentifier());
        } catch ( TSODBException e ) {
            TSOLogger.get().w(TAG, "getDetectedPlaceById() DB Exception when accessing DAO in PlacesRepoModule: " + e.getMessage(), e);
        }
        return detectedPlace;
    }

    /**
     * Null-tolerant: a missing manual place gives a null TSOPlace, because convertManualPlace maps
     * null to null.
     */
    private TSOPlace manualExternalPlaceById(PlaceID placeId) {
        return convertManualPlace(getManualPlaceById(placeId));
    }

    private TSOPlace convertDetectedPlaceById(PlaceID placeId) {
        return convertDetectedPlace(getDetectedPlaceById(placeId));
    }

    /**
     * Maps a stored manual place to a TSOPlace with a USER_DEFINED id made from its object id. The
     * stored center must be non-null, because it is read without a check.
     */
    private TSOPlace convertManualPlace(ManualPlace external){
        TSOPlace tsoPlace = null;
        if (external == null) {
            tsoPlace = null;
        } else {
            TSOCoordinate coords = new TSOCoordinate(external.getCenter().getLatitude(), external.getCenter().getLongitude());
            //get envelope of suggested place
            DBPolygon envelope = null;
            // The envelope is taken from the linked detected place when there is one; otherwise,
            // or when that place cannot be read, the envelope stays null and only a debug line is
            // logged.
            String detectedId = external.getDetectedPlaceId();
            //get the detected place of manualPlace if there is any.
            if( detectedId != null ) {
                DetectedPlace detectedPlaceById = getDetectedPlaceById(new PlaceID(detectedId, SourceDataType.DETECTED));
                if (detectedPlaceById != null){
                    envelope = detectedPlaceById.getEnvelope();
                }else{
                    m_logger.d(TAG, "Manual place has detectedPlace Id but we couldn't get a detectedPlace");
                }
            }
            PlaceID placeId = new PlaceID(external.getObjectId(), SourceDataType.USER_DEFINED);

            CategoryProvider providerType = null;
            if (external.getCategoryProviderStr() != null) {
                // Enum valueOf throws IllegalArgumentException for a name that is not a constant,
                // so the stored text must come from the enum, as convertTSOPlaceToManualPlace
                // writes it.
                providerType = CategoryProvider.valueOf(external.getCategoryProviderStr());
            }

            tsoPlace = new TSOPlace(
                    external.getPlaceDescription(),
                    coords,
                    envelope,
                    external.getAddress(),
                    placeId,
                    external.getManualPlaceSource(),
                    external.getNameFromProvider(),
                    external.getDescFromProvider(),
                    external.getSemanticTag(),
                    external.getFavoritePlace(),
                    external.getLastUserInteractionManualPlaceSource(),
                    external.getLastUserInteractionTime(),
                    external.getSemanticCategory(),
                    external.getSemanticCategorySource(),
                    external.getSemanticName(),
                    providerType,
                    external.getCategoryProviderTypes());
        }
        return tsoPlace;
    }

    /**
     * Maps a detected place to a TSOPlace with a DETECTED id, no manual source and favorite set to
     * false. A null input gives null. The center must be non-null.
     */
    private TSOPlace convertDetectedPlace(DetectedPlace detectedPlace) {
        TSOPlace tsoPlace = null;
        if (detectedPlace == null) {
            tsoPlace = null;
        } else {
            TSOCoordinate coords = new TSOCoordinate(detectedPlace.getCenter().getLatitude(), detectedPlace.getCenter().getLongitude());
            PlaceID placeId = new PlaceID(detectedPlace.getObjectId(), SourceDataType.DETECTED);

            String address = detectedPlace.getAddress();
            String osmOverpassName = detectedPlace.getOsmOverpassName();
            // The OSM Overpass name is preferred; when it is null, the address doubles as the
            // display name, so the place never shows a null name unless both are null.
            String placeName = osmOverpassName == null ? address : osmOverpassName;
            tsoPlace = new TSOPlace(placeName, coords, detectedPlace.getEnvelope(), address, placeId, null, null, null, detectedPlace.getSemanticTag(), false, null, null,null, null, null, null,null);
        }
        return tsoPlace;
    }


}
