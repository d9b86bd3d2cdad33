// Plain stand-in of the Zendesk support SDK (not served here): what a feedback request carries besides the user's message.
package com.zendesk.sdk.feedback;

import java.io.Serializable;
import java.util.List;

public interface ZendeskFeedbackConfiguration extends Serializable {

    List<String> getTags();

    String getAdditionalInfo();

    String getRequestSubject();
}
