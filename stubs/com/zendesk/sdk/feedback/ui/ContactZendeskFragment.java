// Plain stand-in of the Zendesk support SDK (not served here): the contact form: a message field and a send button. Send
// makes a request of the configuration's subject, the message followed by the configuration's
// additional info, its tags and the attachments, and keeps it in ZendeskConfig's request storage;
// the listener is told the submission started and completed (or an error: no message, no network).
package com.zendesk.sdk.feedback.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.SubmissionListener;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactZendeskFragment extends Fragment {

    protected ZendeskFeedbackConfiguration configuration;
    private SubmissionListener submissionListener;
    private EditText messageView;
    private Button sendButton;
    private boolean networkAvailable = true;

    public void setSubmissionListener(SubmissionListener listener) {
        submissionListener = listener;
    }

    /** The files sent with the request; none here. */
    protected List<File> getAttachments() {
        return new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        messageView = new EditText(getActivity());
        messageView.setId(android.R.id.input);
        sendButton = new Button(getActivity());
        sendButton.setId(android.R.id.button1);
        sendButton.setText(android.R.string.ok);
        sendButton.setEnabled(networkAvailable);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(messageView.getText().toString());
            }
        });
        layout.addView(messageView);
        layout.addView(sendButton);
        return layout;
    }

    private void send(String message) {
        if (submissionListener != null) {
            submissionListener.onSubmissionStarted();
        }
        if (!StringUtils.hasLength(message)) {
            if (submissionListener != null) {
                submissionListener.onSubmissionError(new ErrorResponseAdapter("The message is empty"));
            }
            return;
        }
        String info = configuration != null ? configuration.getAdditionalInfo() : null;
        ZendeskConfig.INSTANCE.storage().requestStorage().add(new ZendeskConfig.Request(
                configuration != null ? configuration.getRequestSubject() : null,
                info != null ? message + "\n\n" + info : message,
                configuration != null ? configuration.getTags() : new ArrayList<String>(),
                getAttachments()));
        if (submissionListener != null) {
            submissionListener.onSubmissionCompleted();
        }
    }

    public void handleNetworkAvailable() {
        networkAvailable = true;
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
    }

    public void handleNetworkUnavailable() {
        networkAvailable = false;
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }
    }
}
