/*
 * Tracks music playback state from the music play-state broadcast and exposes it, with track
 * metadata, through IMediaPlayer. init stores the listener, takes the initial playing flag from
 * AudioManager, registers for the broadcast and creates a Handler on the calling thread. Each
 * broadcast copies the metadata and playing flag into fields and then notifies the listener. A
 * playing state is reported at once. A stopped state is reported after one second, and only if
 * playback has not resumed by then. mLock guards the playing flag and notifications across the
 * broadcast callback, the delayed runnable and pausePlayer. Playback is controlled by sending
 * command broadcasts.
 */
package com.intel.wearable.platform.timeiq.platform.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.media.IMediaPlayer;
import com.intel.wearable.platform.timeiq.common.media.IMediaPlayerListener;
import com.intel.wearable.platform.timeiq.common.media.MediaContent;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

/**
 * a subclass of BroadcastReceiver for getting metadata relating to the state of media playback. It listens to the
 * com.android.music.playstatechanged intent, which includes a flag indicating the play status of the current track.
 */
public class AndroidMediaPlayerBroadcastReceiver extends BroadcastReceiver implements IMediaPlayer {

    //region Members
    public static final String TAG = "TSO_" + AndroidMediaPlayerBroadcastReceiver.class.getSimpleName();

    /**
     * Action of the command broadcast sent by pausePlayer and nextMedia; the command value goes in
     * the extra named by CMDNAME.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDNEXT = "next";

    /**
     * Held wherever m_IsPlaying is written or tested and around listener notifications, so a
     * delayed check and a new broadcast cannot interleave.
     */
    private final Object mLock = new Object();
    private final ITSOTimeUtil m_tsoTimeUtil;
    private final IPlatformServices m_platformService;
    private final ITSOLogger m_logger;
    /**
     * Starts false and is replaced in init from AudioManager, then by each broadcast that carries
     * a "playing" extra.
     */
    private boolean m_IsPlaying = false; //playstatus --> true (play) or false (pause or stop) .
    private long m_duration; //duration of the current track.
    private long m_position; //playback position of the current track.
    private String m_album;  //album name of the current track.
    private String m_artist; //artist name of the current track.
    private String m_track;  //track name of the current track.
    /**
     * Time of the last state update. It is set at construction, in init and on every broadcast,
     * and isPlaying returns it together with the flag.
     */
    private long m_startTimestamp; //Timed Data state timestamp
    private IMediaPlayerListener m_listener;
    /**
     * Created in init; delayed checks are posted here, so they run on the thread that called init,
     * which needs a Looper.
     */
    private Handler m_handler;
    //endregion
    //region Constructors
    public AndroidMediaPlayerBroadcastReceiver(){
        // The default constructor resolves all three dependencies from the global factory.
        this(ClassFactory.getInstance());
    }

    public AndroidMediaPlayerBroadcastReceiver(ClassFactory classfactory){
        this(classfactory.resolve(IPlatformServices.class), classfactory.resolve(ITSOLogger.class), classfactory.resolve(ITSOTimeUtil.class));

    }

    public AndroidMediaPlayerBroadcastReceiver(IPlatformServices platformService, ITSOLogger logger, ITSOTimeUtil tsoTimeUtil) {
        m_tsoTimeUtil=tsoTimeUtil;
        m_platformService = platformService;
        m_logger = logger;
        // Seeded at construction so isPlaying has a timestamp even before init runs.
        m_startTimestamp=m_tsoTimeUtil.getCurrentTimeMillis();

    }
    //endregion


    @Override
    public void init(IMediaPlayerListener listener) {
        // The listener is stored before registerReceiver, so the first broadcast already has
        // someone to notify.
        m_listener = listener;
        IntentFilter filter = new IntentFilter();
        // Only the play-state-changed action is received.
        filter.addAction("com.android.music.playstatechanged");

        synchronized (mLock) {
            // Seeds the flag from whether any music is active, so the state is meaningful before
            // the first broadcast.
            updatePlayingStatus();
        }

        ((Context) m_platformService.getContext()).registerReceiver(this, filter);
        m_handler = new Handler(Looper.myLooper());
    }

    /**
     * Each time the player status has changed, this BroadcastReceiver retrieves new data from the current intent,
     * then notifies the listener about the new player status.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // Builds a line per extra (key, value, value class) purely for the debug log below.
        Bundle bundle = intent.getExtras();
        String extraTxt = "";
        for (String keyTxt : bundle.keySet()) {
            Object valueObj = bundle.get(keyTxt);
            extraTxt += "key: " + keyTxt + " ;" + " value: " + (valueObj != null ? valueObj : "null") + " value_class: " + (valueObj != null ? valueObj.getClass().getName() : "null") + "\n";

        }
        m_logger.d(TAG, "Action: " + intent.getAction() +
                "\n extras: " + extraTxt );
        String artist = intent.getStringExtra("artist");
        String album = intent.getStringExtra("album");
        String track = intent.getStringExtra("track");
        // Missing position or duration become 0, and missing or empty artist, album or track
        // become "Unknown".
        m_position = intent.getLongExtra("position", 0);
        m_duration = intent.getLongExtra("duration", 0);
        m_album = (TextUtils.isEmpty(album)) ? "Unknown" : album;
        m_artist = (TextUtils.isEmpty(artist)) ? "Unknown" : artist;
        m_track = (TextUtils.isEmpty(track)) ? "Unknown" : track;
        Boolean shouldDelayNotify = false;
        synchronized (mLock) {
            // The flag changes only when the broadcast carries "playing". Otherwise the previous
            // flag is kept and shouldDelayNotify stays false, so the listener is notified at once
            // with the old flag.
            if (intent.hasExtra("playing")) {
                m_IsPlaying = intent.getBooleanExtra("playing", false);
                shouldDelayNotify = !m_IsPlaying;
            }
        }
        // The timestamp is refreshed on every broadcast, even one without a "playing" extra.
        m_startTimestamp=m_tsoTimeUtil.getCurrentTimeMillis();

        m_logger.d(TAG, "m_album=" + m_album+
                ", m_artist=" + m_artist +
                " , m_track=" + m_track +
                ", m_position=" + m_position +
                " m_duration=" + m_duration);
        synchronized (mLock) {
            // Example: a pause broadcast followed 300 ms later by a play broadcast. The play sets
            // m_IsPlaying true, so when the 1000 ms runnable fires it skips its notification, and
            // the listener sees only the play.
            if (shouldDelayNotify) {
                //When not playing, check the status once more after 1 second before notifying the listener.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            if (!m_IsPlaying) {
                                m_listener.onMediaPlayerStatusChanged(getPlayedContent());
                            }
                        }
                    }
                };
                m_handler.postDelayed(r, 1000);
            } else {
                // A playing state, or a broadcast without a "playing" extra, is reported
                // immediately.
                m_listener.onMediaPlayerStatusChanged(getPlayedContent());
            }
        }
    }

    /**
     * This method called when AndroidMediaPlayerBroadcastReceiver is initialized - the current playing status is updated.
     */
    private void updatePlayingStatus() {
        // Asks the system audio service whether music is active, using the platform context cast
        // to an Android Context.
        AudioManager audioManager = (AudioManager) ((Context) m_platformService.getContext()).getSystemService(Context.AUDIO_SERVICE);
        m_IsPlaying = audioManager.isMusicActive();
        m_startTimestamp=m_tsoTimeUtil.getCurrentTimeMillis();
    }

    /**
     * Pairs the current flag with the time it was last updated.
     */
    @Override
    public TimedData<Boolean> isPlaying() {
        return new TimedData<>(m_IsPlaying, m_startTimestamp);
    }

    /**
     * A snapshot of the fields; before the first broadcast artist, track and album are null and
     * duration and position are 0.
     */
    @Override
    public MediaContent getPlayedContent() {
        return new MediaContent(m_IsPlaying, m_artist, m_track, m_album,
                m_duration, m_position);
    }

    @Override
    public void stopPlayer() {
    }

    /**
     * Acts as a toggle based on the cached flag: sends a pause command while playing and a play
     * command otherwise.
     */
    @Override
    public void pausePlayer() {
        Context context = (Context) m_platformService.getContext();
        synchronized (mLock) {
            if (m_IsPlaying) {
                Intent pause = new Intent(SERVICECMD);
                pause.putExtra(CMDNAME, CMDPAUSE);
                context.sendBroadcast(pause);
            } else {
                Intent play = new Intent(SERVICECMD);
                play.putExtra(CMDNAME, CMDPLAY);
                context.sendBroadcast(play);
            }
        }
    }

    /**
     * Sends the next-track command without reading any state, so no lock is taken.
     */
    @Override
    public void nextMedia() {
        Context context = (Context) m_platformService.getContext();
        Intent next = new Intent(SERVICECMD);
        next.putExtra(CMDNAME, CMDNEXT);
        context.sendBroadcast(next);
    }

}
