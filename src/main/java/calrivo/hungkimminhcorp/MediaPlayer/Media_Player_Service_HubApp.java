/*
 * Runs one shared MediaPlayer as a started service. onStartCommand picks the URL, play resets and
 * prepares the static player without blocking and goes foreground, and onPrepared resumes from the
 * position saved in SharedPreferences before it starts playback. Screens and the notification
 * control it through broadcasts handled by one receiver registered in onCreate, and the service
 * answers with broadcasts to MainActivity and Audio_Book. While the player plays, the updateUI
 * runnable reposts itself each second to report the position. isPrepared guards every call that
 * needs a prepared player, and onDestroy saves the position and releases the player.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.Locale;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;

/**
 * The playback service shared by the book player, the audio book and the main screen's
 * now-playing bar. It plays the URL it is started with (extra "MediaUrl", else "MEDIA_URL"),
 * takes its commands as ACTION_* broadcasts, reports to MainActivity and Audio_Book with the
 * broadcasts they listen for, and keeps the ongoing notification 102.
 */
public class Media_Player_Service_HubApp extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    public static final String ACTION_FORWARD = "calrivo.hungkimminhcorp.ACTION_FORWARD";
    public static final String ACTION_BACK_FORWARD = "calrivo.hungkimminhcorp.ACTION_BACK_FORWARD";
    public static final String ACTION_MAIN = "calrivo.hungkimminhcorp.ACTION_MAIN";
    public static final String ACTION_PAUSE_MP3 = "calrivo.hungkimminhcorp.ACTION_PAUSE_MP3";
    public static final String ACTION_PLAY_MP3 = "calrivo.hungkimminhcorp.ACTION_PLAY_MP3";
    public static final String ACTION_MEDIA_PLAYER = "calrivo.hungkimminhcorp.ACTION_MEDIA_PLAYER";
    public static final String ACTION_START_PROGRESSBAR = "calrivo.hungkimminhcorp.ACTION_START_PROGRESSBAR";
    // Carries int extra "getProgress" (the SeekBar progress).
    public static final String ACTION_STOP_PROGRESSBAR = "calrivo.hungkimminhcorp.ACTION_STOP_PROGRESSBAR";
    public static final String ACTION_STOP_FOREGROUND = "calrivo.hungkimminhcorp.ACTION_STOP_FOREGROUND";

    /**
     * Every startForeground call uses this ID, so each rebuilt notification replaces the one
     * already shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 102;
    // Jump of ACTION_FORWARD / ACTION_BACK_FORWARD, in ms.
    private static final int SEEK_STEP = 10000;

    // True after a failed prepare.
    public static boolean IS_PREPARE_ERROR = false;

    /**
     * Static so other classes can reach the player through getMp. onDestroy releases it and sets
     * it to null, and the next getMp creates a fresh one.
     */
    private static MediaPlayer mp;
    /**
     * Set once setDataSource and prepareAsync have been issued without throwing. It is cleared on
     * setup failure, on a player error and in onDestroy. It does not mean the player is prepared;
     * isPrepared tracks that.
     */
    private static boolean mediaPlayerCreate = false;
    // True when an Audio_Book closed with its audio still playing (ACTION_MEDIA_PLAYER); the next
    // Audio_Book create sets it back to false.
    static boolean audioBookClosed;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    BroadcastReceiver receiver;
    Handler handler = new Handler();
    /**
     * URL of the media loaded last, sent with each position update and written to error logs.
     */
    String mediaUrl = "";
    /**
     * isPrepared is true from onPrepared until completion, an error or the next play. Seeks,
     * starts and position reads are gated on it, because MediaPlayer rejects them before
     * preparation. isTracking is true between the start and stop progress-bar broadcasts.
     */
    boolean isPrepared = false, isTracking = false;

    /** The shared player; never null (created on first use). */
    public static MediaPlayer getMp() {
        // A player created here has no listeners until play sets them.
        if (mp == null) {
            mp = new MediaPlayer();
        }
        return mp;
    }

    /** True once the service has set up the player for playback. */
    public static boolean isMediaPlayerCreate() {
        return mediaPlayerCreate;
    }

    /** True while the player is playing. */
    public static boolean isCheckMediaPlay() {
        // The flag and null checks come first, so isPlaying is never called on a player that was
        // not set up or was released.
        return mediaPlayerCreate && mp != null && mp.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same preferences file keeps MEDIA_URL and CURRENT_DURATION across service instances,
        // which lets play resume a saved position.
        sp = getSharedPreferences("MyFileRef", Activity.MODE_PRIVATE);
        // The receiver is registered once per service instance and unregistered in onDestroy.
        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The book player and the main screen's bar start with "MediaUrl", the audio book and the
        // page audio with "MEDIA_URL".
        String url = intent == null ? null : intent.getStringExtra("MediaUrl");
        if (TextUtils.isEmpty(url) && intent != null) {
            url = intent.getStringExtra("MEDIA_URL");
        }
        if (!TextUtils.isEmpty(url)) {
            play(url);
        } else if (!mediaPlayerCreate) {
            // With no URL, the service stops only when nothing was set up; a URL-less start sent
            // to a running service leaves playback alone.
            stopSelf();
        }
        // If the process is killed, the system does not recreate the service, so it never sees a
        // null intent from a restart.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // The saved position is resumed only for the media already loaded (pref MEDIA_URL).
        int resume = url.equals(sp.getString(Cache.MEDIA_URL, "")) ? sp.getInt(Cache.CURRENT_DURATION, 0) : 0;
        editor = sp.edit();
        editor.putString(Cache.MEDIA_URL, url);
        editor.putInt(Cache.CURRENT_DURATION, resume);
        editor.putString(Cache.APP_DESTROY, "");
        editor.apply();
        mediaUrl = url;
        isPrepared = false;
        IS_PREPARE_ERROR = false;
        // Stops the position reports for the old media before the player is reset.
        handler.removeCallbacks(updateUI);
        MediaPlayer player = getMp();
        // reset returns the player to the idle state, so setDataSource is allowed even when it was
        // playing or in error.
        player.reset();
        // The listeners are set on every play because getMp may have just created a fresh player
        // after a release.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            player.setDataSource(url);
            // Returns at once; playback begins in onPrepared.
            player.prepareAsync();
            mediaPlayerCreate = true;
            // Goes foreground with the pause icon while the media is still preparing.
            startForeground(NOTIFICATION_ID, buildNotification(true));
        } catch (IOException | RuntimeException e) {
            // The media cannot be played at all (bad address or file).
            Log.e("Media_Player_Service", "setDataSource " + url, e);
            // Clearing the flag lets a later URL-less start stop the service.
            mediaPlayerCreate = false;
            sendBroadcast(new Intent(MainActivity.ACTION_ERROR_PREPARE_MAIN));
            sendBroadcast(new Intent(Audio_Book.ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK));
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        isPrepared = true;
        // The value was written by play, savePosition or onCompletion.
        int resume = sp.getInt(Cache.CURRENT_DURATION, 0);
        // Seeks only to a position inside the media. Example: with a duration of 300000 and 120000
        // saved, playback resumes at 120000; a saved 0, or a value at or past the duration, starts
        // from the beginning.
        if (resume > 0 && resume < player.getDuration()) {
            player.seekTo(resume);
        }
        player.start();
        sendBroadcast(new Intent(MainActivity.ACTION_PREPARED_MAIN));
        sendBroadcast(new Intent(Audio_Book.ACTION_PREPARED));
        startForeground(NOTIFICATION_ID, buildNotification(true));
        // Starts the once-a-second position reports.
        refreshUI();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Clearing isPrepared makes the controls ignore the finished player.
        isPrepared = false;
        handler.removeCallbacks(updateUI);
        editor = sp.edit();
        // Storing 0 makes a replay of the same URL start from the beginning.
        editor.putInt(Cache.CURRENT_DURATION, 0);
        editor.apply();
        startForeground(NOTIFICATION_ID, buildNotification(false));
        // One screen moves on to the next page: the open audio book, or else the main screen.
        if (Cache.ViewType == 2 && !audioBookClosed) {
            sendBroadcast(new Intent(Audio_Book.ACTION_COMPLETE_AUDIO));
        } else {
            sendBroadcast(new Intent(MainActivity.ACTION_COMPLETION_LISTENER_MAIN));
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("Media_Player_Service", "error " + what + "/" + extra + " " + mediaUrl);
        isPrepared = false;
        // With mediaPlayerCreate false, isCheckMediaPlay returns false, which ends the update
        // loop; a later URL-less start then stops the service.
        mediaPlayerCreate = false;
        IS_PREPARE_ERROR = true;
        handler.removeCallbacks(updateUI);
        sendBroadcast(new Intent(MainActivity.ACTION_ERROR_PREPARE_MAIN));
        sendBroadcast(new Intent(Audio_Book.ACTION_ERROR_PREPARE_AUDIO_BOOK));
        // Handled: no completion follows.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        // percent is how much of the stream has buffered, 0 to 100, and only MainActivity is sent
        // it.
        Intent intent = new Intent(MainActivity.ACTION_BUFFERING_UPDATE);
        intent.putExtra("BufferingUpdate", percent);
        sendBroadcast(intent);
    }

    // Sends the position every second while playing, unless the user drags the SeekBar.
    private Runnable updateUI = new Runnable() {
        @Override
        public void run() {
            if (isPrepared && !isTracking) {
                MediaPlayer player = getMp();
                int total = player.getDuration();
                int current = player.getCurrentPosition();
                Intent intent = new Intent(Audio_Book.ACTION_UPDATE_UI);
                intent.putExtra("songTotalDurationLabel", label(total));
                intent.putExtra("songCurrentDurationLabel", label(current));
                // The product is computed in long to avoid int overflow. Example: 200000 of 300000
                // ms gives 66; an unknown or zero total gives 0.
                intent.putExtra("progress", total > 0 ? (int) (current * 100L / total) : 0);
                sendBroadcast(intent);
                Intent intentMain = new Intent(MainActivity.ACTION_BUTTON_PLAY);
                intentMain.putExtra("MediaUrl", mediaUrl);
                intentMain.putExtra("currentPosition", current);
                sendBroadcast(intentMain);
            }
            // Reschedules only while playing, so a pause, completion or error ends the loop until
            // refreshUI starts it again.
            if (isCheckMediaPlay()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void refreshUI() {
        // Removing first keeps two report chains from running at once.
        handler.removeCallbacks(updateUI);
        handler.post(updateUI);
    }

    private static String label(int ms) {
        // Example: 125000 ms gives "2:05". Minutes do not wrap into hours, so 3725000 ms gives
        // "62:05".
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    private void savePosition() {
        // The position of an unprepared player is not valid, so the stored value is left as it is.
        if (isPrepared) {
            editor = sp.edit();
            editor.putInt(Cache.CURRENT_DURATION, getMp().getCurrentPosition());
            editor.apply();
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MediaPlayer player = getMp();
                if (ACTION_PAUSE_MP3.equals(action)) {
                    if (isPrepared && player.isPlaying()) {
                        player.pause();
                    }
                    // Saved so that playing the same URL later resumes at this point.
                    savePosition();
                    sendBroadcast(new Intent(MainActivity.ACTION_SET_IMAGE_PLAY));
                    startForeground(NOTIFICATION_ID, buildNotification(false));
                } else if (ACTION_PLAY_MP3.equals(action)) {
                    // The notification receiver may have started the player already.
                    if (isPrepared) {
                        if (!player.isPlaying()) {
                            player.start();
                        }
                        startForeground(NOTIFICATION_ID, buildNotification(true));
                        refreshUI();
                    }
                } else if (ACTION_FORWARD.equals(action) && isPrepared) {
                    // Clamped to the end. Example: at 295000 of 300000, it seeks to 300000.
                    player.seekTo(Math.min(player.getCurrentPosition() + SEEK_STEP, player.getDuration()));
                    refreshUI();
                } else if (ACTION_BACK_FORWARD.equals(action) && isPrepared) {
                    // Clamped to 0. Example: at 4000, it seeks to 0.
                    player.seekTo(Math.max(player.getCurrentPosition() - SEEK_STEP, 0));
                    refreshUI();
                } else if (ACTION_START_PROGRESSBAR.equals(action)) {
                    isTracking = true;
                } else if (ACTION_STOP_PROGRESSBAR.equals(action)) {
                    isTracking = false;
                    if (isPrepared) {
                        // Converts the SeekBar percent to ms in long. Example: 50 with a duration
                        // of 300000 seeks to 150000.
                        player.seekTo((int) ((long) intent.getIntExtra("getProgress", 0) * player.getDuration() / 100));
                        refreshUI();
                    }
                } else if (ACTION_MAIN.equals(action)) {
                    // A screen attached again: resend the state.
                    if (isPrepared) {
                        if (player.isPlaying()) {
                            // MainActivity is told only while playing, while Audio_Book is told
                            // when paused as well.
                            sendBroadcast(new Intent(MainActivity.ACTION_PREPARED_MAIN));
                        }
                        sendBroadcast(new Intent(Audio_Book.ACTION_PREPARED));
                        refreshUI();
                    }
                } else if (ACTION_MEDIA_PLAYER.equals(action)) {
                    audioBookClosed = true;
                } else if (ACTION_STOP_FOREGROUND.equals(action)) {
                    // Removes the notification but leaves the service and playback running.
                    stopForeground(true);
                } else if (MainActivity.ACTION_NOTIFY_RECEIVER.equals(action) && isPrepared) {
                    // NotifycationReceiver_HubApp played or paused the player and posted 102
                    // without its buttons: post it again with them.
                    savePosition();
                    startForeground(NOTIFICATION_ID, buildNotification(player.isPlaying()));
                    refreshUI();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_FORWARD, ACTION_BACK_FORWARD, ACTION_MAIN, ACTION_PAUSE_MP3,
                ACTION_PLAY_MP3, ACTION_MEDIA_PLAYER, ACTION_START_PROGRESSBAR, ACTION_STOP_PROGRESSBAR,
                ACTION_STOP_FOREGROUND, MainActivity.ACTION_NOTIFY_RECEIVER}) {
            filter.addAction(action);
        }
        // Only the actions added above reach onReceive.
        registerReceiver(receiver, filter);
    }

    /**
     * The ongoing notification: cover, book name, play/pause and close buttons, which broadcast
     * the actions NotifycationReceiver_HubApp handles. A tap opens the screen playing.
     */
    private Notification buildNotification(boolean playing) {
        // The layout is rebuilt on each call from the Cache values current at that moment.
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.player_big_notification);
        notificationView.setImageViewResource(R.id.imgPlayNoti, playing ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
        notificationView.setTextViewText(R.id.txtBookName, Cache.bookName);
        if (Cache.bitmapCoverBook != null) {
            notificationView.setImageViewBitmap(R.id.player_album_art, Cache.bitmapCoverBook);
        }
        notificationView.setOnClickPendingIntent(R.id.imgPlayNoti, notifyAction("hubapp.notifycation.mytam.action.button.play"));
        notificationView.setOnClickPendingIntent(R.id.imgDeleteNotify, notifyAction("hubapp.notifycation.mytam.action.delete"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_logo_epapersmart)
                .setOngoing(true)
                .setAutoCancel(false)
                .setColor(Color.parseColor("#429fd8"));
        // ViewType 1 opens the book player and 2 opens Audio_Book; with any other value the
        // notification gets no tap action.
        Intent open = null;
        if (Cache.ViewType == 1) {
            open = new Intent(this, Media_Player_HubApp.class);
            open.putExtra("main", "main");
        } else if (Cache.ViewType == 2) {
            open = new Intent(this, Audio_Book.class);
            open.putExtra("isMain", true);
        }
        if (open != null) {
            // CLEAR_TOP and SINGLE_TOP bring back an open instance of the screen instead of
            // stacking a new one.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = builder.build();
        // The custom view is used for both the collapsed and the expanded notification.
        notification.contentView = notificationView;
        notification.bigContentView = notificationView;
        return notification;
    }

    private PendingIntent notifyAction(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        // Each action gets its own request code from its hash, and FLAG_UPDATE_CURRENT refreshes a
        // matching PendingIntent. setPackage limits delivery to this app.
        return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        // The position must be saved before release, because it cannot be read after.
        savePosition();
        handler.removeCallbacks(updateUI);
        unregisterReceiver(receiver);
        stopForeground(true);
        if (mp != null) {
            mp.release();
            // Setting it to null makes the next getMp create a new player.
            mp = null;
        }
        mediaPlayerCreate = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }
}
