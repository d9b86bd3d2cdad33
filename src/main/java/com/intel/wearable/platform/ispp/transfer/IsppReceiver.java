/*
 * Reassembles incoming transfers from three kinds of input: start messages register an
 * `IncomingBuffer` per transfer id in `transfersByChannel`, data packets are appended to the
 * buffer chosen by the first packet of each burst, and end messages check the digest and report
 * the outcome. In-order packets are acknowledged every flagMask packets or at the last one, and
 * one NACK is sent at the first gap. Burst state (`currentTransfer`, `expectedPacket`,
 * `awaitingStart`, `nackSent`) is shared and guarded by the object's monitor. Every start or data
 * packet restarts a main-thread timer that fails all pending transfers if it fires.
 */
package com.intel.wearable.platform.ispp.transfer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.core.ble.NotificationSender;
import com.intel.wearable.platform.async.queue.HexBytes;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.ble.transfer.incoming.IncomingBuffer;
import com.intel.wearable.platform.async.queue.NackPacket;
import com.intel.wearable.platform.link.config.ConnectionConfig;
import com.intel.wearable.platform.content.ContentSource;
import com.intel.wearable.platform.link.callbacks.SessionListener;

import java.io.IOException;
import java.util.Arrays;

public class IsppReceiver {

	/**
	 * Bound to the main looper, so the timeout task runs on the main thread and not on the
	 * caller's thread.
	 */
	private Handler handler;
	private Runnable timeoutTask;
	private Context context;
	private ConnectionConfig config;

	private SessionListener scheduler;
	private NotificationSender notificationSender;
	/**
	 * Keys are byte transfer ids widened to int, so an id of 0x90 is stored under -112.
	 */
	private SparseArrayCompat<IncomingBuffer> transfersByChannel;

	private IncomingBuffer currentTransfer;
	private byte currentChannel;

	/**
	 * Counts in-order packets since the burst began, and is compared modulo 128 against the
	 * seven-bit packet number.
	 */
	private int expectedPacket = 0;
	private int receivedCount = 0;
	/**
	 * Keeps a run of out-of-order packets to a single NACK; it is cleared again by the next
	 * in-order packet.
	 */
	private boolean nackSent = false;
	/**
	 * True until the first packet of a burst, whose payload begins with the channel byte, and set
	 * again after a last packet.
	 */
	private boolean awaitingStart = true;

	public IsppReceiver(Context context, ConnectionConfig config,
						@NonNull SessionListener scheduler, @NonNull NotificationSender notificationSender) {
		transfersByChannel = new SparseArrayCompat<>();
		this.context = context;
		this.config = config;
		this.scheduler = scheduler;
		this.notificationSender = notificationSender;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Floors retryCount divided by the window size, e.g. 10 retries with a window of 4 gives 2,
	 * and a null transfer gives -1; the value only appears in a log line.
	 */
	private int computeProgress(Transfer transfer) {
		if (transfer == null) {
			return -1;
		}
		return (int)Math.floor((double) transfer.retryCount / config.getWindowSize());
	}

	/**
	 * Expects byte 1 to be the transfer id, byte 2 the content-type ordinal, bytes 3..6 the total
	 * size and any remaining bytes the name; byte 0 is not read. Every rejection replies {8, id,
	 * error ordinal}.
	 */
	public synchronized void onTransferStarted(byte[] data) {
		if (data == null || data.length < 7) {
			Logger.error("IncomingTransfer start packet is too short.");
			return;
		}
		byte transferId = data[1];
		Logger.info("IncomingTransfer started, channel = %d", transferId & 0xFF);
		ContentSource.ContentType[] contentTypes = ContentSource.ContentType.values();
		// The byte is sign-extended, so ordinals above 127 become negative and are rejected by the
		// range check.
		int contentTypeIndex = (int) data[2];
		if (contentTypeIndex < 0 || contentTypeIndex >= contentTypes.length) {
			Logger.error("Invalid content type %d for IncomingTransfer, channel = %d", contentTypeIndex, transferId & 0xFF);
			notificationSender.notifyValue(new byte[]{8, transferId, (byte) Transfer.TransferError.INTERNAL_ERROR.ordinal()}, false);
			return;
		}
		ContentSource.ContentType contentType = contentTypes[contentTypeIndex];
		int totalSize = HexBytes.bytesToInt(Arrays.copyOfRange(data, 3, 7));
		if (totalSize < 0) {
			Logger.error("Invalid size %d for IncomingTransfer, channel = %d", totalSize, transferId & 0xFF);
			notificationSender.notifyValue(new byte[]{8, transferId, (byte) Transfer.TransferError.INTERNAL_ERROR.ordinal()}, false);
			return;
		}
		// The name is decoded with the platform default charset, and an exactly seven-byte message
		// gives an empty name.
		String name = (data.length > 7) ? new String(Arrays.copyOfRange(data, 7, data.length)) : "";
		IncomingBuffer newTransfer = null;
		try {
			// The buffer is created before any existing transfer is touched, so a failure here
			// leaves an open transfer on the same id running.
			newTransfer = new IncomingBuffer(context, transferId, name, contentType, totalSize);
		} catch (IOException e) {
			Logger.error("An exception occurred while creating new Incoming Transfer.");
			notificationSender.notifyValue(new byte[]{8, transferId, (byte) Transfer.TransferError.INTERNAL_ERROR.ordinal()}, false);
			return;
		}

		// if a previous transfer with that ID was left open, fail it now
		IncomingBuffer previousIncompleteTransfer = transfersByChannel.get(transferId);
		if (previousIncompleteTransfer != null) {
			Logger.error("Force end already existing IncomingTransfer on channel %d", transferId & 0xFF);

			previousIncompleteTransfer.setState(Transfer.TransferState.FAILURE);
			previousIncompleteTransfer.setFailureReason(Transfer.TransferError.TIMEOUT);
			scheduler.onFail(previousIncompleteTransfer);
			// Also drops the current burst, even if it belongs to another channel, so the next
			// data packet must carry a channel byte again.
			resetState();
		}

		// store new transfer
		transfersByChannel.put(transferId, newTransfer);

		// Tell the framework that we are starting
		scheduler.onStart(newTransfer);

		// Schedule a timeout in case the transfer doesn't stop
		scheduleTimeout();
	}

	/**
	 * Byte 1 is the transfer id, byte 2 equal to 1 means canceled, and the rest is the sender's
	 * digest, which is empty for a three-byte message. An id with no open transfer is ignored
	 * without a reply.
	 */
	public synchronized void onTransferEnded(byte[] data) {
		if (data == null || data.length < 3) {
			Logger.error("IncomingTransfer end packet is too short.");
			return;
		}
		byte transferId = data[1];
		boolean canceled = (int)data[2] == 1;
		byte[] digest = Arrays.copyOfRange(data, 3, data.length);
		IncomingBuffer transfer = transfersByChannel.get(transferId);
		if (transfer == null) {
			Logger.error("Missing IncomingTransfer on end, channel = %d", transferId & 0xFF);
			return;
		}
		finishTransfer(transferId, transfer, digest, canceled);
	}

	/**
	 * A canceled transfer skips the digest check. Success replies {7, id}, and a mismatch replies
	 * {8, id, CHECKSUM_FAILED ordinal}.
	 */
	private void finishTransfer(byte transferId, IncomingBuffer transfer, byte[] digest, boolean canceled) {
		Logger.info("IncomingTransfer ended, channel = %d", transferId & 0xFF);

		// Check checksum
		if (canceled || checksumMatches(digest, transfer.getDigest())) {
			transfer.setState(canceled ? Transfer.TransferState.CANCELED : Transfer.TransferState.SUCCESS);
			notificationSender.notifyValue(new byte[]{7, transfer.transferId}, false);
		} else {
			Logger.debug("Length match = " + transfer.isComplete());
			transfer.setState(Transfer.TransferState.FAILURE);
			transfer.setFailureReason(Transfer.TransferError.CHECKSUM_FAILED);
			notificationSender.notifyValue(new byte[]{8, transfer.transferId, (byte) Transfer.TransferError.CHECKSUM_FAILED.ordinal()}, false);
		}

		// Make sure we close the transfer
		scheduler.onFail(transfer);
		// Removing the entry means a later end message for this id is logged and ignored, and a
		// new start does not force-fail anything.
		transfersByChannel.remove(transferId);
		cancelTimeout();
	}


	/**
	 * `Arrays.equals` also requires equal lengths, so a truncated digest never matches.
	 */
	private boolean checksumMatches(byte[] packetChecksumSplit, byte[] digestCalculated) {
		// Check the checksum
		return Arrays.equals(digestCalculated, packetChecksumSplit);
	}

	public synchronized void onDataReceived(BluetoothDevice device, byte[] rawdata) {
		// The timer restarts before any validation, so even null or out-of-order packets keep
		// pending transfers alive.
		scheduleTimeout();
		if (rawdata != null) {
			Logger.verbose("ISPPSend::handleDataCharacteristic() - data RECEIVED -> %s", new HexBytes(rawdata));
			// A frame shorter than two bytes throws from the `IaspPacket` constructor, and the
			// exception leaves this method.
			IaspPacket packet = new IaspPacket(config.getHeaderSize(), rawdata);
			byte[] data = packet.getPayload();

			if (awaitingStart) {
				this.expectedPacket = 0;
				this.receivedCount = 0;
				this.currentChannel = data[0];
				this.currentTransfer = transfersByChannel.get(data[0]);
				this.awaitingStart = false;
				// skip channel byte
				data = Arrays.copyOfRange(data, 1, data.length);
				Logger.info("Start receive IASP packet (%d), channel = %d",
						computeProgress(currentTransfer), this.currentChannel & 0xFF);
			}
			// With no buffer registered for the channel, packets are dropped with neither ACK nor
			// NACK.
			if (currentTransfer == null) {
				Logger.error("Missing current IncomingTransfer, channel = %d", this.currentChannel & 0xFF);
				return;
			}
			// A canceled or canceling transfer keeps that state, while any other state becomes
			// IN_PROGRESS.
			if (currentTransfer.getState() != Transfer.TransferState.CANCELED &&
					currentTransfer.getState() != Transfer.TransferState.CANCELING) {
				currentTransfer.setState(Transfer.TransferState.IN_PROGRESS);
			}
			boolean moveon;
			// Example: after 130 in-order packets, expectedPacket % 128 is 2, which matches packet
			// number 2.
			if (expectedPacket % 128 == packet.getPacketNumber()) {
				currentTransfer.appendData(data);
				moveon = true;
				// receivedCount is only used for logging
				expectedPacket++;
				receivedCount++;
				nackSent = false;
			} else {
				Logger.debug("Invalid packet number = %d, awaited number = %d, channel = %d",
						packet.getPacketNumber(), expectedPacket, this.currentChannel & 0xFF);
				moveon = false;
			}
			if (moveon) {
				// With flagMask 8, ACKs go out after packet numbers 7, 15, 23 and so on, and
				// always after the last packet. This matches the sender's wait points.
				if (packet.isLast() || packet.getPacketNumber() % config.getFlagMask() == (config.getFlagMask() - 1)) {
					if (!nackSent) {
						// The acknowledged value is the packet's whole header, including the last
						// bit, so the log masks it with 0x7f.
						byte[] ackData = IaspPacket.createAck(config.getHeaderSize(), packet.getHeader()).toBytes();
						Logger.debug("Send ISPP ACK - packet number %d (%d)",
								(int)ackData[1] & 0x7f, this.receivedCount - 1);
						notificationSender.notifyValue(ackData, false);
					}
					if (currentTransfer.getState() == Transfer.TransferState.IN_PROGRESS) {
						currentTransfer.updateSpeed();
						// Progress is reported at every ACK point, not only when the transfer
						// ends.
						scheduler.onComplete(currentTransfer);
					}
				}
				if (packet.isLast()) {
					awaitingStart = true;
					Logger.info("End receive IASP packet");
				}
			} else {
				if (!nackSent) {
					// The NACK carries the unwrapped count of in-order packets, which the sender
					// uses as the packet index to resume from.
					byte[] nackData = new NackPacket(expectedPacket).toBytes();
					Logger.debug("Send ISPP NACK - %s", new HexBytes(nackData));
					notificationSender.notifyValue(nackData, false);
				}
				nackSent = true;
			}
		} else {
			Logger.error("ISPPSend::handleDataCharacteristic() - data RECEIVED -> NULL");
		}
	}

	/**
	 * Stop all ongoing transfer
	 */
	public void stop() {
		// The timer is cancelled first, so it cannot fire during or after the abort.
		cancelTimeout();
		abortPendingTransfers();
	}

	private synchronized void resetState() {
		currentTransfer = null;
		currentChannel = 0;
		expectedPacket = 0;
		receivedCount = 0;
		nackSent = false;
		awaitingStart = true;
	}

	/**
	 * Used both by `stop` and by the timer, so every pending transfer is reported with TIMEOUT and
	 * a {8, id, TIMEOUT ordinal} notification whatever the cause.
	 */
	final synchronized void abortPendingTransfers() {
		// Fail any incomplete transfers pending
		for (int i = 0; i < transfersByChannel.size(); i++) {
			// Casting the int key back to byte restores the original id, e.g. -112 becomes 0x90
			// again.
			byte ch = (byte)transfersByChannel.keyAt(i);
			IncomingBuffer transfer = transfersByChannel.get(ch);
			Logger.warning("IncomingTransfer ended on timeout, channel = %d", ch & 0xFF);
			transfer.setState(Transfer.TransferState.FAILURE);
			transfer.setFailureReason(Transfer.TransferError.TIMEOUT);
			notificationSender.notifyValue(new byte[]{8, ch, (byte) Transfer.TransferError.TIMEOUT.ordinal()}, false);
			scheduler.onFail(transfer);
		}
		resetState();
		transfersByChannel.clear();
	}

	private void cancelTimeout() {
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}

	/**
	 * Only one task is pending at a time, and each call restarts the full connect-timeout delay.
	 */
	private void scheduleTimeout() {
		cancelTimeout();
		timeoutTask = new ReceiveTimeoutTask(this);
		handler.postDelayed(timeoutTask, config.getConnectTimeout());
	}

}
