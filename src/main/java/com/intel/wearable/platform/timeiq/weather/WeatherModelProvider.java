/*
 * Builds a WeatherModel with up to two Weather entries: the conditions at the device's current
 * location, and a forecast for the next timeline task whose place is more than DISTANCE_LIMIT
 * metres away. generateModel first asks for a location within quality limits read from the SDK
 * default prefs; without one, the model carries only the unit flag. The next far-away task is
 * looked for in today's timeline, then tomorrow's. Its forecast is picked by list index (0 for
 * today, 1 for tomorrow) and by day or night, judged from the task's start. With no such task
 * after 18:00, tomorrow's daytime forecast for home, or else for here, is used, and Fahrenheit
 * values are converted when the user prefers Celsius.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.Criteria;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.time.TimeTriggerUtil;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.ITimeZoneResolver;
import com.intel.wearable.platform.timeiq.internalApi.weather.IBasicWeatherProvider;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherModelProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.weather.model.Weather;
import com.intel.wearable.platform.timeiq.weather.model.WeatherModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherModelProvider implements IWeatherModelProvider {

    private static final String HIGH_LOCATION_MAX_AGE_KEY = "UserStateProviderPrefs.LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER";
    private static final String LOW_LOCATION_ACCURACY_KEY = "UserStateProviderPrefs.LONG_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER";
    private static final int DISTANCE_LIMIT = 1000;

    private static final String TODAY = "today";
    private static final String TOMORROW = "tomorrow";

    private static final String TAG = "WEATHER_MODEL_PROVIDER";

    /**
     * Pairs the chosen task with the TODAY or TOMORROW marker, which later selects the forecast
     * index and the fallback day for the time and title.
     */
    private class TaskAndDayOfWeekPair {
        String daysOfWeek;
        ITask task;

        TaskAndDayOfWeekPair(String daysOfWeek, ITask task) {
            this.daysOfWeek = daysOfWeek;
            this.task = task;
        }
    }

    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private final IBasicWeatherProvider basicWeatherProvider;
    private final long highLocationMaxAge;
    private final long lowLocationAccuracy;
    private final IUserPrefs userPref;
    private final ILocationProvider locationProvider;
    private final ITimeLineManager timeLineManager;
    private final ITimeZoneResolver timeZoneResolver;
    private final IPlaceRepo placeRepo;

    /**
     * Resolves every collaborator from the shared ClassFactory, so those types must be registered
     * there before this is constructed.
     */
    public WeatherModelProvider() {
        this(ClassFactory.getInstance());
    }


    private WeatherModelProvider(ClassFactory classFactory) {
        this(CommonClassPool.getTSOLogger(),
                classFactory.<ITSOTimeUtil>resolve(ITSOTimeUtil.class),
                classFactory.<IBasicWeatherProvider>resolve(IBasicWeatherProvider.class),
                classFactory.<ISdkDefaultPrefs>resolve(ISdkDefaultPrefs.class),
                classFactory.<IUserPrefs>resolve(IUserPrefs.class),
                classFactory.<ILocationProvider>resolve(ILocationProvider.class),
                classFactory.<ITimeLineManager>resolve(ITimeLineManager.class),
                classFactory.<ITimeZoneResolver>resolve(ITimeZoneResolver.class),
                classFactory.<IPlaceRepo>resolve(IPlaceRepo.class)
        );
    }


    private WeatherModelProvider(ITSOLogger logger, ITSOTimeUtil timeUtil, IBasicWeatherProvider basicWeatherProvider, ISdkDefaultPrefs defaultPrefs,
                                 IUserPrefs userPref, ILocationProvider locationProvider, ITimeLineManager timeLineManager, ITimeZoneResolver timeZoneResolver,
                                 IPlaceRepo placeRepo) {
        this.logger = logger;
        this.timeUtil = timeUtil;
        this.basicWeatherProvider = basicWeatherProvider;
        // Both location limits are read once here; later changes to these default prefs do not
        // reach an existing instance.
        this.lowLocationAccuracy = defaultPrefs.getLong(LOW_LOCATION_ACCURACY_KEY);
        this.highLocationMaxAge = defaultPrefs.getLong(HIGH_LOCATION_MAX_AGE_KEY);
        this.userPref = userPref;
        this.locationProvider = locationProvider;
        this.timeLineManager = timeLineManager;
        this.timeZoneResolver = timeZoneResolver;
        this.placeRepo = placeRepo;
    }

    @Override
    public WeatherModel generateModel() {

        // Through WeatherPref, this read also stores false as the default when the pref has never
        // been set.
        boolean isCelsius = WeatherPref.isCelsius(userPref);

        ResultData<TSOPosition> locationResult = locationProvider.getCurrentLocation(new LocationQualityInfo(lowLocationAccuracy, highLocationMaxAge));

        WeatherModel weatherModel = new WeatherModel();
        weatherModel.setIsCelsius(isCelsius);

        // A failed lookup, or one missing the position or its coordinate, skips the next-task
        // forecast and the current weather alike.
        if (locationResult.getResultCode() == ResultCode.SUCCESS && locationResult.getData() != null && locationResult.getData().getCoordinate() != null) {
            final TSOCoordinate currentLocation = locationResult.getData().getCoordinate();
            // Get Next task
            TaskAndDayOfWeekPair nextTaskAndDay = getNextLocationFromTimeLine(currentLocation);
            if (nextTaskAndDay != null && nextTaskAndDay.task.getPlace() != null) {

                ResultData<WeatherForecastResponse> forecastResult = basicWeatherProvider.getForecastWeather(nextTaskAndDay.task.getPlace().getCoordinate());

                // An empty forecast list is treated like a failure and logged.
                if (forecastResult.getResultCode() == ResultCode.SUCCESS && forecastResult.getData() != null &&
                        forecastResult.getData().getForecasts() != null && forecastResult.getData().getForecasts().size() > 0) {

                    Forecast forecast = null;

                    boolean isToday = nextTaskAndDay.daysOfWeek.equals(TODAY);

                    // Index 0 serves a task today and index 1 a task tomorrow; a task tomorrow
                    // with only one entry leaves forecast null, so no next-on-timeline weather is
                    // set.
                    if (isToday) {
                        forecast = forecastResult.getData().getForecasts().get(0);
                    } else if (forecastResult.getData().getForecasts().size() > 1) {
                        forecast = forecastResult.getData().getForecasts().get(1);
                    }
                    if (forecast != null) {
                        // Yields only NIGHT or NOON, so the else branch covers every non-night
                        // case.
                        TimeRangeType partOfDay = calculatePartOfDayForTask(nextTaskAndDay.task);
                        Weather weatherFromLocation = new Weather();
                        weatherFromLocation.setRegion(forecastResult.getData().getPlaceName());

                        if (partOfDay == TimeRangeType.NIGHT) { // Night
                            weatherFromLocation.setTemperature(isCelsius ? f2C(forecast.getNightTemperatureFahrenheit()) : forecast.getNightTemperatureFahrenheit());
                            weatherFromLocation.setDescription(forecast.getNightForecast());
                            weatherFromLocation.setIcon(forecast.getNigthIcon());
                        } else { // Noon
                            weatherFromLocation.setTemperature(isCelsius ? f2C(forecast.getDayTemperatureFahrenheit()) : forecast.getDayTemperatureFahrenheit());
                            weatherFromLocation.setDescription(forecast.getDayForecast());
                            weatherFromLocation.setIcon(forecast.getDayIcon());
                        }

                        // Without a time interval this falls back to 12:00 on the task's day.
                        long startTaskTime = getTaskTime(nextTaskAndDay.task, isToday);
                        weatherFromLocation.setTime(startTaskTime);
                        // The title calls getTaskTime again, so the title and the time shown
                        // derive from the same start.
                        weatherFromLocation.setTitle(getNextTaskTitle(nextTaskAndDay.task, isToday));

                        weatherModel.setNextOnTimeLine(weatherFromLocation);
                    }

                } else {
                    logger.w(TAG, "generateModel() failed to get forecast weather" + forecastResult.getMessage());
                }
            } else {
                logger.d(TAG, "generateModel() next task not found");

                // Uses the device's default time zone, not the zone of the current location.
                final Calendar cal = Calendar.getInstance();

                // Only hours 19 to 23 qualify: at 18:30 HOUR_OF_DAY is 18, so nothing is added to
                // the model.
                if (cal.get(Calendar.HOUR_OF_DAY) > 18) {
                    final Weather weatherFromLocation = new Weather();
                    ResultData<TSOPlace> homePlaceResult = placeRepo.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
                    ResultData<WeatherForecastResponse> forecastResult;
                    if (homePlaceResult != null && homePlaceResult.isSuccess() && homePlaceResult.getData() != null) {
                        weatherFromLocation.setRegion("Home");
                        forecastResult = basicWeatherProvider.getForecastWeather(homePlaceResult.getData().getCoordinate());
                    } else {
                        weatherFromLocation.setRegion("Here");
                        // Safe to dereference here because the outer condition already checked the
                        // position and its coordinate.
                        forecastResult = basicWeatherProvider.getForecastWeather(locationResult.getData().getCoordinate());
                    }

                    // At least two entries are required because index 1 is read as tomorrow.
                    if (forecastResult.getResultCode() == ResultCode.SUCCESS && forecastResult.getData() != null &&
                            forecastResult.getData().getForecasts() != null && forecastResult.getData().getForecasts().size() > 1) {
                        Forecast forecast = forecastResult.getData().getForecasts().get(1);
                        weatherFromLocation.setTemperature(isCelsius ? f2C(forecast.getDayTemperatureFahrenheit()) : forecast.getDayTemperatureFahrenheit());
                        weatherFromLocation.setDescription(forecast.getDayForecast());
                        weatherFromLocation.setIcon(forecast.getDayIcon());
                        // Minutes and seconds are kept from now: at 20:45 today this gives 12:45
                        // tomorrow.
                        cal.set(Calendar.HOUR_OF_DAY, 12);
                        cal.add(Calendar.HOUR_OF_DAY, 24);
                        weatherFromLocation.setTime(cal.getTimeInMillis());
                        weatherFromLocation.setTitle("Tomorrow");

                        weatherModel.setNextOnTimeLine(weatherFromLocation);
                    } else {
                        logger.w(TAG, "generateModel() failed to get forecast weather" + forecastResult.getMessage());
                    }
                }

            }

            // Current weather is fetched whatever the outcome of the next-task branch above.
            final ResultData<WeatherCurrentResponse> currentWeatherRes = basicWeatherProvider.getCurrentWeather (currentLocation);

            if (currentWeatherRes.getResultCode() == ResultCode.SUCCESS && currentWeatherRes.getData() != null) {
                final Weather weatherForCurrentLocation = new Weather();
                weatherForCurrentLocation.setRegion(currentWeatherRes.getData().getPlaceName());
                weatherForCurrentLocation.setIcon(currentWeatherRes.getData().getIcon());
                weatherForCurrentLocation.setDescription (currentWeatherRes.getData().getWeatherText());
                weatherForCurrentLocation.setTime(timeUtil.getCurrentTimeMillis());
                weatherForCurrentLocation.setTemperature(isCelsius ? f2C(currentWeatherRes.getData().getWeatherTemperatureFahrenheit()) : currentWeatherRes.getData().getWeatherTemperatureFahrenheit());
                weatherModel.setCurrentWeather(weatherForCurrentLocation);

            } else {
                logger.w(TAG, "generateModel() failed to get current weather" + currentWeatherRes.getMessage());
            }

        } else {
            logger.w(TAG, "generateModel() failed to get current location");
        }

        return weatherModel;
    }

    /**
     * Uses the task's interval start when it has one. Otherwise it builds noon on the task's day
     * from the current clock; only minutes are zeroed, so at 09:17:42 it returns 12:00:42 today,
     * or 12:00:42 tomorrow when isToday is false.
     */
    private long getTaskTime(ITask nextTask, boolean isToday) {
        long startTaskTime;
        if (nextTask.hasTimeInterval()) {
            startTaskTime = nextTask.getTimeInterval().getStart();
        } else {
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 12);

            if (!isToday) {
                cal.add(Calendar.HOUR, 24);
            }
            startTaskTime = cal.getTimeInMillis();
        }
        return startTaskTime;
    }

    /**
     * Returns "Next - HH:mm" for a task, "Tomorrow" for a null task on a later day, and an empty
     * string for a null task today.
     */
    private String getNextTaskTitle(ITask nextTask, boolean isToday) {

        String nextTaskStr = "";

        if (nextTask != null) {
            long startTaskTime = getTaskTime(nextTask, isToday);
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTaskTime);

            // A start at 14:05 local time gives "Next - 14:05", formatted by the shared 24-hour
            // formatter.
            nextTaskStr = "Next - " + getShortTimeString(startTaskTime);

        } else if (!isToday) {
            nextTaskStr = "Tomorrow";
        }

        return nextTaskStr;
    }

    /**
     * Part of day is judged in the time zone of the task's place at its start time. WHEN_FREE,
     * NIGHT and EVENING collapse to NIGHT; every other part of day, or a task without an interval,
     * gives NOON.
     */
    private TimeRangeType calculatePartOfDayForTask(ITask task) {

        if (task.hasTimeInterval()) {
            TimeRange taskTimeRange = task.getTimeInterval();

            // Requires the task to have a place with a coordinate; the only caller passes a task
            // found by criteria that demand a place.
            TimeZone taskTimeZone = timeZoneResolver.getTimeZoneObj(task.getPlace().getCoordinate().getLatitude(),
                    task.getPlace().getCoordinate().getLongitude(), taskTimeRange.getStart());

            TimeRangeType partOfDay = TimeTriggerUtil.getPartOfDayForTime(taskTimeRange.getStart(), taskTimeZone);

            if (partOfDay == TimeRangeType.WHEN_FREE || partOfDay == TimeRangeType.NIGHT || partOfDay == TimeRangeType.EVENING) { // Night
                return TimeRangeType.NIGHT;
            }
        }

        return TimeRangeType.NOON;
    }

    /**
     * Returns the first task in today's timeline whose place is farther than DISTANCE_LIMIT from
     * the current coordinate. Tomorrow's timeline is searched only when today has no such task,
     * and the marker records which day matched.
     */
    private TaskAndDayOfWeekPair getNextLocationFromTimeLine(final TSOCoordinate currentLocation) {

        String daysOfWeek;
        ITask task = timeLineManager.getTodaysTimeLine().findFirstTask(new Criteria<ITask>() {
            @Override
            public boolean matches(ITask task) {
                // Tasks without a place, or with a place within 1000 m, are skipped, so a task at
                // the user's present spot never becomes the next location.
                return task.getPlace() != null && !isNear(currentLocation, task.getPlace().getCoordinate());
            }
        });

        if (task == null) {
            task = timeLineManager.getTomorrowsTimeLine().findFirstTask(new Criteria<ITask>() {
                @Override
                public boolean matches(ITask task) {
                    return task.getPlace() != null && !isNear(currentLocation, task.getPlace().getCoordinate());
                }
            });
            daysOfWeek = TOMORROW;
        } else {
            daysOfWeek = TODAY;
        }

        // Null when neither day has a matching task, which sends generateModel to its evening
        // fallback.
        if (task != null) {
            return new TaskAndDayOfWeekPair(daysOfWeek, task);
        }

        return null;
    }

    /**
     * The limit is inclusive: a place exactly 1000 m away counts as near.
     */
    private boolean isNear(TSOCoordinate x, TSOCoordinate y) {
        double distanceInMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(x, y);
        return distanceInMeters <= DISTANCE_LIMIT;
    }

    /**
     * Rounds to a whole degree: 70°F gives (38 × 5 / 9) = 21.11, returned as 21.0.
     */
    private float f2C(float fahrenheit) {
        float celsius = (float) Math.round((fahrenheit - 32) * 5 / 9);
        return celsius;
    }

    /**
     * 24-hour clock with a US locale, using the default time zone in effect when the class was
     * loaded.
     */
    private final static SimpleDateFormat SHORT_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    private String getShortTimeString(long time) {
        Date d = new Date(time);
        return SHORT_TIME_FORMAT.format(d);
    }


}
