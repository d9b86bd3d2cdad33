/*
 * Extends the Zendesk feedback configuration with one file for the contact form to attach to the
 * request.
 */
package com.intel.wearable.tlc.zendesk;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

import java.io.File;

/**
 * A feedback request's configuration with the file attached to it (the zipped logs).
 */
public interface ContactConfiguration extends ZendeskFeedbackConfiguration {

    File getAttachment();
}
