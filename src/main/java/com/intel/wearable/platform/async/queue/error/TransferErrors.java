/*
 * Groups two unchecked TransferException subtypes, one for a state error and one for an invalid
 * format, as nested classes of an interface, which makes them public and static.
 */
package com.intel.wearable.platform.async.queue.error;

public interface TransferErrors {
    class StateError extends TransferException {
        public StateError(String msg) {
            super(msg);
        }
    }

    class InvalidFormatError extends TransferException {
        public InvalidFormatError(String msg) {
            super(msg);
        }
    }
}
