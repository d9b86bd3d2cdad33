/*
 * Holds the shared bookkeeping for one content transfer: the id, the type and length taken from
 * its ContentSource, the state and error, a retry counter, an MD5 digest and a speed estimate.
 * Subclasses drive it through the protected fields. They feed bytes to the digest, add to
 * bytesTransferred and call updateSpeed, which turns the bytes counted since the last sample into
 * a rate. getDigest finishes the hash, so it belongs after all data has been fed.
 */
package com.intel.wearable.platform.core;

import com.intel.wearable.platform.content.ContentSource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Abstract class defining a data transfer.
 *
 */

public abstract class Transfer {

    public enum TransferState {
        /** Initial state. Not sent yet */
        INITIAL,
        /** Send in progress */
        IN_PROGRESS,
        /** Cancellation in progress */
        CANCELING,
        /** Cancellation complete */
        CANCELED,
        /** Transfer complete */
        SUCCESS,
        /** Transfer failure */
        FAILURE
    }

    /**
     * Error types
     */
    public enum TransferError {
        /**
         * Operation timed out.
         */
        TIMEOUT,
        /**
         * Connection lost
         */
        DISCONNECTED,
        /**
         * All channels are currently in use
         */
        NO_CHANNEL_AVAILABLE,
        /**
         * Data were not uploaded properly
         */
        CHECKSUM_FAILED,
        /**
         * Internal error occurred
         */
        INTERNAL_ERROR
    }

    protected Long timeout;

    private double speed;

    private long lastSampleTime;

    public int retryCount;

    private ContentSource request;

    /**
     * Every transfer starts in INITIAL; subclasses move it through the other TransferState values.
     */
    protected TransferState state = TransferState.INITIAL;

    protected TransferError error;

    public final byte transferId;

    public final ContentSource.ContentType type;

    public final int length;

    /**
     * Counts only the bytes since the last updateSpeed call, because that call resets it to zero.
     */
    protected long bytesTransferred;

    protected MessageDigest digest;

    private final long createdAt;

    /**
     * Type and length are read from the request once and kept in final fields, alongside the
     * request itself.
     */
    protected Transfer(byte transferId, ContentSource request) {

        this.transferId = transferId;
        this.type = request.getType();
        this.length = request.getLength();
        this.request = request;
        this.retryCount = 0;

        try {
            // MD5 accumulates the sent bytes so that getDigest can report a checksum of the whole
            // content.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
        }
        createdAt = new Date().getTime();
    }

    public byte[] getDigest() {
        // MessageDigest.digest completes the hash and resets the digest, so call this once, after
        // every byte has been fed.
        return digest.digest();
    }

    public ContentSource getRequest() {
        return request;
    }

    /**
     * Return current state of this transfer.
     *
     * @return The latest updated known state
     */
    public TransferState getState() {
        return state;
    }

    /*
     * Estimate transfer current speed.
     */
    protected void updateSpeed() {
        long currentTime = new Date().getTime();
        // Bytes divided by elapsed milliseconds, times 1000, gives bytes per second; for example,
        // 4000 bytes over 500 ms gives 8000.0.
        speed = (double) bytesTransferred / (currentTime - lastSampleTime) * 1000.0d;
        // Resetting the counter and the sample time makes each estimate cover only the interval
        // since the previous call.
        bytesTransferred = 0;
        lastSampleTime = currentTime;
    }

}
