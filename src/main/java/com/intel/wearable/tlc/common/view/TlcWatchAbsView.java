/*
 * Draws a watch face whose ring shows the coming hours of tasks, and turns taps on it into screen
 * changes and messages sent through a bridge. onSizeChanged records the bounds and calls
 * initLayout, which sizes everything as fractions of the view height and builds paints and
 * bitmaps. onDraw calls refreshState and then draws the screen named by the screen field; the main
 * screen is left to a subclass, while this class draws task details, the SXI action buttons and
 * three confirmation screens. Data arrives through setData and setAskNotification, and touches
 * through handleTouch. The touch handlers switch screen, start ValueAnimators whose progress
 * fields the drawing code reads, and send actions or audit records through the WearCallback
 * bridge. setUtils must supply that bridge before the first draw, because refreshState calls it on
 * every frame.
 */
package com.intel.wearable.tlc.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.common.CommonUtils;
import com.intel.wearable.tlc.common.GeometryUtils;
import com.intel.wearable.tlc.common.GraphicsUtils;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.common.StatusCode;
import com.intel.wearable.tlc.common.WearCallback;
import com.intel.wearable.tlc.weardata.ConnectionAction;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.SXILineData;
import com.intel.wearable.tlc.weardata.SXILineType;
import com.intel.wearable.tlc.weardata.SXIStatus;
import com.intel.wearable.tlc.weardata.TaskAction;
import com.intel.wearable.tlc.weardata.TaskMot;
import com.intel.wearable.tlc.weardata.WearAskNotification;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;
import com.intel.wearable.tlc.weardata.WearTask;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;
import com.intel.wearable.tlc.weardata.utils.VersionUtils;
import com.bratatia.resources.AppResources.ColorRes;
import com.bratatia.resources.AppResources.DrawableRes;
import com.bratatia.resources.AppResources.StringRes;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Base class of a watch face: subclasses implement drawMainScreen and build it from the protected
 * drawing helpers below. Subclasses are expected to set defaultConfigColor, watchfaceName and
 * logTag before these are read. defaultConfigColor is the fallback for the stored accent colour,
 * watchfaceName goes into audit records, and logTag is used for error logging. Most geometry
 * fields are public, so other code can read the layout that initLayout computed.
 */
public abstract class TlcWatchAbsView extends View {

    /**
     * Which screen onDraw paints and which handler handleTouchInConfirmOrDetails calls. The three
     * CONFIRMATION values share one drawing routine and one touch handler, and differ in the text
     * shown and in what the right-hand button sends. Back from CONFIRMATION_TASK returns to
     * TASK_DETAILS; back from the other two returns to SXI_BUTTONS.
     */
    public enum Screen {
        MAIN,
        TASK_DETAILS,
        SXI_BUTTONS,
        CONFIRMATION_TASK,
        CONFIRMATION_SXI,
        CONFIRMATION_NOTIFY
    }

    // Layout dimensions, all derived from the view height in initLayout()
    public float sxiLine2Offset;
    public float sxiLine3Offset;
    public float sxiLine4Offset;
    protected float sxiSlideDistance;
    protected float minorTickWidth;
    protected float majorTickWidth;
    protected float majorTickLength;
    protected float majorTickMargin;
    protected float arrowDistance;
    protected float arrowSize;
    public float overlayRadius;
    public float centerRippleRadius;
    public float sxiLine1TextSize;
    public float sxiLine2TextSize;
    public float sxiLine3TextSize;
    public float sxiLine4TextSize;
    protected float sxiLine1MaxWidth;
    protected float sxiLine2MaxWidth;
    protected float sxiLine3MaxWidth;
    protected float sxiLine4MaxWidth;
    public float centerX;
    public float centerY;
    public float outerArcWidth;
    public float taskArcWidth;
    public float conflictArcWidth;
    protected float markerInnerRadius;
    protected float markerOuterRadius;
    protected float innerCircleRadius;
    public float arcRadius;
    public float detailsCircleRadius;
    public float conflictOuterRadius;
    public float conflictInnerRadius;
    protected float monthTextOffset;
    public float dayTextOffset;
    public float sxiLine1Offset;
    public float centerTapRadius;
    public float innerTapRadius;

    private float hourArcWidth;
    private float conflictProgressWidth;
    private float progressArcWidth;
    private float routineOverlayWidth;
    private float detailButtonArcRadius;
    private float detailButtonOffsetX;
    private float detailButtonOffsetY;
    private float detailIconShiftX;
    private float detailIconShiftY;
    private float buttonIconMargin;
    private float sxiOuterButtonX;
    private float sxiOuterButtonY;
    private float sxiInnerButtonX;
    private float sxiInnerButtonY;
    private float sxiBottomButtonY;
    private float confirmButtonOffset;
    private float askButtonOffsetX;
    private float askButtonOffsetY;
    private float askProfileOffset;
    private float askTitleOffset;
    private float askBodyLineOffset;
    private float badgeOuterX;
    private float badgeY;
    private float badgeInnerX;
    private float badgeCountOffsetX;
    private float badgeCountOffsetY;
    private float badgeCountRadius;
    private float badgeCountInnerRadius;
    private float navArrowOffset;
    private float navArrowSize;
    private float hourNumberSize;
    private float hourNumberSizeNoTasks;
    private float hourNumberRadiusNoTasks;
    private float hourNumberRadius;
    private float dateTextSize;
    private float noConnectionIconOffset;
    private float taskCounterOffset;
    private float detailsWhenOffset;
    private float detailsTitleOffset;
    private float detailsDescriptionOffset;
    private float detailsStatusOffset;
    private float detailsEtaOffset;
    private float sxiWhenOffset;
    private float sxiDescriptionOffset;
    private float confirmHeaderOffset;
    private float confirmLine1Offset;
    private float confirmLine2Offset;
    private float confirmLine3Offset;
    private float confirmLine4Offset;
    private float confirmIconOffset;
    private float detailsIconOffset;
    private float sxiIconOffset;
    private float minorTickLength;
    private float minorTickMargin;
    protected float ringStrokeWidth;
    private float secondHandLength;
    private float secondHandTail;
    private float secondTickOffset;
    private float secondTickLength;
    private float centerDotRadius;
    private float centerDotInnerRadius;
    private float buttonRadius;
    private float confirmButtonRadius;
    private float askTitleTextSize;
    private float askBodyTextSize;
    private float askMaxWidth;
    private float sxiButtonTextSize;
    private float confirmButtonTextSize;
    private float badgeTextSize;
    private float badgeTextOffset;
    private float buttonTextOffset;
    private float buttonSecondLineOffset;
    private float taskCounterTextSize;
    private float whenTextSize;
    protected float titleTextSize;
    private float descriptionTextSize;
    private float statusTextSize;
    private float etaTextSize;
    private float confirmHeaderTextSize;
    private float confirmTitleTextSize;
    private float confirmNoteTextSize;
    private float detailsTitleMaxWidth;
    private float detailsDescriptionMaxWidth;
    private float detailsStatusMaxWidth;
    private float detailsEtaMaxWidth;
    private float sxiWhenMaxWidth;
    private float sxiDescriptionMaxWidth;
    private float attendeesLine1MaxWidth;
    private float attendeesLine2MaxWidth;
    protected float iconSize;
    private float askProfileSize;
    private float smallIconSize;
    private float confirmOverlayOffset;
    protected float handWidth;
    private float secondHandWidth;
    private float secondTickWidth;
    private float handInnerWidth;
    protected float hourHandLength;
    private float hourHandInnerLength;
    private float minuteHandLength;
    private float minuteHandInnerLength;
    protected float sxiButtonTapRadius;
    private float addIconSize;
    private float addButtonOffset;

    /**
     * Accent colour for arcs, the second hand and highlighted text. initLayout reads it from the
     * WEAR_CONFIG_COLOR preference and falls back to defaultConfigColor, which as an int field is
     * 0 unless a subclass assigns it first. The paints built in initLayout copy the value, so
     * changing this field alone does not recolour them until initLayout runs again, for example
     * through relayout.
     */
    public int wearConfigColor;
    public int fontColor;
    public int sxiLine3Color;
    public int smallFontColor;
    protected int dimColor;
    protected int defaultConfigColor;
    public int outerArcColor;
    public int backgroundColor;

    /**
     * True in ambient mode, and also held true by scheduleAmbientRefresh for 200 or 600 ms after
     * the face becomes interactive. While it is true, drawFace skips ticks and arcs, the
     * background is plain black, handleMainTouch ignores taps and drawTaskCountBadges recounts
     * tasks on each frame.
     */
    protected boolean ambient;
    /**
     * Fade-in factor from 0 to 1, written by the background animator over 1000 ms. It scales the
     * alpha of the background, the window arc, task arcs, markers, ticks and SXI text, and also
     * sets the slide offset of the SXI lines.
     */
    public float alphaFactor;
    /**
     * Progress of the SXI button transition: it rises from 0 to 1 when the screen opens and falls
     * from 1 to 0 when it closes. drawSxiButton multiplies button offsets and alpha by it, and
     * drawArcHighlight grows its covering disc with it.
     */
    public float transitionProgress;
    /**
     * True while the transition animator runs. During that time drawSxiButtons hides the title and
     * drawArcHighlight uses the animated radius.
     */
    public boolean transitioning;
    /**
     * Set by setData when the filtered task list is empty. It removes ticks and arcs from drawFace
     * and the arrow head from the hands, draws a full second hand instead of a rim tick, and
     * switches the hour numbers to the larger size and smaller radius.
     */
    protected boolean noTasks;
    /**
     * False after resetState; setComplicationsIds sets it true when it receives at least one id.
     */
    protected boolean ready;
    protected int[] complicationIds;

    /**
     * Link to the rest of the app: connection and sign-in queries, outgoing messages, audit data
     * and sync requests. It is assigned by setUtils, and refreshState, drawConnectionStatus and
     * the touch handlers call it without a null check.
     */
    protected WearCallback bridge;
    protected CommonUtils connectionHelper;

    /**
     * Latest snapshot set by setData. tasks is the filtered list derived from it, while the count
     * badges, travel arcs, routine arcs and SXI texts read wearData directly.
     */
    public WearData wearData;
    /**
     * Pending ask request, drawn as an overlay by drawAskNotification. While it is set,
     * handleMainTouch first passes taps to handleAskTouch, and drawAddButton hides the add button.
     */
    public WearAskNotification askNotification;
    /**
     * Ordered, filtered list built by getTasksDetails. taskIndex indexes into it, and so do the
     * details counter and the navigation arrows.
     */
    public Vector<WearTask> tasks;

    public String logTag;
    protected String watchfaceName;
    protected RectF viewBounds;

    /**
     * Set to the current time when ambient mode ends. It is attached to every audit record and
     * action message until the next session starts, and is zero until setAmbient(false) first
     * runs.
     */
    private long sessionId;
    private boolean rippleActive;
    private boolean pulseActive;

    /**
     * Per-type counts of unfinished tasks, filled by countTasksByType and shown by
     * drawTaskCountBadges. drivingCount counts travel tasks whose mode is DRIVING.
     */
    private int callCount = 0;
    private int doCount = 0;
    private int beCount = 0;
    private int meetingCount = 0;
    private int drivingCount = 0;

    /**
     * Reused on every frame by refreshState: nowCalendar holds the frame time and
     * windowEndCalendar the end of the window shown on the ring. Drawing and filtering compare
     * task times against these two instead of reading the clock again, so one frame works with one
     * consistent time.
     */
    protected final Calendar nowCalendar = Calendar.getInstance();
    protected final Calendar windowEndCalendar = Calendar.getInstance();
    /**
     * Effective link state, recomputed by refreshState on each frame, which can lower the value
     * reported in wearData to DISCONNECTED. Several controls are drawn and tappable only while it
     * is CONNECTED.
     */
    public ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

    /**
     * Grows by 0.05 per call to drawReminderRipple and wraps to 0 once it passes 1. Its speed
     * therefore depends on how often the face redraws, not on a timer.
     */
    private float reminderRippleProgress = 0.0f;

    /**
     * Bounding squares for the ring arcs, set in initLayout around the view centre. In a
     * 320-pixel-high view the task ring has radius 128 and the two conflict rings 123 and 133, so
     * conflicting arcs sit just inside and just outside the normal track.
     */
    public final RectF arcBounds = new RectF();
    public final RectF conflictBoundsOuter = new RectF();
    public final RectF conflictBoundsInner = new RectF();

    /**
     * Alternates between the inner and outer conflict ring for consecutive conflicting arcs.
     * drawTaskArcs resets it to false at the start of each frame, so with the same task order each
     * task lands on the same ring from frame to frame.
     */
    protected boolean conflictToggle = false;

    /**
     * Action behind each of the five SXI button slots, indexed like the positions in
     * drawSxiButton. drawSxiActionButtons rebuilds it every time it draws, and handleSxiTouch
     * ignores slots left UNDEFINED, so taps reach only the buttons drawn in the latest frame of
     * that screen.
     */
    private final TaskAction[] sxiButtonActions = new TaskAction[5];
    /**
     * Notify action chosen on the SXI screen. drawConfirmationButtons turns it into the preview
     * text, and handleConfirmTouch sends it when the user confirms.
     */
    private TaskAction notifyAction = TaskAction.UNDEFINED;

    /**
     * Index into tasks of the selected task, or -1 when nothing is selected. findTaskIndexAt sets
     * it from a ring tap, the details arrows step it, and drawTaskArcs pulls it back by one when
     * the list has become shorter than the index.
     */
    public int taskIndex = -1;
    public Screen screen = Screen.MAIN;

    //paints
    protected Paint blackPaint;
    public Paint bitmapPaint;
    public Paint datePaint;
    public Paint outerArcPaint;
    protected Paint hourArcPaint;
    protected Paint routineBasePaint;
    public Paint taskArcPaint;
    public Paint conflictArcPaint;
    protected Paint conflictProgressPaint;
    protected Paint progressArcPaint;
    protected Paint routineOverlayPaint;
    protected Paint textPaint;
    protected Paint minorTickPaint;
    public Paint arcPaint;
    public Paint travelPaint;
    public Paint centerPaint;
    protected Paint handPaint;
    protected Paint secondHandPaint;
    private Paint overlayPaint;
    private Paint hourNumberPaint;
    private Paint filteredPaint;
    private Paint ripplePaint;
    private Paint navPaint;
    protected Paint ringPaint;

    //typefaces
    public Typeface robotoLightTypeface;
    public Typeface robotoRegularTypeface;
    private Typeface robotoCondensedBoldTypeface;

    //bitmaps
    protected Bitmap intentCallIcon;
    protected Bitmap intentDoIcon;
    private Bitmap addIcon;
    private Bitmap callSmallIcon;
    private Bitmap doSmallIcon;
    private Bitmap beSmallIcon;
    private Bitmap meetingSmallIcon;
    private Bitmap driveIcon;
    private Bitmap noConnectionIcon;
    private Bitmap permissionIcon;
    private Bitmap signInIcon;
    private Bitmap deleteIcon;
    private Bitmap detailsIcon;
    private Bitmap askProfileBitmap;
    private Bitmap closeIcon;
    private Bitmap backIcon;
    private Bitmap meetingIcon;
    private Bitmap conflictIcon;
    private Bitmap beIcon;
    private Bitmap callTaskIcon;
    private Bitmap acceptIcon;
    private Bitmap drivingSmallIcon;
    private Bitmap walkIcon;
    private Bitmap workRoutineIcon;
    private Bitmap publicTransportIcon;
    private Bitmap doneIcon;
    private Bitmap laterIcon;
    private Bitmap notifyIcon;
    private Bitmap mailIcon;
    private Bitmap dismissIcon;
    private Bitmap meetingDoneIcon;
    private Bitmap goNowIcon;
    private Bitmap notGoingIcon;
    private Bitmap callIcon;
    private Bitmap attendeesIcon;
    private Bitmap confirmationIcon;

    private ValueAnimator fadeAnimator;
    private ValueAnimator backgroundAnimator;
    private ValueAnimator pulseAnimator;
    private ValueAnimator transitionAnimator;
    /**
     * Progress values of the ripple and pulse animators. drawRipple, drawRippleCircle,
     * drawArcHighlightRange, drawTaskArc and drawConflictAwareArc read them while the matching
     * active flag is set.
     */
    private float rippleProgress;
    private float pulseProgress;
    /**
     * Result of comparing the phone protocol version with "1.0.0" in setData. It is passed to
     * CommonUtils.getPhoneStatus and is 0 after resetState.
     */
    private int protocolCompare;
    /**
     * Action to run on the next tap. drawConnectionStatus sets it when it shows an error message
     * and clears it at the start of every call. While it is set, handleTouchInConfirmOrDetails
     * runs it instead of the screen's own handler.
     */
    private ConnectionAction pendingConnectionAction;

    /**
     * Both constructors only reset state; geometry, paints and bitmaps wait for onSizeChanged to
     * call initLayout.
     */
    public TlcWatchAbsView(Context context) {
        super(context);
        resetState();
    }

    public TlcWatchAbsView(Context context, AttributeSet set) {
        super(context, set);
        resetState();
    }

    /**
     * Returns the view to its state before any complications are known, and is called from both
     * constructors. The empty id array keeps getComplicationIds from returning null.
     */
    public void resetState() {
        protocolCompare = 0;
        pendingConnectionAction = null;
        complicationIds = new int[0];
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public int[] getComplicationIds() {
        return complicationIds;
    }

    /**
     * Keeps the caller's array as given. A face with complication slots is ready to show them.
     */
    public void setComplicationsIds(int[] complicationIds) {
        this.complicationIds = complicationIds;
        // The array's length is read, so passing a null array throws a NullPointerException here.
        ready = complicationIds.length > 0;
    }

    /**
     * Stores the bridge and creates the CommonUtils helper used for phone status and app-store
     * actions. Must run before the first frame, because refreshState calls the bridge on every
     * draw.
     */
    public void setUtils(WearCallback bridge) {
        this.bridge = bridge;
        connectionHelper = new CommonUtils(getContext());
    }

    /**
     * Builds geometry, colours, typefaces, paints and bitmaps from the current view bounds.
     * viewBounds, centerX and centerY must be set first, which onSizeChanged does before calling
     * here. Each size is a fixed fraction of the height: in a 320-pixel view arcRadius is 128,
     * outerArcWidth 15, iconSize 20 and centerTapRadius 30. Bitmaps are decoded again on each
     * call, and the call ends by restarting the background fade.
     */
    public void initLayout() {
        Resources res = getContext().getResources();
        wearConfigColor = PreferenceUtils.getIntPref(getContext(), "WEAR_CONFIG_COLOR", defaultConfigColor);
        fontColor = GraphicsUtils.getColorCompat(getContext(), ColorRes.sxi_font_color);
        sxiLine3Color = GraphicsUtils.getColorCompat(getContext(), ColorRes.sxi_font_color);
        smallFontColor = GraphicsUtils.getColorCompat(getContext(), ColorRes.sxi_small_font_color);

        // dimColor is the accent colour passed through GraphicsUtils.tint with 0.8. It fills call
        // and do markers and is the starting colour of arcPaint.
        dimColor = GraphicsUtils.tint(wearConfigColor, 0.8f);
        outerArcColor = GraphicsUtils.getColorCompat(getContext(), ColorRes.outer_arc_color);
        backgroundColor = GraphicsUtils.getColorCompat(getContext(), ColorRes.sxi_bg_color);

        float height = viewBounds.height();
        addIconSize = height * 0.09375f;
        addButtonOffset = height * 0.2125f;
        outerArcWidth = height * 0.046875f;
        hourArcWidth = height * 0.01875f;
        conflictArcWidth = height * 0.015625f;
        conflictProgressWidth = height * 0.00625f;
        arcRadius = height * 0.4f;
        detailButtonArcRadius = height * 0.09375f;
        detailButtonOffsetX = height * 0.21875f;
        detailIconShiftX = height * 0.025f;
        detailIconShiftY = height * 0.015625f;
        buttonIconMargin = height * 0.009375f;
        sxiOuterButtonX = height * 0.328125f;
        sxiOuterButtonY = height * 0.015625f;
        sxiInnerButtonX = height * 0.225f;
        sxiInnerButtonY = height * 0.215625f;
        sxiBottomButtonY = height * 0.340625f;
        detailButtonOffsetY = height * 0.2625f;
        confirmButtonOffset = height * 0.234375f;
        askButtonOffsetX = height * 0.1875f;
        askButtonOffsetY = height * 0.21875f;
        askProfileOffset = height * 0.1875f;
        askTitleOffset = height * 0.103125f;
        askBodyLineOffset = height * 0.0625f;
        handWidth = height * 0.03125f;
        secondHandWidth = height * 0.00625f;
        secondTickWidth = height * 0.009375f;
        handInnerWidth = height * 0.01875f;
        hourHandLength = height * 0.25f;
        hourHandInnerLength = height * 0.234375f;
        minuteHandLength = height * 0.34375f;
        secondHandLength = height * 0.44375f;
        minuteHandInnerLength = height * 0.328125f;
        badgeOuterX = height * 0.34375f;
        badgeY = height * 0.09375f;
        badgeInnerX = height * 0.171875f;
        badgeCountOffsetX = height * 0.059375f;
        badgeCountOffsetY = height * 0.0234375f;
        badgeCountRadius = height * 0.04375f;
        badgeCountInnerRadius = height * 0.034375f;
        detailButtonOffsetY = height * 0.2625f;
        detailsCircleRadius = height * 0.359375f;
        navArrowOffset = height * 0.325f;
        navArrowSize = height * 0.03125f;
        conflictOuterRadius = height * 0.384375f;
        conflictInnerRadius = height * 0.415625f;
        markerInnerRadius = height * 0.0375f;
        markerOuterRadius = height * 0.04375f;
        innerCircleRadius = height * 0.44375f;
        progressArcWidth = height * 0.025f;
        routineOverlayWidth = height * 0.0375f;
        // Task arcs use the same stroke width as the grey window arc, so a task exactly overlays
        // its part of the track.
        taskArcWidth = outerArcWidth;
        hourNumberSize = height * 0.06875f;
        hourNumberSizeNoTasks = height * 0.09375f;
        hourNumberRadius = height * 0.4375f;
        hourNumberRadiusNoTasks = height * 0.41875f;
        dateTextSize = height * 0.0625f;
        monthTextOffset = height * 0.1875f;
        dayTextOffset = height * 0.125f;
        sxiLine1Offset = height * 0.0875f;
        sxiLine2Offset = height * 0.1625f;
        sxiLine3Offset = height * 0.2375f;
        sxiLine4Offset = height * 0.303125f;
        sxiSlideDistance = height * 0.046875f;
        noConnectionIconOffset = height * 0.359375f;
        taskCounterOffset = height * 0.30625f;
        detailsIconOffset = height * 0.215625f;
        detailsWhenOffset = height * 0.15f;
        detailsTitleOffset = height * 0.071875f;
        detailsDescriptionOffset = height * 0f;
        detailsStatusOffset = height * 0.13125f;
        detailsEtaOffset = height * 0.203125f;
        sxiWhenOffset = height * 0.240625f;
        sxiDescriptionOffset = height * 0.1625f;
        confirmHeaderOffset = height * 0.3375f;
        confirmLine1Offset = height * 0.26875f;
        confirmLine2Offset = height * 0.175f;
        confirmLine3Offset = height * 0.3125f;
        confirmLine4Offset = height * 0.375f;
        confirmIconOffset = height * 0.21875f;
        sxiIconOffset = height * 0.328125f;
        minorTickWidth = height * 0.0015625f;
        minorTickLength = height * 0.03125f;
        minorTickMargin = height * 0.0125f;
        majorTickWidth = height * 0.00625f;
        majorTickLength = height * 0.046875f;
        majorTickMargin = height * 0.009375f;
        secondHandTail = height * 0.0625f;
        secondTickOffset = height * 0.453125f;
        secondTickLength = height * 0.03125f;
        float travelStrokeWidth = height * 0.0125f;
        float navStrokeWidth = height * 0.0046875f;
        centerDotRadius = height * 0.028125f;
        centerDotInnerRadius = height * 0.00625f;
        centerRippleRadius = height * 0.078125f;
        buttonRadius = height * 0.109375f;
        confirmButtonRadius = height * 0.125f;
        overlayRadius = height * 0.46875f;
        arrowDistance = height * 0.359375f;
        arrowSize = height * 0.03125f;
        ringStrokeWidth = height * 0.0046875f;
        secondHandLength = height * 0.44375f;
        sxiLine1TextSize = height * 0.075f;
        sxiLine2TextSize = height * 0.06875f;
        sxiLine3TextSize = height * 0.059375f;
        sxiLine4TextSize = height * 0.05625f;
        askTitleTextSize = height * 0.071875f;
        askBodyTextSize = height * 0.065625f;
        askMaxWidth = height * 0.65625f;
        sxiButtonTextSize = height * 0.046875f;
        confirmButtonTextSize = height * 0.05625f;
        badgeTextSize = height * 0.05625f;
        badgeTextOffset = height * 0.021875f;
        buttonTextOffset = height * 0.0375f;
        buttonSecondLineOffset = height * 0.0375f;
        sxiLine1MaxWidth = height * 0.7125f;
        sxiLine2MaxWidth = height * 0.65f;
        sxiLine3MaxWidth = height * 0.578125f;
        sxiLine4MaxWidth = height * 0.425f;
        detailsTitleMaxWidth = height * 0.625f;
        detailsDescriptionMaxWidth = height * 0.5625f;
        detailsStatusMaxWidth = height * 0.625f;
        detailsEtaMaxWidth = height * 0.2f;
        sxiWhenMaxWidth = height * 0.64375f;
        sxiDescriptionMaxWidth = height * 0.7375f;
        attendeesLine1MaxWidth = height * 0.6875f;
        attendeesLine2MaxWidth = height * 0.5f;
        taskCounterTextSize = height * 0.046875f;
        whenTextSize = height * 0.059375f;
        titleTextSize = height * 0.06875f;
        descriptionTextSize = height * 0.05625f;
        statusTextSize = height * 0.059375f;
        etaTextSize = height * 0.059375f;
        confirmHeaderTextSize = height * 0.071875f;
        confirmTitleTextSize = height * 0.065625f;
        confirmNoteTextSize = height * 0.059375f;
        iconSize = height * 0.0625f;
        askProfileSize = height * 0.234375f;
        smallIconSize = height * 0.078125f;
        centerTapRadius = height * 0.09375f;
        sxiButtonTapRadius = height * 0.109375f;
        innerTapRadius = height * 0.3125f;
        confirmOverlayOffset = height * 0.16875f;
        // These rectangles use centerX and centerY, so they match the view only when onSizeChanged
        // has set the centre before this method runs.
        arcBounds.set(centerX - arcRadius, centerY - arcRadius,
                centerX + arcRadius, centerY + arcRadius);

        conflictBoundsOuter.set(centerX - conflictOuterRadius, centerY - conflictOuterRadius,
                centerX + conflictOuterRadius, centerY + conflictOuterRadius);
        conflictBoundsInner.set(centerX - conflictInnerRadius, centerY - conflictInnerRadius,
                centerX + conflictInnerRadius, centerY + conflictInnerRadius);

        // Draws black square over the entire view
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        blackPaint.setColor(Color.BLACK);

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.parseColor("#565656"));

        filteredPaint = new Paint();
        filteredPaint.setFilterBitmap(true);

        // The typefaces load from the app's assets; Typeface.createFromAsset throws if a font file
        // is missing.
        robotoCondensedBoldTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");

        hourNumberPaint = createTextPaint(Color.WHITE, robotoCondensedBoldTypeface);

        robotoLightTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/RobotoCondensed-Light.ttf");

        robotoRegularTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/RobotoCondensed-Regular.ttf");

        datePaint = createTextPaint(Color.parseColor("#BCBCBC"), robotoLightTypeface);
        datePaint.setTextSize(dateTextSize);

        textPaint = createTextPaint(wearConfigColor, robotoLightTypeface);
        textPaint.setTextSize(sxiLine1TextSize);

        ripplePaint = new Paint();
        ripplePaint.setColor(Color.WHITE);
        ripplePaint.setAntiAlias(true);

        //-- draws hour and minute hands
        handPaint = new Paint();
        handPaint.setColor(Color.WHITE);
        handPaint.setStrokeWidth(handWidth);
        handPaint.setAntiAlias(true);
        handPaint.setStrokeCap(Paint.Cap.ROUND);

        secondHandPaint = new Paint();
        secondHandPaint.setColor(wearConfigColor);
        secondHandPaint.setStrokeWidth(secondHandWidth);
        secondHandPaint.setAntiAlias(true);
        secondHandPaint.setStrokeCap(Paint.Cap.ROUND);

        travelPaint = new Paint();
        travelPaint.setColor(Color.WHITE);
        travelPaint.setAntiAlias(true);
        travelPaint.setStrokeCap(Paint.Cap.ROUND);
        travelPaint.setStrokeWidth(travelStrokeWidth);
        travelPaint.setStyle(Paint.Style.STROKE);

        navPaint = new Paint();
        navPaint.setColor(Color.WHITE);
        navPaint.setAntiAlias(true);
        navPaint.setStrokeCap(Paint.Cap.BUTT);
        navPaint.setStrokeWidth(navStrokeWidth);
        navPaint.setStyle(Paint.Style.STROKE);

        centerPaint = new Paint();
        centerPaint.setColor(backgroundColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        outerArcPaint = new Paint();
        outerArcPaint.setColor(outerArcColor);
        outerArcPaint.setStrokeWidth(outerArcWidth);
        outerArcPaint.setAntiAlias(true);
        outerArcPaint.setStrokeCap(Paint.Cap.ROUND);
        outerArcPaint.setStyle(Paint.Style.STROKE);

        hourArcPaint = new Paint();
        hourArcPaint.setColor(wearConfigColor);
        hourArcPaint.setStrokeWidth(hourArcWidth);
        hourArcPaint.setAntiAlias(true);
        hourArcPaint.setStrokeCap(Paint.Cap.ROUND);
        hourArcPaint.setStyle(Paint.Style.STROKE);

        taskArcPaint = new Paint();
        taskArcPaint.setColor(wearConfigColor);
        taskArcPaint.setAntiAlias(true);
        taskArcPaint.setStrokeWidth(taskArcWidth);
        taskArcPaint.setStrokeCap(Paint.Cap.ROUND);
        taskArcPaint.setStyle(Paint.Style.STROKE);

        routineBasePaint = new Paint();
        routineBasePaint.setColor(Color.GRAY);
        routineBasePaint.setAntiAlias(true);
        routineBasePaint.setStrokeWidth(taskArcWidth);
        routineBasePaint.setStrokeCap(Paint.Cap.ROUND);
        routineBasePaint.setStyle(Paint.Style.STROKE);

        conflictArcPaint = new Paint();
        conflictArcPaint.setColor(wearConfigColor);
        conflictArcPaint.setAntiAlias(true);
        conflictArcPaint.setStrokeWidth(conflictArcWidth);
        conflictArcPaint.setStrokeCap(Paint.Cap.ROUND);
        conflictArcPaint.setStyle(Paint.Style.STROKE);

        conflictProgressPaint = new Paint();
        conflictProgressPaint.setColor(outerArcColor);
        conflictProgressPaint.setStrokeWidth(conflictProgressWidth);
        conflictProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        conflictProgressPaint.setAntiAlias(true);
        conflictProgressPaint.setStyle(Paint.Style.STROKE);

        progressArcPaint = new Paint();
        progressArcPaint.setColor(outerArcColor);
        progressArcPaint.setStrokeWidth(progressArcWidth);
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStyle(Paint.Style.STROKE);

        routineOverlayPaint = new Paint();
        routineOverlayPaint.setColor(outerArcColor);
        routineOverlayPaint.setStrokeWidth(routineOverlayWidth);
        routineOverlayPaint.setStrokeCap(Paint.Cap.ROUND);
        routineOverlayPaint.setAntiAlias(true);
        routineOverlayPaint.setStyle(Paint.Style.STROKE);

        minorTickPaint = new Paint();
        minorTickPaint.setStrokeWidth(minorTickWidth);
        minorTickPaint.setAntiAlias(true);
        minorTickPaint.setStrokeCap(Paint.Cap.ROUND);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(dimColor);

        // Icons are decoded at resource size here and rescaled in the next block to sizes computed
        // above. That block must stay after the size assignments, because it reads iconSize,
        // smallIconSize, markerInnerRadius and addIconSize.
        addIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_plus);
        callSmallIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_call);
        doSmallIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_do);
        beSmallIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_be);
        meetingSmallIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_meeting);
        driveIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_drive);
        deleteIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_delete);
        noConnectionIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_no_connection);
        permissionIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_permission);
        signInIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_sign_in);
        detailsIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_list);
        closeIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_x);
        backIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_back);
        meetingIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_meeting);
        conflictIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_conflict);
        beIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_be);
        acceptIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_do);
        workRoutineIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_work_routin);
        drivingSmallIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_drive_small);
        walkIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_walk);
        publicTransportIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_public_transport);
        callTaskIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_call);
        doneIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_done);
        laterIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_later);
        notGoingIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_delete);
        intentCallIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_intent_call);
        intentDoIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_intent_do);
        callIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_call);
        goNowIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_go_now);
        meetingDoneIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_meeting_done);
        notifyIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_notify);
        mailIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_mail);
        dismissIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_dismiss);
        attendeesIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_attendees);
        confirmationIcon = BitmapFactory.decodeResource(res, DrawableRes.ic_confirmation_screen);

        deleteIcon = GraphicsUtils.scaleBitmap(deleteIcon, iconSize);
        detailsIcon = GraphicsUtils.scaleBitmap(detailsIcon, iconSize);
        noConnectionIcon = GraphicsUtils.scaleBitmap(noConnectionIcon, iconSize);
        permissionIcon = GraphicsUtils.scaleBitmap(permissionIcon, iconSize);
        signInIcon = GraphicsUtils.scaleBitmap(signInIcon, iconSize);
        closeIcon = GraphicsUtils.scaleBitmap(closeIcon, iconSize);
        backIcon = GraphicsUtils.scaleBitmap(backIcon, iconSize);
        meetingIcon = GraphicsUtils.scaleBitmap(meetingIcon, iconSize);
        conflictIcon = GraphicsUtils.scaleBitmap(conflictIcon, iconSize);
        beIcon = GraphicsUtils.scaleBitmap(beIcon, iconSize);
        acceptIcon = GraphicsUtils.scaleBitmap(acceptIcon, iconSize);
        workRoutineIcon = GraphicsUtils.scaleBitmap(workRoutineIcon, iconSize);
        drivingSmallIcon = GraphicsUtils.scaleBitmap(drivingSmallIcon, iconSize);
        walkIcon = GraphicsUtils.scaleBitmap(walkIcon, iconSize);
        publicTransportIcon = GraphicsUtils.scaleBitmap(publicTransportIcon, iconSize);
        callTaskIcon = GraphicsUtils.scaleBitmap(callTaskIcon, iconSize);
        doneIcon = GraphicsUtils.scaleBitmap(doneIcon, iconSize);
        notGoingIcon = GraphicsUtils.scaleBitmap(notGoingIcon, iconSize);
        callIcon = GraphicsUtils.scaleBitmap(callIcon, iconSize);
        goNowIcon = GraphicsUtils.scaleBitmap(goNowIcon, iconSize);
        meetingDoneIcon = GraphicsUtils.scaleBitmap(meetingDoneIcon, iconSize);
        notifyIcon = GraphicsUtils.scaleBitmap(notifyIcon, iconSize);
        mailIcon = GraphicsUtils.scaleBitmap(mailIcon, iconSize);
        dismissIcon = GraphicsUtils.scaleBitmap(dismissIcon, iconSize);
        laterIcon = GraphicsUtils.scaleBitmap(laterIcon, iconSize);
        attendeesIcon = GraphicsUtils.scaleBitmap(attendeesIcon, iconSize);
        confirmationIcon = GraphicsUtils.scaleBitmap(confirmationIcon, iconSize);
        driveIcon = GraphicsUtils.scaleBitmap(driveIcon, smallIconSize);
        beSmallIcon = GraphicsUtils.scaleBitmap(beSmallIcon, smallIconSize);
        meetingSmallIcon = GraphicsUtils.scaleBitmap(meetingSmallIcon, smallIconSize);
        callSmallIcon = GraphicsUtils.scaleBitmap(callSmallIcon, smallIconSize);
        doSmallIcon = GraphicsUtils.scaleBitmap(doSmallIcon, smallIconSize);
        // The marker icons are scaled to the inner marker's diameter so they fit inside the marker
        // circle: 2 × 12 = 24 pixels in a 320-pixel view.
        intentCallIcon = GraphicsUtils.scaleBitmap(intentCallIcon, markerInnerRadius * 2f);
        intentDoIcon = GraphicsUtils.scaleBitmap(intentDoIcon, markerInnerRadius * 2f);
        addIcon = GraphicsUtils.scaleBitmap(addIcon, addIconSize);

        // Starting the fade here makes alphaFactor run from 0 to 1 after each layout, so the face
        // fades in again after a size change or relayout.
        startBackgroundAnimation();
    }

    /**
     * Calls refreshState first, so every routine drawn in this frame sees the same time window and
     * connection status, and then draws one screen. SXI_BUTTONS draws the main screen underneath
     * its buttons, while the confirmation screens cover the whole view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refreshState();

        if (screen == Screen.MAIN) {
            drawMainScreen(canvas);
        } else if (screen == Screen.TASK_DETAILS) {
            drawTaskDetails(canvas);
        } else if (screen == Screen.SXI_BUTTONS) {
            drawSxiButtons(canvas);
        } else if (screen == Screen.CONFIRMATION_TASK ||
                screen == Screen.CONFIRMATION_SXI ||
                screen == Screen.CONFIRMATION_NOTIFY) {
            drawConfirmation(canvas);
        }
    }

    /**
     * Keeps the ambient look briefly after the face becomes interactive, then restarts the fade.
     * The hold is 600 ms when wearData has tasks and 200 ms otherwise. new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one, such as the UI thread.
     */
    private void scheduleAmbientRefresh() {
        long delay;
        if (wearData != null && wearData.getWearTasks() != null
                && wearData.getWearTasks().size() > 0) {
            delay = 600L;
        } else {
            delay = 200L;
        }
        ambient = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ambient = false;
                startBackgroundAnimation();
            }
        }, delay);
    }

    /**
     * Updates the two frame calendars and the effective connection status. The window end is now
     * plus ten hours with the minutes set to zero: at 14:37 it becomes 00:00 of the next day, with
     * seconds and milliseconds left as they were. The visible window is therefore between nine and
     * ten hours long.
     */
    private void refreshState() {
        long now = Calendar.getInstance().getTimeInMillis();
        nowCalendar.setTimeInMillis(now);
        windowEndCalendar.setTimeInMillis(now);
        windowEndCalendar.add(Calendar.HOUR_OF_DAY, 10);
        windowEndCalendar.set(Calendar.MINUTE, 0);

        // Re-applying the default zone keeps the instant unchanged, but later field reads such as
        // HOUR and DAY_OF_MONTH follow the device's current zone.
        nowCalendar.setTimeZone(TimeZone.getDefault());
        windowEndCalendar.setTimeZone(TimeZone.getDefault());

        // Data older than three minutes counts as disconnected
        long timeout = Calendar.getInstance().getTimeInMillis() - TimeUnit.MINUTES.toMillis(3L);

        // Because && binds tighter than ||, the status drops to DISCONNECTED when the bridge
        // reports no connection, or when the data says CONNECTED but its update time is before the
        // three-minute cutoff. Any other status from the data is kept as reported.
        if (wearData != null) {
            connectionStatus = wearData.getConnectionStatus();
            if (!bridge.isConnected()
                    || connectionStatus == ConnectionStatus.CONNECTED && wearData.getUpdateTime() < timeout) {
                connectionStatus = ConnectionStatus.DISCONNECTED;
            }
        } else {
            // Without data, a signed-in user gets DISCONNECTED and a signed-out one NOT_SET;
            // drawConnectionStatus later passes this value to CommonUtils.getPhoneStatus.
            if (bridge.isSignedIn()) {
                connectionStatus = ConnectionStatus.DISCONNECTED;
            } else {
                connectionStatus = ConnectionStatus.NOT_SET;
            }
        }
    }

    /**
     * The background is drawn first so that the buttons and text land on top of it.
     */
    private void drawConfirmation(Canvas canvas) {
        drawConfirmationBackground(canvas);
        drawConfirmationButtons(canvas);
    }

    /**
     * Draws the two round buttons, a header and up to four text lines chosen by confirmation type.
     * Back is on the left at -confirmButtonOffset and the confirm button on the right, the same
     * centres that handleConfirmTouch tests. Lines left empty draw nothing visible.
     */
    private void drawConfirmationButtons(Canvas canvas) {
        drawConfirmButton(canvas, backIcon, "back", true);

        if (screen == Screen.CONFIRMATION_NOTIFY) {
            drawConfirmButton(canvas, mailIcon, "send", false);
        } else {
            drawConfirmButton(canvas, closeIcon, "remove", false);
        }

        String actionName;
        String line1 = "";
        String line2 = "";
        String line3 = "";
        String line4 = "";

        if (screen == Screen.CONFIRMATION_NOTIFY) {
            actionName = "Email attendees?";
        } else {
            actionName = "Do you want to";
        }

        // The selected task must still exist. If the list changed and taskIndex no longer fits,
        // the screen falls back to MAIN for the next frame, and this frame draws only the header
        // and buttons.
        if (screen == Screen.CONFIRMATION_TASK) {
            WearTask task = null;
            if (tasks != null
                    && taskIndex != -1
                    && tasks.size() - 1 >= taskIndex) {
                task = tasks.get(taskIndex);
            }
            if (task != null) {
                switch (task.getType()) {
                    case MEETING_TASK:
                        line1 = "remove this meeting?";
                        line3 = "It will still appear ";
                        line4 = "on your calendar";
                        break;
                    case BE_TASK:
                    case CALL_TASK:
                    case DO_TASK:
                        line1 = "remove this item?";
                        line3 = "It will be removed";
                        line4 = "from your timeline";
                        break;
                    default:
                        // Types without their own text, such as a travel task, get a removal line
                        // only when the selection is the work routine.
                        if (isWorkRoutineSelected()) {
                            line1 = "remove this work routine?";
                        }
                        break;
                }
                if (!TextUtils.isEmpty(task.getTitle())) {
                    line2 = task.getTitle();
                }
            } else {
                screen = Screen.MAIN;
            }
        } else if (screen == Screen.CONFIRMATION_SXI) {
            // On CONFIRMATION_SXI the text comes from the current event status rather than the
            // selected task, so wearData and its event status must be non-null here.
            switch (wearData.getWearEventStatus().getType()) {
                case MEETING_TASK:
                    line1 = "remove this meeting?";
                    line3 = "It will still appear ";
                    line4 = "on your calendar";
                    break;
                case BE_TASK:
                case CALL_TASK:
                case DO_TASK:
                    line1 = "remove this item?";
                    line3 = "It will be removed";
                    line4 = "from your timeline";
                    break;
                case WORK_ROUTINE: {
                    SXIStatus status = wearData.getWearEventStatus().getSXIStatus();
                    if (status != null && status == SXIStatus.NEED_TO_LEAVE_TO_ROUTINE) {
                        line1 = "remove this work routine?";
                    }
                    break;
                }
                default:
                    break;
            }
            line2 = wearData.getWearEventStatus().getTaskDescription();
        } else if (screen == Screen.CONFIRMATION_NOTIFY) {
            // The preview line mirrors the notify action saved by handleSxiAction. NOTIFY_LATE and
            // NOTIFY_LATE_UPCOMING share a text, as do NOTIFY_ON_THE_WAY and SHARE_ETA.
            switch (notifyAction) {
                case NOTIFY_HERE:
                    line2 = "I'm here..";
                    break;
                case NOTIFY_LATE:
                case NOTIFY_LATE_UPCOMING:
                    line2 = "I'm a bit late..";
                    break;
                case NOTIFY_NEARBY:
                    line2 = "I'm nearby..";
                    break;
                case NOTIFY_ON_THE_WAY:
                case SHARE_ETA:
                    line2 = "I'm on the way..";
                    break;
                default:
                    break;
            }

            // Attendees arrive as one string separated by ';'. An over-long first name is cut
            // using the average glyph width: at 320 pixels the limit is 220, so a 20-character
            // name measuring 230 gives 11.5 per character, 220 / 11.5 truncates to 19, and minus 2
            // keeps 17 characters plus "..".
            String[] attendees = wearData.getWearEventStatus().getAttendees().split(";");
            line3 += attendees[0];
            textPaint.setTextSize(confirmNoteTextSize);
            float width = textPaint.measureText(line3);
            if (width >= attendeesLine1MaxWidth) {
                int index = (int) (attendeesLine1MaxWidth / (width / line3.length())) - 2;
                if (index > 0) {
                    line3 = line3.substring(0, index) + "..";
                }
            }
            // Attendees that don't fit on the first line go to the second one, the rest is counted
            if (attendees.length > 1) {
                // Names are tried in order: those that fit on line three are appended there, and
                // the rest go to line four. The first name that fits on neither line ends the loop
                // with " +N", where N counts that name and all after it. With six names where the
                // fifth does not fit, line four ends in " +2".
                float line4Width = 0;
                for (int i = 1; i < attendees.length; i++) {
                    float nameWidth = textPaint.measureText(attendees[i]);
                    if (width + nameWidth < attendeesLine1MaxWidth) {
                        line3 += ";" + attendees[i];
                        width += nameWidth;
                    } else if (line4Width + nameWidth < attendeesLine2MaxWidth) {
                        if (!line4.equals("")) {
                            line4 += ";";
                        }
                        line4 += attendees[i];
                        line4Width += nameWidth;
                    } else {
                        line4 += " +" + (attendees.length - i);
                        break;
                    }
                }
            }
        }

        // textPaint is shared by all text on every screen, so each block sets size, typeface and
        // colour before measuring; measuring first would centre the text with the previous block's
        // metrics.
        textPaint.setTextSize(confirmHeaderTextSize);
        textPaint.setTypeface(robotoLightTypeface);
        textPaint.setColor(Color.WHITE);
        float bodyWidth = textPaint.measureText(actionName);
        canvas.drawText(actionName, centerX - bodyWidth / 2, centerY - confirmHeaderOffset, textPaint);

        textPaint.setTextSize(confirmHeaderTextSize);
        float subtitleTitleWidth = textPaint.measureText(line1);
        canvas.drawText(line1, centerX - subtitleTitleWidth / 2, centerY - confirmLine1Offset, textPaint);

        textPaint.setTypeface(robotoRegularTypeface);
        textPaint.setTextSize(confirmTitleTextSize);
        textPaint.setColor(wearConfigColor);
        float subtitleWidth = textPaint.measureText(line2);
        canvas.drawText(line2, centerX - subtitleWidth / 2, centerY - confirmLine2Offset, textPaint);

        textPaint.setTextSize(confirmNoteTextSize);
        textPaint.setColor(Color.parseColor("#C4C4C4"));
        float line3Width = textPaint.measureText(line3);
        canvas.drawText(line3, centerX - line3Width / 2, centerY + confirmLine3Offset, textPaint);
        textPaint.setTextSize(confirmNoteTextSize);
        float line4Width = textPaint.measureText(line4);
        canvas.drawText(line4, centerX - line4Width / 2, centerY + confirmLine4Offset, textPaint);

        // The icon below the text shows attendees for a notify confirmation and a general
        // confirmation image otherwise; initLayout scaled both to iconSize.
        canvas.drawBitmap(screen == Screen.CONFIRMATION_NOTIFY ? attendeesIcon : confirmationIcon,
                centerX - attendeesIcon.getWidth() / 2,
                centerY - attendeesIcon.getHeight() / 2 + confirmIconOffset, blackPaint);
    }

    /**
     * Blacks out the whole view, then fills a lower band, from confirmOverlayOffset below the
     * centre down to the bottom edge, behind the explanatory lines.
     */
    private void drawConfirmationBackground(Canvas canvas) {
        // Draws black square over the entire view
        canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);

        float overlayBase = centerY + confirmOverlayOffset;

        canvas.drawRect(0, overlayBase, viewBounds.width(), viewBounds.height(), overlayPaint);
    }

    /**
     * Draws one round confirmation button centred confirmButtonOffset to the left or right of the
     * centre. The right button is a translucent filled disc in the accent colour and the left one
     * a white outline. ringPaint is then restored to opaque white stroke, because the navigation
     * arcs and SXI buttons draw with it and expect that state.
     */
    private void drawConfirmButton(Canvas canvas, Bitmap icon, String text, boolean left) {
        float offset = left ? -confirmButtonOffset : confirmButtonOffset;

        if (!left) {
            ringPaint.setAlpha(80);
            ringPaint.setColor(wearConfigColor);
            ringPaint.setStyle(Paint.Style.FILL);
        }
        canvas.drawCircle(centerX + offset, centerY, confirmButtonRadius, ringPaint);
        ringPaint.setAlpha(255);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);

        canvas.drawBitmap(icon, centerX + offset - icon.getWidth() / 2,
                centerY - buttonIconMargin - icon.getHeight(), blackPaint);

        textPaint.setTextSize(confirmButtonTextSize);
        textPaint.setTypeface(robotoRegularTypeface);
        textPaint.setColor(Color.WHITE);
        float textWidth = textPaint.measureText(text);
        canvas.drawText(text, centerX + offset - textWidth / 2, centerY + buttonTextOffset, textPaint);
        drawRipple(canvas, offset + centerX, centerY, confirmButtonRadius);
    }

    /**
     * Same button as drawConfirmButton, but placed askButtonOffsetX to the side and
     * askButtonOffsetY below the centre for the ask overlay. handleAskTouch tests the same two
     * centres with confirmButtonRadius.
     */
    private void drawSecondaryConfirmButton(Canvas canvas, Bitmap icon, String text, boolean left) {
        float offset = left ? -askButtonOffsetX : askButtonOffsetX;

        if (!left) {
            ringPaint.setAlpha(80);
            ringPaint.setColor(wearConfigColor);
            ringPaint.setStyle(Paint.Style.FILL);
        }

        canvas.drawCircle(centerX + offset, centerY + askButtonOffsetY, confirmButtonRadius, ringPaint);
        ringPaint.setAlpha(255);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);

        canvas.drawBitmap(icon, centerX + offset - icon.getWidth() / 2,
                centerY + askButtonOffsetY - buttonIconMargin - icon.getHeight(), blackPaint);
        textPaint.setTextSize(confirmButtonTextSize);
        textPaint.setTypeface(robotoRegularTypeface);
        textPaint.setColor(Color.WHITE);
        float textWidth = textPaint.measureText(text);
        canvas.drawText(text, centerX + offset - textWidth / 2,
                centerY + askButtonOffsetY + buttonTextOffset, textPaint);

        drawRipple(canvas, offset + centerX, centerY + askButtonOffsetY, confirmButtonRadius);
    }

    /**
     * The SXI screen is drawn in layers: the subclass's main screen, then a disc covering the
     * face, then the buttons and close icon, and the title only once the opening or closing
     * animation has stopped.
     */
    private void drawSxiButtons(Canvas canvas) {
        drawMainScreen(canvas);
        drawArcHighlight(canvas);
        drawSxiActionButtons(canvas);
        if (!transitioning) {
            drawSxiTitle(canvas);
        }
    }

    /**
     * During a transition the disc's radius follows transitionProgress, growing from the centre
     * while opening and shrinking while closing; otherwise it stays at overlayRadius.
     */
    protected void drawArcHighlight(Canvas canvas) {
        float radius = transitioning ? overlayRadius * transitionProgress : overlayRadius;
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
    }

    /**
     * Shows an event type icon, a when line and a title above the buttons. For NO_EVENT_HAVE_TASK
     * no icon is drawn, and the texts come from the first two SXI lines when those are present,
     * falling back to the event status fields.
     */
    private void drawSxiTitle(Canvas canvas) {
        if ((wearData == null) || (wearData.getWearEventStatus() == null)) {
            return;
        }
        // Types other than the four listed keep the meeting icon as their default.
        if (wearData.getWearEventStatus().getType() != null
                && wearData.getWearEventStatus().getSXIStatus() != SXIStatus.NO_EVENT_HAVE_TASK) {
            Bitmap typeIcon = meetingIcon;

            switch (wearData.getWearEventStatus().getType()) {
                case MEETING_TASK:
                    typeIcon = meetingIcon;
                    break;
                case BE_TASK:
                    typeIcon = beIcon;
                    break;
                case CALL_TASK:
                    typeIcon = callTaskIcon;
                    break;
                case DO_TASK:
                    typeIcon = acceptIcon;
                    break;
                default:
                    break;
            }
            canvas.drawBitmap(typeIcon, centerX - typeIcon.getWidth() / 2,
                    centerY - sxiIconOffset - typeIcon.getHeight(), blackPaint);
        }

        if (wearData.getWearEventStatus().getTaskWhen() != null) {
            String when;
            if (wearData.getWearEventStatus().getSXIStatus() == SXIStatus.NO_EVENT_HAVE_TASK
                    && wearData.getSxiLines() != null
                    && wearData.getSxiLines().size() > 0
                    && wearData.getSxiLines().get(0) != null
                    && !TextUtils.isEmpty(wearData.getSxiLines().get(0).text)) {
                when = wearData.getSxiLines().get(0).text;
            } else {
                when = wearData.getWearEventStatus().getTaskWhen();
            }
            textPaint.setTextSize(whenTextSize);
            textPaint.setTypeface(robotoLightTypeface);
            textPaint.setColor(Color.WHITE);
            float textWidth = textPaint.measureText(when);
            // Truncation estimates how many characters fit from the average glyph width, keeps two
            // fewer and appends "..". A result of zero or less leaves the text as it is. The same
            // pattern recurs for the other text lines in this class.
            if (textWidth > sxiWhenMaxWidth) {
                int index = (int) (sxiWhenMaxWidth / (textWidth / when.length())) - 2;
                if (index > 0) {
                    when = when.substring(0, index) + "..";
                    textWidth = textPaint.measureText(when);
                }
            }
            canvas.drawText(when, centerX - textWidth / 2, centerX - sxiWhenOffset, textPaint);
        }

        if (wearData.getWearEventStatus().getTaskDescription() != null) {
            String taskDescription;
            if (wearData.getWearEventStatus().getSXIStatus() == SXIStatus.NO_EVENT_HAVE_TASK
                    && wearData.getSxiLines() != null
                    && wearData.getSxiLines().size() > 1
                    && wearData.getSxiLines().get(1) != null
                    && !TextUtils.isEmpty(wearData.getSxiLines().get(1).text)) {
                taskDescription = wearData.getSxiLines().get(1).text;
            } else {
                taskDescription = wearData.getWearEventStatus().getTaskDescription();
            }
            textPaint.setTextSize(titleTextSize);
            textPaint.setTypeface(robotoRegularTypeface);
            textPaint.setColor(wearConfigColor);
            float textWidth = textPaint.measureText(taskDescription);
            if (textWidth > sxiDescriptionMaxWidth) {
                int index = (int) (sxiDescriptionMaxWidth / (textWidth / taskDescription.length())) - 2;
                if (index > 0) {
                    taskDescription = taskDescription.substring(0, index) + "..";
                    textWidth = textPaint.measureText(taskDescription);
                }
            }
            canvas.drawText(taskDescription, centerX - textWidth / 2, centerX - sxiDescriptionOffset, textPaint);
        }
    }

    /**
     * Clears all five slots first, so a slot holds an action only if this frame's status assigns
     * one. The close icon in the centre rotates through 90 degrees and fades in with
     * transitionProgress. wearData must be non-null here; without an event status only the close
     * icon and the ripple are drawn.
     */
    private void drawSxiActionButtons(Canvas canvas) {
        sxiButtonActions[0] = TaskAction.UNDEFINED;
        sxiButtonActions[1] = TaskAction.UNDEFINED;
        sxiButtonActions[2] = TaskAction.UNDEFINED;
        sxiButtonActions[3] = TaskAction.UNDEFINED;
        sxiButtonActions[4] = TaskAction.UNDEFINED;

        float iconLeft = centerX - closeIcon.getWidth() / 2;
        float iconTop = centerY - closeIcon.getHeight() / 2;
        ringPaint.setAlpha((int) (transitionProgress * 255));
        canvas.save();
        canvas.rotate(90 * transitionProgress, centerX, centerY);
        canvas.drawBitmap(closeIcon, iconLeft, iconTop, ringPaint);
        canvas.restore();

        drawRipple(canvas, centerX, centerY, centerRippleRadius);

        if (wearData.getWearEventStatus() == null) {
            return;
        }

        SXIStatus status = wearData.getWearEventStatus().getSXIStatus();
        boolean triggered = wearData.getWearEventStatus().isTriggered();
        boolean hasAttendees = wearData.getWearEventStatus().getAttendees() != null
                && !TextUtils.isEmpty(wearData.getWearEventStatus().getAttendees());

        // A missing status is treated as NO_EVENT_HAVE_TASK, which shows a single Details button
        // at the bottom.
        if (status == null) {
            status = SXIStatus.NO_EVENT_HAVE_TASK;
        }
        // Each status picks up to five buttons. Where attendees exist, notify buttons are added
        // beside Navigate, Not going and Details: for example NEED_TO_LEAVE_LATE with attendees
        // fills all five slots, and without attendees uses slots 0, 2 and 4. NO_EVENT and the two
        // on-the-way states leave every slot empty.
        switch (status) {
            case NEED_TO_LEAVE_TO_ROUTINE:
                sxiButtonActions[0] = TaskAction.NAVIGATE;
                drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                break;
            case NO_EVENT:
                break;
            case NO_EVENT_HAVE_TASK:
                sxiButtonActions[2] = TaskAction.DETAILS;
                drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                break;
            case ON_THE_WAY_LATE:
            case SEEMS_ON_THE_WAY_LATE:
                if (hasAttendees) {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[1] = TaskAction.NOTIFY_ON_THE_WAY;
                    drawSxiButton(1, canvas, mailIcon, getContext().getString(StringRes.sxi_button_text_on_the_way1),
                            getContext().getString(StringRes.sxi_button_text_on_the_way2));
                    sxiButtonActions[3] = TaskAction.NOTIFY_LATE;
                    drawSxiButton(3, canvas, mailIcon, getContext().getString(StringRes.sxi_button_late), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                } else {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                }
                break;
            case NEED_TO_LEAVE_LATE:
                if (hasAttendees) {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[1] = TaskAction.NOTIFY_ON_THE_WAY;
                    drawSxiButton(1, canvas, mailIcon, getContext().getString(StringRes.sxi_button_text_on_the_way1),
                            getContext().getString(StringRes.sxi_button_text_on_the_way2));
                    sxiButtonActions[3] = TaskAction.NOTIFY_LATE;
                    drawSxiButton(3, canvas, mailIcon, getContext().getString(StringRes.sxi_button_late), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                } else {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                }
                break;
            case NEED_TO_LEAVE_NOT_FROM_HERE:
            case WAITING_ONLINE:
            case AMBIGUOUS_TRAVEL:
            case ROUTE_ERROR:
            case WAITING_FOR_ROUTE:
            case NEARBY_STARTED_SECOND_PART:
            case NEARBY_LATER:
            case WONT_MAKE_IT:
            case WAITING_LATER_ON:
            case WAITING_AT_LOCATION_LATER_ON:
            case UNKNOWN_LOCATION:
            case SHOULD_BE_AROUND_THE_PLACE:
            case NEED_TO_LEAVE_LATER_ON:
                sxiButtonActions[1] = TaskAction.DETAILS;
                drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                break;
            case NEED_TO_LEAVE_STARTED_NO_VALID_ROUTE:
            case NEED_TO_LEAVE_NOT_STARED_NO_VALID_ROUTE:
                if (hasAttendees) {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[1] = TaskAction.DETAILS;
                    drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[4] = TaskAction.SHARE_ETA;
                    drawSxiButton(4, canvas, mailIcon, getContext().getString(StringRes.sxi_button_share_eta), null);
                } else {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                }
                break;
            case SEEMS_ON_THE_WAY_ONTIME:
            case ON_THE_WAY_ONTIME:
                if (hasAttendees) {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[1] = TaskAction.DETAILS;
                    drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[4] = TaskAction.NOTIFY_ON_THE_WAY;
                    drawSxiButton(4, canvas, mailIcon, getContext().getString(StringRes.sxi_button_text_on_the_way1),
                            getContext().getString(StringRes.sxi_button_text_on_the_way2));
                } else {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                }
                break;
            case ON_THE_WAY_STATE:
            case SEEMS_ON_THE_WAY_STATE:
                break;
            case NEED_TO_LEAVE_UPCOMING:
                if (hasAttendees) {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[4] = TaskAction.NOTIFY_ON_THE_WAY;
                    drawSxiButton(4, canvas, mailIcon, getContext().getString(StringRes.sxi_button_text_on_the_way1),
                            getContext().getString(StringRes.sxi_button_text_on_the_way2));
                    sxiButtonActions[1] = TaskAction.DETAILS;
                    drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                } else {
                    sxiButtonActions[0] = TaskAction.NAVIGATE;
                    drawSxiButton(0, canvas, goNowIcon, getContext().getString(StringRes.sxi_button_navigate), null);
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[2] = TaskAction.DETAILS;
                    drawSxiButton(2, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                }
                break;
            case IN_MEETING_SECOND_PART:
            case IN_MEETING_AT_LOCATION_SECOND_PART:
                sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                drawSxiButton(3, canvas, meetingDoneIcon, getContext().getString(StringRes.sxi_button_text_done), null);
                sxiButtonActions[1] = TaskAction.DETAILS;
                drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                break;
            case IN_MEETING_FIRST_PART:
            case WAITING_UPCOMING:
                if (hasAttendees) {
                    sxiButtonActions[2] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(2, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[0] = TaskAction.DETAILS;
                    drawSxiButton(0, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[4] = TaskAction.NOTIFY_LATE_UPCOMING;
                    drawSxiButton(4, canvas, mailIcon, getContext().getString(StringRes.sxi_button_late), null);
                } else {
                    sxiButtonActions[1] = TaskAction.DETAILS;
                    drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                }
                break;
            case NEARBY_UPCOMING:
            case NEARBY_STARTED_FIRST_PART:
                if (hasAttendees) {
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[0] = TaskAction.DETAILS;
                    drawSxiButton(0, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[1] = TaskAction.NOTIFY_NEARBY;
                    drawSxiButton(1, canvas, mailIcon, getContext().getString(StringRes.sxi_button_nearby), null);
                    sxiButtonActions[3] = TaskAction.NOTIFY_LATE_UPCOMING;
                    drawSxiButton(3, canvas, mailIcon, getContext().getString(StringRes.sxi_button_late), null);
                } else {
                    sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[1] = TaskAction.DETAILS;
                    drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                }
                break;
            case IN_MEETING_AT_LOCATION_FIRST_PART:
            case WAITING_AT_LOCATION_UPCOMING:
                if (hasAttendees) {
                    sxiButtonActions[4] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(4, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[0] = TaskAction.DETAILS;
                    drawSxiButton(0, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                    sxiButtonActions[1] = TaskAction.NOTIFY_HERE;
                    drawSxiButton(1, canvas, mailIcon, getContext().getString(StringRes.sxi_button_here), null);
                    sxiButtonActions[3] = TaskAction.NOTIFY_LATE_UPCOMING;
                    drawSxiButton(3, canvas, mailIcon, getContext().getString(StringRes.sxi_button_late), null);
                } else {
                    sxiButtonActions[3] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(3, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_text_not_going), null);
                    sxiButtonActions[1] = TaskAction.DETAILS;
                    drawSxiButton(1, canvas, detailsIcon, getContext().getString(StringRes.sxi_button_text_details), null);
                }
                break;
            // Reminders put the main action at upper left and Later at upper right. The bottom
            // slot dismisses a reminder that has triggered and deletes one that has not.
            case CALL_REMINDER:
                sxiButtonActions[0] = TaskAction.CALL;
                drawSxiButton(0, canvas, callIcon, getContext().getString(StringRes.sxi_button_call), null);
                if (triggered) {
                    sxiButtonActions[2] = TaskAction.DISMISS;
                    drawSxiButton(2, canvas, dismissIcon, getContext().getString(StringRes.sxi_button_dismiss), null);
                } else {
                    sxiButtonActions[2] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(2, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_delete), null);
                }
                sxiButtonActions[4] = TaskAction.LATER;
                drawSxiButton(4, canvas, laterIcon, getContext().getString(StringRes.sxi_button_later), null);
                break;
            case DO_REMINDER:
                sxiButtonActions[0] = TaskAction.DONE;
                drawSxiButton(0, canvas, doneIcon, getContext().getString(StringRes.sxi_button_text_done), null);
                if (triggered) {
                    sxiButtonActions[2] = TaskAction.DISMISS;
                    drawSxiButton(2, canvas, dismissIcon, getContext().getString(StringRes.sxi_button_dismiss), null);
                } else {
                    sxiButtonActions[2] = TaskAction.NOT_GOING_DELETE;
                    drawSxiButton(2, canvas, notGoingIcon, getContext().getString(StringRes.sxi_button_delete), null);
                }
                sxiButtonActions[4] = TaskAction.LATER;
                drawSxiButton(4, canvas, laterIcon, getContext().getString(StringRes.sxi_button_later), null);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one SXI button: a ring, the icon above the centre line, the label below it, an
     * optional second label line and the shared ripple. In a 320-pixel view, slot 0 sits at (-105,
     * -5) from the centre when fully open.
     */
    private void drawSxiButton(int buttonIndex, Canvas canvas, Bitmap icon, String bottomTitle, String topTitle) {
        float iconX = 0;
        float iconY = 0;

        // Button positions: 0 upper left, 1 lower left, 2 bottom, 3 lower right, 4 upper right
        switch (buttonIndex) {
            case 0:
                iconX = -sxiOuterButtonX;
                iconY = -sxiOuterButtonY;
                break;
            case 1:
                iconX = -sxiInnerButtonX;
                iconY = sxiInnerButtonY;
                break;
            case 2:
                iconY = sxiBottomButtonY;
                break;
            case 3:
                iconX = sxiInnerButtonX;
                iconY = sxiInnerButtonY;
                break;
            case 4:
                iconX = sxiOuterButtonX;
                iconY = -sxiOuterButtonY;
                break;
            default:
                break;
        }

        // Scaling by transitionProgress slides the button from the centre out to its slot, so
        // halfway through, slot 0 is at (-52.5, -2.5). The alpha below fades it in on the same
        // curve.
        iconX *= transitionProgress;
        iconY *= transitionProgress;

        ringPaint.setAlpha((int) (transitionProgress * 255));
        canvas.drawCircle(centerX + iconX, centerY + iconY, buttonRadius, ringPaint);

        canvas.drawBitmap(icon, centerX + iconX - icon.getWidth() / 2,
                centerY + iconY - buttonIconMargin - icon.getHeight(), ringPaint);
        ringPaint.setAlpha(255);
        textPaint.setTextSize(sxiButtonTextSize);
        textPaint.setTypeface(robotoLightTypeface);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha((int) (transitionProgress * 255));
        float textWidth = textPaint.measureText(bottomTitle);
        float textY = centerY + iconY + buttonTextOffset;
        canvas.drawText(bottomTitle, centerX + iconX - textWidth / 2, textY, textPaint);
        if (!TextUtils.isEmpty(topTitle)) {
            float topWidth = textPaint.measureText(topTitle);
            canvas.drawText(topTitle, centerX + iconX - topWidth / 2, textY + buttonSecondLineOffset, textPaint);
        }
        drawRipple(canvas, iconX + centerX, iconY + centerY, buttonRadius);
    }

    /**
     * Draws one count badge in a row below the centre; indexes 1 to 5 run left to right at
     * -badgeOuterX, -badgeInnerX, 0, badgeInnerX and badgeOuterX. Each position is moved left by
     * half the count radius so that the icon and its bubble together stay centred. The icon is
     * semi-transparent, and the bubble and number appear only for a positive count.
     */
    private void drawTaskCountBadge(int badgeIndex, Canvas canvas, Bitmap icon, int count) {
        float offsetX = 0;
        float iconY = badgeY;

        if (badgeIndex == 1) {
            offsetX = -badgeOuterX;
        } else if (badgeIndex == 2) {
            offsetX = -badgeInnerX;
        } else if (badgeIndex == 3) {
            offsetX = 0;
        } else if (badgeIndex == 4) {
            offsetX = badgeInnerX;
        } else if (badgeIndex == 5) {
            offsetX = badgeOuterX;
        }

        offsetX = offsetX - badgeCountRadius / 2;

        // blackPaint is shared with many bitmap and background draws, so its alpha goes back to
        // 255 straight after the icon.
        blackPaint.setAlpha(150);
        canvas.drawBitmap(icon, centerX + offsetX - icon.getWidth() / 2,
                centerY + iconY - icon.getHeight() / 2, blackPaint);
        blackPaint.setAlpha(255);

        // The bubble is a black disc with a translucent accent disc inside and the number in bold
        // black on top; ripplePaint is reset to opaque white afterwards for the ripple routines.
        if (count > 0) {
            ripplePaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX + offsetX + badgeCountOffsetX, centerY + iconY + badgeCountOffsetY,
                    badgeCountRadius, ripplePaint);
            ripplePaint.setColor(wearConfigColor);
            ripplePaint.setAlpha(150);
            canvas.drawCircle(centerX + offsetX + badgeCountOffsetX, centerY + iconY + badgeCountOffsetY,
                    badgeCountInnerRadius, ripplePaint);
            ripplePaint.setColor(Color.WHITE);
            ripplePaint.setAlpha(255);
            textPaint.setTextSize(badgeTextSize);
            textPaint.setTypeface(robotoCondensedBoldTypeface);
            textPaint.setColor(Color.BLACK);
            String text = String.valueOf(count);
            float textWidth = textPaint.measureText(text);
            canvas.drawText(text, offsetX + centerX + badgeCountOffsetX - textWidth / 2,
                    iconY + centerY + badgeCountOffsetY + badgeTextOffset, textPaint);
        }
    }

    /**
     * Task details reuse the face and ring, then add a black centre disc, the navigation controls,
     * the connection indicator and the selected task's text, in that order so the text ends up on
     * top.
     */
    protected void drawTaskDetails(Canvas canvas) {
        drawFace(canvas);
        drawCenterCircle(canvas);
        drawNavArrows(canvas);
        drawConnectionStatus(canvas);
        drawTaskDetailsInfo(canvas);
    }

    /**
     * Draws a growing translucent circle at the centre, but only for call and do reminders. The
     * radius for this frame is taken before the 0.05 increment, and the progress wraps to 0 once
     * it passes 1, so one cycle lasts about twenty frames.
     */
    protected void drawReminderRipple(Canvas canvas) {
        if (wearData == null || wearData.getWearEventStatus() == null
                || wearData.getWearEventStatus().getSXIStatus() == null
                || ((wearData.getWearEventStatus().getSXIStatus() != SXIStatus.CALL_REMINDER)
                && (wearData.getWearEventStatus().getSXIStatus() != SXIStatus.DO_REMINDER))) {
            return;
        }
        ripplePaint.setAlpha(65);
        float rippleRadius = centerRippleRadius * reminderRippleProgress;
        reminderRippleProgress += 0.05;
        if (reminderRippleProgress > 1.0f) {
            reminderRippleProgress = 0f;
        }
        canvas.drawCircle(centerX, centerY, rippleRadius, ripplePaint);
        ripplePaint.setAlpha(255);
    }

    /**
     * Shows the shared tap ripple at the centre when there is an event status other than NO_EVENT
     * or the two on-the-way states.
     */
    protected void drawSxiRipple(Canvas canvas) {
        if (wearData != null && wearData.getWearEventStatus() != null
                && wearData.getWearEventStatus().getSXIStatus() != null
                && wearData.getWearEventStatus().getSXIStatus() != SXIStatus.NO_EVENT
                && wearData.getWearEventStatus().getSXIStatus() != SXIStatus.ON_THE_WAY_STATE
                && wearData.getWearEventStatus().getSXIStatus() != SXIStatus.SEEMS_ON_THE_WAY_STATE) {
            drawRipple(canvas, centerX, centerY, centerRippleRadius);
        }
    }

    /**
     * In ambient mode the counts are recomputed before drawing, because "unfinished" is judged
     * against nowCalendar, which moves on while setData may not be called again. When any count is
     * positive all five badges are drawn, and a zero count shows as an icon without a bubble.
     */
    protected void drawTaskCountBadges(Canvas canvas) {
        if (ambient) {
            countTasksByType();
        }
        int total = drivingCount + beCount + meetingCount + callCount + doCount;
        if (total > 0) {
            drawTaskCountBadge(1, canvas, driveIcon, drivingCount);
            drawTaskCountBadge(2, canvas, beSmallIcon, beCount);
            drawTaskCountBadge(3, canvas, meetingSmallIcon, meetingCount);
            drawTaskCountBadge(4, canvas, callSmallIcon, callCount);
            drawTaskCountBadge(5, canvas, doSmallIcon, doCount);
        }
    }

    /**
     * All buttons share one ripple: rippleActive and rippleProgress come from a single animator,
     * so every control that calls this method draws its ripple at the same moment, growing towards
     * the given radius.
     */
    public void drawRipple(Canvas canvas, float x, float y, float radius) {
        if (rippleActive) {
            ripplePaint.setAlpha(65);
            canvas.drawCircle(x, y, rippleProgress * radius, ripplePaint);
            ripplePaint.setAlpha(255);
        }
    }

    /**
     * Draws the background first, then adds ticks and task arcs only when the face is interactive
     * and has tasks.
     */
    public void drawFace(Canvas canvas) {
        drawBackground(canvas);
        if (!ambient && !noTasks) {
            drawMinuteTicks(canvas, false);
            drawTaskArcs(canvas);
        }
    }

    /**
     * Checks permission first, then phone status, and returns true when the face may show its
     * normal content. PHONE_DISCONNECTED draws a small icon and returns false; a capable bridge
     * returns true whatever the status; otherwise a non-OK status draws an error message and
     * records the matching action for the next tap. Clearing the pending action first means it
     * lasts only while the message keeps being drawn.
     */
    protected boolean drawConnectionStatus(Canvas canvas) {
        pendingConnectionAction = null;
        StatusCode errorCode;

        if (!bridge.hasPermission()) {
            errorCode = StatusCode.NO_MIDU_CAPABILITY;
        } else {
            errorCode = connectionHelper.getPhoneStatus(connectionStatus, protocolCompare, bridge.isSignedIn());
        }
        boolean result;

        if (errorCode == StatusCode.PHONE_DISCONNECTED) {
            canvas.drawBitmap(noConnectionIcon, centerX - noConnectionIcon.getWidth() / 2,
                    centerY - noConnectionIconOffset, blackPaint);
            result = false;
        } else if (bridge.isCapable()) {
            result = true;
        } else if (errorCode != StatusCode.STATUS_OK) {
            String[] statusTexts = connectionHelper.getStatusMessages(errorCode);
            drawErrorMessage(canvas, statusTexts[0], statusTexts[1], signInIcon);
            pendingConnectionAction = connectionHelper.getConnectionAction(errorCode);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * With two messages the icon sits highest and the texts take lines two and three. With one
     * message everything moves down one line, so the block stays in roughly the same place.
     */
    private void drawErrorMessage(Canvas canvas, String message1, String message2, Bitmap icon) {
        textPaint.setTextSize(sxiLine2TextSize);
        textPaint.setTypeface(robotoLightTypeface);
        textPaint.setColor(Color.parseColor("#F75454"));
        float width1 = textPaint.measureText(message1);
        if (message2 != null) {
            float width2 = textPaint.measureText(message2);
            canvas.drawBitmap(icon, centerX - icon.getWidth() / 2,
                    centerY + sxiLine1Offset - icon.getHeight(), blackPaint);
            canvas.drawText(message1, centerX - width1 / 2, centerY + sxiLine2Offset, textPaint);
            canvas.drawText(message2, centerX - width2 / 2, centerY + sxiLine3Offset, textPaint);
        } else {
            canvas.drawBitmap(icon, centerX - icon.getWidth() / 2,
                    centerY + sxiLine2Offset - icon.getHeight(), blackPaint);
            canvas.drawText(message1, centerX - width1 / 2, centerY + sxiLine3Offset, textPaint);
        }
    }

    /**
     * Ambient mode paints opaque black. Otherwise the square and the inner disc take their alpha
     * from alphaFactor, so they fade in with the background animator.
     */
    protected void drawBackground(Canvas canvas) {
        if (ambient) {
            blackPaint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);
        } else {
            // Draws dark grey square
            blackPaint.setColor(GraphicsUtils.getColorCompat(getContext(), ColorRes.view_bg_ring_color));
            blackPaint.setAlpha((int) (alphaFactor * 255));
            canvas.drawRect(0, 0, viewBounds.width(), viewBounds.height(), blackPaint);

            // Draws inner grey filled circle
            blackPaint.setColor(Color.parseColor("#202123"));
            blackPaint.setAlpha((int) (alphaFactor * 255));
            canvas.drawCircle(centerX, centerY, innerCircleRadius, blackPaint);
        }
    }

    /**
     * Stores the new bounds and centre before calling initLayout, which reads them; a 320 × 320
     * view gets its centre at (160, 160).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewBounds = new RectF(0, 0, w, h);
        centerX = viewBounds.width() / 2f;
        centerY = viewBounds.height() / 2f;
        initLayout();
    }

    /**
     * Entry point for touch input: tapType 1 stops the ripple, tapType 2 hands the position to the
     * current screen's handler, and other values are ignored. eventTime is only passed on to
     * handleMainTouch.
     */
    public void handleTouch(int tapType, int x, int y, long eventTime) {
        switch (tapType) {
            case 1:
                hideAnimation();
                break;
            case 2:
                handleTouchInConfirmOrDetails(x, y, eventTime);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the ripple flag at once and cancels its animator, whose cancel listener also clears
     * the flag, then asks for a redraw.
     */
    private void hideAnimation() {
        rippleActive = false;
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        invalidate();
    }

    /**
     * Restarts alphaFactor from 0 to 1 over 1000 ms on a decelerating curve. invalidate is called
     * only at the start; later values are picked up whenever the face next redraws.
     */
    private void startBackgroundAnimation() {
        if (backgroundAnimator != null) {
            backgroundAnimator.cancel();
        }
        backgroundAnimator = new ValueAnimator();

        backgroundAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        backgroundAnimator.setInterpolator(new DecelerateInterpolator());
        backgroundAnimator.setDuration(1000);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                alphaFactor = (Float) valueAnimator.getAnimatedValue();
            }
        });
        backgroundAnimator.start();
        invalidate();
    }

    /**
     * Runs pulseProgress from 0 to 1 over 500 ms. While pulseActive is set, the selected meeting
     * or be arc sweeps out with the pulse, and the selected call or do marker, or one tagged as
     * overlapping, grows from nothing without its icon.
     */
    public void startPulseAnimation() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        pulseAnimator = new ValueAnimator();

        pulseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        pulseAnimator.setInterpolator(new DecelerateInterpolator());
        pulseAnimator.setDuration(500);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                pulseProgress = (Float) valueAnimator.getAnimatedValue();
            }
        });
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                pulseActive = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                pulseActive = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                pulseActive = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Do nothing.
            }
        });
        pulseAnimator.start();
        invalidate();
    }

    /**
     * Runs rippleProgress from 0 to 1 over 500 ms as tap feedback. The listener sets rippleActive
     * for the duration and clears it on end or cancel, so ripple drawing stops by itself.
     */
    public void startRippleAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = new ValueAnimator();

        fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.setDuration(500);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rippleProgress = (Float) valueAnimator.getAnimatedValue();
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rippleActive = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rippleActive = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                rippleActive = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Do nothing.
            }
        });
        fadeAnimator.start();
        invalidate();
    }

    /**
     * Animates transitionProgress between 0 and 1 over 300 ms, opening when expand is true and
     * closing otherwise. transitioning is true while it runs, and a closing run returns the screen
     * to MAIN when it ends or is cancelled, which is how the SXI screen closes.
     */
    public void startTransition(final boolean expand) {
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
        }
        transitionAnimator = new ValueAnimator();
        if (expand) {
            transitionAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            transitionAnimator.setInterpolator(new AccelerateInterpolator());
        } else {
            transitionAnimator.setInterpolator(new DecelerateInterpolator());
            transitionAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        transitionAnimator.setDuration(300);
        transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transitionProgress = (Float) valueAnimator.getAnimatedValue();
            }
        });
        transitionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                transitioning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!expand) {
                    screen = Screen.MAIN;
                }
                transitioning = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (!expand) {
                    screen = Screen.MAIN;
                }
                transitioning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Do nothing.
            }
        });
        transitionAnimator.start();
        invalidate();
    }

    /**
     * While a connection action is pending it takes every tap routed here, whatever the screen,
     * and no redraw is requested for that case.
     */
    private void handleTouchInConfirmOrDetails(int tapX, int tapY, long eventTime) {
        if (pendingConnectionAction != null) {
            handleConnectionAction();
        } else {
            switch (screen) {
                case MAIN:
                    handleMainTouch(tapX, tapY, eventTime);
                    break;
                case TASK_DETAILS:
                    handleTaskDetailsTouch(tapX, tapY);
                    break;
                case SXI_BUTTONS:
                    handleSxiTouch(tapX, tapY);
                    break;
                case CONFIRMATION_SXI:
                case CONFIRMATION_TASK:
                case CONFIRMATION_NOTIFY:
                    handleConfirmTouch(tapX, tapY);
                    break;
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * Hit tests run in order and the first match wins. The centre closes details, the right and
     * left arrows move the selection, the lower-right button opens the removal confirmation, and
     * the lower-left one sends the task id through bridge.onText. The button centres equal the
     * positions drawNavArrows uses, and the bottom buttons respond only while connected, which is
     * also when they are drawn. A miss plays the ripple.
     */
    private void handleTaskDetailsTouch(int tapX, int tapY) {
        if (GeometryUtils.isWithinRadius(tapX, tapY, centerX, centerY, centerTapRadius)) {
            taskIndex = -1;
            screen = Screen.MAIN;
            sendAuditEvent(WearAuditAction.TASK_DETAILS_CLOSE);
        } else if (tasks.size() != 1
                && tasks.size() - 1 != taskIndex
                && GeometryUtils.isWithinRadius(tapX, tapY, centerX + navArrowOffset, centerY, centerTapRadius)) {
            // The step is undone if it would pass the last index, matching the check that hides
            // the right arrow on the last task.
            taskIndex += 1;
            if (taskIndex > tasks.size() - 1) {
                taskIndex -= 1;
            }
            startPulseAnimation();
            sendAuditEvent(WearAuditAction.TASK_DETAILS_RIGHT);
        } else if (taskIndex > 0
                && GeometryUtils.isWithinRadius(tapX, tapY, centerX - navArrowOffset, centerY, centerTapRadius)) {
            taskIndex -= 1;
            if (taskIndex < 0) {
                taskIndex += 1;
            }
            startPulseAnimation();
            sendAuditEvent(WearAuditAction.TASK_DETAILS_LEFT);
        } else if (connectionStatus == ConnectionStatus.CONNECTED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX + detailButtonOffsetX - detailIconShiftX,
                        centerY + detailButtonOffsetY - detailIconShiftY, centerTapRadius)) {
            screen = Screen.CONFIRMATION_TASK;
            sendAuditEvent(WearAuditAction.TASK_CONFIRMATION_OPEN);
        } else if (connectionStatus == ConnectionStatus.CONNECTED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX - detailButtonOffsetX + detailIconShiftX,
                        centerY + detailButtonOffsetY - detailIconShiftY, centerTapRadius)) {
            bridge.onText(tasks.get(taskIndex).getId());
            sendAuditEvent(WearAuditAction.TASK_DETAILS_AGENDA);
        } else {
            startRippleAnimation();
        }

        invalidate();
    }

    /**
     * Wraps an action in an ACTION WearMessage stamped with the current time and sessionId, sends
     * it through the bridge and shows a toast. Callers pass -1 for arrivalTime and null for mot
     * when they have none.
     */
    private void sendTaskAction(String taskId, WearTaskType type, TaskAction action,
                                long arrivalTime, TaskMot mot) {
        WearMessage wearMessage = new WearMessage(WearMessageType.ACTION, Calendar.getInstance().getTimeInMillis(),
                sessionId, taskId, type, action, arrivalTime, mot);
        bridge.onMessage(wearMessage);

        showActionToast(type, action);
    }

    /**
     * Sends one audit record as a serialized DataMap holding a wall-clock timestamp, the session
     * id, the action's enum name and watchfaceName.
     */
    public void sendAuditEvent(WearAuditAction action) {
        DataMap dataMap = new DataMap();
        dataMap.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        dataMap.putLong("WEAR_AUDIT_SESSION_ID", sessionId);
        dataMap.putString("WEAR_AUDIT_ACTION", action.name());
        dataMap.putString("WEAR_AUDIT_WATCHFACE_NAME", watchfaceName);
        bridge.onData(dataMap.toByteArray());
    }

    /**
     * Picks a toast text from the action. Notify actions on a BE_TASK use toast_coming_soon
     * instead of toast_email_sent. Actions without a text, such as NOT_GOING_DELETE or
     * ASK_DECLINE, show no toast.
     */
    private void showActionToast(WearTaskType type, TaskAction action) {
        String text = "";
        switch (action) {
            case NOTIFY_HERE:
            case NOTIFY_LATE:
            case NOTIFY_LATE_UPCOMING:
            case NOTIFY_NEARBY:
            case NOTIFY_ON_THE_WAY:
            case SHARE_ETA:
                if (type == WearTaskType.BE_TASK) {
                    text = getResources().getString(StringRes.toast_coming_soon);
                } else {
                    text = getResources().getString(StringRes.toast_email_sent);
                }
                break;
            case ASK_ACCEPT:
                text = getResources().getString(StringRes.toast_reminder_added);
                break;
            case CALL:
                text = getResources().getString(StringRes.toast_dialing_from_phone);
                break;
            case DISMISS:
                text = getResources().getString(StringRes.toast_reminder_deleted);
                break;
            case DONE:
                text = getResources().getString(StringRes.toast_task_done);
                break;
            case LATER:
                text = getResources().getString(StringRes.toast_reminder_snoozed);
                break;
            case NAVIGATE:
                text = getResources().getString(StringRes.toast_opened_on_phone);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignored in ambient mode. An ask notification sees the tap first, but the tests below still
     * run afterwards. The add button above the centre is tested first, then the centre, then the
     * inner area, and finally the ring, where a tap selects a task and opens its details.
     */
    protected void handleMainTouch(int tapX, int tapY, long eventTime) {
        if (!ambient) {
            SXIStatus status = null;

            if (wearData != null && wearData.getWearEventStatus() != null &&
                    wearData.getWearEventStatus().getSXIStatus() != null) {
                status = wearData.getWearEventStatus().getSXIStatus();
            }
            if (askNotification != null) {
                handleAskTouch(tapX, tapY);
            }

            if (GeometryUtils.isWithinRadius(tapX, tapY, centerX, centerY - addButtonOffset, centerRippleRadius)) {
                bridge.startSync();
            } else if (GeometryUtils.isWithinRadius(tapX, tapY, centerX, centerY, centerTapRadius)) {
                // The centre opens the SXI buttons only while connected and for an actionable
                // status; a null status also passes these tests. NO_EVENT_HAVE_TASK calls
                // bridge.stopSync instead, and the remaining statuses just ripple.
                if (connectionStatus == ConnectionStatus.CONNECTED
                        && status != SXIStatus.NO_EVENT
                        && status != SXIStatus.SEEMS_ON_THE_WAY_STATE
                        && status != SXIStatus.ON_THE_WAY_STATE
                        && status != SXIStatus.NO_EVENT_HAVE_TASK) {
                    screen = Screen.SXI_BUTTONS;
                    startTransition(true);
                    sendAuditEvent(WearAuditAction.SXI_BUTTONS_OPEN);
                } else if (status == SXIStatus.NO_EVENT_HAVE_TASK) {
                    bridge.stopSync();
                    sendAuditEvent(WearAuditAction.BUCKET_OPEN_FROM_WATCHFACE);
                } else {
                    startRippleAnimation();
                }
            } else if (GeometryUtils.isWithinRadius(tapX, tapY, centerX, centerY, innerTapRadius)) {
                // Taps inside innerTapRadius but off the centre button only ripple; in a 320-pixel
                // view that is the band from 30 to 100 pixels out.
                startRippleAnimation();
            } else if (tasks != null && tasks.size() > 0) {
                // Outside the inner area the tap picks a task by its hour on the ring; a result of
                // -1 keeps the main screen.
                taskIndex = findTaskIndexAt(tapX, tapY);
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

            invalidate();
        }
    }

    /**
     * Runs the action recorded when the error message was drawn; any other action value does
     * nothing.
     */
    private void handleConnectionAction() {
        if (pendingConnectionAction == null) {
            return;
        }
        switch (pendingConnectionAction) {
            case INSTALL_APP_ON_PHONE:
                connectionHelper.openAppStoreOnPhone(bridge.isCapable());
                break;
            case INSTALL_APP_ON_WATCH:
                connectionHelper.openAppStoreOnWear();
                break;
            case OPEN_APP_ON_PHONE:
                bridge.connect();
                break;
            default:
                break;
        }
    }

    /**
     * Accept is on the right and decline on the left, matching the buttons drawAskNotification
     * draws. Both send the ask id with its type parsed by WearTaskType.valueOf, which throws for a
     * name that is not a constant, then drop the notification and return to MAIN.
     */
    public void handleAskTouch(int tapX, int tapY) {
        if (GeometryUtils.isWithinRadius(tapX, tapY,
                centerX + askButtonOffsetX, centerY + askButtonOffsetY, confirmButtonRadius)) {
            sendTaskAction(askNotification.getAskId(), WearTaskType.valueOf(
                    askNotification.getAskType()), TaskAction.ASK_ACCEPT, -1L, null);
            // With the notification cleared, the overlay disappears and the add button can show
            // again on the next frame.
            askNotification = null;
            screen = Screen.MAIN;
        } else if (GeometryUtils.isWithinRadius(tapX, tapY, centerX - askButtonOffsetX,
                centerY + askButtonOffsetY, confirmButtonRadius)) {
            sendTaskAction(askNotification.getAskId(), WearTaskType.valueOf(
                    askNotification.getAskType()), TaskAction.ASK_DECLINE, -1L, null);
            askNotification = null;
            screen = Screen.MAIN;
        } else {
            startRippleAnimation();
        }
        invalidate();
    }

    /**
     * The centre closes the screen with the reverse transition. A slot responds only if this
     * frame's drawSxiActionButtons gave it an action, so a tap on an empty slot falls through to
     * the ripple.
     */
    private void handleSxiTouch(int tapX, int tapY) {
        if (GeometryUtils.isWithinRadius(tapX, tapY, centerX, centerY, centerTapRadius)) {
            startTransition(false);
            sendAuditEvent(WearAuditAction.SXI_BUTTONS_CLOSE);
        } else if (sxiButtonActions[0] != TaskAction.UNDEFINED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX - sxiOuterButtonX,
                        centerY - sxiOuterButtonY, sxiButtonTapRadius)) {
            handleSxiAction(0);
        } else if (sxiButtonActions[1] != TaskAction.UNDEFINED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX - sxiInnerButtonX,
                        centerY + sxiInnerButtonY, sxiButtonTapRadius)) {
            handleSxiAction(1);
        } else if (sxiButtonActions[2] != TaskAction.UNDEFINED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX,
                        centerY + sxiBottomButtonY, sxiButtonTapRadius)) {
            handleSxiAction(2);
        } else if (sxiButtonActions[3] != TaskAction.UNDEFINED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX + sxiInnerButtonX,
                        centerY + sxiInnerButtonY, sxiButtonTapRadius)) {
            handleSxiAction(3);
        } else if (sxiButtonActions[4] != TaskAction.UNDEFINED &&
                GeometryUtils.isWithinRadius(tapX, tapY, centerX + sxiOuterButtonX,
                        centerY - sxiOuterButtonY, sxiButtonTapRadius)) {
            handleSxiAction(4);
        } else {
            startRippleAnimation();
        }
        invalidate();
    }

    /**
     * Notify actions and NOT_GOING_DELETE open a confirmation screen instead of acting. DETAILS
     * sends the event's task id through bridge.onText and closes the screen. Other actions are
     * sent at once with the event's arrival time and travel mode, and then the screen closes.
     */
    private void handleSxiAction(int i) {
        if (sxiButtonActions != null && sxiButtonActions.length > i) {
            TaskAction action = sxiButtonActions[i];
            // A slot holding null is logged and ignored.
            if (action == null) {
                Log.e(logTag, "handleSXIAction: mSXIButtonsAction NOT synchronize with handleSXIScreenTap. index:" + i);
                return;
            }
            switch (action) {
                case NOTIFY_HERE:
                case NOTIFY_LATE:
                case NOTIFY_LATE_UPCOMING:
                case NOTIFY_NEARBY:
                case NOTIFY_ON_THE_WAY:
                case SHARE_ETA:
                    notifyAction = action;
                    screen = Screen.CONFIRMATION_NOTIFY;
                    break;
                case NOT_GOING_DELETE:
                    screen = Screen.CONFIRMATION_SXI;
                    break;
                case DETAILS:
                    bridge.onText(wearData.getWearEventStatus().getTaskId());
                    sendAuditEvent(WearAuditAction.SXI_BUTTONS_AGENDA);
                    startTransition(false);
                    break;
                default:
                    sendTaskAction(wearData.getWearEventStatus().getTaskId(),
                            wearData.getWearEventStatus().getType(), action,
                            wearData.getWearEventStatus().getArrivalTime(),
                            wearData.getWearEventStatus().getTaskMot());
                    startTransition(false);
                    break;
            }
        }
    }

    /**
     * Back returns to the screen the confirmation came from. Confirm sends the pending action and
     * returns to MAIN, and any other tap ripples.
     */
    private void handleConfirmTouch(int tapX, int tapY) {
        if (GeometryUtils.isWithinRadius(tapX, tapY, centerX - confirmButtonOffset, centerY, confirmButtonRadius)) {
            sendAuditEvent(WearAuditAction.TASK_CONFIRMATION_BACK);
            if (screen == Screen.CONFIRMATION_SXI || screen == Screen.CONFIRMATION_NOTIFY) {
                screen = Screen.SXI_BUTTONS;
            } else if (screen == Screen.CONFIRMATION_TASK) {
                screen = Screen.TASK_DETAILS;
            }
        } else if (GeometryUtils.isWithinRadius(tapX, tapY, centerX + confirmButtonOffset, centerY,
                confirmButtonRadius)) {
            if (screen == Screen.CONFIRMATION_TASK) {
                // taskIndex is expected to be valid here, since drawConfirmationButtons leaves
                // this screen when it no longer fits the list.
                WearTask task = tasks.get(taskIndex);
                if (task != null) {
                    TaskMot mot = wearData.getWearEventStatus() != null
                            ? wearData.getWearEventStatus().getTaskMot() : null;
                    // A work routine is removed with type WORK_ROUTINE and the current time as its
                    // arrival time; other tasks send their own type and -1. The selection is
                    // cleared afterwards.
                    if (isWorkRoutineSelected()) {
                        long timestamp = Calendar.getInstance().getTimeInMillis();
                        sendTaskAction(task.getId(), WearTaskType.WORK_ROUTINE,
                                TaskAction.NOT_GOING_DELETE, timestamp,
                                mot);
                    } else {
                        sendTaskAction(task.getId(), task.getType(),
                                TaskAction.NOT_GOING_DELETE, -1L,
                                mot);
                    }
                    taskIndex = -1;
                }
            } else if (screen == Screen.CONFIRMATION_SXI) {
                sendTaskAction(wearData.getWearEventStatus().getTaskId(),
                        wearData.getWearEventStatus().getType(),
                        TaskAction.NOT_GOING_DELETE,
                        wearData.getWearEventStatus().getArrivalTime(),
                        wearData.getWearEventStatus().getTaskMot());
            } else if (screen == Screen.CONFIRMATION_NOTIFY) {
                sendTaskAction(wearData.getWearEventStatus().getTaskId(),
                        wearData.getWearEventStatus().getType(),
                        notifyAction, wearData.getWearEventStatus().getArrivalTime(),
                        wearData.getWearEventStatus().getTaskMot());
            }
            // Every confirm path ends on MAIN, including a CONFIRMATION_TASK whose task was null.
            screen = Screen.MAIN;
        } else {
            startRippleAnimation();
        }
        invalidate();
    }

    /**
     * Maps a ring tap to a task index. It prefers a task starting in the tapped hour, then the
     * first task spanning the tapped hour, then the first one starting in a neighbouring hour, and
     * returns -1 if none of these exists. At 14:20 a tap on sector 5 selects 17:00 today, while
     * sector 1 has already passed in this half day and becomes 01:00 the next day.
     */
    public int findTaskIndexAt(int tapX, int tapY) {
        // The sector is treated as a twelve-hour index from 0 to 11, as the wrap-around of
        // prevHour and nextHour shows.
        int segment = GeometryUtils.sectorIndex(GeometryUtils.angleDegrees(centerX, centerY, tapX, tapY));
        int taskIndex = -1;
        int lastTaskIndex = -1;
        int relatedTaskIndex = -1;
        if (tasks != null && tasks.size() > 0) {
            // Neighbouring hours wrap around twelve: sector 0 has neighbours 11 and 1.
            int prevHour = segment == 0 ? 11 : segment - 1;
            int nextHour = segment == 11 ? 0 : segment + 1;
            long now = Calendar.getInstance().getTimeInMillis();
            // afternoon is true when the tapped hour is earlier than the current hour of the half
            // day; the select time then moves 12 hours ahead.
            boolean afternoon = Calendar.getInstance().get(Calendar.HOUR) > segment;

            // The tapped hour, moved to the next half day if it already passed
            Calendar selectTime = Calendar.getInstance();
            // Setting HOUR keeps the current AM/PM, so the select time lands in the current half
            // day before any 12-hour shift.
            selectTime.set(Calendar.HOUR, segment);
            selectTime.set(Calendar.MINUTE, 0);
            selectTime.set(Calendar.SECOND, 0);
            selectTime.set(Calendar.MILLISECOND, 0);
            if (afternoon) {
                selectTime.add(Calendar.HOUR, 12);
            }
            for (int i = 0; i < tasks.size(); i++) {
                WearTask task = tasks.get(i);

                Calendar startTime = Calendar.getInstance();
                // A task's hour comes from its travel start when it has one, and is never earlier
                // than now, so a task already under way counts as starting in the current hour.
                // Minutes and seconds are cleared for the span test.
                startTime.setTimeInMillis(Math.max(task.getTravelStartTime() > 0L ?
                        task.getTravelStartTime() :
                        task.getStartTime(), now));
                int startHour = startTime.get(Calendar.HOUR);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 0);

                Calendar endTime = Calendar.getInstance();
                endTime.setTimeInMillis(task.getEndTime());
                endTime.set(Calendar.MINUTE, 0);
                endTime.set(Calendar.SECOND, 0);

                // An exact hour match stops the search; the two fallback candidates keep the first
                // task that qualified.
                if (startHour == segment) {
                    taskIndex = i;
                    break;
                } else if (lastTaskIndex == -1 && startTime.getTimeInMillis() <= selectTime.getTimeInMillis()
                        && endTime.getTimeInMillis() >= selectTime.getTimeInMillis()) {
                    lastTaskIndex = i;
                } else if (relatedTaskIndex == -1 && (startHour == prevHour || startHour == nextHour)) {
                    relatedTaskIndex = i;
                }
            }
        }
        if (taskIndex == -1) {
            if (lastTaskIndex == -1) {
                taskIndex = relatedTaskIndex;
            } else {
                taskIndex = lastTaskIndex;
            }
        }

        return taskIndex;
    }

    /**
     * Draws the grey track, the routine arcs, then task arcs and markers. The track starts 3
     * degrees after the current hour and stops 3 degrees before the window end. At 14:37 the start
     * is 2 × 30 - 90 + 3 = -27 degrees, and a window end of 00:00 gives 0 + 27 - 93 = -66, which
     * becomes 294 after adding 360.
     */
    protected void drawTaskArcs(Canvas canvas) {
        conflictToggle = false;
        WearTask currentTask = null;
        if (tasks != null) {
            // If the list became shorter than the selection, the index steps back by one per frame
            // until it fits.
            if (taskIndex >= tasks.size() && tasks.size() > 0) {
                taskIndex--;
            }
            if ((taskIndex != -1) && (taskIndex < tasks.size()) && (tasks.get(taskIndex) != null)) {
                currentTask = tasks.get(taskIndex);
            }
        }
        float startAngle = nowCalendar.get(Calendar.HOUR) * 30 - 90 + 3.0f;
        float sweepAngle = windowEndCalendar.get(Calendar.MINUTE) / 2f
                + windowEndCalendar.get(Calendar.HOUR) * 30 - startAngle - 90f - 3f;

        while (sweepAngle < 0) {
            sweepAngle += 360;
        }
        // Width and alpha are set on each frame because drawArcHighlightRange changes the stroke
        // width of this shared paint.
        outerArcPaint.setStrokeWidth(outerArcWidth);
        outerArcPaint.setAlpha((int) (alphaFactor * 255));
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, outerArcPaint);

        drawRoutineArcs(canvas);
        // Later draws cover earlier ones. When the selection is a meeting or be task, call and do
        // markers are drawn first and travel arcs last; otherwise meeting and be arcs come first
        // and the markers end up on top.
        if (currentTask != null && (currentTask.getType() == WearTaskType.BE_TASK ||
                currentTask.getType() == WearTaskType.MEETING_TASK)) {
            drawTaskTravelArcs(canvas, currentTask);
            drawBeAndMeetingArcs(canvas, currentTask);
            drawTaskCalls(canvas, currentTask);
        } else {
            drawBeAndMeetingArcs(canvas, currentTask);
            drawTaskCalls(canvas, currentTask);
            drawTaskTravelArcs(canvas, currentTask);
        }
    }

    /**
     * Draws work routine entries from wearData as a grey base arc under an overlay arc, using the
     * same clipping, 15-minute minimum and angle rules as drawTask. On the details screen they dim
     * to alpha 80 unless the selected task is the work routine travel.
     */
    protected void drawRoutineArcs(Canvas canvas) {
        if (wearData != null && wearData.getWearRoutineTasks() != null) {
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            // tasks must be non-null whenever taskIndex is 0 or more; with no valid selection
            // workRoutineSelected is false.
            boolean workRoutineSelected = taskIndex >= 0 && taskIndex < tasks.size()
                    ? isWorkRoutineTravel(tasks.get(taskIndex)) : false;
            int alpha = screen == Screen.TASK_DETAILS && !workRoutineSelected ? 80 : 255;
            for (WearTask routine : wearData.getWearRoutineTasks()) {
                if (routine.getType() != null && routine.getType() == WearTaskType.WORK_ROUTINE) {
                    startTime.setTimeInMillis(routine.getStartTime());
                    // Routine ends are clipped to the window end, while starts move only under the
                    // same-day hour rule below.
                    endTime.setTimeInMillis(Math.min(windowEndCalendar.getTimeInMillis(), routine.getEndTime()));

                    // If arc start time is from a previous hour today, start it at the current hour
                    if (nowCalendar.get(Calendar.DAY_OF_MONTH) == startTime.get(Calendar.DAY_OF_MONTH)
                            && nowCalendar.get(Calendar.HOUR_OF_DAY) > startTime.get(Calendar.HOUR_OF_DAY)) {
                        startTime.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
                        startTime.set(Calendar.MINUTE, 0);
                    }

                    // Arcs are at least 15 minutes long
                    int durationMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(
                            endTime.getTimeInMillis() - startTime.getTimeInMillis());
                    if (durationMinutes < 15) {
                        endTime.add(Calendar.MINUTE, 15 - durationMinutes);
                    }
                    // Clock time becomes a canvas angle: 30 degrees per hour, half a degree per
                    // minute, minus 90 because canvas angles start at three o'clock. 9:30 gives
                    // 270 + 15 - 90 = 195, and the 3-degree gap makes it 198.
                    float startAngle = startTime.get(Calendar.HOUR) * 30 + startTime.get(Calendar.MINUTE) / 2f - 90f + 3f;
                    float sweepAngle = endTime.get(Calendar.HOUR) * 30 + endTime.get(Calendar.MINUTE) / 2f
                            - startAngle - 90f - 3f;

                    // Normalize a negative sweep angle
                    while (sweepAngle < 0) {
                        sweepAngle += 360;
                    }

                    routineBasePaint.setAlpha(alpha);
                    routineOverlayPaint.setAlpha(alpha);
                    canvas.drawArc(arcBounds, startAngle, sweepAngle, false, routineBasePaint);
                    canvas.drawArc(arcBounds, startAngle, sweepAngle, false, routineOverlayPaint);
                }
            }
        }
    }

    /**
     * Draws meeting and be tasks that overlap the window, in list order, passing the selection so
     * that drawTask can dim the others.
     */
    protected void drawBeAndMeetingArcs(Canvas canvas, WearTask selectedTask) {
        if (tasks != null && tasks.size() > 0) {
            for (WearTask task : tasks) {
                if (task.getEndTime() > nowCalendar.getTimeInMillis()
                        && task.getStartTime() < windowEndCalendar.getTimeInMillis()
                        && (task.getType() == WearTaskType.BE_TASK || task.getType() == WearTaskType.MEETING_TASK)) {
                    drawTask(canvas, task, selectedTask, null);
                }
            }
        }
    }

    /**
     * Draws call and do markers, carrying the last drawn marker task along so that
     * drawConflictAwareArc can move a marker that starts at the same time. The first task in the
     * list serves as the comparison before any marker has been drawn.
     */
    protected void drawTaskTravelArcs(Canvas canvas, WearTask selectedTask) {
        if (tasks != null && tasks.size() > 0) {
            WearTask taskForTravel = tasks.get(0);
            for (WearTask task : tasks) {
                taskForTravel = drawCallArc(canvas, selectedTask, taskForTravel, task);
            }
        }
    }

    /**
     * Triggered tasks have their start and end moved to the frame time. This writes into the
     * shared WearTask objects, so the change stays for later frames and for other readers. After
     * each list entry, a selected call or do task is drawn again so that it stays on top.
     */
    private WearTask drawCallArc(Canvas canvas, WearTask selectedTask, WearTask taskForTravel, WearTask task) {
        if (task.isTriggered()) {
            // Triggered tasks are shown as current
            task.setStartTime(nowCalendar.getTimeInMillis());
            task.setEndTime(nowCalendar.getTimeInMillis());
        }
        // Call and do tasks are kept when they end at or after now and start at or before the
        // window end; these bounds are inclusive, while the meeting filter uses strict ones.
        if (task.getEndTime() >= nowCalendar.getTimeInMillis()
                && task.getStartTime() <= windowEndCalendar.getTimeInMillis()
                && (task.getType() == WearTaskType.CALL_TASK || task.getType() == WearTaskType.DO_TASK)) {
            drawTask(canvas, task, selectedTask, taskForTravel);
            // Remember the last drawn call/do task for overlap checks
            taskForTravel = task;
        }
        if (selectedTask != null && (selectedTask.getType() == WearTaskType.CALL_TASK
                || selectedTask.getType() == WearTaskType.DO_TASK)) {
            drawTask(canvas, selectedTask, selectedTask, null);
        }
        return taskForTravel;
    }

    /**
     * Draws travel arcs from the full wearData list rather than the filtered tasks, so travel that
     * getTasksDetails left out still appears on the ring.
     */
    protected void drawTaskCalls(Canvas canvas, WearTask selectedTask) {
        if (wearData != null && wearData.getWearTasks() != null && wearData.getWearTasks().size() > 0) {
            for (WearTask task : wearData.getWearTasks()) {
                drawTravelArc(canvas, selectedTask, task);
            }
        }
    }

    /**
     * A travel arc needs a positive duration and must overlap the window. On the details screen it
     * dims to alpha 80 when the selection lists related travel ids and this id is not among them,
     * matched with String.contains.
     */
    private void drawTravelArc(Canvas canvas, WearTask selectedTask, WearTask task) {
        if (task.getEndTime() > task.getStartTime() && task.getEndTime() > nowCalendar.getTimeInMillis()
                && task.getStartTime() < windowEndCalendar.getTimeInMillis()
                && task.getType() == WearTaskType.TRAVEL_TASK) {
            int alpha = (int) (alphaFactor * 255);
            // The selected travel itself keeps full alpha.
            if (selectedTask != null && selectedTask.getId().equals(task.getId())) {
                alpha = (int) (alphaFactor * 255);
            } else if (screen == Screen.TASK_DETAILS && selectedTask != null
                    && task.getId() != null && selectedTask.getRelatedTravelTaskId() != null
                    && !selectedTask.getRelatedTravelTaskId().contains(task.getId())) {
                alpha = (int) (alphaFactor * 80);
            }
            travelPaint.setAlpha(alpha);

            Calendar from = Calendar.getInstance();
            if (nowCalendar.get(Calendar.DAY_OF_MONTH) == from.get(Calendar.DAY_OF_MONTH)
                    && nowCalendar.get(Calendar.HOUR_OF_DAY) >= from.get(Calendar.HOUR_OF_DAY)) {
                // Start painting from now if already started travel event.
                from.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
                from.set(Calendar.MINUTE, 0);
            }

            // The arc runs from the later of the travel start and the start of the current hour to
            // the earlier of its end and the window end, with no 3-degree gap, unlike task arcs.
            Calendar fromCal = Calendar.getInstance();
            fromCal.setTimeInMillis(Math.max(task.getStartTime(), from.getTimeInMillis()));
            Calendar toCal = Calendar.getInstance();
            toCal.setTimeInMillis(Math.min(task.getEndTime(), windowEndCalendar.getTimeInMillis()));
            // Same clock-to-angle conversion as drawTask: 13:15 gives 30 + 7.5 - 90 = -52.5
            // degrees.
            float fromAngle = fromCal.get(Calendar.MINUTE) / 2f + fromCal.get(Calendar.HOUR) * 30 - 90f;
            float sweepAngle = toCal.get(Calendar.MINUTE) / 2f + toCal.get(Calendar.HOUR) * 30 - fromAngle - 90f;

            // Work around for negative angle, where clock hours jump from 12->1
            while (sweepAngle < 0) {
                sweepAngle += 360;
            }
            drawArcSegment(canvas, task, alpha, fromAngle, sweepAngle);
        }
        // Reset paint.
        arcPaint.setAlpha(255);
    }

    /**
     * Strokes the travel arc, adds the tap highlight, then draws a ringed marker with the travel
     * mode icon at the arc's midpoint. For a start of -27 degrees and a sweep of 60, the marker
     * sits at 3 degrees, just below three o'clock.
     */
    protected void drawArcSegment(Canvas canvas, WearTask task, int alpha, float startAngle, float sweepAngle) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, travelPaint);
        drawArcHighlightRange(canvas, arcBounds, startAngle, sweepAngle);

        // Travel icon sits in the middle of the arc
        float angleRadians = (sweepAngle / 2f + startAngle) * (float) Math.PI / 180f;
        // x uses cos and y uses sin of the canvas angle, so 0 degrees is three o'clock and angles
        // grow clockwise on the y-down canvas.
        float x = (float) (centerX + arcRadius * Math.cos(angleRadians));
        float y = (float) (centerY + arcRadius * Math.sin(angleRadians));

        arcPaint.setColor(Color.WHITE);
        arcPaint.setAlpha(alpha);
        canvas.drawCircle(x, y, markerOuterRadius, arcPaint);
        arcPaint.setColor(outerArcColor);
        arcPaint.setAlpha(alpha);
        canvas.drawCircle(x, y, markerInnerRadius, arcPaint);
        Bitmap icon = travelIconFor(task);

        canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, arcPaint);
    }

    /**
     * Stores new data and derives the task list, the empty flag and the badge counts from it. The
     * order matters: getTasksDetails reads wearData, and both filters compare against the
     * calendars from the latest refreshState. A null argument throws when the protocol version is
     * read.
     */
    public void setData(WearData data) {
        wearData = data;
        protocolCompare = VersionUtils.versionCompare(wearData.getPhoneProtocolVersion(), "1.0.0");
        tasks = getTasksDetails();
        noTasks = tasks.size() <= 0;
        countTasksByType();
    }

    /**
     * Rebuilds the layout for the current bounds, which also re-reads the accent colour preference
     * and reloads the bitmaps.
     */
    public void relayout() {
        initLayout();
    }

    /**
     * Clips a task to the window, turns it into angles and hands it to the arc or marker routine
     * according to its type. On the details screen, tasks other than the selection are drawn at
     * alpha 80.
     */
    public void drawTask(Canvas canvas, WearTask task, WearTask selectedTask, WearTask lastTask) {
        int alpha = 255;
        // Here WearTask.equals decides what counts as the selection, while the marker and arc
        // routines compare ids.
        if (screen == Screen.TASK_DETAILS
                && selectedTask != null
                && !selectedTask.equals(task)) {
            alpha = 80;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(task.getStartTime());
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Math.min(windowEndCalendar.getTimeInMillis(), task.getEndTime()));

        // If arc start time is from a previous hour today, start it at the current hour
        if (nowCalendar.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH)
                && nowCalendar.get(Calendar.HOUR_OF_DAY) > start.get(Calendar.HOUR_OF_DAY)) {
            start.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, 0);
        }

        // Arcs are at least 15 minutes long
        int durationMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(end.getTimeInMillis() - start.getTimeInMillis());
        // A 14:00 to 14:05 task lasts 5 minutes, so 10 minutes are added and it ends at 14:15.
        // This keeps the span that drawTaskArc divides by at 15 minutes or more.
        if (durationMinutes < 15) {
            end.add(Calendar.MINUTE, 15 - durationMinutes);
        }
        float startAngle = start.get(Calendar.HOUR) * 30 + start.get(Calendar.MINUTE) / 2f - 90f + 3f;
        float sweepAngle = end.get(Calendar.HOUR) * 30 + end.get(Calendar.MINUTE) / 2f - startAngle - 90f - 3f;

        // Normalize a negative sweep angle
        while (sweepAngle < 0) {
            sweepAngle += 360;
        }
        // Other types, such as travel, draw nothing here.
        if (task.getType() == WearTaskType.MEETING_TASK
                || task.getType() == WearTaskType.BE_TASK) {
            drawTaskArc(canvas, task, selectedTask, alpha, start, end, startAngle, sweepAngle);
        } else if (task.getType() == WearTaskType.DO_TASK
                || task.getType() == WearTaskType.CALL_TASK) {
            drawConflictAwareArc(canvas, task, selectedTask, lastTask, alpha, startAngle);
        }
    }

    /**
     * Places a call or do marker on the ring at the task's clock time. The angle below removes the
     * 3-degree gap carried by startAngle, so an unshifted marker at 15:00 sits at 0 degrees. A
     * task that starts together with the previously drawn marker, or whose conflictsId is
     * "time_overlap", moves 3 degrees further, and a selected one is then tagged with that id so
     * it pulses with the overlap group.
     */
    private void drawConflictAwareArc(Canvas canvas, WearTask task, WearTask selectedTask, WearTask taskForTravel,
                                      int alpha, float startAngle) {
        // Overlapping call/do markers are shifted slightly along the arc
        if (taskForTravel != null && !task.getId().equals(taskForTravel.getId())
                && task.getStartTime() == taskForTravel.getStartTime()
                || task.getConflictsId() != null && task.getConflictsId().equals("time_overlap")) {
            startAngle += 3;
            if (selectedTask != null && selectedTask.getId().equals(task.getId())) {
                selectedTask.setConflictsId("time_overlap");
            }
        }
        float angleRadians = (startAngle - 3) * (float) Math.PI / 180f;
        float centerXpoint = (float) (centerX + arcRadius * Math.cos(angleRadians));
        float centerYpoint = (float) (Math.sin(angleRadians) * arcRadius + centerY);
        float radius1 = markerOuterRadius;
        float radius2 = markerInnerRadius;
        boolean fill = true;
        // While the pulse runs, the selected marker and any overlap-tagged marker grow with
        // pulseProgress and are drawn without their icon.
        if (pulseActive && (selectedTask != null && selectedTask.getId().equals(task.getId())
                || task.getConflictsId() != null && task.getConflictsId().equals("time_overlap"))) {
            radius1 = pulseProgress * markerOuterRadius;
            radius2 = pulseProgress * markerInnerRadius;
            fill = false;
        }

        drawTaskMarker(canvas, task, alpha, centerXpoint, centerYpoint, radius1, radius2, fill);
        if (screen == Screen.MAIN) {
            drawRippleCircle(canvas, centerXpoint, centerYpoint, markerInnerRadius);
        }
    }

    /**
     * A black outer disc outlines a dimColor inner disc. The alpha combines alphaFactor with the
     * dimming alpha, and the do or call icon is added only when fill is set.
     */
    protected void drawTaskMarker(Canvas canvas, WearTask task, int alpha, float centerXpoint, float centerYpoint,
                                  float radius1, float radius2, boolean fill) {
        arcPaint.setColor(Color.BLACK);
        arcPaint.setAlpha((int) (alphaFactor * alpha));
        canvas.drawCircle(centerXpoint, centerYpoint, radius1, arcPaint);
        arcPaint.setColor(dimColor);
        arcPaint.setAlpha((int) (alphaFactor * alpha));
        canvas.drawCircle(centerXpoint, centerYpoint, radius2, arcPaint);
        if (fill) {
            Bitmap icon;
            if (task.getType() == WearTaskType.DO_TASK) {
                icon = intentDoIcon;
            } else {
                icon = intentCallIcon;
            }
            canvas.drawBitmap(icon, centerXpoint - icon.getWidth() / 2, centerYpoint - icon.getHeight() / 2, arcPaint);
        }
    }

    /**
     * Meeting and be arcs go on the main ring when conflictsId is empty and otherwise alternate
     * between the two conflict rings; a pulse sweeps the selected arc out from its start. The
     * elapsed part is overdrawn in proportion: 14:00 to 16:00 sweeps 54 degrees after the gaps, so
     * at 14:30 the overlay covers 30 × 54 / 120 = 13.5 degrees.
     */
    private void drawTaskArc(Canvas canvas, WearTask task, WearTask selectedTask, int alpha, Calendar start,
                             Calendar end, float startAngle, float sweepAngle) {
        if (pulseActive && selectedTask != null && selectedTask.getId().equals(task.getId())) {
            sweepAngle *= pulseProgress;
        }

        if (TextUtils.isEmpty(task.getConflictsId())) {
            taskArcPaint.setAlpha((int) (alphaFactor * alpha));
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, taskArcPaint);
            drawArcHighlightRange(canvas, arcBounds, startAngle, sweepAngle);

            // Elapsed part of a task that already started
            if (nowCalendar.getTimeInMillis() > start.getTimeInMillis()) {
                float progressSweep = TimeUnit.MILLISECONDS.toMinutes(nowCalendar.getTimeInMillis()
                        - start.getTimeInMillis()) * (sweepAngle
                        / TimeUnit.MILLISECONDS.toMinutes(end.getTimeInMillis() - start.getTimeInMillis()));
                progressArcPaint.setAlpha((int) (alphaFactor * alpha));
                canvas.drawArc(arcBounds, startAngle, progressSweep, false, progressArcPaint);
            }
        } else {
            // Conflicting tasks alternate between the two conflict rings
            conflictArcPaint.setAlpha((int) (alphaFactor * alpha));
            if (conflictToggle) {
                canvas.drawArc(conflictBoundsInner, startAngle, sweepAngle, false, conflictArcPaint);
            } else {
                canvas.drawArc(conflictBoundsOuter, startAngle, sweepAngle, false, conflictArcPaint);
            }
            drawArcHighlightRange(canvas, arcBounds, startAngle, sweepAngle);

            if (nowCalendar.getTimeInMillis() > start.getTimeInMillis()) {
                float progressSweep = TimeUnit.MILLISECONDS.toMinutes(nowCalendar.getTimeInMillis()
                        - start.getTimeInMillis()) * (sweepAngle
                        / TimeUnit.MILLISECONDS.toMinutes(end.getTimeInMillis() - start.getTimeInMillis()));
                if (conflictToggle) {
                    canvas.drawArc(conflictBoundsInner, startAngle, progressSweep, false, conflictProgressPaint);
                } else {
                    canvas.drawArc(conflictBoundsOuter, startAngle, progressSweep, false, conflictProgressPaint);
                }
            }
            // Flipping after each conflicting arc puts the next one on the other ring.
            conflictToggle = !conflictToggle;
        }
    }

    /**
     * While a ripple plays on the main screen, a translucent white band up to twice the track
     * width, scaled by rippleProgress, is laid over the arc. Colour and alpha are restored
     * afterwards; the stroke width stays until drawTaskArcs sets it again on the next frame.
     */
    public void drawArcHighlightRange(Canvas canvas, RectF bounds, float startAngle, float sweepAngle) {
        // Draws arcs over dark grey circle when tapped
        if (screen == Screen.MAIN && rippleActive) {
            outerArcPaint.setColor(Color.WHITE);
            outerArcPaint.setAlpha(65);
            // At 320 pixels the band grows from 0 to 30 pixels wide as rippleProgress goes from 0
            // to 1.
            outerArcPaint.setStrokeWidth(outerArcWidth * 2 * rippleProgress);
            canvas.drawArc(bounds, startAngle, sweepAngle, false, outerArcPaint);
            outerArcPaint.setAlpha(255);
            outerArcPaint.setColor(outerArcColor);
        }
    }

    /**
     * Ripple for a single marker, growing to twice the given radius.
     */
    private void drawRippleCircle(Canvas canvas, float x, float y, float radius) {
        if (rippleActive) {
            ripplePaint.setAlpha(65);
            canvas.drawCircle(x, y, 2 * radius * rippleProgress, ripplePaint);
            ripplePaint.setAlpha(255);
        }
    }

    /**
     * Counts tasks in wearData, not the filtered list, whose end is at or after nowCalendar.
     * Travel counts towards drivingCount only in DRIVING mode; other travel modes are not counted.
     */
    private void countTasksByType() {
        meetingCount = 0;
        doCount = 0;
        beCount = 0;
        callCount = 0;
        drivingCount = 0;
        if (wearData != null && wearData.getWearTasks() != null && wearData.getWearTasks().size() > 0) {
            for (WearTask task : wearData.getWearTasks()) {
                // Task didn't finish yet
                if (task.getEndTime() >= nowCalendar.getTimeInMillis()) {
                    switch (task.getType()) {
                        case MEETING_TASK:
                            meetingCount++;
                            break;
                        case BE_TASK:
                            beCount++;
                            break;
                        case CALL_TASK:
                            callCount++;
                            break;
                        case DO_TASK:
                            doCount++;
                            break;
                        case TRAVEL_TASK:
                            if (task.getTaskMot() == TaskMot.DRIVING) {
                                drivingCount++;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the list that taps, arrows and details index into, in wearData's order. Meeting, be,
     * call and do tasks are dropped when they started before now and last until the window end or
     * later, unless they have triggered. Travel is kept only for the work routine, under the same
     * time rule.
     */
    private Vector<WearTask> getTasksDetails() {
        Vector<WearTask> tasks = new Vector<>();

        if (wearData != null && wearData.getWearTasks() != null && wearData.getWearTasks().size() > 0) {
            for (WearTask task : wearData.getWearTasks()) {
                switch (task.getType()) {
                    case MEETING_TASK:
                    case BE_TASK:
                    case CALL_TASK:
                    case DO_TASK:
                        if (task.isTriggered() || !(task.getStartTime() < nowCalendar.getTimeInMillis()
                                && task.getEndTime() >= windowEndCalendar.getTimeInMillis())) {
                            tasks.add(task);
                        }
                        break;
                    case TRAVEL_TASK:
                        if (!(task.getStartTime() < nowCalendar.getTimeInMillis()
                                && task.getEndTime() >= windowEndCalendar.getTimeInMillis())
                                && isWorkRoutineTravel(task)) {
                            tasks.add(task);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return tasks;
    }

    /**
     * Draws the selected task's details: a 1-based counter such as "2/5", a type icon, a when
     * line, the title, a description, and status and ETA lines that need a live connection.
     * Without a valid selection it returns to MAIN and asks for a redraw.
     */
    public void drawTaskDetailsInfo(Canvas canvas) {
        WearTask task = null;
        // A taskIndex of -1 or one past the list end leaves task null, which leads to the MAIN
        // fallback at the end.
        if (taskIndex != -1 && taskIndex < tasks.size()) {
            task = tasks.get(taskIndex);
        }

        float right = centerX;
        if (task != null) {
            // devRoute marks the work routine travel entry, whose texts come from the routine and
            // the SXI lines instead of the task itself.
            boolean devRoute = isWorkRoutineTravel(task);
            String selectedTextText = taskIndex + 1 + "/" + tasks.size();
            textPaint.setTextSize(taskCounterTextSize);
            textPaint.setTypeface(robotoLightTypeface);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(selectedTextText, right - textPaint.measureText(selectedTextText) / 2,
                    right - taskCounterOffset, textPaint);

            // A non-empty conflictsId swaps the meeting or be icon for the conflict icon.
            boolean conflict = !TextUtils.isEmpty(task.getConflictsId());

            Bitmap titleIcon = meetingIcon;
            switch (task.getType()) {
                case MEETING_TASK:
                    titleIcon = conflict ? conflictIcon : meetingIcon;
                    break;
                case BE_TASK:
                    titleIcon = conflict ? conflictIcon : beIcon;
                    break;
                case CALL_TASK:
                    titleIcon = callTaskIcon;
                    break;
                case DO_TASK:
                    titleIcon = acceptIcon;
                    break;
                case TRAVEL_TASK:
                    titleIcon = workRoutineIcon;
                    break;
                default:
                    break;
            }
            canvas.drawBitmap(titleIcon, centerX - titleIcon.getWidth() / 2,
                    centerY - detailsIconOffset - titleIcon.getHeight(), blackPaint);

            String title = null;
            if ((task.getType() == WearTaskType.BE_TASK || task.getType() == WearTaskType.MEETING_TASK)
                    && !TextUtils.isEmpty(task.getWhen())) {
                title = task.getWhen();
            } else if (devRoute) {
                // For the work routine the when line is the routine's time range, such as "08:00 -
                // 17:30", and the travel task's title is overwritten with "Work" on the shared
                // object.
                WearTask routineTask = getWorkRoutineTask();
                if (routineTask != null) {
                    title = formatTaskRange(routineTask);
                    task.setTitle("Work");
                } else {
                    Log.e("ERROR", "drawTaskDetails: cant find target for drive task");
                }
            }
            if (title != null) {
                textPaint.setTextSize(whenTextSize);
                textPaint.setTypeface(robotoLightTypeface);
                textPaint.setColor(Color.WHITE);
                canvas.drawText(title, right - textPaint.measureText(title) / 2, right - detailsWhenOffset, textPaint);
            }

            if (!TextUtils.isEmpty(task.getTitle())) {
                String subtitle = task.getTitle();
                textPaint.setTextSize(titleTextSize);
                textPaint.setTypeface(robotoRegularTypeface);
                textPaint.setColor(Color.WHITE);
                float subtitleWidth = textPaint.measureText(subtitle);
                if (subtitleWidth > detailsTitleMaxWidth) {
                    int index = (int) (detailsTitleMaxWidth / (subtitleWidth / subtitle.length())) - 2;
                    if (index > 0) {
                        subtitle = subtitle.substring(0, index) + "..";
                        subtitleWidth = textPaint.measureText(subtitle);
                    }
                }
                canvas.drawText(subtitle, right - subtitleWidth / 2, right - detailsTitleOffset, textPaint);
            }

            String drivingDesc = null;
            // Meetings show their location, call and do tasks their when text, and the work
            // routine the first SXI line.
            if (task.getType() == WearTaskType.MEETING_TASK || task.getType() == WearTaskType.CALL_TASK
                    || task.getType() == WearTaskType.DO_TASK) {
                if (task.getType() == WearTaskType.MEETING_TASK) {
                    drivingDesc = task.getLocationName();
                } else {
                    drivingDesc = task.getWhen();
                }
            } else if (devRoute) {
                List<SXILineData> sxiLines = wearData.getSxiLines();
                if (sxiLines != null && sxiLines.size() > 0) {
                    drivingDesc = sxiLines.get(0).text;
                }
            }
            if (drivingDesc != null && !TextUtils.isEmpty(drivingDesc)) {
                textPaint.setTextSize(descriptionTextSize);
                textPaint.setTypeface(robotoLightTypeface);
                textPaint.setColor(Color.WHITE);
                float drivingDescLength = textPaint.measureText(drivingDesc);
                if (drivingDescLength > detailsDescriptionMaxWidth) {
                    int index = (int) (detailsDescriptionMaxWidth / (drivingDescLength / drivingDesc.length())) - 2;
                    if (index > 0) {
                        drivingDesc = drivingDesc.substring(0, index) + "..";
                        drivingDescLength = textPaint.measureText(drivingDesc);
                    }
                }
                canvas.drawText(drivingDesc, right - drivingDescLength / 2, right - detailsDescriptionOffset, textPaint);
            }

            String subTitle = null;

            // Status and ETA lines appear only while connected: status for meeting, be and travel
            // tasks, and ETA for meeting and be tasks and the work routine.
            if ((task.getType() == WearTaskType.MEETING_TASK
                    || task.getType() == WearTaskType.BE_TASK
                    || task.getType() == WearTaskType.TRAVEL_TASK)
                    && !TextUtils.isEmpty(task.getStatus()) && connectionStatus == ConnectionStatus.CONNECTED) {
                subTitle = task.getStatus();
            }
            if (subTitle != null) {
                textPaint.setTextSize(statusTextSize);
                textPaint.setTypeface(robotoRegularTypeface);
                textPaint.setColor(wearConfigColor);
                float subTitleLength = textPaint.measureText(subTitle);
                if (subTitleLength > detailsStatusMaxWidth) {
                    int index = (int) (detailsStatusMaxWidth / (subTitleLength / subTitle.length())) - 2;
                    if (index > 0) {
                        subTitle = subTitle.substring(0, index) + "..";
                        subTitleLength = textPaint.measureText(subTitle);
                    }
                }
                canvas.drawText(subTitle, right - subTitleLength / 2, detailsStatusOffset + right, textPaint);
            }

            String subTitleThirdLine = null;

            if ((task.getType() == WearTaskType.MEETING_TASK || task.getType() == WearTaskType.BE_TASK || devRoute)
                    && !TextUtils.isEmpty(task.getEtaStatus()) && connectionStatus == ConnectionStatus.CONNECTED) {
                subTitleThirdLine = task.getEtaStatus();
            }
            if (subTitleThirdLine != null) {
                textPaint.setTextSize(etaTextSize);
                textPaint.setTypeface(robotoRegularTypeface);
                textPaint.setColor(wearConfigColor);
                float subTitleThirdLineWidth = textPaint.measureText(subTitleThirdLine);
                if (subTitleThirdLineWidth > detailsEtaMaxWidth) {
                    int index = (int) (detailsEtaMaxWidth / (subTitleThirdLineWidth / subTitleThirdLine.length())) - 2;
                    if (index > 0) {
                        subTitleThirdLine = subTitleThirdLine.substring(0, index) + "..";
                        subTitleThirdLineWidth = textPaint.measureText(subTitleThirdLine);
                    }
                }
                // The ETA text is moved right by half the icon width and the travel icon is drawn
                // just to its left, so text and icon together stay centred.
                Bitmap taskImage = travelIconFor(task);
                float subTitleThirdLineTx = right - subTitleThirdLineWidth / 2 + taskImage.getWidth() / 2;
                float subTitleThirdLineTy = detailsEtaOffset + right;
                canvas.drawText(subTitleThirdLine, subTitleThirdLineTx, subTitleThirdLineTy, textPaint);
                canvas.drawBitmap(taskImage, subTitleThirdLineTx - taskImage.getWidth() * 1.1f,
                        subTitleThirdLineTy - taskImage.getHeight() * 0.8f, blackPaint);
            }
        } else {
            // Changing the screen from inside a draw takes effect on the redraw requested here.
            screen = Screen.MAIN;
            invalidate();
        }
    }

    /**
     * Joins two formatClock results; a missing end reads like "08:00 - NA".
     */
    private String formatTaskRange(WearTask task) {
        long start = task.getStartTime();
        long end = task.getEndTime();
        return String.format("%s - %s", formatClock(start), formatClock(end));
    }

    /**
     * Returns the first routine whose id is "work_routine_stay", or null when wearData has none.
     */
    private WearTask getWorkRoutineTask() {
        List<WearTask> routines = wearData.getWearRoutineTasks();
        if (routines != null) {
            for (WearTask task : routines) {
                if (task.getId().equals("work_routine_stay")) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Maps the travel mode to an icon. Unknown, walking and nearby share the walking icon, and
     * modes not listed keep the driving icon. A null mode makes the switch throw a
     * NullPointerException.
     */
    private Bitmap travelIconFor(WearTask task) {
        Bitmap travelImage = drivingSmallIcon;
        switch (task.getTaskMot()) {
            case DRIVING:
                travelImage = drivingSmallIcon;
                break;
            case UNKNOWN:
            case WALKING:
            case NEAR_BY:
                travelImage = walkIcon;
                break;
            case PUBLIC_TRANSPORT:
                travelImage = publicTransportIcon;
                break;
            default:
                break;
        }
        return travelImage;
    }

    /**
     * Controls are drawn only while a task is selected: the details ring, arrows towards existing
     * neighbours and, while connected, two half-ring buttons at the lower left and right whose
     * ripples are centred where handleTaskDetailsTouch tests taps. The centre ripple is drawn
     * whether or not there is a selection.
     */
    public void drawNavArrows(Canvas canvas) {
        if (taskIndex >= 0) {
            navPaint.setColor(Color.WHITE);

            // Draws the ring around the task details
            canvas.drawCircle(centerX, centerY, detailsCircleRadius, navPaint);

            // Right arrow to the next task
            if (tasks.size() != 1 && tasks.size() - 1 != taskIndex) {
                // Each arrow is two short lines meeting at a point navArrowOffset from the centre,
                // forming a chevron that points outward.
                canvas.drawLine(centerX + navArrowOffset, centerY,
                        centerX + navArrowOffset - navArrowSize, centerY + navArrowSize, navPaint);
                canvas.drawLine(centerX + navArrowOffset, centerY,
                        centerX + navArrowOffset - navArrowSize, centerY - navArrowSize, navPaint);
                drawRipple(canvas, centerX + navArrowOffset, centerY, buttonRadius);
            }

            // Left arrow to the previous task
            if (taskIndex > 0) {
                canvas.drawLine(centerX - navArrowOffset, centerY,
                        centerX - navArrowOffset + navArrowSize, centerY + navArrowSize, navPaint);
                canvas.drawLine(centerX - navArrowOffset, centerY,
                        centerX - navArrowOffset + navArrowSize, centerY - navArrowSize, navPaint);
                drawRipple(canvas, centerX - navArrowOffset, centerY, buttonRadius);
            }
            // Draws bottom circles for deleting and showing task details
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                // The button rectangles are rebuilt on every draw from the current centre and
                // offsets.
                RectF rightArcBounds = new RectF();
                rightArcBounds.set(centerX + detailButtonOffsetX - detailButtonArcRadius,
                        centerY + detailButtonOffsetY - detailButtonArcRadius,
                        centerX + detailButtonOffsetX + detailButtonArcRadius,
                        centerY + detailButtonOffsetY + detailButtonArcRadius);
                // Each button outline is a 180-degree arc, starting at 140 degrees on the right
                // and 220 degrees on the left, so the two half rings are mirror images.
                canvas.drawArc(rightArcBounds, 140, 180, false, ringPaint);
                canvas.drawBitmap(deleteIcon,
                        centerX + detailButtonOffsetX - detailIconShiftX / 2f - detailsIcon.getWidth() / 2,
                        centerY + detailButtonOffsetY - detailIconShiftY - detailsIcon.getHeight() / 2, blackPaint);
                drawRipple(canvas, centerX + detailButtonOffsetX - detailIconShiftX,
                        centerY + detailButtonOffsetY - detailIconShiftY, buttonRadius);

                RectF leftArcBounds = new RectF();
                leftArcBounds.set(centerX - detailButtonOffsetX - detailButtonArcRadius,
                        centerY + detailButtonOffsetY - detailButtonArcRadius,
                        centerX - detailButtonOffsetX + detailButtonArcRadius,
                        centerY + detailButtonOffsetY + detailButtonArcRadius);
                canvas.drawArc(leftArcBounds, 220, 180, false, ringPaint);

                canvas.drawBitmap(detailsIcon,
                        centerX - detailButtonOffsetX + detailIconShiftX - deleteIcon.getWidth() / 2,
                        centerY + detailButtonOffsetY - detailIconShiftY - deleteIcon.getHeight() / 2, blackPaint);
                drawRipple(canvas, centerX - detailButtonOffsetX + detailIconShiftX,
                        centerY + detailButtonOffsetY - detailIconShiftY, buttonRadius);
            }
        }
        drawRipple(canvas, centerX, centerY, centerRippleRadius);
    }

    /**
     * Fills the details disc with black, then restores centerPaint's background colour, which
     * drawArcHighlight and drawAskNotification use.
     */
    public void drawCenterCircle(Canvas canvas) {
        centerPaint.setColor(Color.BLACK);
        canvas.drawCircle(centerX, centerY, detailsCircleRadius, centerPaint);
        centerPaint.setColor(backgroundColor);
    }

    /**
     * A change of mode in either direction clears the selection and returns to MAIN. Leaving
     * ambient starts a new session id, keeps the ambient look briefly and logs the session start;
     * entering ambient logs the end under the old id.
     */
    public void setAmbient(boolean ambient) {
        this.ambient = ambient;
        taskIndex = -1;
        screen = Screen.MAIN;
        if (!ambient) {
            sessionId = Calendar.getInstance().getTimeInMillis();
            scheduleAmbientRefresh();
            sendAuditEvent(WearAuditAction.WATCH_FACE_SESSION_STARTED);
        } else {
            sendAuditEvent(WearAuditAction.WATCH_FACE_SESSION_ENDED);
        }
    }

    /**
     * Anti-aliased paint in the given colour; a null typeface leaves the platform default.
     */
    public Paint createTextPaint(int defaultInteractiveColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(defaultInteractiveColor);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Draws 60 ticks, making every fifth one longer, thicker and brighter, and skips quarter-hour
     * ticks when shouldDrawColons is set. Ticks next to the hour after the window end are shaded:
     * a window ending in hour 0 gives hour 1 and shades ticks 1 to 9. For hour 12 the range wraps
     * past 0 (start 55, end 5), so the first test matches nothing and the second shades ticks 1 to
     * 4.
     */
    protected void drawMinuteTicks(Canvas canvas, boolean shouldDrawColons) {
        // Ticks around the hour that ends the ten hour window are shaded
        int hour = windowEndCalendar.get(Calendar.HOUR) + 1;
        int hourShadowTickStart = Math.abs((hour * 5 - 5) % 60);
        int hourShadowTickEnd = (hour * 5 + 5) % 60;
        for (int i = 0; i < 60; i++) {
            if (shouldDrawColons && (i % 15) == 0) {
                // don't draw colons where ticks should be.
                continue;
            }

            // The radii come from centerX, so the ticks sit against the edges of the view.
            float innerTickRadius = centerX - minorTickMargin - minorTickLength;
            float outerTickRadius = centerX - minorTickMargin;
            minorTickPaint.setColor(Color.WHITE);
            minorTickPaint.setStrokeWidth(minorTickWidth);
            minorTickPaint.setAlpha((int) (alphaFactor * 80));
            // Ticks are 6 degrees apart. x uses sin and y uses -cos, so tick 0 points to twelve
            // o'clock and the count runs clockwise.
            float tickRot = (float) (i * Math.PI * 2 / 60);
            if (i % 5 == 0) {
                innerTickRadius = centerX - majorTickMargin - majorTickLength;
                outerTickRadius = centerX - majorTickMargin;
                minorTickPaint.setStrokeWidth(majorTickWidth);
                minorTickPaint.setAlpha((int) (alphaFactor * 120));
            }

            if ((i > hourShadowTickStart && i < hourShadowTickEnd) ||
                    (hour == 12 && i > 0 && i < hourShadowTickEnd)) {
                minorTickPaint.setColor(Color.DKGRAY);
                minorTickPaint.setAlpha((int) (alphaFactor * 120));
            }

            float innerX = (float) Math.sin(tickRot) * innerTickRadius;
            float innerY = (float) -Math.cos(tickRot) * innerTickRadius;
            float outerX = (float) Math.sin(tickRot) * outerTickRadius;
            float outerY = outerTickRadius * (float) -Math.cos(tickRot);
            canvas.drawLine(centerX + innerX, centerY + innerY,
                    centerX + outerX, centerY + outerY, minorTickPaint);
        }
    }

    /**
     * SXI text appears only while connected and when the data has lines.
     */
    public void drawSxiLines(Canvas canvas) {
        if (connectionStatus == ConnectionStatus.CONNECTED && wearData != null && wearData.getSxiLines() != null
                && wearData.getSxiLines().size() > 0) {
            final float bodyX = centerX;
            final List<SXILineData> lines = wearData.getSxiLines();
            if (lines != null && lines.size() > 0) {
                drawSxiLinesText(canvas, bodyX, lines);
            }
        }
    }

    protected void drawSxiLinesText(Canvas canvas, float bodyX, List<SXILineData> lines) {
        // Lines slide up while fading in
        float startY = (1 - alphaFactor) * sxiSlideDistance;

        // SXI lines
        if (lines.get(0) != null && lines.get(0).text != null) {
            String line1 = lines.get(0).text;
            textPaint.setTextSize(sxiLine1TextSize);
            textPaint.setColor(wearConfigColor);
            textPaint.setTypeface(robotoRegularTypeface);
            float text1Length = textPaint.measureText(line1);
            if (text1Length > sxiLine1MaxWidth) {
                int index = (int) (sxiLine1MaxWidth / (text1Length / line1.length())) - 2;
                if (index > 0) {
                    line1 = line1.substring(0, index) + "..";
                    text1Length = textPaint.measureText(line1);
                }
            }
            float text1X = bodyX - text1Length / 2;
            // The vertical positions add the offsets to bodyX, the horizontal centre passed in.
            float text1Y = sxiLine1Offset + bodyX + startY;
            textPaint.setAlpha((int) (alphaFactor * 255));
            canvas.drawText(line1, text1X, text1Y, textPaint);
        }

        if (lines.size() > 1 && lines.get(1) != null && lines.get(1).text != null) {
            String line2 = lines.get(1).text;
            textPaint.setColor(fontColor);
            if (lines.get(1).type == SXILineType.H) {
                textPaint.setTypeface(robotoRegularTypeface);
            } else {
                textPaint.setTypeface(robotoLightTypeface);
            }
            textPaint.setTextSize(sxiLine2TextSize);
            float text2Length = textPaint.measureText(line2);
            if (text2Length > sxiLine2MaxWidth) {
                int index = (int) (sxiLine2MaxWidth / (text2Length / line2.length())) - 2;
                if (index > 0) {
                    line2 = line2.substring(0, index) + "..";
                    text2Length = textPaint.measureText(line2);
                }
            }
            float text2X = bodyX - text2Length / 2;
            float text2Y = sxiLine2Offset + bodyX + startY;
            textPaint.setAlpha((int) (alphaFactor * 255));
            canvas.drawText(line2, text2X, text2Y, textPaint);
        }

        if (lines.size() > 2 && lines.get(2) != null && lines.get(2).text != null) {
            String line3 = lines.get(2).text;
            textPaint.setColor(sxiLine3Color);
            textPaint.setTextSize(sxiLine3TextSize);
            if (lines.get(2).type == SXILineType.H) {
                textPaint.setTypeface(robotoRegularTypeface);
            } else {
                textPaint.setTypeface(robotoLightTypeface);
            }
            float text3Length = textPaint.measureText(line3);
            if (text3Length > sxiLine3MaxWidth) {
                int index = (int) (sxiLine3MaxWidth / (text3Length / line3.length())) - 2;
                if (index > 0) {
                    line3 = line3.substring(0, index) + "..";
                    text3Length = textPaint.measureText(line3);
                }
            }
            float text3X = bodyX - text3Length / 2;
            float text3Y = sxiLine3Offset + bodyX + startY;
            textPaint.setAlpha((int) (alphaFactor * 255));
            canvas.drawText(line3, text3X, text3Y, textPaint);
        }

        if (lines.size() > 3 && lines.get(3) != null && lines.get(3).text != null) {
            String line4 = lines.get(3).text;
            textPaint.setColor(smallFontColor);
            textPaint.setTextSize(sxiLine4TextSize);
            textPaint.setTypeface(robotoLightTypeface);
            float text4Length = textPaint.measureText(line4);
            if (text4Length > sxiLine4MaxWidth) {
                int index = (int) (sxiLine4MaxWidth / (text4Length / line4.length())) - 2;
                if (index > 0) {
                    line4 = line4.substring(0, index) + "..";
                    text4Length = textPaint.measureText(line4);
                }
            }
            float text4X = bodyX - text4Length / 2;
            float text4Y = startY + (sxiLine4Offset + bodyX);
            textPaint.setAlpha((int) (alphaFactor * 255));
            canvas.drawText(line4, text4X, text4Y, textPaint);
        }
    }

    /**
     * A filled dot covered by a small accent dot. ripplePaint is set back to white so that later
     * ripples keep their colour.
     */
    protected void drawCenterHand(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, centerDotRadius, ripplePaint);
        ripplePaint.setColor(wearConfigColor);
        canvas.drawCircle(centerX, centerY, centerDotInnerRadius, ripplePaint);
        ripplePaint.setColor(Color.WHITE);
    }

    /**
     * Shows the month name from DateFormatSymbols of the default locale above the day number, both
     * centred.
     */
    public void drawDate(Canvas canvas) {
        int month = nowCalendar.get(Calendar.MONTH);
        // getShortMonths is indexed by Calendar.MONTH, which counts from 0.
        String monthText = new DateFormatSymbols().getShortMonths()[month];
        float monthLength = datePaint.measureText(monthText);
        canvas.drawText(monthText, centerX - monthLength / 2, centerY - monthTextOffset, datePaint);
        String dateText = String.valueOf(nowCalendar.get(Calendar.DAY_OF_MONTH));
        float dateLength = datePaint.measureText(dateText);
        canvas.drawText(dateText, centerX - dateLength / 2, centerY - dayTextOffset, datePaint);
    }

    /**
     * The second hand moves smoothly: 15.5 seconds gives 93 degrees. With no tasks it is a full
     * hand with a tail; otherwise it is a short tick from 145 to 155 pixels out in a 320-pixel
     * view, beyond the 128-pixel task ring.
     */
    protected void drawSecondHand(Canvas canvas) {
        if (!ambient) {
            float secondsRotation = (nowCalendar.get(Calendar.SECOND)
                    + nowCalendar.get(Calendar.MILLISECOND) / 1000f) * 6f;
            canvas.save();
            canvas.rotate(secondsRotation, centerX, centerY);
            if (noTasks) {
                secondHandPaint.setStrokeWidth(secondHandWidth);
                canvas.drawLine(centerX, centerY + secondHandTail,
                        centerX, centerY - secondHandLength, secondHandPaint);
            } else {
                secondHandPaint.setStrokeWidth(secondTickWidth);
                canvas.drawLine(centerX, centerY - secondTickOffset,
                        centerX, centerY - secondTickOffset - secondTickLength, secondHandPaint);
            }
            canvas.restore();
        }
    }

    /**
     * The hour angle includes minutes: 14:30 gives 2 × 30 + 15 = 75 degrees, and the minute hand
     * 180. Each hand is a wide white stroke with a narrower dark stroke on top, leaving a white
     * outline. The minute rotation is applied as a difference because canvas rotations accumulate
     * until restore.
     */
    public void drawHourMinuteHands(Canvas canvas) {
        final float minuteRotation = nowCalendar.get(Calendar.MINUTE) * 6f;
        final float hourRotation = nowCalendar.get(Calendar.HOUR) * 30
                + nowCalendar.get(Calendar.MINUTE) / 2f;
        canvas.save();
        // Draws the WHITE big line
        handPaint.setStrokeWidth(handWidth);
        canvas.rotate(hourRotation, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY - hourHandLength, handPaint);
        // Draws the small BLACK line on top of it
        handPaint.setStrokeWidth(handInnerWidth);
        // The inner stroke is black in ambient mode and the inner disc's colour otherwise, so the
        // hand looks hollow against either background.
        handPaint.setColor(ambient ? Color.BLACK : Color.parseColor("#202123"));
        canvas.drawLine(centerX, centerY, centerX, centerY - hourHandInnerLength, handPaint);
        handPaint.setColor(Color.WHITE);

        // draws arrow head
        handPaint.setStrokeWidth(handWidth);

        // An arrow head on the hour hand's line at arrowDistance marks the current hour on the
        // ring. It is drawn in the rotated frame, so it follows the hand.
        if (!ambient && !noTasks) {
            PointF topPoint = new PointF(centerX, centerY - arrowDistance);
            PointF leftPoint = new PointF(centerX + arrowSize / 2f, centerY - arrowDistance + arrowSize);
            PointF rightPoint = new PointF(centerX - arrowSize / 2f, centerY - arrowDistance + arrowSize);
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(centerX, centerY - arrowDistance);
            path.lineTo(leftPoint.x, leftPoint.y);
            path.lineTo(rightPoint.x, rightPoint.y);
            path.lineTo(topPoint.x, topPoint.y);
            path.close();
            canvas.drawPath(path, handPaint);
        }

        // Draws the WHITE big line
        canvas.rotate(minuteRotation - hourRotation, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY - minuteHandLength, handPaint);

        // Draws the small BLACK line on top of it
        handPaint.setStrokeWidth(handInnerWidth);
        handPaint.setColor(!ambient ? Color.parseColor("#202123") : Color.BLACK);
        canvas.drawLine(centerX, centerY, centerX, centerY - minuteHandInnerLength, handPaint);
        handPaint.setColor(Color.WHITE);
        // Restores the canvas to its original orientation
        canvas.restore();
    }

    /**
     * Draws 12, 3, 6 and 9, greying the one that equals the hour after the window end when there
     * are tasks. The labels use a smaller radius and larger text when there are no tasks.
     */
    protected void drawHourNumbers(Canvas canvas) {
        // HOUR runs from 0 to 11, so adding 1 gives "1" to "12"; a window ending in HOUR 11 gives
        // "12" and greys the top number.
        String hour = String.valueOf(windowEndCalendar.get(Calendar.HOUR) + 1);
        float size = hourNumberSize;
        float x;

        if (noTasks) {
            size = hourNumberSizeNoTasks;
            hourNumberPaint.setTextSize(hourNumberSizeNoTasks);
            x = hourNumberRadiusNoTasks;
        } else {
            hourNumberPaint.setTextSize(hourNumberSize);
            x = hourNumberRadius;
        }
        // draws 12,6,9,3 numbers to clock face
        float length = hourNumberPaint.measureText("12");
        if (!noTasks && hour.equals("12")) {
            hourNumberPaint.setColor(Color.DKGRAY);
        } else {
            hourNumberPaint.setColor(Color.WHITE);
        }
        canvas.drawText("12", centerX - length / 2, centerY - x, hourNumberPaint);

        length = hourNumberPaint.measureText("6");
        if (!noTasks && hour.equals("6")) {
            hourNumberPaint.setColor(Color.DKGRAY);
        } else {
            hourNumberPaint.setColor(Color.WHITE);
        }
        canvas.drawText("6", centerX - length / 2, centerY + x + size / 1.5f, hourNumberPaint);

        length = hourNumberPaint.measureText("3");
        if (!noTasks && hour.equals("3")) {
            hourNumberPaint.setColor(Color.DKGRAY);
        } else {
            hourNumberPaint.setColor(Color.WHITE);
        }
        // 3 and 9 are pushed sideways by their own width and lowered by a third of the text size,
        // so they sit level with the centre.
        canvas.drawText("3", length * 0.5f + (centerX + x), centerY + size / 3f, hourNumberPaint);

        length = hourNumberPaint.measureText("9");
        if (!noTasks && hour.equals("9")) {
            hourNumberPaint.setColor(Color.DKGRAY);
        } else {
            hourNumberPaint.setColor(Color.WHITE);
        }
        canvas.drawText("9", centerX - x - length * 1.5f, size / 3f + centerY, hourNumberPaint);
    }

    /**
     * Stores the notification and prepares its picture. A profile image is decoded and
     * circle-cropped; without one, a drawable is chosen by ask type, with the be image as default,
     * and valueOf throws for an unknown type name. Passing null keeps the old picture, but
     * drawAskNotification draws nothing without a notification.
     */
    public void setAskNotification(WearAskNotification askNotification) {
        this.askNotification = askNotification;

        if (this.askNotification != null) {
            Bitmap askBitmap;
            if (this.askNotification.getAskProfilePic() != null) {
                askBitmap = GraphicsUtils.circleCrop(BitmapFactory.decodeByteArray(
                        this.askNotification.getAskProfilePic(), 0, this.askNotification.getAskProfilePic().length));
            } else {
                int resId = DrawableRes.bucket_ask_user_be;

                switch (WearTaskType.valueOf(this.askNotification.getAskType())) {
                    case BE_TASK:
                        resId = DrawableRes.bucket_ask_user_be;
                        break;
                    case CALL_TASK:
                        resId = DrawableRes.bucket_ask_user_call;
                        break;
                    case DO_TASK:
                        resId = DrawableRes.bucket_ask_user_do;
                        break;
                    default:
                        break;
                }

                askBitmap = BitmapFactory.decodeResource(getResources(), resId);
            }
            // The scale is taken from the width alone, so the picture is askProfileSize wide and
            // keeps its aspect ratio.
            float scale = askProfileSize / askBitmap.getWidth();
            askProfileBitmap = Bitmap.createScaledBitmap(askBitmap,
                    (int) (askBitmap.getWidth() * scale),
                    (int) (scale * askBitmap.getHeight()), true);
        }
    }

    /**
     * Covers the face with a nearly opaque disc and shows the picture, the title, a two-line body
     * and decline and accept buttons. The body is split on spaces and packed greedily into lines
     * up to askMaxWidth, 210 pixels in a 320-pixel view.
     */
    protected void drawAskNotification(Canvas canvas) {
        if (askNotification != null) {
            centerPaint.setAlpha(242);
            canvas.drawCircle(centerX, centerY, overlayRadius, centerPaint);
            centerPaint.setAlpha(255);
            if (askProfileBitmap != null) {
                float askProfileBitmapLeft = centerX - askProfileBitmap.getWidth() / 2;
                float askProfileBitmapTop = centerY - askProfileOffset - askProfileBitmap.getHeight();
                canvas.drawBitmap(askProfileBitmap, askProfileBitmapLeft, askProfileBitmapTop, blackPaint);
            }

            String title = askNotification.getAskTitle();

            float titleWidth = textPaint.measureText(title);
            if (titleWidth >= askMaxWidth) {
                int index = (int) (askMaxWidth / (titleWidth / title.length())) - 2;
                if (index > 0) {
                    title = title.substring(0, index) + "..";
                }
            }

            // The body's words are wrapped over two lines
            String messageLine1 = "";
            String messageLine2 = "";
            String[] messageWords = askNotification.getAskBody().split(" ");
            int text2Length = 0;
            int text1Length = 0;
            // Once a word lands on line two, later words never return to line one, and the first
            // word that does not fit on line two ends the body with "..".
            for (int i = 0; i < messageWords.length; i++) {
                float wordLength = textPaint.measureText(messageWords[i]);
                if (messageLine2.isEmpty() && text1Length + wordLength < askMaxWidth) {
                    messageLine1 += messageWords[i] + " ";
                    text1Length += wordLength;
                } else if (text2Length + wordLength < askMaxWidth) {
                    messageLine2 += messageWords[i] + " ";
                    text2Length += wordLength;
                } else {
                    messageLine2 += "..";
                    break;
                }
            }
            textPaint.setTypeface(robotoLightTypeface);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(askTitleTextSize);
            float titleLength = textPaint.measureText(title);
            canvas.drawText(title, centerX - titleLength / 2, centerY - askTitleOffset, textPaint);
            textPaint.setTextSize(askBodyTextSize);
            textPaint.setColor(wearConfigColor);
            float messageLength = textPaint.measureText(messageLine1);
            canvas.drawText(messageLine1, centerX - messageLength / 2, centerY, textPaint);
            textPaint.setTextSize(askBodyTextSize);
            textPaint.setColor(wearConfigColor);
            float message2Length = textPaint.measureText(messageLine2);
            canvas.drawText(messageLine2, centerX - message2Length / 2, centerY + askBodyLineOffset, textPaint);

            drawSecondaryConfirmButton(canvas, closeIcon, "decline", true);
            drawSecondaryConfirmButton(canvas, acceptIcon, "accept", false);
        }
    }

    /**
     * Shown only when no ask notification is open and the link is connected.
     */
    protected void drawAddButton(Canvas canvas) {
        if (askNotification == null && connectionStatus == ConnectionStatus.CONNECTED) {
            float x = centerX - addIcon.getWidth() / 2;
            float y = centerY - addButtonOffset - addIcon.getHeight();
            canvas.drawBitmap(addIcon, x, y, blackPaint);
            // The ripple centres on the icon. handleMainTouch tests taps around the icon's bottom
            // edge at centerY - addButtonOffset, using the same radius as this ripple.
            drawRipple(canvas, centerX, centerY - addButtonOffset - addIcon.getHeight() / 2, centerRippleRadius);
        }
    }

    /**
     * True only for a travel task linked to the "work_routine_stay" entry.
     */
    private boolean isWorkRoutineTravel(WearTask task) {
        boolean isWorkRoutine = false;
        if (task.getType() == WearTaskType.TRAVEL_TASK) {
            String relatedTravelTaskId = task.getRelatedTravelTaskId();
            if (relatedTravelTaskId != null && relatedTravelTaskId.equals("work_routine_stay")) {
                isWorkRoutine = true;
            }
        }
        return isWorkRoutine;
    }

    /**
     * 24-hour HH:mm in the default time zone; a time of 0 or less gives "NA".
     */
    private String formatClock(long time) {
        return time > 0L ? new SimpleDateFormat("HH:mm", Locale.US).format(time) : "NA";
    }

    /**
     * Unlike isWorkRoutineTravel, this accepts either the task's own id or its related travel id
     * being "work_routine_stay", whatever the task type.
     */
    private boolean isWorkRoutineSelected() {
        WearTask task = null;
        if (tasks != null
                && taskIndex != -1
                && tasks.size() - 1 >= taskIndex) {
            task = tasks.get(taskIndex);
        }
        if (task != null) {
            String id = task.getId();
            String relatedTravelTaskId = task.getRelatedTravelTaskId();
            if ((relatedTravelTaskId != null && relatedTravelTaskId.equals("work_routine_stay"))
                    || (id != null && id.equals("work_routine_stay"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses draw the main face here. onDraw calls it for MAIN, and drawSxiButtons calls it
     * for the layer under the buttons.
     */
    protected abstract void drawMainScreen(Canvas canvas);
}
