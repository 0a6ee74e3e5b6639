package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * The playback service shared by the players. Declaration only: playback, the broadcasts and
 * the notification come later.
 */
public class Media_Player_Service_HubApp extends Service {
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

    // True after a failed prepare.
    public static boolean IS_PREPARE_ERROR = false;

    private static MediaPlayer mp;
    private static boolean mediaPlayerCreate = false;

    /** The shared player; never null (created on first use). */
    public static MediaPlayer getMp() {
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
        return mediaPlayerCreate && mp != null && mp.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
