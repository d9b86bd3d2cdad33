// Part of the cloud server stand-in (see CloudServer): the resolver, which finds the places an
// expression names. There is no place directory here, so it looks among the user's own synced
// places (MANUAL_PLACE): a place whose name, address or synonym is the expression is a definite
// result, one whose name or address holds the expression a plausible one.
package cloudserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ResolverService {

    private final SyncStore m_syncStore;

    ResolverService(SyncStore syncStore) {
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
