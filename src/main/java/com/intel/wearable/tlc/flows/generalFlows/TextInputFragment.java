/*
 * Builds one single-line EditText from its arguments: the initial text and the hint. Every edit
 * made after it is built is reported through notifyListener with the whole current text, using the
 * fragment's tag as the screen id.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * A text field on a flow screen; each change of its text is reported as TextChanged with a
 * TextInputData.
 */
public class TextInputFragment extends FlowFragment {

    /**
     * The full text after an edit, not only the changed part.
     */
    public static class TextInputData implements FlowData {
        public final String text;

        public TextInputData(String text) {
            this.text = text;
        }
    }

    private static final String ARG_TEXT = "TEXT";
    private static final String ARG_HINT = "HINT";

    public static TextInputFragment newInstance(String text, String hint, String tag) {
        TextInputFragment fragment = new TextInputFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_HINT, hint);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EditText editText = new EditText(getContext());
        // A fixed id; Android saves an EditText's text across recreation only when the view has an
        // id.
        editText.setId(R.id.flow_text_input);
        editText.setSingleLine(true);
        editText.setHint(getArguments().getString(ARG_HINT));
        // Set before the watcher is added, so the initial text does not fire TextChanged.
        editText.setText(getArguments().getString(ARG_TEXT));
        editText.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does anything; the other two methods must exist to implement
            // TextWatcher.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs once per edit, so typing "ab" sends "a" and then "ab".
                notifyListener(FlowEventType.TextChanged, new TextInputData(s.toString()));
            }
        });
        return editText;
    }
}
