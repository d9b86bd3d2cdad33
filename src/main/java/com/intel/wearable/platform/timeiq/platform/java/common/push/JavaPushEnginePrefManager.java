/*
 * Keeps the push engine's phone number, country code, registration flag and ask nickname in plain
 * fields, so values last only as long as this object. Strings read null and the flag reads false
 * until set, and savePhoneNumber stores the number and country code together.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.push;

import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;

public class JavaPushEnginePrefManager implements IPushEnginePrefManager {

    String phone;
    boolean registered;
    String countryCode;
    String nickname;

    @Override
    public void savePhoneNumber(String phoneCountryCode, String number) {
        phone = number;
        countryCode = phoneCountryCode;
    }

    @Override
    public String getCountryCode() {
        return this.countryCode;
    }

    @Override
    public void saveRegistered(boolean isRegistered) {
        this.registered = isRegistered;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public String getMyPhoneNumber() {
        return this.phone;
    }

    @Override
    public String getAskNickname() {
        return this.nickname;
    }

    @Override
    public void setNicknameForAsk(String nickname) {
        this.nickname = nickname;
    }
}
