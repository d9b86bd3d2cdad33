// Part of the cloud server stand-in (see CloudServer): services over the user's synced places and
// visits. The resolver finds the places an expression names; there is no place directory here, so
// it looks among the user's own places (MANUAL_PLACE): a place whose name, address or synonym is
// the expression is a definite result, one whose name or address holds the expression a plausible
// one. The routine input visits of a place are the user's synced visits (VISIT) near it; the user's
// routines are the weekdays on which the visits to a detected place (DETECTED_PLACE, or one that a
// MANUAL_PLACE is linked to) recur. Place detection finds the places where the user stayed in the
// fused locations that the user's audit carried.
package cloudserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

class PlacesService {

    /** how far from a place a visit to it may lie */
    private static final double NEAR_METERS = 150;
    /** how far from its first location a stay's locations may lie */
    private static final double STAY_METERS = 100;
    /** how long a stay lasts at least to make a place */
    private static final long MIN_STAY_MILLIS = 10 * 60 * 1000;
    /** a weekday's visits to a place make a routine when they fall on this many dates */
    private static final int MIN_ROUTINE_DATES = 2;
    /** the day's quarter hours, the buckets of a routine's time histograms */
    private static final int BUCKETS = 96;

    private final SyncStore m_syncStore;

    PlacesService(SyncStore syncStore) {
        m_syncStore = syncStore;
    }

    @SuppressWarnings("unchecked")
    CloudServer.Answer resolve(CloudServer.Request request) {
        String expression = CloudServer.string(request.body, "expression");
        String requestId = CloudServer.string(request.body, "requestId");
        List<Map<String, Object>> definite = new ArrayList<>();
        List<Map<String, Object>> plausible = new ArrayList<>();
        String status = "OK";
        if (requestId == null || requestId.isEmpty()) {
            status = "ERR_REQUEST_ID_EMPTY";
        } else if (expression != null && !expression.trim().isEmpty()) {
            String wanted = expression.trim().toLowerCase(Locale.ROOT);
            for (Map<String, Object> place : m_syncStore.objects(request.user, "MANUAL_PLACE")) {
                String name = (String) place.get("placeDescription");
                String address = (String) place.get("address");
                List<String> names = new ArrayList<>();
                names.add(name);
                names.add(address);
                if (place.get("placeSynonyms") instanceof List) {
                    for (Map<String, Object> synonym : (List<Map<String, Object>>) place.get("placeSynonyms")) {
                        names.add(CloudServer.string(synonym, "name"));
                    }
                }
                boolean same = false;
                boolean holds = false;
                for (String text : names) {
                    if (text != null) {
                        String lower = text.trim().toLowerCase(Locale.ROOT);
                        same |= lower.equals(wanted);
                        holds |= lower.contains(wanted);
                    }
                }
                if (same) {
                    definite.add(result(place, name, address, 1.0));
                } else if (holds) {
                    plausible.add(result(place, name, address, 0.5));
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("requestId", requestId);
        answer.put("status", status);
        answer.put("definiteResult", definite);
        answer.put("plausibleResults", plausible);
        return CloudServer.Answer.json(answer);
    }

    /** the visits of the user that lie within NEAR_METERS (and the visit's radius) of the place asked for */
    @SuppressWarnings("unchecked")
    CloudServer.Answer routineVisits(CloudServer.Request request) {
        Map<String, Object> pid = (Map<String, Object>) request.body.get("pid");
        String id = pid == null ? null : CloudServer.string(pid, "identifier");
        if (id == null) {
            return CloudServer.Answer.status(400, "pid is needed");
        }
        Map<String, Object> center = null;
        for (String daoType : new String[]{"MANUAL_PLACE", "DETECTED_PLACE"}) {
            for (Map<String, Object> place : m_syncStore.objects(request.user, daoType)) {
                if (id.equals(place.get("objectId"))) {
                    center = (Map<String, Object>) place.get("center");
                }
            }
        }
        String from = CloudServer.string(request.body, "fromEpoch");
        String to = CloudServer.string(request.body, "toEpoch");
        List<Map<String, Object>> rivs = new ArrayList<>();
        if (center != null) {
            for (long[] visit : visitsNear(request.user, center, from == null ? Long.MIN_VALUE : Long.parseLong(from),
                    to == null ? Long.MAX_VALUE : Long.parseLong(to))) {
                Map<String, Object> riv = new HashMap<>();
                riv.put("epochStart", visit[0]);
                riv.put("epochEnd", visit[1]);
                rivs.add(riv);
            }
        }
        rivs.sort(Comparator.comparingLong(riv -> (Long) riv.get("epochStart")));
        Map<String, Object> answer = new HashMap<>();
        answer.put("pid", pid);
        answer.put("timezone", TimeZone.getDefault().getID());
        answer.put("rivs", rivs);
        return CloudServer.Answer.json(answer);
    }

    /** the user's visits ({start, end}) within NEAR_METERS (and the visit's radius) of center that overlap the range */
    @SuppressWarnings("unchecked")
    private List<long[]> visitsNear(String user, Map<String, Object> center, long fromTime, long toTime) {
        List<long[]> visits = new ArrayList<>();
        for (Map<String, Object> visit : m_syncStore.objects(user, "VISIT")) {
            Map<String, Object> at = (Map<String, Object>) visit.get("center");
            long start = ((Number) visit.get("visitStart")).longValue();
            long end = ((Number) visit.get("visitEnd")).longValue();
            double radius = visit.get("radiusInMeters") instanceof Number ? ((Number) visit.get("radiusInMeters")).doubleValue() : 0;
            if (at != null && start >= 0 && end >= start && end >= fromTime && start <= toTime
                    && RouteService.distance(number(center, "latitude"), number(center, "longitude"),
                    number(at, "latitude"), number(at, "longitude")) <= NEAR_METERS + radius) {
                visits.add(new long[]{start, end});
            }
        }
        return visits;
    }

    /**
     * The user's weekly routines: for each detected place, the weekdays on which the user's visits
     * to it fall on MIN_ROUTINE_DATES different dates or more. The detected places are those held
     * here and those the user's places (MANUAL_PLACE) are linked to (detectedPlaceId, else
     * candidateDetectedPlaceId), at the user's place. A routine's arrival and leaving times are
     * histograms of those visits' start and end over the day's quarter hours; the more dates, the
     * surer the routine.
     */
    @SuppressWarnings("unchecked")
    CloudServer.Answer routines(CloudServer.Request request) {
        Map<String, Map<String, Object>> places = new HashMap<>();
        for (Map<String, Object> place : m_syncStore.objects(request.user, "MANUAL_PLACE")) {
            String detectedId = CloudServer.string(place, "detectedPlaceId", "candidateDetectedPlaceId");
            if (detectedId != null) {
                Map<String, Object> linked = new HashMap<>(place);
                linked.put("objectId", detectedId);
                linked.put("name", place.get("placeDescription"));
                places.put(detectedId, linked);
            }
        }
        for (Map<String, Object> place : m_syncStore.objects(request.user, "DETECTED_PLACE")) {
            Map<String, Object> detected = new HashMap<>(place);
            detected.put("name", place.get("ovpName") != null ? place.get("ovpName") : place.get("address"));
            places.put(String.valueOf(place.get("objectId")), detected);
        }
        List<Map<String, Object>> routines = new ArrayList<>();
        for (Map<String, Object> place : places.values()) {
            Map<String, Object> center = (Map<String, Object>) place.get("center");
            if (center == null || place.get("objectId") == null) {
                continue;
            }
            // weekday (Calendar.DAY_OF_WEEK) to the dates of its visits and their quarter-hour histograms
            Map<Integer, Set<Integer>> dates = new TreeMap<>();
            Map<Integer, int[][]> histograms = new HashMap<>();
            for (long[] visit : visitsNear(request.user, center, Long.MIN_VALUE, Long.MAX_VALUE)) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(visit[0]);
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(visit[1]);
                int day = start.get(Calendar.DAY_OF_WEEK);
                dates.computeIfAbsent(day, d -> new HashSet<>()).add(start.get(Calendar.YEAR) * 1000 + start.get(Calendar.DAY_OF_YEAR));
                int[][] counts = histograms.computeIfAbsent(day, d -> new int[2][BUCKETS]);
                counts[0][quarterHour(start)]++;
                counts[1][quarterHour(end)]++;
            }
            for (Map.Entry<Integer, Set<Integer>> day : dates.entrySet()) {
                int seen = day.getValue().size();
                if (seen >= MIN_ROUTINE_DATES) {
                    routines.add(routine(place, day.getKey(), histograms.get(day.getKey()),
                            seen >= 4 ? "HIGH" : seen == 3 ? "LIKELY" : "POSSIBLE"));
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("requestId", CloudServer.string(request.body, "id"));
        answer.put("routineDescriptions", routines);
        answer.put("pt", System.currentTimeMillis());
        return CloudServer.Answer.json(answer);
    }

    /**
     * On-demand place detection: the places where the user stayed, from the fused locations
     * ({time, latitude, longitude}) that the user's audit carried. A stay is a run of locations
     * in time order within STAY_METERS of its first one that lasts MIN_STAY_MILLIS or more; a stay
     * that lies within NEAR_METERS of a detected place the user has is that place, any other
     * becomes a new detected place (DETECTED_PLACE) at the stay's mean, which the client then syncs.
     */
    @SuppressWarnings("unchecked")
    CloudServer.Answer detect(String user, List<double[]> locations) {
        locations.sort(Comparator.comparingDouble(location -> location[0]));
        List<Map<String, Object>> places = m_syncStore.objects(user, "DETECTED_PLACE");
        for (int first = 0, next; first < locations.size(); first = next) {
            double[] anchor = locations.get(first);
            double latitude = 0;
            double longitude = 0;
            for (next = first; next < locations.size() && RouteService.distance(anchor[1], anchor[2],
                    locations.get(next)[1], locations.get(next)[2]) <= STAY_METERS; next++) {
                latitude += locations.get(next)[1];
                longitude += locations.get(next)[2];
            }
            if (locations.get(next - 1)[0] - anchor[0] < MIN_STAY_MILLIS) {
                continue;
            }
            latitude /= next - first;
            longitude /= next - first;
            boolean known = false;
            for (Map<String, Object> place : places) {
                Map<String, Object> at = (Map<String, Object>) place.get("center");
                known |= at != null && RouteService.distance(latitude, longitude, number(at, "latitude"), number(at, "longitude")) <= NEAR_METERS;
            }
            if (!known) {
                Map<String, Object> center = new HashMap<>();
                center.put("latitude", latitude);
                center.put("longitude", longitude);
                Map<String, Object> place = new HashMap<>();
                place.put("objectId", java.util.UUID.randomUUID().toString());
                place.put("userId", user);
                place.put("center", center);
                place.put("radius", (int) STAY_METERS);
                place.put("discoveryTime", System.currentTimeMillis());
                place.put("modificationTimeInMillis", System.currentTimeMillis());
                m_syncStore.put(user, "DETECTED_PLACE", place);
                places.add(place);
            }
        }
        return CloudServer.Answer.json(java.util.Collections.singletonMap("retCode", "SUCCESS"));
    }

    private static int quarterHour(Calendar time) {
        return (time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE)) * BUCKETS / (24 * 60);
    }

    private static Map<String, Object> routine(Map<String, Object> place, int day, int[][] counts, String confidence) {
        Map<String, Object> placeId = new HashMap<>();
        placeId.put("identifier", place.get("objectId"));
        placeId.put("sourceDataType", "DETECTED");
        Map<String, Object> routine = new HashMap<>();
        routine.put("routineId", place.get("objectId") + "-" + day);
        routine.put("placeId", placeId);
        routine.put("day", day);
        routine.put("frequency", "WEEKLY");
        routine.put("confidence", confidence);
        routine.put("startTimeCluster", timeCluster(counts[0]));
        routine.put("endTimeCluster", timeCluster(counts[1]));
        routine.put("latLong", place.get("center"));
        routine.put("address", place.get("address"));
        routine.put("name", place.get("name"));
        routine.put("isHome", "PLACE_SEMATIC_HOME".equals(place.get("semanticTag")));
        routine.put("isWork", "PLACE_SEMATIC_WORK".equals(place.get("semanticTag")));
        routine.put("isWeekendRoutine", false);
        routine.put("isColdStartRoutine", false);
        return routine;
    }

    private static Map<String, Object> timeCluster(int[] counts) {
        Map<String, Object> histogram = new HashMap<>();
        histogram.put("data", counts);
        Map<String, Object> cluster = new HashMap<>();
        cluster.put("histogram", histogram);
        cluster.put("clusteringUnitType", "MINUTE_BUCKET");
        return cluster;
    }

    private static double number(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    private static Map<String, Object> result(Map<String, Object> place, String name, String address, double score) {
        Map<String, Object> placeId = new HashMap<>();
        placeId.put("identifier", place.get("objectId"));
        placeId.put("sourceDataType", "USER_DEFINED");
        Map<String, Object> result = new HashMap<>();
        result.put("placeID", placeId);
        result.put("score", score);
        result.put("providerName", "MY_PLACES");
        result.put("resultName", name);
        result.put("resultAddress", address);
        result.put("location", place.get("center"));
        result.put("locationType", "MY_PLACES");
        return result;
    }
}
