// Plain stand-in of the Zendesk support SDK (not served here): a configuration's values copied so they travel in an intent.
package com.zendesk.sdk.feedback;

import java.util.ArrayList;
import java.util.List;

public class WrappedZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {

    private final ArrayList<String> tags;
    private final String additionalInfo;
    private final String requestSubject;

    public WrappedZendeskFeedbackConfiguration(ZendeskFeedbackConfiguration configuration) {
        tags = configuration.getTags() == null ? new ArrayList<String>() : new ArrayList<>(configuration.getTags());
        additionalInfo = configuration.getAdditionalInfo();
        requestSubject = configuration.getRequestSubject();
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String getRequestSubject() {
        return requestSubject;
    }
}
