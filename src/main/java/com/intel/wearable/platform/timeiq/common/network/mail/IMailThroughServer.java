/*
 * Contract for sending one MailMessage, returning whether the send succeeded.
 */
package com.intel.wearable.platform.timeiq.common.network.mail;

public interface IMailThroughServer {

    boolean sendMail(MailMessage mailMessage);
}
