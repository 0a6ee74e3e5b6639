/*
 * Displays one PageModel received as a Serializable extra: its toolbar, name, optional HTML text
 * and optional full-size image. Each part is hidden or left as laid out when its field is empty.
 * The play button appears only for pages with an audio URL and toggles that audio through
 * Media_Player_Service_HubApp. It reads the shared MyFileRef prefs to know what the service holds:
 * MEDIA_URL names the loaded media, and CLICK_PLAY true marks it paused. onResume resets the
 * button icon from the service state, so it matches changes made on other screens.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;

/**
 * Shows one page (extra PAGER_MODEL): its name, full-size image and HTML text. A page with audio
 * gets a play button that plays it through Media_Player_Service_HubApp.
 */
public class FormatsViewPage extends AppCompatActivity {
    // Extra key; its value is a PageModel.
    public static final String PAGER_MODEL = "PAGER_MODEL";

    PageModel pageModel;
    SharedPreferences sp;
    ImageView btnPlayAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_formats_view_page);
        sp = getSharedPreferences("MyFileRef", Activity.MODE_PRIVATE);
        // The extra must be present; without it pageModel is null and the calls below throw.
        pageModel = (PageModel) getIntent().getSerializableExtra(PAGER_MODEL);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarViewPage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses the color kept in MainActivity's static field; an empty value keeps the layout's
        // toolbar color.
        if (!TextUtils.isEmpty(MainActivity.COLOR_TOOLBAR)) {
            toolbar.setBackgroundColor(Color.parseColor(MainActivity.COLOR_TOOLBAR));
        }
        ((TextView) findViewById(R.id.txtNameViewPage)).setText(pageModel.getPageName());
        // Html.fromHtml turns the page's markup into styled text. With no HTML the view keeps its
        // layout text.
        if (!TextUtils.isEmpty(pageModel.getHTML())) {
            ((TextView) findViewById(R.id.txtHtmlViewPage)).setText(Html.fromHtml(pageModel.getHTML()));
        }
        ImageView imgPage = (ImageView) findViewById(R.id.imgFullSizeViewPage);
        if (!TextUtils.isEmpty(pageModel.getPageFullSizeUrl())) {
            Glide.with(this).load(pageModel.getPageFullSizeUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_image_error)
                    .into(imgPage);
        } else {
            // With no image URL the image view is removed from the layout rather than showing the
            // error drawable.
            imgPage.setVisibility(View.GONE);
        }
        btnPlayAudio = (ImageView) findViewById(R.id.btnPlayAudioViewPage);
        // With no audio URL the button is hidden and gets no listener, so clickPlayAudio only runs
        // for pages that have audio.
        if (TextUtils.isEmpty(pageModel.getAudioUrl())) {
            btnPlayAudio.setVisibility(View.GONE);
        } else {
            btnPlayAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPlayAudio();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows pause only while the service has this page's audio loaded and playing. Other
        // media, or this audio paused, shows play.
        btnPlayAudio.setImageResource(isThisAudioLoaded() && Media_Player_Service_HubApp.isCheckMediaPlay()
                ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    private boolean isThisAudioLoaded() {
        // "Loaded" means the service's player exists and the last media saved under MEDIA_URL is
        // this page's audio URL.
        return Media_Player_Service_HubApp.isMediaPlayerCreate()
                && pageModel.getAudioUrl().equals(sp.getString(Cache.MEDIA_URL, ""));
    }

    /**
     * Pauses or resumes this page's audio when the service holds it; otherwise starts the service
     * on it.
     */
    private void clickPlayAudio() {
        SharedPreferences.Editor editor = sp.edit();
        // This page is playing, so it is paused and CLICK_PLAY records it as paused.
        if (isThisAudioLoaded() && Media_Player_Service_HubApp.isCheckMediaPlay()) {
            sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_PAUSE_MP3));
            editor.putBoolean(Cache.CLICK_PLAY, true);
            btnPlayAudio.setImageResource(R.drawable.btn_play);
        } else {
            // This page is loaded but paused, so it resumes without reloading.
            if (isThisAudioLoaded()) {
                sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_PLAY_MP3));
            } else {
                // Other media or none is loaded, so the service starts on this page and MEDIA_URL
                // records it as the loaded media.
                Intent intentService = new Intent(this, Media_Player_Service_HubApp.class);
                intentService.putExtra("MEDIA_URL", pageModel.getAudioUrl());
                startService(intentService);
                editor.putString(Cache.MEDIA_URL, pageModel.getAudioUrl());
                // APP_DESTROY is cleared whenever new media starts, as
                // Media_Player_HubApp.playPage also does.
                editor.putString(Cache.APP_DESTROY, "");
            }
            editor.putBoolean(Cache.CLICK_PLAY, false);
            btnPlayAudio.setImageResource(R.drawable.btn_pause);
        }
        // A single apply covers whichever branch ran.
        editor.apply();
    }
}
