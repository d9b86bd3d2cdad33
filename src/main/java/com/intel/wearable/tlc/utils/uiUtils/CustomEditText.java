/*
 * An AppCompatEditText that passes every cursor or selection change to one optional listener,
 * after the base class has handled the change.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {

    private OnSelectionChangedListener selectionListener;
    
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any previous listener; passing null stops the notifications.
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The null check lets selection changes happen safely before any listener has been set.
        if (selectionListener != null) {
            selectionListener.selectionChanged(selStart, selEnd);
        }
    }

    public interface OnSelectionChangedListener {
        void selectionChanged(int selStart, int selEnd);
    }
}
