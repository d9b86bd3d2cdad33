/*
 * Keeps alerts in an in-memory vector and, rather than scheduling anything itself, sends trigger
 * and update results to the listener given to init only when triggerAlert, updateAlert or their
 * all-alerts forms are called. Each of those looks up the alert by id, takes route segments from
 * setRouteSegments or else from the segmented route provider, and wraps them in a TtlRouteData.
 * The setters shape what later results carry: user location and motion, result type, done flag,
 * route type and aerial distance. init must run before any trigger or update, because both call
 * the listener directly.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertTriggeredResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TriggeredAlertResultType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

import java.util.List;
import java.util.Vector;

public class TSOAlertsProviderStub implements ITSOAlertProvider {
    protected final static String TAG = "TSO " + TSOAlertsProviderStub.class.getSimpleName();
    /**
     * Fixed transport values passed to every route request and to every TtlRouteData this class
     * builds.
     */
    private static final MotType ROUTE_MOT = MotType.CAR;
    private static final TransportType PREFERRED_MOT_TYPE = TransportType.CAR;

    private final ITSOTimeUtil m_timeUtil;
    private final ISegmentedRouteProvider m_segmentedRouteProvider;
    private ITSOAlertListener m_listener;
    /**
     * Origin used for route requests until setUserLocation replaces it.
     */
    private final TSOCoordinate USER_LOCATION = new TSOCoordinate(32.3, 34.7);
    private final ITSOLogger m_logger;
    /**
     * Holds alerts in insertion order; nothing stops two alerts with the same id, and lookups act
     * on the first match.
     */
    Vector<TSOAlert> m_alertsList = new Vector<TSOAlert>();

    private TSOCoordinate m_userLocation = USER_LOCATION;
    private TriggeredAlertResultType m_resultType = TriggeredAlertResultType.TimeToLeaveAlert;
    private boolean m_isDone = true;
    /**
     * Null means segments are fetched from the route provider on each trigger or update.
     */
    private List<RouteSegment> m_segments = null;
    private MotType m_userMot = MotType.STATIONARY;
    private RouteDataType m_routeType = RouteDataType.DRIVE;
    /**
     * A negative value means the distance is computed from the segments; zero or more is returned
     * as is.
     */
    private double m_aerialDistance = -1;


    public TSOAlertsProviderStub(ITSOTimeUtil timeUtil, ISegmentedRouteProvider segmentedRouteProvider, ITSOLogger logger) {
        m_timeUtil = timeUtil;
        m_segmentedRouteProvider = segmentedRouteProvider;
        m_logger = logger;
    }

    /**
     * Resolves the time util and route provider from ClassFactory, so both must be registered
     * before this constructor runs.
     */
    public TSOAlertsProviderStub() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(ISegmentedRouteProvider.class), CommonClassPool.getTSOLogger());
    }

    @Override
    public void init(ITSOAlertListener listener) {
        m_listener = listener;
    }

    @Override
    public void addAlert(TSOAlert alertId) {
        m_alertsList.add(alertId);
    }

    @Override
    public List<TSOAlert> getAllAlerts() {
        // Returns the internal vector itself, so callers see later adds and removals and can
        // change it.
        return m_alertsList;
    }

    @Override
    public TSOAlert getAlertWithId(String alertId) {
        // A null or empty id returns null without scanning the list.
        if (alertId != null && alertId.length() > 0) {
            for (TSOAlert tsoAlert : m_alertsList) {
                if (tsoAlert.getId().equals(alertId)) {
                    return tsoAlert;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public boolean removeAlert(String alertId) {
        if (alertId != null && alertId.length() > 0) {
            for (TSOAlert tsoAlert : m_alertsList) {
                if (tsoAlert.getId().equals(alertId)) {
                    // Returns right after removing, so the loop never continues over the changed
                    // vector.
                    m_alertsList.remove(tsoAlert);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeAllAlerts() {
        m_alertsList.clear();
        return true;
    }


    @Override
    public void onDestroy() {
        // Only the alerts are cleared; the listener and all setter values stay in place.
        m_alertsList.clear();
    }

    @Override
    public Long getNextReminderTimeDiff(String alertId) {
        // Returns null for every id.
        return null;
    }

    public void triggerAllAlerts() {
        // Ids are copied first so the loop does not walk m_alertsList while triggerAlert and the
        // listener run; if they change the list, the copy keeps the loop steady.
        Vector<String> alerts = new Vector<String>();
        for (TSOAlert tsoAlert : m_alertsList) {
            alerts.add(tsoAlert.getId());
        }
        for (String alert : alerts) {
            triggerAlert(alert);
        }
    }

    public void triggerAlert(String id) {
        long timeStamp = m_timeUtil.getCurrentTimeMillis();
        TSOAlert alert = getAlertWithId(id);

        List<RouteSegment> segments = m_segments;
        // With no preset segments, a route is requested from the user location to the alert
        // destination for its arrival time, using the class name as trace id.
        if (m_segments == null) {
            String traceId = this.getClass().getName();
            ResultData<TtlRouteData> ttlRoute = m_segmentedRouteProvider.getTTL(m_userLocation, alert.getAlertDestination().getCoordinate(), alert.getAlertArrivalTime(), m_userMot, ROUTE_MOT, PREFERRED_MOT_TYPE, traceId);
            segments = ttlRoute.getData().getRouteSegments();
        }


        long suggestedTrigger = -1;
        long suggestedReminder = -1;
        // The first reminder fills both the suggested trigger and the suggested reminder; with no
        // reminders both stay -1.
        if (alert.getReminders() != null && alert.getReminders().size() > 0) {
            Long reminder = alert.getReminders().get(0);
            suggestedReminder = suggestedTrigger = reminder;
        }

        TtlRouteData route = new TtlRouteData(m_routeType, getAerialDistanceInMeters(segments), segments, alert.getAlertArrivalTime(), ROUTE_MOT, PREFERRED_MOT_TYPE);
        // Result type and done flag come from setResultType and setIsDone, which default to
        // TimeToLeaveAlert and true.
        TSOAlertTriggeredResult triggeredResult = new TSOAlertTriggeredResult(alert, m_resultType, timeStamp, suggestedTrigger, suggestedReminder, route, m_isDone);
        m_listener.onAlertTriggered(triggeredResult);
    }


    public void updateAllAlerts() {

        Vector<String> alerts = new Vector<String>();
        for (TSOAlert tsoAlert : m_alertsList) {
            alerts.add(tsoAlert.getId());
        }
        for (String alert : alerts) {
            updateAlert(alert);
        }
    }

    public void updateAlert(String id) {
        long timeStamp = m_timeUtil.getCurrentTimeMillis();
        TSOAlert alert = getAlertWithId(id);
        // Unlike triggerAlert, an unknown id is handled here by skipping the route request and the
        // listener call.
        if (alert != null) {
            List<RouteSegment> segments = m_segments;
            if (m_segments == null) {
                String traceId = this.getClass().getName();
                ResultData<TtlRouteData> ttlRoute = m_segmentedRouteProvider.getTTL(m_userLocation, alert.getAlertDestination().getCoordinate(), alert.getAlertArrivalTime(), m_userMot, ROUTE_MOT, PREFERRED_MOT_TYPE, traceId);
                segments = ttlRoute.getData().getRouteSegments();
            }


            TtlRouteData route = new TtlRouteData(m_routeType, getAerialDistanceInMeters(segments), segments, alert.getAlertArrivalTime(), ROUTE_MOT, PREFERRED_MOT_TYPE);


            // The next update is suggested one minute after the timestamp, e.g. 1,000,000 ms gives
            // 1,060,000 ms.
            TSOAlertUpdatedResult updatedResult = new TSOAlertUpdatedResult(alert, timeStamp, route, timeStamp + 60000, null, false, UpdateAlertResultType.TtlUpdated);
            m_listener.onAlertUpdated(updatedResult);
        } else {
            // Reached when no alert has the given id; only an error is logged.
            m_logger.e(TAG, "m_tsoAlertsListener is null");
        }

    }

    // Uses the configured distance when set, otherwise the straight-line distance from the first origin to the last destination
    private double getAerialDistanceInMeters(List<RouteSegment> segments) {
        // Also returns m_aerialDistance when segments are null or empty, which is -1 unless set.
        if (m_aerialDistance >= 0 || segments == null || segments.size() < 1) return m_aerialDistance;
        Object[] array = segments.toArray();
        TSOCoordinate fromCoord = ((RouteSegment) array[0]).getOrigin();
        // With one segment, origin and destination both come from that segment.
        TSOCoordinate toCoord = ((RouteSegment) array[array.length - 1]).getDestination();
        return TSOCoordinateUtils.getHaversineDistanceInMeters(fromCoord, toCoord);
    }

    public void setUserLocation(TSOCoordinate userLocation) {
        m_userLocation = userLocation;
    }

    public void setUserMot(MotType mot) {
        m_userMot = mot;
    }

    public void setResultType(TriggeredAlertResultType resultType) {
        m_resultType = resultType;
    }

    public void setIsDone(boolean isDone) {
        m_isDone = isDone;
    }

    /**
     * Passing null restores fetching segments from the route provider.
     */
    public void setRouteSegments(List<RouteSegment> segments) {
        m_segments = segments;
    }

    public void setRouteType(RouteDataType routeType) {
        m_routeType = routeType;
    }

    /**
     * A negative value restores computing the distance from the segments.
     */
    public void setRouteAerialDistance(double routeAerialDistance) {
        m_aerialDistance = routeAerialDistance;
    }
}
