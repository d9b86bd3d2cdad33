// Stand-in for the SDK's cloud server (not to be had here): a small HTTP server on the loopback
// interface that answers the services the SDK's jobs call (see HttpProviderSettings), each answer
// computed from what it is sent and from what it holds per user (the x-user-id header). Bodies are
// the JSON map forms of the SDK's wire classes. Start: java -cp <classes:gson> cloudserver.CloudServer
// [port]; settings are system properties: cloudserver.port (default 12080), cloudserver.latestVersion,
// cloudserver.minVersion (a client below it gets 426), cloudserver.expireDate.
package cloudserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final String SETTING_PORT = "cloudserver.port";
    public static final String SETTING_LATEST_VERSION = "cloudserver.latestVersion";
    public static final String SETTING_MIN_VERSION = "cloudserver.minVersion";
    public static final String SETTING_EXPIRE_DATE = "cloudserver.expireDate";
    public static final int DEFAULT_PORT = 12080;

    static final String SERVICE_PREFIX = "/CloudCoreSDK/service/runtime/";
    static final String USER_HEADER = "x-user-id";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() { }.getType();

    /** a service: answers a request */
    interface Service {
        Answer answer(Request request) throws Exception;
    }

    /** what a service is sent */
    static class Request {
        final String user;
        final String text;
        final Map<String, Object> body;

        Request(String user, String text, Map<String, Object> body) {
            this.user = user;
            this.text = text;
            this.body = body;
        }
    }

    /** an HTTP status and a body (a JSON value, or text) */
    static class Answer {
        final int status;
        final Object body;
        final String contentType;

        Answer(int status, Object body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Answer json(Object body) {
            return new Answer(200, body, "application/json; charset=utf-8");
        }

        static Answer status(int status, String message) {
            return new Answer(status, message, "text/plain; charset=utf-8");
        }
    }

    private final Properties m_settings;
    private final HttpServer m_http;
    private final Map<String, Service> m_services = new HashMap<>();
    /** services that answer without a signed-in user */
    private final List<String> m_openServices = new ArrayList<>();

    final SyncStore m_syncStore = new SyncStore();
    final PushService m_push = new PushService();
    final RouteService m_routes = new RouteService();
    final WeatherService m_weather = new WeatherService();
    final PlacesService m_places = new PlacesService(m_syncStore);
    final SmsIntentService m_smsIntents = new SmsIntentService();
    /** what each user has sent to the services that only store it: service name to bodies */
    private final Map<String, Map<String, List<Object>>> m_received = new ConcurrentHashMap<>();
    /** the SMS the server has sent: the phone and the text */
    private final List<String[]> m_smsSent = Collections.synchronizedList(new ArrayList<String[]>());
    /** SMS waiting for their time: message id to {phone, text, time in millis} */
    private final Map<String, Object[]> m_smsScheduled = new ConcurrentHashMap<>();

    /**
     * @param port the loopback port, 0 for a free one
     * @param settings the server's settings (see the SETTING_ names)
     */
    public CloudServer(int port, Properties settings) throws IOException {
        m_settings = settings;
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_http.setExecutor(Executors.newCachedThreadPool());
        m_http.createContext("/", this::handle);
        addServices();
    }

    public CloudServer start() {
        m_http.start();
        return this;
    }

    public void stop() {
        m_http.stop(0);
    }

    public int getPort() {
        return m_http.getAddress().getPort();
    }

    /** the host to give the SDK, e.g. http://127.0.0.1:12080 */
    public String getHost() {
        return "http://" + m_http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    /** the SMS sent to phone, newest last (what the phone's owner would read) */
    public List<String> smsSentTo(String phone) {
        List<String> texts = new ArrayList<>();
        synchronized (m_smsSent) {
            for (String[] sms : m_smsSent) {
                if (sms[0].equals(phone)) {
                    texts.add(sms[1]);
                }
            }
        }
        return texts;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        settings.putAll(System.getProperties());
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.parseInt(settings.getProperty(SETTING_PORT, String.valueOf(DEFAULT_PORT)));
        CloudServer server = new CloudServer(port, settings).start();
        System.out.println("cloud server stand-in at " + server.getHost());
    }

    private void addServices() {
        open("signIn", r -> new Answer(200, "<html><body>Signed in: " + escape(String.valueOf(r.body.get("identity")))
                + "</body></html>", "text/html; charset=utf-8"));
        open("checkForUpdate", this::checkForUpdate);
        // the client's credentials are the signed-in identity (name@domain, the x-user-id header)
        m_services.put("checkToken", r -> r.user.matches("[^@\\s]+@[^@\\s]+") ? success(true) : Answer.status(401, "not signed in"));
        // the server's own place detection runs over the audit as it comes in; a client may also ask for it
        m_services.put("TSOAuditService", r -> {
            store(r.user, "TSOAuditService", r);
            m_places.detect(r.user, fusedLocations(r.user));
            return success(true);
        });
        for (String storing : new String[]{"updateUserMetadata", "mailService", "setContactsService", "CalendarInsights"}) {
            m_services.put(storing, r -> {
                store(r.user, storing, r);
                return success(true);
            });
        }
        m_services.put("userDeviceInfo", this::userDeviceInfo);
        m_services.put("scheduleSms", this::scheduleSms);
        m_services.put("sms", m_smsIntents::extract);
        m_services.put("deleteSmsJob", r -> success(m_smsScheduled.remove(string(r.body, "msgId")) != null));

        m_services.put("tsoClientToMasterSync", m_syncStore::write);
        m_services.put("tsoGetDBObjectSync", m_syncStore::read);
        m_services.put("tsoSlaveDBSync", m_syncStore::readAll);
        m_services.put("resetAuditRunTime", m_syncStore::reset);

        m_services.put("registerDeviceToken", r -> m_push.register(r, null));
        m_services.put("registerWithValidation", r -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Answer answer = m_push.register(r, code);
            String phone = string(r.body, "phone");
            if (phone != null) {
                m_smsSent.add(new String[]{phone, code});
            }
            return answer;
        });
        m_services.put("pushCommitRegistration", m_push::commit);
        m_services.put("unregisterDevice", m_push::unregister);
        m_services.put("deviceTokenHealthCheck", m_push::checkToken);
        m_services.put("checkRegisteredUsers", m_push::registeredUsers);
        m_services.put("pushMessage", m_push::push);
        m_services.put("fetchMessage", m_push::fetch);
        m_services.put("deleteMessage", m_push::delete);
        m_services.put("cloudSync", m_push::cloudSync);

        m_services.put("TTLService", m_routes::ttl);
        m_services.put("ETAService", m_routes::eta);
        m_services.put("ReverseGeocodeService", this::reverseGeocode);
        m_services.put("motrecommender", m_routes::recommendMot);
        m_services.put("resolver", m_places::resolve);
        m_services.put("RoutinesInputVisits", m_places::routineVisits);
        m_services.put("RoutinesTLC", m_places::routines);
        m_services.put("runOnDemandPlaceDetection", r -> m_places.detect(r.user, fusedLocations(r.user)));
        m_services.put("accuweatherCurrentService", m_weather::current);
        m_services.put("accuweatherForecastService", m_weather::forecast);
    }

    private void open(String name, Service service) {
        m_services.put(name, service);
        m_openServices.add(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(SERVICE_PREFIX)) {
                // the root answers, so that a connectivity probe sees the server
                answer = path.equals("/") ? Answer.status(200, "cloud server stand-in") : Answer.status(404, "no such service");
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Service service = m_services.get(name);
                String user = exchange.getRequestHeaders().getFirst(USER_HEADER);
                if (service == null) {
                    answer = Answer.status(404, "no such service: " + name);
                } else if (user == null && !m_openServices.contains(name)) {
                    answer = Answer.status(401, "not signed in");
                } else {
                    String text = readAll(exchange.getRequestBody());
                    answer = service.answer(new Request(user, text, parse(text, exchange.getRequestURI().getRawQuery())));
                }
            }
        } catch (Exception e) {
            answer = Answer.status(400, String.valueOf(e));
        }
        sendScheduledSms();
        byte[] bytes = (answer.body instanceof String ? (String) answer.body : GSON.toJson(answer.body))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** the body as a map: a JSON object, or the query's parameters when the body is not one */
    private static Map<String, Object> parse(String text, String query) {
        String trimmed = text.trim();
        if (trimmed.startsWith("{") && trimmed.indexOf('\n') < 0) {
            return GSON.fromJson(trimmed, MAP_TYPE);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (trimmed.startsWith("[")) {
            map.put("lines", GSON.fromJson(trimmed, List.class));
        } else if (trimmed.startsWith("{")) {
            // newline-separated JSON objects (the audit stream)
            List<Object> lines = new ArrayList<>();
            for (String line : trimmed.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(GSON.fromJson(line, MAP_TYPE));
                }
            }
            map.put("lines", lines);
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private void store(String user, String service, Request request) {
        m_received.computeIfAbsent(user, u -> new ConcurrentHashMap<>())
                .computeIfAbsent(service, s -> Collections.synchronizedList(new ArrayList<>()))
                .add(request.body.containsKey("lines") ? request.body.get("lines") : request.body);
    }

    /** the stored bodies a user sent to a service, oldest first */
    List<Object> received(String user, String service) {
        Map<String, List<Object>> byService = m_received.get(user);
        List<Object> bodies = byService == null ? null : byService.get(service);
        return bodies == null ? Collections.emptyList() : new ArrayList<>(bodies);
    }

    private Answer checkForUpdate(Request request) {
        String minVersion = m_settings.getProperty(SETTING_MIN_VERSION);
        String version = string(request.body, "version");
        if (minVersion != null && (version == null || compareVersions(version, minVersion) < 0)) {
            return Answer.status(426, "version " + version + " is no longer supported, " + minVersion + " at least");
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("version", m_settings.getProperty(SETTING_LATEST_VERSION, version));
        answer.put("expireDate", m_settings.getProperty(SETTING_EXPIRE_DATE));
        return Answer.json(answer);
    }

    /** compares dotted versions part by part, numerically where both parts are numbers */
    static int compareVersions(String a, String b) {
        String[] as = a.split("[.\\-]");
        String[] bs = b.split("[.\\-]");
        for (int n = 0; n < Math.max(as.length, bs.length); n++) {
            String x = n < as.length ? as[n] : "0";
            String y = n < bs.length ? bs[n] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** the device data of the user's newest audit record that carries it */
    @SuppressWarnings("unchecked")
    private Answer userDeviceInfo(Request request) {
        List<Object> audits = new ArrayList<>();
        for (Object body : received(request.user, "TSOAuditService")) {
            if (body instanceof List) {
                audits.addAll((List<Object>) body);
            } else {
                audits.add(body);
            }
        }
        for (int n = audits.size() - 1; n >= 0; n--) {
            Object data = ((Map<String, Object>) audits.get(n)).get("data");
            if (data instanceof Map && ((Map<String, Object>) data).containsKey("deviceModel")) {
                return Answer.json(data);
            }
        }
        return Answer.json(new HashMap<String, Object>());
    }

    /** the fused locations ({time, latitude, longitude}) in the user's audit records (the SDK's raw sensor audit) */
    @SuppressWarnings("unchecked")
    private List<double[]> fusedLocations(String user) {
        List<double[]> locations = new ArrayList<>();
        for (Object body : received(user, "TSOAuditService")) {
            for (Object record : body instanceof List ? (List<Object>) body : Collections.singletonList(body)) {
                Map<String, Object> audit = (Map<String, Object>) record;
                Object data = audit.get("data");
                if ("PLACES_RAW_SENSOR_DATA_FUSED".equals(audit.get("collectionAlias")) && data instanceof Map
                        && ((Map<String, Object>) data).get("m_locationData") instanceof Map) {
                    Map<String, Object> location = (Map<String, Object>) ((Map<String, Object>) data).get("m_locationData");
                    Object time = value(location, "m_time");
                    if (time instanceof Number && location.get("m_latitude") instanceof Number && location.get("m_longitude") instanceof Number) {
                        locations.add(new double[]{((Number) time).doubleValue(), ((Number) location.get("m_latitude")).doubleValue(),
                                ((Number) location.get("m_longitude")).doubleValue()});
                    }
                }
            }
        }
        return locations;
    }

    private Answer scheduleSms(Request request) {
        String phone = string(request.body, "phoneNumber");
        String text = string(request.body, "message");
        String msgId = string(request.body, "msgId");
        String when = string(request.body, "scheduleTime8601");
        Map<String, Object> answer = new HashMap<>();
        answer.put("msgId", msgId);
        if (phone == null || text == null) {
            answer.put("errorType", "FAILED");
        } else if (when == null || "now".equals(when)) {
            m_smsSent.add(new String[]{phone, text});
            answer.put("errorType", "SENT_OK");
        } else {
            m_smsScheduled.put(msgId, new Object[]{phone, text, millis(when)});
            answer.put("errorType", "SCHEDULED");
        }
        return Answer.json(answer);
    }

    private void sendScheduledSms() {
        long now = System.currentTimeMillis();
        for (Iterator<Object[]> it = m_smsScheduled.values().iterator(); it.hasNext(); ) {
            Object[] sms = it.next();
            if ((Long) sms[2] <= now) {
                it.remove();
                m_smsSent.add(new String[]{(String) sms[0], (String) sms[1]});
            }
        }
    }

    /**
     * There are no street maps here: the address found for a place is the place itself, its
     * coordinates as the address text.
     */
    @SuppressWarnings("unchecked")
    private Answer reverseGeocode(Request request) {
        Map<String, Object> location = (Map<String, Object>) request.body.get("location");
        Map<String, Object> answer = new HashMap<>();
        List<Map<String, Object>> addresses = new ArrayList<>();
        if (location != null && location.get("latitude") != null && location.get("longitude") != null) {
            Map<String, Object> address = new HashMap<>();
            address.put("address", String.format(java.util.Locale.US, "%.5f, %.5f",
                    ((Number) location.get("latitude")).doubleValue(), ((Number) location.get("longitude")).doubleValue()));
            address.put("coordinate", location);
            addresses.add(address);
        }
        answer.put("isStatusOkay", !addresses.isEmpty());
        answer.put("address", addresses);
        return Answer.json(answer);
    }

    static Answer success(boolean success) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", success);
        return Answer.json(answer);
    }

    /** the first of the keys that the map holds, as text */
    static String string(Map<String, Object> map, String... keys) {
        Object value = value(map, keys);
        return value == null ? null : value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    /** the value of the first of the keys that the map holds */
    static Object value(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            if (map != null && map.get(key) != null) {
                return map.get(key);
            }
        }
        return null;
    }

    /** a time given as milliseconds or as ISO 8601 text */
    static long millis(String time) {
        if (time.matches("-?\\d+")) {
            return Long.parseLong(time);
        }
        try {
            return OffsetDateTime.parse(time).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return java.time.LocalDateTime.parse(time).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
