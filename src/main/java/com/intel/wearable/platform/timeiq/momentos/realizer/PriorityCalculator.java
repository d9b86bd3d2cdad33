/*
 * Assigns a LOW, MEDIUM or HIGH priority to one moment from its SortData and the shared
 * MomentStateCtx. calcPriority starts at LOW and gives HIGH to NOW moments active under ten
 * minutes. Otherwise it branches on interest type: WHAT_NEXT reads the next task through SxiUtils,
 * and WEATHER looks visited places up in the place repository. Realizer calls it once per
 * SortData, after that SortData's display data and active moment are set.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentType;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.SortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.WhatNextSortData;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskStatus;
import com.intel.wearable.platform.timeiq.sinc.sxi.TaskSxiData;

import java.util.concurrent.TimeUnit;

public class PriorityCalculator {
    /**
     * In milliseconds, compared with the current time minus the active start time: 10 minutes is
     * 600,000 ms.
     */
    private final static long ACTIVE_MOMENT_MILLISECONDS_HIGH_PRIORITY = TimeUnit.MINUTES.toMillis(10); // if active moment is less than 10 minutes - it is HIGH priority
    /**
     * In minutes, the unit returned by SxiUtils.timeToStartMinutes: 240 minutes is four hours.
     */
    private final static long WHAT_NEXT_MINUTES_MEDIUM_PRIORITY = 4 * 60;   // what next is medium if tasks is less than 4 hours future
    private final static long WHAT_NEXT_MINUTES_HIGH_PRIORITY = 15; // what next is high if task is less than 15 minutes in the future

    private final SxiUtils sxiUtils;
    private final IPlaceRepoModule placeRepoModule;

    public PriorityCalculator() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves both collaborators from the factory; the no-argument constructor does the same with
     * the shared ClassFactory instance.
     */
    public PriorityCalculator( ClassFactory cf ) {
       this( cf.resolve(SxiUtils.class), cf.resolve(IPlaceRepoModule.class));
    }

    public PriorityCalculator( SxiUtils sxiUtils , IPlaceRepoModule placeRepoModule ) {
        this.sxiUtils = sxiUtils;
        this.placeRepoModule = placeRepoModule;
    }


    /**
     * The branches are exclusive and checked in order. A NOW moment within latency is HIGH
     * whatever its interest, while a NOW moment past latency falls through to its interest type.
     * Interest types with no branch, such as TEXT, stay LOW.
     */
    public MomentPriority calcPriority(SortData sortData, MomentStateCtx momentStateCtx) {
        MomentPriority priority = MomentPriority.LOW;
        MomentType momentType = sortData.getMomentType();
        InterestType interestType = sortData.getInterestType();

        // Both times are in milliseconds; e.g. current 1,000,000 with active start 700,000 gives
        // 300,000, which is under the 600,000 limit, so the moment counts as within latency.
        long activeTimeDelta = (momentStateCtx.getCurrentTime() - sortData.getActiveStartTime());
        boolean isWithinLatencyTime = activeTimeDelta < ACTIVE_MOMENT_MILLISECONDS_HIGH_PRIORITY;

        if (momentType == MomentType.NOW && isWithinLatencyTime) {
            priority = MomentPriority.HIGH;
        } else if ( interestType == InterestType.NOTE ) {
            //note type moments are High only if within Note trigger latency. so continuos note enter will not set high!
            if (isWithinLatencyTime) {
                priority = MomentPriority.HIGH;
            } else {
                priority = MomentPriority.MEDIUM;
            }
        } else if ( interestType == InterestType.WHAT_NEXT) {
            // For WHAT_NEXT the SortData must be a WhatNextSortData or this cast throws; without a
            // next task the moment stays LOW.
            SxiData sxiData = ((WhatNextSortData)sortData).getSxiData();
            TaskSxiData nextTask = sxiData.getNextTask();
            if ( nextTask != null ) {
                TaskStatus taskStatus = nextTask.getStatus();
                long minToTaskStart = sxiUtils.timeToStartMinutes( nextTask );

                // A task already ON_THE_WAY is HIGH regardless of its start time; the later checks
                // run only while priority is still LOW.
                if ( taskStatus == TaskStatus.ON_THE_WAY ) {
                    priority = MomentPriority.HIGH;
                }
                if ( priority == MomentPriority.LOW ) {
                    // Long.MIN_VALUE is treated as no known start time, so the time-based checks
                    // are skipped.
                    if ( (minToTaskStart != Long.MIN_VALUE) ) {
                        // E.g. 10 minutes ahead is HIGH and 100 minutes ahead is MEDIUM. A task
                        // that started 30 minutes ago (-30) fails the non-negative test but is
                        // within 240, so it is MEDIUM. A task 300 minutes ahead stays LOW.
                        if ( (minToTaskStart <= WHAT_NEXT_MINUTES_HIGH_PRIORITY) && (minToTaskStart >= 0)) {
                            priority = MomentPriority.HIGH;
                        } else if ( minToTaskStart <= WHAT_NEXT_MINUTES_MEDIUM_PRIORITY){
                            priority = MomentPriority.MEDIUM;
                        }
                    }
                }
                // Still LOW here means no near task; in the evening or at night it rises to MEDIUM
                // if tomorrow's summary counts at least one event.
                if (priority == MomentPriority.LOW) {
                    TimedData<TimeRangeType> partOfDay = momentStateCtx.getPartOfDay();
                    if (partOfDay != null) {
                        TimeRangeType tod = partOfDay.getData();
                        if (tod == TimeRangeType.EVENING || tod == TimeRangeType.NIGHT) {
                            boolean tomorrowHasTasksOrEvents = (sxiData.tomorrowsSummary.getNumOfEvents() > 0);
                            if (tomorrowHasTasksOrEvents){
                                priority = MomentPriority.MEDIUM;
                            }
                        }
                    }
                }
            }
        } else if ( interestType == InterestType.WEATHER) {
            // MEDIUM when it is early morning or morning and a visited place is home; otherwise
            // the moment stays LOW.
            boolean momentLocWasHomeEarlyMorning = isMomentLocWasHomeEarlyMorning( momentStateCtx );
            if (momentLocWasHomeEarlyMorning) {
                priority = MomentPriority.MEDIUM;
            }
        } else if ( interestType == InterestType.MUSIC_PLAYER) {
            if (momentStateCtx != null ) {
                TimedData<Boolean> isPlaying = momentStateCtx.isPlayingMusic();
                // MEDIUM only when a playing state is present and reports true.
                if ( (isPlaying != null) && isPlaying.getData() ) {
                    priority = MomentPriority.MEDIUM;
                }
            }
        } else if ( interestType == InterestType.NOTIFICATIONS) {
            // if notifications has a moment, always give it HIGH Priority
            priority = MomentPriority.HIGH;
        } else if ( interestType == InterestType.FIT) {
            // fit is always MEDIUM
            priority = MomentPriority.MEDIUM;
        } else if ( interestType == InterestType.NEWS) {
            // news is always MEDIUM
            priority = MomentPriority.MEDIUM;
        }

        return priority;
    }

    /**
     * Returns true only when the part of day is EARLY_MORNING or MORNING and at least one visited
     * place resolves in the place repository to a home place. A missing context, part of day or
     * visited places, or a failed lookup, yields false.
     */
    private boolean isMomentLocWasHomeEarlyMorning(MomentStateCtx momentStateCtx ) {
        boolean ret = false;

        if ( momentStateCtx != null ) {
            TimedData<TimeRangeType> partOfDay = momentStateCtx.getPartOfDay();
            TimedData<VisitedPlaces> visitedPlaces = momentStateCtx.getVisitedPlaces();
            if ( (partOfDay != null) && (visitedPlaces != null ) ) {
                TimeRangeType pod = partOfDay.getData();
                if (pod == TimeRangeType.EARLY_MORNING || pod == TimeRangeType.MORNING) {
                    VisitedPlaces vp = visitedPlaces.getData();
                    if (vp != null) {
                        // Each place costs one repository lookup; the loop stops at the first home
                        // found.
                        for (PlaceID id : vp) {
                            ResultData<TSOPlace> placeRes = placeRepoModule.getPlace(id);
                            if (placeRes.isSuccess() && (placeRes.getData() != null) && placeRes.getData().isHome()) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
}
