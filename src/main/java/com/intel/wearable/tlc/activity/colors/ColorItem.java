/*
 * An immutable value pair that ColorListAdapter builds for each row and hands to its click
 * listener. toString prints the label and the colour as unpadded hex.
 */
package com.intel.wearable.tlc.activity.colors;

/**
 * One colour of a colour picker: its value and the name shown for it.
 */
public class ColorItem {
    private final int color;
    private final String colorLabel;

    public ColorItem(int color, String colorLabel) {
        this.color = color;
        this.colorLabel = colorLabel;
    }

    public int getColor() {
        return color;
    }

    public String getColorLabel() {
        return colorLabel;
    }

    @Override
    public String toString() {
        return "ColorItem{" + colorLabel + ", #" + Integer.toHexString(color) + "}";
    }
}
