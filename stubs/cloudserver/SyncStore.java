// Part of the cloud server stand-in (see CloudServer): the master copy of each user's synced
// objects, per DaoType, kept from the CREATE/UPDATE/DELETE/DELETE_ALL operations that clients
// send (tsoClientToMasterSync) and read back by other clients (tsoGetDBObjectSync, tsoSlaveDBSync).
package cloudserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Each user's DaoType maps are made on first use, and every read or write holds that user's map as
 * its lock, so locking is per user. read filters on the stored modification time, which write
 * takes from the object, else from its sync object, else from the clock.
 */
class SyncStore {

    /** one stored object: its JSON and its modification time */
    private static class Entry {
        final String json;
        final long time;

        Entry(String json, long time) {
            this.json = json;
            this.time = time;
        }
    }

    /** user to DaoType name to object id to object */
    private final Map<String, Map<String, Map<String, Entry>>> m_users = new ConcurrentHashMap<>();

    private Map<String, Map<String, Entry>> of(String user) {
        return m_users.computeIfAbsent(user, u -> new HashMap<>());
    }

    /** applies a TSOPlacesWriteRequest's sync objects in the order of their time stamps */
    @SuppressWarnings("unchecked")
    CloudServer.Answer write(CloudServer.Request request) {
        Object list = CloudServer.value(request.body, "syncObjects");
        if (!(list instanceof List)) {
            return dbAnswer("EMPTY_REQUEST", "no sync objects");
        }
        List<Map<String, Object>> operations = new ArrayList<>((List<Map<String, Object>>) list);
        operations.sort(Comparator.comparingLong(o -> time(o, 0)));
        Map<String, Map<String, Entry>> stores = of(request.user);
        synchronized (stores) {
            for (Map<String, Object> operation : operations) {
                String daoType = CloudServer.string(operation, "deserializeClassType");
                String kind = CloudServer.string(operation, "operation");
                if (daoType == null || kind == null) {
                    return dbAnswer("MALFORMED_JSON", "a sync object lacks its type or operation");
                }
                Map<String, Entry> store = stores.computeIfAbsent(daoType, t -> new LinkedHashMap<>());
                List<String> jsons = (List<String>) operation.get("objectsToSync");
                switch (kind) {
                    case "DELETE_ALL":
                        store.clear();
                        break;
                    case "CREATE":
                    case "UPDATE":
                    case "DELETE":
                        for (String json : jsons == null ? new ArrayList<String>() : jsons) {
                            Map<String, Object> object = CloudServer.GSON.fromJson(json, Map.class);
                            String id = CloudServer.string(object, "objectId");
                            if (id == null) {
                                return dbAnswer("MALFORMED_JSON", "an object lacks its objectId");
                            }
                            if (kind.equals("DELETE")) {
                                store.remove(id);
                            } else {
                                store.put(id, new Entry(json, time(object, time(operation, System.currentTimeMillis()))));
                            }
                        }
                        break;
                    default:
                        return dbAnswer("MALFORMED_JSON", "unknown operation " + kind);
                }
            }
        }
        return dbAnswer("SUCCESS", null);
    }

    /** the user's objects of one DaoType changed at or after the time asked for */
    CloudServer.Answer read(CloudServer.Request request) {
        String daoType = CloudServer.string(request.body, "deserializeClass");
        String from = CloudServer.string(request.body, "syncFromTimestamp");
        long fromTime = from == null ? 0 : Long.parseLong(from);
        List<String> jsons = new ArrayList<>();
        Map<String, Map<String, Entry>> stores = of(request.user);
        synchronized (stores) {
            Map<String, Entry> store = stores.get(daoType);
            if (store != null) {
                for (Entry entry : store.values()) {
                    if (entry.time >= fromTime) {
                        jsons.add(entry.json);
                    }
                }
            }
        }
        CloudServer.Answer answer = dbAnswer(daoType == null ? "EMPTY_REQUEST" : "SUCCESS", null);
        ((Map<String, Object>) answer.body).put("jsonObjects", jsons);
        return answer;
    }

    /** all the user's objects, per DaoType */
    CloudServer.Answer readAll(CloudServer.Request request) {
        Map<String, List<String>> all = new HashMap<>();
        Map<String, Map<String, Entry>> stores = of(request.user);
        synchronized (stores) {
            for (Map.Entry<String, Map<String, Entry>> store : stores.entrySet()) {
                List<String> jsons = new ArrayList<>();
                for (Entry entry : store.getValue().values()) {
                    jsons.add(entry.json);
                }
                all.put(store.getKey(), jsons);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("responseObjects", all);
        return CloudServer.Answer.json(answer);
    }

    /** the user's stored objects of a DaoType, as maps */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> objects(String user, String daoType) {
        List<Map<String, Object>> objects = new ArrayList<>();
        Map<String, Map<String, Entry>> stores = of(user);
        synchronized (stores) {
            Map<String, Entry> store = stores.get(daoType);
            if (store != null) {
                for (Entry entry : store.values()) {
                    objects.add(CloudServer.GSON.fromJson(entry.json, Map.class));
                }
            }
        }
        return objects;
    }

    /** keeps an object that the server made itself (e.g. a detected place), changed now */
    void put(String user, String daoType, Map<String, Object> object) {
        Map<String, Map<String, Entry>> stores = of(user);
        synchronized (stores) {
            stores.computeIfAbsent(daoType, t -> new LinkedHashMap<>()).put(CloudServer.string(object, "objectId"),
                    new Entry(CloudServer.GSON.toJson(object), System.currentTimeMillis()));
        }
    }

    /** forgets everything the user synced but the user's places, which the client keeps too (DaoCommonMethods) */
    CloudServer.Answer reset(CloudServer.Request request) {
        Map<String, Map<String, Entry>> stores = of(request.user);
        synchronized (stores) {
            stores.keySet().removeIf(daoType -> !daoType.equals("MANUAL_PLACE"));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("retCode", "SUCCESS");
        return CloudServer.Answer.json(answer);
    }

    /** an object's modification time: modificationTimeInNano, else modificationTimeInMillis */
    private static long time(Map<String, Object> object, long otherwise) {
        Object nano = object.get("modificationTimeInNano");
        if (nano instanceof Number && ((Number) nano).longValue() > 0) {
            return TimeUnit.NANOSECONDS.toMillis(((Number) nano).longValue());
        }
        Object millis = object.get("modificationTimeInMillis");
        return millis instanceof Number ? ((Number) millis).longValue() : otherwise;
    }

    private static CloudServer.Answer dbAnswer(String retCode, String message) {
        Map<String, Object> dbResponse = new HashMap<>();
        dbResponse.put("retCode", retCode);
        dbResponse.put("message", message);
        Map<String, Object> answer = new HashMap<>();
        answer.put("dbResponse", dbResponse);
        return CloudServer.Answer.json(answer);
    }
}
