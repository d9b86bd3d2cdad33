/*
 * Turns an array of colour names into list rows. Each row's colour is looked up by name through
 * GraphicsUtils.getColorForName when the row is bound, so a name missing from that table is drawn
 * white. A ColorItem is built on every bind and captured by the row's click handler, which
 * forwards it to the optional ColorClickListener set through setClickListener.
 */
package com.intel.wearable.tlc.activity.colors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.CircledImageView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.GraphicsUtils;

/**
 * The rows of a colour picker, one per colour name; a tap on a row hands its colour to the click
 * listener.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    public interface ColorClickListener {
        void onColorClick(ColorItem colorItem);
    }

    private final Context context;
    private final String[] colorNames;
    private ColorClickListener clickListener;

    public ColorListAdapter(Context context, String[] colorNames) {
        this.context = context;
        this.colorNames = colorNames;
    }

    public void setClickListener(ColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a vertically centred LinearLayout wrapper with color_picker_item inflated
        // into it as a child. The holder finds the label and color views inside that wrapper.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(context, R.layout.color_picker_item, row);
        return new ColorViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // The item is rebuilt on every bind, recycled rows included, so the click handler always
        // captures the item for the current position and not the one from the row's first use.
        final ColorItem item = new ColorItem(GraphicsUtils.getColorForName(colorNames[position], context), colorNames[position]);
        holder.label.setText(item.getColorLabel());
        holder.circle.setCircleColor(item.getColor());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so a listener set after binding still
                // takes effect. With no listener set, taps do nothing.
                if (clickListener != null) {
                    clickListener.onColorClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorNames.length;
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final CircledImageView circle;

        ColorViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            circle = itemView.findViewById(R.id.color);
        }
    }
}
