// Part of the cloud server stand-in (see CloudServer): travel times. There is no map data here,
// so a route is the great-circle distance between origin and destination stretched by a detour
// factor, travelled at a fixed speed per mode of transport. TTL answers when to leave to arrive at
// the time asked for (an error when that is already too late); ETA answers when one arrives
// leaving at the time asked for.
package cloudserver;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * ttl and eta share route, which derives both start and end from one computed travel time, and its
 * two overdue errors still carry the full routeInfo; the class keeps no state between calls.
 */
class RouteService {

    private static final double EARTH_RADIUS_METERS = 6371000;
    /** roads and paths are longer than the straight line */
    private static final double DETOUR_FACTOR = 1.3;
    /** how long an answer may be kept */
    private static final int EXPIRE_MINUTES = 15;
    /** the longest way that the mode recommendation walks */
    private static final double WALK_METERS = 1000;
    /** the ids of the route errors the client knows */
    private static final int EVENT_IS_OVERDUE = 1;
    private static final int EVENT_CANNOT_BE_REACHED_IN_TIME = 2;
    private static final int NO_ROUTE_TO_EVENT = 3;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /** meters per second for a mode of transport */
    static double speed(String motType) {
        switch (motType) {
            case "WALK":
                return 5 / 3.6;
            case "PUBLIC_TRANSPORT":
                return 25 / 3.6;
            default:
                return 45 / 3.6;
        }
    }

    CloudServer.Answer ttl(CloudServer.Request request) {
        return route(request, "arrivalTimeMS", true);
    }

    CloudServer.Answer eta(CloudServer.Request request) {
        return route(request, "departureTimeMS", false);
    }

    @SuppressWarnings("unchecked")
    private CloudServer.Answer route(CloudServer.Request request, String timeKey, boolean arriveAt) {
        Map<String, Object> origin = (Map<String, Object>) request.body.get("origin");
        Map<String, Object> destination = (Map<String, Object>) request.body.get("destination");
        String motType = CloudServer.string(request.body, "motType");
        if (origin == null || destination == null || motType == null) {
            return CloudServer.Answer.status(400, "origin, destination and motType are needed");
        }
        if (!(motType.equals("CAR") || motType.equals("WALK") || motType.equals("PUBLIC_TRANSPORT"))) {
            return error(NO_ROUTE_TO_EVENT, "no route for " + motType, null);
        }
        double aerial = distance(number(origin, "latitude"), number(origin, "longitude"),
                number(destination, "latitude"), number(destination, "longitude"));
        double travelMeters = aerial * DETOUR_FACTOR;
        long travelMillis = Math.round(travelMeters / speed(motType) * 1000);
        String time = CloudServer.string(request.body, timeKey);
        long given = time == null ? System.currentTimeMillis() : CloudServer.millis(time);
        long start = arriveAt ? given - travelMillis : given;

        Map<String, Object> routeInfo = new HashMap<>();
        routeInfo.put("motType", motType);
        routeInfo.put("aerialDistance", (float) aerial);
        routeInfo.put("travelDistanceMeters", (int) Math.round(travelMeters));
        routeInfo.put("travelTimeMinutes", (int) Math.ceil(travelMillis / 60000.0));
        routeInfo.put("trafficIndication", "UNKNOWN");
        routeInfo.put("trafficDelayTimeFromFreeFlowMinutes", 0);
        routeInfo.put("expireTime", ISO.format(Instant.now().plusSeconds(EXPIRE_MINUTES * 60L).atOffset(ZoneOffset.UTC)));
        routeInfo.put("startTime", start);
        routeInfo.put("endTime", start + travelMillis);
        routeInfo.put("guid", UUID.randomUUID().toString());
        routeInfo.put("mainRoadDistance", 0);
        long now = System.currentTimeMillis();
        if (arriveAt && given < now) {
            return error(EVENT_IS_OVERDUE, "the arrival time has passed", routeInfo);
        }
        if (arriveAt && start < now) {
            return error(EVENT_CANNOT_BE_REACHED_IN_TIME, "leaving now arrives after the time asked for", routeInfo);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("routeInfo", routeInfo);
        return CloudServer.Answer.json(answer);
    }

    private static CloudServer.Answer error(int id, String message, Map<String, Object> routeInfo) {
        Map<String, Object> error = new HashMap<>();
        error.put("errorEnum", id);
        error.put("errorMessage", message);
        Map<String, Object> answer = new HashMap<>();
        answer.put("error", error);
        answer.put("routeInfo", routeInfo);
        return CloudServer.Answer.json(answer);
    }

    /** walking for a walk of up to WALK_METERS, else the car; the score falls with the walk's length */
    @SuppressWarnings("unchecked")
    CloudServer.Answer recommendMot(CloudServer.Request request) {
        Map<String, Object> origin = (Map<String, Object>) request.body.get("origin");
        Map<String, Object> destination = (Map<String, Object>) request.body.get("destination");
        if (origin == null || destination == null) {
            return CloudServer.Answer.status(400, "origin and destination are needed");
        }
        double meters = DETOUR_FACTOR * distance(number(origin, "latitude"), number(origin, "longitude"),
                number(destination, "latitude"), number(destination, "longitude"));
        double walkScore = Math.max(0, 1 - meters / (2 * WALK_METERS));
        Map<String, Object> scores = new HashMap<>();
        scores.put("WALK", walkScore);
        scores.put("CAR", 1 - walkScore);
        Map<String, Object> answer = new HashMap<>();
        answer.put("requestId", CloudServer.string(request.body, "id"));
        answer.put("predictedMot", meters <= WALK_METERS ? "WALK" : "CAR");
        answer.put("explanation", Math.round(meters) + " m");
        answer.put("scorePerMot", scores);
        return CloudServer.Answer.json(answer);
    }

    private static double number(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    /** great-circle distance in meters */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
