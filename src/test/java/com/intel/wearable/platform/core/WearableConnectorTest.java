/*
 * Drives a WearableConnector over Robolectric's Bluetooth shadows, with the test writing the
 * bonded peer's side of the link. The Radio shadow captures the GATT service the connector adds
 * and sorts every notification the watch sends into a control queue or a data queue. The write
 * helper feeds the peer's writes into the service's characteristics, and next waits on a queue.
 * Each test begins from startAndConnectPeer, which builds, starts and connects the watch; the link
 * counts as up only after the peer's handshake write. The last test drives IsppSender alone, with
 * no connector.
 */
package com.intel.wearable.platform.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.ParcelUuid;

import com.google.gson.Gson;
import com.intel.wearable.platform.async.queue.NackPacket;
import com.intel.wearable.platform.ble.callback.EmptyStateListener;
import com.intel.wearable.platform.ble.callback.EmptyTransferListener;
import com.intel.wearable.platform.content.ContentSource;
import com.intel.wearable.platform.ispp.constants.IsppUuids;
import com.intel.wearable.platform.ispp.transfer.IsppSender;
import com.intel.wearable.platform.link.callbacks.SignalPair;
import com.intel.wearable.platform.link.config.ConnectionConfig;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * The watch's BLE link, built the way WearConnectionUtils builds it. Robolectric's adapter,
 * advertiser and GATT server stand in for the radio; the test plays the bonded phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearableConnectorTest.Radio.class)
public class WearableConnectorTest {

	/** The GATT server shadow, also handing the watch's notifications to the peer. */
	@Implements(BluetoothGattServer.class)
	public static class Radio extends ShadowBluetoothGattServer {
		/**
		 * Static because Robolectric creates the shadow itself. addService records the server and
		 * its service here for the test to reach, and each start overwrites them.
		 */
		static Radio server;
		static BluetoothGattService service;
		/** Notified on writeUuid (control messages) and on controlUuid (IASP data packets). */
		static final BlockingQueue<byte[]> control = new LinkedBlockingQueue<>();
		static final BlockingQueue<byte[]> data = new LinkedBlockingQueue<>();

		@Implementation
		protected boolean addService(BluetoothGattService service) {
			server = this;
			Radio.service = service;
			return super.addService(service);
		}

		/**
		 * Routes each notification by characteristic: writeUuid goes to control and any other UUID
		 * to data. The queue gets a copy, not the characteristic's own array.
		 */
		@Implementation
		protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic c, boolean confirm) {
			(c.getUuid().equals(IsppUuids.writeUuid) ? control : data).add(c.getValue().clone());
			// Every notification is reported as sent, so the connector never sees a failed notify.
			return true;
		}
	}

	/**
	 * Records the connection callbacks as flags for the tests to assert on; error keeps only the
	 * last reported error.
	 */
	static class Link extends EmptyTransferListener {
		boolean connected, disconnected;
		ConnectionError error;

		@Override public void onConnected() { connected = true; }
		@Override public void onDisconnected() { disconnected = true; }
		@Override public void onError(ConnectionError e, SignalPair signal) { error = e; }
	}

	/**
	 * Hands an ended transfer to the test thread through a future, so the test can wait for it
	 * with a timeout.
	 */
	static class Session extends EmptyStateListener {
		final CompletableFuture<Transfer> ended = new CompletableFuture<>();

		@Override public void onFail(Transfer transfer) { ended.complete(transfer); }
	}

	private final Link link = new Link();
	/**
	 * Receives the transfers the peer starts; setTransferCallback registers it with the connector.
	 */
	private final Session incoming = new Session();
	private BluetoothAdapter adapter;
	private BluetoothDevice peer;
	private WearableConnector connector;

	@Before
	public void startAndConnectPeer() {
		// The queues are static and outlive a test, so leftover notifications are dropped before
		// the next start.
		Radio.control.clear();
		Radio.data.clear();
		Application app = RuntimeEnvironment.getApplication();
		adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		// The adapter is enabled and the peer is made its only bonded device before the connector
		// is built.
		shadowOf(adapter).setEnabled(true);
		peer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
		connector = new WearableConnector.Builder(app).setLogLevel(LogLevel.VERBOSE).setListener(link)
				.setTransferCallback(incoming).setAdvertiseConfig(new ConnectionConfig()).build();
		connector.start();
		// The shadow doesn't invoke the callback itself, so the test reports the service as added;
		// the advertising data is checked right after.
		Radio.server.getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, Radio.service);
		assertEquals(Collections.singletonList(new ParcelUuid(IsppUuids.serviceUuid)),
				shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids());
		// The peer is connected here, but each test still writes the handshake before the link
		// counts as up.
		Radio.server.notifyConnection(peer);
	}

	private void write(java.util.UUID characteristic, byte... value) {
		BluetoothGattCharacteristic c = Radio.service.getCharacteristic(characteristic);
		// Asserts that the shadow delivered the write request: request id 1, not a prepared write,
		// response needed, offset 0.
		assertTrue(Radio.server.notifyOnCharacteristicWriteRequest(peer, 1, c, false, true, 0, value));
	}

	private static byte[] next(BlockingQueue<byte[]> queue) throws InterruptedException {
		// Gives null after five seconds without a packet, so a missing notification fails the next
		// assertion instead of hanging the test.
		return queue.poll(5, TimeUnit.SECONDS);
	}

	/** A WearMessage as WearConnectionUtils writes it: the JSON of its map. */
	private static String wearMessageJson() {
		WearMessage message = new WearMessage(WearMessageType.ADD, null, "Buy milk on the way home after the meeting", "WEAR_AUDIT_ADD_WATCHFACE");
		// The message's text makes the deflated body span at least three packets, which the
		// receive test asserts.
		return new Gson().toJson(message.objectToMap());
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private static byte[] deflate(byte[] bytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Raw deflate (nowrap true, so no zlib header) at level 5, the form the send test reads
		// back with Inflater(true).
		try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(5, true))) {
			d.write(bytes);
		}
		return out.toByteArray();
	}

	@Test
	public void sendsWearMessageJsonToBondedPeer() throws Exception {
		// The peer's handshake. The third byte is the version it offers: 1 is accepted here, and 2
		// is refused in the mismatch test.
		write(IsppUuids.writeUuid, (byte) 0, (byte) 0, (byte) 1);
		// The watch's reply to an accepted handshake, compared byte for byte.
		assertArrayEquals(new byte[]{(byte) 0x80, 0x20, 1, 0, 0}, next(Radio.control));
		assertTrue(link.connected && connector.isConnected());

		String json = wearMessageJson();
		ContentSource content = connector.createTransfer("DATA", ContentSource.ContentType.JSON, json.getBytes());
		Session sent = new Session();
		Transfer transfer = connector.sendData(content, sent);

		// The start message: type 5, the transfer id, the content type's ordinal, four bytes the
		// test skips, then the name from byte 7 on.
		byte[] start = next(Radio.control);
		assertEquals(5, start[0]);
		assertEquals(transfer.transferId, start[1]);
		assertEquals(ContentSource.ContentType.JSON.ordinal(), start[2]);
		assertEquals("DATA", new String(start, 7, start.length - 7));
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		byte[] packet;
		int number = 0;
		// Each data packet's first byte holds its number in the low seven bits and sets the top
		// bit on the last packet. The remaining bytes are payload, appended in order.
		do {
			packet = next(Radio.data);
			assertEquals(number++, packet[0] & 0x7f);
			message.write(packet, 1, packet.length - 1);
		} while ((packet[0] & 0x80) == 0);
		// The peer's ack of the received packets, a single byte 1.
		write(IsppUuids.writeUuid, (byte) 1);

		byte[] body = message.toByteArray();
		// The body starts with the transfer id, and the rest is raw deflate; it must inflate to
		// exactly the JSON.
		assertEquals(transfer.transferId, body[0]);
		Inflater inflater = new Inflater(true);
		inflater.setInput(body, 1, body.length - 1);
		// json.length() counts chars; it equals the byte count only because the text is ASCII.
		byte[] inflated = new byte[json.length()];
		assertEquals(json.length(), inflater.inflate(inflated));
		assertEquals(json, new String(inflated));

		// The end message: type 6, byte 2 zero, and at bytes 3 to 18 the MD5 of the body without
		// its id byte.
		byte[] end = next(Radio.control);
		assertEquals(6, end[0]);
		assertEquals(0, end[2]);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(body, 1, body.length));
		assertArrayEquals(md5, Arrays.copyOfRange(end, 3, 19));
		// The peer confirms with 7 and the transfer id, after which the transfer ends in SUCCESS.
		write(IsppUuids.writeUuid, (byte) 7, transfer.transferId);
		assertEquals(Transfer.TransferState.SUCCESS, sent.ended.get(5, TimeUnit.SECONDS).getState());
	}

	@Test
	public void receivesTransferFromPeerWithNackAndAcks() throws Exception {
		write(IsppUuids.writeUuid, (byte) 0, (byte) 0, (byte) 1);
		// The handshake reply isn't checked again here; it is only taken off the queue.
		next(Radio.control);
		byte[] json = wearMessageJson().getBytes();
		byte[] body = deflate(json);
		// The peer's start message: channel 9, JSON type, three zero bytes, the deflated body's
		// length in the byte before the name, then the name.
		byte[] start = {5, 9, (byte) ContentSource.ContentType.JSON.ordinal(), 0, 0, 0, (byte) body.length};
		write(IsppUuids.writeUuid, concat(start, "WEAR_DATA_KEY".getBytes()));

		// 19 bytes a packet: the channel byte, then the deflated body. Packet 1 is lost once.
		byte[] stream = concat(new byte[]{9}, body);
		// Packet count. For example, a 50-byte stream gives last = 2: packets 0 and 1 carry 19
		// bytes each and packet 2 carries 12, each behind its header byte.
		int last = (stream.length - 1) / 19;
		byte[][] packets = new byte[last + 1][];
		for (int n = 0; n <= last; n++) {
			byte[] header = {(byte) (n == last ? n | 0x80 : n)};
			packets[n] = concat(header, Arrays.copyOfRange(stream, 19 * n, Math.min(stream.length, 19 * n + 19)));
		}
		// At least three packets, so packet 2 can overtake packet 1. Fewer than 32 packets, the
		// window the sender test shows, so one ack covers them all.
		assertTrue(last >= 2 && last < 31);
		write(IsppUuids.controlUuid, packets[0]);
		write(IsppUuids.controlUuid, packets[2]);
		// Packet 2 arriving after packet 0 makes the watch nack packet 1, the first one missing.
		assertArrayEquals(new NackPacket(1).toBytes(), next(Radio.control));
		// The peer resends from packet 1 on, so packet 2 arrives a second time.
		for (int n = 1; n <= last; n++) {
			write(IsppUuids.controlUuid, packets[n]);
		}
		// The ack names the last packet's number with its top bit set.
		assertArrayEquals(new byte[]{1, (byte) (last | 0x80), 0}, next(Radio.control));

		// The peer's end message: type 6, channel 9, byte 2 left zero, and the MD5 of the deflated
		// body (without the channel byte) at bytes 3 to 18.
		byte[] end = new byte[19];
		end[0] = 6;
		end[1] = 9;
		System.arraycopy(MessageDigest.getInstance("MD5").digest(body), 0, end, 3, 16);
		write(IsppUuids.writeUuid, end);
		// The watch confirms the transfer with 7 and the channel.
		assertArrayEquals(new byte[]{7, 9}, next(Radio.control));
		Transfer received = incoming.ended.get(5, TimeUnit.SECONDS);
		assertEquals(Transfer.TransferState.SUCCESS, received.getState());
		assertEquals("WEAR_DATA_KEY", received.getRequest().getName());
		// The request streams the inflated JSON, not the deflated body.
		assertArrayEquals(json, received.getRequest().openStream().readAllBytes());

		// The radio reports the link lost with a failure status.
		Radio.server.getGattServerCallback().onConnectionStateChange(peer, 8, BluetoothGatt.STATE_DISCONNECTED);
		assertTrue(link.disconnected);
		assertFalse(connector.isConnected());
	}

	@Test
	public void versionMismatchIsReportedAndLeavesLinkDown() throws Exception {
		write(IsppUuids.writeUuid, (byte) 0, (byte) 0, (byte) 2);
		// A handshake offering version 2 reports VERSION_MISMATCH.
		assertEquals(EmptyTransferListener.ConnectionError.VERSION_MISMATCH, link.error);
		assertFalse(link.connected || connector.isConnected());
	}

	@Test
	public void senderWaitsForAckEvery32PacketsAndResendsFromNack() throws Exception {
		BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
		// The sender's packets go straight into sent, with no radio involved.
		IsppSender sender = new IsppSender(new ConnectionConfig(), value -> sent.add(value));
		// 40 payloads of 19 bytes, so the sender makes packets 0 to 39.
		byte[] message = new byte[40 * 19];
		// send blocks until the final ack, so it runs on another thread while the test plays the
		// receiver.
		CompletableFuture<Boolean> done = CompletableFuture.supplyAsync(() -> {
			try {
				return sender.send(message);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		for (int n = 0; n < 32; n++) {
			assertEquals(n, next(sent)[0]);
		}
		// After 32 packets the sender waits; nothing more comes within 200 ms.
		assertNull(sent.poll(200, TimeUnit.MILLISECONDS));
		// A nack for 30 resends packets 30 and 31, then the sender waits again.
		sender.handleNack(new NackPacket(30).toBytes());
		assertEquals(30, next(sent)[0]);
		assertEquals(31, next(sent)[0]);
		assertNull(sent.poll(200, TimeUnit.MILLISECONDS));
		// An ack releases the rest: packets 32 to 38, then 39 with the last-packet bit.
		sender.handleAck();
		for (int n = 32; n < 39; n++) {
			assertEquals(n, next(sent)[0]);
		}
		assertEquals((byte) (39 | 0x80), next(sent)[0]);
		// send returns, with true, only after the last packet is acked.
		assertFalse(done.isDone());
		sender.handleAck();
		assertTrue(done.get(5, TimeUnit.SECONDS));
	}
}
