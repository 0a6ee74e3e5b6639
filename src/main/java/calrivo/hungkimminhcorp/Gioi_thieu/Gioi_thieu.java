package calrivo.hungkimminhcorp.Gioi_thieu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The "About" page (menus of SocialType ARTICLE). Declaration only: the screen comes later.
 */
public class Gioi_thieu extends AppCompatActivity {
    public static final String WEB_VIEW = "WEB_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
