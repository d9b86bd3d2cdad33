/*
 * Sends an email by posting it to the cloud mail service URL. sendMail turns a MailMessage into a
 * TSOSendMailRequest, sends it synchronously through the HTTP provider, logs both sides, and
 * returns true only when the transport and the server's reply both report success. Dependencies
 * are resolved from the ClassFactory unless passed in directly.
 */
package com.intel.wearable.platform.timeiq.common.network.mail;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.mail.TSOSendMailRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

public class MailThroughServer implements IMailThroughServer {

    private final static String TAG = "MailThroughServer";
    private final IHttpProvider mHttpProvider;
    private final ITSOLogger mLogger;

    /**
     * Uses the shared ClassFactory instance; each constructor chains down to the one that stores
     * the logger and HTTP provider.
     */
    public MailThroughServer() {
        this(ClassFactory.getInstance());
    }

    public MailThroughServer(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(IHttpProvider.class));
    }

    public MailThroughServer(ITSOLogger logger, IHttpProvider httpProvider) {
        mLogger = logger;
        mHttpProvider = httpProvider;
    }


    @Override
    public boolean sendMail(MailMessage mailMessage) {
        // Only the recipients, copy list, body and subject are passed on; the sender and the
        // chooser title are not part of the request.
        TSOSendMailRequest sendMailMsg = new TSOSendMailRequest(mailMessage.getTo(), mailMessage.getCc(), mailMessage.getBody(), mailMessage.getSubject());
        ResultData<TSOCloudResponse> response = mHttpProvider.sendAndReceive(sendMailMsg, TSOCloudResponse.class, HttpProviderSettings.m_TSOCloudMailServiceURL );
        mLogger.d(TAG, "mailMessage: " + mailMessage.toString() + " response: " + response.toString());
        // The && short-circuits, so the reply data is read only after the HTTP call succeeded; a
        // failed call returns false without touching it.
        return response.isSuccess() && response.getData().getSuccess();
    }
}
