package calrivo.hungkimminhcorp.lien_he;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The contact page (menus of SocialType MAP, and the drawer's contact item). Declaration only:
 * the screen comes later. IMG_LOGO carries either a logo URL (String) or PNG bytes (byte[]).
 */
public class LienHeActivity extends AppCompatActivity {
    public static final String TITLE = "TITLE";
    public static final String IMG_LOGO = "IMG_LOGO";
    public static final String APP_MENU = "APP_MENU";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
