package calrivo.hungkimminhcorp.Social;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows a social link (Facebook, YouTube) in a web view. Declaration only: the screen comes later.
 */
public class SocialWebView extends AppCompatActivity {
    public static final String URL_SOCIAL = "URL_SOCIAL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
