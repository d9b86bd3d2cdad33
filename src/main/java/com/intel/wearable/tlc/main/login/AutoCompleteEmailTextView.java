/*
 * An email input field with suggestions. At runtime, and only when GET_ACCOUNTS is granted, it
 * offers the device's account names that look like email addresses in a drop-down list. Whenever
 * the field loses focus while holding text that fails the email pattern, it shows an error. All
 * three constructors run the same setup once; the one-argument constructor does so by passing a
 * null attribute set to the two-argument one.
 */
package com.intel.wearable.tlc.main.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.intel.wearable.tlc.R;

import java.util.ArrayList;

public class AutoCompleteEmailTextView extends AutoCompleteTextView
{
	public AutoCompleteEmailTextView(Context context)
	{
		this(context, null);
	}
	
	public AutoCompleteEmailTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupAutoComplete();
	}
	
	public AutoCompleteEmailTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupAutoComplete();
	}
	
	private void setupAutoComplete()
	{
		//fill suggestions only outside design mode and when GET_ACCOUNTS is granted
		if (!isInEditMode() && getContext().checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") != -1){
            // The permission check compares against -1, which is PackageManager.PERMISSION_DENIED,
            // so any granted state lets the account lookup run.
            AccountManager accountManager = AccountManager.get(getContext());
            boolean validEmail;
            ArrayList<String> emailAddressCollection = new ArrayList<String>();
            for ( Account account : accountManager.getAccounts() )
            {
                validEmail = isValidEmail(account.name);
                if( validEmail )
                {
                    //skip duplicates
                    if ( !emailAddressCollection.contains( account.name ))
                        emailAddressCollection.add(account.name);
                }
            }

            // An adapter is attached only when at least one address was found; with none, the
            // field has no adapter and shows no suggestions.
            if ( emailAddressCollection.size() > 0 )
            {
                setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, emailAddressCollection));
            }
        }
        else
        {
            Log.w("TLC_AutoCompleteEmailTextView", "GET_ACCOUNTS permission not found");
        }


		//add validation when focus out
		setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus){
				// Losing focus with "bob@" sets the error. Focusing the field again always takes
				// the else branch and clears it, whatever the text.
				boolean isError = !hasFocus && !isValidEmail(getText());
				if (isError)
				{
					setError(AutoCompleteEmailTextView.this.getContext().getString(R.string.email_validation_error));
				}else{
					setError(null);
				}
			}
		});
	}

	private boolean isValidEmail(CharSequence target)
	{
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}
