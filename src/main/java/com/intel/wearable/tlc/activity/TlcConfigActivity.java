/*
 * Lets the user pick a color from a WearableListView built from the color_array resource, stores
 * it as an int preference and broadcasts a config update before closing. Opening the screen and
 * choosing a color each send an audit DataMap, serialized to bytes, through the shared
 * WearConnectionUtils, which is acquired in onCreate and released in onDestroy. ColorAdapter
 * creates one ColorItemView per row and binds a color name to it. Each row animates its circle
 * radius and label alpha as the list reports whether the row sits at the center, and the header
 * slides up as the list scrolls.
 */
package com.intel.wearable.tlc.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

public class TlcConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private TextView header;
    /**
     * Shared helper from TLCWearApplication, used here only to send audit bytes; unlike the agenda
     * screen, this activity does not attach to it.
     */
    private WearConnectionUtils wearSender;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_tlc_config);

        header = (TextView)findViewById(R.id.header);

        // Get the list component from the layout of the activity
        WearableListView listView = (WearableListView) findViewById(R.id.color_picker);

        // Assign an adapter to the list
        listView.setHasFixedSize(true);
        listView.setClickListener(this);
        listView.addOnScrollListener(this);
        // Each string in color_array becomes one row, and that row's circle color is looked up
        // from the string.
        String[] colors = getResources().getStringArray(R.array.color_array);
        listView.setAdapter(new ColorAdapter(colors));


        //send audit and connect wear utils
        wearSender = TLCWearApplication.getConnectionUtils();
        // Sent from onCreate, so every creation of the activity, including one after a
        // configuration change, sends its own open audit.
        sendOpenAudit();

    }

    @Override
    protected void onDestroy() {
        TLCWearApplication.releaseConnectionUtils();
        super.onDestroy();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        ColorViewHolder holder = (ColorViewHolder) viewHolder;
        // Stores the color the row's circle shows, read back from the view rather than worked out
        // again from the name.
        saveColor(holder.item.getColorValue());
        sendColorAudit(holder.item.getColorName());
        // Finishing right away makes one tap both apply the choice and close the picker.
        finish();
    }

    private void saveColor(int colorValue){
        // Written before the broadcast so that a receiver reacting to CONFIG_UPDATE can read the
        // new value.
        PreferenceUtils.putIntPref(this, "WEAR_CONFIG_COLOR", colorValue);
        // notify about the config change
        final Intent intent = new Intent("com.intel.wearable.tlc.CONFIG_UPDATE");
        WearConnectionUtils.sendSecureBroadcast(this.getApplicationContext(), intent);
    }

    private void sendColorAudit(String colorName){
        // Timestamp, action name and color name go into one DataMap whose serialized bytes are
        // handed to the connection helper.
        DataMap auditData = new DataMap();
        auditData.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        auditData.putString("WEAR_AUDIT_ACTION", WearAuditAction.CONFIG_CHANGED.name());
        auditData.putString("WEAR_AUDIT_COLOR_NAME", colorName);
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
        // Negating and clamping at 0 means the header can only move up: a scroll of 40 gives -40
        // and lifts it 40 px, while an overscroll of -10 gives min(10, 0) = 0 and leaves it in
        // place.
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
     * ViewHolder holding a single color item view.
     */
    private static class ColorViewHolder extends
            WearableListView.ViewHolder {
        /**
         * Keeps the typed row view, so bind and click code read it without casting itemView.
         */
        private final ColorItemView item;

        ColorViewHolder(ColorItemView v) {
            super(v);
            item = v;
        }
    }

    /**
     * List adapter showing the color names in the WearableListView.
     */
    private class ColorAdapter extends WearableListView.Adapter {
        private final String[] colors;

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        ColorAdapter(String[] colors) {
            this.colors = colors;
        }

        /**
         * Every row gets a new ColorItemView; viewType is not used.
         */
        public ColorViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(new ColorItemView(parent.getContext()));
        }

        public void bindItem(WearableListView.ViewHolder holder, int position) {
            ColorViewHolder itemHolder = (ColorViewHolder) holder;

            // position indexes the array directly and stays below getItemCount, which is the array
            // length.
            String colorName = colors[position];
            itemHolder.item.setColorName(colorName);

            // set spacing between list items (first and last get extra spacing)
            WearableListView.LayoutParams margins = new WearableListView.LayoutParams(
                    WearableListView.LayoutParams.MATCH_PARENT,
                    WearableListView.LayoutParams.WRAP_CONTENT);

            // The dimension resource is truncated to whole pixels.
            int defaultMargin = (int)TlcConfigActivity.this.getResources().getDimension(R.dimen.tlc_config_color_picker_item_margin);
            // With a single color, position 0 is also the last one, but only this first branch
            // runs, so that row gets just the top margin.
            if (position == 0) {
                margins.setMargins(0, defaultMargin, 0, 0);
            } else if (position == colors.length - 1) {
                margins.setMargins(0, 0, 0, defaultMargin);
            } else {
                // Zero margins are set because each bind replaces the layout params of a possibly
                // recycled view that may once have been first or last.
                margins.setMargins(0, 0, 0, 0);
            }

            itemHolder.itemView.setLayoutParams(margins);

        }

        public int getItemCount() {
            return colors.length;
        }
    }


    /**
     * Delegates the circle radius changes in response to layout changes when the item is near the center of the screen.
     */
    private static class ColorItemView extends LinearLayout implements WearableListView.OnCenterProximityListener {

        private final TextView label;
        private final CircledImageView colorCircle;

        private final float normalRadius;
        private final float focusedRadius;

        private final ObjectAnimator radiusShrink;
        private final ObjectAnimator alphaDim;

        private final AnimatorSet shrinkSet;

        private final ObjectAnimator radiusGrow;
        private final ObjectAnimator alphaBright;

        private final AnimatorSet growSet;

        public ColorItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.color_picker_item, this);
            label = (TextView) findViewById(R.id.label);
            colorCircle = (CircledImageView) findViewById(R.id.color);
            normalRadius = colorCircle.getCircleRadius();
            // Radius used off center, three quarters of normal: a 20 px circle shrinks to 15 px.
            focusedRadius = normalRadius * 0.75f;

            // Animates through setCircleRadius, the same setter the non-animated branches call.
            radiusShrink = ObjectAnimator.ofFloat(colorCircle, "circleRadius",
                    normalRadius, focusedRadius);
            alphaDim = ObjectAnimator.ofFloat(label, "alpha", 1.0f, 0.5f);
            // Radius and label alpha change together over 150 ms.
            shrinkSet = new AnimatorSet().setDuration(150);
            shrinkSet.playTogether(radiusShrink, alphaDim);

            radiusGrow = ObjectAnimator.ofFloat(colorCircle, "circleRadius",
                    focusedRadius, normalRadius);
            alphaBright = ObjectAnimator.ofFloat(label, "alpha", 0.5f, 1.0f);
            growSet = new AnimatorSet().setDuration(150);
            growSet.playTogether(radiusGrow, alphaBright);
        }

        @Override // WearableListView.OnCenterProximityListener
        public void onCenterPosition(boolean animate) {
            if (animate) {
                // Cancelling the opposite set first keeps the two sets from writing the same
                // properties at once.
                shrinkSet.cancel();
                if (!growSet.isRunning()) {
                    // Start values are reset to the current radius and alpha, so an interrupted
                    // shrink reverses smoothly: a circle at 17 px mid-shrink grows from 17 to 20
                    // rather than jumping to 15 first; a grow already running is left alone.
                    radiusGrow.setFloatValues(colorCircle.getCircleRadius(), normalRadius);
                    alphaBright.setFloatValues(label.getAlpha(), 1.0f);
                    growSet.start();
                }
            } else {
                // Without animation the final values are applied at once.
                growSet.cancel();
                colorCircle.setCircleRadius(normalRadius);
                label.setAlpha(1.0f);
            }
        }

        @Override // WearableListView.OnCenterProximityListener
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                growSet.cancel();
                if (!shrinkSet.isRunning()) {
                    // Same reset as the grow path: a circle cut off at 18 px while growing shrinks
                    // from 18 to 15.
                    radiusShrink.setFloatValues(colorCircle.getCircleRadius(), focusedRadius);
                    alphaDim.setFloatValues(label.getAlpha(), 0.5f);
                    shrinkSet.start();
                }
            } else {
                shrinkSet.cancel();
                colorCircle.setCircleRadius(focusedRadius);
                label.setAlpha(0.5f);
            }
        }

        private void setColorName(String colorName) {
            label.setText(colorName);
            // GraphicsUtils maps the name to a color; getColorValue later reads this same color
            // back from the circle.
            colorCircle.setCircleColor(GraphicsUtils.getColorForName(colorName, this.getContext()));
        }

        private String getColorName() {
            return label.getText().toString();
        }

        private int getColorValue(){
            return colorCircle.getDefaultCircleColor();
        }
    }
}
