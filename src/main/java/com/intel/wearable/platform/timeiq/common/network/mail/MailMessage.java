/*
 * Holds one email's recipient list, sender, copy list, subject, body and a chooser title. Only
 * getters are exposed, and the lists are kept as the references passed in, so later changes made
 * by the caller to those lists show through.
 */
package com.intel.wearable.platform.timeiq.common.network.mail;

import java.util.List;

public class MailMessage {
    private List<String> mTo;
    private String mFrom;
    /**
     * Declared final while the other fields are not, although none of them has a setter.
     */
    private final List<String> mCc;
    private String mSubject;
    private String mBody;
    private String mChooserTitle;

    public MailMessage(List<String> to, String from, List<String> cc, String subject, String body, String chooserTitle) {
        mTo = to;
        mFrom = from;
        mCc = cc;
        mSubject = subject;
        mBody = body;
        mChooserTitle = chooserTitle;
    }

    public List<String> getTo() {
        return mTo;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBody() {
        return mBody;
    }

    public String getChooserTitle() {
        return mChooserTitle;
    }

    public List<String> getCc() {
        return mCc;
    }

    @Override
    public String toString() {
        // Lists mCc first and wraps it in quotes as if it were a string, although it is a List.
        return "MailMessage{" +
                "mCc='" + mCc + '\'' +
                ", mTo=" + mTo +
                ", mFrom='" + mFrom + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mChooserTitle='" + mChooserTitle + '\'' +
                '}';
    }
}
