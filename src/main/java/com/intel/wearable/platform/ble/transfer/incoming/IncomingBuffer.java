/*
 * Receives a transfer's data. Each chunk is written to a temp-file buffer, added to the digest and
 * counted until the count reaches the expected length. setState stamps the time when the transfer
 * reaches a terminal state.
 */
package com.intel.wearable.platform.ble.transfer.incoming;

import android.content.Context;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.content.ContentSource;

import java.io.IOException;
import java.util.Date;

public class IncomingBuffer extends Transfer {

    public IncomingBuffer(Context context, byte transferId, String channelId, ContentSource.ContentType contentType, int length) throws IOException {
        // Creates the file-backed IncomingFileBuffer as this transfer's request; an IOException
        // from creating the temp file propagates to the caller.
        super(transferId, new IncomingFileBuffer(context, channelId, contentType, length));
    }

    public void appendData(byte[] data) {
        try {

            ((IncomingFileBuffer) getRequest()).write(data);

            // The digest and counters are updated only after the write succeeds, so a failed write
            // leaves them unchanged.
            digest.update(data);

            retryCount += data.length;
            bytesTransferred += data.length;
        } catch (IOException e) {
            Logger.error("Error adding data to byte array output stream", e);
        }
    }

    public void setState(TransferState state) {
        // FAILURE, SUCCESS and CANCELED are terminal, and only these record the current time in
        // timeout.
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

    public boolean isComplete() {
        // Uses exact equality, so a count that goes past length never reads as complete.
        return retryCount == length;
    }
}
