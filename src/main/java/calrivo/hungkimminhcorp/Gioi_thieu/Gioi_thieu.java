package calrivo.hungkimminhcorp.Gioi_thieu;

import android.os.Bundle;
import android.widget.TextView;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Social.SocialWebView;

/**
 * The "About" page (menus of SocialType ARTICLE): the article link of WEB_VIEW in a web view.
 */
public class Gioi_thieu extends SocialWebView {
    public static final String WEB_VIEW = "WEB_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.menu_gioi_thieu);
    }

    @Override
    protected String getUrlKey() {
        return WEB_VIEW;
    }
}
