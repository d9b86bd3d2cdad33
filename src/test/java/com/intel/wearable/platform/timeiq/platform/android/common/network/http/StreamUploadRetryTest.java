package com.intel.wearable.platform.timeiq.platform.android.common.network.http;

import static org.junit.Assert.assertEquals;

import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stream upload (the audit's, from its pending file) through the SDK's HTTP provider to a server that is busy at first. */
@RunWith(RobolectricTestRunner.class)
public class StreamUploadRetryTest {
	private CloudTestSetup m_cloud;
	private HttpServer m_busyOnce;
	/** the bodies the server received, in order */
	private final List<String> m_bodies = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		m_cloud = new CloudTestSetup(new Properties());
		m_cloud.provider.setNetworkCredentials(new a_2("dana", "example.com", true));
		m_busyOnce = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_busyOnce.createContext("/TSOAuditService", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			m_bodies.add(body.toString(StandardCharsets.UTF_8.name()));
			byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(m_bodies.size() == 1 ? 503 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		m_busyOnce.start();
	}

	@After
	public void tearDown() {
		m_busyOnce.stop(0);
		m_cloud.stop();
	}

	/** the server answers busy, and the retry sends the file's whole text again */
	@Test
	public void theRetryAfterBusySendsTheWholeBody() throws Exception {
		String records = "{\"collectionAlias\":\"DEVICE_DATA\"}\n{\"collectionAlias\":\"APP_USAGE\"}\n";
		File pending = File.createTempFile("audit", ".txt");
		Files.write(pending.toPath(), records.getBytes(StandardCharsets.UTF_8));

		String url = "http://127.0.0.1:" + m_busyOnce.getAddress().getPort() + "/TSOAuditService";
		try (InputStream file = new FileInputStream(pending)) {
			assertEquals(ResultCode.SUCCESS, m_cloud.provider.<TSOCloudResponse>sendAndReceive(file, TSOCloudResponse.class, url).getResultCode());
		}

		assertEquals(2, m_bodies.size());
		assertEquals(records, m_bodies.get(1));
		pending.delete();
	}
}
