/*
 * Serves the user's work and place routines for a given day by turning the routine descriptions
 * from the routines module into routine objects and then dropping those that fail the day,
 * distance, relevance or block checks. Block requests change an in-memory block record, which is
 * persisted and announced on the internal message engine whenever it changes. A single extra-data
 * record, loaded or created in the constructor and kept in memory, holds per-routine transport
 * types and is rewritten to the database on each change. A nested disambiguation object, built
 * once and passed to every routines-module query, picks between competing descriptions and places
 * by ranking home and work tags and user-defined places. A daily audit reports all routines across
 * the week.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.IRoutinesManager;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.routines.RoutineType;
import com.intel.wearable.platform.timeiq.api.timeline.IEventTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.RoutineTaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.persistence.IStatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.route.RouteUtils;
import com.intel.wearable.platform.timeiq.routines.protocol.ClusteringUnitType;
import com.intel.wearable.platform.timeiq.routines.protocol.Frequency;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutineDescriptionTLC;
import com.intel.wearable.platform.timeiq.routines.protocol.TimeCluster;
import com.intel.wearable.platform.timeiq.sinc.tasks.TravelTask;
import com.intel.wearable.platform.timeiq.sinc.timeline.TypeOverlapTimeCriteria;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceResolutionResult;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RoutinesManager implements IRoutinesManager
{
	/**
	 * Log tag used for every logger call in this class, including those in the nested classes.
	 */
	private static final String TAG = "RoutinesManager";
	private final IRoutinesModule routinesModule;
	private final ITSOTimeUtil timeUtil;
	private final IPlaceRepo placeRepo;
	private final ITSOLogger logger;
	private ILocationProvider locationProvider;
	private final IUserPrefs userPrefs;
	private final IAuditManager auditManager;
	private IGenericDaoImpl<ManualPlace> manualPlaceDao;
	private final IRoutinesModule.IDisambiguationLogic disambiguationLogic;
	/**
	 * Loads and saves the block record; the in-memory record below is the copy every query reads,
	 * so it must be persisted after each change or a restart loses it.
	 */
	private final IStatePersistence<BlockRoutinesRecord> blockedRoutinesPersistentDao;
	private BlockRoutinesRecord blockedRoutinesRecord;
	private final IBuildPrefs buildPrefs;
	private final IDeviceInfo deviceInfo;
	private final IInternalMessageEngine internalMessageEngine;
	private final ISdkDefaultPrefs sdkDefaultPrefs;
	private final String userId;
	private final IGenericDaoImpl<ExtraDataRoutinesRecord> extraDataRoutinesDao;
	/**
	 * The one extra-data record in use; it stays null if reading the stored records throws in the
	 * constructor.
	 */
	private ExtraDataRoutinesRecord extraDataRoutinesRecord;


	/**
	 * Resolves every dependency from the process-wide class factory.
	 */
	public RoutinesManager() {
		this(ClassFactory.getInstance());
	}

	/**
	 * All collaborators come from the class factory except the manual-place and detected-place
	 * DAOs, which come from the DAO factory by source type.
	 */
	public RoutinesManager(ClassFactory classFactory) {
		this(classFactory.resolve(IRoutinesModule.class),
				classFactory.resolve(ITSOTimeUtil.class),
				classFactory.resolve(IPlaceRepo.class),
				classFactory.resolve(ITSOLogger.class),
				classFactory.resolve(ILocationProvider.class),
				classFactory.resolve(IUserPrefs.class),
				classFactory.resolve(IAuditManager.class),
				DaoFactory.getDaoBySourceType(ManualPlace.class),
				DaoFactory.getDaoBySourceType(DetectedPlace.class),
				classFactory.resolve(IAuthorizationManager.class),
				classFactory.resolve(IBuildPrefs.class),
				classFactory.resolve(IDeviceInfo.class),
				classFactory.resolve(IInternalMessageEngine.class),
				classFactory.resolve(ISdkDefaultPrefs.class));
	}

	/**
	 * The user id is read once from the authorization manager here and then fixed for the life of
	 * this instance, so a later change of user is not seen.
	 */
	public RoutinesManager(IRoutinesModule routinesModule,
						   ITSOTimeUtil timeUtil,
						   IPlaceRepo placeRepo,
						   ITSOLogger logger,
						   ILocationProvider locationProvider,
						   IUserPrefs userPrefs,
						   IAuditManager auditManager,
						   IGenericDaoImpl<ManualPlace> manualPlaceDao,
						   IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
						   IAuthorizationManager authorizationManager,
						   IBuildPrefs buildPrefs,
						   IDeviceInfo deviceInfo,
						   IInternalMessageEngine internalMessageEngine,
						   ISdkDefaultPrefs sdkDefaultPrefs)
	{
		this(routinesModule, timeUtil, placeRepo, logger, locationProvider, userPrefs,auditManager, manualPlaceDao,
				detectedPlaceDao,buildPrefs, deviceInfo,internalMessageEngine, sdkDefaultPrefs, authorizationManager.getUserInfo().getIdentifier());
	}

	public RoutinesManager(IRoutinesModule routinesModule,
			ITSOTimeUtil timeUtil,
			IPlaceRepo placeRepo,
			ITSOLogger logger,
			ILocationProvider locationProvider,
			IUserPrefs userPrefs,
			IAuditManager auditManager,
			IGenericDaoImpl<ManualPlace> manualPlaceDao,
			IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
			IBuildPrefs buildPrefs,
			IDeviceInfo deviceInfo,
			IInternalMessageEngine internalMessageEngine,
			ISdkDefaultPrefs sdkDefaultPrefs,
			String userId)
	{
		this.routinesModule = routinesModule;
		this.timeUtil = timeUtil;
		this.placeRepo = placeRepo;
		this.logger = logger;
		this.locationProvider = locationProvider;
		this.userPrefs = userPrefs;
		this.auditManager = auditManager;
		this.manualPlaceDao = manualPlaceDao;
		// Built once and reused for every routines-module query; it shares the manual-place DAO
		// and user id with this manager.
		disambiguationLogic = new DisambiguationLogic(detectedPlaceDao,manualPlaceDao,userId,logger);
		this.blockedRoutinesPersistentDao = new BlockRoutineRecordStatePersistence(timeUtil.getCurrentTimeMillis());
		// Reads the stored block state as of now; when nothing is stored, the next line starts
		// from an empty block map stamped with the current time.
		BlockRoutinesRecord tempBlockedRoutinesRecord = this.blockedRoutinesPersistentDao.getCurrentState(timeUtil.getCurrentTimeMillis());
		this.blockedRoutinesRecord = (tempBlockedRoutinesRecord != null) ? tempBlockedRoutinesRecord : new BlockRoutinesRecord(new HashMap<>(), timeUtil.getCurrentTimeMillis());
		this.buildPrefs = buildPrefs;
		this.deviceInfo = deviceInfo;
		this.internalMessageEngine = internalMessageEngine;
		this.sdkDefaultPrefs = sdkDefaultPrefs;
		this.userId = userId;
		this.extraDataRoutinesDao = DaoFactory.getDaoBySourceType(ExtraDataRoutinesRecord.class);
		try {
			// Records are read with a null user id, and only the first one returned is used; any
			// further records are ignored.
			List<ExtraDataRoutinesRecord> routinesRecords = extraDataRoutinesDao.getAllObjectsByUserId(null);
			if (routinesRecords != null && !routinesRecords.isEmpty()) {
				this.extraDataRoutinesRecord = routinesRecords.get(0);
			} else {
				// this is the first time creation of the record
				this.extraDataRoutinesRecord = new ExtraDataRoutinesRecord(new HashMap<>());
				// Creating and storing an empty record on first run means later calls always find
				// one to update; if this insert throws, the record exists only in memory.
				extraDataRoutinesDao.addObject(extraDataRoutinesRecord);
			}
		} catch (TSODBException e) {
			logger.e(TAG, "ERROR " + e);
		}
	}

	//**************************************************************************

	@Override
	public ResultData<IRoutineObject> getWorkRoutine(long time, List<ITask> preExistingTasks){
		// The internal lookup has not yet applied the per-day checks, so they are applied here on
		// top of it.
		IRoutineObject work = getWorkRoutineInternal(time, preExistingTasks);
		// A found routine is dropped when the day is today and its leave time has passed or its
		// place is over 400 km from the current place, or when its place is blocked; the result
		// code is SUCCESS even when no routine is returned.
		work = ( work == null || filterRoutineForTheDay(work, time) || queryIsBlocked(work.getPlaceId(), time)) ? null : work;
		return new ResultData<>(ResultCode.SUCCESS,work);
	}

	/**
	 * Returns at most one work routine: the first matching routine with a specific time, or
	 * otherwise a merge of routines whose arrival or leave precision is DAY; null when routines or
	 * the work-routines build flag are off or no work place is tagged.
	 */
	private IRoutineObject getWorkRoutineInternal(long time,List<ITask> preExistingTasks)
	{
		RoutineObject result = null;
		if (isRoutinesEnabled() && buildPrefs.getBoolean("ENABLE_WORK_ROUTINES")) {
			TSOPlace currentWorkPlace = getSemanticPlace(SemanticTag.PLACE_SEMATIC_WORK);
			if (currentWorkPlace != null)
			{
				PlaceID id = currentWorkPlace.getPlaceId();
				List<RoutineDescriptionTLC> routineDescriptions = routinesModule.getUserRoutines(disambiguationLogic);
				// The same day number is compared against each description's day inside
				// filterRoutines.
				int dayOfWeek = timeUtil.dayOfWeek(time);
				for (RoutineDescriptionTLC currentRoutine : routineDescriptions) {
					if (currentRoutine != null) {
						Collection<PlaceID> mappedPlaceIDs = currentRoutine.getMappedPlaceIDs();
						if (mappedPlaceIDs != null && !mappedPlaceIDs.isEmpty()) {
							TimeCluster arriveCluster = currentRoutine.getStartTimeCluster();
							TimeCluster leaveCluster = currentRoutine.getEndTimeCluster();
							// Only the first mapped place of a description is used; the
							// disambiguation logic is expected to have narrowed the mapping.
							PlaceID currentId = mappedPlaceIDs.iterator().next();
							ResultData<TSOPlace> tsoPlaceResultData = placeRepo.getPlace(currentId);
							// filterRoutines returns true to exclude, so this keeps only weekly,
							// non-weekend routines whose day is today's day of week.
							if (tsoPlaceResultData.isSuccess() && !filterRoutines(currentRoutine, dayOfWeek, tsoPlaceResultData.getData())) {
								if (currentId.equals(id)) {
									// A work routine needs at least one minute-bucket end;
									// descriptions with only part-of-day or no clusters are
									// skipped.
									if ((arriveCluster != null && arriveCluster.getClusteringUnitType() == ClusteringUnitType.MINUTE_BUCKET) ||
											(leaveCluster != null && leaveCluster.getClusteringUnitType() == ClusteringUnitType.MINUTE_BUCKET)) {
										// Routines mostly covered by off-site calendar events in
										// the given tasks are skipped.
										if(isWorkRoutineRelevant(time, currentRoutine, preExistingTasks)) {
											RoutineObject temp = toRoutineObject(currentRoutine, tsoPlaceResultData.getData(), time, RoutineType.WORK);
											// DAY precision comes from a missing cluster, so this
											// routine has one exact end and one open end and can
											// be combined with another match.
											if (temp.getArriveRoutineTimePrecision() == RoutineTimePrecision.DAY || temp.getLeaveRoutineTimePrecision() == RoutineTimePrecision.DAY) {
												if (result != null) { // we found more then one routine we must leave the time on them
													result.updateRoutine(temp);
													// Stops scanning once the new routine has both
													// precisions set; otherwise later descriptions may
													// still fill in the missing end.
													if (temp.getArriveRoutineTimePrecision() != null && temp.getLeaveRoutineTimePrecision() != null) {
														// both precisions of the new routine are set, the updated routine can be returned
														break;
													}
												} else { // this is the first we found
													result = temp;
												}
											} else { // this is specific time routine - we will use this one, perfect
												// A routine with neither precision at DAY wins
												// outright and replaces any partial merge built so
												// far.
												result = temp;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public ResultData<List<IRoutineObject>> getPlaceRoutines(long time) {
		// Blocked entries, entries filtered for today and null entries are all left out; the
		// result code is SUCCESS even when the list is empty.
		List<IRoutineObject> retValue = null;
		List<IRoutineObject> placeRoutines = getPlaceRoutinesInternal(time);
		retValue = new ArrayList<>();
		for (IRoutineObject next : placeRoutines) {
			IRoutineObject temp = (next != null && (filterRoutineForTheDay(next,time) || queryIsBlocked(next.getPlaceId(), time))) ? null : next;
			if (temp != null) {
				retValue.add(temp);
			}
		}
		return new ResultData<>(ResultCode.SUCCESS, retValue);
	}

	/**
	 * Collects routines for every place other than the tagged home and work places, using the same
	 * weekly day filter as the work routine.
	 */
	private List<IRoutineObject> getPlaceRoutinesInternal(long time)
	{
		long startTimeMillis = System.currentTimeMillis();
		List<IRoutineObject> result = new ArrayList<>();
		if (isRoutinesEnabled()) {
			List<RoutineDescriptionTLC> routineDescriptions = routinesModule.getUserRoutines(disambiguationLogic);
			TSOPlace currentWorkPlace = getSemanticPlace(SemanticTag.PLACE_SEMATIC_WORK);
			TSOPlace currentHomePlace = getSemanticPlace(SemanticTag.PLACE_SEMATIC_HOME);
			int dayOfWeek = timeUtil.dayOfWeek(time);
			for (RoutineDescriptionTLC currentRoutine : routineDescriptions) {
				if (currentRoutine != null) {
					Collection<PlaceID> mappedPlaceIDs = currentRoutine.getMappedPlaceIDs();
					if (mappedPlaceIDs != null && !mappedPlaceIDs.isEmpty()) {
						PlaceID currentId = mappedPlaceIDs.iterator().next();
						ResultData<TSOPlace> tsoPlaceResultData = placeRepo.getPlace(currentId);
						if (tsoPlaceResultData.isSuccess()) {
							TSOPlace currentRoutinePlace = tsoPlaceResultData.getData();
							if (currentRoutinePlace != null && !filterRoutines(currentRoutine, dayOfWeek, tsoPlaceResultData.getData()) && !currentRoutinePlace.isSamePlace(currentWorkPlace) && !currentRoutinePlace.isSamePlace(currentHomePlace)) {
								result.add(toRoutineObject(currentRoutine, tsoPlaceResultData.getData(), time, RoutineType.PLACE));
							}
						}
					}
				}
			}
			// Removes a DAY-precision routine when another routine at the same place has a finer
			// arrival precision. Example: a place with one all-day routine and one specific-time
			// routine keeps only the specific-time one.
			Set<IRoutineObject> routinesToRemove = new HashSet<>();
			for (IRoutineObject next : result) {
				if (next.getArriveRoutineTimePrecision() == RoutineTimePrecision.DAY) {
					for (IRoutineObject inner : result) {
						if (inner.getArriveRoutineTimePrecision() != RoutineTimePrecision.DAY &&
								inner.getPlace().isSamePlace(next.getPlace())) {
							routinesToRemove.add(next);
							break;
						}
					}
				}
			}
			if (routinesToRemove.size() > 0) {
				// Removal is done after the scan because removing while iterating over the list
				// would throw a concurrent modification error.
				result.removeAll(routinesToRemove);
			}
		}
		long diff = System.currentTimeMillis() - startTimeMillis;
		return result;
	}

	/**
	 * Blocks every routine at a place. When the id is null or routines are off, nothing is
	 * blocked, but the audit still runs and SUCCESS is still returned.
	 */
	@Override
	public Result blockRoutines(PlaceID placeID, String reason) {
		if (placeID != null && isRoutinesEnabled()) {
			// block returns whether the record changed, so blocking an already blocked place
			// neither persists nor sends a message.
			boolean changed = blockedRoutinesRecord.block(placeID, reason, timeUtil.getCurrentTimeMillis());
			// A user-defined place may be linked to a detected place; the detected place is
			// blocked as well so that routines mapped to either id are hidden.
			PlaceID detectedPlaceFromManualPlace = getDetectedPlaceFromManualPlace(placeID);
			// The linked detected place is blocked only when blocking the given place changed the
			// record.
			if (detectedPlaceFromManualPlace != null && changed) {
				changed |= blockedRoutinesRecord.block(detectedPlaceFromManualPlace, reason, timeUtil.getCurrentTimeMillis());
			}
			if (changed) {
				blockedRoutinesPersistentDao.persistState(blockedRoutinesRecord);
				// The message carries only the place and reason; the routine type and time fields
				// are null for this kind of block.
				MessageImpl<InnerMessageType, NewBlockedRoutinesMessage> message = new MessageImpl<>(InnerMessageType.NEW_BLOCKED_ROUTINES,new NewBlockedRoutinesMessage(placeID,null,null,reason));
				internalMessageEngine.addMessage(message);
			}
		}
		RoutineBlockAudit routineBlockAudit = new RoutineBlockAudit(blockedRoutinesRecord, placeID, reason,null,null);
		auditManager.audit(routineBlockAudit, eAuditLabels.TSO_ROUTINES_BLOCKED);
		return Result.SUCCESS;
	}


	/**
	 * Same flow as the place-wide block, but limited to one routine type, which is also sent in
	 * the message and the audit.
	 */
	@Override
	public Result blockRoutines(PlaceID placeID, int routineType, String reason) {
		if (placeID != null && isRoutinesEnabled()) {
			boolean changed = blockedRoutinesRecord.block(placeID, routineType, reason, timeUtil.getCurrentTimeMillis());
			PlaceID detectedPlaceFromManualPlace = getDetectedPlaceFromManualPlace(placeID);
			if (detectedPlaceFromManualPlace != null && changed) {
				changed |= blockedRoutinesRecord.block(detectedPlaceFromManualPlace, routineType, reason, timeUtil.getCurrentTimeMillis());
			}
			if (changed) {
				blockedRoutinesPersistentDao.persistState(blockedRoutinesRecord);
				MessageImpl<InnerMessageType, NewBlockedRoutinesMessage> message = new MessageImpl<>(InnerMessageType.NEW_BLOCKED_ROUTINES,new NewBlockedRoutinesMessage(placeID,routineType,null,reason));
				internalMessageEngine.addMessage(message);
			}
		}
		RoutineBlockAudit routineBlockAudit = new RoutineBlockAudit(blockedRoutinesRecord, placeID, reason,null,routineType);
		auditManager.audit(routineBlockAudit, eAuditLabels.TSO_ROUTINES_BLOCKED);
		return Result.SUCCESS;
	}


	/**
	 * Same flow as the place-wide block, but limited to the routine at the given time.
	 */
	@Override
	public Result blockRoutines(PlaceID placeID, long routineTime, String reason) {
		if (placeID != null && isRoutinesEnabled()) {
			// The calendar uses the device's default time zone and locale, so the same instant can
			// map to a different day on another device.
			Calendar routineCalendar = Calendar.getInstance();
			routineCalendar.setTimeInMillis(routineTime);
			boolean changed = blockedRoutinesRecord.block(placeID, routineCalendar,reason, timeUtil.getCurrentTimeMillis());
			PlaceID detectedPlaceFromManualPlace = getDetectedPlaceFromManualPlace(placeID);
			if (detectedPlaceFromManualPlace != null && changed) {
				changed |= blockedRoutinesRecord.block(detectedPlaceFromManualPlace, routineCalendar,reason, timeUtil.getCurrentTimeMillis());
			}

			if (changed) {
				blockedRoutinesPersistentDao.persistState(blockedRoutinesRecord);
				MessageImpl<InnerMessageType, NewBlockedRoutinesMessage> message = new MessageImpl<>(InnerMessageType.NEW_BLOCKED_ROUTINES,new NewBlockedRoutinesMessage(placeID,null,routineCalendar,reason));
				internalMessageEngine.addMessage(message);
			}
		}
		RoutineBlockAudit routineBlockAudit = new RoutineBlockAudit(blockedRoutinesRecord, placeID, reason,routineTime,null);
		auditManager.audit(routineBlockAudit, eAuditLabels.TSO_ROUTINES_BLOCKED);
		return Result.SUCCESS;
	}

	/**
	 * Reports all routines at most once per 24 hours. Example: last audit at 10:00 yesterday and
	 * now 09:00 today gives 23 hours, so nothing is sent.
	 */
	@Override
	public Result auditRoutines() {
		// Mock routines are not audited.
		if (isRoutinesEnabled() && !sdkDefaultPrefs.getBoolean("TimelinePrefs.ENABLE_MOCK_ROUTINES")) {
			//check if we need to auditRoutines
			if (!userPrefs.contains("RoutinesPrefs.ROUTINE_AUDIT_TIMESTAMP") || (timeUtil.getCurrentTimeMillis() - userPrefs.getLong("RoutinesPrefs.ROUTINE_AUDIT_TIMESTAMP")) > TimeUnit.DAYS.toMillis(1)) {
				logger.d(TAG,"auditing all routines");
				ResultData<List<IRoutineObject>> result =  getAllRoutines();
				if (result.isSuccess()) {
					List<IRoutineObject> data = result.getData();
					RoutinesAudit routinesAudit = new RoutinesAudit(data,deviceInfo.getBrand());
					auditManager.audit(routinesAudit,eAuditLabels.TSO_ROUTINES);
					// The timestamp is moved only after a successful audit, so a failed call is
					// retried on the next invocation.
					userPrefs.setLong("RoutinesPrefs.ROUTINE_AUDIT_TIMESTAMP",timeUtil.getCurrentTimeMillis());
				} else {
					logger.e(TAG,"error calling getAllRoutines");
				}
			}
		}
		return Result.SUCCESS;
	}

	/**
	 * Gathers the unfiltered work and place routines for all seven weekdays; blocks and today's
	 * checks are not applied here.
	 */
	@Override
	public ResultData<List<IRoutineObject>> getAllRoutines() {
		List<IRoutineObject> result = new ArrayList<>();
		if (isRoutinesEnabled()) {
			Calendar calendar = Calendar.getInstance();
			for (int i = 1; i <= 7; i++) {
				// Moves the current instant to each day of the current calendar week and keeps the
				// time of day; the constants 1 to 7 run from Sunday to Saturday.
				calendar.set(Calendar.DAY_OF_WEEK, i);
				// An empty task list means the event-overlap relevance check can never reject a
				// work routine here.
				IRoutineObject work = getWorkRoutineInternal(calendar.getTimeInMillis(), new ArrayList<ITask>());
				List<IRoutineObject> place = getPlaceRoutinesInternal(calendar.getTimeInMillis());
				if (work != null) {
					result.add(work);
				}
				if (place != null && !place.isEmpty()) {
					result.addAll(place);
				}
			}
		}
		return new ResultData<>(ResultCode.SUCCESS,result);
	}


	/**
	 * Clears every block and every stored transport type at once.
	 */
	@Override
	public Result unblockRoutines() {
		if (isRoutinesEnabled()) {
			blockedRoutinesRecord.clear();
			// The cleared block record is persisted at once so the unblock survives a restart.
			blockedRoutinesPersistentDao.persistState(blockedRoutinesRecord);
			//delete all routines with transport type
			extraDataRoutinesRecord.clean();
			try {
				// After this delete no extra-data record is stored until a transport type is set
				// again, which adds the in-memory record back.
				this.extraDataRoutinesDao.deleteAllObjectsByUserId(null);
				// A message with all fields null signals that everything was unblocked; it is sent
				// only if the delete succeeded.
				MessageImpl<InnerMessageType, NewBlockedRoutinesMessage> message = new MessageImpl<>(InnerMessageType.NEW_BLOCKED_ROUTINES,new NewBlockedRoutinesMessage(null,null,null,null));
				// This message goes through the engine resolved from the global class factory, not
				// the injected field.
				ClassFactory.getInstance().resolve(IInternalMessageEngine.class).addMessage(message);
			} catch (TSODBException e) {
				logger.e(TAG,"when deleting transport type routines",e);
			}
		}
		return Result.SUCCESS;
	}

	/**
	 * Strategy handed to the routines module to choose one description among several and one place
	 * among ambiguous mapped places.
	 */
	private static class DisambiguationLogic implements IRoutinesModule.IDisambiguationLogic
	{
		private final IGenericDaoImpl<ManualPlace> manualPlaceDao;
		private final String userId;
		private final ITSOLogger logger;

		private final RoutineDescriptionComparator comparator;

		private DisambiguationLogic(IGenericDaoImpl<DetectedPlace> detectedPlaceDao, IGenericDaoImpl<ManualPlace> manualPlaceDao , String userId,ITSOLogger logger )
		{
			this.manualPlaceDao = manualPlaceDao;
			this.userId = userId;
			this.logger = logger;
			this.comparator = new RoutineDescriptionComparator(this.logger,manualPlaceDao,detectedPlaceDao,userId);
		}

		/**
		 * Sorts a copy with the comparator below and returns its first element, or null for a null
		 * or empty input; the input collection is not reordered.
		 */
		@Override
		public RoutineDescriptionTLC chooseBestRoutineDescription(Collection<RoutineDescriptionTLC> descriptions)
		{
			RoutineDescriptionTLC result = null;
			if (descriptions != null && !descriptions.isEmpty()) {
				List<RoutineDescriptionTLC> sortedDescription = new ArrayList<>(descriptions);
				Collections.sort(sortedDescription,comparator);
				result= sortedDescription.get(0);
			}
			return result;
		}

		/**
		 * Picks one user-defined place from the ambiguous ids: any work place wins at once, then a
		 * home place, then the non-home place with the latest user interaction. It returns an
		 * empty list for empty input, and null for null input or when nothing can be chosen.
		 */
		@Override
		public Collection<PlaceID> choose(Collection<PlaceID> ambiguousPlaceIDs)
		{
			Collection<PlaceID> retValue = null;
			if (ambiguousPlaceIDs != null ) {
				if (ambiguousPlaceIDs.isEmpty()) {
					retValue = Collections.emptyList();
				}
				else {
					List<String> placeIdsStrings = new ArrayList<>(ambiguousPlaceIDs.size());
						for (PlaceID placeId : ambiguousPlaceIDs) {
							placeIdsStrings.add(placeId.getIdentifier());
						}
					ManualPlace placeToChoose = null;
					try {
						// Loads the manual places for all the ids in one query, scoped to the
						// user.
						List<ManualPlace> manualPlaces = manualPlaceDao.getObjectsByIds(userId, placeIdsStrings);
						if (manualPlaces != null && !manualPlaces.isEmpty()) {
							// The inner scan over the loaded manual places runs once for each
							// user-defined id in the input; ids of other source types are ignored.
							for (PlaceID placeID : ambiguousPlaceIDs) {
								if (placeID != null) {
									switch (placeID.getSourceDataType()) {
										case USER_DEFINED:
											Iterator<ManualPlace> iterator = manualPlaces.iterator();
											while (iterator.hasNext()) {
												ManualPlace place = iterator.next();
												// Places created from the current location are never
												// chosen; the previous choice is kept instead.
												if (place.getManualPlaceSource() != ManualPlaceSource.HERE) { // we do not disambiguate
													if (place.isWork()) {
														return Arrays.asList(place.getPlaceID());
													}
													if (!place.isHome()) {
														if (placeToChoose != null) {
															if (!placeToChoose.isHome()) {
																// Between two non-home places, the one with the
																// later interaction time wins. Example: previous 100
																// and current 200 gives current; current 100 or no
																// time keeps previous, and a previous with no time
																// is always replaced.
																Long placeUpdateTime = place.getLastUserInteractionTime();
																Long placeToChooseUpdateTime = placeToChoose.getLastUserInteractionTime();
																if (placeToChooseUpdateTime != null && (placeUpdateTime == null || placeUpdateTime <= placeToChooseUpdateTime)) {
																	place = placeToChoose;
																}
															} else {
																// A home place already chosen is kept over any later
																// non-home place.
																place = placeToChoose;
															}
														}
													}
												} else {
													place = placeToChoose;
												}
												// A home place reaches here unchanged, so it
												// replaces a previous non-work choice, and the last
												// home place seen wins.
												placeToChoose = place;
											}
											break;
									}
								}
							}
						} else {
							placeToChoose = null;
						}
					} catch (Exception e) {
						logger.e(TAG,e.getMessage(),e);
					}
					// After an exception, any place chosen before the failure is still returned.
					retValue = (placeToChoose != null) ? Arrays.asList(placeToChoose.getPlaceID()) : null;
				}
			}
			return retValue;
		}

		/**
		 * Orders descriptions best-first: a manual home place, then a manual work place, then any
		 * description with a user-defined mapped id, then a detected home, then a detected work
		 * place. Null descriptions sort last and everything else compares as equal.
		 */
		private static final class RoutineDescriptionComparator implements Comparator<RoutineDescriptionTLC>
		{
			private final String userId;
			private final IGenericDaoImpl<ManualPlace> manualPlaceDao;
			private final IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
			private final ITSOLogger     logger;

			private RoutineDescriptionComparator(ITSOLogger logger, IGenericDaoImpl<ManualPlace> manualPlaceDao,IGenericDaoImpl<DetectedPlace> detectedPlaceDao,String userId )
			{
				this.userId = userId;
				this.manualPlaceDao = manualPlaceDao;
				this.detectedPlaceDao = detectedPlaceDao;
				this.logger = logger;
			}

			@Override
			public int compare(RoutineDescriptionTLC o1, RoutineDescriptionTLC o2)
			{
				// Stays zero when no rule applies or a lookup throws, so those descriptions keep
				// their relative order in the sort.
				int retValue = 0;
				if (o1 == null) {
					retValue =  1;
				} else if (o2 == null) {
					retValue =  -1;
				} else {
					PlaceID d1Id = o1.getPlaceId();
					PlaceID d2Id = o2.getPlaceId();
					try {
						// The description's place identifier is looked up as a manual place first
						// and, further down, as a detected place.
						ManualPlace d1 = this.manualPlaceDao.getObjectById(userId, d1Id.getIdentifier());
						if (d1 != null && d1.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME) {
							return -1;
						}
						ManualPlace d2 = this.manualPlaceDao.getObjectById(userId, d2Id.getIdentifier());
						if (d2 != null && d2.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME ) {
							return 1;
						}
						if (d1 != null && d1.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK) {
							return -1;
						}
						if ( d2 != null &&  d2.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK) {
							return 1;
						}
						// The first argument's mapped ids are checked before the second's, so when
						// both contain a user-defined id the first sorts ahead.
						Collection<PlaceID> d1Ids = o1.getMappedPlaceIDs();
						if (d1Ids != null && !d1Ids.isEmpty()) {
							for ( PlaceID next : d1Ids) {
								if (next.getSourceDataType() == SourceDataType.USER_DEFINED) {
									return -1;
								}
							}
						}
						Collection<PlaceID> d2Ids = o2.getMappedPlaceIDs();
						if ( d2Ids != null && !d2Ids.isEmpty()) {
							for ( PlaceID next : d2Ids) {
								if (next.getSourceDataType() == SourceDataType.USER_DEFINED) {
									return 1;
								}
							}
						}
						DetectedPlace d1h =  this.detectedPlaceDao.getObjectById(userId,d1Id.getIdentifier());
						DetectedPlace d2h =  this.detectedPlaceDao.getObjectById(userId,d2Id.getIdentifier());
						if (d1h != null && d1h.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME) {
							return -1;
						}
						if (d2h != null && d2h.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME) {
							return 1;
						}
						if (d1h != null && d1h.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK) {
							return -1;
						}
						if (d2h != null && d2h.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK) {
							return 1;
						}
					} catch (Exception e) {
						logger.e(TAG,e.getMessage(),e);
					}
				}
				return retValue;

			}
		}
	}


	/**
	 * An absent preference counts as disabled, so routines are off until the preference is
	 * explicitly set to true.
	 */
	@Override
	public boolean isRoutinesEnabled() {
		return userPrefs.contains("RoutinesPrefs.ENABLE_ROUTINES") && userPrefs.getBoolean("RoutinesPrefs.ENABLE_ROUTINES");
	}

	/**
	 * Returns false only when off-site events fill more than 60% of the routine window; when
	 * either end of the window is unknown it returns true. Example: 09:00 to 17:00 is 480 minutes,
	 * so the limit is 288, and one 300-minute meeting elsewhere makes the routine irrelevant.
	 */
	protected boolean isWorkRoutineRelevant(long time, RoutineDescriptionTLC routineDescription,List<ITask> preExistingTasks){
		boolean result = true;
		Long routineArriveTime = getRoutineArriveTime(routineDescription, time);
		Long routineLeaveTime = getRoutineLeaveTime(routineDescription, time, routineArriveTime);
		if (routineArriveTime != null && routineLeaveTime != null) {
			long routineDuration = routineLeaveTime - routineArriveTime;
			long overlap = 0;
			if (preExistingTasks != null) {
				for (ITask next : preExistingTasks) {
					if (next.getType() == TaskType.BE || next.getType() == TaskType.CALENDAR) {
						// BE and CALENDAR tasks are cast to event tasks so that their event times
						// and place can be read.
						IEventTask next_ievt = (IEventTask) next;
						IEvent evt = next_ievt.getEvent();
						// An event is counted when it overlaps the routine, meaning it starts
						// before the leave time and ends after arrival. Its full duration is added,
						// not just the overlapping part.
						if ((evt.getArrivalTime() < routineLeaveTime &&
								evt.getArrivalTime() + evt.getDuration() > routineArriveTime)
									&& next_ievt.getPlace() != null && !next_ievt.getPlace().isWork()) {
							overlap += next_ievt.getEvent().getDuration();
						}
					}
				}
			}
			// The comparison is strict, so an overlap of exactly 60% still counts as relevant.
			if (overlap > (0.6) * routineDuration) {
				result = false;
			}

		}
		return result;
	}

	/**
	 * Returns false whenever the current place cannot be resolved, so a failed location lookup
	 * never hides a routine.
	 */
	private boolean isRoutinePlaceTooFar(TSOPlace place) {
		boolean result = false;
		if (place != null) {
			ResultData<PlaceResolutionResult> currentPlaceResult = locationProvider.getCurrentPlace();
			if (currentPlaceResult != null && currentPlaceResult.isSuccess())
			{
				PlaceResolutionResult currentPlaceResolutionResult = currentPlaceResult.getData();
				if (currentPlaceResolutionResult != null)
				{
					TSOPlace firstBestPlace = currentPlaceResolutionResult.getCurrentPlace();
					if (firstBestPlace != null) {
						if (TSOCoordinateUtils.getHaversineDistanceInMeters(place.getCoordinate(), firstBestPlace.getCoordinate()) > 4000.0 * 100 ) {  // 400 km
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true to exclude a routine. A routine is kept only if it is not a weekend routine, is
	 * weekly, has a day equal to the given day of week, and has a place. Example: a weekly routine
	 * with day 3 is kept only when dayOfWeek is 3.
	 */
	private boolean filterRoutines(RoutineDescriptionTLC routineDescription,int dayOfWeek, TSOPlace place)
	{
		boolean result = !routineDescription.isWeekendRoutine() &&
				routineDescription.getFrequency() != null &&
				 routineDescription.getFrequency().equals(Frequency.WEEKLY) &&
				routineDescription.getDay() != null &&
				routineDescription.getDay().equals(dayOfWeek) &&
				place != null;

		return !result;
	}

	protected TSOPlace getSemanticPlace(SemanticTag semanticTag)
	{
		// Returns null on a failed or empty lookup; callers treat null as no tagged place.
		ResultData<TSOPlace> result = placeRepo.getPlaceBySemanticTag(semanticTag);
		TSOPlace semanticPlace = null;
		if (result != null && result.isSuccess()) {
			semanticPlace = result.getData();
		}
		return semanticPlace;
	}

	/**
	 * Only minute-bucket and part-of-day clusters give a leave time, placed on the day of the
	 * given time.
	 */
	private Long getRoutineLeaveTime(RoutineDescriptionTLC routineDescription, long currentTime, Long routineArriveTime) {
		Long routineLeaveTime = null;
		long startOfDay = timeUtil.startOfDayTime(currentTime);
		TimeCluster leaveCluster = routineDescription.getEndTimeCluster();
		if (leaveCluster !=null && (leaveCluster.getClusteringUnitType() == ClusteringUnitType.MINUTE_BUCKET || leaveCluster.getClusteringUnitType() == ClusteringUnitType.PART_OF_DAY))
		{
			Integer minuteOfDay = leaveCluster.getMinuteOfDay(false);
			if (minuteOfDay != null) {
				routineLeaveTime = startOfDay + TimeUnit.MINUTES.toMillis(minuteOfDay);
				// A leave time earlier than arrival is taken as the next day. Example: arrive
				// 22:00 and leave minute 360 gives 06:00, which is before 22:00, so leave becomes
				// 06:00 the next day and the window is 8 hours.
				if (routineArriveTime != null && routineLeaveTime < routineArriveTime) {
					routineLeaveTime += TimeUnit.DAYS.toMillis(1);
				}
			}
		}
		return routineLeaveTime;
	}

	private Long getRoutineArriveTime(RoutineDescriptionTLC routineDescription, long currentTime) {
		Long routineArriveTime = null;
		long startOfDay =timeUtil.startOfDayTime(currentTime);
		TimeCluster startTimeCluster = routineDescription.getStartTimeCluster();
		if (startTimeCluster !=null && (startTimeCluster.getClusteringUnitType() == ClusteringUnitType.MINUTE_BUCKET || startTimeCluster.getClusteringUnitType() == ClusteringUnitType.PART_OF_DAY))
		{
			// The true argument asks the cluster for its arrival minute, while the leave lookup
			// passes false; there is no day wrap for arrival.
			Integer minuteOfDay = startTimeCluster.getMinuteOfDay(true);
			if (minuteOfDay != null) {
				routineArriveTime = startOfDay + TimeUnit.MINUTES.toMillis(minuteOfDay);
			}
		}
		return routineArriveTime;
	}

	/**
	 * Maps each cluster to a precision: no cluster gives DAY, minute bucket gives SPECIFIC_TIME,
	 * part of day gives PART_OF_DAY with a part-of-day range, and any other unit type leaves the
	 * precision null.
	 */
	protected RoutineObject toRoutineObject(RoutineDescriptionTLC routineDescription, TSOPlace place, long time, RoutineType routineType)
	{
		TimeRangeType startRange  = null;
		TimeRangeType endRange  = null;
		String routineId = routineDescription.getRoutineId();
		Long routineArriveTime = getRoutineArriveTime(routineDescription, time);
		Long routineLeaveTime = getRoutineLeaveTime(routineDescription, time, routineArriveTime);
		RoutineTimePrecision arriveRoutineTimePrecision = null;
		RoutineTimePrecision leaveRoutineTimePrecision = null;

		long startOfDay = timeUtil.startOfDayTime(time);
		TimeCluster startTimeCluster = routineDescription.getStartTimeCluster();
		TimeCluster endTimeCluster = routineDescription.getEndTimeCluster();
		if (endTimeCluster != null) {
			ClusteringUnitType clusteringUnitType = endTimeCluster.getClusteringUnitType();
			if (clusteringUnitType != null) {
				switch (clusteringUnitType) {
					case PART_OF_DAY:
						leaveRoutineTimePrecision = RoutineTimePrecision.PART_OF_DAY;
						if (routineLeaveTime != null) {
							endRange = TimeTriggerUtil.getPartOfDayForTime(routineLeaveTime);
						}
						break;
					case MINUTE_BUCKET:
						leaveRoutineTimePrecision = RoutineTimePrecision.SPECIFIC_TIME;
						break;
				}
			}
		} else {
			// With no end cluster the leave time is also null, because getRoutineLeaveTime needs a
			// cluster.
			leaveRoutineTimePrecision = RoutineTimePrecision.DAY;
		}
		if (startTimeCluster != null) {
			ClusteringUnitType clusteringUnitType = startTimeCluster.getClusteringUnitType();
			if (clusteringUnitType != null) {
				switch (clusteringUnitType) {
					case PART_OF_DAY:
						arriveRoutineTimePrecision = RoutineTimePrecision.PART_OF_DAY;
						if (routineArriveTime != null) {
							startRange = TimeTriggerUtil.getPartOfDayForTime(routineArriveTime);
						}
						break;
					case MINUTE_BUCKET:
						arriveRoutineTimePrecision = RoutineTimePrecision.SPECIFIC_TIME;
						break;
				}
			}
		} else {
			arriveRoutineTimePrecision = RoutineTimePrecision.DAY;
			if (routineLeaveTime == null) {
				// Without a start cluster an arrival time is still made up: 23:00 of the day when
				// there is no leave time, otherwise 30 minutes before leave. Example: leave at
				// 18:00 gives arrival at 17:30.
				routineArriveTime = startOfDay + TimeUnit.HOURS.toMillis(23);
			} else {
				routineArriveTime = routineLeaveTime - TimeUnit.MINUTES.toMillis(30);
			}

		}
		return new RoutineObject(routineId,routineArriveTime,routineLeaveTime,startRange,endRange,place,arriveRoutineTimePrecision,leaveRoutineTimePrecision, routineType);
	}

	protected boolean queryIsBlocked(PlaceID placeID,long currentTimeMillis)
	{
		// A null id is never blocked; otherwise the record decides, using the given time.
		boolean result = (placeID != null)?blockedRoutinesRecord.isBlocked(placeID,currentTimeMillis):false;
		return  result;
	}

	/**
	 * Only today's routines are ever filtered. Example: a routine leaving at 17:00, checked at
	 * 18:00 today, is dropped; the same routine asked for tomorrow is kept.
	 */
	private boolean filterRoutineForTheDay(IRoutineObject routineObject, long time)
	{
		Long lt = routineObject.getLeaveTime();
		TSOPlace place = routineObject.getPlace();
		return timeUtil.isToday(time) && ((lt != null && timeUtil.getCurrentTimeMillis() > lt ) || isRoutinePlaceTooFar(place) );
	}

	/**
	 * Updates memory first, then replaces every stored record with this one record, and sends the
	 * message only after both steps succeed; if the add throws after the delete, the database is
	 * left empty while memory keeps the change.
	 */
	@Override
	public void setTransportTypeForRoutine(String routineId, TransportType transportType) {
		try {
			extraDataRoutinesRecord.setTransportTypeForRoutine(routineId, transportType);
			//delete all routines with transport type
			this.extraDataRoutinesDao.deleteAllObjectsByUserId(null);
			//add routines to db
			this.extraDataRoutinesDao.addObject(extraDataRoutinesRecord);
			MessageImpl<InnerMessageType, RoutineTransportTypeChangeMessage> message = new MessageImpl<>(InnerMessageType.ROUTINE_CHANGE_TRANSPORT_TYPE,new RoutineTransportTypeChangeMessage(transportType,routineId));
			internalMessageEngine.addMessage(message);
		} catch (TSODBException e) {
			e.printStackTrace();
			logger.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Falls back to the default preferred mode from the SDK defaults when no record is loaded or
	 * no type is stored for this routine's travel instance.
	 */
	@Override
	public TransportType getTransportTypeForRoutine(RoutineTaskType routineTaskType, IRoutineObject routineObject) {
		TransportType transportType = null;
		if (extraDataRoutinesRecord != null) {
			String routineTravelInstanceId = getRoutineTravelInstanceId(routineTaskType, routineObject);
			transportType = extraDataRoutinesRecord.getTransportTypeForRoutine(routineTravelInstanceId);
		}
		return (transportType == null) ? RouteUtils.getDefaultPreferredMot(sdkDefaultPrefs) : transportType;
	}

	@Override
	public String getRoutineTravelInstanceId(RoutineTaskType routineTaskType, IRoutineObject routineObject) {
		String instanceId = null;
		if (routineTaskType != null && routineObject != null) {
			// The key is the enum constant name, an underscore, then the routine instance id, so
			// each task type of one routine instance can keep its own transport type; it is null
			// when either argument is null.
			instanceId = routineTaskType.name() + "_" + routineObject.getRoutineInstanceId();
		}
		return instanceId;
	}

	/**
	 * Returns the non-recurring calendar or BE event that first overlaps a specific-time routine,
	 * or null. Only the first overlapping task is examined, so a recurring first match hides any
	 * later one.
	 */
	@Override
	public IEventTask getEventsTaskConflictedWithRoutineForTimeline(ITimeLine timeLine, IRoutineObject routineObject) {
		IEventTask calanderTask = null;

		// we only check for specific_time confliction
		if(timeLine != null && routineObject != null && routineObject.getArriveRoutineTimePrecision() == RoutineTimePrecision.SPECIFIC_TIME && routineObject.getArriveTime() != null && routineObject.getLeaveTime() != null) {

			// get first overlap calander event
			ITask task = timeLine.findFirstTask(new TypeOverlapTimeCriteria(routineObject.getArriveTime(), routineObject.getLeaveTime(), EnumSet.of(TaskType.CALENDAR, TaskType.BE, TaskType.TRAVEL)));

			// If an overlapping task was found
			if(task != null) {

				// If it's a travel task - get the after travel event if relevant
				if (task.getType() == TaskType.TRAVEL) {
					// A travel task is replaced by the task it leads to, so a trip into the
					// routine window counts as a conflict with its destination event.
					task = ((TravelTask) task).getDestinationTask();
				}

				// If it's an event calander task - no routine should be created
				if(task != null && (task.getType() == TaskType.BE || task.getType() == TaskType.CALENDAR)) {
					IEvent evt = ((IEventTask) task).getEvent();

					// If it's a non recurrent event - no routine should be created
					if(evt != null && evt.isRecurrent() == false) {
						return (IEventTask) task;
					}
				}
			}
		}

		return calanderTask;
	}

	/**
	 * Only user-defined ids can have a linked detected place; for other ids, missing links or
	 * database errors it returns null.
	 */
	private PlaceID getDetectedPlaceFromManualPlace(PlaceID placeID) {
		PlaceID detectedPlace = null;
		if (placeID != null && placeID.getSourceDataType() == SourceDataType.USER_DEFINED) {
			try {
				ManualPlace manualPlace = manualPlaceDao.getObjectById(userId, placeID.getIdentifier());
				if (manualPlace != null && manualPlace.getDetectedPlaceId() != null) {
					// The stored detected-place identifier is wrapped with the DETECTED source
					// type so the block record keys it like other detected-place ids.
					detectedPlace = new PlaceID(manualPlace.getDetectedPlaceId(), SourceDataType.DETECTED);
				}
			} catch (TSODBException e) {
				logger.e(TAG, "error getting manual place from dao");
				e.printStackTrace();
			}
		}
		return detectedPlace;
	}
}
