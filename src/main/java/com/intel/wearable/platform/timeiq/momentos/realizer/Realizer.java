/*
 * Turns the current active moments into prioritized display entries. getDisplayData takes the
 * ActiveMoments snapshot and fetches display data once per distinct interest from the matching
 * provider (notes, weather, timeline Sxi, media player, notifications, fit, news). It wraps each
 * moment in a type-specific SortData whose priority comes from PriorityCalculator, then sorts with
 * the injected comparator. Finally it merges entries that share an interest into one RealizedData.
 * The constructor initializes the text producer for the glasses target before any Sxi text is
 * generated.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.media.IMediaPlayer;
import com.intel.wearable.platform.timeiq.common.media.MediaContent;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.fit.FitData;
import com.intel.wearable.platform.timeiq.fit.IFitProvider;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsModelProvider;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherModelProvider;
import com.intel.wearable.platform.timeiq.momentos.ActiveMoment;
import com.intel.wearable.platform.timeiq.momentos.ActiveMoments;
import com.intel.wearable.platform.timeiq.momentos.ActiveMomentsProvider;
import com.intel.wearable.platform.timeiq.momentos.interests.Interest;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.momentos.interests.UserNoteInterest;
import com.intel.wearable.platform.timeiq.momentos.moments.MomentStateCtx;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.DisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.FitDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.MediaDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.NewsDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.NotificationsDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.UserNoteDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.WeatherDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.WhatNextDisplayData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.FitSortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.MediaSortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.NotificationsSortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.SortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.UserNoteSortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.WeatherSortData;
import com.intel.wearable.platform.timeiq.momentos.realizer.sortdata.WhatNextSortData;
import com.intel.wearable.platform.timeiq.news.NewsModel;
import com.intel.wearable.platform.timeiq.notifications.INotificationsProvider;
import com.intel.wearable.platform.timeiq.notifications.NotificationData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiActionProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiData;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiDataProducer;
import com.intel.wearable.platform.timeiq.sinc.sxi.SxiUtils;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiDesc;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiFormat;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiTarget;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiTextConstants;
import com.intel.wearable.platform.timeiq.sinc.sxi.text.SxiTextProducer;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.platform.timeiq.usernote.IUserRichNotesManagerModule;
import com.intel.wearable.platform.timeiq.weather.model.WeatherModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module responsible for value add to registered Moments. i.e. get the data according to which moment was triggered
 */
public class Realizer implements IRealizer {
    private static final String TAG = "Realizer";

    private final ITimeLineManager timeLineManager;
    private final IUserRichNotesManagerModule userRichNotesManagerModule;
    private final IWeatherModelProvider weatherModelProvider;
    private final INewsModelProvider newsModelProvider;
    private final ITSOLogger logger;
    private final SxiTextProducer sxiTextProducer;
    private final SxiDataProducer sxiDataProducer;
    private final SxiActionProducer sxiActionProducer;
    private final SxiUtils sxiUtils;
    private final ActiveMomentsProvider momentsProvider;
    private final PriorityCalculator priorityCalculator;
    private final ITSOTimeUtil timeUtil;
    private final IMediaPlayer mediaPlayer;
    /**
     * Orders SortData in getDisplayData; the ClassFactory constructor passes the reverse of
     * SortDataComparator, so higher priority comes first.
     */
    private final Comparator<SortData> sortDataComparator;
    private final INotificationsProvider notificationsProvider;
    private final IFitProvider fitProvider;


    /**
     * Every collaborator is injected; sxiFormat is used only to initialize sxiTextProducer here
     * and is not kept.
     */
    public Realizer(IUserRichNotesManagerModule userRichNotesManagerModule, ITimeLineManager timeLineManager,
                    IWeatherModelProvider weatherModelProvider, ActiveMomentsProvider momentsProvider,
                    ITSOTimeUtil timeUtil,ITSOLogger logger,
                    SxiDataProducer sxiDataProducer, SxiTextProducer sxiTextProducer, SxiActionProducer sxiActionProducer,
                    SxiUtils sxiUtils, IMediaPlayer mediaPlayer,
                    PriorityCalculator priorityCalculator, INotificationsProvider notificationsProvider,
                    IFitProvider fitProvider, INewsModelProvider newsModelProvider,
                    SxiFormat sxiFormat, Comparator<SortData> sortDataComparator) {
        this.sxiTextProducer = sxiTextProducer;
        this.userRichNotesManagerModule = userRichNotesManagerModule;
        this.timeLineManager = timeLineManager;
        this.weatherModelProvider = weatherModelProvider;
        this.momentsProvider = momentsProvider;
        this.sxiDataProducer = sxiDataProducer;
        this.timeUtil = timeUtil;
        this.logger = logger;
        this.priorityCalculator = priorityCalculator;
        this.sxiActionProducer = sxiActionProducer;
        this.sxiUtils = sxiUtils;
        this.mediaPlayer = mediaPlayer;
        this.sortDataComparator = sortDataComparator;
        this.notificationsProvider = notificationsProvider;
        this.fitProvider = fitProvider;
        this.newsModelProvider = newsModelProvider;

        // Sets the text producer up for the glasses target with the given format before
        // getDisplayData uses it for WHAT_NEXT text.
        sxiTextProducer.init(SxiTarget.GLASSES, sxiFormat, new SxiTextConstants());
    }

    public Realizer() {
        this( ClassFactory.getInstance());
    }

    /**
     * Default wiring: each collaborator is resolved from the factory except the format, which is
     * built from the factory. The comparator reverses SortDataComparator: higher priority first,
     * then later sort time, then the larger comparison string.
     */
    public Realizer( ClassFactory cf) {
        this( cf.resolve(IUserRichNotesManagerModule.class),
                cf.resolve(ITimeLineManager.class),
                cf.resolve(IWeatherModelProvider.class),
                cf.resolve(ActiveMomentsProvider.class),
                cf.resolve(ITSOTimeUtil.class),
                cf.resolve(ITSOLogger.class),
                cf.resolve(SxiDataProducer.class),
                cf.resolve(SxiTextProducer.class),
                cf.resolve(SxiActionProducer.class),
                cf.resolve(SxiUtils.class),
                cf.resolve( IMediaPlayer.class),
                cf.resolve( PriorityCalculator.class),
                cf.resolve(INotificationsProvider.class),
                cf.resolve(IFitProvider.class),
                cf.resolve( INewsModelProvider.class),
                new SxiFormat( cf),
                Collections.reverseOrder( new SortDataComparator()));
    }

    @Override
    public List<RealizedData> getDisplayData() {
        // Display data is fetched and priorities are computed anew on each call; nothing is kept
        // between calls.
        List<SortData> sortDataFromProviders = getSortDataFromProviders(momentsProvider.getActiveMoments());
        // With the default comparator a HIGH entry precedes any MEDIUM one. Between two MEDIUM
        // entries with sort times 500 and 900, the 900 one comes first.
        Collections.sort(sortDataFromProviders, sortDataComparator);

        return extractDisplayData( sortDataFromProviders );
    }

    /**
     * Groups the sorted SortData by interest, keeping the sorted position of each interest's first
     * occurrence. That first entry supplies the group's priority and display data, and later
     * entries only add their active moments. E.g. sorted [A-high, B-medium, A-low] yields two
     * results: A at HIGH holding both A moments, then B.
     */
    private List<RealizedData> extractDisplayData(List<SortData> sortDataList) {
        List<RealizedData> displayData = new ArrayList<>();

        // Keyed on Interest, so grouping depends on Interest's equals and hashCode.
        Map<Interest, RealizedData> interestRealizedDataMap = new HashMap<>();
        for (SortData sortData : sortDataList) {
            Interest interest = sortData.getInterest();

            RealizedData realizedData = interestRealizedDataMap.get( interest );
            if ( realizedData == null ) {
                // The priority here was set by PriorityCalculator in getSortDataFromProviders.
                realizedData = new RealizedData (sortData.getActiveMoment(), sortData.getPriority() , sortData.getDisplayData());
                displayData.add( realizedData );
                interestRealizedDataMap.put( interest , realizedData );
            } else {
                realizedData.addActiveMoment( sortData.getActiveMoment());
            }
        }
        return displayData;
    }

    /**
     * Returns null when the interest type has no data here (TEXT), when a provider returns nothing
     * or fails, or when there are no notifications. The caller then drops the moment.
     */
    private DisplayData getDisplayDataFromProviders(Interest interest) {
        DisplayData displayData = null;

        InterestType interestType = interest.getInterestType();
        switch (interestType) {
            case TEXT: {

            }
            break;
            case NOTE: {
                UserNoteInterest noteInterest = (UserNoteInterest) interest;
                // getData is read before the success check; the check below decides whether it is
                // used.
                ResultData<UserRichNote> note = userRichNotesManagerModule.get( noteInterest.getNoteId() );
                UserRichNote richNote = note.getData();
                if ( note.isSuccess() && (richNote != null) ) {
                    displayData = new UserNoteDisplayData( richNote ) ;
                } else {
                    logger.e(TAG, "failed to get note " + noteInterest.getNoteId()+ " error " + note.getMessage() );
                }
            }
            break;
            case WEATHER: {
                WeatherModel weatherModel = weatherModelProvider.generateModel();
                if ( weatherModel != null ) {
                    displayData = new WeatherDisplayData( weatherModel );
                } else {
                    logger.e(TAG, "failed to get weather from provider" );
                }
            }
            break;
            case WHAT_NEXT: {
                IMultiDayTimeLine multiDayTimeLine = timeLineManager.getMultiDayTimeLine();
                if ( multiDayTimeLine != null ) {
                    // Builds the Sxi snapshot from the multi-day timeline at the current time.
                    // getMeaningOfTime then fills the empty SxiDesc, and both go into the display
                    // data.
                    SxiData sxiData = sxiDataProducer.getSxi(multiDayTimeLine, timeUtil.getCurrentTimeMillis(), false);
                    SxiDesc sxiDesc = new SxiDesc();
                    sxiTextProducer.getMeaningOfTime(sxiData, sxiDesc);
                    displayData = new WhatNextDisplayData(sxiDesc, sxiData);
                } else {
                    logger.w(TAG, "timeline is null - no what next data");
                }
            }
            break;
            case MUSIC_PLAYER: {
                MediaContent playedContent = mediaPlayer.getPlayedContent();
                // Created even if the player reports no content, so a MUSIC_PLAYER moment always
                // gets display data.
                displayData = new MediaDisplayData( playedContent);
            }
            break;
            case NOTIFICATIONS: {
                List<NotificationData> notifications = notificationsProvider.getNotifications();
                if (notifications != null) {
                    // An empty list gives null without logging, so the moment is dropped without
                    // an error; only a null list is logged.
                    if (notifications.size() > 0) {
                        displayData = new NotificationsDisplayData(notifications);
                    }
                } else {
                    logger.e(TAG, "failed to get notifications from provider" );
                }
            }
            break;
            case FIT:
                FitData fitData = fitProvider.getFitData();
                if ( fitData != null ) {
                    displayData = new FitDisplayData( fitData );
                } else {
                    logger.e(TAG, "failed to get fit from provider" );
                }
                break;
            case NEWS: {
                NewsModel model = newsModelProvider.generateModel();
                if ( model != null ){
                    displayData = new NewsDisplayData( model);
                } else {
                    logger.e(TAG, "failed to get News from provider" );
                }
            }
            break;
        }
        return displayData;
    }

    /**
     * Builds one SortData per active moment that has both display data and a SortData type;
     * returns an empty list when activeMoments is null.
     */
    private List<SortData> getSortDataFromProviders(ActiveMoments activeMoments) {
        List<SortData> sortDataList = new ArrayList<>();

        if (activeMoments != null) {
            Set<ActiveMoment> moments = activeMoments.getMoments();
            // The same state context is used for every moment's priority in this call.
            MomentStateCtx momentStateCtx = activeMoments.getStateCtx();
            // Per-call cache, so moments sharing an interest reach the provider once. Null results
            // are not cached, so a failed interest is retried for each of its moments.
            Map<Interest, DisplayData> dataCache = new HashMap<>();
            // Iteration follows the set's order; the later sort removes that dependence except for
            // entries the comparator ranks equal.
            for (ActiveMoment am : moments) {
                // The interest comes from the moment's registered moment, so moments registered
                // for the same interest share cached data and, later, one RealizedData.
                Interest interest = am.getRegisteredMoment().getInterest();

                DisplayData displayData;
                if ( dataCache.containsKey( interest )) {
                    displayData = dataCache.get( interest );
                } else {
                    displayData = getDisplayDataFromProviders(interest);
                    if (displayData != null) {
                        dataCache.put( interest, displayData);
                    }
                }

                SortData sortData = null;
                InterestType interestType = interest.getInterestType();
                // Chooses the SortData subclass for each interest type; a case that leaves it
                // null, such as TEXT, means the moment produces no entry.
                switch (interestType) {
                    case TEXT:
                        break;
                    case NOTE:
                        sortData = new UserNoteSortData();
                        break;
                    case WEATHER:
                        sortData = new WeatherSortData();
                        break;
                    case WHAT_NEXT:
                        sortData = new WhatNextSortData();
                        break;
                    case MUSIC_PLAYER:
                        sortData = new MediaSortData();
                        break;
                    case NOTIFICATIONS:
                        sortData = new NotificationsSortData();
                        break;
                    case FIT:
                        sortData = new FitSortData();
                        break;
                    case NEWS:
                        break;
                }

                // Moments lacking either display data or a SortData type are dropped here.
                if ((displayData != null) && (sortData != null)) {
                    sortData.setDisplayData( displayData );
                    sortData.setActiveMoment(am );
                    // Priority is set last because calcPriority reads this sortData, including its
                    // Sxi data when the interest is WHAT_NEXT.
                    sortData.setPriority(priorityCalculator.calcPriority(sortData, momentStateCtx));

                    sortDataList.add(sortData);
                }
            }
        }
        return sortDataList;
    }

}
