/*
 * Startup screen that works out the app's configuration, prefetches a first page of books and may
 * show a fullscreen ad before it opens MainActivity. onCreate takes an AppModel from the launching
 * intent or fetches one by app code. declareVar then sorts the menus and either opens MainActivity
 * at once or chains requestBookByBookSet, requestData and requestAdsMods, each step starting the
 * next from its network callback. The ads configuration is written to a cache file and read back
 * by setUpQuangCao, which either loads an interstitial or moves on. Successful paths end by
 * starting MainActivity and calling finish(), while most network or lookup failures show a toast
 * and finish.
 */
package calrivo.hungkimminhcorp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AdsMob.AdmobAdUnitModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.AppVersionModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;

/**
 * Several fields here are shared across the asynchronous callbacks. The network steps fill
 * appModel and arrBookModel, goToKQ reads them, and isPaused decides whether a freshly loaded ad
 * may be shown.
 */
public class SplassScreen extends AppCompatActivity {

    /**
     * Static, so it outlives this instance and requestNewInterstitial can reach it. onDestroy
     * resets it to null so a later launch does not reuse an old ad.
     */
    public static InterstitialAd mInterstitialAd = null;
    /**
     * Set by requestData to record whether an ads lookup was started for a positive solomoadsId.
     */
    boolean isAds = false;
    /**
     * True between onPause and onResume. onAdLoaded checks it so the ad is not shown while the
     * screen is in the background.
     */
    boolean isPaused = false;
    ImageView imgSplassScreen;
    RelativeLayout relaSplassScreen;
    private int widthScreen = 0;
    /**
     * Starts empty and is replaced only when the book request returns non-null data, so goToKQ
     * always has a non-null list to pass on.
     */
    ArrayList<BookModel> arrBookModel = new ArrayList<>();
    WebServicesRetrofix wsRef;
    AppModel appModel;
    private Context context = this;
    ProgressWheel proWhe;
    TextView txtPercent;
    RelativeLayout relaLoading;
    ImageView imageRefresh;
    Database db;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Intent extra key under which a serialized AppModel may arrive. When present it takes
     * precedence over the APP_CODE extra.
     */
    public static String APP_INFO = "APP_INFO";
    private GoogleCloudMessaging gcm;
    SharedPreferences savedValues;
    /**
     * Static and public. setUpQuangCao fills it with the device's secure Android ID before any ad
     * is requested.
     */
    public static String android_id = "";
    AppVersionModel av;
    ImageView imgLogo;
    /**
     * Notification payload taken from the launch extras. goToKQ forwards it to MainActivity only
     * when it is non-null.
     */
    private NotifyClass notify;

    // App Indexing API client
    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splass_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        db = Database.getInstance(this);
        wsRef = new WebServicesRetrofix(this);
        proWhe = (ProgressWheel) findViewById(R.id.progressBarSplassScreen);
        // The spinner starts before any request is made, and declareVar spins it again after
        // binding the views.
        proWhe.spin();
        db = Database.getInstance(this);
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        widthScreen = MyUtils.getScreenWidth(context);
        // Push registration runs in the background and does not hold up the startup chain below.
        initTokenAmazon();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notify = (NotifyClass) bundle.getSerializable("NOTIFY_CLASS");
            if (notify != null) {
            }
        }

        // Three launch sources are checked in order: a full AppModel extra, then an APP_CODE
        // string extra, then the built-in Config.APP_CODE when the intent has no extras at all. An
        // AppModel whose menus are null is refetched by its code.
        if (getIntent().getSerializableExtra(APP_INFO) != null) {
            appModel = (AppModel) getIntent().getSerializableExtra(APP_INFO);
            if (appModel.getMenus() == null) {
                requestGetAppInfor(appModel.getAppCode());
            } else {
                declareVar(appModel.getSolomoadsId());
            }
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // An extras bundle without APP_CODE, or with an empty one, does not fall back to
                // Config.APP_CODE. The activity shows a toast and closes.
                String appCode = b.getString("APP_CODE", "");
                if (!TextUtils.isEmpty(appCode)) {
                    requestGetAppInfor(appCode);
                } else {
                    Toast.makeText(this, R.string.app_code_not_found, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                requestGetAppInfor(Config.APP_CODE);
            }
        }

        // This line still runs on the finish() path above, because finish() does not return early.
        // So client is never null when onStart and onStop use it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInterstitialAd = null;
        // Only a hint to the runtime, which may ignore it.
        Runtime.getRuntime().gc();
    }

    // Registers the device for push messages once and stores the token
    private void initTokenAmazon() {
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        String preferences = getString(R.string.preferences);
        savedValues = getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // On API levels above Gingerbread, the private handle is replaced by one opened with
        // MODE_MULTI_PROCESS on the same file. That mode makes the values reload when another
        // process changes them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            savedValues = getSharedPreferences(preferences, Context.MODE_MULTI_PROCESS);
        }
        // The flag is set only after a non-empty token comes back, so a failed or empty
        // registration is retried on the next launch.
        if (!savedValues.getBoolean(getString(R.string.is_register_amazon), false)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Blocking network call, which is why it runs in doInBackground and not on
                        // the main thread.
                        token = gcm.register(getString(R.string.google_plus_project_number));
                        if (!TextUtils.isEmpty(token)) {
                            SharedPreferences.Editor editor = savedValues.edit();
                            editor.putBoolean(getString(R.string.is_register_amazon), true);
                            editor.putString("SNS_TOKEN_DEVICE", token);
                            editor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Written from the background registration thread. In the code shown it is read only inside
     * that same task.
     */
    private String token = "";

    private void requestGetAppInfor(String appCode) {
        if (MyUtils.checkInternetConnection(context)) {
            // The request carries the app code and the device ID from Utilities.getUserDeviceID.
            final Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(appCode, Utilities.getUserDeviceID(this));
            call.enqueue(new Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    // A response without a body, such as an HTTP error, goes to onFailure, which
                    // shows a toast and closes the screen.
                    if (response.body() == null) {
                        onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    ReturnResult resultGetAppInfor = wsRef.parse(response.body().getGetAppInfoResult(),
                            AppModel.class);
                    if (resultGetAppInfor.getData() != null) {
                        appModel = (AppModel) resultGetAppInfor.getData();
                        // Overwrites the static Config.APP_CODE, so later readers of it see the
                        // code the server returned.
                        Config.APP_CODE = appModel.getAppCode();
                        if (appModel != null) {
                            declareVar(appModel.getSolomoadsId());
                            call.cancel();
                        }
                    }
                    if (resultGetAppInfor.getData() == null) {
                        MyUtils.showToast(context, R.string.not_found_app_model);
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    call.cancel();
                    MyUtils.showToast(context, R.string.not_found_app_model);
                    finish();
                }
            });
        } else {
            // Offline case: only showThongBao is called. No request is made and the screen does
            // not close by itself.
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Downloads the ads provider settings for solomoadsId, stores them in the Cache.OBJECT_ADSMOB
     * file and hands off to setUpQuangCao. A failed request skips ads and opens MainActivity.
     */
    private void requestAdsMods(int solomoadsId) {
        if (Utilities.checkInternetConnection(context)) {
            final Call<ReturnResult> call = wsRef.initializeResAds().getAdsList(solomoadsId);
            call.enqueue(new Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    if (response.body() == null) {
                        onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    ReturnResult returnResultAdsList = wsRef.parse(response.body().getGetAdsListResult(),
                            AdsProviderModel.class);
                    // If parsing yields no result at all, the file is left as it was, so
                    // setUpQuangCao reads whatever an earlier run stored. A parsed result with
                    // null data writes null, which setUpQuangCao treats as no ads.
                    if (returnResultAdsList != null) {
                        Log.e("requestAdsMods", "requestAdsMods");
                        AdsProviderModel adsProviderModel = (AdsProviderModel) returnResultAdsList.getData();
                        if(adsProviderModel!=null){
                            Utilities.writeListToFile(SplassScreen.this, adsProviderModel, Cache.OBJECT_ADSMOB);
                        }else{
                            Utilities.writeListToFile(SplassScreen.this, null, Cache.OBJECT_ADSMOB);
                        }
                    }
                    setUpQuangCao();
                    call.cancel();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure bypasses both setUpQuangCao and the cache file.
                    goToKQ();
                }
            });
        } else {
            // Being offline here ends the activity, whereas requestBookByBookSet offers a retry
            // dialog.
            Toast.makeText(this, R.string.internet_not_connected, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Prefetches the books of the menu with the lowest sortId, then passes control to requestData.
     * A missing connection shows a blocking dialog instead.
     */
    private void requestBookByBookSet(final int solomoadsId) {
        if (Utilities.checkInternetConnection(context)) {
            if (appModel.getMenus().size() > 0) {
                // Queries with the first menu's reference item id, MainActivity.ITEM_COUNT and the
                // literal string "0".
                final Call<ReturnResult> call = wsRef.initializeRes().getBookByBookSet(appModel.getMenus().get(0).getReferenceItemId(), MainActivity.ITEM_COUNT, "0");
                call.enqueue(new Callback<ReturnResult>() {
                    @Override
                    public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                        if (response.body() == null) {
                            onFailure(new IOException("HTTP " + response.code()));
                            return;
                        }
                        ReturnResult returnResultBookByBookSet = wsRef.parse(response.body().getGetBookByBookSetResult(),
                                BookModel.class);
                        if (returnResultBookByBookSet.getData() != null) {
                            // The cast holds only if parse returned an ArrayList for BookModel.
                            // Any other type throws ClassCastException at this line.
                            arrBookModel = (ArrayList<BookModel>) returnResultBookByBookSet.getData();
                            Log.e("requestBookByBookSet", "" + arrBookModel.size());
                        }
                        // The ads step runs whether or not books came back. In that case
                        // arrBookModel stays empty and goToKQ passes an empty list on.
                        requestData(solomoadsId);
                        call.cancel();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Book loading failures are not fatal: startup goes on to the ads step
                        // with arrBookModel unchanged.
                        requestData(solomoadsId);
                    }
                });
            } else {
                // With no menus there is nothing to prefetch, and the ads step is skipped too.
                // goToKQ opens MainActivity directly.
                proWhe.stopSpinning();
                proWhe.setVisibility(View.GONE);
                goToKQ();
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getText(R.string.notify));
            // Not cancelable, so the user must choose reconnect or exit. Reconnect reruns this
            // method with the same solomoadsId and may show the dialog again.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getText(R.string.internet_not_connected));
            alertDialogBuilder.setIcon(R.drawable.fail);
            alertDialogBuilder.setPositiveButton(getText(R.string.reconnect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    requestBookByBookSet(solomoadsId);
                }
            });
            alertDialogBuilder.setNegativeButton("Thoát", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Scans the running services, with Integer.MAX_VALUE as the limit, and compares class names
     * with Media_Player_Service_HubApp, stopping at the first match.
     */
    public boolean checkService() {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Media_Player_Service_HubApp.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    /**
     * Binds the splash views, records the connection type and service state, then picks the next
     * step from the sorted menus. solomoadsId is only passed along to the later ad steps.
     */
    public void declareVar(final int solomoadsId) {
        relaSplassScreen = (RelativeLayout) findViewById(R.id.relaSplassScreen);
        proWhe = (ProgressWheel) findViewById(R.id.progressBarSplassScreen);
        proWhe.spin();
        relaLoading = (RelativeLayout) findViewById(R.id.relaLoading);
        imageRefresh = (ImageView) findViewById(R.id.image1);
        txtPercent = (TextView) findViewById(R.id.txtPercent);
        imgSplassScreen = (ImageView) findViewById(R.id.imgSplassScreen);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        ImageView imgEpaperSmartB = (ImageView) findViewById(R.id.imgEpaperSmartB);
        imgEpaperSmartB.setVisibility(View.GONE);
        editor = sp.edit();
        // Clears Cache.MEDIA_URL in the MyFileRef preferences on every startup that reaches this
        // point.
        editor.putString(Cache.MEDIA_URL, "");
        editor.apply();

        String haveNetworkConnection = Utilities.haveNetworkConnection(SplassScreen.this);
        // Any result other than "WIFI", including no connection, is recorded as "3G".
        if (haveNetworkConnection.equals("WIFI")) {
            Cache.STATUS_CONNECT = "Wifi";
        } else {
            Cache.STATUS_CONNECT = "3G";
        }
        // The Cache.APP_DESTROY marker is written only when the media player service is not
        // running. Nothing in this method removes it.
        if (!checkService()) {
            editor = sp.edit();
            editor.putString(Cache.APP_DESTROY, Cache.APP_DESTROY);
            editor.apply();
        }

        if (appModel.getMenus().size() > 0) {
            // Sorts the menus in place by ascending sortId, so get(0) below and in
            // requestBookByBookSet is the menu with the lowest sortId. For example, sortIds 3 and 1
            // put the menu with 1 first.
            Collections.sort(appModel.getMenus(), new Comparator<AppMenuModel>() {
                public int compare(AppMenuModel lhs, AppMenuModel rhs) {
                    return lhs.getSortId() - rhs.getSortId();
                }
            });
            // Item type 4 skips both the book prefetch and the ads step. MainActivity gets an
            // empty book list, no notification extra and no intent flags, unlike in goToKQ.
            if (appModel.getMenus().get(0).getItemType() == 4) {
                ArrayList<BookModel> arrBook = new ArrayList<>();
                Intent intent = new Intent(SplassScreen.this, MainActivity.class);
                intent.putExtra(MainActivity.APP_MODEL, appModel);
                intent.putExtra(MainActivity.ARR_BOOK, arrBook);
                startActivity(intent);
                finish();
            } else {
                requestBookByBookSet(solomoadsId);
            }
        } else {
            // With no menus, requestBookByBookSet takes its empty-menu branch and goes straight to
            // goToKQ when online.
            requestBookByBookSet(solomoadsId);
        }


    }

    /**
     * A solomoadsId above zero requests the ads config. Zero or a negative value stores null in
     * the ads cache file, so no old config is left, then opens MainActivity.
     */
    private void requestData(int solomoadsId) {
        if (Utilities.checkInternetConnection(context)) {
            if (solomoadsId > 0) {
                isAds = true;
                requestAdsMods(solomoadsId);
            } else {
                isAds = false;
                Utilities.writeListToFile(SplassScreen.this, null, Cache.OBJECT_ADSMOB);
                goToKQ();
            }
        } else {
            // Being offline at this point ends the activity without opening MainActivity.
            Toast.makeText(this, R.string.internet_not_connected, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Picks the fullscreen ad unit from the stored config. Every branch that cannot show an ad
     * calls goToKQ, so the flow does not stop in this method.
     */
    private void setUpQuangCao() {
        android_id = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Reads the ads config back from the file that requestAdsMods or requestData just wrote,
        // so every path to this point goes through the same stored value. Only provider 2 can show
        // a fullscreen ad, and any other provider goes straight on to MainActivity.
        AdsProviderModel adsProviderModel = (AdsProviderModel) Utilities.loadListFromFile(this, Cache.OBJECT_ADSMOB);
        if (adsProviderModel != null) {
            int type = adsProviderModel.getProviderId();
            if (type == 2) {
                ArrayList<AdmobAdUnitModel> AdmobAdUnits = adsProviderModel.getAdmobAdUnits();
                if (AdmobAdUnits.size() > 0) {
                    AdmobAdUnitModel m;
                    String fullscreen_ad_unit_id = "";
                    // The loop keeps the last non-banner unit, not the first, and skips null
                    // entries. For units [banner A, fullscreen B, fullscreen C], the id of C is
                    // used.
                    for (int i = 0; i < AdmobAdUnits.size(); i++) {
                        m = AdmobAdUnits.get(i);
                        if (m != null) {
                            if (!m.isIsBannerAd()) {
                                fullscreen_ad_unit_id = m.getAdUnitId();
                            }
                        }
                    }
                    // A non-banner unit with an empty id counts as none and leads to goToKQ.
                    if (!TextUtils.isEmpty(fullscreen_ad_unit_id)) {
                        setupAdmodFullscreen(fullscreen_ad_unit_id);
                    } else {
                        goToKQ();
                    }
                } else {
                    goToKQ();
                }
            } else {
                goToKQ();
            }
        } else {
            goToKQ();
        }
    }

    /**
     * Creates the static interstitial with the given unit id and starts loading it. The listener
     * decides when the startup chain resumes.
     */
    private void setupAdmodFullscreen(String ad_unit_id) {
        if (!TextUtils.isEmpty(ad_unit_id)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(ad_unit_id);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it loads, or on resume when it loads while the
                    // screen is paused. Closing it or failing to load both continue to MainActivity.
                    if (!isPaused && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    goToKQ();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    goToKQ();
                }
            });
            // Loading is asynchronous. Until a listener callback fires, the splash stays on screen
            // with the spinner running.
            requestNewInterstitial();
        } else {
            goToKQ();
        }
    }

    /**
     * Final step of every ad path and of the no-menu path. It stops the spinner if it is still
     * running, sends appModel, arrBookModel and any notification to MainActivity, and closes the
     * splash.
     */
    private void goToKQ() {
        if (proWhe != null && proWhe.isSpinning()) {
            proWhe.stopSpinning();
            proWhe.setVisibility(View.GONE);
        }
        Intent intent = new Intent(SplassScreen.this, MainActivity.class);
        intent.putExtra(MainActivity.APP_MODEL, appModel);
        intent.putExtra(MainActivity.ARR_BOOK, arrBookModel);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task, clearing
        // the activities above it and delivering this intent to its onNewIntent. Without the flags
        // a second copy would be stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (notify != null)
            intent.putExtra("NOTIFY_CLASS", notify);
        startActivity(intent);
        finish();
    }

    /**
     * Static, and does nothing while mInterstitialAd is null, for example after onDestroy.
     * Exceptions from building or loading the request are printed and swallowed.
     */
    public static void requestNewInterstitial() {
        try {
            if (mInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Covers an ad that finished loading while the screen was paused, since onAdLoaded skips
        // show() in that case.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every step in onStop shares one try, so an exception in the App Indexing call skips the
        // disconnect that follows.
        try {
            if (imgSplassScreen != null) {
                // Drops the drawable and the view reference so the splash image can be reclaimed
                // once the screen is stopped.
                imgSplassScreen.setImageDrawable(null);
                imgSplassScreen = null;
            }
            // Ends the App Indexing view action for this page, using the client connected in
            // onStart.
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    "SplassScreen Page",
                    Uri.parse("http://host/path"),
                    Uri.parse("android-app://calrivo.hungkimminhcorp/http/host/path")
            );
            AppIndex.AppIndexApi.end(client, viewAction);
            client.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the App Indexing client built at the end of onCreate. onStop disconnects it
        // again.
        client.connect();
    }
}
