/*
 * Shows a single-line text field pre-filled with the current nickname read through ProfileUtils.
 * The push-engine preference manager and the logger are resolved from the class factory each time
 * show runs. On OK the text is trimmed, and a non-empty result is saved before the listener is
 * called. A blank entry is ignored without notice, and cancel does nothing.
 */
package com.intel.wearable.tlc.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.user.profile.ProfileUtils;

/**
 * Edits the nickname shown to Ask contacts; tells the listener when a new one was saved.
 */
public class NicknameDialog {

    private static final String LOG_TAG = "TLC_NicknameDialog";

    public interface Listener {
        void onNicknameChanged();
    }

    private final Activity activity;
    private final Listener listener;

    public NicknameDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final IPushEnginePrefManager pushEnginePrefManager = ClassFactory.getInstance().resolve(IPushEnginePrefManager.class);
        final ITSOLogger logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        final EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setText(ProfileUtils.getNickname(pushEnginePrefManager, logger, LOG_TAG));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_ask_edit_nickname)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means "  ab " is stored as "ab", and an entry of only spaces
                        // counts as empty.
                        String nickname = editText.getText().toString().trim();
                        if (!nickname.isEmpty()) {
                            ProfileUtils.saveNickName(pushEnginePrefManager, logger, LOG_TAG, nickname);
                            // Called right after saving, even when the new nickname equals the old
                            // one.
                            listener.onNicknameChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
