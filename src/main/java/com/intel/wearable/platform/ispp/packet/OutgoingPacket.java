/*
 * Builds one outgoing frame: a header byte followed by a payload that must be strictly shorter
 * than the given maximum. It also carries a finished flag that is set only by `markFinished`.
 */
package com.intel.wearable.platform.ispp.packet;

import android.support.annotation.NonNull;

import com.intel.wearable.platform.async.queue.HexBytes;
import com.intel.wearable.platform.async.queue.error.TransferErrors;

public class OutgoingPacket {

	private byte header;
	private byte[] payload;
	private boolean finished = false;

	public OutgoingPacket(int maxPayloadSize, byte header, @NonNull byte[] payload) {
		// A payload whose length equals the maximum is rejected here too, so the largest accepted
		// payload is maxPayloadSize - 1 bytes.
		if (payload.length >= maxPayloadSize) {
			String errorMessage = "Max payload size exceeded on channel : " + new HexBytes(header) + " payload : " + new HexBytes(payload) + ", Max payload is " + payload.length + " and should be lower than " + maxPayloadSize;
			throw new TransferErrors.StateError(errorMessage);
		}
		this.header = header;
		this.payload = payload;
	}

	public byte[] toBytes() {
		// The frame is the header byte followed by a copy of the payload, e.g. header 0x05 with
		// payload {a, b} gives {0x05, a, b}.
		byte[] dataBytes = new byte[1 + payload.length];
		dataBytes[0] = header;
		System.arraycopy(payload, 0, dataBytes, 1, payload.length);
		return dataBytes;
	}

	public void markFinished() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
