/*
 * Allocates one-byte channel ids to outgoing transfers and orders their sending. A transfer in
 * sendQueue still has packets to send. Once its last packet is read, or when markReady moves it,
 * it goes to pendingQueue to wait for its end frame. Both queues are ordered by TransferOrder, so
 * the highest sequence is served first. release removes a transfer from both queues and from
 * channels.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.ispp.packet.OutgoingPacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class ChannelPool {

    /**
     * Packet size handed to each OutgoingTransfer, taken from the window size.
     */
    private int capacity;
    private byte lastChannelId;
    private Queue<OutgoingTransfer> pendingQueue = new PriorityQueue<>(3, new TransferOrder());
    private Queue<OutgoingTransfer> sendQueue = new PriorityQueue<>(3, new TransferOrder());
    private Map<Byte, OutgoingTransfer> channels = new HashMap<>();

    public ChannelPool(int windowSize) {
        this.capacity = windowSize;
    }

    /**
     * Reads from the head of sendQueue, which must not be empty; the returned chunk names the
     * transfer because the head is chosen here by priority, not by the caller.
     */
    PacketChunk nextPacket() throws IOException {
        OutgoingTransfer transfer = sendQueue.peek();
        OutgoingPacket packet = transfer.nextPacket();
        // After its last packet the transfer leaves sendQueue, so the next call serves another
        // transfer.
        if (packet.isFinished()) {
            markReady(transfer);
        }
        return new PacketChunk(transfer, packet);
    }

    void markReady(OutgoingTransfer transfer) {
        pendingQueue.add(transfer);
        sendQueue.remove(transfer);
    }

    public OutgoingTransfer allocate(OutgoingBuffer request) {
        OutgoingTransfer result;
        try {
            byte transferId = nextChannelId();
            result = new OutgoingTransfer(capacity, transferId, request);
            channels.put(transferId, result);
        } catch (ChannelExhaustedException e) {
            // A failed transfer gets id 0 and is never put in channels, so callers must check for
            // the FAILURE state instead of using the id.
            result = new OutgoingTransfer(capacity, (byte) 0, request);
            result.setState(Transfer.TransferState.FAILURE);
            result.setFailureReason(Transfer.TransferError.NO_CHANNEL_AVAILABLE);
        }
        return result;
    }

    private byte nextChannelId() throws ChannelExhaustedException {
        // Incrementing first means a fresh pool hands out 1 first; byte overflow wraps 127 to
        // -128, so all 256 values can be reached.
        lastChannelId++;
        // All 256 byte keys are in use; this check comes before the loop, which would otherwise
        // never find a free id.
        if (channels.size() >= 0x100) {
            throw new ChannelExhaustedException();
        }
        // Skips ids still held: with lastChannelId 1 and ids 1 and 2 in use, 2 is skipped and 3 is
        // returned.
        while (channels.keySet().contains(lastChannelId)) {
            lastChannelId++;
        }
        return lastChannelId;
    }

    OutgoingTransfer peekSending() {
        return sendQueue.peek();
    }

    OutgoingTransfer pollReady() {
        return pendingQueue.poll();
    }

    void markSending(OutgoingTransfer transfer) {
        sendQueue.add(transfer);
    }

    void release(OutgoingTransfer transfer) {
        sendQueue.remove(transfer);
        pendingQueue.remove(transfer);
        channels.remove(transfer.transferId);
    }

    OutgoingTransfer get(byte transferId) {
        return channels.get(transferId);
    }

    /**
     * Private checked signal, passed only from nextChannelId to allocate.
     */
    private class ChannelExhaustedException extends Throwable {

    }
}
