/*
 * Implements the push preference interface as a no-op: every save or set call discards its input,
 * and the getters always report null strings and false for registration, whatever was saved
 * before.
 */
package com.intel.wearable.platform.timeiq.platform.java.common.push;

import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;

public class PushEnginePrefManagerMock implements IPushEnginePrefManager {

    @Override
    public void savePhoneNumber(String tnc, String tno) {

    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public void saveRegistered(boolean isRegistered) {

    }

    @Override
    public boolean isRegistered() {
        return false;
    }

    @Override
    public String getMyPhoneNumber() {
        return null;
    }

    @Override
    public String getAskNickname() {
        return null;
    }

    @Override
    public void setNicknameForAsk(String nickname) {

    }

}
