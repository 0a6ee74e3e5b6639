package calrivo.hungkimminhcorp.MediaPlayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows one page (image, HTML text and/or audio). Declaration only: the screen comes later.
 */
public class FormatsViewPage extends AppCompatActivity {
    // Extra key; its value is a PageModel.
    public static final String PAGER_MODEL = "PAGER_MODEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
