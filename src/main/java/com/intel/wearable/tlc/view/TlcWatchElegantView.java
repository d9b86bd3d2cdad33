/*
 * Draws an analog watch face in one of eight styles and routes taps on it. initLayout reads the
 * style index from preferences, picks that entry from each parallel resource array, decodes and
 * scales the bitmaps and sizes every radius and offset as a fraction of the view height. Every
 * bitmap and textPaint2 is assigned only there, so it must run before any draw call.
 * drawMainScreen layers the background, two small dials (the current task's remaining duration and
 * the time until the next task), the task arcs and the hands, with ambient mode swapping in dimmed
 * bitmaps. handleMainTouch tests tap zones in a fixed priority order.
 */
package com.intel.wearable.tlc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.activity.TlcAddActivity;
import com.intel.wearable.tlc.common.GeometryUtils;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.common.view.TlcWatchAbsView;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.SXIStatus;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearTask;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Watchface type: ELEGANT
 */
public class TlcWatchElegantView extends TlcWatchAbsView {

    /**
     * Each bitmap except secondHand has an ambient counterpart used while ambient is set; all are
     * null until initLayout decodes them for the current style.
     */
    private Bitmap faceBackground;
    private Bitmap ambientFaceBackground;
    private Bitmap minuteHand;
    private Bitmap ambientMinuteHand;
    private Bitmap hourHand;
    private Bitmap ambientHourHand;
    private Bitmap secondHand;
    private Bitmap smallHand;
    private Bitmap ambientSmallHand;
    private Bitmap intentIcon;
    private Bitmap ambientIntentIcon;
    private Bitmap miduIcon;
    private Bitmap ambientMiduIcon;
    private Bitmap nextDurRing;
    private Bitmap ambientNextDurRing;
    private Bitmap dateRing;
    private Bitmap ambientDateRing;
    /**
     * Paint for the sub-dial labels and the day-of-month text, rebuilt in initLayout with the
     * style's medium font and complication colour; its colour is set again on every
     * drawConfirmation call.
     */
    private Paint textPaint2;
    /**
     * Index 0–7 into every style array below; a stored preference outside that range makes
     * initLayout throw ArrayIndexOutOfBoundsException.
     */
    private int styleIndex;
    private float dateRingOffsetY;
    private float durLabelY;
    private float arcDotRadius;
    private float labelTextSize;
    private float labelSpacing;
    private float miduY;
    /**
     * The sub-dial centres sit at (centerX ± durationOffsetX, centerY − durationOffsetY): the
     * right one shows the duration, the left one the time to the next task.
     */
    private float durationOffsetX;
    private float durationOffsetY;
    private float dateTextY;
    /**
     * The style's task colour; taskArcPaint and conflictArcPaint are returned to it after
     * drawConfirmationBackground briefly turns them white.
     */
    private int accentColor;
    private int grayColorRes;
    private float baseStrokeWidth;
    private float sxiInnerRadius;
    private float sxiMidRadius;
    private float sxiOuterRadius;
    private float sxiLinesRadius;
    private final Paint outerArcStrokePaint = new Paint();

    // Style-driven resource arrays
    private final int[] faceBackgrounds = {
            R.drawable.elegant_black_bg, R.drawable.elegant_lightsilver_bg, R.drawable.elegant_darkgray_bg,
            R.drawable.elegant_blue_bg, R.drawable.elegant_black_silver_bg, R.drawable.elegant_black_gold_bg,
            R.drawable.elegant_black_rose_bg, R.drawable.elegant_black_yellow_gold_bg
    };
    /**
     * Ambient variants reuse one resource for styles 0–3 and another for styles 4–7, so several
     * styles look alike in ambient mode.
     */
    private final int[] ambientFaceBackgrounds = {
            R.drawable.elegant_black_amb_bg, R.drawable.elegant_black_amb_bg, R.drawable.elegant_black_amb_bg,
            R.drawable.elegant_black_amb_bg, R.drawable.elegant_black_dim_bg, R.drawable.elegant_black_dim_bg,
            R.drawable.elegant_black_dim_bg, R.drawable.elegant_black_dim_bg
    };
    private final int[] minuteHands = {
            R.drawable.elegant_black_min_hand, R.drawable.elegant_light_silver_min, R.drawable.elegant_darkgray_min,
            R.drawable.elegant_blue_min, R.drawable.elegant_black_silver_min_hand, R.drawable.elegant_black_gold_min_hand,
            R.drawable.elegant_black_rose_min_hand, R.drawable.elegant_black_yellow_gold_min_hand
    };
    private final int[] ambientMinuteHands = {
            R.drawable.elegant_black_min_amb_hand, R.drawable.elegant_black_min_amb_hand, R.drawable.elegant_black_min_amb_hand,
            R.drawable.elegant_black_min_amb_hand, R.drawable.elegant_black_gold_min_amb_hand, R.drawable.elegant_black_gold_min_amb_hand,
            R.drawable.elegant_black_gold_min_amb_hand, R.drawable.elegant_black_gold_min_amb_hand
    };
    private final int[] hourHands = {
            R.drawable.elegant_black_hr_hand, R.drawable.elegant_light_silver_hrs, R.drawable.elegant_darkgray_hrs,
            R.drawable.elegant_blue_hrs, R.drawable.elegant_black_silver_hr_hand, R.drawable.elegant_black_gold_hr_hand,
            R.drawable.elegant_black_rose_hr_hand, R.drawable.elegant_black_yellow_gold_hr_hand
    };
    private final int[] ambientHourHands = {
            R.drawable.elegant_black_hr_amb_hand, R.drawable.elegant_black_hr_amb_hand, R.drawable.elegant_black_hr_amb_hand,
            R.drawable.elegant_black_hr_amb_hand, R.drawable.elegant_black_gold_hr_amb_hand, R.drawable.elegant_black_gold_hr_amb_hand,
            R.drawable.elegant_black_gold_hr_amb_hand, R.drawable.elegant_black_gold_hr_amb_hand
    };
    private final int[] secondHands = {
            R.drawable.elegant_black_sec_hand, R.drawable.elegant_light_silver_sec, R.drawable.elegant_darkgray_sec,
            R.drawable.elegant_blue_sec, R.drawable.elegant_black_silver_sec_hand, R.drawable.elegant_black_gold_sec_hand,
            R.drawable.elegant_black_rose_sec_hand, R.drawable.elegant_black_yellow_gold_sec_hand
    };
    private final int[] intentIcons = {
            R.drawable.elegant_black_intent, R.drawable.elegant_light_silver_intent, R.drawable.elegant_darkgray_task,
            R.drawable.elegant_blue_task, R.drawable.elegant_black_silver_intent, R.drawable.elegant_black_gold_intent,
            R.drawable.elegant_black_rose_intent, R.drawable.elegant_black_yellow_gold_intent
    };
    private final int[] nextDurRings = {
            R.drawable.elegant_black_next_dur_ring, R.drawable.elegant_light_silver_next_dur_ring, R.drawable.elegant_darkgray_next_dur_ring,
            R.drawable.elegant_blue_next_dur_ring, R.drawable.elegant_black_silver_next_dur_ring, R.drawable.elegant_black_gold_next_dur_ring,
            R.drawable.elegant_black_rose_next_dur_ring, R.drawable.elegant_black_yellow_gold_next_dur_ring
    };
    private final int[] ambientNextDurRings = {
            R.drawable.elegant_black_next_dur_amb_ring, R.drawable.elegant_black_next_dur_amb_ring, R.drawable.elegant_black_next_dur_amb_ring,
            R.drawable.elegant_black_next_dur_amb_ring, R.drawable.elegant_black_gold_next_dur_amb_ring, R.drawable.elegant_black_gold_next_dur_amb_ring,
            R.drawable.elegant_black_gold_next_dur_amb_ring, R.drawable.elegant_black_gold_next_dur_amb_ring
    };
    private final int[] dateRings = {
            R.drawable.elegant_black_date_ring, R.drawable.elegant_lightsilver_date_ring, R.drawable.elegant_darkgray_date_ring,
            R.drawable.elegant_blue_date_ring, R.drawable.elegant_black_silver_date_ring, R.drawable.elegant_black_gold_date_ring,
            R.drawable.elegant_black_rose_date_ring, R.drawable.elegant_black_yellow_gold_date_ring
    };
    private final int[] ambientDateRings = {
            R.drawable.elegant_black_date_amb_ring, R.drawable.elegant_black_date_amb_ring, R.drawable.elegant_black_date_amb_ring,
            R.drawable.elegant_black_date_amb_ring, R.drawable.elegant_black_gold_date_amb_ring, R.drawable.elegant_black_gold_date_amb_ring,
            R.drawable.elegant_black_gold_date_amb_ring, R.drawable.elegant_black_gold_date_amb_ring
    };
    private final int[] smallHands = {
            R.drawable.elegant_black_small_hand, R.drawable.elegant_lightsilver_small_hand, R.drawable.elegant_darkgray_small_hand,
            R.drawable.elegant_blue_small_hand, R.drawable.elegant_black_silver_small_hand, R.drawable.elegant_black_gold_small_hand,
            R.drawable.elegant_black_rose_small_hand, R.drawable.elegant_black_yellow_gold_small_hand
    };
    private final int[] ambientSmallHands = {
            R.drawable.elegant_black_small_amb_hand, R.drawable.elegant_black_small_amb_hand, R.drawable.elegant_black_small_amb_hand,
            R.drawable.elegant_black_small_amb_hand, R.drawable.elegant_black_gold_small_amb_hand, R.drawable.elegant_black_gold_small_amb_hand,
            R.drawable.elegant_black_gold_small_amb_hand, R.drawable.elegant_black_gold_small_amb_hand
    };
    private final int[] miduIcons = {
            R.drawable.elegant_black_midu, R.drawable.elegant_light_silver_midu_icon, R.drawable.elegant_darkgray_midu,
            R.drawable.elegant_blue_midu_icon, R.drawable.elegant_black_silver_midu, R.drawable.elegant_black_gold_midu,
            R.drawable.elegant_black_rose_midu, R.drawable.elegant_black_yellow_gold_midu
    };
    /**
     * These colours are resolved through getResources() in field initializers, which run during
     * construction right after the superclass constructor, so the values stay fixed for the life
     * of the view.
     */
    private final int[] taskColors = {
            getResources().getColor(R.color.elegant_black_task_color), getResources().getColor(R.color.elegant_light_silver_task_color),
            getResources().getColor(R.color.elegant_dark_gray_task_color), getResources().getColor(R.color.elegant_blue_task_color),
            getResources().getColor(R.color.elegant_black_silver_task_color), getResources().getColor(R.color.elegant_black_gold_task_color),
            getResources().getColor(R.color.elegant_black_rose_task_color), getResources().getColor(R.color.elegant_black_yellow_task_color)
    };
    private final int[] arcColors = {
            getResources().getColor(R.color.elegant_black_outer_arc_color), getResources().getColor(R.color.elegant_light_silver_arc_color),
            getResources().getColor(R.color.elegant_dark_gray_arc_color), getResources().getColor(R.color.elegant_blue_arc_color),
            getResources().getColor(R.color.elegant_black_gold_outer_arc_color), getResources().getColor(R.color.elegant_black_gold_outer_arc_color),
            getResources().getColor(R.color.elegant_black_gold_outer_arc_color), getResources().getColor(R.color.elegant_black_gold_outer_arc_color)
    };
    private final int[] primaryColors = {
            getResources().getColor(R.color.elegant_black_primary_color), getResources().getColor(R.color.elegant_silver_light_primary_color),
            getResources().getColor(R.color.elegant_dark_gray_primary_color), getResources().getColor(R.color.elegant_blue_primary_color),
            getResources().getColor(R.color.elegant_black_silver_primary_color), getResources().getColor(R.color.elegant_black_gold_primary_color),
            getResources().getColor(R.color.elegant_black_rose_primary_color), getResources().getColor(R.color.elegant_black_yellow_primary_color)
    };
    private final int[] travelColors = {
            getResources().getColor(R.color.elegant_black_travel_color), getResources().getColor(R.color.elegant_silver_light_travel_color),
            getResources().getColor(R.color.elegant_dark_gray_travel_color), getResources().getColor(R.color.elegant_blue_travel_color),
            getResources().getColor(R.color.elegant_black_silver_travel_color), getResources().getColor(R.color.elegant_black_gold_travel_color),
            getResources().getColor(R.color.elegant_black_rose_travel_color), getResources().getColor(R.color.elegant_black_yellow_travel_color)
    };
    private final int[] complicationColors = {
            getResources().getColor(R.color.elegant_black_complication_color), getResources().getColor(R.color.elegant_light_silver_complication_color),
            getResources().getColor(R.color.elegant_dark_gray_complication_color), getResources().getColor(R.color.elegant_blue_complication_color),
            getResources().getColor(R.color.elegant_black_silver_primary_color), getResources().getColor(R.color.elegant_black_gold_primary_color),
            getResources().getColor(R.color.elegant_black_rose_primary_color), getResources().getColor(R.color.elegant_black_yellow_primary_color)
    };
    /**
     * Styles 0 and 4–7 share the generic sxi colours here and in the next two arrays; only styles
     * 1–3 have their own.
     */
    private final int[] sxi2Colors = {
            getResources().getColor(R.color.sxi_font_color), getResources().getColor(R.color.elegant_light_silver_sxi_2_color),
            getResources().getColor(R.color.elegant_dark_gray_sxi_2_color), getResources().getColor(R.color.elegant_blue_sxi_2_color),
            getResources().getColor(R.color.sxi_font_color), getResources().getColor(R.color.sxi_font_color),
            getResources().getColor(R.color.sxi_font_color), getResources().getColor(R.color.sxi_font_color)
    };
    private final int[] sxi3Colors = {
            getResources().getColor(R.color.sxi_font_color), getResources().getColor(R.color.elegant_light_silver_sxi_3_color),
            getResources().getColor(R.color.elegant_dark_gray_sxi_3_color), getResources().getColor(R.color.elegant_blue_sxi_3_color),
            getResources().getColor(R.color.sxi_font_color), getResources().getColor(R.color.sxi_font_color),
            getResources().getColor(R.color.sxi_font_color), getResources().getColor(R.color.sxi_font_color)
    };
    private final int[] sxi4Colors = {
            getResources().getColor(R.color.sxi_small_font_color), getResources().getColor(R.color.elegant_light_silver_sxi_4_color),
            getResources().getColor(R.color.elegant_dark_gray_sxi_4_color), getResources().getColor(R.color.elegant_blue_sxi_4_color),
            getResources().getColor(R.color.sxi_small_font_color), getResources().getColor(R.color.sxi_small_font_color),
            getResources().getColor(R.color.sxi_small_font_color), getResources().getColor(R.color.sxi_small_font_color)
    };
    /**
     * Font asset paths per style: styles 0–3 use one family and 4–7 another, loaded with
     * Typeface.createFromAsset in initLayout.
     */
    private final String[] regularFontPaths = {
            "fonts/Oswald-Regular.ttf", "fonts/Oswald-Regular.ttf", "fonts/Oswald-Regular.ttf",
            "fonts/Oswald-Regular.ttf", "fonts/FrankRuhlLibre-Regular.ttf", "fonts/FrankRuhlLibre-Regular.ttf",
            "fonts/FrankRuhlLibre-Regular.ttf", "fonts/FrankRuhlLibre-Regular.ttf"
    };
    private final String[] lightFontPaths = {
            "fonts/Oswald-Regular.ttf", "fonts/Oswald-Regular.ttf", "fonts/Oswald-Regular.ttf",
            "fonts/Oswald-Regular.ttf", "fonts/FrankRuhlLibre-Light.ttf", "fonts/FrankRuhlLibre-Light.ttf",
            "fonts/FrankRuhlLibre-Light.ttf", "fonts/FrankRuhlLibre-Light.ttf"
    };
    private final String[] mediumFontPaths = {
            "fonts/Orbitron-Medium.ttf", "fonts/Orbitron-Medium.ttf", "fonts/Orbitron-Medium.ttf",
            "fonts/Orbitron-Medium.ttf", "fonts/FrankRuhlLibre-Regular.ttf", "fonts/FrankRuhlLibre-Regular.ttf",
            "fonts/FrankRuhlLibre-Regular.ttf", "fonts/FrankRuhlLibre-Regular.ttf"
    };
    /**
     * One emboss filter is shared by the task and conflict arc paints: light direction (0.5, 0.5,
     * 0.5), ambient 0.8, specular 2 and blur radius 2.
     */
    private final EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[]{0.5f, 0.5f, 0.5f}, 0.8f, 2, 2);

    /**
     * Calls resetState right after the superclass constructor so the log tag and face name are set
     * before any layout or drawing.
     */
    public TlcWatchElegantView(Context context) {
        super(context);
        resetState();
    }

    /**
     * Constructor used for XML inflation; it does the same setup as the single-argument form.
     */
    public TlcWatchElegantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    /**
     * Runs the base reset first and only then sets this face's log tag, face name and gray colour
     * id, so the base reset cannot overwrite them.
     */
    @Override
    public void resetState() {
        super.resetState();
        logTag = TlcWatchElegantView.class.getSimpleName();
        watchfaceName = "TLC_ELEGANT_WATCHFACE";
        grayColorRes = R.color.color_gray;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // Every size here is a fraction of the view height. For a 320 px face, leftOffset is 15,
        // labelOffset 90, adjust 40 and offset2 18. They serve as target sizes for the intent
        // icon, the sub-dial ring, the date ring and the midu icon.
        float height = viewBounds.height();
        float leftOffset = height * 0.046875f;
        float labelOffset = height * 0.28125f;
        float adjust = height * 0.125f;
        float offset2 = height * 0.05625f;

        // 0 is the fallback argument for the style; the same index then selects from every array,
        // so each array must keep exactly eight entries in matching order.
        styleIndex = PreferenceUtils.getIntPref(getContext(), "WEAR_CONFIG_STYLE", 0);
        Typeface textFont = Typeface.createFromAsset(getContext().getAssets(), mediumFontPaths[styleIndex]);

        accentColor = taskColors[styleIndex];
        outerArcColor = arcColors[styleIndex];
        wearConfigColor = primaryColors[styleIndex];
        outerArcPaint.setColor(outerArcColor);
        outerArcStrokePaint.setColor(outerArcColor);
        travelPaint.setColor(travelColors[styleIndex]);

        // For a 320 px face, arcRadius is 128 and the task arc stroke is 10 px. arcBounds at the
        // end of this method is built from arcRadius, so any change to the radius also moves the
        // arcs.
        arcRadius = height * 0.4f;
        conflictOuterRadius = height * 0.390625f;
        conflictInnerRadius = height * 0.4125f;
        baseStrokeWidth = height * 0.03125f;
        taskArcWidth = baseStrokeWidth;

        robotoRegularTypeface = Typeface.createFromAsset(getContext().getAssets(), regularFontPaths[styleIndex]);
        robotoLightTypeface = Typeface.createFromAsset(getContext().getAssets(), lightFontPaths[styleIndex]);

        sxiLine1TextSize = height * 0.065625f;
        sxiLine2TextSize = height * 0.059375f;
        sxiLine3TextSize = height * 0.053125f;
        sxiLine4TextSize = height * 0.053125f;

        dateRingOffsetY = height * 0.203125f;
        miduY = height * 0.328125f;
        arcDotRadius = height * 0.003125f;

        // Bitmaps are decoded at resource size here and then passed through
        // GraphicsUtils.scaleBitmap further down, whose result replaces each field; decoding must
        // come first.
        faceBackground = BitmapFactory.decodeResource(getResources(), faceBackgrounds[styleIndex]);
        ambientFaceBackground = BitmapFactory.decodeResource(getResources(), ambientFaceBackgrounds[styleIndex]);
        minuteHand = BitmapFactory.decodeResource(getResources(), minuteHands[styleIndex]);
        ambientMinuteHand = BitmapFactory.decodeResource(getResources(), ambientMinuteHands[styleIndex]);
        hourHand = BitmapFactory.decodeResource(getResources(), hourHands[styleIndex]);
        ambientHourHand = BitmapFactory.decodeResource(getResources(), ambientHourHands[styleIndex]);
        secondHand = BitmapFactory.decodeResource(getResources(), secondHands[styleIndex]);
        smallHand = BitmapFactory.decodeResource(getResources(), smallHands[styleIndex]);
        ambientSmallHand = BitmapFactory.decodeResource(getResources(), ambientSmallHands[styleIndex]);
        intentIcon = BitmapFactory.decodeResource(getResources(), intentIcons[styleIndex]);
        // The ambient intent icon and the ambient midu icon use one fixed resource for all styles
        // instead of a style array.
        ambientIntentIcon = BitmapFactory.decodeResource(getResources(), R.drawable.elegant_black_gold_intent_amb);
        nextDurRing = BitmapFactory.decodeResource(getResources(), nextDurRings[styleIndex]);
        ambientNextDurRing = BitmapFactory.decodeResource(getResources(), ambientNextDurRings[styleIndex]);
        dateRing = BitmapFactory.decodeResource(getResources(), dateRings[styleIndex]);
        ambientDateRing = BitmapFactory.decodeResource(getResources(), ambientDateRings[styleIndex]);
        miduIcon = BitmapFactory.decodeResource(getResources(), miduIcons[styleIndex]);
        ambientMiduIcon = BitmapFactory.decodeResource(getResources(), R.drawable.elegant_black_amb_midu);

        // These three inherited colour fields take the style's sxi colours for the second, third
        // and fourth lines.
        fontColor = sxi2Colors[styleIndex];
        sxiLine3Color = sxi3Colors[styleIndex];
        smallFontColor = sxi4Colors[styleIndex];

        // The full-face bitmaps scale to the view height, while the icon and ring bitmaps scale to
        // the smaller sizes computed at the top of the method.
        faceBackground = GraphicsUtils.scaleBitmap(faceBackground, viewBounds.height());
        ambientFaceBackground = GraphicsUtils.scaleBitmap(ambientFaceBackground, viewBounds.height());
        minuteHand = GraphicsUtils.scaleBitmap(minuteHand, viewBounds.height());
        ambientMinuteHand = GraphicsUtils.scaleBitmap(ambientMinuteHand, viewBounds.height());
        hourHand = GraphicsUtils.scaleBitmap(hourHand, viewBounds.height());
        ambientHourHand = GraphicsUtils.scaleBitmap(ambientHourHand, viewBounds.height());
        secondHand = GraphicsUtils.scaleBitmap(secondHand, viewBounds.height());
        smallHand = GraphicsUtils.scaleBitmap(smallHand, viewBounds.height());
        ambientSmallHand = GraphicsUtils.scaleBitmap(ambientSmallHand, viewBounds.height());
        intentIcon = GraphicsUtils.scaleBitmap(intentIcon, leftOffset);
        ambientIntentIcon = GraphicsUtils.scaleBitmap(ambientIntentIcon, leftOffset);
        nextDurRing = GraphicsUtils.scaleBitmap(nextDurRing, labelOffset);
        ambientNextDurRing = GraphicsUtils.scaleBitmap(ambientNextDurRing, labelOffset);
        dateRing = GraphicsUtils.scaleBitmap(dateRing, adjust);
        ambientDateRing = GraphicsUtils.scaleBitmap(ambientDateRing, adjust);
        ambientMiduIcon = GraphicsUtils.scaleBitmap(ambientMiduIcon, offset2);
        miduIcon = GraphicsUtils.scaleBitmap(miduIcon, offset2);
        // Sub-dial geometry at 320 px: labelTextSize 12, labelSpacing 28 from the dial centre to
        // each label, durLabelY 9, durationOffsetX 66 and durationOffsetY 22; dateTextY is 60.
        labelTextSize = height * 0.0375f;
        dateTextY = height * 0.1875f;
        labelSpacing = height * 0.0875f;
        durLabelY = height * 0.028125f;
        durationOffsetX = height * 0.20625f;
        durationOffsetY = height * 0.06875f;
        sxiInnerRadius = height * 0.146875f;
        sxiMidRadius = height * 0.2125f;
        sxiOuterRadius = height * 0.271875f;
        sxiLinesRadius = height * 0.328125f;

        // Fresh paints are built on every layout. Both share accentColor and embossFilter, and
        // round caps give the arcs rounded ends.
        taskArcPaint = new Paint();
        taskArcPaint.setColor(accentColor);
        taskArcPaint.setAntiAlias(true);
        taskArcPaint.setStrokeWidth(taskArcWidth);
        taskArcPaint.setStrokeCap(Paint.Cap.ROUND);
        taskArcPaint.setStyle(Paint.Style.STROKE);
        taskArcPaint.setMaskFilter(embossFilter);

        conflictArcPaint = new Paint();
        conflictArcPaint.setColor(accentColor);
        conflictArcPaint.setAntiAlias(true);
        conflictArcPaint.setStrokeWidth(conflictArcWidth);
        conflictArcPaint.setStrokeCap(Paint.Cap.ROUND);
        conflictArcPaint.setStyle(Paint.Style.STROKE);
        conflictArcPaint.setMaskFilter(embossFilter);

        // textPaint2 is rebuilt with the style's medium font and complication colour each time the
        // layout runs.
        textPaint2 = createTextPaint(complicationColors[styleIndex], textFont);
        textPaint2.setTextSize(labelTextSize);
        // Square bounds centred on the face for drawArc; the two conflict bounds follow the same
        // pattern with their own radii.
        arcBounds.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        conflictBoundsOuter.set(centerX - conflictOuterRadius, centerY - conflictOuterRadius,
                centerX + conflictOuterRadius, centerY + conflictOuterRadius);
        conflictBoundsInner.set(centerX - conflictInnerRadius, centerY - conflictInnerRadius,
                centerX + conflictInnerRadius, centerY + conflictInnerRadius);
    }

    @Override
    protected void drawMainScreen(Canvas canvas) {
        // The face, both sub-dials and, outside ambient mode when tasks exist, the task arcs come
        // first, so everything after layers on top.
        drawFace(canvas);
        if (!ambient) {
            drawConfirmationButtons(canvas);
            // drawConnectionStatus both draws and returns a flag. Only when it returns true are
            // the date ring, sxi lines, arcs, badges and ask notification drawn; otherwise just
            // the hands.
            if (drawConnectionStatus(canvas)) {
                drawAddButton(canvas);
                drawSxiLines(canvas);
                drawHourMinuteHands(canvas);
                drawTaskArcs(canvas);
                drawTaskCountBadges(canvas);
                drawAskNotification(canvas);
            } else {
                drawHourMinuteHands(canvas);
            }
        } else {
            // Ambient path: the midu icon, the date ring with the day number, the white highlight
            // of the event task and its first conflict, then the hands without a second hand.
            drawConfirmationButtons(canvas);
            drawDate(canvas);
            drawConfirmationBackground(canvas);
            drawHourMinuteHands(canvas);
        }
    }

    @Override
    public void drawFace(Canvas canvas) {
        drawBackground(canvas);
        drawConfirmation(canvas);
        // Either noTasks or ambient suppresses the task arcs on the face layer.
        if (!noTasks && !ambient) {
            drawTaskArcs(canvas);
        }
    }

    private void drawConfirmation(Canvas canvas) {
        // Both sub-dials use the same ring bitmap, centred on mirrored points left and right of
        // the face centre.
        Bitmap bmp = ambient ? ambientNextDurRing : nextDurRing;
        canvas.drawBitmap(bmp, centerX + durationOffsetX - bmp.getWidth() / 2f,
                centerY - durationOffsetY - bmp.getHeight() / 2, bitmapPaint);
        canvas.drawBitmap(bmp, centerX - durationOffsetX - bmp.getWidth() / 2f,
                centerY - durationOffsetY - bmp.getHeight() / 2, bitmapPaint);

        // Each label set names the values at a dial's right, bottom and left quarter marks; the
        // top mark is always drawn as 0.
        String durLabel45;
        String durLabel30;
        String durLabel15;
        float durationDegreesTotal;
        String nextLabel30;
        float nextDurationDegrees;
        String nextLabel45;
        String nextLabel15;

        // Without data or tasks, both dials keep minute labels and zero rotation.
        if (wearData != null && wearData.getWearTasks() != null && wearData.getWearTasks().size() > 0) {
            int index = 1;
            WearTask currentTask = wearData.getWearTasks().get(0);
            // A leading travel task is skipped in favour of the task that follows it
            if (currentTask.getType() == WearTaskType.TRAVEL_TASK && wearData.getWearTasks().size() > 1) {
                currentTask = wearData.getWearTasks().get(1);
                index = 2;
            }

            // Once a task has started, its duration counts from now. For a task from 10:00 to
            // 11:00 at 10:20, effectiveStart is 10:20 and durationMinutes is 40, which puts the
            // hand at 240 degrees.
            long effectiveStart = currentTask.getStartTime() > nowCalendar.getTimeInMillis() ?
                    currentTask.getStartTime() : nowCalendar.getTimeInMillis();
            long durationMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTask.getEndTime() - effectiveStart);

            // If the current task has started and another task follows at index, the next dial
            // counts to that task. Otherwise it counts to the current task's own start. toMinutes
            // truncates, so 59.9 minutes becomes 59.
            WearTask nextTask = currentTask.getStartTime() < nowCalendar.getTimeInMillis()
                    && wearData.getWearTasks().size() > index ? wearData.getWearTasks().get(index) : currentTask;
            long minutesToNext = TimeUnit.MILLISECONDS.toMinutes(nextTask.getStartTime() - nowCalendar.getTimeInMillis());

            // A zero-minute duration is shown as 5 minutes, placing the hand at 30 degrees.
            if (durationMinutes == 0) {
                durationMinutes = 5;
            }

            // Three scales share the dial: under an hour 6 degrees per minute (labels 15/30/45),
            // under four hours 90 degrees per hour (1h/2h/3h), and beyond that 30 degrees per hour
            // (3h/6h/9h). So 90 minutes gives 135 degrees, just past the 1h mark, and 300 minutes
            // gives 150 degrees.
            if (durationMinutes < 60) {
                durLabel45 = "45";
                durLabel30 = "30";
                durLabel15 = "15";
                durationDegreesTotal = durationMinutes * 6.0f;
            } else if (durationMinutes >= 60 && durationMinutes < 240) {
                durLabel45 = "3h";
                durLabel30 = "2h";
                durLabel15 = "1h";
                durationDegreesTotal = durationMinutes / 60.0f * 90.0f;
            } else if (durationMinutes >= 240) {
                durLabel45 = "9h";
                durLabel30 = "6h";
                durLabel15 = "3h";
                durationDegreesTotal = durationMinutes / 60.0f * 30.0f;
            } else {
                durLabel45 = "45";
                durLabel30 = "30";
                durLabel15 = "15";
                durationDegreesTotal = 0;
            }

            // The next dial uses the same three scales, but only for positive minute counts. Zero
            // or a negative count, when the next start is already past, leaves the hand at the top
            // with minute labels.
            if (minutesToNext > 0 && minutesToNext < 60) {
                nextLabel30 = "30";
                nextDurationDegrees = minutesToNext * 6.0f;
                nextLabel45 = "45";
                nextLabel15 = "15";
            } else if (minutesToNext >= 60 && minutesToNext < 240) {
                nextLabel15 = "1h";
                nextLabel30 = "2h";
                nextLabel45 = "3h";
                nextDurationDegrees = minutesToNext / 60.0f * 90.0f;
            } else if (minutesToNext >= 240) {
                nextLabel15 = "3h";
                nextLabel30 = "6h";
                nextLabel45 = "9h";
                nextDurationDegrees = minutesToNext / 60.0f * 30.0f;
            } else {
                nextLabel45 = "45";
                nextLabel30 = "30";
                nextLabel15 = "15";
                nextDurationDegrees = 0;
            }
        } else {
            nextLabel45 = "45";
            durLabel45 = "45";
            nextLabel30 = "30";
            durLabel30 = "30";
            nextLabel15 = "15";
            durLabel15 = "15";
            nextDurationDegrees = 0;
            durationDegreesTotal = 0;
        }

        // Ambient mode forces white labels; the colour is set on every call because the same paint
        // serves both modes.
        textPaint2.setColor(ambient ? Color.WHITE : complicationColors[styleIndex]);
        float widthDur = textPaint2.measureText("dur");
        // Labels around each dial centre: the caption durLabelY above, 0 at labelSpacing above,
        // the 15-type label to the right, the 30-type below and the 45-type to the left. Adding
        // labelTextSize / 3 to each baseline drops the number so it sits roughly centred on its
        // mark.
        canvas.drawText("dur", centerX + durationOffsetX - widthDur / 2f,
                centerY - durationOffsetY - durLabelY, textPaint2);
        float width15Dur = textPaint2.measureText(durLabel15);
        canvas.drawText(durLabel15, centerX + durationOffsetX + labelSpacing - width15Dur / 2f,
                centerY - durationOffsetY + labelTextSize / 3f, textPaint2);
        float width45Dur = textPaint2.measureText(durLabel45);
        canvas.drawText(durLabel45, centerX + durationOffsetX - labelSpacing - width45Dur / 2f,
                centerY - durationOffsetY + labelTextSize / 3f, textPaint2);
        float width30Dur = textPaint2.measureText(durLabel30);
        canvas.drawText(durLabel30, centerX + durationOffsetX - width30Dur / 2f,
                centerY - durationOffsetY + labelSpacing + labelTextSize / 3f, textPaint2);
        float width0Dur = textPaint2.measureText("0");
        canvas.drawText("0", centerX + durationOffsetX - width0Dur / 2f,
                centerY - durationOffsetY - labelSpacing + labelTextSize / 3f, textPaint2);
        float widthNext = textPaint2.measureText("next");
        canvas.drawText("next", centerX - durationOffsetX - widthNext / 2f,
                centerY - durationOffsetY - durLabelY, textPaint2);
        float width15Next = textPaint2.measureText(nextLabel15);
        canvas.drawText(nextLabel15, centerX - durationOffsetX + labelSpacing - width15Next / 2f,
                centerY - durationOffsetY + labelTextSize / 3f, textPaint2);
        float width45Next = textPaint2.measureText(nextLabel45);
        canvas.drawText(nextLabel45, centerX - durationOffsetX - labelSpacing - width45Next / 2f,
                centerY - durationOffsetY + labelTextSize / 3f, textPaint2);
        float width30Next = textPaint2.measureText(nextLabel30);
        canvas.drawText(nextLabel30, centerX - durationOffsetX - width30Next / 2f,
                centerY - durationOffsetY + labelSpacing + labelTextSize / 3f, textPaint2);
        float width0Next = textPaint2.measureText("0");
        canvas.drawText("0", centerX - durationOffsetX - width0Next / 2f,
                centerY - durationOffsetY - labelSpacing + labelTextSize / 3f, textPaint2);

        // Each small hand rotates about its own dial centre by its angle times alphaFactor. Save
        // and restore keep the rotation from reaching later drawing.
        canvas.save();
        canvas.rotate(alphaFactor * durationDegreesTotal, centerX + durationOffsetX, centerY - durationOffsetY);
        Bitmap small = ambient ? ambientSmallHand : smallHand;
        canvas.drawBitmap(small, centerX + durationOffsetX - small.getWidth() / 2f,
                centerY - durationOffsetY - small.getHeight() / 2, bitmapPaint);
        canvas.restore();

        canvas.save();
        // The same small-hand bitmap chosen above is reused for the next dial.
        canvas.rotate(alphaFactor * nextDurationDegrees, centerX - durationOffsetX, centerY - durationOffsetY);
        canvas.drawBitmap(small, centerX - durationOffsetX - small.getWidth() / 2f,
                centerY - durationOffsetY - small.getHeight() / 2, bitmapPaint);
        canvas.restore();
    }

    @Override
    public void drawBackground(Canvas canvas) {
        blackPaint.setColor(Color.BLACK);
        // Black fill first, so any area the background bitmap does not cover stays black.
        canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);
        if (ambient) {
            canvas.drawBitmap(ambientFaceBackground, 0, 0, null);
        } else {
            canvas.drawBitmap(faceBackground, 0, 0, null);
        }
    }

    @Override
    protected void drawTaskDetails(Canvas canvas) {
        drawFace(canvas);
        // A dark disc goes over the face before the navigation arrows, status and detail text,
        // which are drawn on top of it.
        drawCenterCircle(canvas);
        drawNavArrows(canvas);
        drawConnectionStatus(canvas);
        drawTaskDetailsInfo(canvas);
    }

    @Override
    public void drawHourMinuteHands(Canvas canvas) {
        // Angles are in degrees clockwise from 12. Seconds include milliseconds for a smooth
        // sweep, so 15.5 s gives 93. Minutes move in whole steps of 6. The hour hand adds half a
        // degree per minute to 30 per hour (Calendar.HOUR is 0–11), so at 3:30 hrAngle is 105 and
        // minAngle 180.
        float msAngle = 360f / 60 * (nowCalendar.get(Calendar.SECOND) + nowCalendar.get(Calendar.MILLISECOND) / 1000f);
        float minAngle = 360f / 60 * nowCalendar.get(Calendar.MINUTE);
        float minOfHr = nowCalendar.get(Calendar.MINUTE) / 2f;
        float hrAngle = nowCalendar.get(Calendar.HOUR) * 30 + minOfHr;

        canvas.save();
        // Rotations accumulate inside one save. After rotating to hrAngle, the minute rotation is
        // minAngle − hrAngle and the second rotation msAngle − minAngle, so each hand ends at its
        // absolute angle.
        canvas.rotate(hrAngle, centerX, centerY);
        Bitmap hour = ambient ? ambientHourHand : hourHand;
        canvas.drawBitmap(hour, centerX - hour.getWidth() / 2f, centerY - hour.getHeight() / 2, bitmapPaint);
        Bitmap min = ambient ? ambientMinuteHand : minuteHand;
        canvas.rotate((minAngle - hrAngle), centerX, centerY);
        canvas.drawBitmap(min, centerX - min.getWidth() / 2f, centerY - min.getHeight() / 2, bitmapPaint);
        // No second hand is drawn in ambient mode.
        if (!ambient) {
            canvas.rotate((msAngle - minAngle), centerX, centerY);
            canvas.drawBitmap(secondHand, centerX - secondHand.getWidth() / 2f, centerY - secondHand.getHeight() / 2, bitmapPaint);
        }
        canvas.restore();
    }

    @Override
    protected void drawAddButton(Canvas canvas) {
        // This ring is also the add target: handleMainTouch opens the add screen for taps within
        // centerRippleRadius of the same point (centerX, centerY − dateRingOffsetY).
        canvas.drawBitmap(dateRing, centerX - dateRing.getWidth() / 2f,
                centerY - dateRingOffsetY - dateRing.getHeight() / 2, bitmapPaint);
        drawSxiLinesText(canvas, centerX, centerY - dateRingOffsetY, wearData);
    }

    /** The phone's SXI lines, centred on (x, y) instead of the face's centre. */
    private void drawSxiLinesText(Canvas canvas, float x, float y, WearData data) {
        // Nothing is drawn for null data or an empty list. The vertical translate by y − centerY
        // moves whatever the two-argument overload draws at the face centre's height down or up to
        // y, and restore undoes it.
        if (data != null && data.getSxiLines() != null && !data.getSxiLines().isEmpty()) {
            canvas.save();
            canvas.translate(0, y - centerY);
            drawSxiLinesText(canvas, x, data.getSxiLines());
            canvas.restore();
        }
    }

    @Override
    public void drawDate(Canvas canvas) {
        canvas.drawBitmap(ambientDateRing, centerX - ambientDateRing.getWidth() / 2f,
                centerY - dateRingOffsetY - ambientDateRing.getHeight() / 2, bitmapPaint);
        // Day of month without padding (7, not 07), centred horizontally dateTextY above the face
        // centre.
        String dateStr = String.valueOf(nowCalendar.get(Calendar.DAY_OF_MONTH));
        float dateTextY = this.dateTextY;
        float dateStrWidth = textPaint2.measureText(dateStr);
        canvas.drawText(dateStr, centerX - dateStrWidth / 2, centerY - dateTextY, textPaint2);
        textPaint2.setTextSize(labelTextSize);
        drawSxiLinesText(canvas, centerX, centerY - dateRingOffsetY, wearData);
    }

    private void drawConfirmationButtons(Canvas canvas) {
        // The midu icon is shown in ambient mode regardless of connection; otherwise it shows only
        // when connected.
        if (ambient || connectionStatus == ConnectionStatus.CONNECTED) {
            Bitmap bmp = ambient ? ambientMiduIcon : miduIcon;
            canvas.drawBitmap(bmp, centerX - bmp.getWidth() / 2f,
                    centerY - miduY - bmp.getHeight() / 2, bitmapPaint);
        }
    }

    @Override
    protected void drawTaskMarker(Canvas canvas, WearTask task, int index, float x, float y,
                                   float startAngle, float sweepAngle, boolean isSelected) {
        // Icon opacity is alphaFactor scaled to the 0–255 alpha range.
        arcPaint.setAlpha((int) (alphaFactor * 255));
        // The icon is centred on (x, y); in ambient mode the ambient bitmap is drawn instead.
        canvas.drawBitmap(ambient ? ambientIntentIcon : intentIcon,
                x - intentIcon.getWidth() / 2, y - intentIcon.getHeight() / 2, arcPaint);
    }

    @Override
    protected void drawArcSegment(Canvas canvas, WearTask task, int index, float startAngle, float sweepAngle) {
        // The segment is stroked with travelPaint along the same circle as the task arcs, then
        // marked with a small dot at each end.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, travelPaint);
        // Converts degrees to radians. Android arc angles run clockwise from 3 o'clock, so a
        // startAngle of −90 puts the dot at (centerX, centerY − arcRadius), the top of the circle.
        float rad = startAngle * 3.1415927f / 180f;
        canvas.drawCircle((float) (centerX + arcRadius * Math.cos(rad)),
                (float) (centerY + arcRadius * Math.sin(rad)), arcDotRadius, travelPaint);
        float endRad = (startAngle + sweepAngle) * 3.1415927f / 180f;
        canvas.drawCircle((float) (centerX + arcRadius * Math.cos(endRad)),
                (float) (centerY + arcRadius * Math.sin(endRad)), arcDotRadius, travelPaint);
        drawArcHighlightRange(canvas, arcBounds, startAngle, sweepAngle);
    }

    @Override
    protected void handleMainTouch(final int touchX, final int touchY, long downTime) {
        // Touches are ignored in ambient mode. Otherwise the zones are tested in this order and
        // only the first match acts, so a pending ask notification takes every tap.
        if (!ambient) {
            if (askNotification != null) {
                handleAskTouch(touchX, touchY);
            } else if (connectionStatus == ConnectionStatus.CONNECTED &&
                    GeometryUtils.isWithinRadius(touchX, touchY, centerX, centerY - dateRingOffsetY, centerRippleRadius)) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity; the extra records the watch face as the add source.
                Intent addActivityIntent = new Intent(getContext(), TlcAddActivity.class);
                addActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                addActivityIntent.putExtra("WEAR_AUDIT_ADD_SOURCE", "WEAR_AUDIT_ADD_WATCHFACE");
                getContext().startActivity(addActivityIntent);
                screen = Screen.MAIN;
            } else if (connectionStatus == ConnectionStatus.CONNECTED &&
                    GeometryUtils.isWithinRadius(touchX, touchY, centerX, centerY, centerRippleRadius) &&
                    wearData != null && wearData.getWearEventStatus() != null && wearData.getWearEventStatus().getSXIStatus() != null &&
                    wearData.getWearEventStatus().getSXIStatus() != SXIStatus.NO_EVENT &&
                    wearData.getWearEventStatus().getSXIStatus() != SXIStatus.SEEMS_ON_THE_WAY_STATE &&
                    wearData.getWearEventStatus().getSXIStatus() != SXIStatus.ON_THE_WAY_STATE) {
                // A centre tap opens the sxi buttons only for an event status other than NO_EVENT
                // and the two on-the-way states; otherwise it falls through to the inner-tap
                // ripple check.
                screen = Screen.SXI_BUTTONS;
                startTransition(true);
                sendAuditEvent(WearAuditAction.SXI_BUTTONS_OPEN);
            } else if (GeometryUtils.isWithinRadius(touchX, touchY, centerX, centerY, innerTapRadius)) {
                startRippleAnimation();
            } else if (tasks != null && tasks.size() > 0) {
                // findTaskIndexAt returns −1 when the tap hits no task, which keeps the main
                // screen.
                taskIndex = findTaskIndexAt(touchX, touchY);
                if (taskIndex > -1) {
                    screen = Screen.TASK_DETAILS;
                    startPulseAnimation();
                    sendAuditEvent(WearAuditAction.TASK_DETAILS_OPEN);
                } else {
                    screen = Screen.MAIN;
                }
            } else {
                screen = Screen.MAIN;
            }
            // Redraws after every non-ambient tap, whichever screen was chosen.
            invalidate();
        }
    }

    @Override
    protected void drawArcHighlight(Canvas canvas) {
        // While transitioning, the circle grows from zero to overlayRadius with transitionProgress.
        float radius = transitioning ? overlayRadius * transitionProgress : this.overlayRadius;
        centerPaint.setColor(Color.BLACK);
        // setColor also sets alpha, so alpha 230 (about 90 percent opaque) must come after it. The
        // colour then goes back to backgroundColor for other users of centerPaint.
        centerPaint.setAlpha(230);
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        centerPaint.setColor(backgroundColor);
    }

    @Override
    public void drawCenterCircle(Canvas canvas) {
        centerPaint.setColor(Color.BLACK);
        centerPaint.setAlpha(230);
        // The same translucent black disc as the highlight, but always at detailsCircleRadius.
        canvas.drawCircle(centerX, centerY, detailsCircleRadius, centerPaint);
        centerPaint.setColor(backgroundColor);
    }

    private void drawConfirmationBackground(Canvas canvas) {
        // Draws in white the task whose id matches the event status, then the first task listed
        // among its conflicts. The shared paints go back to accentColor right after each drawTask,
        // so normal arcs keep the style colour.
        if (tasks != null && tasks.size() > 0 && wearData != null &&
                wearData.getWearEventStatus() != null && wearData.getWearEventStatus().getTaskId() != null) {
            for (WearTask task : tasks) {
                if (task.getId().equals(wearData.getWearEventStatus().getTaskId())) {
                    taskArcPaint.setColor(Color.WHITE);
                    conflictArcPaint.setColor(Color.WHITE);
                    drawTask(canvas, task, null, null);
                    conflictArcPaint.setColor(accentColor);
                    taskArcPaint.setColor(accentColor);
                    // break stops after the first id match, so duplicate ids are highlighted only
                    // once.
                    break;
                }
            }

            if (wearData.getWearEventStatus().getTaskConflicts() != null) {
                // Only the first conflicting task is highlighted
                for (WearTask task : tasks) {
                    if (wearData.getWearEventStatus().getTaskConflicts().contains(task.getId())) {
                        taskArcPaint.setColor(Color.WHITE);
                        conflictArcPaint.setColor(Color.WHITE);
                        drawTask(canvas, task, null, null);
                        conflictArcPaint.setColor(accentColor);
                        taskArcPaint.setColor(accentColor);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void relayout() {
        // Rebuilds everything from scratch, so a changed style preference takes effect: the index
        // is read again and every bitmap and paint is replaced.
        initLayout();
    }
}
