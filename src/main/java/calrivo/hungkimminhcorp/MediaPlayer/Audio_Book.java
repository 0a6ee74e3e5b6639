/*
 * Shows an audio book's pages in a swipeable pager and drives a separate media service from a
 * footer player, talking to it by broadcasts. Opened with a BookModel, it fetches the pages over
 * the network and keeps only those with an audio or video URL. Opened with isMain, it reloads that
 * filtered list from the cache file written when the screen last closed. The play state lives in
 * SharedPreferences under Cache.CLICK_PLAY (true means paused), shared with the service, and the
 * current page index lives in the static Cache.PosClickListPageAudioBook. One receiver, registered
 * in onCreate under package-suffixed action names, updates progress and footer visibility and
 * moves to the next page when a page completes; onDestroy unregisters it.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.ViewPagerAdapter_AudioBook;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AdsMob.AdmobAdUnitModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.Widget.InkPageIndicator;

@SuppressWarnings("ALL")
public class Audio_Book extends YouTubeBaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Preferences file "MyFileRef", read and written here for the media URL, the current duration
     * and the play flag.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * isFinish turns true only in finishActivity and is handed to the adapter's getOnPause, so the
     * adapter can tell closing from going to the background; isMain comes from the launching
     * intent and picks the cache-reload path.
     */
    boolean isFinish = false, isMain = false;

    ViewPagerAdapter_AudioBook viewPagerAdapter_audioBook;
    ArrayList<PageModel> arr_pageModel;
    /**
     * Filtered pages: only those with an audio or video URL. Cache.PosClickListPageAudioBook
     * indexes this list, not arr_pageModel, and every adapter is built from it.
     */
    ArrayList<PageModel> arrPageFiler;

    /**
     * Set when the service reports a prepare error; the next ACTION_UPDATE_UI then switches the
     * icon back to pause, clears CLICK_PLAY and clears this flag.
     */
    boolean isUI = false;
    /**
     * True between onPause and onResume; the completion handler reads it to skip rebuilding the
     * pager for YouTube or MP4 pages while the screen is hidden.
     */
    boolean onPause = false;

    /**
     * These start as bare names; registerReceiver reassigns them with the package name appended,
     * so code reading them before that call gets the unsuffixed value. Each call rebuilds from the
     * literal, so repeated calls never append the suffix twice.
     */
    public static String ACTION_UPDATE_UI = "ACTION_UPDATE_UI";
    public static String ACTION_PREPARED = "ACTION_PREPARED";
    public static String ACTION_HIDE_TOOLBAR_AUDIO = "ACTION_HIDE_TOOLBAR_AUDIO";
    public static String ACTION_SHOW_TOOLBAR_AUDIO = "ACTION_SHOW_TOOLBAR_AUDIO";
    public static String ACTION_REFRESH_ACTIVITY = "ACTION_REFRESH_ACTIVITY";
    public static String ACTION_COMPLETE_AUDIO = "ACTION_COMPLETE_AUDIO";
    public static String ACTION_ERROR_PREPARE_AUDIO_BOOK = "ACTION_ERROR_PREPARE_AUDIO_BOOK";
    public static String ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK = "ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK";
    public static String ACTION_NOTIFY_RECEIVER = "ACTION_NOTIFY_RECEIVER";

    String packageName = "";
    WebServicesRetrofix wsRef;

    AutoScrollViewPager viewPager;
    InkPageIndicator mIndicator;
    SeekBar songProgressBar;
    TextView songCurrentDurationLabel;
    TextView songTotalDurationLabel;
    ProgressWheel pwFooter;
    RelativeLayout relaFooter1;
    RelativeLayout relaFooter;
    ImageView btnPlay;
    ImageView btnForward;
    ImageView btnBackward;
    ImageView imgBack;
    TextView txtTitle;
    ImageView imgCover;
    CardView cvCover;
    RelativeLayout relaMainAudioBook;
    /**
     * Passed to every adapter built here; only the BookModel path fills it, so on the isMain path
     * it stays empty.
     */
    String description = "";

    /**
     * Play toggles state locally in playAudio; forward and backward only broadcast to the service
     * and change nothing on this screen.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnPlay:
                    playAudio();
                    break;
                case R.id.btnForward:
                    Intent intentForward = new Intent();
                    intentForward.setAction(Media_Player_Service_HubApp.ACTION_FORWARD);
                    sendBroadcast(intentForward);
                    break;
                case R.id.btnBackward:
                    Intent intentBackwqrd = new Intent();
                    intentBackwqrd.setAction(Media_Player_Service_HubApp.ACTION_BACK_FORWARD);
                    sendBroadcast(intentBackwqrd);
                    break;
            }
        }
    };

    /**
     * Rotation state for image ads: Ads holds the list being cycled and itemNumber the index last
     * shown.
     */
    ArrayList<AdsModel> Ads = new ArrayList<>();
    RelativeLayout relaAdsMob;
    SmartImageView imageAdsMob;
    AdView mAdView;
    int itemNumber;

    /**
     * Created only when image ads are set up, and cancelled in onDestroy.
     */
    Timer timer;
    static public String android_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book);
        // Fullscreen is set after setContentView; the flag applies to the window, so the order
        // does not matter here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewPagerAudioBook);
        mIndicator = (InkPageIndicator) findViewById(R.id.indicatorAudioBook);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        pwFooter = (ProgressWheel) findViewById(R.id.progressBarFooter);
        relaFooter1 = (RelativeLayout) findViewById(R.id.rela_footer);
        relaFooter = (RelativeLayout) findViewById(R.id.player_footer_bg);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        btnForward = (ImageView) findViewById(R.id.btnForward);
        btnBackward = (ImageView) findViewById(R.id.btnBackward);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgCover = (ImageView) findViewById(R.id.imgCover);
        cvCover = (CardView) findViewById(R.id.cvImagePage);
        relaMainAudioBook = (RelativeLayout) findViewById(R.id.relaMainAudioBook);
        wsRef = new WebServicesRetrofix(this);
        arr_pageModel = new ArrayList<>();
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        packageName = getApplicationContext().getPackageName();
        // Must come after packageName is read on the line above, because the action names are
        // built from it; registered earlier, every name would get an empty suffix.
        registerReceiver();
        songProgressBar.setOnSeekBarChangeListener(this);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        btnPlay.setOnClickListener(onClick);
        btnBackward.setOnClickListener(onClick);
        btnForward.setOnClickListener(onClick);

        isMain = getIntent().getBooleanExtra("isMain", false);
        // Sent on every open, on both the isMain and the BookModel path.
        Intent intentMain = new Intent();
        intentMain.setAction(Media_Player_Service_HubApp.ACTION_MAIN);
        sendBroadcast(intentMain);
        if (isMain) {
            // Reads the list that finishActivity wrote; on null or an empty list the pager stays
            // empty while the footer controls are still shown.
            arrPageFiler = (ArrayList<PageModel>) Utilities.loadListFromFile(Audio_Book.this, Cache.OBJECT_CACHE);
            relaFooter1.setVisibility(View.VISIBLE);
            relaFooter.setVisibility(View.VISIBLE);
            // Controls show at once with the spinner hidden, unlike refreshLayout, which shows the
            // spinner until ACTION_PREPARED arrives.
            pwFooter.setVisibility(View.GONE);
            if (arrPageFiler != null && arrPageFiler.size() > 0) {
                if (arrPageFiler.size() > 0) {
                    cvCover.setVisibility(View.GONE);
                    viewPager.setOffscreenPageLimit(3);
                    viewPagerAdapter_audioBook = new ViewPagerAdapter_AudioBook(Audio_Book.this, arrPageFiler, description);
                    viewPager.setAdapter(viewPagerAdapter_audioBook);
                    mIndicator.setViewPager(viewPager);
                } else {
                    cvCover.setVisibility(View.VISIBLE);
                    relaFooter.setVisibility(View.GONE);
                    Glide.with(Audio_Book.this).load(arr_pageModel.get(0).getPageFullSizeUrl())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .override(sp.getInt(Cache.WIDTH_HINH, 0), sp.getInt(Cache.HEIGHT_HINH, 0)).into(imgCover);
                }
            }
        } else {
            // A BookModel extra is required on this path; a book id of 0 sends no request, so the
            // pager stays empty.
            BookModel bookModel = (BookModel) getIntent().getSerializableExtra("bookModel");
            int bookID = bookModel.getBookId();
            // Title and cover go into static Cache fields, which is why a later isMain open can
            // still show the title below.
            Cache.titleBookAudioBook = bookModel.getBookTitle();
            description = bookModel.getDescription();
            Cache.imageCoverAudioBook = bookModel.getCoverSmall();
            if (bookID != 0) {
                requestBookPage(bookID);
            }
        }
        if (!TextUtils.isEmpty(Cache.titleBookAudioBook)) {
            txtTitle.setText(Cache.titleBookAudioBook);
        }
        // CLICK_PLAY false means playing, so the pause icon shows; true means paused, so the play
        // icon shows.
        if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
            btnPlay.setImageResource(R.drawable.btn_pause);
        } else {
            btnPlay.setImageResource(R.drawable.btn_play);
        }
        // Ads are set up only when online; otherwise the ad container is made invisible.
        if (Utilities.checkInternetConnection(Audio_Book.this)) {
            setUpQuangCao();
        } else {
            hideLinearQuangCao();
        }
    }

    private void requestBookPage(final int bookId) {
        final Call<ReturnResult> call = wsRef.initializeRes().getBookPage(bookId);
        call.enqueue(new retrofit.Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                // A missing body goes to onFailure with the HTTP code in the message; onFailure
                // does nothing, so the screen keeps its current state.
                if (response.body() == null) {
                    onFailure(new IOException("HTTP " + response.code()));
                    return;
                }
                // A screen closed before the answer came shows nothing (Glide refuses a destroyed one).
                if (isDestroyed())
                    return;
                // Converts the raw page result into a list of PageModel held in the result's data.
                ReturnResult returnResultBookPage = wsRef.parse(response.body().getGetBookPageResult(), PageModel.class);
                if (returnResultBookPage.getData() != null) {
                    arr_pageModel = (ArrayList<PageModel>) returnResultBookPage.getData();
                    if (arr_pageModel.size() > 0) {
                        arrPageFiler = new ArrayList<PageModel>();
                        if (arr_pageModel.size() > 0) {
                            for (int i = 0; i < arr_pageModel.size(); i++) {
                                // A page is kept if it has an audio URL or a video URL. Example:
                                // pages [A audio, B none, C video] give [A, C], so index 1 now
                                // means C.
                                if (!TextUtils.isEmpty(arr_pageModel.get(i).getAudioUrl()) || !TextUtils.isEmpty(arr_pageModel.get(i).getVideoUrl())) {
                                    arrPageFiler.add(arr_pageModel.get(i));
                                }
                            }
                        }
                        if (arrPageFiler.size() > 0) {
                            cvCover.setVisibility(View.GONE);
                            viewPager.setOffscreenPageLimit(3);
                            viewPagerAdapter_audioBook = new ViewPagerAdapter_AudioBook(Audio_Book.this, arrPageFiler, description);
                            viewPager.setAdapter(viewPagerAdapter_audioBook);
                            mIndicator.setViewPager(viewPager);
                            // A freshly loaded book with media pages stores CLICK_PLAY false, the
                            // not-paused state.
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();
                        } else {
                            // No page has media: the first page's full-size image is shown in the
                            // cover card at the stored WIDTH_HINH by HEIGHT_HINH size, and the
                            // player footer is hidden.
                            cvCover.setVisibility(View.VISIBLE);
                            relaFooter.setVisibility(View.GONE);
                            Glide.with(Audio_Book.this).load(arr_pageModel.get(0).getPageFullSizeUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .override(sp.getInt(Cache.WIDTH_HINH, 0), sp.getInt(Cache.HEIGHT_HINH, 0)).into(imgCover);
                        }
                    } else {
                        // An empty page list hides the player footer.
                        relaFooter.setVisibility(View.GONE);
                    }
                    call.cancel();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }


    @Override
    protected void onPause() {
        onPause = true;
        if (viewPagerAdapter_audioBook != null) {
            viewPagerAdapter_audioBook.getOnPause(Audio_Book.this, isFinish);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        onPause = false;
        if (viewPagerAdapter_audioBook != null) {
            // With no stored media URL and not opened from the notification, the pager is rebuilt
            // from scratch; otherwise the adapter resumes what it had. Neither runs until pages
            // have loaded and an adapter exists.
            if (TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, "")) && !Cache.playNotifycation) {
                refreshLayout();
            } else {
                viewPagerAdapter_audioBook.getOnResumes(Audio_Book.this);

            }
        }

        // Re-syncs the icon, since broadcasts may have changed CLICK_PLAY while the screen was
        // hidden.
        if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
            btnPlay.setImageResource(R.drawable.btn_pause);
        } else {
            btnPlay.setImageResource(R.drawable.btn_play);
        }
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts (repeat count 0); finishActivity calls finish(), and super
        // still gets the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Broadcasts the notification's play action first, then toggles. Playing (CLICK_PLAY false):
     * shows the play icon, sends pause and stores true. Paused with a prepare error in the
     * service: shows the reconnect snackbar instead. Paused otherwise: sends play, shows the pause
     * icon and stores false.
     */
    private void playAudio() {
        Intent intentNotifyReceiver = new Intent();
        intentNotifyReceiver.setAction("hubapp.notifycation.mytam.action.button.play");
        sendBroadcast(intentNotifyReceiver);
        if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
            btnPlay.setImageResource(R.drawable.btn_play);
            Intent intentPause = new Intent();
            intentPause.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
            sendBroadcast(intentPause);
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.apply();
        } else {
            if (Media_Player_Service_HubApp.IS_PREPARE_ERROR) {
                showSnackbar(relaMainAudioBook);
            } else {
                Intent intentPlay = new Intent();
                intentPlay.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                sendBroadcast(intentPlay);
                btnPlay.setImageResource(R.drawable.btn_pause);
                editor = sp.edit();
                editor.putBoolean(Cache.CLICK_PLAY, false);
                editor.apply();
            }
        }

    }

    /**
     * The snackbar stays until acted on. Reconnect restarts the service with the stored MEDIA_URL
     * and shows the spinner when online; when still offline it shows the same snackbar again on
     * the same view.
     */
    private void showSnackbar(final View v) {
        Snackbar snackbar = Snackbar.make(v, getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utilities.checkInternetConnection(Audio_Book.this)) {
                            pwFooter.setVisibility(View.VISIBLE);
                            relaFooter1.setVisibility(View.GONE);
                            relaFooter.setVisibility(View.VISIBLE);
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();
                            Intent intentService = new Intent(Audio_Book.this, Media_Player_Service_HubApp.class);
                            intentService.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                            startService(intentService);
                        } else {
                            showSnackbar(v);
                        }

                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // snackbar_text is the message view id supplied by the design support library.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Clears the notification flag and marks the screen as finishing. For a YouTube or MP4 current
     * page it clears the stored URL and position, stops the service and resets the index to 0. The
     * else pairs only with the MP4 check: it tells the service ACTION_MEDIA_PLAYER and writes the
     * filtered list to OBJECT_CACHE for an isMain reopen.
     */
    private void finishActivity() {
        Cache.playNotifycation = false;
        isFinish = true;
        // Cache.PosClickListPageAudioBook must be a valid index into arrPageFiler whenever the
        // list is non-empty.
        if (arrPageFiler !=null && arrPageFiler.size() > 0 && !TextUtils.isEmpty(arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType()) && arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putInt(Cache.CURRENT_DURATION, 0);
            editor.apply();
            Intent intentServiceStop = new Intent(Audio_Book.this, Media_Player_Service_HubApp.class);
            stopService(intentServiceStop);
            Cache.PosClickListPageAudioBook = 0;

        }
        if (arrPageFiler !=null && arrPageFiler.size() > 0 && !TextUtils.isEmpty(arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType()) && arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putInt(Cache.CURRENT_DURATION, 0);
            editor.apply();
            Intent intentServiceStop = new Intent(Audio_Book.this, Media_Player_Service_HubApp.class);
            stopService(intentServiceStop);
            Cache.PosClickListPageAudioBook = 0;

        } else {
            Intent intentMediaPlayer = new Intent();
            intentMediaPlayer.setAction(Media_Player_Service_HubApp.ACTION_MEDIA_PLAYER);
            sendBroadcast(intentMediaPlayer);
            Utilities.writeListToFile(Audio_Book.this, arrPageFiler, Cache.OBJECT_CACHE);
        }
        Intent intent = new Intent();
        // This action name carries no package suffix, unlike the ones registered here.
        intent.setAction("ACTION_FINISH_AUDIO_BOOK");
        sendBroadcast(intent);
        finish();

    }

    /**
     * Builds a new adapter from arrPageFiler and shows the spinner with the controls hidden until
     * ACTION_PREPARED arrives. It stores CLICK_PLAY true and shows the pause icon.
     */
    private void refreshLayout() {
        Log.e("PosPageAudioBook ", "complete audio book: " + Cache.PosClickListPageAudioBook);
        viewPager.setOffscreenPageLimit(3);
        viewPagerAdapter_audioBook = new ViewPagerAdapter_AudioBook(Audio_Book.this, arrPageFiler, description);
        viewPager.setAdapter(viewPagerAdapter_audioBook);
        mIndicator.setViewPager(viewPager);
        pwFooter.setVisibility(View.VISIBLE);
        relaFooter1.setVisibility(View.GONE);
        relaFooter.setVisibility(View.VISIBLE);
        editor = sp.edit();
        editor.putBoolean(Cache.CLICK_PLAY, true);
        editor.apply();
        btnPlay.setImageResource(R.drawable.btn_pause);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_START_PROGRESSBAR);
        sendBroadcast(intent);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_STOP_PROGRESSBAR);
        // The bar's value goes out as "getProgress", on the same scale the service sends in
        // ACTION_UPDATE_UI's "progress".
        intent.putExtra("getProgress", seekBar.getProgress());
        sendBroadcast(intent);
    }

    private BroadcastReceiver receiver;

    /**
     * One receiver serves all nine actions and tells them apart by comparing the action string.
     */
    private void registerReceiver() {
        ACTION_UPDATE_UI = "ACTION_UPDATE_UI" + packageName;
        ACTION_PREPARED = "ACTION_PREPARED" + packageName;
        ACTION_HIDE_TOOLBAR_AUDIO = "ACTION_HIDE_TOOLBAR_AUDIO" + packageName;
        ACTION_REFRESH_ACTIVITY = "ACTION_REFRESH_ACTIVITY" + packageName;
        ACTION_SHOW_TOOLBAR_AUDIO = "ACTION_SHOW_TOOLBAR_AUDIO" + packageName;
        ACTION_COMPLETE_AUDIO = "ACTION_COMPLETE_AUDIO" + packageName;
        ACTION_ERROR_PREPARE_AUDIO_BOOK = "ACTION_ERROR_PREPARE_AUDIO_BOOK" + packageName;
        ACTION_NOTIFY_RECEIVER = "ACTION_NOTIFY_RECEIVER" + packageName;
        ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK = "ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK" + packageName;
        // An audio book is open again: the service sends its completions here, not to the main screen.
        Media_Player_Service_HubApp.audioBookClosed = false;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Progress update: the labels and progress come from extras, and progress defaults
                // to 0 when absent.
                if (intent.getAction().equals(ACTION_UPDATE_UI)) {
                    if (isUI) {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, false);
                        editor.apply();
                        isUI = false;
                    }
                    String strSongTotalDurationLabel = intent.getStringExtra("songTotalDurationLabel");
                    String strSongCurrentDurationLabel = intent.getStringExtra("songCurrentDurationLabel");
                    int progress = intent.getIntExtra("progress", 0);
                    songTotalDurationLabel.setText(strSongTotalDurationLabel);
                    songCurrentDurationLabel.setText(strSongCurrentDurationLabel);
                    songProgressBar.setProgress(progress);
                } else if (intent.getAction().equals(ACTION_PREPARED)) {
                    // Media is ready: the spinner goes and the play controls appear.
                    pwFooter.setVisibility(View.GONE);
                    relaFooter1.setVisibility(View.VISIBLE);

                } else if (intent.getAction().equals(ACTION_HIDE_TOOLBAR_AUDIO)) {
                    relaFooter.setVisibility(View.GONE);
                } else if (intent.getAction().equals(ACTION_REFRESH_ACTIVITY)) {
                    // Any YouTube player held by the adapter is paused before the pager is
                    // rebuilt.
                    if (viewPagerAdapter_audioBook.getYoutube() != null) {
                        viewPagerAdapter_audioBook.getYoutube().pause();
                    }
                    refreshLayout();
                } else if (intent.getAction().equals(ACTION_SHOW_TOOLBAR_AUDIO)) {
                    relaFooter.setVisibility(View.VISIBLE);
                } else if (intent.getAction().equals(ACTION_COMPLETE_AUDIO)) {
                    // The service is stopped once a page finishes. If another page follows, the
                    // stored URL and position are cleared and the index advances. Example: 3 pages
                    // at index 1 gives 2 < 3, so it moves to 2; at index 2, 3 < 3 fails, so the
                    // play icon shows and CLICK_PLAY becomes true.
                    Intent intentServiceStop = new Intent(Audio_Book.this, Media_Player_Service_HubApp.class);
                    stopService(intentServiceStop);

                    if (Cache.PosClickListPageAudioBook + 1 < arrPageFiler.size()) {
                        editor = sp.edit();
                        editor.putString(Cache.MEDIA_URL, "");
                        editor.putInt(Cache.CURRENT_DURATION,0);
                        editor.apply();

                        Cache.PosClickListPageAudioBook++;

                        if (!onPause) {
                            refreshLayout();
                        }else{
                            // While paused, the pager is rebuilt only when the next page has a
                            // media type that is neither YouTube nor MP4.
                            if(!TextUtils.isEmpty(arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType()) && !arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE) && !arrPageFiler.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)){
                                refreshLayout();
                            }
                        }
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_play);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    }
                } else if (intent.getAction().equals(ACTION_ERROR_PREPARE_AUDIO_BOOK)) {
                    // Marks the error so the next progress update restores the playing state.
                    isUI = true;
                    btnPlay.setImageResource(R.drawable.btn_play);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                    editor.apply();
                } else if (intent.getAction().equals(ACTION_NOTIFY_RECEIVER)) {
                    // Syncs the icon and flag with the service's real player state; if no player
                    // exists, the screen closes.
                    if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                        if (Media_Player_Service_HubApp.getMp().isPlaying()) {
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();
                            btnPlay.setImageResource(R.drawable.btn_pause);
                        } else {
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, true);
                            editor.apply();
                            btnPlay.setImageResource(R.drawable.btn_play);
                        }
                    } else {
                        finish();
                    }
                } else if (intent.getAction().equals(ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK)) {
                    // A listener error shows a toast, clears the stored URL and hides the player
                    // footer.
                    Toast.makeText(Audio_Book.this, getText(R.string.error_prepare_listener), Toast.LENGTH_LONG).show();
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                    relaFooter.setVisibility(View.GONE);
                }
            }
        };
        // The same receiver object is registered once per action, nine times in all; one
        // unregisterReceiver call in onDestroy removes all of them.
        registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_UI));
        registerReceiver(receiver, new IntentFilter(ACTION_PREPARED));
        registerReceiver(receiver, new IntentFilter(ACTION_HIDE_TOOLBAR_AUDIO));
        registerReceiver(receiver, new IntentFilter(ACTION_SHOW_TOOLBAR_AUDIO));
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_ACTIVITY));
        registerReceiver(receiver, new IntentFilter(ACTION_COMPLETE_AUDIO));
        registerReceiver(receiver, new IntentFilter(ACTION_ERROR_PREPARE_AUDIO_BOOK));
        registerReceiver(receiver, new IntentFilter(ACTION_NOTIFY_RECEIVER));
        registerReceiver(receiver, new IntentFilter(ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        Runtime.getRuntime().gc();
    }


    /**
     * Created on the main thread as the activity is constructed, so messages posted from the timer
     * thread are handled there and may touch views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utilities.checkInternetConnection(Audio_Book.this)) {
                relaAdsMob.setVisibility(View.VISIBLE);
                // Wraps around the list. Example with 3 ads: starting from -1 it shows 0, 1, 2,
                // then 2 + 1 < 3 fails and it shows 0 again.
                if (itemNumber + 1 < Ads.size()) {
                    itemNumber++;
                } else {
                    itemNumber = 0;
                }


                final AdsModel model = Ads.get(itemNumber);
                // Only ads with type id 1 are drawn; other types leave the previous image and
                // click handler in place.
                if (model != null && model.getAdTypeId() == 1) {
                    imageAdsMob.setImageUrl(model.getContent());
                    imageAdsMob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the ad's link URL with a view intent, such as in a browser.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLinkUrl()));
                            startActivity(browserIntent);
                        }
                    });
                }
            } else {
                // Offline, the container is only hidden; the timer keeps ticking, so ads reappear
                // once the connection returns.
                relaAdsMob.setVisibility(View.INVISIBLE);
            }

        }
    };


    //Section custom Addmod
    private void setUpQuangCao() {

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Ad configuration comes from the OBJECT_ADSMOB cache file; with none stored, the
        // container is hidden.
        AdsProviderModel adsProviderModel = (AdsProviderModel) Utilities.loadListFromFile(Audio_Book.this, Cache.OBJECT_ADSMOB);
        if (adsProviderModel != null) {
            int type = adsProviderModel.getProviderId();
            // 1 epapersmart
            // 2 admod
            if (type == 1) {
                // This local list shadows the Ads field; only ads with placement id 1 are kept,
                // and the image rotation setup copies the list into the field.
                ArrayList<AdsModel> Ads = new ArrayList<>();
                for (int i = 0; i < adsProviderModel.getAds().size(); i++) {

                    if (adsProviderModel.getAds().get(i).getPlacementId() == 1) {
                        Ads.add(adsProviderModel.getAds().get(i));
                    }
                }
                if (Ads != null && Ads.size() > 0) {
                    setupEpapersmart(Ads);
                }
            } else if (type == 2) {

                ArrayList<AdmobAdUnitModel> AdmobAdUnits = adsProviderModel.getAdmobAdUnits();
                // When several banner units exist, the last one in the list wins. Example: [banner
                // X, non-banner, banner Y] gives Y.
                if (AdmobAdUnits.size() > 0) {
                    String banner_ad_unit_id = "";
                    for (int i = 0; i < AdmobAdUnits.size(); i++) {
                        AdmobAdUnitModel m = AdmobAdUnits.get(i);
                        if (m != null) {
                            if (m.isIsBannerAd()) {
                                banner_ad_unit_id = m.getAdUnitId();
                            }
                        }
                    }
                    // With no banner unit id, nothing is set up and the container keeps its layout
                    // visibility.
                    if (!TextUtils.isEmpty(banner_ad_unit_id)) {
                        setupAdmod(banner_ad_unit_id);
                    }
                }
            }
        } else {
            hideLinearQuangCao();
        }
    }

    private void hideLinearQuangCao() {
        // Looks up the container itself, since this can run before any ad setup has assigned
        // relaAdsMob.
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.INVISIBLE);
    }


    /**
     * Adds a standard AdMob BANNER view to the ad container and requests an ad; the listener makes
     * the container visible again once an ad has loaded.
     */
    private void setupAdmod(String banner_ad_unit_id) {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        mAdView = new AdView(Audio_Book.this);
        mAdView.setAdUnitId(banner_ad_unit_id);
        mAdView.setAdSize(AdSize.BANNER);
        relaAdsMob.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relaAdsMob.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }


        });

    }

    private void setupEpapersmart(ArrayList<AdsModel> list) {
        // Starting at -1 makes the first tick show index 0.
        itemNumber = -1;
        Ads = list;
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        imageAdsMob = null;
        relaAdsMob.setVisibility(View.VISIBLE);
        relaAdsMob.setBackgroundColor(getResources().getColor(R.color.black));
        imageAdsMob = new SmartImageView(Audio_Book.this);
        // The image height is the stored HEIGHT_HINH divided by 14 (for example 1400 gives 100
        // px), and 0 if nothing is stored.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sp.getInt(Cache.HEIGHT_HINH, 0) / 14);

        imageAdsMob.setLayoutParams(params);

        relaAdsMob.addView(imageAdsMob);
        timer = new Timer();
        // The first tick comes after 2 seconds, then one every 5 seconds.
        timer.schedule(new ScheduledTaskWithHandeler(), 2000, 5 * 1000);

    }

    /**
     * Runs on the timer's thread and only posts an empty message, leaving all view work to the
     * handler.
     */
    class ScheduledTaskWithHandeler extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }

    }
}
