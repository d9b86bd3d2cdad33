/*
 * Static helpers that pass the ask nickname to and from the push preference manager, logging each
 * value under the caller's tag.
 */
package com.intel.wearable.tlc.tlc_logic.user.profile;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;

/**
 * The user's nickname for asks, kept in the SDK's push preferences (the name contacts see on an
 * ask).
 */
public class ProfileUtils {

    /**
     * Logs the value before it is stored, so the log shows what was requested even if the
     * preference manager's setter throws.
     */
    public static void saveNickName(IPushEnginePrefManager pushEnginePrefManager, ITSOLogger logger, String tag, String nickName) {
        logger.d(tag, "saveNickName: " + nickName);
        pushEnginePrefManager.setNicknameForAsk(nickName);
    }

    /**
     * Reads the value first and logs it afterwards, so the log shows exactly what the caller is
     * given.
     */
    public static String getNickname(IPushEnginePrefManager pushEnginePrefManager, ITSOLogger logger, String tag) {
        String nickname = pushEnginePrefManager.getAskNickname();
        logger.d(tag, "getNickname: " + nickname);
        return nickname;
    }
}
