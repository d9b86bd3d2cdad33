/*
 * Email entry field that offers drop-down suggestions taken from the device's account names. The
 * constructors that take attributes build the suggestion list once, and the one-argument
 * constructor delegates to one of them. Suggestions appear only when GET_ACCOUNTS is granted and
 * the view is not being drawn in the layout editor. hasValidEmailText checks the current text
 * against the same email pattern used to filter accounts.
 */
package com.intel.wearable.tlc.zendesk;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyEmailAddressAutoCompleteTextView extends AutoCompleteTextView {
    protected final ITSOLogger logger = ClassFactory.getInstance().resolve(ITSOLogger.class);

    public MyEmailAddressAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public MyEmailAddressAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAccountEmails();
    }

    public MyEmailAddressAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAccountEmails();
    }

    private void loadAccountEmails() {
        int permission = getContext().checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS);
        // Edit mode also reaches the else branch, so the layout preview logs the permission
        // warning even when the permission is granted.
        if (PackageManager.PERMISSION_DENIED != permission && !isInEditMode()) {
            AccountManager accountManager = AccountManager.get(getContext());

            List<String> emailAccounts = new ArrayList<String>();
            Account[] accounts = accountManager.getAccounts();

            for (Account account : accounts) {
                if (isValidEmail(account.name) && !emailAccounts.contains(account.name)) {
                    emailAccounts.add(account.name);
                }
            }

            // With no matching accounts no adapter is set, so typing shows no drop-down.
            if (emailAccounts.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, emailAccounts);
                setAdapter(adapter);
            }
        } else {
            logger.w("TLC_MyEmailAddressAutoCompleteTextView", "You must declare the GET_ACCOUNTS permission to use the auto-complete feature");
        }
    }

    public boolean hasValidEmailText() {
        String text = getText().toString();
        // Empty text fails the length check before the pattern runs.
        return StringUtils.hasLength(text) && isValidEmail(text);
    }

    /**
     * Protected, so a subclass can change the rule used both for filtering accounts and for
     * hasValidEmailText.
     */
    protected boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
