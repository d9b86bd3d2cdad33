/*
 * Orders OutgoingTransfers in ChannelPool's priority queues so that the highest sequence comes
 * first.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

import java.util.Comparator;

class TransferOrder implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareBySequence((OutgoingTransfer) o1, (OutgoingTransfer) o2);
    }

    public int compareBySequence(OutgoingTransfer t1, OutgoingTransfer t2) {
        // For example, sequences 5 and 2 give 2 - 5 = -3, so the transfer with 5 ranks ahead.
        return t2.getSequence() - t1.getSequence();
    }
}
