/*
 * Unchecked base exception that carries a message for transfer errors.
 */
package com.intel.wearable.platform.async.queue.error;

public class TransferException extends RuntimeException {
    public TransferException(String msg) {
        super(msg);
    }
}
