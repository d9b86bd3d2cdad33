/*
 * Draws a digital face: large hours left of centre, with minutes, seconds, AM/PM and a
 * day-and-month date grouped to the right of a small colon, plus a triangle marking the hour
 * position when there are tasks. initLayout scales baselines and text sizes from the view height.
 * drawMainScreen draws the face, the hour marker and the time, then the connection-dependent SXI
 * layers; in ambient mode it draws the time without seconds and the task count badges.
 */
package com.intel.wearable.tlc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.common.view.TlcWatchAbsView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Digital Watch face view.
 */
public class TlcWatchDigitalView extends TlcWatchAbsView {

    /**
     * Distances above centerY. On a 320 px face they are 2, 27 and 44 px, so the seconds sit
     * highest, above the minutes.
     */
    private float hourBaselineOffset;
    private float minuteBaselineOffset;
    private float secondBaselineOffset;

    private float hourTextSize;
    private float minuteTextSize;
    private float dateTextSize;
    private float amPmTextSize;

    public TlcWatchDigitalView(Context context) {
        super(context);
        resetState();
    }

    // Construct view from XML
    public TlcWatchDigitalView(Context context, AttributeSet attrs) {
        super( context, attrs );
        resetState();
    }

    @Override
    public void initLayout() {
        super.initLayout();

        float height = viewBounds.height();

        hourBaselineOffset = height * 0.00625F; // vertical line
        minuteBaselineOffset = height * 0.084375F; // vertical line
        secondBaselineOffset = height * 0.1375F;

        // On a 320 px face the hours are 80 px, the minutes 40 px, the date 20 px and AM/PM 18 px.
        hourTextSize = height * 0.25F;
        minuteTextSize = height * 0.125F;
        dateTextSize = height * 0.0625F;
        amPmTextSize = height * 0.05625F;
    }

    @Override
    public void resetState() {
        super.resetState();
        logTag = TlcWatchAbsView.class.getSimpleName();
        watchfaceName = "TLC_DIGITAL_WATCHFACE";
        defaultConfigColor = GraphicsUtils.getColorCompat(getContext(), R.color.color_yellow);
    }

    @Override
    protected void drawMainScreen(Canvas canvas) {
        drawFace( canvas );

        // The hour marker is drawn before the time, so the digits paint over it.
        if (!ambient) {

            drawConfirmationButtons(canvas);

            drawConfirmation( canvas );

            if (drawConnectionStatus(canvas)) {
                drawSxiLines(canvas);
                drawSxiRipple(canvas);
                drawReminderRipple(canvas);
                drawAskNotification(canvas);
                drawAddButton(canvas);
            }

        } else {
            // Ambient frames draw the time, without the seconds, followed by the task count
            // badges.
            drawConfirmation(canvas);

            drawTaskCountBadges(canvas);
        }
    }

    private void drawConfirmation( Canvas canvas ) {

        String hours;
        String minutes;
        String seconds;
        String am_pm = "";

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

        // In 12-hour mode, hour 0 shows as 12. Midnight in 24-hour mode stays 00.
        if (!am_pm.isEmpty() && hours.equals("00")) {
            hours = "12";
        }

        if ( nowCalendar.get( Calendar.MINUTE ) < 10 ) {
            minutes = "0" + nowCalendar.get( Calendar.MINUTE );
        } else {
            minutes = String.valueOf( nowCalendar.get( Calendar.MINUTE ) );
        }

        if ( nowCalendar.get( Calendar.SECOND ) < 10 ) {
            seconds = "0" + nowCalendar.get( Calendar.SECOND );
        } else {
            seconds = String.valueOf( nowCalendar.get( Calendar.SECOND ) );
        }

        String day;
        if ( nowCalendar.get( Calendar.DAY_OF_MONTH ) < 10 ) {
            day = "0" + nowCalendar.get( Calendar.DAY_OF_MONTH );
        } else {
            day = String.valueOf( nowCalendar.get( Calendar.DAY_OF_MONTH ) );
        }
        // Calendar.MONTH is zero-based, which matches the index into getShortMonths for the
        // default locale. For example, day 5 gives "05" followed by that locale's short name for
        // the month.
        int month = nowCalendar.get( Calendar.MONTH );

        String dateString = day + " " + new DateFormatSymbols().getShortMonths()[month];

        textPaint.setTextSize( hourTextSize );
        textPaint.setTypeface( robotoRegularTypeface );
        textPaint.setColor(Color.WHITE);
        // The hours end exactly at centerX, right-aligned by their measured width.
        float startHoursTextWidth = textPaint.measureText(hours);
        canvas.drawText( hours, centerX - startHoursTextWidth, centerY - hourBaselineOffset, textPaint );

        textPaint.setTextSize( minuteTextSize );
        float dotTextWidth = textPaint.measureText( ":" );
        canvas.drawText( ":", centerX - (dotTextWidth / 2f), centerY - minuteBaselineOffset, textPaint );
        // The grey date shares the hours baseline and starts one colon width right of centre, so
        // it sits under the minutes, which start at the same x.
        textPaint.setTextSize( dateTextSize );
        textPaint.setColor( Color.parseColor("#BCBCBC") );
        canvas.drawText( dateString, centerX + dotTextWidth, centerY - hourBaselineOffset, textPaint );

        textPaint.setTextSize( minuteTextSize );
        textPaint.setColor(Color.WHITE);
        canvas.drawText( minutes, centerX + dotTextWidth, centerY - minuteBaselineOffset, textPaint );

        float minutesTextWidth = textPaint.measureText(minutes);
        textPaint.setTextSize( dateTextSize );
        textPaint.setColor( Color.parseColor("#BCBCBC" ) );

        // The seconds start half a colon width after the end of the minutes, measured at minute
        // size: x = centerX + 1.5 * colon width + minutes width.
        float secondX = dotTextWidth * 1.5F + centerX + minutesTextWidth;
        float secondY = centerY - secondBaselineOffset;
        if ( !ambient ) {
            canvas.drawText(seconds, secondX, secondY, textPaint);
        }

        textPaint.setTextSize( amPmTextSize );
        textPaint.setColor(Color.WHITE);
        // AM/PM shares the seconds' x but uses the minutes' baseline, so it sits under the
        // seconds; it is empty in 24-hour mode.
        canvas.drawText(am_pm, secondX, centerY - minuteBaselineOffset, textPaint);

    }

    private void drawConfirmationButtons(Canvas canvas) {

        // Draws the hour marker. The canvas is rotated to the hour angle, so 10:45 gives 22.5 +
        // 300 = 322.5 degrees. A triangle pointing outward from hourHandLength is then filled with
        // handPaint, but only in interactive mode when tasks exist.
        float angle = (nowCalendar.get(Calendar.MINUTE) / 2.0f) +
                (nowCalendar.get(Calendar.HOUR) * 30);

        canvas.save();
        canvas.rotate( angle, centerX, centerY );

        if ( !ambient && !noTasks ) {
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
}
