/*
 * Models one framed packet, either built from a header and payload or parsed from raw bytes. The
 * header's high bit marks the last packet, and its low seven bits hold a wrapping packet number.
 * The static factories build the START and ACK control packets, and `toBytes` serialises any
 * packet back to header-then-payload.
 */
package com.intel.wearable.platform.ispp.transfer;

import com.intel.wearable.platform.async.queue.HexBytes;
import com.intel.wearable.platform.async.queue.error.TransferErrors;

/**
 * IASP packet: one header byte followed by the payload.
 */
public class IaspPacket {

	private byte header;
	private byte[] payload;

	public IaspPacket(int maxPayloadSize, byte header, byte[] payload) {
		initialize(maxPayloadSize, header, payload);
	}

	public IaspPacket(int maxPayloadSize, byte[] rawData) {
		// Raw data needs a header byte plus at least one payload byte, so a one-byte frame is
		// rejected even though `initialize` would accept an empty payload.
		if (rawData.length < 2) {
			throw new TransferErrors.InvalidFormatError(
					"Rawdata too short : " + new HexBytes(rawData) + " is not enought to have a payload");
		}
		byte header = rawData[0];
		byte[] payload = new byte[rawData.length - 1];
		System.arraycopy(rawData, 1, payload, 0, payload.length);
		initialize(maxPayloadSize, header, payload);
	}

	private void initialize(int maxPayloadSize, byte header, byte[] payload) {
		// Unlike `OutgoingPacket`, a payload exactly equal to maxPayloadSize passes, and only a
		// longer one throws.
		if (payload.length > maxPayloadSize) {
			validatePayload(maxPayloadSize, header, payload);
		}
		this.header = header;
		this.payload = payload;
	}

	private void validatePayload(int maxPayloadSize, byte header, byte[] payload) {
		String errorMessage = "Max payload size exceeded with header : " + new HexBytes(header) + " payload : " + new HexBytes(payload) + ", Max payload is " + payload.length + " and should be lower than " + maxPayloadSize;
		throw new TransferErrors.StateError(errorMessage);
	}

	/**
	 * Returns the stored array itself, so changes made by the caller change this packet.
	 */
	public byte[] getPayload() {
		return payload;
	}

	public byte getHeader() {
		return header;
	}

	public byte[] toBytes() {
		byte[] bytesAll = new byte[1 + payload.length];
		bytesAll[0] = header;
		System.arraycopy(payload, 0, bytesAll, 1, payload.length);
		return bytesAll;
	}

	/**
	 * Creates a START packet
	 *
	 * @param maxPayloadSize the maximal payload size
	 * @param transferId	 the transfer identifier
	 * @return the START packet
	 */
	public static IaspPacket createStart(int maxPayloadSize, byte transferId) {
		// Header 0x80 sets the last flag with packet number 0, so a START fits in one packet, and
		// its payload begins with the transfer id.
		byte[] payload = new byte[] { transferId, 1, 0, 0 };
		return new IaspPacket(maxPayloadSize, (byte)0x80, payload);
	}

	/**
	 * Creates an ACK packet
	 *
	 * @param maxPayloadSize the maximal payload size
	 * @param packetNumber	the packet number to add to the payload
	 * @return the ACK packet
	 */
	public static IaspPacket createAck(int maxPayloadSize, byte packetNumber) {
		// The ACK header is 0x01, and the payload echoes the acknowledged value followed by a zero
		// byte.
		byte[] payload = new byte[] { packetNumber, 0 };
		return new IaspPacket(maxPayloadSize, (byte)0x01, payload);
	}

	public boolean isLast() {
		// Only bit 7 is tested, e.g. header 0x85 is last with number 5, and 0x05 is not last.
		return (header & 0x80) != 0;
	}

	public int getPacketNumber() {
		// Packet numbers therefore range 0..127 and wrap, so the sender and receiver compare them
		// modulo 128.
		return header & 0x7f;
	}
}
