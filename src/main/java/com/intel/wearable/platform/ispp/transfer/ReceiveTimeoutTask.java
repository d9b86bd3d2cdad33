/*
 * A runnable posted by the receiver's timer; when it runs, it fails and clears every pending
 * incoming transfer.
 */
package com.intel.wearable.platform.ispp.transfer;

class ReceiveTimeoutTask implements Runnable {

	final IsppReceiver receiver;

	ReceiveTimeoutTask(IsppReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		// Clears pending transfers on timeout
		receiver.abortPendingTransfers();
	}
}
