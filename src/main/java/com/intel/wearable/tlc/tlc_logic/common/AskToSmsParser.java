package com.intel.wearable.tlc.tlc_logic.common;

import com.intel.wearable.platform.timeiq.ask.DefaultAskToSmsParser;

/**
 * The program's ask-to-SMS text: the SDK's DefaultAskToSmsParser.
 */
public class AskToSmsParser extends DefaultAskToSmsParser {
}
