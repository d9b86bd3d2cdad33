/*
 * Splits a content source into outgoing packets. Each nextPacket call reads up to packetSize - 1
 * bytes from the source stream and adds them to the digest and the byte counters. Once the count
 * reaches the length, it marks the packet finished and closes the source. The sequence, set from
 * outside, drives the send order in ChannelPool.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.ispp.packet.OutgoingPacket;
import com.intel.wearable.platform.content.ContentSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

public class OutgoingTransfer extends Transfer {

    private int packetSize;
    private InputStream input;
    private int sequence;

    public OutgoingTransfer(int packetSize, byte transferId, ContentSource request) {
        super(transferId, request);
        // The stream is opened once here and read across all nextPacket calls.
        this.input = request.openStream();
        this.packetSize = packetSize;
    }

    public OutgoingPacket nextPacket() throws IOException {
        // For example, a packetSize of 20 reads at most 19 bytes per packet.
        byte[] buf = new byte[packetSize - 1];
        int sz = input.read(buf);

        // Trims the buffer to the bytes actually read, so a short final read gives a short packet.
        byte[] data = Arrays.copyOf(buf, sz);
        digest.update(data);

        OutgoingPacket packet = new OutgoingPacket(packetSize, transferId, data);

        retryCount += sz;
        bytesTransferred += sz;

        if (isFinished()) {
            packet.markFinished();
            try {
                // Closing the source ends the stream; for OutgoingBuffer it also deletes the temp
                // file.
                getRequest().close();
            } catch (Exception e) {
                // ignore
            }
        }
        return packet;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    protected boolean isFinished() {
        // Uses >= rather than ==, so a count past length still counts as finished.
        return retryCount >= length;
    }

    public void setState(TransferState state) {
        // Terminal states record the current time in timeout.
        if (state == TransferState.FAILURE || state == TransferState.SUCCESS || state == TransferState.CANCELED) {
            this.timeout = new Date().getTime();
        }
        this.state = state;
    }

    public void setFailureReason(TransferError value) {
        this.error = value;
    }

    @Override
    public void updateSpeed() {
        super.updateSpeed();
    }
}
