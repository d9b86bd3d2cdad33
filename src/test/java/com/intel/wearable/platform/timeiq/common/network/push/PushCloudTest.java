/*
 * Runs a push round trip against a test cloud under Robolectric. One certificates manager, one
 * crypt utility and one alias manager serve the registering, sending and receiving sides, so the
 * key made at registration is the one that decrypts. Collaborators not under test are proxies from
 * stub, and they all share the prefs map of recorded calls that the assertions read.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.CertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IPushDelayedRequestDataBase;
import com.intel.wearable.platform.timeiq.common.network.push.daos.IReceivedMsgIdDataBase;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CSWHttpProvider;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CloudTestSetup;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.platform.android.crypt.AndroidCertificatesManager;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaBase64Utils;
import com.intel.wearable.platform.timeiq.platform.java.crypt.JavaCryptUtils;
import com.intel.wearable.platform.timeiq.push.TSOPushAlarm;
import java.lang.reflect.Proxy;
import keystore.AndroidKeyStoreProvider;
import java.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push between two users: the recipient registers its phone and key (validated by the code the
 * server sends by SMS), the sender pushes to that phone, and the recipient fetches the message and
 * decrypts it with its private key.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCloudTest {
	private CloudTestSetup m_cloud;

	@Before
	public void setUp() throws Exception {
		m_cloud = new CloudTestSetup(new Properties());
		// Installed before each test and removed by its name in tearDown, so the key store
		// provider does not carry into later tests.
		AndroidKeyStoreProvider.install();
	}

	@After
	public void tearDown() {
		Security.removeProvider(AndroidKeyStoreProvider.NAME);
		m_cloud.stop();
	}

	@Test
	public void pushReachesRegisteredUserDecrypted() throws Exception {
		ClassFactory factory = ClassFactory.getInstance();
		ITSOLogger logger = factory.resolve(ITSOLogger.class);
		IJSONUtils json = factory.resolve(IJSONUtils.class);
		Map<String, Object> prefs = new HashMap<>();
		ICertificatesManager certificates = new AndroidCertificatesManager(null, new JavaBase64Utils(), logger);
		JavaCryptUtils crypt = new JavaCryptUtils(new JavaBase64Utils(), certificates);
		CertificatesAliasManager aliases = new CertificatesAliasManager();
		// The same alias manager goes to the registration and to the message processor, so both
		// address the key under this user id.
		aliases.setUserUniqueId("dana");
		CSWHttpProvider dana = m_cloud.provider;
		dana.setNetworkCredentials(new a_2("dana", "example.com", true));
		PushRegistration registration = new PushRegistration(logger, dana,
				stub(IPushPlatformTokenProvider.class, Map.of("getCurrentToken", "device-token"), prefs),
				stub(IPushEnginePrefManager.class, Map.of(), prefs), factory.resolve(IDeviceInfo.class),
				new AndroidPlatformPhoneNumberUtils(), crypt, stub(IAuthorizationManager.class, Map.of(), prefs),
				certificates, aliases);

		assertTrue(registration.registerWithSms("+972", "0501234567"));
		// The server joins the country code and the national number with the national number's
		// leading zero dropped, and exactly one code must have been sent to that number.
		List<String> sms = m_cloud.server.smsSentTo("+972501234567");
		assertEquals(1, sms.size());
		String code = sms.get(0);
		// This code is wrong only in its sixth character, which is moved to the next digit with
		// wrap-around: for 123456 it tries 123457, and for 123459 it tries 123450. It must be
		// refused without saveRegistered being recorded.
		assertFalse(registration.validateSmsCode(code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10)));
		assertFalse(prefs.containsKey("saveRegistered"));
		assertTrue(registration.validateSmsCode(code));
		// A successful validation calls saveRegistered on the pref manager proxy, which records
		// its first argument, true, in prefs.
		assertEquals(true, prefs.get("saveRegistered"));

		CSWHttpProvider ann = new CSWHttpProvider();
		ann.setNetworkCredentials(new a_2("ann", "example.com", true));
		// The sender's pref manager answers that it is registered and gives its own number;
		// anything else it is asked is recorded in prefs and returns false or null.
		PushNotification sender = new PushNotification(logger, ann, json,
				stub(IPushEnginePrefManager.class, Map.of("isRegistered", true, "getCountryCode", "+972", "getMyPhoneNumber", "521112222"), prefs),
				new AndroidPlatformPhoneNumberUtils(), crypt, stub(IAuthorizationManager.class, Map.of(), prefs),
				stub(IPushDelayedRequestDataBase.class, Map.of(), prefs));
		ContactInfo danaContact = new ContactInfo("1", "Dana", null, "+972501234567");
		// The contact's number is the one just registered, so the push is addressed to the
		// recipient's key.
		assertEquals(ResultCode.SUCCESS, sender.send(danaContact, new TSOPushAlarm("alarm-1", "2026-12-15T10:00:00.000Z", "gym"), "msg-1", false).getResultCode());

		// Processing runs asynchronously on the recipient's provider; the contacts proxy returns
		// an empty list, so the sender matches no known contact.
		new PushMsgProcessor(logger, dana, json, stub(IContactsModule.class, Map.of("getContactsByPhoneNumber", Collections.emptyList()), prefs),
				factory.resolve(IInternalMessageEngine.class), crypt, stub(IPushEnginePrefManager.class, Map.of(), prefs),
				stub(IReceivedMsgIdDataBase.class, Map.of(), prefs), aliases).processMessageAsync();
		IMessage received = null;
		// Checks the messages the cloud setup collected every 20 ms, for up to ten seconds, until
		// a PUSH_MESSAGE_RECEIVED appears.
		for (long end = System.currentTimeMillis() + 10000; received == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			received = m_cloud.messages.stream().filter(m -> m.getType() == InnerMessageType.PUSH_MESSAGE_RECEIVED).findFirst().orElse(null);
		}
		// The received message wraps a PushInternalMessage whose payload is the decrypted alarm; a
		// matching id and info show the content came through encryption intact.
		TSOPushAlarm alarm = (TSOPushAlarm) ((PushInternalMessage) received.getData()).getData();
		assertEquals("alarm-1", alarm.getAlarmId());
		assertEquals("gym", alarm.getAlarmInfo());
	}

	/** answers the named methods and records each other call's first argument under its name */
	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type, Map<String, Object> answers, Map<String, Object> calls) {
		// Map.of accepts no null values, so answers can only give non-null results. A recorded
		// call with no arguments stores null, and a later call of the same name from any stub
		// overwrites the earlier entry.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (answers.containsKey(method.getName())) {
				return answers.get(method.getName());
			}
			calls.put(method.getName(), args == null ? null : args[0]);
			return method.getReturnType() == boolean.class ? (Object) false : null;
		});
	}
}
