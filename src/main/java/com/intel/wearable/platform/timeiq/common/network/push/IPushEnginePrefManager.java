/*
 * Contract for stored push settings: the phone number with its country code, a nickname, and a
 * registered flag.
 */
package com.intel.wearable.platform.timeiq.common.network.push;

public interface IPushEnginePrefManager {
    void savePhoneNumber(String number, String countryCode);

    String getAskNickname();

    String getMyPhoneNumber();

    String getCountryCode();

    void setNicknameForAsk(String nicknameForAsk);

    boolean isRegistered();

    void saveRegistered(boolean status);
}
