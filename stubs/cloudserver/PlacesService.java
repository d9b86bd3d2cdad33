// Part of the cloud server stand-in (see CloudServer): services over the user's synced places and
// visits. The resolver finds the places an expression names; there is no place directory here, so
// it looks among the user's own places (MANUAL_PLACE): a place whose name, address or synonym is
// the expression is a definite result, one whose name or address holds the expression a plausible
// one. The routine input visits of a place are the user's synced visits (VISIT) near it.
package cloudserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class PlacesService {

    /** how far from a place a visit to it may lie */
    private static final double NEAR_METERS = 150;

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
                    names.addAll((List<String>) place.get("placeSynonyms"));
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
        long fromTime = from == null ? Long.MIN_VALUE : Long.parseLong(from);
        long toTime = to == null ? Long.MAX_VALUE : Long.parseLong(to);
        List<Map<String, Object>> rivs = new ArrayList<>();
        if (center != null) {
            for (Map<String, Object> visit : m_syncStore.objects(request.user, "VISIT")) {
                Map<String, Object> at = (Map<String, Object>) visit.get("center");
                long start = ((Number) visit.get("visitStart")).longValue();
                long end = ((Number) visit.get("visitEnd")).longValue();
                double radius = visit.get("radiusInMeters") instanceof Number ? ((Number) visit.get("radiusInMeters")).doubleValue() : 0;
                if (at != null && start >= 0 && end >= start && end >= fromTime && start <= toTime
                        && RouteService.distance(number(center, "latitude"), number(center, "longitude"),
                        number(at, "latitude"), number(at, "longitude")) <= NEAR_METERS + radius) {
                    Map<String, Object> riv = new HashMap<>();
                    riv.put("epochStart", start);
                    riv.put("epochEnd", end);
                    rivs.add(riv);
                }
            }
        }
        rivs.sort(Comparator.comparingLong(riv -> (Long) riv.get("epochStart")));
        Map<String, Object> answer = new HashMap<>();
        answer.put("pid", pid);
        answer.put("timezone", TimeZone.getDefault().getID());
        answer.put("rivs", rivs);
        return CloudServer.Answer.json(answer);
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
