/*
 * Shows the video pages of one book in a list, under a toolbar that shrinks, with a banner ad at
 * the bottom. onCreate reads the BookModel passed in the Intent and fetches its pages through
 * Retrofit. On a non-null result it installs an empty adapter. On the toolbar's first pre-draw it
 * records the toolbar's height and animates it down to the theme's action bar size. Only when that
 * animation ends are the pages handed to the adapter. Ads come from a provider object cached on
 * disk: provider 1 starts a Timer that makes a main-thread Handler cycle image ads, and provider 2
 * loads one AdMob banner.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.ReaderApplication;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.LayoutItemYoutubeAdapter;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.AdsMob.AdmobAdUnitModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.itemanimator.ItemAnimatorFactory;

public class List_Youtube extends AppCompatActivity {

    /**
     * The in-house ads that the Handler cycles through. This field is set only in
     * setupEpapersmart, because setUpQuangCao filters into a local list of the same name and
     * passes that list on.
     */
    ArrayList<AdsModel> Ads = new ArrayList<>();
    ProgressDialog progressDialog;
    WebServicesRetrofix wsRef;
    ArrayList<PageModel> pageModelArrayList;
    LayoutItemYoutubeAdapter mAdapter;
    RecyclerView mRecyclerViewYoutube;
    RecyclerView.LayoutManager mLayoutManager;
    BookModel bookModel;
    SharedPreferences sp;
    /**
     * Filled from Settings.Secure.ANDROID_ID each time setUpQuangCao runs.
     */
    public static String android_id = "";
    SharedPreferences.Editor editor;
    AdView mAdView;
    SmartImageView imageAdsMob;
    /**
     * Index of the ad shown now. setupEpapersmart sets it to -1, so the first Handler tick shows
     * index 0.
     */
    int itemNumber;
    Timer timer;
    RelativeLayout relaAdsMob ;
    Toolbar toolbar;
    /**
     * Start height, in pixels, for the toolbar collapse animation. It is set in the pre-draw
     * callback just before collapseToolbar reads it.
     */
    int mContentViewHeight;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These preferences supply Cache.HEIGHT_HINH, which sizes the image ad.
        sp = getSharedPreferences("MyFileRef", Activity.MODE_PRIVATE);
        pageModelArrayList = new ArrayList<>();
        wsRef = new WebServicesRetrofix(this);
        //setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The click counter is reset on this exit path; the back key resets it too.
                Cache.mCountClickItem=0;
            }
        });
        //setup background toolbar
        if (!TextUtils.isEmpty(MainActivity.COLOR_TOOLBAR)) {
            // A non-empty colour string that Color.parseColor cannot read throws here. A null or
            // empty string falls back to the colour resource.
            toolbar.setBackgroundColor(Color.parseColor(MainActivity.COLOR_TOOLBAR));
        } else {
            toolbar.setBackgroundResource(R.color.toolBar);
        }
        //setup title toolbar
        TextView txtTitle = (TextView) findViewById(R.id.toolbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        ReaderApplication applicationtam = (ReaderApplication) getApplication();
        mTracker = applicationtam.getDefaultTracker();
        // The Intent must carry a BookModel under "bookModel". Its title is read right below, so a
        // missing extra ends in a NullPointerException.
        bookModel = (BookModel) getIntent().getSerializableExtra("bookModel");
        mRecyclerViewYoutube = (RecyclerView) findViewById(R.id.mRecyclerviewYoutube);
        txtTitle.setText(bookModel.getBookTitle());
        // When offline, no request is made and mAdapter stays null, which onResume checks for.
        if (Utilities.checkInternetConnection(List_Youtube.this)) {
            // The dialog is dismissed on every branch of the callback below, including a null body
            // and a null data list.
            progressDialog = ProgressDialog.show(this, "", getText(R.string.loading));
            //get cả video về
            final Call<ReturnResult> call = wsRef.initializeRes().getBookPage(bookModel.getBookId());
            call.enqueue(new Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    // A missing body, such as an error status, is routed to onFailure. That
                    // dismisses the dialog and shows the connection alert.
                    if (response.body() == null) {
                        onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The response holds the page list in getGetBookPageResult, which wsRef.parse
                    // turns into PageModel objects.
                    ReturnResult returnResultBookPage = wsRef.parse(response.body().getGetBookPageResult(), PageModel.class);
                    if (returnResultBookPage.getData() != null) {
                        progressDialog.dismiss();
                        pageModelArrayList = (ArrayList<PageModel>) returnResultBookPage.getData();
                        mLayoutManager = new LinearLayoutManager(List_Youtube.this);
                        mRecyclerViewYoutube.setLayoutManager(mLayoutManager);
                        mRecyclerViewYoutube.setItemAnimator(ItemAnimatorFactory.slidein());
                        // The adapter starts empty. The pages are added in collapseToolbar once
                        // the height animation has ended.
                        mAdapter = new LayoutItemYoutubeAdapter();
                        mRecyclerViewYoutube.setAdapter(mAdapter);
                        call.cancel();
                        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself first, so the measuring and the
                                // collapse run once, on the first frame only.
                                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                toolbar.measure(widthSpec, heightSpec);
                                // The animation starts from getHeight, the toolbar's current
                                // laid-out height, not from the result of measure.
                                mContentViewHeight = toolbar.getHeight();
                                collapseToolbar();
                                // Returning true lets this frame go on drawing.
                                return true;
                            }
                        });

                    } else {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    progressDialog.dismiss();
                    Utilities.showAlertDialog(List_Youtube.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                }
            });
        } else {
            Utilities.showAlertDialog(this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
        }
//quảng cáo
        if (Utilities.checkInternetConnection(List_Youtube.this)) {
            setUpQuangCao();
        } else {
            hideLinearQuangCao();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finishing and resetting the counter, the event still goes to super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Cache.mCountClickItem=0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Animates the toolbar height from mContentViewHeight to actionBarSize converted to pixels.
     * For example, if actionBarSize is 56dp at density 3.0, the target is 168px, so a 200px
     * toolbar shrinks from 200 to 168.
     */
    private void collapseToolbar() {
        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        final int toolBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        ValueAnimator valueHeightAnimator = ValueAnimator.ofInt(mContentViewHeight, toolBarHeight);
        valueHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                // Each frame writes the animated value into the layout params and sets them again,
                // which makes the toolbar lay out at the new height.
                lp.height = (Integer) animation.getAnimatedValue();
                toolbar.setLayoutParams(lp);
            }
        });
        valueHeightAnimator.start();
        // The listener is added after start() but still gets onAnimationEnd, because the end is
        // delivered on a later animation frame. pageModelArrayList already holds the fetched pages
        // at that point.
        valueHeightAnimator.addListener(new AnimatorListenerAdapter() { // add sau khi toolbar chạy xong
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAdapter.addAll(pageModelArrayList);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        //chạy google analystic
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Refreshes the list when returning to the screen. mAdapter is null if the request failed
        // or has not answered yet, and pageModelArrayList is never null because onCreate creates
        // it.
        if (mAdapter!=null && pageModelArrayList.size()>0) {
            mAdapter.notifyDataSetChanged();
            mRecyclerViewYoutube.requestLayout();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A Timer exists only when provider 1 ads were set up. Cancelling it stops further ticks.
        if (timer != null) {
            timer.cancel();
        }
    }

    //Quảng cáo --------------------------------
    private void setUpQuangCao() {
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The ad provider cached under Cache.OBJECT_ADSMOB. If nothing is cached, the ad area is
        // hidden.
        AdsProviderModel adsProviderModel = (AdsProviderModel) Utilities.loadListFromFile(List_Youtube.this, Cache.OBJECT_ADSMOB);
        if (adsProviderModel!=null) {
            int type = adsProviderModel.getProviderId();
            // Provider 1 keeps only the ads whose placementId is 1. If none match, nothing is
            // added and the container keeps its layout visibility.
            if (type == 1) {
                ArrayList<AdsModel> Ads = new ArrayList<>();
                for (int i = 0; i < adsProviderModel.getAds().size(); i++) {
                    if (adsProviderModel.getAds().get(i).getPlacementId() == 1) {
                        Ads.add(adsProviderModel.getAds().get(i));
                    }
                }
                if (Ads != null && Ads.size() > 0) {
                    setupEpapersmart(Ads);
                }
            } else {
                if (type == 2) {
                    ArrayList<AdmobAdUnitModel> admobAdUnitModelArrayList = adsProviderModel.getAdmobAdUnits();
                    if (admobAdUnitModelArrayList.size() > 0) {
                        String banner_ad_unit_id = "";
                        // Every unit is scanned, so the last banner unit wins. For units [banner
                        // A, non-banner, banner B], B is used.
                        for (int i = 0; i < admobAdUnitModelArrayList.size(); i++) {
                            AdmobAdUnitModel admobAdUnit = admobAdUnitModelArrayList.get(i);
                            if (admobAdUnit!=null) {
                                if (admobAdUnit.isIsBannerAd()) {
                                    banner_ad_unit_id = admobAdUnit.getAdUnitId();
                                }
                            }
                        }
                        // If there is no banner unit, or its id is empty, no AdView is created.
                        if (!TextUtils.isEmpty(banner_ad_unit_id)) {
                            setupAdmod(banner_ad_unit_id);
                        }
                    }
                }
            }
        }else{
            hideLinearQuangCao();
        }
    }

    private void hideLinearQuangCao() {
        relaAdsMob = (RelativeLayout)findViewById(R.id.relaAdmod);
        // INVISIBLE hides the ad area but keeps its space in the layout.
        relaAdsMob.setVisibility(View.INVISIBLE);
    }

    private void setupAdmod(String banner_ad_unit_id) {
        relaAdsMob = (RelativeLayout)findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        // Create an ad.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(banner_ad_unit_id);
        mAdView.setAdSize(AdSize.BANNER);
        // A new AdView is added to the container on each call.
        relaAdsMob.addView(mAdView);

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        // The listener is attached after loadAd. When the ad loads, it makes sure the container is
        // visible.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relaAdsMob.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

    }

    /**
     * Sets up the in-house ad rotation: one SmartImageView fills the container, and a Timer
     * changes its image.
     */
    private void setupEpapersmart(ArrayList<AdsModel> response) {
        itemNumber = -1;
        Ads = response;
        relaAdsMob = (RelativeLayout)findViewById(R.id.relaAdmod);
        imageAdsMob = null;
        relaAdsMob.setVisibility(View.VISIBLE);
        relaAdsMob.setBackgroundColor(getResources().getColor(R.color.black));
        imageAdsMob = new SmartImageView(List_Youtube.this);
        // The height is the stored HEIGHT_HINH divided by 14 in integer arithmetic, so 1920 gives
        // 137px. If the value was never stored, the height is 0 and the image takes no space.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,sp.getInt(Cache.HEIGHT_HINH, 0) /14);
        imageAdsMob.setLayoutParams(params);
        relaAdsMob.addView(imageAdsMob);
        //chuyển đổi quảng cáo
        timer = new Timer();
        // The first tick comes after 2 seconds, then one every 5 seconds. The Timer runs on its
        // own thread, so it only posts a message.
        timer.schedule(new ScheduledTaskWithHandeler(), 2000, 5000);//5 seconds
    }
//handler ở đây
    final Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is built without a Looper while the
        // activity object is created on that thread. Each message advances to the next ad and
        // wraps round; with 3 ads the index goes -1, 0, 1, 2, 0.
        @Override
        public void handleMessage(Message msg) {
            if (Utilities.checkInternetConnection(List_Youtube.this)) {
                relaAdsMob.setVisibility(View.VISIBLE);
                if ((itemNumber + 1) < Ads.size()) {
                    itemNumber += 1;
                } else {
                    itemNumber = 0;// đặt lại để quay vòng chạy lại
                }
                final AdsModel model = Ads.get(itemNumber);
                if (model != null) {
                    // Only ads of type 1 are shown, as an image that opens getLinkUrl in a
                    // browser. Other types leave the previous image and click handler in place.
                    if (model.getAdTypeId() == 1) {
                        imageAdsMob.setImageUrl(model.getContent());
                        imageAdsMob.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLinkUrl()));
                                startActivity(browserIntent);
                            }
                        });

                    }
                }
            } else {
                // When offline, the ad area is hidden and the index does not advance.
                relaAdsMob.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * A timer task that only signals the Handler, so every view change happens off the Timer
     * thread.
     */
    class ScheduledTaskWithHandeler extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

}
