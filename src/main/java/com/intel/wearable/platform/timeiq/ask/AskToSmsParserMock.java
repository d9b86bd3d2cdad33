/*
 * Implements IAskToSmsParser with both parse overloads returning null for every ask, so it
 * produces no SMS text.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.ask.IAskToSmsParser;

public class AskToSmsParserMock implements IAskToSmsParser{
    @Override
    public String parse(IAskReminder askReminder) {
        return null;
    }

    @Override
    public String parse(IAskBe askBe) {
        return null;
    }
}
