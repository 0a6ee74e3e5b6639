package calrivo.hungkimminhcorp.lien_he;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * The contact page (menus of SocialType MAP, and the drawer's contact item): the title, the logo
 * and the menu's map link in a web view. IMG_LOGO carries either a logo URL (String) or PNG bytes
 * (byte[]); with no extras the page shows the contact title and the app's own logo.
 */
public class LienHeActivity extends AppCompatActivity {
    public static final String TITLE = "TITLE";
    public static final String IMG_LOGO = "IMG_LOGO";
    public static final String APP_MENU = "APP_MENU";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_lien_he);


        String title = getIntent().getStringExtra(TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.menu_lien_he);
        }
        MyUtils.setupToolbar(this, title);
        ((TextView) findViewById(R.id.txtLienHeTitle)).setText(title);

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLienHeLogo);
        Object logo = getIntent().getExtras() != null ? getIntent().getExtras().get(IMG_LOGO) : null;
        if (logo instanceof byte[] && ((byte[]) logo).length > 0) {
            imgLogo.setImageBitmap(BitmapFactory.decodeByteArray((byte[]) logo, 0, ((byte[]) logo).length));
        } else if (logo instanceof String && !TextUtils.isEmpty((String) logo)) {
            Glide.with(this).load((String) logo).error(R.drawable.ic_logo_epapersmart).into(imgLogo);
        } else {
            imgLogo.setImageResource(R.drawable.ic_logo_epapersmart);
        }

        AppMenuModel appMenu = (AppMenuModel) getIntent().getSerializableExtra(APP_MENU);
        if (appMenu != null && !TextUtils.isEmpty(appMenu.getSocialLink())) {
            WebView webView = (WebView) findViewById(R.id.webViewLienHe);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(appMenu.getSocialLink());
        }
    }
}
