package calrivo.hungkimminhcorp.MediaPlayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Plays the YouTube video of a page (extra FormatsViewPage.PAGER_MODEL). Declaration only:
 * playback comes later.
 */
public class View_Youtube extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
