/*
 * Listener handed the Transfer when a transfer starts, completes or fails.
 */
package com.intel.wearable.platform.link.callbacks;

import com.intel.wearable.platform.core.Transfer;

public interface SessionListener {

  void onStart(Transfer transfer);

  void onComplete(Transfer transfer);

  void onFail(Transfer transfer);
}
