/*
 * Shows a text field with an OK button and returns the typed text to the caller. On OK, non-empty
 * text is sent back as "input_text" with RESULT_OK; empty text closes the screen with no result
 * set. The soft keyboard is requested on every resume.
 */
package com.intel.wearable.tlc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.intel.wearable.tlc.R;

public class TextInputKeyboard extends Activity {

    private EditText inputField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input_keyboard);

        inputField = findViewById(R.id.input_text);

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = inputField.getText();
                // With empty or null text the result keeps its default, RESULT_CANCELED, and the
                // caller gets no data.
                if (text != null && text.length() > 0) {
                    Intent data = new Intent();
                    data.putExtra("input_text", text.toString());
                    setResult(RESULT_OK, data);
                }

                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called from onResume so the keyboard comes back whenever the screen returns to the
        // foreground.
        showKeyboard();
    }

    private void showKeyboard(){
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();

        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // A false return is only logged; the window-level request below still asks for a visible
        // keyboard.
        if(!keyboard.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED)) {
            Log.w("TextInputKeyboard", "showKeyboard: failed to showSoftInput");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
