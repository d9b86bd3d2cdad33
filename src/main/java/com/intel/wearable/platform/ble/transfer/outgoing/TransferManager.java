/*
 * Drives outgoing transfers over a GATT server as a chain of tasks on one AsyncTaskQueue. start
 * allocates a channel and enqueues a StartTask, whose success marks the transfer as sending and
 * enqueues a NextPacketTask. Each sent packet enqueues another NextPacketTask until the last one,
 * and then an EndPacketTask sends the closing handshake. Because each task enqueues its successor
 * from its own callback, packets from all transfers go out one at a time. NextPacketTask serves
 * whichever transfer ChannelPool ranks first by sequence. Any timeout or failure goes through
 * finish, which releases the channel and reports onFail.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.core.ble.GattServerHandler;
import com.intel.wearable.platform.ispp.packet.OutgoingPacket;
import com.intel.wearable.platform.async.queue.AsyncTaskQueue;
import com.intel.wearable.platform.async.queue.HexBytes;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.link.frames.ContentFrame;
import com.intel.wearable.platform.link.frames.HandshakeFrame;
import com.intel.wearable.platform.link.callbacks.SessionListener;
import com.intel.wearable.platform.link.config.ConnectionConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransferManager {

    private ConnectionConfig connection;
    private GattServerHandler transmitter;
    private ChannelPool channels;
    private AsyncTaskQueue<AsyncTaskQueue.Task> taskQueue;

    /**
     * Listener for each registered transfer; start adds entries and finish removes them.
     */
    private Map<OutgoingTransfer, SessionListener> listeners = new HashMap<>();

    public TransferManager(ConnectionConfig config, GattServerHandler transmitter) {
        this.connection = config;
        this.transmitter = transmitter;
        this.channels = new ChannelPool(connection.getWindowSize());
        this.taskQueue = new AsyncTaskQueue<>();
    }

    public OutgoingTransfer start(OutgoingBuffer request, SessionListener listener) {
        OutgoingTransfer transfer = channels.allocate(request);
        // No channel was free, so the listener hears onFail at once and nothing is queued or
        // registered.
        if (transfer.getState() == Transfer.TransferState.FAILURE) {
            listener.onFail(transfer);
            return transfer;
        }
        listeners.put(transfer, listener);
        taskQueue.enqueue(new StartTask(transfer));
        return transfer;
    }

    public Transfer cancel(OutgoingTransfer transferState) {
        // Only flags the transfer; the next NextPacketTask that serves it sends no data and
        // instead queues an end frame marked as canceled.
        transferState.setState(Transfer.TransferState.CANCELING);
        return transferState;
    }

    /**
     * Reports onFail to the listener whatever state is passed, then drops the listener, so the
     * transfer must have been registered by start.
     */
    public void finish(Transfer.TransferState state, Transfer.TransferError error, OutgoingTransfer transfer) {
        transfer.setState(state);
        transfer.setFailureReason(error);
        channels.release(transfer);
        listeners.get(transfer).onFail(transfer);
        listeners.remove(transfer);
    }

    public OutgoingTransfer getTransfer(byte transferId) {
        return channels.get(transferId);
    }

    private class StartTask extends AsyncTaskQueue.Task {

        private OutgoingTransfer transfer;

        StartTask(OutgoingTransfer transfer) {
            // The ping interval is the time limit for sending the start frame.
            super(connection.getPingInterval());
            this.transfer = transfer;
        }

        @Override
        public boolean execute() {
            ContentFrame content = new ContentFrame(transfer);
            // The start frame is sent through notifyValue, and its boolean result picks onSuccess
            // or onFailure.
            boolean res = transmitter.notifyValue(content.toBytes(), false);
            Logger.debug("Send start %b %s", res, new HexBytes(content.toBytes()));
            return res;
        }

        @Override
        public void onSuccess() {
            listeners.get(transfer).onStart(transfer);
            // The delay policy's value becomes the sequence, which sets this transfer's priority
            // in both ChannelPool queues.
            transfer.setSequence(connection.getDelayPolicy().computeDelay(transfer));
            channels.markSending(transfer);
            // A zero-length request has no packets, so the transfer goes straight to the ready
            // queue and only the end frame is sent.
            if (transfer.getRequest().getLength() == 0)  {
                channels.markReady(transfer);
                taskQueue.enqueue(new EndPacketTask());
            } else {
                taskQueue.enqueue(new NextPacketTask());
            }
        }

        @Override
        public void onTimeout() {
            Logger.error("Start transfer timeout");
            finish(Transfer.TransferState.FAILURE, Transfer.TransferError.TIMEOUT, transfer);
        }

        @Override
        public void onFailure() {
            Logger.error("Start transfer failed");
            finish(Transfer.TransferState.FAILURE, Transfer.TransferError.DISCONNECTED, transfer);
        }
    }

    private class NextPacketTask extends AsyncTaskQueue.Task {

        private OutgoingTransfer transfer;
        private OutgoingPacket packet;

        NextPacketTask() {
            // Each packet must be sent within the idle timeout.
            super(connection.getIdleTimeout());
        }

        @Override
        public boolean execute() throws InterruptedException {
            boolean res = false;
            try {
                Logger.verbose("Sending next packet");
                // Taken before the read, so a read error fails this transfer in onFailure.
                transfer = channels.peekSending();
                PacketChunk chunk = channels.nextPacket();
                transfer = chunk.transfer;
                packet = chunk.packet;

                // A canceled transfer has had one more packet read from its stream that is never
                // sent; returning true lets onSuccess queue the end frame.
                if (transfer.getState() == Transfer.TransferState.CANCELING) {
                    res = true;
                } else {
                    transfer.setState(Transfer.TransferState.IN_PROGRESS);
                    // The result of sendMessage becomes the task result.
                    res = transmitter.sendMessage(packet);
                }
            } catch (IOException e) {
                Logger.error("failed to read next packet");
            }
            return res;
        }

        @Override
        public void onSuccess() {
            if (transfer.getState() == Transfer.TransferState.CANCELING) {
                // nextPacket has already moved a finished transfer to the ready queue; any other
                // transfer is moved here so that EndPacketTask can poll it.
                if (!packet.isFinished()) {
                    channels.markReady(transfer);
                }
                taskQueue.enqueue(new EndPacketTask());
            } else {
                transfer.updateSpeed();
                // onComplete is called after every packet sent, not only after the last one.
                listeners.get(transfer).onComplete(transfer);
                // The finished flag is set by OutgoingTransfer once the counted bytes reach the
                // length.
                if (packet.isFinished()) {
                    Logger.verbose("IT IS THE LAST PACKET");
                    taskQueue.enqueue(new EndPacketTask());
                } else {
                    Logger.verbose("IT IS NOT THE LAST PACKET");
                    taskQueue.enqueue(new NextPacketTask());
                }
            }
        }

        @Override
        public void onTimeout() {
            Logger.error("Next packet transfer timeout");
            finish(Transfer.TransferState.FAILURE, Transfer.TransferError.TIMEOUT, transfer);
        }

        @Override
        public void onFailure() {
            Logger.error("Next packet transfer failed");
            // transfer is null when sendQueue was empty during execute, which leaves nothing to
            // finish.
            if (transfer != null) {
                finish(Transfer.TransferState.FAILURE, Transfer.TransferError.DISCONNECTED, transfer);
            }
        }
    }

    private class EndPacketTask extends AsyncTaskQueue.Task {

        private OutgoingTransfer transfer;

        EndPacketTask() {
            // The end frame has the same ping-interval limit as the start frame.
            super(connection.getPingInterval());
        }

        @Override
        public boolean execute() {
            // Takes the highest-sequence transfer that is waiting for its end frame.
            transfer = channels.pollReady();
            // The frame carries the transfer id, the transfer's digest and whether the transfer
            // was being canceled.
            HandshakeFrame end = new HandshakeFrame(transfer.transferId, transfer.getDigest(), transfer.getState() == Transfer.TransferState.CANCELING);
            return transmitter.notifyValue(end.toBytes(), true);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onTimeout() {
            Logger.error("End packet transfer timeout");
            finish(Transfer.TransferState.FAILURE, Transfer.TransferError.TIMEOUT, transfer);
        }

        @Override
        public void onFailure() {
            Logger.error("End packet transfer failed");
            finish(Transfer.TransferState.FAILURE, Transfer.TransferError.DISCONNECTED, transfer);
        }
    }
}
