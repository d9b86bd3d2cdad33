/*
 * Produces suggestions from a day's timeline and remembers, for each suggestion type, date and ID,
 * whether that suggestion may be shown. getSuggestions runs the detector for each requested type.
 * It then filters the results against the stored SuggestionsDaoRecord: blocked IDs are dropped,
 * and unseen IDs are recorded as shown and audited. blockSuggestion writes a hidden record for an
 * ID through the same updateSuggestion path. The record lives in one field, is swapped for a new
 * instance on each change and is then persisted; the constructor loads it and prunes old dates
 * before any other call.
 */
package com.intel.wearable.platform.timeiq.suggestions;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.RoutineTimePrecision;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.modules.persistence.IStatePersistence;
import com.intel.wearable.platform.timeiq.sinc.timeline.TypeAndPlaceCriteria;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SuggestionManager implements ISuggestionManager {

    private static final String TAG = "SuggestionManager";
    /**
     * One hour, or 3,600,000 ms: the smallest gap allowed between leaving work and reaching the
     * next stop for a stop-at-home suggestion.
     */
    private static long INTERVAL_TO_SHOW_STOP_AT_HOME = TimeUnit.HOURS.toMillis(1);
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private final IAuditManager auditManager;
    private final IBuildPrefs buildPrefs;
    private final IInternalMessageEngine internalMessageEngine;
    private final IStatePersistence<SuggestionsDaoRecord> suggestionsDao;
    /**
     * Current snapshot of the stored suggestion records. Each change swaps in the new instance
     * returned by SuggestionsDaoRecord and then writes it to suggestionsDao, so this object is
     * never edited in place here.
     */
    private SuggestionsDaoRecord suggestionsDaoRecord;

    /**
     * Resolves every collaborator from the shared ClassFactory instance.
     */
    public SuggestionManager() {
        this(ClassFactory.getInstance());
    }

    private SuggestionManager(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(ITSOTimeUtil.class), classFactory
                .resolve(IAuditManager.class), classFactory.resolve(IBuildPrefs.class), classFactory
                .resolve(IInternalMessageEngine.class));
    }

    private SuggestionManager(ITSOLogger logger, ITSOTimeUtil timeUtil,
                              IAuditManager auditManager, IBuildPrefs buildPrefs, IInternalMessageEngine internalMessageEngine) {

        this.logger = logger;
        this.timeUtil = timeUtil;
        this.auditManager = auditManager;
        this.buildPrefs = buildPrefs;
        this.internalMessageEngine = internalMessageEngine;

        suggestionsDao = new SuggestionsDaoStatePersistence(timeUtil.getCurrentTimeMillis());
        // When no stored state comes back, an empty map stamped with the current time takes its
        // place, so later calls always have a non-null record and map to read.
        SuggestionsDaoRecord currStateInFile = suggestionsDao.getCurrentState(timeUtil.getCurrentTimeMillis());
        suggestionsDaoRecord = null == currStateInFile ? new SuggestionsDaoRecord(
                timeUtil.getCurrentTimeMillis(), new HashMap<Integer, Map<SuggestionType, Collection<SuggestionDaoRecord>>>())
                : currStateInFile;

        // Drops records for dates seven or more days old and persists the result. Each
        // construction therefore writes the state once, even when nothing was removed.
        cleanSuggestions();

        logger.d(TAG, "suggestionsDaoRecord=" + suggestionsDaoRecord);
    }

    /**
     * Returns SUCCESS with a possibly empty list in every case. Nothing is produced unless the
     * ENABLE_SUGGESTION_STOP_AT_HOME build flag is on and the type set, timeline and timeline
     * params are all non-null. Types with no detector fall to the default branch and add nothing.
     */
    @Override
    public ResultData<List<BaseSuggestionData>> getSuggestions(ITimeLine timeLine, EnumSet<SuggestionType> askedSuggestionTypes) {

        logger.d(TAG, "getSuggestions before");
        List<BaseSuggestionData> suggestionsToReturn = new ArrayList<>();

        if (buildPrefs.getBoolean("ENABLE_SUGGESTION_STOP_AT_HOME") &&
                askedSuggestionTypes != null && timeLine != null && timeLine.getParams() != null) {

            for (SuggestionType suggestionType : askedSuggestionTypes) {

                switch (suggestionType) {

                    case STOP_AT_HOME:
                        StopAtHomeSuggestionData stopAtHomeSuggestion = getSuggestionForStopAtHome(timeLine);
                        if (stopAtHomeSuggestion != null) {
                            suggestionsToReturn.add(stopAtHomeSuggestion);
                        }
                        break;

                    default:
                        break;

                }

            }

            // Each candidate is matched by ID against the records stored for its type and date. A
            // stored record with show false removes the candidate. With no stored record, a
            // show-true record is added and the suggestion is audited, so auditing happens once
            // per ID, type and date. A stored shown record keeps the candidate without further
            // action. Removal goes through the iterator so entries can be deleted while the list
            // is walked.
            if (!suggestionsToReturn.isEmpty()) { // suggestions that their ID is blocked by the user shouldn't be returned
                Iterator<BaseSuggestionData> iterator = suggestionsToReturn.iterator();

                while (iterator.hasNext()) {
                    boolean existsInDao = false;
                    boolean show = true;
                    BaseSuggestionData baseSuggestionData = iterator.next();
                    // May return null when the date has records but none of this type, hence the
                    // null check that follows.
                    Collection<SuggestionDaoRecord> suggestionListInDao = suggestionsDaoRecord.getSuggestions
                            (baseSuggestionData.getSuggestionType(), baseSuggestionData.getShortDate());

                    if (suggestionListInDao != null && !suggestionListInDao.isEmpty()) {

                        for (SuggestionDaoRecord daoSuggestion : suggestionListInDao) {
                            if (daoSuggestion.getID().equals(baseSuggestionData.getID())) {
                                existsInDao = true;
                                show = daoSuggestion.getShow();
                                break;
                            }
                        }
                    }

                    if (!show) {
                        logger.d(TAG, " suggestion is blocked " + baseSuggestionData);
                        iterator.remove();
                    } else if (!existsInDao) {
                        updateSuggestion(baseSuggestionData.getSuggestionType(), baseSuggestionData.getShortDate(), baseSuggestionData.getID(), true); // update dao record (add a new suggestionRecord), then audit
                        auditManager.audit(baseSuggestionData, eAuditLabels.TSO_SUGGESTIONS_AUDIT);
                        logger.d(TAG, " suggestion does not exist in dao - auditing and adding to dao" + baseSuggestionData);
                    } else {
                        logger.d(TAG, " suggestion exists in dao " + baseSuggestionData);
                    }
                }
            }

        }

        ResultData<List<BaseSuggestionData>> retVal = new ResultData<>(ResultCode.SUCCESS, suggestionsToReturn);

        logger.d(TAG, "getSuggestions after");
        return retVal;
    }

    /**
     * Returns the stored record for this ID whose show value equals should, and writes one first
     * only when no such record exists. A written record replaces the held snapshot and is
     * persisted, and a NEW_BLOCKED_SUGGESTION message carrying the ID is posted, whichever show
     * value is written. Calling twice with the same arguments writes and posts once. Example: for
     * an ID stored as shown and then blocked, the lookup with false finds nothing, so a false
     * record is written.
     */
    private SuggestionDaoRecord updateSuggestion(SuggestionType suggestionType, Integer shortDate, String suggestionId,
                                                 boolean should) {

        SuggestionDaoRecord suggestionDaoRecord = suggestionsDaoRecord.getSuggestionFromDao(suggestionType,
                shortDate, suggestionId, should);

        if (suggestionDaoRecord == null) { // suggestion does not exist in dao
            // add a new suggestionRecord in dao table
            suggestionsDaoRecord = suggestionsDaoRecord.updateSuggestion(timeUtil, suggestionType, shortDate, suggestionId, should);
            // Re-reads from the new snapshot so the caller gets the record as stored.
            suggestionDaoRecord = suggestionsDaoRecord.getSuggestionFromDao(suggestionType, shortDate, suggestionId, should);
            suggestionsDao.persistState(suggestionsDaoRecord);

            MessageImpl<InnerMessageType, NewBlockedSuggestionMessage> msg = new MessageImpl<>(InnerMessageType.NEW_BLOCKED_SUGGESTION, new NewBlockedSuggestionMessage(suggestionId));
            internalMessageEngine.addMessage(msg);
        }

        return suggestionDaoRecord;
    }

    /**
     * Records the ID as hidden for that type and date so later getSuggestions calls drop it, then
     * audits the stored record. Returns SUCCESS whatever the outcome.
     */
    @Override
    public Result blockSuggestion(SuggestionType suggestionType, Integer shortDate, String suggestionId) {

        SuggestionDaoRecord suggestionDaoRecord = updateSuggestion(suggestionType, shortDate, suggestionId, false); // update dao record (add a new suggestionRecord), then audit

        auditManager.audit(suggestionDaoRecord, eAuditLabels.TSO_SUGGESTIONS_AUDIT);

        return Result.SUCCESS;
    }

    /**
     * Replaces the snapshot with a pruned one and persists it even when no date was removed.
     */
    @Override
    public Result cleanSuggestions() {

        logger.d(TAG, "cleanSuggestions+");
        suggestionsDaoRecord = suggestionsDaoRecord.cleanSuggestions(timeUtil, logger);
        suggestionsDao.persistState(suggestionsDaoRecord);
        logger.d(TAG, "cleanSuggestions-");

        return Result.SUCCESS;
    }

    /**
     * Returns a suggestion only when all of these hold: the timeline ends at home; the work
     * routine has a specific leave time; and the first stay after the last work stay is neither
     * work nor home, is not the final stay, and starts at least an hour after leaving work. In
     * every other case it returns null.
     */
    private StopAtHomeSuggestionData getSuggestionForStopAtHome(ITimeLine timeLine) {

        StopAtHomeSuggestionData stopAtHomeSuggestion = null;

        if (timeLine != null && timeLine.getParams() != null && timeLine.getParams().getEndPlace() != null &&
                timeLine.getParams().getEndPlace().isHome()) {

            IRoutineObject workRoutineObj = timeLine.getWorkRoutineObject();

            if (workRoutineObj != null && workRoutineObj.getLeaveRoutineTimePrecision() ==
                    RoutineTimePrecision.SPECIFIC_TIME) {

                Long latestLeaveTime = workRoutineObj.getLeaveTime();
                if (latestLeaveTime != null) {

                    List<IStay> tlStays = timeLine.getStays();
                    int startPosOfStaysAfterWork = -1;

                    // Scans backwards from the second-to-last stay. With fewer than two stays the
                    // loop does not run and the index stays -1, so no suggestion is built.
                    for (int i = tlStays.size() - 2; i >= 0; i--) { // assuming last tlStay is home and tlStays.size() is at least 2
                        IStay stay = tlStays.get(i);
                        if (stay.getPlace() != null && stay.getPlace().isWork()) { // found last stay at work
                            startPosOfStaysAfterWork = i + 1;
                            break;
                        }
                    }

                    // The upper bound rejects the case where the stay after work is itself the
                    // final stay.
                    if (startPosOfStaysAfterWork != -1 && startPosOfStaysAfterWork < tlStays.size() - 1) { // should find at least 2 stays: last at work & first after it

                        IStay stayAfterWork = tlStays.get(startPosOfStaysAfterWork);
                        ITask lastTaskAtWork = timeLine.findLastTask(new TypeAndPlaceCriteria(workRoutineObj.getPlace(),
                                EnumSet.of(TaskType.BE, TaskType.CALENDAR)));

                        if (lastTaskAtWork != null) {
                            // Example: the routine leave time is 17:00 and the last BE or CALENDAR
                            // task at the work place ends at 17:45, so leaving is taken as 17:45.
                            // A stay starting at 18:30 is then only 45 minutes later and yields
                            // nothing, while one starting at 18:45 qualifies.
                            latestLeaveTime = Math.max(latestLeaveTime, lastTaskAtWork.getTimeInterval().getEnd()); // use end time of last task at work if it is later than RoutineObject.leaveTime
                        }

                        // at least INTERVAL_TO_SHOW_STOP_AT_HOME between leaving work and the start of the stay after work
                        if (stayAfterWork.getPlace() != null && !stayAfterWork.getPlace().isWork() && !stayAfterWork.getPlace().isHome() &&
                                (stayAfterWork.getTimeInterval().getStart() - latestLeaveTime >= INTERVAL_TO_SHOW_STOP_AT_HOME)) {
                            // The work stay just before the stay after work supplies the
                            // suggestion's start time and place.
                            long startTimeOfLastStayBeforeStayAfterWork = tlStays.get(startPosOfStaysAfterWork - 1).getTimeInterval().getStart();
                            TSOPlace placeOfLastStayBeforeStayAfterWork = tlStays.get(startPosOfStaysAfterWork - 1).getPlace();
                            // The short date is the day count since the epoch of startOfDayTime
                            // applied to the timeline start, which is the same key the stored
                            // records are grouped by.
                            stopAtHomeSuggestion = new StopAtHomeSuggestionData(startTimeOfLastStayBeforeStayAfterWork,
                                    placeOfLastStayBeforeStayAfterWork, latestLeaveTime, timeLine.getParams().getEndPlace(),
                                    (int) TimeUnit.MILLISECONDS.toDays(timeUtil.startOfDayTime(timeLine.getParams().getStartTime())),
                                    timeLine.getParams().getStartTime());
                            logger.d(TAG, "getSuggestionForStopAtHome returning " + stopAtHomeSuggestion);
                        }

                    }

                }

            }

        }

        return stopAtHomeSuggestion;
    }

}
