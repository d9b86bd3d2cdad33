/*
 * Renders an ask as a text string, with one overload per ask kind.
 */
package com.intel.wearable.platform.timeiq.api.ask;

public interface IAskToSmsParser {
  String parse(IAskBe ask);

  String parse(IAskReminder ask);
}
