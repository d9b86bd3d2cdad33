/*
 * Drives a canvas watch face on a wearable by wiring system callbacks, broadcasts and complication
 * updates into a single TlcWatchAbsView that does the layout, drawing and touch handling. The
 * engine builds its WearCallback and reads complication ids from the view, then onCreate registers
 * four broadcast receivers and sets up three complication drawables. Data, ask notifications and
 * config broadcasts are pushed to the view and followed by a redraw. While the face is visible and
 * not in ambient mode, a handler redraws on a 50 ms grid. Taps go first to a complication under
 * the touch point and otherwise to the view.
 */
package com.intel.wearable.tlc.common.view;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;

import com.google.gson.Gson;
import com.intel.wearable.tlc.common.ComplicationFactory;
import com.intel.wearable.tlc.common.WearCallback;
import com.intel.wearable.tlc.weardata.WearAskNotification;
import com.intel.wearable.tlc.weardata.WearData;
import com.bratatia.resources.AppResources;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the WearCallback and a teardown hook. The complication maps and ids live on
 * the service but are filled and read only by the engine.
 */
public abstract class AbstractWearWatchFaceService extends CanvasWatchFaceService {

    /**
     * Latest ComplicationData per complication id, stored by onComplicationDataUpdate and read for
     * hit testing and taps. It stays null until initializeComplications runs on API 24 or later.
     */
    private SparseArray<ComplicationData> complicationData;
    /**
     * Drawables created in initializeComplications under keys 0, 1 and 2, then sized in
     * onSurfaceChanged and fed data by complication id.
     */
    private SparseArray<ComplicationDrawable> complicationDrawables;

    /**
     * Copied from view.isReady() in the engine constructor. It gates ambient propagation,
     * complication bounds and hit testing.
     */
    public boolean complicationsSupported;
    private int[] complicationIds;

    /**
     * Called once per engine construction. The result is attached to the base context and handed
     * to the view.
     */
    protected abstract WearCallback createWatchUtils();
    /**
     * Invoked from the engine's onDestroy after the callback is disconnected and before receivers
     * are unregistered.
     */
    protected abstract void initFace();


    /**
     * Owns the view and the callback, and routes every framework callback either to the view or to
     * the complication drawables.
     */
    public class WatchFaceEngine extends CanvasWatchFaceService.Engine {

        final WearCallback utils;
        final TlcWatchAbsView view;

        /**
         * Update rate in milliseconds for interactive mode.
         */
        final long updateIntervalMs = TimeUnit.MILLISECONDS.toMillis(50L);

        /**
         * Guards against double registration, because unregistering a receiver that is not
         * registered throws IllegalArgumentException.
         */
        boolean receiversRegistered = false;

        boolean inAmbientMode;
        boolean lowBitAmbient;

        Calendar calendar;
        Calendar secondCalendar;

        WearData data;
        WearAskNotification askNotification;

        /**
         * Registers the time zone, data, ask-notification and config receivers on the service
         * context, at most once until unregisterReceivers runs.
         */
        void registerReceivers() {
            if (!receiversRegistered) {
                receiversRegistered = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                AbstractWearWatchFaceService.this.registerReceiver(timeZoneReceiver, filter);
                filter = new IntentFilter("com.intel.wearable.tlc.DATA_UPDATE");
                AbstractWearWatchFaceService.this.registerReceiver(dataReceiver, filter);
                filter = new IntentFilter("com.intel.wearable.tlc.ASK_NOTIFICATION");
                AbstractWearWatchFaceService.this.registerReceiver(askReceiver, filter);
                filter = new IntentFilter("com.intel.wearable.tlc.CONFIG_UPDATE");
                AbstractWearWatchFaceService.this.registerReceiver(configReceiver, filter);
            }
        }

        void unregisterReceivers() {
            if (receiversRegistered) {
                receiversRegistered = false;
                AbstractWearWatchFaceService.this.unregisterReceiver(timeZoneReceiver);
                AbstractWearWatchFaceService.this.unregisterReceiver(dataReceiver);
                AbstractWearWatchFaceService.this.unregisterReceiver(configReceiver);
                AbstractWearWatchFaceService.this.unregisterReceiver(askReceiver);
            }
        }

        /**
         * Has to run before onCreate, since initializeComplications sizes its maps from
         * complicationIds set here.
         */
        public WatchFaceEngine(TlcWatchAbsView view) {
            utils = createWatchUtils();
            // The callback gets the base context and a null second argument before the view
            // receives it, so the view sees an attached instance.
            utils.attach(AbstractWearWatchFaceService.this.getBaseContext(),null);
            this.view = view;
            this.view.setUtils(utils);
            // These are outer-service fields, so each new engine overwrites the values a previous
            // engine left.
            complicationsSupported = view.isReady();
            complicationIds = this.view.getComplicationIds();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // The style hides the system clock because the view draws the time, and accepts taps
            // so onTapCommand is delivered.
            WatchFaceStyle style = new WatchFaceStyle.Builder(AbstractWearWatchFaceService.this)
                    .setCardPeekMode(1)
                    .setAmbientPeekMode(1)
                    .setBackgroundVisibility(0)
                    .setHotwordIndicatorGravity(Gravity.TOP)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build();
            setWatchFaceStyle(style);
            registerReceivers();
            calendar = Calendar.getInstance();
            secondCalendar = Calendar.getInstance();
            // The callback receives a true flag here and on time zone changes. The periodic tick
            // sends false instead.
            utils.onFlag(true);
            // Below API 24 this only logs, which leaves both complication maps null.
            initializeComplications(getBaseContext());
        }

        @Override
        public void onDestroy() {
            // Message what 0 is MSG_UPDATE_TIME. Removing it stops the redraw chain so no tick
            // runs after teardown.
            updateHandler.removeMessages(0);
            utils.disconnect();
            initFace();
            unregisterReceivers();
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // Ambient mode gets no handler ticks, so this once-a-minute tick is what redraws the
            // face there.
            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // The zone may have changed while the face was hidden, so both calendars are re-synced
            // before the timer is re-evaluated.
            if (visible) {
                calendar.setTimeZone(TimeZone.getDefault());
                secondCalendar.setTimeZone(TimeZone.getDefault());
            }
            updateTimer();
        }


        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // The view is updated and redrawn only on a real change. The drawables and the timer
            // are updated on every call.
            if (this.inAmbientMode != inAmbientMode) {
                this.inAmbientMode = inAmbientMode;
                view.setAmbient(this.inAmbientMode);
                invalidate();
            }
            if (complicationsSupported) {
                // Each id is looked up directly in complicationDrawables, so every id from the
                // view needs a drawable stored under that key.
                for (int complicationId : complicationIds) {
                    ComplicationDrawable complicationDrawable = complicationDrawables.get(complicationId);
                    complicationDrawable.setInAmbientMode(this.inAmbientMode);
                }
            }
            // Entering ambient makes shouldUpdate false, so this cancels the 50 ms ticks. Leaving
            // ambient restarts them.
            updateTimer();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Complications take priority over the view: the view only gets a tap that does not
            // land on an active complication.
            int complicationId = findComplicationAt(x, y);
            if (complicationId != -1) {
                handleComplicationTap(complicationId);
            } else {
                view.handleTouch(tapType, x, y, eventTime);
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            view.draw(canvas);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.d("WEAR_AbstractWear...", "complication - onSurfaceChanged: ");
            view.measure(width, height);
            view.layout(0, 0, width, height);

            // All three positions are derived from the width alone. With width 400: offset 100,
            // radius 90, half width 45, center 200, leftOffset 55, up 155. The left rect is
            // (49,155,139,245), the center rect (155,155,245,245) and the right rect
            // (261,155,351,245), each 90 high with a border radius of 45.
            if (complicationsSupported && complicationDrawables != null) {
                if (complicationDrawables.size() > 0) {
                    int complicationsOffset = width / 4;
                    int radius_size = (int) (complicationsOffset * 0.9);
                    int widthHeight_size = radius_size / 2;
                    // Left and right rects are pushed 6 px outward, away from the center, to leave
                    // a gap between the three slots.
                    int complicationsSpace = 6;
                    int center = width / 2;
                    int leftOffset = ((center - radius_size) / 2);
                    int up = center - radius_size / 2;
                    Rect leftBounds =
                            new Rect(
                                    leftOffset - complicationsSpace,
                                    up,
                                    leftOffset + radius_size - complicationsSpace,
                                    up + radius_size);
                    // Key 0 gets the left rect.
                    ComplicationDrawable complicationDrawable = complicationDrawables.get(0);
                    complicationDrawable.setBounds(leftBounds);
                    complicationDrawable.setBorderRadiusActive(leftBounds.height() / 2);

                    Rect centerBounds =
                            new Rect(
                                    center - widthHeight_size,
                                    up,
                                    center + widthHeight_size,
                                    up + radius_size);

                    // The center rect goes to the drawable stored under key 2.
                    ComplicationDrawable centerComplicationDrawable = complicationDrawables.get(2);
                    centerComplicationDrawable.setBounds(centerBounds);
                    centerComplicationDrawable.setBorderRadiusActive(centerBounds.height() / 2);

                    Rect rightBounds =
                            new Rect(
                                    (center + leftOffset) + complicationsSpace,
                                    up,
                                    (center + leftOffset + radius_size) + complicationsSpace,
                                    up + radius_size);

                    // The right rect goes to the drawable stored under key 1.
                    ComplicationDrawable rightComplicationDrawable = complicationDrawables.get(1);
                    rightComplicationDrawable.setBounds(rightBounds);
                    rightComplicationDrawable.setBorderRadiusActive(rightBounds.height() / 2);

                    Log.d(
                            "WEAR_AbstractWear...",
                            "onSurfaceChanged: setBounds - leftBounds:" + leftBounds.toString());
                    Log.d(
                            "WEAR_AbstractWear...",
                            "onSurfaceChanged: setBounds - centerBounds:" + centerBounds.toString());
                    Log.d(
                            "WEAR_AbstractWear...",
                            "onSurfaceChanged: setBounds - rightBounds:" + rightBounds.toString());
                }
            }
        }

        private void initializeComplications(Context context) {
            Log.d("WEAR_AbstractWear...", "complication - initializeComplications: ");

            // Complication drawables require API 24, so older devices keep complications off
            // without failing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.w("WEAR_AbstractWear...", "initializeComplications() - targets API must be 24 or higher,");
            } else {
                complicationData = new SparseArray<>(complicationIds.length);
                complicationDrawables = new SparseArray<>(complicationIds.length);

                if (complicationIds.length > 0) {
                    // All three drawables are inflated from the same style resource. Position
                    // comes only from the bounds set in onSurfaceChanged.
                    ComplicationDrawable leftComplicationDrawable =
                            (ComplicationDrawable)
                                    ComplicationFactory.getDrawable(context,
                                            AppResources.DrawableRes.custom_complication_styles);
                    leftComplicationDrawable.setContext(context);

                    ComplicationDrawable centerComplicationDrawable =
                            (ComplicationDrawable)
                                    ComplicationFactory.getDrawable(context,AppResources.DrawableRes.custom_complication_styles);
                    centerComplicationDrawable.setContext(context);

                    ComplicationDrawable rightComplicationDrawable =
                            (ComplicationDrawable)
                                    ComplicationFactory.getDrawable(context,AppResources.DrawableRes.custom_complication_styles);
                    rightComplicationDrawable.setContext(context);

                    complicationDrawables.put(0, leftComplicationDrawable);

                    complicationDrawables.put(1, centerComplicationDrawable);

                    complicationDrawables.put(2, rightComplicationDrawable);

                    // After this call the system begins delivering onComplicationDataUpdate for
                    // these ids.
                    setActiveComplications(complicationIds);
                }
            }
        }

        @Override
        public void onComplicationDataUpdate(
                int complicationId, ComplicationData complicationData) {

            Log.d("WEAR_AbstractWear...", "onComplicationDataUpdate() id: " + complicationId);

            // The data is cached for hit testing and tap handling and is also passed to the
            // drawable for rendering.
            AbstractWearWatchFaceService.this.complicationData.put(complicationId, complicationData);

            ComplicationDrawable complicationDrawable = complicationDrawables.get(complicationId);
            complicationDrawable.setComplicationData(complicationData);

            invalidate();
        }

        public SparseArray<ComplicationDrawable> getComplicationDrawables() {
            return complicationDrawables;
        }

        /**
         * Returns the first id, in array order, whose drawable bounds contain the point. It
         * returns -1 when complications are off, no ids exist, the view is not on its MAIN screen,
         * or nothing matches. Slots with missing, inactive, unconfigured or empty data never
         * match.
         */
        private int findComplicationAt(int x, int y) {
            if (!complicationsSupported) return -1;


            if (complicationIds.length > 0 && view.screen == TlcWatchAbsView.Screen.MAIN) {
                long currentTimeMillis = System.currentTimeMillis();
                for (int complicationId: complicationIds) {
                    ComplicationData data = complicationData.get(complicationId);
                    if (data != null
                            && data.isActive(currentTimeMillis)
                            && data.getType() != ComplicationData.TYPE_NOT_CONFIGURED
                            && data.getType() != ComplicationData.TYPE_EMPTY) {
                        ComplicationDrawable drawable = complicationDrawables.get(complicationId);
                        Rect bounds = drawable.getBounds();
                        // Zero-width bounds mean onSurfaceChanged has not yet sized this drawable,
                        // so the slot is skipped and logged.
                        if (bounds.width() > 0) {
                            if (bounds.contains(x, y)) {
                                return complicationId;
                            }
                        } else {
                            Log.e("WEAR_AbstractWear...", "Not a visible complication id: " + complicationId);
                        }
                    }
                }
            }
            return -1;
        }

        /**
         * Fires the complication's tap PendingIntent if it has one. Otherwise, for NO_PERMISSION
         * data, it opens the system permission helper for this service's component. Any other data
         * without a tap action does nothing.
         */
        private void handleComplicationTap(int complicationId) {
            Log.d("WEAR_AbstractWear...", "onComplicationTap()");
            ComplicationData complicationData = AbstractWearWatchFaceService.this.complicationData.get(complicationId);
            if (complicationData != null) {
                if (complicationData.getTapAction() != null) {
                    try {
                        complicationData.getTapAction().send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("WEAR_AbstractWear...", "onComplicationTap() tap action error: " + e);
                    }
                } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
                    // Watch face does not have permission to receive complication data, so launch
                    // permission request.
                    ComponentName componentName =
                            new ComponentName(
                                    getApplicationContext(),
                                    AbstractWearWatchFaceService.this.getClass());
                    Intent permissionRequestIntent =
                            ComplicationHelperActivity.createPermissionRequestHelperIntent(
                                    getApplicationContext(), componentName);
                    startActivity(permissionRequestIntent);
                }
            } else {
                Log.d("WEAR_AbstractWear...", "No PendingIntent for complication " + complicationId + ".");
            }
        }

        /**
         * Starts the {@link #updateHandler} timer if it should be running and isn't currently or
         * stops it if it shouldn't be running but currently is.
         */
        void updateTimer() {
            // Clearing first keeps at most one pending tick, so repeated calls never start
            // parallel redraw chains.
            updateHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldUpdate()) {
                updateHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #updateHandler} timer should be running. The timer
         * should only run in active mode.
         */
        boolean shouldUpdate() {
            return isVisible() && !isInAmbientMode();
        }

        static final int MSG_UPDATE_TIME = 0;

        /**
         * Handle updating the time periodically in interactive mode.
         */
        final Handler updateHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        // The redraw always happens. Scheduling the next tick depends on
                        // visibility and ambient state at this moment, so the chain ends by
                        // itself.
                        invalidate();
                        if (shouldUpdate()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns ticks to multiples of 50 ms. At a clock of 1234 ms, 1234 % 50
                            // = 34, so the delay is 16 and the next tick lands at 1250.
                            long delayMs = updateIntervalMs - (timeMs % updateIntervalMs);
                            updateHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                            utils.onFlag(false);
                        }
                        break;
                }
            }
        };

        /**
         * Re-syncs both calendars to the new default zone and signals the callback with true.
         */
        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calendar.setTimeZone(TimeZone.getDefault());
                secondCalendar.setTimeZone(TimeZone.getDefault());
                utils.onFlag(true);
            }
        };

        final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without extras leaves data unchanged but still pushes it and redraws.
                if (intent!=null && intent.getExtras()!=null) {
                    Bundle bundle = intent.getExtras();
                    String dataJson = bundle.getString("WEAR_DATA_KEY");
                    // A missing or empty WEAR_DATA_KEY string clears the data, so the view
                    // receives null.
                    if (TextUtils.isEmpty(dataJson)) {
                        data=null;
                        Log.d("WEAR_AbstractWear...","mDataReceiver onReceive() called with: mData = [" + data + "]");
                    } else {
                        Log.d("WEAR_AbstractWear...","mDataReceiver onReceive() called with: dataJson = [" + dataJson + "]");
                        data = new Gson().fromJson(dataJson,WearData.class);
                        Log.d("WEAR_AbstractWear...","mDataReceiver onReceive() called with: mData = [" + data + "]");
                    }
                }
                pushData();
                invalidate();
            }
        };

        final BroadcastReceiver askReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent!=null && intent.getExtras()!=null) {
                    Bundle bundle = intent.getExtras();
                    String dataJson = bundle.getString("WEAR_NOTIFICATION_ASK");
                    // Either an empty payload or a notification marked as a clear request removes
                    // the current ask notification.
                    if (TextUtils.isEmpty(dataJson)) {
                        askNotification = null;
                    } else {
                        WearAskNotification notification = new Gson().fromJson(dataJson,WearAskNotification.class);
                        if (notification.isClearAsk()) {
                            askNotification = null;
                        } else {
                            askNotification = notification;
                        }
                    }
                }
                pushAskNotification();
                invalidate();
            }
        };

        final BroadcastReceiver configReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries no payload. It only makes the view re-run its layout
                // before the redraw.
                pushConfig();
                invalidate();
            }
        };

    /**
     * Hands the most recently received data (possibly null) to the view. Called from dataReceiver
     * before invalidate so the next draw uses it.
     */
    void pushData() {
        view.setData(data);
    }

    void pushConfig() {
        view.relayout();
    }

    /**
     * Passes the current ask notification, or null once it has been cleared, to the view.
     */
    void pushAskNotification() {
        view.setAskNotification(askNotification);
    }


    }

}
