/*
 * Lets the user pick a display style from a WearableListView built from elegant_style_array,
 * stores the chosen row's position as an int preference and broadcasts a config update before
 * closing. As in the color picker, opening the screen and choosing a style each send a serialized
 * audit DataMap through the shared WearConnectionUtils, which is acquired in onCreate and released
 * in onDestroy. StyleAdapter gives each row a StyleItemView that shows an icon looked up from the
 * style name. Each row fades its label as the list reports whether it sits at the center, and the
 * header slides up as the list scrolls.
 */
package com.intel.wearable.tlc.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.utils.WearConnectionUtils;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.Calendar;

public class TlcElegantConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private TextView header;
    /**
     * Shared helper used only to send audit bytes; acquired in onCreate and released in onDestroy.
     */
    private WearConnectionUtils wearSender;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_tlc_config_elegant);

        header = (TextView)findViewById(R.id.header);

        // Get the list component from the layout of the activity
        WearableListView listView = (WearableListView) findViewById(R.id.style_picker);

        // Assign an adapter to the list
        listView.setHasFixedSize(true);
        listView.setClickListener(this);
        listView.addOnScrollListener(this);
        // The array's order matters: a row's index in it is the value that gets saved.
        String[] styles = getResources().getStringArray(R.array.elegant_style_array);
        listView.setAdapter(new StyleAdapter(styles));


        //send audit and connect wear utils
        wearSender = TLCWearApplication.getConnectionUtils();
        sendOpenAudit();

    }

    @Override
    protected void onDestroy() {
        TLCWearApplication.releaseConnectionUtils();
        super.onDestroy();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        StyleViewHolder holder = (StyleViewHolder) viewHolder;
        // Saves the row's layout position, not its name: with styles A, B and C, tapping B stores
        // 1, so reordering elegant_style_array changes what stored values mean.
        saveStyle(viewHolder.getLayoutPosition());
        // Audits the label text shown on the tapped row.
        sendStyleAudit(holder.item.getStyleName());
        finish();
    }

    private void saveStyle(int styleOrderValue){
        // Written before the broadcast so a CONFIG_UPDATE receiver reads the new style index.
        PreferenceUtils.putIntPref(this, "WEAR_CONFIG_STYLE", styleOrderValue);
        // notify about the config change
        final Intent intent = new Intent("com.intel.wearable.tlc.CONFIG_UPDATE");
        WearConnectionUtils.sendSecureBroadcast(this.getApplicationContext(), intent);
    }

    private void sendStyleAudit(String styleName){
        DataMap auditData = new DataMap();
        auditData.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        auditData.putString("WEAR_AUDIT_ACTION", WearAuditAction.CONFIG_CHANGED.name());
        // The style name is stored under the WEAR_AUDIT_COLOR_NAME key, the same key the color
        // picker uses for its audit.
        auditData.putString("WEAR_AUDIT_COLOR_NAME", styleName);
        wearSender.onData(auditData.toByteArray());
    }


    private void sendOpenAudit(){
        // The open audit carries only a timestamp and the CONFIG_OPEN action.
        DataMap auditData = new DataMap();
        auditData.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        auditData.putString("WEAR_AUDIT_ACTION", WearAuditAction.CONFIG_OPEN.name());
        wearSender.onData(auditData.toByteArray());
    }

    @Override
    public void onTopEmptyRegionClick() {
        //not specified
    }

    @Override
    public void onScroll(int scroll) {
        //not specified
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
        // Scroll up or down header to match list scroll momentum
        float newY = Math.min(-scroll, 0);
        // min(-scroll, 0) lets the header only rise: a scroll of 30 moves it to -30, and any
        // negative scroll keeps it at 0.
        header.setTranslationY(newY);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        //not specified
    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {
        //not specified
    }

    /**
     * ViewHolder holding a single style item view.
     */
    private static class StyleViewHolder extends
            WearableListView.ViewHolder {
        /**
         * Typed reference to the row view, used for binding and for reading the style name on
         * click.
         */
        private final StyleItemView item;

        public StyleViewHolder(StyleItemView v) {
            super(v);
            item = v;
        }
    }

    /**
     * List adapter to display the contents of the WearableListView.
     */
    private class StyleAdapter extends WearableListView.Adapter {
        private final String[] styles;

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public StyleAdapter(String[] styles) {
            this.styles = styles;
        }

        public StyleViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // One new StyleItemView per row; viewType is not used.
            return new StyleViewHolder(new StyleItemView(parent.getContext()));
        }

        public void bindItem(WearableListView.ViewHolder holder, int position) {
            StyleViewHolder itemHolder = (StyleViewHolder) holder;

            // The row text comes straight from the array at this position.
            String colorName = styles[position];
            itemHolder.item.setStyleName(colorName);

            // set spacing between list items (first and last get extra spacing)
            WearableListView.LayoutParams margins = new WearableListView.LayoutParams(
                    WearableListView.LayoutParams.MATCH_PARENT,
                    WearableListView.LayoutParams.WRAP_CONTENT);

            int defaultMargin = (int)TlcElegantConfigActivity.this.getResources().getDimension(R.dimen.tlc_config_color_picker_item_margin);
            // A one-item list matches only this first branch, so its single row gets just the top
            // margin.
            if (position == 0) {
                margins.setMargins(0, defaultMargin, 0, 0);
            } else if (position == styles.length - 1) {
                margins.setMargins(0, 0, 0, defaultMargin);
            } else {
                // Zero margins are set because a recycled row may once have been first or last.
                margins.setMargins(0, 0, 0, 0);
            }

            itemHolder.itemView.setLayoutParams(margins);

        }

        public int getItemCount() {
            return styles.length;
        }
    }


    /**
     * List item with a style icon and its name; dims the name when the item leaves the center of the screen.
     */
    private static class StyleItemView extends LinearLayout implements WearableListView.OnCenterProximityListener {

        private final TextView label;
        private final CircledImageView styleIcon;

        private final float normalWidth;
        private final float focusedWidth;

        private final ObjectAnimator scaleDown;
        private final ObjectAnimator alphaDim;

        private final AnimatorSet shrinkSet;

        private final ObjectAnimator scaleUp;
        private final ObjectAnimator alphaBright;

        private final AnimatorSet growSet;

        public StyleItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.style_picker_item, this);
            label = (TextView) findViewById(R.id.label);
            styleIcon = (CircledImageView) findViewById(R.id.style);
            normalWidth = styleIcon.getWidth();
            focusedWidth = normalWidth * 0.75f;

            scaleDown = ObjectAnimator.ofPropertyValuesHolder(styleIcon,
                    PropertyValuesHolder.ofFloat("scaleX", .7f),
                    PropertyValuesHolder.ofFloat("scaleY", .7f));
            alphaDim = ObjectAnimator.ofFloat(label, "alpha", 1.0f, 0.5f);
            shrinkSet = new AnimatorSet().setDuration(150);
            // This set holds only the label alpha animation, 1.0 to 0.5 over 150 ms.
            shrinkSet.playTogether(alphaDim);

            scaleUp = ObjectAnimator.ofPropertyValuesHolder(styleIcon,
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f));
            alphaBright = ObjectAnimator.ofFloat(label, "alpha", 0.5f, 1.0f);
            growSet = new AnimatorSet().setDuration(150);
            // Mirror of shrinkSet: label alpha back to 1.0 over 150 ms.
            growSet.playTogether(alphaBright);
        }

        @Override // WearableListView.OnCenterProximityListener
        public void onCenterPosition(boolean animate) {
            if (animate) {
                // Cancelling the fade-out first keeps the two sets from writing alpha at the same
                // time.
                shrinkSet.cancel();
                if (!growSet.isRunning()) {
                    // Starting from the current alpha lets an interrupted fade reverse smoothly: a
                    // label at 0.7 brightens from 0.7 to 1.0; a brighten already running is left
                    // alone.
                    alphaBright.setFloatValues(label.getAlpha(), 1.0f);
                    growSet.start();
                }
            } else {
                // Without animation the end alpha is applied at once.
                growSet.cancel();
                label.setAlpha(1.0f);
            }
        }

        @Override // WearableListView.OnCenterProximityListener
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                growSet.cancel();
                if (!shrinkSet.isRunning()) {
                    // Fades from the current alpha, e.g. 0.8 to 0.5 if a brighten was cut short; a
                    // fade already running is left alone.
                    alphaDim.setFloatValues(label.getAlpha(), 0.5f);
                    shrinkSet.start();
                }
            } else {
                shrinkSet.cancel();
                label.setAlpha(0.5f);
            }
        }

        private void setStyleName(String styleName) {
            label.setText(styleName);
            // GraphicsUtils maps the style name to an image resource for the icon.
            styleIcon.setImageResource(GraphicsUtils.getStyleForName(styleName, this.getContext()));
        }

        private String getStyleName() {
            return label.getText().toString();
        }

    }
}
