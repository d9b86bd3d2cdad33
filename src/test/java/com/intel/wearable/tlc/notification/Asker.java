/*
 * Acts as a second user's program against CloudServer over HTTP, alongside the program's own SDK.
 * The constructor registers the program's user for asks by SMS through IPushRegistration, makes an
 * RSA key pair, and registers the asker's device token with the public key. ask pushes an Ask to
 * the user's hashed number, pushArrives broadcasts the push intent that makes the program fetch,
 * and answers fetches and decrypts the status messages the cloud holds for the asker. The
 * constructor must run first, since the pushes and the decryption depend on both registrations.
 */
package com.intel.wearable.tlc.notification;

import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.ask.Ask;
import com.intel.wearable.platform.timeiq.ask.AskStatusMessage;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICryptUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushRegistration;
import com.intel.wearable.platform.timeiq.common.network.push.PushExternalMessage;
import com.intel.wearable.platform.timeiq.push.PushType;

import android.app.Application;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cloudserver.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A second user who asks the program's user through the cloud stand-in, acting on it as its own SDK
 * would (one SDK runs in a process): it registers its phone and key, pushes its asks to the user's
 * registered phone, and reads the answers that the cloud keeps for it, decrypted with its key.
 */
public final class Asker {

    /**
     * The asker's identity: its SHA1 is the secondary id at registration, and the number itself is
     * the sender of every pushed message.
     */
    private static final String ASKER_PHONE = "+972509999999";
    private final CloudServer server;
    private final KeyPair keys;
    /**
     * Both utilities are resolved when the object is built, so the ClassFactory must already have
     * them.
     */
    private final ICryptUtils crypt = ClassFactory.getInstance().resolve(ICryptUtils.class);
    private final IJSONUtils json = ClassFactory.getInstance().resolve(IJSONUtils.class);

    /** The program's user is registered for asks (+972 0501234567, the device's key store, installed before the program's start, for its keys); the asker too. */
    public Asker(CloudServer server) throws Exception {
        this.server = server;
        IPushRegistration registration = ClassFactory.getInstance().resolve(IPushRegistration.class);
        // Both registration steps run on a separate thread through offMain and must return true;
        // the code validated is the first SMS the server recorded for the user's number.
        assertTrue(offMain(() -> registration.registerWithSms("+972", "0501234567")));
        assertTrue(offMain(() -> registration.validateSmsCode(server.smsSentTo("+972501234567").get(0))));
        // The private key decrypts the AES keys of the answers in answers(); the public half goes
        // to the cloud, Base64-encoded.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        call("registerDeviceToken", "{\"secondaryId\":\"" + crypt.SHA1(ASKER_PHONE) + "\",\"registrationId\":\"token-2\",\"publicKey\":\""
                + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\",\"phone\":\"" + ASKER_PHONE + "\"}");
    }

    /** Asks the user to do what, through the cloud's push. */
    public IAskReminder ask(String what) throws Exception {
        // The ask targets the user's number over PUSH, with a DoReminder that has no trigger.
        IAskReminder ask = ClassFactory.getInstance().resolve(IAskFactory.class).createAsk(new ContactInfo("1", "Dana", null, "+972501234567"),
                AskTransport.PUSH, new DoReminder.DoReminderBuilder(null, what).build(), false, "Eve");
        // The payload is the Ask wrapped with its class and the asker's number, serialized to
        // JSON.
        String payload = json.toJson(new PushExternalMessage(((Ask) ask).getClass(), ASKER_PHONE, (Ask) ask));
        // The push names the recipient by the SHA1 of the user's number and reuses the ask's id as
        // msgId; the reply must contain "true".
        assertTrue(call("pushMessage", json.toJson(Map.of("huuIds", List.of(crypt.SHA1("+972501234567")), "payload", payload,
                "msgId", ask.getId(), "timeToLive", "0"))).contains("true"));
        return ask;
    }

    /** The push host tells the user's phone that messages wait: the program fetches them. */
    public static void pushArrives(Application app) {
        // The C2DM SEND permission is granted before the RECEIVE broadcast, whose msgType is
        // PUSH_SECURED.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msgType", PushType.PUSH_SECURED.toString()));
    }

    /** The answers that reached the asker since the last look: "ask id STATE". */
    @SuppressWarnings("unchecked")
    public Set<String> answers() throws Exception {
        Set<String> told = new HashSet<>();
        // Every entry of securePayload is decrypted on its own; the encryptedKey holds an
        // RSA-encrypted, Base64 text of the AES key, so it is decoded twice.
        for (Map<String, Object> secure : (List<Map<String, Object>>) json.fromJsonToMap(call("fetchMessage", "{}")).get("securePayload")) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] key = Base64.getDecoder().decode(rsa.doFinal(Base64.getDecoder().decode((String) secure.get("encryptedKey"))));
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // NoPadding leaves trailing filler bytes in the output, which trim removes. The text
            // is Base64 of the UTF-8 JSON of a PushExternalMessage whose data is an
            // AskStatusMessage.
            String text = new String(aes.doFinal(Base64.getDecoder().decode((String) secure.get("encryptedPayload"))), StandardCharsets.US_ASCII).trim();
            AskStatusMessage status = (AskStatusMessage) json.fromJson(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8),
                    PushExternalMessage.class).getData();
            told.add(status.getPeerId() + " " + status.getState());
        }
        return told;
    }

    private String call(String service, String body) throws java.io.IOException {
        return call(server, service, body);
    }

    /** a call of the asker's program to the cloud: the service's JSON answer */
    static String call(CloudServer server, String service, String body) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.getHost() + "/CloudCoreSDK/service/runtime/" + service).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("x-user-id", "eve@example.com");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the call on a new thread and blocks until it finishes; a thrown exception reaches the
     * caller wrapped in ExecutionException.
     */
    static <T> T offMain(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }
}
