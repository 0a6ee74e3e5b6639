package calrivo.hungkimminhcorp.Social;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * Shows a social link (Facebook, YouTube) in a web view, titled with the page's title.
 */
public class SocialWebView extends AppCompatActivity {
    public static final String URL_SOCIAL = "URL_SOCIAL";

    WebView webView;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_web_view);

        // The hub's colour; none keeps the layout's toolBar colour.
        MyUtils.setupToolbar(this, "");
        txtTitle = (TextView) findViewById(R.id.toolbar_title);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (txtTitle.getText().length() == 0) {
                    txtTitle.setText(title);
                }
            }
        });

        String url = getIntent().getStringExtra(getUrlKey());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** The extra that holds the link to load. */
    protected String getUrlKey() {
        return URL_SOCIAL;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
