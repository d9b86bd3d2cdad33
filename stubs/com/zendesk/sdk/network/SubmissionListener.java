// Plain stand-in of the Zendesk support SDK (not served here): told how a feedback submission goes.
package com.zendesk.sdk.network;

import com.zendesk.service.ErrorResponse;

public interface SubmissionListener {

    void onSubmissionStarted();

    void onSubmissionCompleted();

    void onSubmissionCancel();

    void onSubmissionError(ErrorResponse error);
}
