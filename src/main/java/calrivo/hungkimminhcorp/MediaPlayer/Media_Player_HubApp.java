package calrivo.hungkimminhcorp.MediaPlayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The book player (page images with a per-page MP3). Declaration only: the screen comes later.
 */
public class Media_Player_HubApp extends AppCompatActivity {
    // Sent by NotifycationReceiver_HubApp after play/pause or delete from the notification.
    public static final String ACTION_NOTIFY_RECEIVER = "calrivo.hungkimminhcorp.Media_Player_HubApp.ACTION_NOTIFY_RECEIVER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
