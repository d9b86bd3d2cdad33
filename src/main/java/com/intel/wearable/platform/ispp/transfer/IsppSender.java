/*
 * Sends a byte array as a sequence of numbered packets over an indication channel, with flow
 * control. The data is split into `IaspPacket`s, and `sendPackets` writes them in order. After
 * every flagMask packets, and after the last one, the sending thread blocks on `ackQueue` until
 * `handleAck` or `handleNack` supplies a value from another thread. -1 means continue, and any
 * other value rewinds to that packet index.
 */
package com.intel.wearable.platform.ispp.transfer;

import com.intel.wearable.platform.core.ble.IndicationSender;
import com.intel.wearable.platform.async.queue.HexBytes;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.link.config.ConnectionConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class IsppSender {

	private IndicationSender writeCallback;
	private ConnectionConfig config;

	// NACK and ACK lock
	private BlockingQueue<Integer> ackQueue = new ArrayBlockingQueue<>(1);
	private PacketSegmenter segments;

	private class PacketSegmenter {
		int nackCount = 0;
		private int nextIndex = 0;
		private List<IaspPacket> packets = new ArrayList<>();

		PacketSegmenter(byte[] bytes) {
			int payloadSize = config.getHeaderSize();
			// Example: 45 bytes with payloadSize 20 gives maxIndex 2 and packets of 20, 20 and 5
			// bytes with headers 0, 1 and 0x82. Empty data gives one empty packet with header
			// 0x80.
			int maxIndex = (bytes.length - 1) / payloadSize;
			for (int packetNumber = 0; packetNumber <= maxIndex; packetNumber++) {
				byte[] subData = new byte[Math.min(payloadSize, bytes.length - payloadSize * packetNumber)];
				byte header = (byte)(packetNumber % 128);
				if (packetNumber == maxIndex) {
					header |= 0x80;
				}
				System.arraycopy(bytes, packetNumber * payloadSize, subData, 0, subData.length);
				packets.add(new IaspPacket(payloadSize, header, subData));
			}
			Logger.debug("SEND LIST SIZE = %d", packets.size());
		}

		boolean isDone() {
			return nextIndex == packets.size();
		}

		boolean shouldAwaitAck(int flagMask) {
			// This is checked after `advance`, so with flagMask 8 the sender waits after indices
			// 7, 15, 23 and so on, and at the end.
			return isDone() || nextIndex % flagMask == 0;
		}

		IaspPacket currentPacket() {
			return (packets.size() > nextIndex) ? packets.get(nextIndex) : null;
		}

		void advance() {
			nextIndex++;
		}

		void rewindTo(int previousWrittenPacket) {
			// An index at or beyond the packet count makes `currentPacket` return null, which ends
			// the send with false.
			nextIndex = previousWrittenPacket;
			nackCount++;
		}
	}

	public IsppSender(ConnectionConfig config, IndicationSender writeCallback) {
		this.config = config;
		this.writeCallback = writeCallback;
	}

	public boolean send(byte[] data) throws InterruptedException {
		Logger.debug("ISPPSend::send(%d bytes)", data.length);
		// Stale ACKs left over from a previous send would otherwise release the first wait too
		// early.
		ackQueue.clear();
		segments = new PacketSegmenter(data);
		return sendPackets();
	}

	public void handleAck() {
		Logger.debug("ISPPSend::handleAck() - Received ACK");
		enqueueAck(-1);
	}

	public void handleNack(byte[] rawData) {
		if (rawData.length < 2) {
			Logger.error("ISPPSend::handleNack() - NACK packet is too short.");
			return;
		}
		// Bytes 1..4 form the index, and `copyOfRange` pads with zeros when the message is shorter
		// than five bytes.
		int body = HexBytes.bytesToInt(Arrays.copyOfRange(rawData, 1, 5));
		Logger.debug("ISPPSend::handleNack() - Received NACK id: %d", body);
		enqueueAck(body);
	}

	private void enqueueAck(int index) {
		try {
			ackQueue.put(index);
		} catch (InterruptedException e) {
			Logger.error("Error while treating received ack");
		}
	}

	boolean sendPackets() throws InterruptedException {
		Logger.verbose("Send packets, state = %s", segments);
		do {
			IaspPacket packet = segments.currentPacket();
			if (packet == null) {
				Logger.error("Next packet is null. We received an incorrect nack or the connection has been closed.");
				return false;
			}
			byte[] packetData = packet.toBytes();
			// Send the data
			boolean success = writeCallback.indicateValue(packetData);
			if (!success) {
				Logger.error("ISPPSend onWrite FAIL");
				return false;
			}
			Logger.verbose(String.format(Locale.US, "ISPPSend sent packet number: %d", packet.getPacketNumber()));
			segments.advance();

			// if we're at the flag mask or the end
			if (segments.shouldAwaitAck(config.getFlagMask())) {
				Logger.debug("ISPPSend Waiting for ACK ...");

				// Blocks with no time limit, so a lost ACK leaves the sending thread waiting until
				// it is interrupted.
				int nack = ackQueue.take();
				// reset if backwards
				if (nack != -1) {
					segments.rewindTo(nack);
				}
			}
		} while (!segments.isDone());
		Logger.info("Finished sending IASP packet");
		return true;
	}

}
