/*
 * Holds two lookup tables, one from colour-name strings to colour resources and one from
 * style-name strings to preview drawables, plus bitmap and colour helpers. The name lookups
 * compare each entry's string resource, read in the current locale, with the given name, so
 * callers must pass names from the same resources. ColorListAdapter uses getColorForName to colour
 * each picker row.
 */
package com.intel.wearable.tlc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.intel.wearable.tlc.R;

/**
 * Colours and bitmaps for the faces and the configuration screens.
 */
public final class GraphicsUtils {

    /** The colour names of color_array and the colours they stand for, in the same order. */
    private static final int[][] COLORS = {
            {R.string.color_blue, R.color.color_blue},
            {R.string.color_light_blue, R.color.color_light_blue},
            {R.string.color_green, R.color.color_green},
            {R.string.color_dark_green, R.color.color_dark_green},
            {R.string.color_yellow, R.color.color_yellow},
            {R.string.color_orange, R.color.color_orange},
            {R.string.color_red, R.color.color_red},
            {R.string.color_pink, R.color.color_pink},
            {R.string.color_magenta, R.color.color_magenta},
            {R.string.color_purple, R.color.color_purple},
            {R.string.color_gray, R.color.color_gray}
    };

    /** The elegant face's style names and their previews, in the face's style order. */
    private static final int[][] STYLES = {
            {R.string.style_black, R.drawable.preview_tlc_elegant},
            {R.string.style_light_silver, R.drawable.preview_silver},
            {R.string.style_dark_gray, R.drawable.preview_dark_gray},
            {R.string.style_blue, R.drawable.preview_blue},
            {R.string.style_black_silver, R.drawable.preview_black_silver},
            {R.string.style_black_gold, R.drawable.preview_gold},
            {R.string.style_black_rose, R.drawable.preview_rose},
            {R.string.style_black_yellow, R.drawable.preview_yellow_gold}
    };

    private GraphicsUtils() {
    }

    /**
     * Uses the theme-aware getColor, just as ComplicationFactory.getColor does.
     */
    public static int getColorCompat(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    /** The bitmap scaled, keeping its proportions, so that its larger side is size pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float size) {
        // The larger side sets the scale: a 200x100 bitmap with size 50 gets scale 0.25 and
        // becomes 50x25. max(1, ...) keeps a very thin side from rounding to zero, which
        // createScaledBitmap rejects.
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The colour with its red, green and blue scaled by factor (below 1 darkens), alpha kept. */
    public static int tint(int color, float factor) {
        // Each channel is capped at 255, so factors above 1 lighten without wrapping. For example,
        // red 200 times 1.5 gives 300, which is kept as 255, while 200 times 0.5 gives 100.
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /** The centre square of the bitmap cut to a circle. */
    public static Bitmap circleCrop(Bitmap bitmap) {
        // The shorter side sets the circle's diameter, so a 300x200 bitmap yields a 200-pixel
        // circle.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Shifts the shader left and up by half of each side's excess so the square is centred.
        // For a 300x200 bitmap the shift is (-50, 0).
        m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        // Only the circle is painted, so the corners of the ARGB_8888 result stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /** Paints every drawn pixel in the colour. */
    public static ColorFilter colorFilterForColor(int color) {
        // SRC_IN keeps each pixel's alpha and replaces its colour, so an icon keeps its shape and
        // takes on the single colour.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The colour a name of color_array stands for; white for a name it doesn't hold. */
    public static int getColorForName(String name, Context context) {
        // A linear scan that reads each entry's string on every call; the first match wins.
        for (int[] pair : COLORS) {
            if (context.getString(pair[0]).equals(name)) {
                return getColorCompat(context, pair[1]);
            }
        }
        return Color.WHITE;
    }

    /** The preview drawable of an elegant_style_array name; the first style's for a name it doesn't hold. */
    public static int getStyleForName(String name, Context context) {
        for (int[] pair : STYLES) {
            if (context.getString(pair[0]).equals(name)) {
                return pair[1];
            }
        }
        // The fallback is the first entry's preview, preview_tlc_elegant.
        return STYLES[0][1];
    }
}
