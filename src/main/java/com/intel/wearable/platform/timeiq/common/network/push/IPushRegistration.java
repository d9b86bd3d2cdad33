package com.intel.wearable.platform.timeiq.common.network.push;

public interface IPushRegistration {


    /**
     * User passes his phone to register with sms code
     *
     * @param phoneNumber      sender phone number
     * @param phoneCountryCode sender phone country code
     * @return false if failed
     */
    boolean registerWithSms(String phoneNumber, String phoneCountryCode);

    /**
     * Client will be silently registered at  cloud.
     */
    void silentRegisterWithUserId();

    /**
     * User passes sms number received
     *
     * @param smsCode sends the SMS number
     * @return false if failed
     */
    boolean validateSmsCode(String smsCode);

    /**
     * removeFromServer chooses whether the server-side registration is dropped too;
     * isLogoutOperation marks calls made while logging out.
     */
    boolean unRegister(boolean removeFromServer, boolean isLogoutOperation);
}
