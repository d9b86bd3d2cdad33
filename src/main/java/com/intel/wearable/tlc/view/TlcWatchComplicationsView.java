/*
 * Draws a complications watch face: a background disc, an arc from the current hour to the end of
 * the task window, routine and task arcs, a digital time and date, and complication slots taken
 * from the watch face engine. initLayout scales sizes from the view height and picks one of two
 * text layouts by the ready flag. setAmbient recolours the shared paints, and drawMainScreen
 * composes each frame back to front. On API 24 and later the SXI lines show a fixed prompt and any
 * interactive touch calls connectionHelper.openAppStoreOnWear; earlier platforms use the base SXI
 * lines and the tap handling in handleMainTouch.
 */
package com.intel.wearable.tlc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.ComplicationFactory;
import com.intel.wearable.tlc.common.GeometryUtils;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.common.view.AbstractWearWatchFaceService;
import com.intel.wearable.tlc.common.view.TlcWatchAbsView;
import com.intel.wearable.tlc.utils.DateTimeUtils;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.SXIStatus;
import com.intel.wearable.tlc.weardata.WearTask;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.Calendar;

/**
 * Complications face view.
 */
public class TlcWatchComplicationsView extends TlcWatchAbsView {

    /**
     * Source of the complication drawables. setMyEngine must have been called before a frame is
     * drawn with ready true, since drawConfirmation reads it then.
     */
    private AbstractWearWatchFaceService.WatchFaceEngine engine;

    /**
     * Set at the end of initLayout; chooses between this class's SXI lines and touch handling and
     * the base ones.
     */
    private boolean isApi24OrLater;

    private Typeface typeface;
    private Paint plusPaint;
    private Paint complicationBgPaint;

    /**
     * The time and date baselines are distances above centerY and are subtracted from centerY when
     * drawn.
     */
    private float timeBaselineOffset;
    private float dateBaselineOffset;
    private float amPmTextSize;
    private float timeTextSize;
    private float dateTextSize;
    private float faceRadius;
    private final Paint outerArcPaintB = new Paint();
    private final Paint outerArcPaintC = new Paint();
    private final Paint outerArcPaintD = new Paint();

    public TlcWatchComplicationsView(Context context) {
        super(context);
        resetState();
    }

    // Construct view from XML
    public TlcWatchComplicationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public void initLayout() {
        super.initLayout();

        plusPaint = createTextPaint( GraphicsUtils.getColorCompat(getContext(), R.color.complication_ranged_primary_color  ), robotoLightTypeface);
        plusPaint.setTextSize(titleTextSize);
        plusPaint.setTypeface( typeface );

        // defaultConfigColor, set in resetState, is the fallback when no colour preference is
        // stored; setAmbient rereads the same preference when leaving ambient mode.
        wearConfigColor = PreferenceUtils.getIntPref(getContext(), "WEAR_CONFIG_COLOR_COMPLICATION_WF", defaultConfigColor);
        textPaint = createTextPaint( wearConfigColor, robotoLightTypeface);

        hourArcPaint.setColor( wearConfigColor );
        conflictArcPaint.setColor( wearConfigColor);
        ringPaint.setColor( wearConfigColor);
        taskArcPaint.setColor( wearConfigColor );
        textPaint.setColor( wearConfigColor );
        // dimColor is the configured colour tinted by 0.8 and is used for the plain arcs and for
        // the task markers in drawTaskMarker.
        dimColor = GraphicsUtils.tint(wearConfigColor, 0.8F);
        arcPaint.setColor( dimColor );

        complicationBgPaint = new Paint();
        complicationBgPaint.setAntiAlias( true );
        complicationBgPaint.setColor(ComplicationFactory.getColor(getContext(), R.color.complication_bg ));


        // Sizes below are fractions of the view height, read against a 320 px face: 0.06875 is 22
        // px. On such a face arcRadius and both conflict radii grow by 22 px, and the conflict
        // bounds are rebuilt afterwards so they match the new radii.
        float height = viewBounds.height();
        arcRadius += 0.06875F * height;
        conflictOuterRadius += 0.06875F * height;
        conflictInnerRadius += 0.06875F * height;

        conflictBoundsOuter.set(centerX - conflictOuterRadius, centerY - conflictOuterRadius,
                centerX + conflictOuterRadius, centerY + conflictOuterRadius);
        conflictBoundsInner.set(centerX - conflictInnerRadius, centerY - conflictInnerRadius,
                centerX + conflictInnerRadius, centerY + conflictInnerRadius);

        // On a 320 px face the ring stroke is 11 px and iconSize is 8 px, so the call and do icons
        // are rescaled to 16 px.
        ringStrokeWidth = 0.034375F * height;

        ringPaint.setStrokeWidth( ringStrokeWidth );

        iconSize = 0.025F * height;

        intentCallIcon = GraphicsUtils.scaleBitmap( intentCallIcon, iconSize * 2 );

        intentDoIcon = GraphicsUtils.scaleBitmap( intentDoIcon, iconSize * 2 );

        outerArcColor = GraphicsUtils.getColorCompat(getContext(), R.color.complication_wf_outer_arc_color);

        outerArcPaint.setColor(outerArcColor);

        outerArcPaintB.setColor(outerArcColor);
        outerArcPaintC.setColor(outerArcColor);
        outerArcPaintD.setColor(outerArcColor);


        routineBasePaint.setColor(GraphicsUtils.getColorCompat(getContext(), R.color.complication_routine));
        routineBasePaint.setStrokeCap(Paint.Cap.SQUARE);


        // Square caps make stroke ends extend half a stroke width past the geometric end of each
        // line and arc.
        ringPaint.setStrokeCap( Paint.Cap.SQUARE );
        taskArcPaint.setStrokeCap( Paint.Cap.SQUARE );

        handPaint.setStrokeCap( Paint.Cap.SQUARE );
        hourArcPaint.setStrokeCap( Paint.Cap.SQUARE );

        travelPaint.setStrokeCap( Paint.Cap.SQUARE );

        outerArcPaint.setStrokeCap( Paint.Cap.SQUARE );
        conflictArcPaint.setStrokeCap( Paint.Cap.SQUARE );

        outerArcPaintB.setStrokeCap( Paint.Cap.SQUARE );
        outerArcPaintC.setStrokeCap( Paint.Cap.SQUARE );
        outerArcPaintD.setStrokeCap( Paint.Cap.SQUARE );

        minorTickPaint.setStrokeCap( Paint.Cap.SQUARE );


        // arcBounds uses the enlarged arcRadius, so the outer arc, travel arcs and highlights
        // drawn by this class follow the 22 px larger radius on a 320 px face.
        arcBounds.set( centerX - arcRadius, centerY - arcRadius,
                centerX + arcRadius, centerY + arcRadius );

        hourHandLength += 0.06875F * height;

        // At 320 px high this gives (160 / 320) * 320 = 160, which is half the height.
        faceRadius = (viewBounds.height() / 2f) / 320.0F * viewBounds.height();

        float timeShift = 0; // vertical space over screen offset
        float taskShift = 0; // vertical space between time and circle
        // ready picks the text layout. When it is true on a 320 px face, time text is 60 px and
        // date text 18 px, timeBaselineOffset is (6 + 34) / 320 * 320 = 40 and dateBaselineOffset
        // is 40 + 54 = 94, and the month, day and SXI offsets each move by 34 px. When it is
        // false, timeBaselineOffset keeps its current value, time text is 70 px and date text 25
        // px, the date baseline sits one time-text height above the time, and only the SXI offsets
        // move, by 10 px.
        if ( ready ) {
            timeShift = 0.10625F * height;
            taskShift = 0.10625F * height;

            timeTextSize = 0.1875F * height;
            dateTextSize = 0.05625F * height;
            timeBaselineOffset = (6.0F + timeShift) / 320.0F * height; // vertical line
            dateBaselineOffset = timeBaselineOffset + 0.16875F * height;
        } else {
            taskShift = 0.03125F * height;

            timeTextSize = 0.21875F * height;
            dateTextSize = 0.078125F * height;
            dateBaselineOffset = timeBaselineOffset + timeTextSize;
        }

        amPmTextSize = 0.05625F * height;


        // For example, a majorTickWidth of 3 becomes 8.
        majorTickWidth = majorTickWidth * 2.0f + 2.0f;

        monthTextOffset += timeShift;
        dayTextOffset += timeShift;
        sxiLine1Offset += taskShift;
        sxiLine2Offset += taskShift;
        sxiLine3Offset += taskShift;
        sxiLine4Offset += taskShift;
        sxiSlideDistance += taskShift;

        // Loaded from the app assets; drawConfirmationButtons applies it to the time and date
        // text.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Rubik-Regular.ttf" );

        isApi24OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public void resetState() {
        super.resetState();
        logTag = TlcWatchAbsView.class.getSimpleName();
        watchfaceName = "TLC_COMPLICATION_WATCHFACE";
        defaultConfigColor = GraphicsUtils.getColorCompat(getContext(), R.color.complication_color_orange);
        // ready starts false, so initLayout takes its second text layout and drawConfirmation
        // draws no complications until ready is set.
        ready = false;
    }

    @Override
    public void setAmbient( boolean enable ) {
        super.setAmbient(enable);

        // Ambient mode draws the arcs and ring in white; leaving ambient mode rereads the
        // configured colour from preferences. The dependent paints are recoloured after either
        // case.
        if ( enable ) {
            wearConfigColor = Color.WHITE;

        } else {
            wearConfigColor = PreferenceUtils.getIntPref(getContext(), "WEAR_CONFIG_COLOR_COMPLICATION_WF", defaultConfigColor);
        }

        dimColor = GraphicsUtils.tint(wearConfigColor, 0.8F);

        arcPaint.setColor( dimColor );

        hourArcPaint.setColor( wearConfigColor );
        conflictArcPaint.setColor( wearConfigColor);
        ringPaint.setColor( wearConfigColor);
        taskArcPaint.setColor( wearConfigColor );
    }

    @Override
    protected void drawMainScreen(Canvas canvas) {

        drawFace(canvas);


        // Interactive frames add the hour marker and the time and date, then the SXI layers only
        // when drawConnectionStatus returns true. Ambient frames keep only the time and date. The
        // complications come last in both modes, so they sit on top.
        if (!ambient) {

            drawConfirmationBackground(canvas);
            drawConfirmationButtons(canvas);

            if (drawConnectionStatus(canvas)) {
                drawSxiLines(canvas);
                drawSxiRipple(canvas);
                drawReminderRipple(canvas);
                drawAskNotification(canvas);
            }

        } else {
            drawConfirmationButtons(canvas);
        }

        drawConfirmation(canvas);
    }

    @Override
    public void drawSxiLines(Canvas canvas) {
        if (isApi24OrLater) {
            float x = centerX;
            // The text slides up into place as it fades in: with alphaFactor 0 it is sxiSlideDistance
            // lower, and with 1 it has no offset.
            float offset = (1 - alphaFactor) * sxiSlideDistance;
            // setColor also resets the alpha, so the colour is set first and the fade alpha is
            // applied just before each line is drawn.
            textPaint.setColor( wearConfigColor );
            textPaint.setTypeface( robotoRegularTypeface );

            String text = "Get midu for wear2";
            textPaint.setTextSize( titleTextSize );
            float textWidth = textPaint.measureText(text);

            // Truncation uses the average character width. For example, 18 characters at 180 px
            // give 10 px each. With sxiLine1MaxWidth 150, the first 13 characters are kept and ".." is
            // appended. If len is not positive, the text is left whole.
            if ( textWidth > sxiLine1MaxWidth ) {
                float ave = textWidth / text.length();
                int len = (int)(sxiLine1MaxWidth / ave) - 2;
                if ( len > 0 ) {
                    text = text.substring( 0, len ) + "..";
                    textWidth = textPaint.measureText( text );
                }
            }

            textPaint.setAlpha( (int)( alphaFactor * 255f ) );
            // x is centerX, and the y coordinates also add the offsets to it, so centerX serves
            // here as the vertical centre as well.
            canvas.drawText(text, x - textWidth / 2f, sxiLine1Offset + x + offset, textPaint);
            // The second line uses the same fade and slide as the first, at sxiLine2TextSize.
            textPaint.setTextSize( sxiLine2TextSize );
            text = "Click to update";
            textWidth = textPaint.measureText(text);
            textPaint.setAlpha( (int)( alphaFactor * 255f ) );
            canvas.drawText(text, x - textWidth / 2f, x + sxiLine2Offset + offset, textPaint);
        } else {
            super.drawSxiLines( canvas );
        }
    }

    @Override
    public void drawFace(Canvas canvas) {

        drawBackground(canvas);

        drawTaskArcs(canvas);
    }

    @Override
    protected void drawTaskArcs(Canvas canvas) {

        conflictToggle = false;

        WearTask task = null;

        // When taskIndex has run past the end of a non-empty list, it moves back by one step only.
        // With 3 tasks an index of 3 becomes 2, while an index of 5 becomes 4, and the next check
        // then leaves task null.
        if (tasks != null) {
            if (taskIndex >= tasks.size()) {
                if (tasks.size() > 0) {
                    taskIndex--;
                }
            }

            if (taskIndex != -1 && taskIndex < tasks.size() && tasks.get(taskIndex) != null) {
                task = tasks.get(taskIndex);
            }
        }


        // Angles follow Canvas.drawArc, where 0 is three o'clock, so subtracting 90 puts 12
        // o'clock at 0; each end is inset by 3 degrees. With now at 3 o'clock and the window
        // ending at 5:30, start is 3 and sweep is 15 + 150 - 3 - 90 - 3 = 69.
        float startAngle = (nowCalendar.get(Calendar.HOUR) * 30 - 90) + 3f;
        float sweepAngle = ((windowEndCalendar.get(Calendar.MINUTE) / 2.0f) + (windowEndCalendar.get(Calendar.HOUR) * 30) - startAngle) - 90 - 3f;

        // A window that crosses 12 gives a negative sweep, which is lifted into range by whole
        // turns. For example, now at 11 and an end of 1:00 give start 243 and sweep -306, which
        // becomes 54.
        while (sweepAngle < 0) {
            sweepAngle += 360;
        }

        outerArcPaint.setStrokeWidth( outerArcWidth );
        // The alpha follows alphaFactor on every frame, so the outer arc fades with the rest of
        // the face.
        outerArcPaint.setAlpha( (int)( alphaFactor * 255f ) );

        // Draw outer arc
        canvas.drawArc( arcBounds, startAngle, sweepAngle, false, outerArcPaint );

        // Minute ticks appear only in interactive mode, drawn over the outer arc and under the
        // routine and task arcs.
        if ( !ambient ) {
            drawMinuteTicks( canvas, false );
        }

        drawRoutineArcs( canvas );

        // For BE_TASK and MEETING_TASK tasks the travel arcs are drawn first, so the task arcs and
        // calls cover them. For any other task, or none, the travel arcs are drawn last and sit on
        // top.
        if ( task != null && ( task.getType() == WearTaskType.BE_TASK || task.getType() == WearTaskType.MEETING_TASK )) {

            drawTaskTravelArcs(canvas, task);

            drawBeAndMeetingArcs(canvas, task);

            drawTaskCalls( canvas, task );

        } else {
            drawBeAndMeetingArcs(canvas, task);

            drawTaskCalls( canvas, task );

            drawTaskTravelArcs(canvas, task);
        }
    }

    @Override
    protected void drawMinuteTicks( Canvas canvas, boolean hours ) {

        // nextHour is the hour after the window end, from 1 to 12, and min and max are minute
        // indexes just around it. For a window ending in hour 2, nextHour is 3, min is 10 and max
        // is 20, so only index 15 lies strictly between them and is drawn at alpha alphaFactor *
        // 120.
        int nextHour = windowEndCalendar.get(Calendar.HOUR) + 1;

        int min = Math.abs((nextHour * 5 - 5) % 60);
        int max = ((nextHour * 5) + 5) % 60;

        for (int i = 0; i < 60; i++) {

            // When hours is true, indexes 0, 15, 30 and 45 are skipped; this class calls it with
            // false.
            if ((hours && i % 15 == 0)) {
                continue;
            }

            // Colour and width are reset on each iteration because setColor restores the colour's
            // own alpha, so the dimmed alpha and wider stroke of a previous tick do not carry
            // over.
            minorTickPaint.setColor( ComplicationFactory.getColor(getContext(), R.color.complication_time_ticks ));
            minorTickPaint.setStrokeWidth(minorTickWidth);


            // Index 0 is at 12 o'clock and angles grow clockwise, since x uses sin and y uses
            // -cos. Only every fifth index draws a line, and centerX serves as the radius from
            // which the tick margin and length are measured inward.
            float rot = (float) (i * Math.PI * 2 / 60);
            if (i % 5 == 0) {
                float outerX = centerX - majorTickMargin - majorTickLength;
                float innerX = centerX - majorTickMargin;
                minorTickPaint.setStrokeWidth(majorTickWidth);

                if ( (i > min && i < max) || ((nextHour == 12) && (i > 0 && i < max))) {
                    minorTickPaint.setColor(ComplicationFactory.getColor(getContext(), R.color.complication_time_ticks ));
                    minorTickPaint.setAlpha( (int)( alphaFactor * 120.0f ) );
                }

                float ox = (float) Math.sin(rot) * outerX;
                float oy = (float) -Math.cos(rot) * outerX;
                float ix = (float) Math.sin(rot) * innerX;
                float iy = (float) -Math.cos(rot) * innerX;
                canvas.drawLine(centerX + ox, centerY + oy,
                        centerX + ix, centerY + iy, minorTickPaint);
            }
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {

        // Ambient mode fills the view with black. Interactive mode fills the view with the ring
        // colour and then a disc of faceRadius in the face colour, both faded by alphaFactor.
        if (ambient) {
            blackPaint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);

        } else {

            blackPaint.setColor( GraphicsUtils.getColorCompat( getContext(), R.color.view_bg_ring_color ) );
            blackPaint.setAlpha((int)(alphaFactor * 255f));
            canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);

            blackPaint.setColor( GraphicsUtils.getColorCompat( getContext(), R.color.complication_bg_color ) );

            blackPaint.setAlpha((int)(alphaFactor * 255f));
            canvas.drawCircle(centerX, centerY, faceRadius, blackPaint);
        }

    }

    @Override
    protected void drawArcSegment( Canvas canvas, WearTask task, int max, float startAngle, float sweepAngle ) {
        // The task and max arguments are not used here. Every segment is drawn with travelPaint on
        // arcBounds and then highlighted over the same range.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, travelPaint );
        drawArcHighlightRange(canvas, arcBounds, startAngle, sweepAngle);
    }

    @Override
    protected void drawTaskMarker( Canvas canvas, WearTask task, int max, float cx, float cy, float backgroundRadius, float markerRadius, boolean even  ) {
        // max is the alpha ceiling: with max 255 and alphaFactor 0.5, both circles get alpha 127.
        // Alpha is set after each setColor because setColor resets it, and arcPaint is left
        // holding dimColor.
        arcPaint.setColor( GraphicsUtils.getColorCompat( getContext(), R.color.complication_bg_color  ) );

        arcPaint.setAlpha( (int)(alphaFactor * max ) );
        canvas.drawCircle( cx, cy, backgroundRadius, arcPaint );

        arcPaint.setColor(dimColor);
        arcPaint.setAlpha( (int)( alphaFactor * max ) );
        canvas.drawCircle( cx, cy, markerRadius, arcPaint );
    }

    private void drawConfirmation( Canvas canvas ) {

        // Draws nothing until ready is true; then each id in complicationIds is looked up in the
        // engine's drawables.
        if ( ready ) {

            SparseArray<ComplicationDrawable> drawables = engine.getComplicationDrawables();

            if (drawables != null) {
                for (int id : complicationIds) {
                    ComplicationDrawable d = drawables.get(id);
                    d.setIconColorActive( wearConfigColor );

                    canvas.save();
                    // Complication bounds are relative to the view, so the canvas is shifted by
                    // the view's top-left corner for the background and the "+", then restored
                    // before the complication itself is drawn.
                    canvas.translate( viewBounds.left, viewBounds.top );

                    // Round background with a "+" placeholder behind the complication
                    RectF bounds = new RectF(d.getBounds());
                    // Corner radii of half the width and half the height make a circle for square
                    // bounds and a pill shape otherwise.
                    canvas.drawRoundRect(bounds, bounds.width() / 2f, bounds.height() / 2f, complicationBgPaint );

                    // The "+" is centred horizontally by half its width and lowered by the same
                    // amount, which roughly centres it vertically.
                    float offset = plusPaint.measureText( "+" ) / 2.0f;

                    canvas.drawText( "+", bounds.centerX() - offset,
                            bounds.centerY() + offset, plusPaint );

                    canvas.restore();

                    // Draws the complication for the frame time taken from nowCalendar.
                    d.draw( canvas, nowCalendar.getTimeInMillis() );
                }
            }
        }
    }

    private void drawConfirmationButtons( Canvas canvas ) {

        String hours;
        String minutes;
        String am_pm = "";

        // Hours are zero-padded in both modes, and in 12-hour mode an AM_PM value of 0 gives AM.
        // For example, 00:05 in 12-hour mode shows 12:05 AM.
        if ( DateFormat.is24HourFormat( getContext() ) ) {
            if ( nowCalendar.get( Calendar.HOUR_OF_DAY ) < 10 ) {
                hours = "0" + nowCalendar.get( Calendar.HOUR_OF_DAY );
            } else {
                hours = String.valueOf( nowCalendar.get( Calendar.HOUR_OF_DAY ) );
            }
        } else {
            if ( nowCalendar.get( Calendar.HOUR ) < 10 ) {
                hours = "0" + nowCalendar.get( Calendar.HOUR );
            } else {
                hours = String.valueOf( nowCalendar.get( Calendar.HOUR ) );
            }
            am_pm = nowCalendar.get( Calendar.AM_PM ) == 0 ? "AM" : "PM";
        }

        // In 12-hour mode, hour 0 shows as 12.
        if (hours.equals("00") && !DateFormat.is24HourFormat( getContext() )) {
            hours = "12";
        }

        if ( nowCalendar.get( Calendar.MINUTE ) < 10 ) {
            minutes = "0" + nowCalendar.get( Calendar.MINUTE );
        } else {
            minutes = String.valueOf( nowCalendar.get( Calendar.MINUTE ) );
        }

        String dateString = DateTimeUtils.getDayAndMonth();

        // The colon is centred on centerX. The hours end one colon width left of centre and the
        // minutes start one colon width right of it, leaving half a colon width of space on each
        // side.
        textPaint.setTextSize( timeTextSize );
        textPaint.setTypeface( typeface );
        textPaint.setColor(Color.WHITE);
        float dotTextWidth = textPaint.measureText( ":" );
        canvas.drawText( ":", centerX - (dotTextWidth / 2f), centerY - timeBaselineOffset, textPaint );

        float startHoursTextWidth = textPaint.measureText(hours);
        canvas.drawText( hours,
                centerX - startHoursTextWidth - dotTextWidth,
                centerY - timeBaselineOffset, textPaint );

        float minutesTextWidth = textPaint.measureText(minutes);
        canvas.drawText( minutes,
                centerX + dotTextWidth,
                centerY - timeBaselineOffset, textPaint );


        // AM or PM follows the minutes on the same baseline in a smaller grey. In 24-hour mode the
        // string is empty and nothing shows.
        textPaint.setTextSize( amPmTextSize );
        textPaint.setColor( Color.parseColor("#BCBCBC") );
        canvas.drawText( am_pm,
                centerX + dotTextWidth + minutesTextWidth,
                centerY - timeBaselineOffset, textPaint );

        // The date is centred. dateBaselineOffset is larger than timeBaselineOffset in both
        // layouts, so the date sits above the time.
        textPaint.setTextSize( dateTextSize );
        float dateWidth = textPaint.measureText( dateString );
        canvas.drawText( dateString, centerX - dateWidth / 2f, centerY - dateBaselineOffset, textPaint );
    }

    private void drawConfirmationBackground(Canvas canvas) {
        // The hour angle moves half a degree per minute: 3:30 gives 15 + 90 = 105 degrees from 12
        // o'clock.
        float angle = (nowCalendar.get(Calendar.MINUTE) / 2.0f) +
                (nowCalendar.get(Calendar.HOUR) * 30);

        canvas.save();
        // Rotating the canvas lets the triangle be built pointing straight up. Save and restore
        // run even when nothing is drawn, which keeps the canvas state balanced.
        canvas.rotate( angle, centerX, centerY );

        if ( !ambient && !noTasks ) {
            // The tip sits hourHandLength above the centre and the base sits handWidth closer to
            // the centre, so the triangle points outward at the hour position.
            PointF peak = new PointF( centerX, centerY - hourHandLength );
            PointF rightFoot = new PointF( centerX + handWidth / 2f, centerY - hourHandLength + handWidth );
            PointF leftFoot = new PointF( centerX - handWidth / 2f, centerY - hourHandLength + handWidth );

            Path trianglePath = new Path();
            trianglePath.setFillType( Path.FillType.EVEN_ODD );
            trianglePath.moveTo( centerX, centerY - hourHandLength );
            trianglePath.lineTo(rightFoot.x, rightFoot.y);
            trianglePath.lineTo(leftFoot.x, leftFoot.y);
            trianglePath.lineTo(peak.x, peak.y);
            trianglePath.close();

            handPaint.setAlpha( (int)( alphaFactor * 255f ) );

            canvas.drawPath(trianglePath, handPaint);
        }

        canvas.restore();
    }

    public void setMyEngine( AbstractWearWatchFaceService.WatchFaceEngine engine ) {
        this.engine = engine;
    }

    @Override
    public void drawCenterCircle(Canvas canvas) {
        // The face colour is used only for this circle; centerPaint is set back to backgroundColor
        // afterwards for other users of the paint.
        centerPaint.setColor( GraphicsUtils.getColorCompat(getContext(), R.color.complication_bg_color  ) );

        canvas.drawCircle(centerX, centerY, detailsCircleRadius, centerPaint );

        centerPaint.setColor(backgroundColor);
    }

    @Override
    protected void handleMainTouch(int x, int y, long elapsed) {
        // Touches are ignored in ambient mode. On API 24 and later every touch calls
        // openAppStoreOnWear and does nothing else.
        if (!ambient) {

            if (isApi24OrLater) {

                connectionHelper.openAppStoreOnWear();

            } else {

                SXIStatus sxiStatus = null;

                // Each link in the chain is null-checked, so a missing status leaves sxiStatus
                // null.
                if ( wearData != null && wearData.getWearEventStatus() != null &&
                    wearData.getWearEventStatus().getSXIStatus() != null ) {

                    sxiStatus = wearData.getWearEventStatus().getSXIStatus();
                }

                // Checks run in priority order: a pending ask notification, then the SXI tap
                // target around the second SXI line, then the centre, then the task arcs. Any
                // other touch returns to the main screen.
                if ( askNotification != null ) {
                    handleAskTouch( x, y );
                } else if ( GeometryUtils.isWithinRadius(x, y, centerX, centerY + sxiLine2Offset, sxiButtonTapRadius)) {

                    // When connected with any status other than the four listed, including a null
                    // status, the touch opens the SXI buttons. NO_EVENT_HAVE_TASK stops the bridge
                    // sync instead, and every other case only starts a ripple.
                    if ( connectionStatus == ConnectionStatus.CONNECTED && sxiStatus != SXIStatus.NO_EVENT &&
                            sxiStatus != SXIStatus.SEEMS_ON_THE_WAY_STATE && sxiStatus != SXIStatus.ON_THE_WAY_STATE
                            && sxiStatus != SXIStatus.NO_EVENT_HAVE_TASK) {
                        screen = Screen.SXI_BUTTONS;

                        startTransition(true);

                        sendAuditEvent(WearAuditAction.SXI_BUTTONS_OPEN);

                    } else if ( sxiStatus == SXIStatus.NO_EVENT_HAVE_TASK ) {
                        bridge.stopSync();

                        sendAuditEvent(WearAuditAction.BUCKET_OPEN_FROM_WATCHFACE);
                    } else {
                        startRippleAnimation();
                    }

                } else if (GeometryUtils.isWithinRadius(x, y, centerX, centerY, centerTapRadius) ) {

                    startRippleAnimation();

                } else if ( tasks != null && tasks.size() > 0 ) {
                    // findTaskIndexAt yields -1 when no task lies under the touch, and that case
                    // falls back to the main screen.
                    taskIndex = findTaskIndexAt(x, y);

                    if ( taskIndex > -1 ) {
                        screen = Screen.TASK_DETAILS;

                        startPulseAnimation();

                        sendAuditEvent(WearAuditAction.TASK_DETAILS_OPEN);

                    } else {
                        screen = Screen.MAIN;
                    }
                } else {
                    screen = Screen.MAIN;
                }

                // Every touch handled on this pre-API 24 path is followed by a redraw.
                invalidate();
            }
        }
    }

    @Override
    protected void drawSxiRipple( Canvas canvas ) {

        // The ripple marks the same point that handleMainTouch treats as the SXI tap target. It is
        // skipped for a missing status and for NO_EVENT, ON_THE_WAY_STATE and
        // SEEMS_ON_THE_WAY_STATE.
        if ( wearData != null && wearData.getWearEventStatus() != null &&
                wearData.getWearEventStatus().getSXIStatus() != null &&
                wearData.getWearEventStatus().getSXIStatus() != SXIStatus.NO_EVENT &&
                wearData.getWearEventStatus().getSXIStatus() != SXIStatus.ON_THE_WAY_STATE &&
                wearData.getWearEventStatus().getSXIStatus() != SXIStatus.SEEMS_ON_THE_WAY_STATE
                ) {
            drawRipple( canvas, centerX, centerY + sxiLine2Offset, centerRippleRadius );
        }
    }
}
