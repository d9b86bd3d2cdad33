/*
 * Hosts a watch-face engine in tests by acting as its SurfaceHolder. lockCanvas clears one
 * 320-pixel ARGB bitmap and hands the engine a canvas over it that records each drawText string,
 * so tests read the last frame's pixels and texts. Static helpers pair a recording phone and the
 * watch through WearableHost, and feed data either as the watch's data broadcast or as phone data
 * items. Each step drains the main looper so posted work runs. The usual order is show or start,
 * then sendData or phoneAnswers, then draw, and then inspect the frame, texts, ringPixel or size.
 */
package com.intel.wearable.tlc.common.view;

import com.intel.wearable.tlc.watchface.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableHost;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The watch's side for the face tests: shows a face's engine on a bitmap, as the watch's compositor would. */
final class FaceHost implements SurfaceHolder {
    /**
     * One size serves the bitmap, the surface change given to the engine and getSurfaceFrame, so
     * they always agree.
     */
    static final int SIZE = 320;
    final Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    /** The strings the last frame drew. */
    final List<String> texts = new ArrayList<>();
    /**
     * Both are set by start; view(), draw() and tap() need them.
     */
    AbstractWearWatchFaceService service;
    AbstractWearWatchFaceService.WatchFaceEngine engine;

    /**
     * Records what reaches the phone, for the watch's own tests: the phone program's listener
     * (WearMobileListenerService) needs the phone program's Application, which the watch's tests
     * don't load; WatchAndPhoneTest joins the two programs.
     */
    public static class Phone extends WearableListenerService {
        /**
         * Static, so it is shared across tests; only pairPhone clears it, and start alone keeps
         * earlier messages.
         */
        static final List<String> MESSAGES = new ArrayList<>();
        static byte[] lastData;

        @Override
        public void onMessageReceived(MessageEvent event) {
            lastData = event.getData();
            // Each entry is "path payload"; a null payload leaves "path " with a trailing space.
            MESSAGES.add(event.getPath() + " " + (event.getData() == null ? "" : new String(event.getData())));
        }
    }

    /** Pairs the phone (recording what reaches it) and the watch itself (its program's capabilities and listener). */
    static void pairPhone() {
        WearableHost.reset();
        Phone.MESSAGES.clear();
        // The phone advertises the verify_midu_phone_app capability and delivers messages to
        // Phone; the watch is paired with no capabilities.
        WearableHost.pair(RuntimeEnvironment.getApplication(), "phone", "Phone", new String[]{"verify_midu_phone_app"}, Phone.class);
        WearableHost.pair(RuntimeEnvironment.getApplication(), "watch", "Watch", null);
    }

    static FaceHost show(Class<? extends AbstractWearWatchFaceService> face) {
        pairPhone();
        return start(face);
    }

    /** The face's engine, shown, with the devices paired as they are. */
    static FaceHost start(Class<? extends AbstractWearWatchFaceService> face) {
        FaceHost host = new FaceHost();
        host.service = Robolectric.buildService(face).create().get();
        // The cast assumes every face service returns a WatchFaceEngine.
        host.engine = (AbstractWearWatchFaceService.WatchFaceEngine) host.service.onCreateEngine();
        // The engine gets this host as its holder, then a 320×320 surface, then visibility. The
        // idle lets the draws it posts run before the host is returned.
        host.engine.onCreate(host);
        host.engine.onSurfaceChanged(host, 0, SIZE, SIZE);
        host.engine.onVisibilityChanged(true);
        idle();
        return host;
    }

    /** The last message that reached the phone. */
    static String lastToPhone() {
        // Returns an empty string when nothing has reached the phone.
        return Phone.MESSAGES.isEmpty() ? "" : Phone.MESSAGES.get(Phone.MESSAGES.size() - 1);
    }

    static void idle() {
        // Runs only the main-looper tasks due now; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the phone's message becomes on the watch: the face's data broadcast. */
    static void sendData(String wearDataJson) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.intel.wearable.tlc.DATA_UPDATE").putExtra("WEAR_DATA_KEY", wearDataJson));
        idle();
    }

    /** The phone puts a data item with one key, as its listener service answers the watch. */
    static void phoneAnswers(String key, String value) {
        // A separate client stands for the phone; it is connected and the looper idled before
        // anything is put.
        GoogleApiClient phone = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        phone.connect();
        idle();
        // The item's path is "/phone/" plus the key, for example "/phone/WEAR_AGENDA_DATA_KEY",
        // and its map holds that same key.
        PutDataMapRequest request = PutDataMapRequest.create("/phone/" + key);
        request.getDataMap().putString(key, value);
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        idle();
    }

    /** A private layout size of the face's view. */
    float size(String name) throws Exception {
        // getDeclaredField finds only fields declared in TlcWatchAbsView itself, and throws
        // NoSuchFieldException for any other name.
        java.lang.reflect.Field f = TlcWatchAbsView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(view());
    }

    Bitmap draw() {
        // Invalidating and idling makes the engine draw through lockCanvas into frame. The same
        // bitmap is returned every time, so a caller keeping one frame must copy it.
        engine.invalidate();
        idle();
        return frame;
    }

    TlcWatchAbsView view() {
        return engine.view;
    }

    /** The frame's pixels on the task ring at the clock position of a time: on the arc's centre line and 3 px out. */
    String ringPixel(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calendar.HOUR runs 0–11, giving 30° per hour plus 0.5° per minute, clockwise from 12;
        // for 3:30 that is 90 + 15 = 105°.
        double a = Math.toRadians(c.get(java.util.Calendar.HOUR) * 30 + c.get(java.util.Calendar.MINUTE) / 2.0);
        TlcWatchAbsView v = view();
        // the elegant face's task arc is two-toned, and either tone can match the window ring's
        // colour at some times of day
        StringBuilder pixels = new StringBuilder();
        for (float r : new float[]{v.arcRadius, v.arcRadius + 3}) {
            // x = centre + r·sin a and y = centre − r·cos a, because screen y grows downward and
            // 0° points up; at 90° the pixel lies r to the right of centre. Each pixel is written
            // as ARGB hex without leading zeros, followed by a space.
            pixels.append(Integer.toHexString(frame.getPixel((int) Math.round(v.centerX + r * Math.sin(a)),
                    (int) Math.round(v.centerY - r * Math.cos(a))))).append(' ');
        }
        return pixels.toString();
    }

    void tap(float x, float y) {
        // Tap type 2 is WatchFaceService's completed-tap type.
        engine.onTapCommand(2, (int) x, (int) y, 0);
        idle();
    }

    void save(String name) throws Exception {
        // The path is relative to the working directory; a missing target folder makes the stream
        // throw.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The engine needs none of these holder calls here, so they do nothing.
     */
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
    @Override public Canvas lockCanvas() {
        // Each frame starts transparent and with no recorded texts, so both show only the last
        // draw.
        frame.eraseColor(0);
        texts.clear();
        return new Canvas(frame) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
    }
    /**
     * The dirty rectangle is ignored; the whole frame is cleared and drawn.
     */
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override public void unlockCanvasAndPost(Canvas canvas) { }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, SIZE, SIZE); }
    /**
     * There is no real surface; the engine draws only through lockCanvas.
     */
    @Override public Surface getSurface() { return null; }
}
