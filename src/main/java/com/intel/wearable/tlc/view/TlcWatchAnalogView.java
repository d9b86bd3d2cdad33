/*
 * Draws an analog face on top of the shared base view by overriding its main screen, face,
 * background, task-details screen and date, each of which calls drawing helpers in a fixed
 * back-to-front order. The ambient flag picks between a full interactive frame and a reduced one
 * on a plain black background.
 */
package com.intel.wearable.tlc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.common.view.TlcWatchAbsView;

import java.util.Calendar;

/**
 * Analog Watch face view.
 */
public class TlcWatchAnalogView extends TlcWatchAbsView {

    public TlcWatchAnalogView(Context context) {
        super(context);
        // resetState runs after the base constructor, so the log tag, face name and default colour
        // set there apply to this face from construction on.
        resetState();
    }

    // Construct view from XML
    public TlcWatchAnalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    @Override
    public void resetState() {
        super.resetState();
        logTag = TlcWatchAnalogView.class.getSimpleName();
        watchfaceName = "TLC_ANALOG_WATCHFACE";
        defaultConfigColor = GraphicsUtils.getColorCompat(getContext(), R.color.color_light_blue);
    }

    /**
     * Later calls paint over earlier ones, so the centre hand drawn after the second hand covers
     * its pivot. The connection-dependent layers appear only when drawConnectionStatus returns
     * true. In ambient mode the frame holds just the face, the hour and minute hands, the task
     * count badges and the centre hand.
     */
    @Override
    protected void drawMainScreen(Canvas canvas) {

        drawFace( canvas );

        drawHourMinuteHands(canvas);

        if ( !ambient ) {
            drawDate(canvas);

            drawSecondHand(canvas);

            // Draw center hand on top of second hand
            drawCenterHand(canvas);

            if ( drawConnectionStatus( canvas )) {
                drawSxiLines(canvas);

                drawSxiRipple(canvas);

                drawReminderRipple(canvas);

                drawAskNotification(canvas);

                drawAddButton(canvas);
            }

        } else {

            drawTaskCountBadges( canvas );

            drawCenterHand( canvas );
        }
    }

    @Override
    public void drawFace(Canvas canvas) {
        drawBackground(canvas);

        // In ambient mode the face is only the background, with no numbers, ticks or task arcs.
        if ( !ambient ) {

            drawHourNumbers(canvas);

            drawMinuteTicks( canvas, true );

            if ( !noTasks ) {
                drawTaskArcs( canvas );
            }
        }

    }

    @Override
    protected void drawBackground(Canvas canvas) {
        if ( ambient ) {
            blackPaint.setColor(Color.BLACK);
            canvas.drawRect( 0, 0, viewBounds.width(), viewBounds.height(), blackPaint );

        } else {

            blackPaint.setColor(Color.parseColor("#202123"));
            canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);
        }

    }

    /**
     * The details screen reuses the face but draws no hour or minute hands, and it shows the
     * navigation arrows and task info whatever drawConnectionStatus returns.
     */
    @Override
    protected void drawTaskDetails(Canvas canvas) {

        drawFace( canvas );

        drawSecondHand(canvas);

        drawConnectionStatus( canvas );

        drawNavArrows(canvas);

        drawTaskDetailsInfo( canvas );
    }

    @Override
    public void drawDate( Canvas canvas ) {
        // The day of the month is not zero-padded, is centred horizontally and sits dayTextOffset
        // above the centre.
        String dStr = String.valueOf( nowCalendar.get( Calendar.DATE ) );
        float dateWidth = datePaint.measureText(dStr);
        canvas.drawText(dStr, centerX - dateWidth/2, centerY - dayTextOffset, datePaint);

    }
}
