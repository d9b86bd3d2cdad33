// Part of the cloud server stand-in (see CloudServer): push registration and messages. A device
// registers under an id (the hash of its phone, or the user's identifier) with its RSA public key;
// messages pushed to that id wait in its queue until its user fetches them, each encrypted for
// the registered key: the payload's Base64 text, zero-padded, under a fresh AES key
// (AES/ECB/NoPadding), and that key's Base64 text under RSA/ECB/PKCS1Padding.
package cloudserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registrations live only in this object's map, keyed by the id the device sent, and every entry
 * point is synchronized on the service. push and cloudSync append to the queue of a valid
 * registration. On each call, fetch drops the expired messages and encrypts the rest without
 * removing them, so only delete, given the uuids that fetch handed out, empties a queue.
 */
class PushService {

    private static class Registration {
        String user;
        String token;
        String publicKey;
        String phone;
        String code;
        boolean valid;
        final List<String[]> queue = new ArrayList<>(); // {uuid, payload, fromPhone, expiry millis}
    }

    /** registration id to registration */
    private final Map<String, Registration> m_registrations = new LinkedHashMap<>();

    /** registers a device; with a code the registration waits for pushCommitRegistration */
    synchronized CloudServer.Answer register(CloudServer.Request request, String code) {
        String id = CloudServer.string(request.body, "secondaryId");
        String token = CloudServer.string(request.body, "registrationId");
        if (id == null || token == null) {
            return CloudServer.success(false);
        }
        Registration registration = m_registrations.get(id);
        if (registration == null || !request.user.equals(registration.user)) {
            registration = new Registration();
            m_registrations.put(id, registration);
        }
        registration.user = request.user;
        registration.token = token;
        registration.publicKey = CloudServer.string(request.body, "publicKey");
        registration.phone = CloudServer.string(request.body, "phone");
        registration.code = code;
        registration.valid = code == null;
        return CloudServer.success(true);
    }

    /** validates the user's registration that waits for this code */
    synchronized CloudServer.Answer commit(CloudServer.Request request) {
        String code = CloudServer.string(request.body, "code");
        for (Registration registration : m_registrations.values()) {
            if (request.user.equals(registration.user) && code != null && code.equals(registration.code)) {
                registration.valid = true;
                registration.code = null;
                return CloudServer.success(true);
            }
        }
        return CloudServer.success(false);
    }

    /** removes the user's registrations */
    synchronized CloudServer.Answer unregister(CloudServer.Request request) {
        boolean removed = false;
        for (Iterator<Registration> it = m_registrations.values().iterator(); it.hasNext(); ) {
            if (request.user.equals(it.next().user)) {
                it.remove();
                removed = true;
            }
        }
        return CloudServer.success(removed);
    }

    /** tells whether the user's push token is registered */
    synchronized CloudServer.Answer checkToken(CloudServer.Request request) {
        String type = "USER_STILL_NOT_REGISTERED";
        for (Registration registration : m_registrations.values()) {
            if (request.user.equals(registration.user) && registration.valid) {
                type = registration.token == null || registration.token.isEmpty() ? "PUSH_TOKEN_DISABLED" : "PUSH_TOKEN_UP_TO_DATE";
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("type", type);
        return CloudServer.Answer.json(answer);
    }

    /** the ids of those asked for that are registered */
    @SuppressWarnings("unchecked")
    synchronized CloudServer.Answer registeredUsers(CloudServer.Request request) {
        List<String> registered = new ArrayList<>();
        Object asked = request.body.get("huuIds");
        if (asked instanceof List) {
            for (String id : (List<String>) asked) {
                Registration registration = m_registrations.get(id);
                if (registration != null && registration.valid) {
                    registered.add(id);
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("huuIds", registered);
        return CloudServer.Answer.json(answer);
    }

    /** queues the payload for each registered recipient; succeeds when one at least got it */
    @SuppressWarnings("unchecked")
    synchronized CloudServer.Answer push(CloudServer.Request request) {
        Object recipients = request.body.get("huuIds");
        String payload = CloudServer.string(request.body, "payload");
        String timeToLive = CloudServer.string(request.body, "timeToLive");
        long seconds = timeToLive == null ? 0 : Long.parseLong(timeToLive);
        // a time to live of 0 keeps the message until it is fetched
        long expires = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        if (!(recipients instanceof List) || payload == null) {
            return CloudServer.success(false);
        }
        String fromPhone = null;
        for (Registration registration : m_registrations.values()) {
            if (request.user.equals(registration.user) && registration.phone != null) {
                fromPhone = registration.phone;
            }
        }
        boolean queued = false;
        for (String id : (List<String>) recipients) {
            Registration registration = m_registrations.get(id);
            if (registration != null && registration.valid) {
                // each message stored gets an id of its own (the sender's msgId may be shared by several)
                registration.queue.add(new String[]{UUID.randomUUID().toString(), payload, fromPhone,
                        String.valueOf(expires)});
                queued = true;
            }
        }
        return CloudServer.success(queued);
    }

    /**
     * a cloud sync order (a CloudSyncRequest: recipientUserId, syncType, syncContent) queued for each of the
     * recipient's registered devices as the push message PushCloudSync; succeeds when one at least got it
     */
    synchronized CloudServer.Answer cloudSync(CloudServer.Request request) {
        String recipient = CloudServer.string(request.body, "recipientUserId");
        Map<String, Object> order = new HashMap<>();
        order.put("syncType", CloudServer.string(request.body, "syncType"));
        order.put("syncContent", CloudServer.string(request.body, "syncContent"));
        Map<String, Object> message = new HashMap<>();
        message.put("aClass", "PushCloudSync");
        message.put("data", CloudServer.GSON.toJson(order));
        boolean queued = false;
        for (Registration registration : m_registrations.values()) {
            if (registration.user.equals(recipient) && registration.valid) {
                registration.queue.add(new String[]{UUID.randomUUID().toString(), CloudServer.GSON.toJson(message), null, String.valueOf(Long.MAX_VALUE)});
                queued = true;
            }
        }
        return CloudServer.success(queued);
    }

    /** the messages waiting for the user, encrypted for the key of the registration they came to */
    synchronized CloudServer.Answer fetch(CloudServer.Request request) throws Exception {
        List<Map<String, Object>> payloads = new ArrayList<>();
        for (Registration registration : m_registrations.values()) {
            if (request.user.equals(registration.user) && registration.publicKey != null) {
                registration.queue.removeIf(message -> Long.parseLong(message[3]) < System.currentTimeMillis());
                for (String[] message : registration.queue) {
                    Map<String, Object> secure = encrypt(message[1], registration.publicKey);
                    secure.put("uuid", message[0]);
                    secure.put("fromPhone", message[2]);
                    payloads.add(secure);
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("securePayload", payloads);
        return CloudServer.Answer.json(answer);
    }

    /** removes the user's messages with the given ids; answers the ids removed */
    @SuppressWarnings("unchecked")
    synchronized CloudServer.Answer delete(CloudServer.Request request) {
        List<String> removed = new ArrayList<>();
        Object ids = request.body.get("listUUID");
        if (ids instanceof List) {
            for (Registration registration : m_registrations.values()) {
                if (request.user.equals(registration.user)) {
                    for (Iterator<String[]> it = registration.queue.iterator(); it.hasNext(); ) {
                        String[] message = it.next();
                        if (((List<String>) ids).contains(message[0])) {
                            it.remove();
                            removed.add(message[0]);
                        }
                    }
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("listUUID", removed);
        return CloudServer.Answer.json(answer);
    }

    static Map<String, Object> encrypt(String payload, String publicKeyBase64) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKeyBase64)));
        byte[] aesKey = new byte[16];
        CloudServer.RANDOM.nextBytes(aesKey);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedKey = rsa.doFinal(Base64.getEncoder().encode(aesKey));

        byte[] text = Base64.getEncoder().encode(payload.getBytes(StandardCharsets.UTF_8));
        byte[] padded = new byte[(text.length + 15) / 16 * 16];
        System.arraycopy(text, 0, padded, 0, text.length);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] encryptedPayload = aes.doFinal(padded);

        Map<String, Object> secure = new HashMap<>();
        secure.put("encryptedKey", Base64.getEncoder().encodeToString(encryptedKey));
        secure.put("encryptedPayload", Base64.getEncoder().encodeToString(encryptedPayload));
        return secure;
    }
}
