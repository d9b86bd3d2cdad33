/*
 * Keeps the set of user-defined places the user is visiting as a VisitedPlaces state, driven by
 * the places engine's visit start and end callbacks and by an exact alarm. Visits whose place is
 * not user-defined are dropped. Visits of any confidence but Low are published at once. Low ones
 * wait as candidates until they are five minutes old, and only while no current engine visit has
 * better than Low confidence. Each callback stores a start or end batch and signals a change, and
 * updateData folds the batches into a new copy of the state and clears them. All three callbacks
 * take one lock.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlaceConfidence;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VipStateDataProvider extends AStateDataProvider implements ITSOAlarmListener, IVisitInPlaceListener, IVipStateDataProvider {

    private final static String TAG = VipStateDataProvider.class.getSimpleName();
    /**
     * Age in milliseconds (5 minutes) that a Low-confidence candidate must reach before it is
     * promoted into the state; also the base of the alarm delay.
     */
    private static final long LOW_CONFIDENCE_DELAY = 5*60*1000;
    /**
     * Taken by onVisitInPlaceStart, onVisitInPlaceEnd and onAlarm, so candidates, the alarm fields
     * and the pending batches change under one lock.
     */
    protected final Object lock = new Object();
    protected final ITSOAlarmManager alarmManager;
    protected final ITSOTimeUtil timeUtil;
    protected final ITSOLogger tsoLogger;
    protected final IPlacesEngine placesEngine;
    protected final IPlaceRepoModule placesRepo;

    /**
     * Id of the one pending candidates alarm, or null; a fresh random id per schedule lets onAlarm
     * tell the current alarm from a replaced one.
     */
    protected String alarmId;
    /**
     * Low-confidence visits waiting to ripen; being a set, an equal visit reported twice is kept
     * once, and removal by end visits relies on VisitedPlace equality.
     */
    private Set<VisitedPlace> candidates;
    /**
     * Pending batches that updateData consumes and resets to null; a new callback batch replaces
     * one not yet applied.
     */
    private Collection<VisitedPlace> endVisits;
    private Collection<VisitedPlace> startVisits;
    /**
     * Timestamp of the candidate the pending alarm was scheduled for, not its fire time; used to
     * decide whether an older candidate needs an earlier alarm.
     */
    private Long alarmTimestamp;

    /**
     * Resolves each dependency from the ClassFactory singleton except the places engine, which
     * comes from TSOPlacesEngine.
     */
    private VipStateDataProvider() {
        this(ClassFactory.getInstance());
    }

    private VipStateDataProvider(final ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITSOLogger.class),
                TSOPlacesEngine.getInstance(), classFactory.resolve(IPlaceRepoModule.class),
                classFactory.resolve(ITSOAlarmManager.class)
        );
    }

    /**
     * Seeds the state from visits already in progress before registering for callbacks. With a
     * null engine nothing is seeded or registered.
     */
    public VipStateDataProvider(final ITSOTimeUtil timeUtil, final ITSOLogger tsoLogger, final IPlacesEngine placesEngine,
                                final IPlaceRepoModule placeRepoModule, final ITSOAlarmManager alarmManager) {
        this.alarmManager = alarmManager;
        this.timeUtil = timeUtil;
        this.tsoLogger = tsoLogger;
        this.placesEngine = placesEngine;
        this.placesRepo = placeRepoModule;
        if (placesEngine != null) {
            final Collection<VisitedPlace> currentVisits = placesEngine.getCurrentVisitsInPlace();
            if (currentVisits != null && !currentVisits.isEmpty()) {
                // Copied because filterNonSemanticPlaces removes through the iterator and must not
                // alter the engine's collection.
                final Collection<VisitedPlace> copy = new LinkedList<>(currentVisits);
                filterNonSemanticPlaces(copy);
                this.startVisits = filterStartedVisitsAndSetCandidates(copy);
                if(startVisits != null && !startVisits.isEmpty()) {
                    updateData();
                }
            }
            // If the engine reported a collection, even an empty one, but nothing qualified, an
            // empty timestamped state is published; a null collection leaves m_data unset.
            if (m_data == null) {
                if (currentVisits != null) {
                    m_data = new UserStateData<>(new VisitedPlaces(), this.timeUtil.getCurrentTimeMillis());
                }
            }
            placesEngine.registerVisitedPlaceListener(this);
        }
    }

    private void filterNonSemanticPlaces(final Collection<VisitedPlace> collection) {
        if (collection != null) {
            final Iterator<VisitedPlace> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final VisitedPlace visitedPlace = iterator.next();
                if (!isSemanticVisitedPlace(visitedPlace)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * True only for a non-null visit whose place id is non-null and has source USER_DEFINED.
     */
    private boolean isSemanticVisitedPlace(final VisitedPlace vip) {
        boolean result = false;
        if (vip != null) {
            final PlaceID placeID = vip.getPlaceId();
            if (placeID != null && placeID.getSourceDataType() == SourceDataType.USER_DEFINED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * this method is being called by the places engine, so must be synchronized
     *
     * @param vipStarts VisitedPlaces that the user just entered to
     */
    @Override
    public void onVisitInPlaceStart(final Collection<? extends VisitedPlace> vipStarts) {
        synchronized (lock) {
            if (vipStarts != null && !vipStarts.isEmpty()) {
                //must copy the collection first!!
                final Collection<VisitedPlace> copy = new LinkedList<>(vipStarts);
                filterNonSemanticPlaces(copy);
                // A batch left empty by filtering leaves candidates and the alarm untouched; a
                // non-empty one may clear them.
                if (!copy.isEmpty()) {
                    startVisits = filterStartedVisitsAndSetCandidates(copy);
                    if(startVisits != null && !startVisits.isEmpty()) {
                        onDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Splits a batch into visits to publish now, returned or null if none, and Low-confidence
     * candidates. Low visits become candidates only when the best confidence among all current
     * engine visits is null or Low and no non-Low visit came earlier in the batch. A non-Low visit
     * also discards candidates gathered before it. Example: [Low A, non-Low B, Low C] returns [B],
     * leaves no candidates, and so clears stored ones and cancels the alarm.
     */
    public Collection<VisitedPlace> filterStartedVisitsAndSetCandidates(Collection<VisitedPlace> vips) {
        Collection<VisitedPlace> result = null;
        Collection<VisitedPlace> candidates = null;
        VisitedPlaceConfidence bestConfidence = getCurrentBestConfidence();
        boolean considerCandidates = bestConfidence == null || bestConfidence == VisitedPlaceConfidence.Low;
        for (VisitedPlace vip : vips) {
            final VisitedPlaceConfidence vipConfidence = vip.getConfidence();
            if (vipConfidence != VisitedPlaceConfidence.Low) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                candidates = null;
                result.add(vip);
            } else if(considerCandidates && (result == null || result.isEmpty())) {
                if (candidates == null) {
                    candidates = new ArrayList<>();
                }
                candidates.add(vip);
            }
        }
        // A call that yields no candidates drops every stored candidate, not just this batch's,
        // and cancels the alarm.
        if(candidates != null && !candidates.isEmpty()) {
          addCandidates(candidates);
        } else {
          clearCandidates();
        }
        return result;
    }

    /**
     * Merges into the set, creating it on first use, then recomputes the alarm; null or empty
     * input changes nothing.
     */
    public void addCandidates(Collection<VisitedPlace> vipCandidates) {
        if(vipCandidates != null && !vipCandidates.isEmpty()) {
            if(candidates == null) {
                candidates = new HashSet<>();
            }
            candidates.addAll(vipCandidates);
            updateAlarm();
        }
    }

    /**
     * Keeps a single alarm aimed at the oldest candidate, replacing it only when none is set or
     * the oldest candidate is older than the one it targets. The delay is the time left until that
     * candidate is five minutes old, floored at one minute. A candidate from 2 minutes ago gives 3
     * minutes, and one from 10 minutes ago gives max(-5, 1) = 1 minute.
     */
    private void updateAlarm() {
        if(candidates == null || candidates.isEmpty()) {
            cancelAlarm();
        } else {
            final VisitedPlace vip = findOldestVip(candidates);
            final long ts = vip.getTimeStamp();
            if(alarmTimestamp == null || ts < alarmTimestamp) {
                cancelAlarm();
                alarmId = UUID.randomUUID().toString();
                alarmTimestamp = ts;
                long lowConfidenceAlarmDelay = Math.max(ts - timeUtil.getCurrentTimeMillis()+LOW_CONFIDENCE_DELAY, TimeUnit.MINUTES.toMillis(1));
                tsoLogger.d(TAG, "Candidates alarm delay set to " + lowConfidenceAlarmDelay/1000 + " secs");
                alarmManager.setExactAlarm(this, null, alarmId, null, lowConfidenceAlarmDelay);
            }
        }
    }

    /**
     * Linear scan for the smallest timestamp; on a tie the first seen wins; null for null or empty
     * input.
     */
    private VisitedPlace findOldestVip(Collection<VisitedPlace> vips) {
        VisitedPlace oldest = null;
        if(vips != null) {
            for(VisitedPlace vip : vips) {
                if(oldest == null || oldest.getTimeStamp() > vip.getTimeStamp()) {
                    oldest = vip;
                }
            }
        }
        return oldest;
    }

    /**
     * Cancels through the alarm manager only if an alarm was set, then resets both fields so the
     * next updateAlarm schedules anew.
     */
    private void cancelAlarm() {
        if(alarmId != null) {
            alarmManager.cancelAlarm(this, alarmId);
        }
        alarmTimestamp = null;
        alarmId = null;
    }

    private void clearCandidates() {
        candidates = null;
        cancelAlarm();
    }

    /**
     * A matching id means the current alarm fired, so its fields are cleared without cancelling
     * and updateAlarm schedules for the oldest remaining candidate. A stale id leaves the current
     * alarm in place. Ripe visits become the start batch, and a change is signalled only if there
     * are any.
     */
    @Override
    public void onAlarm(String action, String alarmId, String extra) {
        synchronized (lock) {
            if(alarmId != null && alarmId.equals(this.alarmId)) {
                this.alarmId = null;
                alarmTimestamp = null;
            }
            startVisits = removeRipeCandidates();
            updateAlarm();
            if(startVisits != null && !startVisits.isEmpty()) {
                onDataChanged();
            }
        }
    }

    /**
     * Moves out every candidate at least LOW_CONFIDENCE_DELAY old, boundary included. A candidate
     * 2 minutes old gets a 3-minute alarm, and if that fires on time it is exactly 5 minutes old
     * and counts as ripe. Returns an empty list, never null.
     */
    private Collection<VisitedPlace> removeRipeCandidates() {
        Collection<VisitedPlace> result = new ArrayList<>();
        if(candidates != null && !candidates.isEmpty()) {
            long ts = timeUtil.getCurrentTimeMillis() - LOW_CONFIDENCE_DELAY;
            for(VisitedPlace vip : candidates) {
                if(vip.getTimeStamp() <= ts) {
                    result.add(vip);
                }
            }
            candidates.removeAll(result);
        }
        return result;
    }

    /**
     * Highest confidence among all visits the engine reports, semantic or not, ranked by enum
     * ordinal so later-declared constants rank higher. Null confidences are skipped, and null
     * means none. placesEngine must be non-null.
     */
    public VisitedPlaceConfidence getCurrentBestConfidence() {
        VisitedPlaceConfidence result = null;
        final Collection<VisitedPlace> currentVisits = placesEngine.getCurrentVisitsInPlace();
        if (currentVisits != null && !currentVisits.isEmpty()) {
            for (VisitedPlace vip : currentVisits) {
                final VisitedPlaceConfidence oldResult = result;
                if(isHigherConfidence(vip.getConfidence(), result)) {
                    result = vip.getConfidence();
                } else {
                    result = oldResult;
                }
            }
        }
        return result;
    }

    /**
     * True when confidence is non-null and there is no previous value or its ordinal is strictly
     * greater; equal ranks return false, so the first of them is kept.
     */
    private boolean isHigherConfidence(VisitedPlaceConfidence confidence, VisitedPlaceConfidence oldConfidence) {
        boolean result = true;
        if(confidence == null) {
            result = false;
        } else if(oldConfidence != null && confidence.ordinal() <= oldConfidence.ordinal()) {
            result = false;
        }
        return result;
    }

    /**
     * this method is being called by the places engine, so must be synchronized
     *
     * @param vipEnds VisitedPlaces that the user just exited from
     */
    @Override
    public void onVisitInPlaceEnd(final Collection<? extends VisitedPlace> vipEnds) {
        synchronized (lock) {
            if (vipEnds != null && !vipEnds.isEmpty()) {
                //must copy the collection first!!
                final Collection<VisitedPlace> copy = new LinkedList<>(vipEnds);
                filterNonSemanticPlaces(copy);
                if (!copy.isEmpty()) {
                    endVisits = copy;
                    // Ended visits stop waiting as candidates and so can never ripen into start
                    // visits; the alarm is then recomputed for what remains.
                    if (candidates != null && !candidates.isEmpty()) {
                        candidates.removeAll(endVisits);
                    }
                    updateAlarm();
                    // Signalled even when no ended place is in the state; the update then just
                    // removes nothing.
                    onDataChanged();
                }
            }
        }
    }

    /**
     * update m_data with the start/end visits
     */
    @Override
    protected void updateData() {
        // Adds start place ids not already present to a new VisitedPlaces built from the previous
        // data, then removes end place ids. A place in both pending batches ends up absent. Both
        // batches are reset so each is applied once, and the timestamp is renewed even when
        // nothing changed.
        if (placesEngine != null) {
            final VisitedPlaces vips;
            if (m_data != null) {
                VisitedPlaces data = (VisitedPlaces) m_data.getData();
                vips = new VisitedPlaces(data);
            } else {
                vips = new VisitedPlaces();
            }
            if (startVisits != null && !startVisits.isEmpty()) {
                //in case we have started visits, update the data with the collection of VisitedPlaces
                for (VisitedPlace visitStarting : startVisits) {
                    PlaceID placeId = visitStarting.getPlaceId();
                    if (placeId != null && !vips.contains(placeId)) {
                        vips.add(placeId);
                    }
                }
                startVisits = null;
            }

            if (endVisits != null && !endVisits.isEmpty()) {
                //in case we have ended visits, update the data itself
                for (VisitedPlace visitEnding : endVisits) {
                    PlaceID placeId = visitEnding.getPlaceId();
                    if (placeId != null) {
                        vips.remove(placeId);
                    }
                }
                endVisits = null;
            }
            m_data = new UserStateData<>(vips, timeUtil.getCurrentTimeMillis());
        }
    }
}
