/*
 * A Zendesk contact form that attaches its configuration's file. Each getAttachments call records
 * the file it hands out, and deleteUnusedAttachments deletes every recorded file and forgets them.
 * The caller decides when the files go.
 */
package com.intel.wearable.tlc.zendesk;

import com.zendesk.sdk.feedback.ui.ContactZendeskFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The contact form with the configuration's attachment: the file is made when the request is
 * sent, and deleted afterwards when the screen closes.
 */
public class ZendeskContactFragment extends ContactZendeskFragment {

    private final List<File> attachments = new ArrayList<>();

    public static ZendeskContactFragment newInstance(ContactConfiguration configuration) {
        ZendeskContactFragment fragment = new ZendeskContactFragment();
        // Set straight on the inherited field; getAttachments casts it back, so it must be a
        // ContactConfiguration.
        fragment.configuration = configuration;
        return fragment;
    }

    @Override
    protected List<File> getAttachments() {
        List<File> files = new ArrayList<>();
        File attachment = ((ContactConfiguration) configuration).getAttachment();
        if (attachment != null) {
            files.add(attachment);
            // Repeated calls record the same file again; its second delete simply returns false.
            attachments.add(attachment);
        }
        return files;
    }

    public void deleteUnusedAttachments() {
        for (File attachment : attachments) {
            attachment.delete();
        }
        attachments.clear();
    }
}
