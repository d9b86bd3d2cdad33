package com.intel.wearable.platform.timeiq.common.network.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.CertificatesAliasManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.platform.android.common.network.http.CloudTestSetup;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidPlatformPhoneNumberUtils;
import com.intel.wearable.platform.timeiq.platform.java.common.externallibs.JavaBase64Utils;
import com.intel.wearable.platform.timeiq.platform.java.crypt.JavaCryptUtils;
import java.lang.reflect.Proxy;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push registration with a phone number, validated by the code the server sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationCloudTest {
	private CloudTestSetup m_cloud;

	@Before
	public void setUp() throws Exception {
		m_cloud = new CloudTestSetup(new Properties());
	}

	@After
	public void tearDown() {
		m_cloud.stop();
	}

	@Test
	public void registrationIsValidatedBySmsCode() throws Exception {
		m_cloud.provider.setNetworkCredentials(new a_2("dana", "example.com", true));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		String publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
		Map<String, Object> prefs = new HashMap<>();
		ClassFactory factory = ClassFactory.getInstance();
		PushRegistration registration = new PushRegistration(factory.resolve(ITSOLogger.class), m_cloud.provider,
				stub(IPushPlatformTokenProvider.class, "getCurrentToken", "device-token", prefs),
				stub(IPushEnginePrefManager.class, null, null, prefs), factory.resolve(IDeviceInfo.class),
				new AndroidPlatformPhoneNumberUtils(), new JavaCryptUtils(new JavaBase64Utils(), null),
				stub(IAuthorizationManager.class, null, null, prefs),
				stub(ICertificatesManager.class, "getPublicKey", publicKey, prefs), new CertificatesAliasManager());

		assertTrue(registration.registerWithSms("+972", "0501234567"));
		List<String> sms = m_cloud.server.smsSentTo("+972501234567");
		assertEquals(1, sms.size());
		String code = sms.get(0);
		String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
		assertFalse(registration.validateSmsCode(wrong));
		assertFalse(prefs.containsKey("saveRegistered"));
		assertTrue(registration.validateSmsCode(code));
		assertEquals(true, prefs.get("saveRegistered"));
	}

	/** answers one method with a value and records each call's first argument under its name */
	@SuppressWarnings("unchecked")
	private <T> T stub(Class<T> type, String answered, Object answer, Map<String, Object> calls) {
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getName().equals(answered)) {
				return answer;
			}
			calls.put(method.getName(), args == null ? null : args[0]);
			return method.getReturnType() == boolean.class ? (Object) false : null;
		});
	}
}
