/*
 * Offers two input choices and returns the one tapped to the caller as "chosen_input_type": 1 for
 * speech recognition, 2 for keyboard. A tap on either option sets RESULT_OK and closes the screen.
 */
package com.intel.wearable.tlc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.intel.wearable.tlc.R;

public class TextInputSelectType extends Activity implements View.OnClickListener {

    private View speechRecognitionOption;
    private View keyboardOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_select_input_type);

        speechRecognitionOption = findViewById(R.id.edit_speech_recognition);
        keyboardOption = findViewById(R.id.edit_keyboard);

        speechRecognitionOption.setOnClickListener(this);
        keyboardOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // 0 means the view matched neither option; then no result is set and the screen stays
        // open.
        int chosenInputType=0;

        // Views are compared by identity against the two saved references.
        if(view==speechRecognitionOption){
            chosenInputType=1; // speech recognition
        }else if(view==keyboardOption){
            chosenInputType=2; // keyboard
        }

        if(chosenInputType>0){
            Intent data = new Intent();
            data.putExtra("chosen_input_type", chosenInputType);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
