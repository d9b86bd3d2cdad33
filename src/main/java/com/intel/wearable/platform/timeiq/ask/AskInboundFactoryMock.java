/*
 * IAskInboundFactory implementation whose newInbound ignores the ask and sender and always returns
 * null.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.IAskInboundFactory;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;

public class AskInboundFactoryMock implements IAskInboundFactory {
    @Override
    public Ask newInbound(Ask ask, ContactInfo sender) {

        return null;
    }
}
