/*
 * Status update naming an ask by id with its state, data type and direction.
 */
package com.intel.wearable.platform.timeiq.api.ask;

public interface IAskStatusMessage {
  String getAskId();

  AskState getState();

  AskDataType getDataType();

  AskType getType();
}
