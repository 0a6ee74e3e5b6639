/*
 * Main screen activity that receives an app configuration and an optional starting book list from
 * its launching intent, builds the navigation drawer from the configured menus, and shows one
 * category's books in a staggered grid that is loaded page by page from a Retrofit web service or
 * from the local database. One BroadcastReceiver, registered near the end of onCreate and
 * unregistered in onDestroy, connects the screen to the media player service and other screens: it
 * refreshes the bottom player footer, moves to the next page or book when playback completes, and
 * handles menu, settings and finish requests. Playback state is shared with other components
 * through the "MyFileRef" SharedPreferences and static Cache fields, so the footer's play/pause
 * icon and the CLICK_PLAY flag must be changed together. The activity also rotates image banner
 * ads or shows an AdMob banner, stores the latest app version from the server, and attaches
 * Socket.IO chat listeners while a user is logged in.
 */
package calrivo.hungkimminhcorp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.image.SmartImageView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.ReaderApplication;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.BannerAdapter;
import calrivo.hungkimminhcorp.Adapter.HeaderItemDecoration;
import calrivo.hungkimminhcorp.Adapter.LayoutGridViewAdapter;
import calrivo.hungkimminhcorp.Adapter.LayoutItemCategoryMenuAdapter;
import calrivo.hungkimminhcorp.Adapter.OnLoadMoreListener;
import calrivo.hungkimminhcorp.Blog.BlogActivity;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Gioi_thieu.Gioi_thieu;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.List_Youtube;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AdsMob.AdmobAdUnitModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.AppVersionModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.Setting.Setting;
import calrivo.hungkimminhcorp.Social.SocialWebView;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.Widget.InkPageIndicator;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.chat.DanhbaActivity;
import calrivo.hungkimminhcorp.chat_function.chat.MH21_Chat_Group_And_User_Activity;
import calrivo.hungkimminhcorp.chat_function.chat.MH25_Fragment_1;
import calrivo.hungkimminhcorp.chat_function.chat.RecentActivity;
import calrivo.hungkimminhcorp.chat_function.chat.SocketManager;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.login.MH02_Login_Activity;
import calrivo.hungkimminhcorp.chat_function.login.MH15_User_Detail_Activity;
import calrivo.hungkimminhcorp.chat_function.utils.GlideCircleTransform;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.epub.EpubViewerActivity;
import calrivo.hungkimminhcorp.itemanimator.ItemAnimatorFactory;
import calrivo.hungkimminhcorp.lien_he.LienHeActivity;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Intent extra key under which the launching screen passes the serialized AppModel that
     * onCreate reads and every menu lookup later depends on.
     */
    public static String APP_MODEL = "APP_MODEL";
    /**
     * Action strings from here on are broadcast actions that registerReceiver adds to its filters;
     * each value equals its own name, and other screens or the media service send them to drive
     * this screen's footer, menu and lifecycle.
     */
    public static final String ACTION_REFREST_UI = "ACTION_REFREST_UI";
    public static final String ACTION_BUTTON_PLAY = "ACTION_BUTTON_PLAY";
    public static final String ACTION_BUFFERING_UPDATE = "ACTION_BUFFERING_UPDATE";
    public static final String ACTION_COMPLETION_LISTENER_MAIN = "ACTION_COMPLETION_LISTENER_MAIN";
    /**
     * Intent extra key for the serialized ArrayList of BookModel; when it is present and
     * non-empty, onCreate shows those books at once instead of fetching the first category.
     */
    public static String ARR_BOOK = "ARR_BOOK";
    public static final String ACTION_FINISH_SETTING = "ACTION_FINISH_SETTING";
    public static final String ACTION_PREPARED_MAIN = "ACTION_PREPARED_MAIN";
    public static final String ACTION_ITEM_MENU = "ACTION_ITEM_MENU";
    public static final String ACTION_HEIGHT_ITEM_MENU = "ACTION_HEIGHT_ITEM_MENU";
    public static final String ACTION_FINISH_DOWNLOAD = "ACTION_FINISH_DOWNLOAD";
    public static final String ACTION_SET_IMAGE_PLAY = "ACTION_SET_IMAGE_PLAY";
    public static final String ACTION_REFRESH_AVATAR_VISIBLE = "ACTION_REFRESH_AVATAR_VISIBLE";
    public static final String ACTION_FINISH_MAIN = "ACTION_FINISH_MAIN";
    public static final String ACTION_TOOLBAR_MEDIA = "ACTION_TOOLBAR_MEDIA";
    public static final String ACTION_FINISH_AUDIO_BOOK = "ACTION_FINISH_AUDIO_BOOK";
    public static String ACTION_ERROR_PREPARE_MAIN = "ACTION_ERROR_PREPARE_MAIN";
    public static final String ACTION_NOTIFY_RECEIVER = "ACTION_NOTIFY_RECEIVER";
    /**
     * Holds the configured menu color once onCreate reads it, and the back key resets it to empty
     * when the app is left; it is static so other screens can reuse the same toolbar color.
     */
    public static String COLOR_TOOLBAR = "";

    /**
     * Paging cursor passed to getBookByBookSet. "0" means the first page: showBook then rebuilds
     * the adapter and openCategoryId clears the old list. After each showBook it holds the index
     * of the last book shown, so the next request continues after it.
     */
    private String LAST_INDEX = "0";
    /**
     * Page size requested from the server; showBook and openCategoryId also compare the total
     * number of loaded books with it to decide whether load-more stays enabled.
     */
    public static int ITEM_COUNT = 50;
    private Activity context = this;
    ArrayList<PageModel> arr_pageModel = new ArrayList<>();
    /**
     * True between onStart and onStop, so other classes can see whether this screen is currently
     * started.
     */
    public static boolean isExits = false;
    int itemNumber, currentPosition, timeCurrent;
    ImageView btnPlay, btnNext, btnPrevious, imageHinhPhatMP3, imgMenuLogo, image5, imgUser;
    TextView txtTitlePhatMP3, txtCaiDat, txtUser;
    /**
     * Default only; onCreate replaces it with the cover_bottom_size_width dimension in pixels
     * before any footer cover is loaded.
     */
    int imageHinhPhatMP3Size = 50;
    private BroadcastReceiver receiver;
    ProgressDialog progressDialog;
    WebServicesRetrofix wsRef;
    String titlePhat = "", fileHinh = "", pathFileMP3 = "", mediaUrl;
    int posBaiHat = 0;
    /**
     * Horizontal offset reached by the last drawer slide; the next TranslateAnimation starts from
     * it so the main content moves continuously while the drawer is dragged.
     */
    float lastTranslate = 1.0f;
    Database db;
    RelativeLayout relaMain, relaPlayerFooter, relaItem5, relaItem6, relaItem8;
    LinearLayout relaBtnPlay;
    LinearLayout relaItemCategory;
    RelativeLayout relaDrawer, relaHuongDan, relaItemDangPhat, relaHuongItemBook, relaItemShortcut, relaItemNhapMa,
            relaItemTraoDoi, relaItemChat, relaItemDanhBa;
    RelativeLayout relaItemLienHe, relaItemCaiDat, relaItemMucLuc;
    DrawerLayout drawerLayout;
    LayoutItemCategoryMenuAdapter mAdapterItemMenu;
    Call<ReturnResult> call;
    RecyclerView.LayoutManager mLayoutManagerItemMenu;
    RecyclerView mRecyclerViewViewItemMenu;
    AppModel appModel;
    ActionBarDrawerToggle drawerToggle;
    Toolbar toolbar;
    /**
     * positionItemMenu is the menu whose category fills the grid; posMenu is the index of the last
     * drawer entry chosen. openMenuItem copies posMenu into positionItemMenu only for category
     * entries (type 1).
     */
    int positionItemMenu = 0, posMenu = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    LayoutGridViewAdapter mAdapter;
    LinearLayout linearUser;
    RecyclerView mRecyclerViewGridView;
    StaggeredGridLayoutManager mLayoutManager;
    TextView txtTitle;
    ArrayList<BookModel> arrBook;
    /**
     * Index of the page whose audio plays next in the completion handler; it is read from and
     * written back to POSITION_SCROLL_VIEW in the preferences.
     */
    int iArr_pageMOdel = 1;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    MenuItem menuItemSearch;
    SearchView searchView;
    int widthScreen = 0;
    /**
     * isSwipeRefreshLayout is true while a pull-to-refresh request is running; every response,
     * failure or offline path sets it back to false.
     */
    boolean isSwipeRefreshLayout = false, isRefreshServer = false, isErrorMediaPlayer = false;
    NestedScrollView nestScrollView;
    DecimalFormat decimalFormat = new DecimalFormat("#.######");
    /**
     * mCurrentScroll adds up the vertical scroll deltas of the grid, so it is 0 only when the list
     * is back at its starting position; the scroll listener uses it to allow pull-to-refresh.
     */
    int heightLayout = 0, mCurrentScroll = 0;
    ProgressWheel pwFooter;
    BannerAdapter bannerAdapter;
    AutoScrollViewPager autoScrollViewPager;
    InkPageIndicator inkPageIndicator;
    ImageView imgLogoEpapersmartBlack;
    public static String lat = "", lon = "";
    RelativeLayout relaAdsMob;
    SmartImageView imageAdsMob;
    AdView mAdView;
    HeaderItemDecoration headerItemDecoration;
    Tracker mTracker;
    private NotifyClass notify;
    private UserModel user;
    Bitmap mBitmap;
    LinearLayout relaBanner1;
    /**
     * Toolbar height measured in the pre-draw pass of showBook; collapseToolbar animates from this
     * height down to the theme's action bar size.
     */
    int mContentViewHeight;

    /**
     * Shared Socket.IO connection for chat; initOn and initOff act on it only when it is non-null,
     * so chat events are received only once something has created the socket.
     */
    public static Socket mSocket;
    /**
     * Created in initSocket before the listeners are attached; the message listeners use them to
     * turn each socket payload into a Message object.
     */
    private static Gson gson;
    private static GsonBuilder gsonb;
    private static JsonParser parser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Fullscreen hides the status bar on this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Pixel size of the footer cover image, used as the Glide override size so the cover
        // bitmap is decoded at the size it is shown.
        imageHinhPhatMP3Size = getResources().getDimensionPixelSize(R.dimen.cover_bottom_size_width);

        // A saved user means a logged-in chat session, so the socket service starts only then;
        // setAvatarVisible later attaches or removes the socket listeners for the same user.
        user = MyUtils.getUserModelFromFile(this);
        if (user != null) {
            startService(new Intent(this, SocketManager.class));
        }

        // initi must run first: it finds the views and creates sp, db and wsRef, which everything
        // below uses. setActionBar needs drawerLayout and toolbar from initi.
        initi();
        setActionBar();

        isRefreshServer = true;
        if (getIntent() != null) {
            // Everything below reads appModel's layout and menus, so the activity must be started
            // with this extra set.
            appModel = (AppModel) getIntent().getSerializableExtra(APP_MODEL);

            // The drawer header logo is the configured remote logo, cropped to fill, or the
            // bundled logo when the layout has no logo URL.
            if (appModel.getLayout() != null && !TextUtils.isEmpty(appModel.getLayout().getLogoUrl())) {

                Glide.with(context).load(appModel.getLayout().getLogoUrl()).centerCrop().into(imgMenuLogo);
            } else {
                Glide.with(context).load(R.drawable.ic_logo_epapersmart).into(imgMenuLogo);
            }

            // Color.parseColor takes strings such as "#RRGGBB"; the same menu color is stored in
            // COLOR_TOOLBAR and reused by the update dialog and the blog screen.
            if (!TextUtils.isEmpty(appModel.getLayout().getMenuColor())) {
                toolbar.setBackgroundColor(Color.parseColor(appModel.getLayout().getMenuColor()));
                COLOR_TOOLBAR = appModel.getLayout().getMenuColor();
            } else {
                toolbar.setBackgroundResource(R.color.toolBar);
            }
            if (!TextUtils.isEmpty(appModel.getLayout().getBackgroundColor())) {
                relaMain.setBackgroundColor(Color.parseColor(appModel.getLayout().getBackgroundColor()));
            } else {
                relaMain.setBackgroundResource(R.color.background_nen);
            }

            if (appModel != null) {
                if (appModel.getMenus().size() > 0) {

                    mRecyclerViewGridView.setVisibility(View.VISIBLE);
                    txtTitle.setText(appModel.getMenus().get(0).getItemName());

                    // Sorts menus by ascending sortId, e.g. sortIds 3, 1, 2 become 1, 2, 3. Drawer
                    // rows and tags are created after the sort, so a row's tag matches its index
                    // in the sorted list.
                    Collections.sort(appModel.getMenus(), new Comparator<AppMenuModel>() {
                        @Override
                        public int compare(AppMenuModel lhs, AppMenuModel rhs) {
                            return lhs.getSortId() - rhs.getSortId();
                        }
                    });

                    if (!TextUtils.isEmpty(appModel.getLayout().getLogoUrl())) {
                        // Loads the logo as a 200 by 200 bitmap in the background and keeps it in
                        // mBitmap; openMenuItem compresses it for the map screen, and passes null
                        // if the load has not finished or failed.
                        Glide.with(this).load(appModel.getLayout().getLogoUrl()).asBitmap().error(R.drawable.ic_image_error).into(new SimpleTarget<Bitmap>(200,200) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                mBitmap = bitmap;
                            }
                        });
                    }

                    // One drawer row per menu. Types 1 and 4 get the app logo icon, type 2 another
                    // logo, type 3 an icon chosen by social type, and type 0 adds only a separator
                    // with its row hidden; rows of any other type are never added to the drawer.
                    for (int i = 0; i < appModel.getMenus().size(); i++) {

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.layout_item_category, null);

                        final RelativeLayout relaItem = (RelativeLayout) v.findViewById(R.id.relaItem5);
                        TextView txtCategory = (TextView) v.findViewById(R.id.txtCategory);
                        final ImageView imaglogoItem = (ImageView) v.findViewById(R.id.imag5);
                        final View vSeparator = v.findViewById(R.id.vSeparator);

                        // The index is stored as a tag so the click listener can recover which
                        // menu the row belongs to after the loop has moved on.
                        txtCategory.setTag(i);
                        txtCategory.setText(appModel.getMenus().get(i).getItemName());
                        relaItem.setTag(i);
                        if(appModel.getMenus().get(i).getItemType() == 1) {

                            imaglogoItem.setImageResource(R.drawable.ic_logo_epapersmart);
                            imaglogoItem.setVisibility(View.VISIBLE);
                            vSeparator.setVisibility(View.GONE);
                            relaItem.setVisibility(View.VISIBLE);
                            relaItemCategory.addView(v);
                        }else if(appModel.getMenus().get(i).getItemType() == 2) {

                            imaglogoItem.setImageResource(R.drawable.ic_logo_myxteam);
                            imaglogoItem.setVisibility(View.VISIBLE);
                            vSeparator.setVisibility(View.GONE);
                            relaItem.setVisibility(View.VISIBLE);
                            relaItemCategory.addView(v);
                        }
                        else if(appModel.getMenus().get(i).getItemType() == 4) {
                            imaglogoItem.setImageResource(R.drawable.ic_logo_epapersmart);
                            imaglogoItem.setVisibility(View.VISIBLE);
                            vSeparator.setVisibility(View.GONE);
                            relaItem.setVisibility(View.VISIBLE);
                            relaItemCategory.addView(v);
                        } else if(appModel.getMenus().get(i).getItemType() == 3){

                            vSeparator.setVisibility(View.GONE);

                            // set icon
                            if(appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CHAT)
                                    || appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CONTACT)){

                                if(appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CHAT)){
                                    imaglogoItem.setImageResource(R.drawable.ic_chat);
                                } else if(appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CONTACT)){
                                    imaglogoItem.setImageResource(R.drawable.ic_contact);
                                }

                                // set project id
                                Config.PROJECT_ID = Integer.parseInt(appModel.getMenus().get(i).getSocialLink());
                            } else {

                                if(appModel.getMenus().get(i).getSocialType().equals(Config.FACEBOOK)){
                                    imaglogoItem.setImageResource(R.drawable.ic_facebook);
                                } else if(appModel.getMenus().get(i).getSocialType().equals(Config.YOUTUBE)){
                                    imaglogoItem.setImageResource(R.drawable.ic_youtube);
                                } else if(appModel.getMenus().get(i).getSocialType().equals(Config.ARTICLE)){
                                    imaglogoItem.setImageResource(R.drawable.ic_gioi_thieu);
                                } else if(appModel.getMenus().get(i).getSocialType().equals(Config.MAP)){
                                    imaglogoItem.setImageResource(R.drawable.ic_map);
                                }
                            }

                            relaItemCategory.addView(v);
                        }
                        else if (appModel.getMenus().get(i).getItemType() == 0){
                            imaglogoItem.setVisibility(View.GONE);
                            vSeparator.setVisibility(View.VISIBLE);
                            relaItem.setVisibility(View.GONE);
                            relaItemCategory.addView(v);
                        }

                        // A drawer row click saves its position in preferences, resets the click
                        // counter and paging, opens the entry and closes the drawer.
                        relaItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
                                widthScreen = sp.getInt(Cache.WIDTH_HINH, 0);
                                posMenu = (int) relaItem.getTag();

                                editor = sp.edit();
                                editor.putInt(Config.POSITION_CLICK_ITEM_MENU, posMenu);
                                editor.apply();

                                // set click
                                Cache.mCountClickItem = 0;
                                isSwipeRefreshLayout = false;
                                // Resetting the cursor to "0" makes openCategoryId ask for the
                                // first page and clear the books of the previous category before
                                // the new ones are added.
                                LAST_INDEX = "0";

                                openMenuItem(appModel, appModel.getMenus().get(posMenu));

                                drawerLayout.closeDrawers();
                            }
                        });
                    }
                } else {
                    // With no menus there is nothing to choose, so the table-of-contents row, the
                    // category list and the grid are hidden.
                    relaItemMucLuc.setVisibility(View.GONE);
                    relaItemCategory.setVisibility(View.GONE);
                    mRecyclerViewGridView.setVisibility(View.GONE);
                }
            }
        }

        // Books passed by the launching screen are shown directly, without a network request, and
        // the viewing start time is recorded.
        arrBook = (ArrayList<BookModel>) getIntent().getSerializableExtra(ARR_BOOK);
        if (arrBook != null && arrBook.size() > 0) {

            mRecyclerViewGridView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            imgLogoEpapersmartBlack.setVisibility(View.GONE);

            // showBook declares InterruptedException; it is only logged here, as at every other
            // call site.
            try {
                showBook();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // set time
            Cache.TimeCurrentStart = Utilities.getTimeCurrent();

        } else {

            // Without starting books the grid is hidden behind a placeholder logo, and the first
            // menu entry is opened directly according to its type.
            mRecyclerViewGridView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            imgLogoEpapersmartBlack.setVisibility(View.VISIBLE);

            if(appModel.getMenus().size() > 0){

                // posMenu is still 0 at this point, so every branch below looks at the first menu:
                // type 4 fetches a book, a social link opens the web view, type 2 the blog, and
                // MAP or ARTICLE their own screens.
                if(appModel.getMenus().get(0).getItemType() == 4) {
                    GetBookInfo(appModel.getMenus().get(0).getReferenceItemId());
                } else if (!TextUtils.isEmpty(appModel.getMenus().get(0).getSocialLink())){
                    Intent intent = new Intent(this, SocialWebView.class);
                    intent.putExtra(SocialWebView.URL_SOCIAL, appModel.getMenus().get(0).getSocialLink());
                    startActivity(intent);
                } else if (appModel.getMenus().get(posMenu).getItemType() == 2){
                    Intent intent = new Intent(this, BlogActivity.class);
                    intent.putExtra(BlogActivity.PROJECT_NAME, appModel.getMenus().get(posMenu).getItemName());
                    intent.putExtra(BlogActivity.PROJECT_ID, String.valueOf(appModel.getMenus().get(posMenu).getReferenceItemId()));
                    intent.putExtra(BlogActivity.COLOR_TOOLBAR, appModel.getLayout().getMenuColor());
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(appModel.getMenus().get(posMenu).getSocialType())){
                    if(appModel.getMenus().get(posMenu).getSocialType().equals(Config.MAP)){
                        Intent intent = new Intent(this, LienHeActivity.class);
                        intent.putExtra(LienHeActivity.IMG_LOGO, appModel.getLayout().getLogoUrl());
                        intent.putExtra(LienHeActivity.TITLE, appModel.getMenus().get(posMenu).getItemName());
                        intent.putExtra(LienHeActivity.APP_MENU, appModel.getMenus().get(posMenu));
                        startActivity(intent);
                    } else if(appModel.getMenus().get(posMenu).getSocialType().equals(Config.ARTICLE)){
                        Intent intent = new Intent(this, Gioi_thieu.class);
                        intent.putExtra(Gioi_thieu.WEB_VIEW, appModel.getMenus().get(posMenu).getSocialLink());
                        startActivity(intent);
                    }
                }
            }
        }

        // The installed versionCode is compared with APP_VERSION, which getAppVersion stores from
        // the server (default 1). That request is asynchronous, so the stored value usually comes
        // from an earlier launch. Example: installed 5, stored 6, so the update dialog is shown.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pInfo.versionCode < sp.getInt(Cache.APP_VERSION, 1)) {

            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed by back or outside touch: the close icon dismisses it
            // and finishes the activity, and the update button opens the store page while leaving
            // the dialog open.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_cutom_dialog_update_version);

            ImageView imgDelete = (ImageView) dialog.findViewById(R.id.imgDelete);
            CardView btnCapNhat = (CardView) dialog.findViewById(R.id.card_view_update);
            TextView txtCapNhat = (TextView) dialog.findViewById(R.id.txtCapNhat);
            RelativeLayout relaToolbarDialog = (RelativeLayout) dialog.findViewById(R.id.relaToolbarDialog);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.relaContenDialog);
            TextView txtTenApp = (TextView) dialog.findViewById(R.id.txtTenApp);

            // The dialog takes the configured menu color when there is one, otherwise the toolBar
            // color resource; getColor with a theme exists only from API 23, hence the version
            // branch.
            if (!TextUtils.isEmpty(appModel.getLayout().getMenuColor())) {
                btnCapNhat.setCardBackgroundColor(Color.parseColor(appModel.getLayout().getMenuColor()));
                relaToolbarDialog.setBackgroundColor(Color.parseColor(appModel.getLayout().getMenuColor()));
                txtTenApp.setTextColor(Color.parseColor(appModel.getLayout().getMenuColor()));
            } else {
                btnCapNhat.setBackgroundResource(R.color.toolBar);
                relaToolbarDialog.setBackgroundResource(R.color.toolBar);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtTenApp.setTextColor(getResources().getColor(R.color.toolBar, getTheme()));
                } else {
                    txtTenApp.setTextColor(getResources().getColor(R.color.toolBar));
                }
            }

            // Text color follows the configured menu text color, otherwise white, with the same
            // API 23 split.
            if (!TextUtils.isEmpty(appModel.getLayout().getMenuTextColor())) {
                txtCapNhat.setTextColor(Color.parseColor(appModel.getLayout().getMenuTextColor()));
                txtTitle.setTextColor(Color.parseColor(appModel.getLayout().getMenuTextColor()));
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtCapNhat.setTextColor(getResources().getColor(R.color.white, getTheme()));
                    txtTitle.setTextColor(getResources().getColor(R.color.white, getTheme()));
                } else {
                    txtCapNhat.setTextColor(getResources().getColor(R.color.white));
                    txtTitle.setTextColor(getResources().getColor(R.color.white));
                }
            }

            if (!TextUtils.isEmpty(appModel.AppName)) {
                txtTenApp.setText(appModel.AppName);
            }

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            btnCapNhat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the app's store page, built from the package name, with ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            });

            dialog.show();
        }

        // Registered only after all views exist, because every branch of the receiver touches
        // footer or menu views.
        registerReceiver();

        // Ads need a network connection; offline the ad area is hidden and no timer is started.
        if (Utilities.checkInternetConnection(this)) {
            setUpQuangCao();
        } else {
            hideLinearQuangCao();
        }

        // Obtain the shared Tracker instance.
        ReaderApplication application = (ReaderApplication) getApplication();
        // The analytics tracker belongs to the application object; onResume sends a screen view
        // through it.
        mTracker = application.getDefaultTracker();
        // A non-empty MEDIA_URL means something was played before, so the footer is restored with
        // the saved title, cover and book position; otherwise it stays hidden.
        if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
            relaPlayerFooter.setVisibility(View.VISIBLE);
            titlePhat = sp.getString(Cache.TITLE_MP3, "");
            fileHinh = sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "");
            posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
            txtTitlePhatMP3.setText(titlePhat);

            // An empty cover path falls back to the bundled logo so the footer never shows a blank
            // image.
            if (sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "").equals("")) {
                // neu k co hinh thi lay logo cua ung dung
                Glide.with(this).load(R.drawable.ic_logo_epapersmart).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);

            } else {
                Glide.with(this).load(sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "")).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);
            }
        } else {
            relaPlayerFooter.setVisibility(View.GONE);
        }

        // These footer views are looked up here rather than in initi, so the receiver and
        // listeners below must not run before this point.
        relaItemDangPhat = (RelativeLayout) findViewById(R.id.relaDangPhat);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);

        swipeRefreshLayout.setColorSchemeResources(R.color.toolBar, R.color.mantis, R.color.deep_orange);

        // Pull-to-refresh reloads the first page of the current category. Offline it stops the
        // spinner at once and shows the reconnect snackbar instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if( Utilities.checkInternetConnection(MainActivity.this)){
                    isSwipeRefreshLayout = true;
                    LAST_INDEX = "0";
                    openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefreshLayout = false;
                    showSnackbar(relaMain);
                }
            }
        });

        // Toggles playback. CLICK_PLAY false means audio is playing, and true means paused or
        // stopped; each branch sets the icon and the flag together so they stay in step for the
        // other screens that read them.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // click mp3 service main notification
                Intent intentNotifyReceiver = new Intent();
                // Tells the notification side of the player about the button press before the
                // local toggle below.
                intentNotifyReceiver.setAction("hubapp.notifycation.mytam.action.button.play");
                sendBroadcast(intentNotifyReceiver);

                // ViewType 1 plays book audio: a pause is a broadcast to the service, and resuming
                // depends on whether a player already exists, a saved position exists, and a
                // network or local file is available.
                if (Cache.ViewType == 1) {
                    if (!sp.getBoolean(Cache.CLICK_PLAY, false)) { // mo


                        btnPlay.setImageResource(R.drawable.btn_play);

                        Intent intent = new Intent();
                        intent.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
                        sendBroadcast(intent);

                        // click play
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    } else {//dong

                        editor = sp.edit();
                        editor.putString(Cache.APP_DESTROY, "");
                        editor.apply();
                        // APP_DESTROY was just set to empty, so this condition depends only on
                        // CURRENT_DURATION being above 0, i.e. on a saved playback position.
                        if (sp.getInt(Cache.CURRENT_DURATION, 0) > 0 && TextUtils.isEmpty(sp.getString(Cache.APP_DESTROY, ""))) {

                            // An existing player just resumes by broadcast; otherwise the service
                            // is restarted with the saved URL, and the footer shows the spinner
                            // until ACTION_PREPARED_MAIN arrives.
                            if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {

                                btnPlay.setImageResource(R.drawable.btn_pause);

                                Intent intent = new Intent();
                                intent.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                                sendBroadcast(intent);

                                // click play
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            } else if (Utilities.checkInternetConnection(MainActivity.this)) {

                                Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intentService.putExtra("MediaUrl", sp.getString(Cache.MEDIA_URL, ""));
                                startService(intentService);

                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();


                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);

                                // click play
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            } else {

                                Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                            }

                        } else {//dang phat moi mo lai

                            // No saved position: the service is started from the stored URL when
                            // online, or offline only if the database holds a local copy; with
                            // neither, an alert is shown and the state stays paused.
                            Log.e("MediaUrl", "" + sp.getString(Cache.MEDIA_URL, ""));

                            if (Utilities.checkInternetConnection(MainActivity.this)) {

                                Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intentService.putExtra("MediaUrl", sp.getString(Cache.MEDIA_URL, ""));
                                startService(intentService);

                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();


                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);

                                // click play
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            } else if (db.getLocalMediaUrlByMediaUrl(sp.getString(Cache.MEDIA_URL, "")).equals("")) {

                                Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                                btnPlay.setImageResource(R.drawable.btn_play);
                                // click play
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, true);
                                editor.apply();
                            } else {
                                Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intentService.putExtra("MediaUrl", sp.getString(Cache.MEDIA_URL, ""));
                                startService(intentService);

                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();


                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);

                                // click play
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            }
                        }

                    }
                } else if (Cache.ViewType == 2) {

                    // ViewType 2 is the audio book: pausing works as above, and resuming restarts
                    // the service if isErrorMediaPlayer is set, otherwise it broadcasts play.
                    if (!sp.getBoolean(Cache.CLICK_PLAY, false)) { // mo

                        btnPlay.setImageResource(R.drawable.btn_play);

                        Intent intent = new Intent();
                        intent.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
                        sendBroadcast(intent);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    } else {

                        btnPlay.setImageResource(R.drawable.btn_pause);

                        if (isErrorMediaPlayer) {

                            Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                            intentService.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                            startService(intentService);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                            sendBroadcast(intent);
                        }

                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, false);
                        editor.apply();
                    }
                }
            }
        });

        // Tapping the footer opens the full player for what is playing now.
        relaItemDangPhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Cache.ViewType == 1) {
                    if (Utilities.checkInternetConnection(MainActivity.this)) {
                        Log.e("posBaiHat", "" + sp.getInt(Cache.VITRI_BAI, 0));

                        Intent intent = new Intent(MainActivity.this, Media_Player_HubApp.class);
                        intent.putExtra("main", "main");
                        intent.putExtra("titleBook", titlePhat);
                        intent.putExtra("position", posBaiHat);
                        // The book comes from arrBook at the saved VITRI_BAI index, so that index
                        // must be inside the current arrBook.
                        intent.putExtra("bookModel", arrBook.get(sp.getInt(Cache.VITRI_BAI, 0)));
                        startActivity(intent);
                    } else {
                        Log.e("media url", "" + db.getLocalMediaUrlByMediaUrl(sp.getString(Cache.MEDIA_URL, "")));

                        // Offline the full player opens only if the database has a local file for
                        // the current URL. If APP_DESTROY is empty the running service is told
                        // about it via ACTION_MAIN; otherwise the service is started again and the
                        // flag cleared.
                        if (db.getLocalMediaUrlByMediaUrl(sp.getString(Cache.MEDIA_URL, "")).equals("")) {
                            Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                        } else {
                            Intent intent = new Intent(MainActivity.this, Media_Player_HubApp.class);
                            intent.putExtra("main", "main");
                            intent.putExtra("titleBook", titlePhat);
                            intent.putExtra("position", posBaiHat);
                            intent.putExtra("arrBook", arrBook);
                            startActivity(intent);

                            if (sp.getString(Cache.APP_DESTROY, "").equals("")) {
                                Intent intentMain = new Intent();
                                intentMain.setAction(Media_Player_Service_HubApp.ACTION_MAIN);
                                sendBroadcast(intentMain);
                            } else {

                                Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intentService.putExtra("MediaUrl", sp.getString(Cache.MEDIA_URL, ""));
                                startService(intentService);

                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();
                            }
                        }
                    }
                } else if (Cache.ViewType == 2) {

                    // Audio book mode reloads the cached page list and opens Audio_Book only when
                    // online and PosClickListPageAudioBook is a valid index; for YouTube or MP4
                    // pages the audio footer is hidden.
                    ArrayList<PageModel> arrPage = (ArrayList<PageModel>) Utilities.loadListFromFile(MainActivity.this, Cache.OBJECT_CACHE);
                    if (arrPage != null && Utilities.checkInternetConnection(MainActivity.this) && Cache.PosClickListPageAudioBook <= arrPage.size() - 1) {
                        Intent intent = new Intent(MainActivity.this, Audio_Book.class);
                        intent.putExtra("isMain", true);
                        startActivity(intent);

                        if (arrPage != null && !TextUtils.isEmpty(arrPage.get(Cache.PosClickListPageAudioBook).getMediaType())) {
                            if (arrPage.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE) ||
                                    arrPage.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
                                relaPlayerFooter.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        // All drawer rows share one click listener that switches on view id; relaDrawer and
        // relaItem5 have no case there and fall to default.
        relaDrawer.setOnClickListener(onClick);
        relaItem5.setOnClickListener(onClick);
        relaItem6.setOnClickListener(onClick);
        relaItem8.setOnClickListener(onClick);
        relaItemLienHe.setOnClickListener(onClick);
        relaItemNhapMa.setOnClickListener(onClick);
        relaItemShortcut.setOnClickListener(onClick);
        relaItemCaiDat.setOnClickListener(onClick);
        drawerLayout.closeDrawers();

        // init for shortcut
        initBitmapForShortcut();

        // Set action for click
        try {
            // A notification may carry a NotifyClass. Target type 3 opens the menu whose item id
            // equals the target, type 4 fetches the book with that id; a non-numeric target is
            // caught by the NumberFormatException handler below.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                notify = (NotifyClass) b.getSerializable("NOTIFY_CLASS");

                if (notify != null) {
                    switch (notify.getTargetType()) {

                        case 3:
                            int menuId = Integer.parseInt(notify.getTarget());

                            if (appModel != null) {
                                for (int i = 0; i < appModel.getMenus().size(); i++) {
                                    AppMenuModel menu = appModel.getMenus().get(i);
                                    // posMenu is set before openMenuItem because the type 1 branch
                                    // reads posMenu rather than the passed menu.
                                    if (menu.getItemId() == menuId) {
                                        LAST_INDEX = "0";
                                        posMenu = i;
                                        openMenuItem(appModel, menu);
                                        break;
                                    }
                                }
                            }
                            break;
                        case 4:
                            GetBookInfo(Integer.parseInt(notify.getTarget()));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens one menu entry by its itemType: 4 fetches a book, 2 opens the blog, 1 loads the
     * category into this screen's grid, and 3 opens chat, contacts, a social page, the map or an
     * article. Other types do nothing.
     */
    private void openMenuItem(AppModel appModel, AppMenuModel appMenuModel) {

        if (appMenuModel.getItemType() == 4) {
            GetBookInfo(appMenuModel.getReferenceItemId());
        } else if (appMenuModel.getItemType() == 2) {
            Intent intent = new Intent(this, BlogActivity.class);
            intent.putExtra(BlogActivity.PROJECT_NAME, appMenuModel.getItemName());
            intent.putExtra(BlogActivity.PROJECT_ID, String.valueOf(appMenuModel.getReferenceItemId()));
            intent.putExtra(BlogActivity.COLOR_TOOLBAR, appModel.getLayout().getMenuColor());
            startActivity(intent);
        } else if (appMenuModel.getItemType() == 1) {
            // The category branch uses posMenu, so callers must set posMenu to the index of
            // appMenuModel first, as the drawer click and the notification loop do.
            positionItemMenu = posMenu;
            txtTitle.setText(appModel.getMenus().get(positionItemMenu).getItemName());
            openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
            // menuItemSearch is null until onCreateOptionsMenu has run, hence the check.
            if (menuItemSearch != null) {
                menuItemSearch.setVisible(true);
            }

            Cache.PosMenuEpaperSmart = posMenu;

            // set time
            Cache.TimeCurrentStart = Utilities.getTimeCurrent();
        } else if (appMenuModel.getItemType() == 3) {

            // Chat and contacts need a logged-in user; otherwise the login screen opens with a
            // flag that tells it where to continue afterwards.
            if (appMenuModel.getSocialType().equals(Config.MY_X_TEAM_CHAT)) {
                user = MyUtils.getUserModelFromFile(context);
                if (user != null) {
                    startActivity(new Intent(this, RecentActivity.class));
                } else {
                    Intent intent = new Intent(context, MH02_Login_Activity.class);
                    intent.putExtra("GO_TO_CHAT", true);
                    startActivity(intent);
                }
            } else if (appMenuModel.getSocialType().equals(Config.MY_X_TEAM_CONTACT)) {
                user = MyUtils.getUserModelFromFile(context);
                if (user != null) {
                    startActivity(new Intent(this, DanhbaActivity.class));
                } else {
                    Intent intent = new Intent(context, MH02_Login_Activity.class);
                    intent.putExtra("GO_TO_CONTACT", true);
                    startActivity(intent);
                }
            } else if (appMenuModel.getSocialType().equals(Config.FACEBOOK) ||
                    appMenuModel.getSocialType().equals(Config.YOUTUBE)) {

                // Social pages open in the in-app web view only when a link is set, and the search
                // action is hidden.
                if (!TextUtils.isEmpty(appMenuModel.getSocialLink())) {
                    Intent intent = new Intent(this, SocialWebView.class);
                    intent.putExtra(SocialWebView.URL_SOCIAL, appMenuModel.getSocialLink());
                    startActivity(intent);

                    if (menuItemSearch != null) {
                        menuItemSearch.setVisible(false);
                    }
                    searchView.setVisibility(View.GONE);
                }
            } else if (appMenuModel.getSocialType().equals(Config.MAP)) {

                // The logo is passed as PNG bytes at quality 100; if mBitmap has not been loaded
                // yet, a null array is sent.
                byte[] byteArray = null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if(mBitmap != null) {
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byteArray = stream.toByteArray();
                }

                Intent intent = new Intent(this, LienHeActivity.class);
                intent.putExtra(LienHeActivity.IMG_LOGO, byteArray);
                intent.putExtra(LienHeActivity.TITLE, appMenuModel.getItemName());
                intent.putExtra(LienHeActivity.APP_MENU, appMenuModel);
                startActivity(intent);
            } else if(appMenuModel.getSocialType().equals(Config.ARTICLE)){

                Intent intent = new Intent(this, Gioi_thieu.class);
                intent.putExtra(Gioi_thieu.WEB_VIEW, appMenuModel.getSocialLink());
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches one book and opens the screen for its viewTypeId: 3 a YouTube list, 1 the media
     * player, 4 the EPUB reader. Each case sets Cache.ViewType to 1; other view types open
     * nothing.
     */
    private void GetBookInfo(Integer bookId) {

        // A non-cancelable progress dialog blocks the screen until a response or failure dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "");
        progressDialog.setCancelable(false);

        final Call<ReturnResult> call = wsRef.initializeRes().getBookInfo(bookId);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                // A response without a body is passed to onFailure with the HTTP status, e.g.
                // "HTTP 500", so the dialog is dismissed and the no-connection alert shown.
                if (response.body() == null) {
                    onFailure(new IOException("HTTP " + response.code()));
                    return;
                }

                ReturnResult resultBookInfo = wsRef.parse(response.body().getGetBookInfoResult(), BookModel.class);
                progressDialog.dismiss();
                // When parsing yields no data, the dialog is dismissed and nothing opens.
                if (resultBookInfo.getData() != null) {
                    BookModel bookModel = (BookModel) resultBookInfo.getData();

                    if (bookModel.getViewTypeId() == 3) {

                        Cache.ViewType = 1;

                        Intent intent = new Intent(MainActivity.this, List_Youtube.class);
                        intent.putExtra("bookModel", bookModel);
                        startActivity(intent);
                    } else if (bookModel.getViewTypeId() == 1) {

                        Cache.ViewType = 1;

                        // stop mp3
                        Intent intentServiceStop = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                        // Stopping the service and clearing MEDIA_URL keeps the old footer audio
                        // from playing under the new book.
                        stopService(intentServiceStop);

                        editor = sp.edit();
                        editor.putString(Cache.MEDIA_URL, "");
                        editor.apply();

                        Intent intent = new Intent(MainActivity.this, Media_Player_HubApp.class);
                        intent.putExtra("bookModel", bookModel);
                        startActivity(intent);
                    } else if (bookModel.getViewTypeId() == 4) {
                        Cache.ViewType = 1;

                        // stop mp3
                        Intent intentServiceStop = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                        stopService(intentServiceStop);

                        Intent intent = new Intent(context, EpubViewerActivity.class);
                        intent.putExtra("BOOK_MODEL", bookModel);
                        context.startActivity(intent);

                        // hide the player footer
                        Intent intentToolbarMedia = new Intent();
                        // This screen's own receiver handles ACTION_TOOLBAR_MEDIA by hiding the
                        // footer and clearing MEDIA_URL.
                        intentToolbarMedia.setAction(ACTION_TOOLBAR_MEDIA);
                        context.sendBroadcast(intentToolbarMedia);
                    }

                    call.cancel();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
            }
        });
    }

    /**
     * Timer task for rotating banner ads; Timer runs it on a background thread, so it only sends
     * message 0 to handler, which updates the views on the main thread.
     */
    class ScheduledTaskWithHandeler extends TimerTask { // tao class de tao timer

        public ScheduledTaskWithHandeler() {
        }

        @Override
        public void run() {

            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the restored drawer state once the activity is
        // created.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the drawer toggle can update its indicator.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Activate the navigation drawer toggle
        switch (item.getItemId()) {
            // The search item is consumed here; its expansion is handled by the SearchView action
            // view.
            case R.id.action_search:
                break;
            default:
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }

                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void setActionBar() {

        // The toggle links the drawer to the toolbar's navigation icon, and the overrides keep the
        // options menu and the content position in step with the drawer.
        drawerToggle = new ActionBarDrawerToggle(
                this, //Parent activity
                drawerLayout, // DrawerLayout objects
                toolbar, // nav drawer image to replace 'Up' caret
                R.string.drawer_open, // "open drawer" description for accessibility
                R.string.drawer_close)//"close drawer" description for accessibility
        {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the search item's
                // visibility is recomputed from arrBook.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the main content by drawer width times slide offset, e.g. a 300 px drawer
                // at offset 0.5 moves it 150 px. Duration 0 with fill-after keeps it at the new
                // position immediately.
                float moveFactor = (relaDrawer.getWidth() * slideOffset);
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                relaMain.startAnimation(anim);

                lastTranslate = moveFactor;
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Converts dp to px and rounds to nearest: density 2.0 and 10 dp gives 20.5 truncated to 20;
     * density 1.5 and 3 dp gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void registerReceiver() {

        // Each action below is tested with a separate if, so the branches are independent; an
        // intent runs only the branch for its action.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(ACTION_REFRESH_AVATAR_VISIBLE)) {
                    user = MyUtils.getUserModelFromFile(context);
                    setAvatarVisible();
                }

                if (intent.getAction().equals(ACTION_SET_IMAGE_PLAY)) {

                    btnPlay.setImageResource(R.drawable.btn_play);
                }
                if (intent.getAction().equals(ACTION_FINISH_MAIN)) {
                    finish();
                }

                if (intent.getAction().equals(ACTION_HEIGHT_ITEM_MENU)) {
                    // The menu list height is the height of one item times the number of menus,
                    // e.g. 48 px for each of 6 menus gives 288 px.
                    mRecyclerViewViewItemMenu.getLayoutParams().height =
                            (intent.getExtras().getInt(Config.HEIGHT_TIEM_MENU) * appModel.getMenus().size());
                    mRecyclerViewViewItemMenu.requestLayout();
                }

                // A menu chosen in the item menu adapter arrives with its position. Books cached
                // in the database for that category are shown at once; otherwise they are fetched.
                if (intent.getAction().equals(ACTION_ITEM_MENU)) {

                    sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
                    widthScreen = sp.getInt(Cache.WIDTH_HINH, 0);
                    mRecyclerViewViewItemMenu.getAdapter().notifyDataSetChanged();
                    positionItemMenu = intent.getExtras().getInt(Config.ITEM_POSITION);

                    // backup item menu
                    editor = sp.edit();
                    editor.putInt(Config.POSITION_CLICK_ITEM_MENU, positionItemMenu);
                    editor.apply();

                    txtTitle.setText(appModel.getMenus().get(positionItemMenu).getItemName());
                    isSwipeRefreshLayout = false;

                    if (db.isExistsBook_CategoryID(String.valueOf(appModel.getMenus().get(positionItemMenu).getReferenceItemId()))) {

                        arrBook = db.getListBookDB_CategoryID(String.valueOf(appModel.getMenus().get(positionItemMenu).getReferenceItemId()));
                        try {
                            showBook();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                    }

                    drawerLayout.closeDrawers();
                }
                // Sent when the full media player closes: the footer is rebuilt from the
                // preferences, including visibility, icon, title and cover.
                if (intent.getAction().equals(Config.ACTION_FINISH_MEDIA_PLAYER_HKM)) {

                    if (mAdapter != null) {
                        mAdapter.showFullBanner();
                    }

                    sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
                    pwFooter.setVisibility(View.GONE);

                    // click play
                    Log.e("MEDIA_URL", ":" + sp.getString(Cache.MEDIA_URL, ""));
                    if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
                        relaPlayerFooter.setVisibility(View.VISIBLE);
                    } else {
                        relaPlayerFooter.setVisibility(View.GONE);
                    }

                    if (sp.getBoolean(Cache.CLICK_PLAY, false)) {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    }

                    // VITRI_BAI is read and written back with the same value.
                    posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
                    editor = sp.edit();
                    editor.putInt(Cache.VITRI_BAI, posBaiHat);
                    editor.apply();

                    titlePhat = Cache.bookName;

                    txtTitlePhatMP3.setText(titlePhat);


                    fileHinh = sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "");

                    Log.e("fileHinh", ": " + fileHinh);
                    Glide.with(MainActivity.this).load(fileHinh).override(100, 100).crossFade().into(imageHinhPhatMP3);

                    // Next and previous stay hidden here; only the play button appears, and its
                    // icon follows the service's actual play state.
                    if (TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
                        btnPlay.setVisibility(View.GONE);
                        btnNext.setVisibility(View.GONE);
                        btnPrevious.setVisibility(View.GONE);

                    } else {
                        btnPlay.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                        btnPrevious.setVisibility(View.GONE);

                        if (Media_Player_Service_HubApp.isCheckMediaPlay()) {
                            btnPlay.setImageResource(R.drawable.btn_pause);
                        } else {
                            btnPlay.setImageResource(R.drawable.btn_play);
                        }
                    }
                }
                if (intent.getAction().equals(ACTION_BUTTON_PLAY)) {
                    // Recorded only; mediaUrl, currentPosition and timeCurrent are not read
                    // elsewhere in this class.
                    mediaUrl = intent.getStringExtra("MediaUrl");
                    currentPosition = intent.getIntExtra("currentPosition", 0);
                }
                if (intent.getAction().equals(ACTION_BUFFERING_UPDATE)) {
                    timeCurrent = intent.getIntExtra("BufferingUpdate", 0);
                }
                if (intent.getAction().equals(ACTION_REFREST_UI)) {
                    MenuItemCompat.collapseActionView(menuItemSearch);
                }

                // Playback of one track finished. The service is stopped, then ViewType 1 moves to
                // the next page with audio or the next book, and ViewType 2 moves to the next
                // audio book page.
                if (intent.getAction().equals(ACTION_COMPLETION_LISTENER_MAIN)) {

                    Intent intentServiceStop = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                    stopService(intentServiceStop);
                    Log.e("ViewType", "" + Cache.ViewType);
                    if (Cache.ViewType == 1) {
                        posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
                        editor = sp.edit();
                        // Clearing CURRENT_DURATION makes a later play press start the next track
                        // from the beginning.
                        editor.putInt(Cache.CURRENT_DURATION, 0);
                        editor.apply();

                        arr_pageModel = db.getListPageBookDB(String.valueOf(arrBook.get(posBaiHat).getBookId()));
                        Log.e("arr_pageModel", "" + arr_pageModel.size());
                        if (arr_pageModel.size() > 0) {

                            // get position audio
                            iArr_pageMOdel = sp.getInt(Cache.POSITION_SCROLL_VIEW, 0);
                            // Starts from the page after the one just played. Example: saved index
                            // 2, pages 3 and 4 lack a local media URL, page 5 has one, so index 5
                            // is saved and played. If none qualifies, the index stays at 3.
                            iArr_pageMOdel += 1;// tang len + 1 vi hien tai dang phat roi, bat dau phat tu vi tri tiep theo trong list

                            if (iArr_pageMOdel < arr_pageModel.size()) {
                                // check audio null with next
                                for (int i = iArr_pageMOdel; i < arr_pageModel.size(); i++) {
                                    if (!TextUtils.isEmpty(arr_pageModel.get(i).getLocalMediaUrl())) {
                                        iArr_pageMOdel = i;
                                        break;
                                    }
                                }

                                editor = sp.edit();
                                editor.putInt(Cache.POSITION_SCROLL_VIEW, iArr_pageMOdel);
                                editor.apply();

                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);

                                // check url mp3 or mp4 youtube
                                checkUrl_Mp3Mp4Youtube(arr_pageModel, iArr_pageMOdel);

                                titlePhat = arrBook.get(posBaiHat).getBookTitle();
                                txtTitlePhatMP3.setText(titlePhat);

                                Glide.with(MainActivity.this).load(arrBook.get(posBaiHat).getCoverSmall()).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);

                            } else {
                                // No pages left in this book: move to the next book in arrBook,
                                // show its title and cover, and play its local media.
                                iArr_pageMOdel = 0; // reset ve 0 de play bai tiep theo hoac bai truoc cua no
                                relaBtnPlay.setVisibility(View.GONE);
                                pwFooter.setVisibility(View.VISIBLE);
                                posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
                                // The index before the increment is kept so the offline branch can
                                // restore the previous book.
                                int posBaiHatBeforPlus = sp.getInt(Cache.VITRI_BAI, 0);
                                posBaiHat += 1;

                                if (posBaiHat < arrBook.size()) {

                                    Intent intentServiceStop1 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                    stopService(intentServiceStop1);

                                    arr_pageModel = db.getListPageBookDB(String.valueOf(arrBook.get(posBaiHat).getBookId()));

                                    fileHinh = db.getLocalPageFullSize(String.valueOf(arrBook.get(posBaiHat).getBookId()));
                                    pathFileMP3 = db.getLocalMediaUrlPage(String.valueOf(arrBook.get(posBaiHat).getBookId()));

                                    btnPlay.setImageResource(R.drawable.btn_pause);
                                    editor = sp.edit();
                                    editor.putBoolean(Cache.CLICK_PLAY, false);
                                    editor.apply();

                                    editor = sp.edit();
                                    editor.putInt(Cache.VITRI_BAI, posBaiHat);
                                    editor.apply();

                                    if (arr_pageModel.size() > 0) {

                                        titlePhat = arrBook.get(posBaiHat).getBookTitle();
                                        txtTitlePhatMP3.setText(titlePhat);

                                        Glide.with(MainActivity.this).load(arrBook.get(posBaiHat).getCoverSmall()).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);

                                        Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                        intentService.putExtra("MediaUrl", pathFileMP3);
                                        startService(intentService);

                                        editor = sp.edit();
                                        editor.putString(Cache.MEDIA_URL, pathFileMP3);
                                        // The new book's media path becomes MEDIA_URL, so the
                                        // footer and play button resume this book.
                                        editor.apply();

                                    } else if (!Utilities.checkInternetConnection(MainActivity.this)) {

                                        // Offline with no stored pages for the next book: an alert
                                        // is shown and the preferences go back to the previous
                                        // book, paused, with APP_DESTROY set so the next play
                                        // press restarts the service.
                                        Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                                        editor = sp.edit();
                                        editor.putBoolean(Cache.CLICK_PLAY, true);
                                        editor.putInt(Cache.POSITION_SCROLL_VIEW, sp.getInt(Cache.POSITION_SCROLL_VIEW, 0));
                                        editor.putInt(Cache.VITRI_BAI, posBaiHatBeforPlus);
                                        editor.putString(Cache.MEDIA_URL, sp.getString(Cache.MEDIA_URL, ""));
                                        editor.putString(Cache.TITLE_MP3, sp.getString(Cache.TITLE_MP3, ""));
                                        editor.putString(Cache.HINH_PLAYING_BOTTOM_BAR, "");
                                        editor.putString(Cache.APP_DESTROY, Cache.APP_DESTROY);
                                        editor.apply();
                                    }
                                } else {
                                    // Past the last book nothing plays, and the index is clamped
                                    // to the last book.
                                    posBaiHat = arrBook.size() - 1; // neu khong con thi set vi tri ve vi tri hien tai, khong phat tiep
                                }
                            }
                        } else {

                            // Without pages in the database the cached page list is used; at its
                            // end the service stops, the state becomes paused at position 0, and
                            // the footer is hidden.
                            arr_pageModel = (ArrayList<PageModel>) Utilities.loadListFromFile(MainActivity.this, Cache.CACHE_HINH);
                            // check audio null with next
                            if (arr_pageModel.size() > 0) {

                                // get position audio
                                iArr_pageMOdel = sp.getInt(Cache.POSITION_SCROLL_VIEW, 0);
                                iArr_pageMOdel += 1;// tang len + 1 vi hien tai dang phat roi, bat dau phat tu vi tri tiep theo trong list

                                if (iArr_pageMOdel < arr_pageModel.size()) {

                                    editor = sp.edit();
                                    editor.putInt(Cache.POSITION_SCROLL_VIEW, iArr_pageMOdel);
                                    editor.apply();

                                    // check url mp3 or mp4 youtube
                                    checkUrl_Mp3Mp4Youtube(arr_pageModel, iArr_pageMOdel);
                                } else {

                                    // stop mp3
                                    Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                    stopService(intentService);

                                    btnPlay.setImageResource(R.drawable.btn_play);
                                    editor = sp.edit();
                                    editor.putBoolean(Cache.CLICK_PLAY, true);
                                    editor.putInt(Cache.CURRENT_DURATION, 0);
                                    editor.putString(Cache.APP_DESTROY, "");
                                    editor.apply();

                                    relaPlayerFooter.setVisibility(View.GONE);

                                }

                            }
                        }
                    } else if (Cache.ViewType == 2) {
                        // Audio book mode advances the page index. Example: 5 pages and index 3
                        // becomes 4, which is valid; from 4 it becomes 5, past the end, so it goes
                        // back to 4 and the state becomes paused.
                        Cache.PosClickListPageAudioBook += 1;
                        ArrayList<PageModel> arrPage = (ArrayList<PageModel>) Utilities.loadListFromFile(MainActivity.this, Cache.OBJECT_CACHE);
                        if (Cache.PosClickListPageAudioBook <= arrPage.size() - 1) {
                            Log.e("PosPageAudioBook ", "complete main: " + Cache.PosClickListPageAudioBook);
                            // check audio null
                            if (!TextUtils.isEmpty(arrPage.get(Cache.PosClickListPageAudioBook).getAudioUrl())
                                    && !Media_Player_Service_HubApp.getMp().isPlaying()) {

                                Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intentService.putExtra("MEDIA_URL", arrPage.get(Cache.PosClickListPageAudioBook).getAudioUrl());
                                startService(intentService);

                                Cache.titlePageAudioBook = arrPage.get(Cache.PosClickListPageAudioBook).getPageName();
                                titlePhat = Cache.titlePageAudioBook;

                                txtTitlePhatMP3.setText(titlePhat);

                            } else {
                                btnPlay.setImageResource(R.drawable.btn_play);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, true);
                                editor.putString(Cache.MEDIA_URL, "");
                                editor.apply();

                                relaPlayerFooter.setVisibility(View.GONE);
                            }
                        } else {
                            Cache.PosClickListPageAudioBook -= 1;
                            btnPlay.setImageResource(R.drawable.btn_play);
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, true);
                            editor.apply();
                        }
                    }
                }
                // The service has prepared the track, so the spinner gives way to the button
                // showing pause, and CLICK_PLAY becomes false (playing).
                if (intent.getAction().equals(ACTION_PREPARED_MAIN)) {
                    pwFooter.setVisibility(View.GONE);
                    relaBtnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setImageResource(R.drawable.btn_pause);

                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.apply();
                }

                if (intent.getAction().equals(ACTION_FINISH_SETTING)) {
                    drawerLayout.closeDrawers();
                    // recreate rebuilds the activity so changed settings take effect; onDestroy
                    // runs first and unregisters this receiver.
                    recreate();
                }

                if (intent.getAction().equals(ACTION_TOOLBAR_MEDIA)) {
                    Log.e("register", "ACTION_TOOLBAR_MEDIA");
                    relaPlayerFooter.setVisibility(View.GONE);

                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                }

                // Back from the audio book screen: the footer shows the audio book page title and
                // cover from Cache, and the icon follows CLICK_PLAY.
                if (intent.getAction().equals(ACTION_FINISH_AUDIO_BOOK)) {

                    relaItemDangPhat.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
                        relaPlayerFooter.setVisibility(View.VISIBLE);
                    } else {
                        relaPlayerFooter.setVisibility(View.GONE);
                    }

                    btnPlay.setVisibility(View.VISIBLE);

                    if (sp.getBoolean(Cache.CLICK_PLAY, false)) {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    }


                    titlePhat = Cache.titlePageAudioBook;
                    txtTitlePhatMP3.setText(titlePhat);


                    String fileHinh = Cache.imageCoverAudioBook;

                    Log.e("fileHinh", ": " + fileHinh);
                    Glide.with(MainActivity.this).load(fileHinh).override(100, 100).crossFade().into(imageHinhPhatMP3);
                }

                // The service could not prepare the track, so the state is set to paused.
                if (intent.getAction().equals(ACTION_ERROR_PREPARE_MAIN)) { // su kien loi tu main
                    btnPlay.setImageResource(R.drawable.btn_play);

                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                    editor.apply();
                }

                if (intent.getAction().equals(ACTION_NOTIFY_RECEIVER)) {

                    // Syncs the icon and flag with the real player state after a notification
                    // button press; nothing changes when no player exists.
                    if(Media_Player_Service_HubApp.isMediaPlayerCreate()) {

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
                    }
                }
            }
        };

        // The same receiver instance is registered once per action, and the unregisterReceiver
        // call in onDestroy removes all of these filters together.
        registerReceiver(receiver, new IntentFilter(Config.ACTION_FINISH_MEDIA_PLAYER_HKM));
        registerReceiver(receiver, new IntentFilter(ACTION_BUTTON_PLAY));
        registerReceiver(receiver, new IntentFilter(ACTION_BUFFERING_UPDATE));
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_DOWNLOAD));
        registerReceiver(receiver, new IntentFilter(ACTION_REFREST_UI));
        registerReceiver(receiver, new IntentFilter(ACTION_COMPLETION_LISTENER_MAIN));
        registerReceiver(receiver, new IntentFilter(ACTION_PREPARED_MAIN));
        registerReceiver(receiver, new IntentFilter(ACTION_ITEM_MENU));
        registerReceiver(receiver, new IntentFilter(ACTION_HEIGHT_ITEM_MENU));
        registerReceiver(receiver, new IntentFilter(ACTION_SET_IMAGE_PLAY));
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_AVATAR_VISIBLE));
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_MAIN));
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_SETTING));
        registerReceiver(receiver, new IntentFilter(ACTION_TOOLBAR_MEDIA));
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_AUDIO_BOOK));
        registerReceiver(receiver, new IntentFilter(ACTION_ERROR_PREPARE_MAIN));
        registerReceiver(receiver, new IntentFilter(ACTION_NOTIFY_RECEIVER));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the chat socket service and detaches the listeners so socket events no longer
        // reach this activity.
        stopService(new Intent(this, SocketManager.class));
        Runtime.getRuntime().gc();
        initOff(); // config chat
        if (receiver != null)
            unregisterReceiver(receiver);
        // Cancelling the ad timer ends the rotation; without it ticks would keep posting to
        // handler.
        if (timer != null)
            timer.cancel();

        btnPlay.setImageResource(R.drawable.btn_play);

        editor = sp.edit();
        // The activity leaves the state marked paused, and the broadcast asks the service to leave
        // the foreground and drop its notification.
        editor.putBoolean(Cache.CLICK_PLAY, true);
        editor.apply();

        // cancel notification
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_STOP_FOREGROUND);
        sendBroadcast(intent);
        Runtime.getRuntime().gc();
        Log.e("onDestroy", "onDestroy MainActivity");
    }

    /**
     * Shows the settings row in its selected style: white background with black icon and text.
     */
    private void layoutCaiDat_While() {
        relaItem5.setBackgroundResource(R.color.white);
        image5.setImageResource(R.drawable.ic_setting_black);
        txtCaiDat.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Returns the settings row to its normal dark style; the share and rate actions call this
     * after closing the drawer.
     */
    private void layoutCaiDat_Black() {
        relaItem5.setBackgroundResource(R.color.background_menu);
        image5.setImageResource(R.drawable.ic_setting);
        txtCaiDat.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Returns true when a running service has the media player service class name.
     */
    public boolean checkService() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view under this class's name each time the screen resumes.
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (call != null)
            call.cancel();

        // The viewing start time restarts on every resume; onPause clears it to empty.
        Cache.TimeCurrentStart = Utilities.getTimeCurrent();

        // Without a created player there is nothing to control, so the footer is hidden.
        if (!Media_Player_Service_HubApp.isMediaPlayerCreate()) {

            relaPlayerFooter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (call != null)
            call.cancel();

        // set time
        Cache.TimeCurrentStart = "";
    }

    public static String android_id = "";

    /**
     * Ad setup from the cached provider: provider 1 rotates the provider's own ads with
     * placementId 1, provider 2 shows an AdMob banner. A missing provider hides the ad area.
     */
    private void setUpQuangCao() {
        //get android id
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        AdsProviderModel adsProviderModel = (AdsProviderModel) Utilities.loadListFromFile(this, Cache.OBJECT_ADSMOB);
        if (adsProviderModel != null) {
            int type = adsProviderModel.getProviderId();

            if (type == 1) { // epapersmart

                ArrayList<AdsModel> Ads = new ArrayList<>();
                for (int i = 0; i < adsProviderModel.getAds().size(); i++) {

                    if (adsProviderModel.getAds().get(i).getPlacementId() == 1) {
                        Ads.add(adsProviderModel.getAds().get(i));
                    }
                }

                if (Ads != null && Ads.size() > 0) {
                    setupEpapersmart(Ads);
                }

            } else if (type == 2) { // admob

                ArrayList<AdmobAdUnitModel> AdmobAdUnits = adsProviderModel.getAdmobAdUnits();

                if (AdmobAdUnits.size() > 0) {
                    String banner_ad_unit_id = "";

                    // The last unit flagged as a banner wins, e.g. units A (banner), B, C (banner)
                    // give C; with no banner unit no AdMob view is added.
                    for (int i = 0; i < AdmobAdUnits.size(); i++) {
                        AdmobAdUnitModel m = AdmobAdUnits.get(i);
                        if (m != null) {

                            if (m.isIsBannerAd())
                                banner_ad_unit_id = m.getAdUnitId();
                        }
                    }

                    if (!TextUtils.isEmpty(banner_ad_unit_id))
                        setupAdmod(banner_ad_unit_id);
                }
            }
        } else {
            hideLinearQuangCao();
        }
    }

    private void hideLinearQuangCao() {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds an AdMob banner of standard size to the ad area and requests an ad; the area becomes
     * visible again when the ad loads.
     */
    private void setupAdmod(String banner_ad_unit_id) {

        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);

        mAdView = new AdView(this);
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

    /**
     * itemNumber starts at -1 so the first tick shows the ad at index 0. The ad image height is a
     * fourteenth of the stored HEIGHT_HINH, e.g. 1400 px gives 100 px.
     */
    private void setupEpapersmart(ArrayList<AdsModel> Ads) {
        itemNumber = -1;
        this.Ads = Ads;

        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        imageAdsMob = null;
        relaAdsMob.setVisibility(View.VISIBLE);
        relaAdsMob.setBackgroundColor(getResources().getColor(R.color.black));

        imageAdsMob = new SmartImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, sp.getInt(Cache.HEIGHT_HINH, 0) / 14);
        imageAdsMob.setLayoutParams(params);
        relaAdsMob.addView(imageAdsMob);

        timer = new Timer();
        // First rotation after 2 seconds, then every 5 seconds until onDestroy cancels the timer.
        timer.schedule(new ScheduledTaskWithHandeler(), 2000, 5000);
    }

    ArrayList<AdsModel> Ads = new ArrayList<>();

    // rotates the banner ads on every timer tick
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Utilities.checkInternetConnection(MainActivity.this)) {
                relaAdsMob.setVisibility(View.VISIBLE);

                if (itemNumber + 1 < Ads.size()) {
                    itemNumber++;
                } else {
                    itemNumber = 0;
                }
                final AdsModel model = Ads.get(itemNumber);

                if (model != null && model.getAdTypeId() == 1) { // hinh anh

                    imageAdsMob.setImageUrl(model.getContent());

                    imageAdsMob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLinkUrl()));
                            startActivity(browserIntent);
                        }
                    });
                }
            } else {
                // Offline the ad area is hidden on each tick, and it reappears on the first tick
                // after the connection returns.
                relaAdsMob.setVisibility(View.INVISIBLE);
            }
        }
    };

    Timer timer;
    RecyclerView.OnScrollListener onScrollListener;

    /**
     * Starts playback of one page. The page is taken from the iArr_pageMOdel field, not from pos;
     * both callers pass the same value. Video-text pages and pages without audio clear MEDIA_URL,
     * mark playback paused and hide the footer.
     */
    public void checkUrl_Mp3Mp4Youtube(ArrayList<PageModel> arr_pageModel, int pos) {

        if (arr_pageModel.get(iArr_pageMOdel).getPageType().equals(PageModel.PAGE_TYPE_VIDEO_TEXT)) {
            relaPlayerFooter.setVisibility(View.GONE);

            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.putString(Cache.APP_DESTROY, "");
            editor.apply();

        } else if (TextUtils.isEmpty(arr_pageModel.get(iArr_pageMOdel).getAudioUrl())) {

            relaPlayerFooter.setVisibility(View.GONE);

            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.putString(Cache.APP_DESTROY, "");
            editor.apply();

        } else {

            Log.e("AudioUrl", "" + arr_pageModel.get(iArr_pageMOdel).getAudioUrl());
            Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
            intentService.putExtra("IS_YOUTUBE_LINK", false);
            intentService.putExtra("MEDIA_URL", arr_pageModel.get(iArr_pageMOdel).getAudioUrl());
            startService(intentService);
        }
    }

    /**
     * Draws arrBook into the grid. With LAST_INDEX "0" it builds a new layout manager and adapter;
     * otherwise it refreshes the existing adapter after more books were appended. arrBook must be
     * non-empty, because LAST_INDEX is read from its last element.
     */
    private void showBook() throws InterruptedException {

        // voi moi lan click vao menu no se xoa list va ve lai trang dau tien
        if (LAST_INDEX.equals("0")) {

            // check screen epapersmart
            if (sp.getFloat(Cache.INCH, 0) >= 6) {

                mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewGridView.setLayoutManager(mLayoutManager);
            } else {

                mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewGridView.setLayoutManager(mLayoutManager);
            }

            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mRecyclerViewGridView.removeAllViews();
            }

            mRecyclerViewGridView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            imgLogoEpapersmartBlack.setVisibility(View.GONE);

            // The adapter also receives the banners of the current menu, so it must be rebuilt
            // whenever positionItemMenu changes.
            mAdapter = new LayoutGridViewAdapter(MainActivity.this, mRecyclerViewGridView, arrBook, appModel.getMenus().get(positionItemMenu).getBanners(), mLayoutManager);
            mRecyclerViewGridView.setAdapter(mAdapter);
            mRecyclerViewGridView.setItemAnimator(ItemAnimatorFactory.slidein());

            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    // Fewer books than one page means the server has no more, so load-more is
                    // switched off; otherwise the next page after LAST_INDEX is requested.
                    if (arrBook.size() < ITEM_COUNT) {

                        mAdapter.setDisLoaded();
                    } else {

                        mAdapter.setLoaded();
                        // Call next 50 items
                        openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                    }
                }
            });
        } else { // load more
            mAdapter.notifyDataSetChanged();

            if (arrBook.size() < ITEM_COUNT) {
                mAdapter.setDisLoaded();
            } else {
                mAdapter.setLoaded();
            }

        }

        Log.e("arrBook size: ", arrBook.size() +" - " + LAST_INDEX);

        // ListView Scroll Listener
        mRecyclerViewGridView.removeOnScrollListener(onScrollListener);
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mCurrentScroll += dy;
                int[] firstVisibleItems = null;
                firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                // Pull-to-refresh is enabled only when the first column starts at item 0 and the
                // accumulated scroll is 0, so a downward swipe inside the list is not taken as
                // refresh.
                if (firstVisibleItems[0] == 0 && mCurrentScroll == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        };
        mRecyclerViewGridView.addOnScrollListener(onScrollListener);

        LAST_INDEX = arrBook.get(arrBook.size() - 1).getBookIndex();
        Log.e("LAST_INDEX: ", "" + LAST_INDEX);

        // measure for Toolbar for animation
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // The listener removes itself so the toolbar is measured and collapsed only once
                // for each showBook call.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);

                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                toolbar.measure(widthSpec, heightSpec);

                mContentViewHeight = toolbar.getHeight();
                collapseToolbar();

                return true;
            }
        });

    }

    /**
     * Animates the toolbar's layout height from the measured height down to the theme's action bar
     * size, e.g. from 168 px to 112 px, applying a new height on every frame.
     */
    private void collapseToolbar(){

        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int toolBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        ValueAnimator valueHeightAnimator = ValueAnimator.ofInt(mContentViewHeight, toolBarHeight);
        valueHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                toolbar.setLayoutParams(lp);
            }
        });

        valueHeightAnimator.start();
        valueHeightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Fetches ITEM_COUNT books of a category after LAST_INDEX. Online the response is appended, or
     * replaces the list on the first page; offline books cached in the database are shown, or the
     * reconnect snackbar if there are none.
     */
    private void openCategoryId(int categoryId) {

        if (Utilities.checkInternetConnection(MainActivity.this)) {
            final Call<ReturnResult> call = wsRef.initializeRes().getBookByBookSet(categoryId, ITEM_COUNT, LAST_INDEX);
            call.enqueue(new Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    if (response.body() == null) {
                        onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }

                    ReturnResult returnResultBookByBookSet = wsRef.parse(response.body().getGetBookByBookSetResult(), BookModel.class);
                    if (returnResultBookByBookSet.getData() != null) {
                        ArrayList<BookModel> listBookTemp = new ArrayList<>();
                        listBookTemp.addAll((ArrayList<BookModel>) returnResultBookByBookSet.getData());

                        Log.e("list size: ", "" + listBookTemp.size());
                        // clear the list when loading from the first page
                        if (arrBook.size() > 0 && LAST_INDEX.equals("0")) {
                            arrBook.clear();
                        }
                        // Example: first page with 50 books gives 50, not under 50, so load-more
                        // stays on; next page adds 20 for 70, still on; an empty page after that
                        // only switches load-more off without redrawing.
                        if (listBookTemp.size() > 0 || LAST_INDEX.equals("0")) {
                            for (BookModel b : listBookTemp) {
                                arrBook.add(b);
                            }

                            if (arrBook.size() < ITEM_COUNT) {
                                if (mAdapter != null)
                                    mAdapter.setDisLoaded();
                            } else {
                                if (mAdapter != null)
                                    mAdapter.setLoaded();
                            }

                            // An empty first page hides the grid and tells the user that this
                            // category has no publications.
                            if (arrBook != null && arrBook.size() > 0) {

                                mRecyclerViewGridView.setVisibility(View.VISIBLE);

                                try {
                                    showBook();
                                    call.cancel();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (progressDialog != null) {
                                    Log.e("dismiss", "dismiss");
                                    progressDialog.dismiss();
                                }

                                swipeRefreshLayout.setRefreshing(false);
                                isSwipeRefreshLayout = false;
                            } else {

                                mRecyclerViewGridView.setVisibility(View.GONE);
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                swipeRefreshLayout.setRefreshing(false);
                                isSwipeRefreshLayout = false;

                                // khong co sach con lai
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                alertDialogBuilder.setMessage(getText(R.string.no_publications_category));
                                alertDialogBuilder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } else {

                            mAdapter.setDisLoaded();
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("t", "" + t);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefreshLayout = false;
                    showSnackbar(relaMain);
                }
            });
        } else {
            // Offline, the category is shown from the database only if it was stored before.
            if (db.isExistsBook_CategoryID(String.valueOf(categoryId))) {
                arrBook = db.getListBookDB_CategoryID(String.valueOf(categoryId));
                try {
                    showBook();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                showSnackbar(relaMain);
            }
        }
    }

    /**
     * Finds the views, creates the preference, database and web service helpers, and wires the
     * chat, contact and user rows; onCreate depends on all of these being set.
     */
    private void initi() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        wsRef = new WebServicesRetrofix(this);
        db = Database.getInstance(this);
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        arrBook = new ArrayList<>();
        arr_pageModel = new ArrayList<>();
        Cache.mCountClickItem = 0;

        // Initial the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtTitle = (TextView) findViewById(R.id.toolbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        // Get a support ActionBar corresponding to this toolbar
        getSupportActionBar().setTitle(null);

        mRecyclerViewGridView = (RecyclerView) findViewById(R.id.mRecyclerviewGridView);
        mRecyclerViewGridView.setVisibility(View.VISIBLE);

        relaDrawer = (RelativeLayout) findViewById(R.id.relaDrawer);
        relaItemNhapMa = (RelativeLayout) findViewById(R.id.relaItemNhapMa);

        // get app version for update
        getAppVersion();

        // The code entry row and the shortcut row are shown only when Config.IS_APP_PORTAL is set.
        if (Config.IS_APP_PORTAL)
            relaItemNhapMa.setVisibility(View.VISIBLE);
        else
            relaItemNhapMa.setVisibility(View.GONE);

        linearUser = (LinearLayout) findViewById(R.id.linearUser);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        txtUser = (TextView) findViewById(R.id.txtUser);
        setAvatarVisible();

        linearUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user detail screen needs a connection; offline a notice is shown instead.
                if (MyUtils.checkInternetConnection(context)) {
                    Intent intent = new Intent(context, MH15_User_Detail_Activity.class);
                    startActivity(intent);
                } else {
                    MyUtils.showThongBao(context);
                }
            }
        });

        imageHinhPhatMP3 = (ImageView) findViewById(R.id.imageDangPhat);
        txtTitlePhatMP3 = (TextView) findViewById(R.id.txtTitleDangPhat);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        pwFooter = (ProgressWheel) findViewById(R.id.progressBarFooter);
        relaPlayerFooter = (RelativeLayout) findViewById(R.id.player_footer_bg);
        relaBtnPlay = (LinearLayout) findViewById(R.id.relaBtnPlay);
        relaMain = (RelativeLayout) findViewById(R.id.relaMain);
        nestScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);

        mRecyclerViewViewItemMenu = (RecyclerView) findViewById(R.id.my_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swRefLay);
        relaHuongDan = (RelativeLayout) findViewById(R.id.relaHuongDanMenu);
        relaHuongItemBook = (RelativeLayout) findViewById(R.id.relaHuongItemBook);
        imgLogoEpapersmartBlack = (ImageView) findViewById(R.id.imgLogoEpapersmartBlack);
        relaItemCaiDat = (RelativeLayout) findViewById(R.id.relaItemCaiDat);

        relaItemShortcut = (RelativeLayout) findViewById(R.id.relaItemShortcut);

        if (!Config.IS_APP_PORTAL) {
            relaItemShortcut.setVisibility(View.GONE);
        }

        relaItem5 = (RelativeLayout) findViewById(R.id.relaItem5);
        relaItem6 = (RelativeLayout) findViewById(R.id.relaItem6);
        relaItem8 = (RelativeLayout) findViewById(R.id.relaItem8);
        image5 = (ImageView) findViewById(R.id.imag5);
        txtCaiDat = (TextView) findViewById(R.id.txtCaiDat);
        imgMenuLogo = (ImageView) findViewById(R.id.imgMenuLogo);
        relaItemMucLuc = (RelativeLayout) findViewById(R.id.relaItemMucLuc);
        relaItemCategory = (LinearLayout) findViewById(R.id.relaItemCategory);

        relaItemTraoDoi = (RelativeLayout) findViewById(R.id.relaItemTraoDoi);
        relaItemChat = (RelativeLayout) findViewById(R.id.relaItemChat);
        relaItemDanhBa = (RelativeLayout) findViewById(R.id.relaItemDanhBa);

        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.pager);
        inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtOther = (TextView) findViewById(R.id.txtOther);
        txtCategory.setText(getText(R.string.category));
        txtOther.setText(getText(R.string.other));

        // Chat and contacts need a logged-in user and otherwise open login with a flag naming
        // where to continue.
        relaItemChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user = MyUtils.getUserModelFromFile(context);
                if(user != null){
                    startActivity(new Intent(MainActivity.this, RecentActivity.class));
                } else {
                    Intent intent = new Intent(context, MH02_Login_Activity.class);
                    intent.putExtra("GO_TO_CHAT", true);
                    startActivity(intent);
                }
            }
        });

        relaItemDanhBa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user = MyUtils.getUserModelFromFile(context);
                if(user != null){
                    startActivity(new Intent(MainActivity.this, DanhbaActivity.class));
                } else {
                    Intent intent = new Intent(context, MH02_Login_Activity.class);
                    intent.putExtra("GO_TO_CONTACT", true);
                    startActivity(intent);
                }
            }
        });

        relaItemLienHe = (RelativeLayout) findViewById(R.id.relaItemLienHe);

        // Get width screen
        widthScreen = sp.getInt(Cache.WIDTH_HINH, 0);
    }

    /**
     * Shows the user row with name and round avatar when logged in and attaches the socket
     * listeners; without a user it hides the row and detaches them.
     */
    private void setAvatarVisible() {

        if (user == null) {

            linearUser.setVisibility(View.GONE);
            // stop socket
            initOff();
        } else {

            int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
            txtUser.setText(user.getUserName());
            linearUser.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(user.getAvatar())) {
                // The avatar is decoded at the medium avatar size and cropped to a circle, with a
                // placeholder shown while it loads.
                Glide.with(context).load(user.getAvatar()).override(avatarSize, avatarSize).fitCenter().placeholder(R.drawable.ic_user_2).crossFade().transform(new GlideCircleTransform(context)).into(imgUser);
            }

            // init socket
            initSocket();
        }
    }

    @Override
    protected void onStart() {
        isExits = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isExits = false;
        super.onStop();
    }

    private void initSocket() {
        // Detaching before attaching keeps a listener from being registered twice when this runs
        // again, e.g. after ACTION_REFRESH_AVATAR_VISIBLE.
        gson = new Gson();
        parser = new JsonParser();
        initOff();
        initOn();
    }

    private void initOn() {

        if (mSocket != null) {
            mSocket.on("online users", onlineUser);
            mSocket.on("new message", newMessage);
            mSocket.on("new file", newFile);
            mSocket.on("beginSendFileNotify", beginSendFileNotify);
            mSocket.on("failSendFileNotify", failSendFileNotify);
            mSocket.on("recentChatRoomFirst", recentChatRoomFirst);

            // connect is called only when the socket is not already connected.
            if(!mSocket.connected()){
                mSocket.connect();
            }
        }
    }

    private void initOff() {

        if (mSocket != null) {

            // Disconnects first, then removes each listener so no event reaches this activity
            // afterwards.
            mSocket.disconnect();
            mSocket.off("online users", onlineUser);
            mSocket.off("new message", newMessage);
            mSocket.off("new file", newFile);
            mSocket.off("beginSendFileNotify", beginSendFileNotify);
            mSocket.off("failSendFileNotify", failSendFileNotify);
            mSocket.off("recentChatRoomFirst", recentChatRoomFirst);
        }
    }

    /**
     * Indefinite snackbar with a reconnect action that reloads the current category; if still
     * offline, tapping it shows a new snackbar on the same view.
     */
    private void showSnackbar(View v) {

        Snackbar snackbar = Snackbar
                .make(v, getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (Utilities.checkInternetConnection(MainActivity.this)) {
                            openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                        } else {
                            showSnackbar(v);
                        }
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);

        snackbar.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only logs; the filtering happens on every text change.
        Log.e("query", ":" + query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Filters the loaded books on every keystroke and hands the result to the adapter; the
        // full arrBook stays unchanged.
        final ArrayList<BookModel> filteredModelList = filter(arrBook, newText);
        mAdapter.setFilter(filteredModelList);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuItemSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(true);

        // Collapsing the search restores the full list and re-enables pull-to-refresh; expanding
        // disables it so the list can scroll freely while searching.
        MenuItemCompat.setOnActionExpandListener(menuItemSearch,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        mAdapter.setFilter(arrBook);
                        swipeRefreshLayout.setEnabled(true);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {

                        Log.e("size book Expand", "" + arrBook.size());
                        swipeRefreshLayout.setEnabled(false);

                        return true;
                    }

                });

        // Search is offered only when there are books to filter.
        if (arrBook != null && arrBook.size() > 0) {
            menuItemSearch.setVisible(true);
            searchView.setVisibility(View.VISIBLE);
        } else {
            menuItemSearch.setVisible(false);
            searchView.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Case-insensitive substring match after both sides go through lowercase and
     * Utilities.getUnsignedString. An empty query matches every book, because every string
     * contains the empty string.
     */
    private ArrayList<BookModel> filter(ArrayList<BookModel> models, String query) {

        query = Utilities.getUnsignedString(query.toLowerCase());

        final ArrayList<BookModel> filteredModelList = new ArrayList<>();
        for (BookModel model : models) {
            final String text = Utilities.getUnsignedString(model.getBookTitle().toLowerCase());
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private Bitmap shortcutBitmap;

    /**
     * Preloads the launcher icon for a home screen shortcut at the launcher's large icon size,
     * only when the app's local logo is known and a connection exists; createShortcut falls back
     * to the bundled icon otherwise.
     */
    private void initBitmapForShortcut() {
        if (appModel != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int size = am.getLauncherLargeIconSize();

            AppModel app = db.getAppInfo(appModel.getAppCode());
            if (app != null) {

                String url = app.getLocalImageLogo();
                if (!TextUtils.isEmpty(url) && MyUtils.checkInternetConnection(context)) {

                    Glide.with(context).load(url).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(size, size) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {

                            shortcutBitmap = bitmap;
                        }
                    });
                }
            }


        }
    }

    /**
     * Asks the launcher to add a home screen shortcut that reopens the splash screen with this
     * app's code. The "duplicate" extra is false, so the launcher is asked not to add a second
     * copy.
     */
    private void createShortcut() {

        if (appModel != null) {

            Intent shortcutIntent = new Intent(getApplicationContext(), SplassScreen.class);
            shortcutIntent.putExtra("APP_CODE", appModel.getAppCode());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appModel.AppName);
            addIntent.putExtra("duplicate", false);

            if (shortcutBitmap != null) {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutBitmap);
            } else {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
            }

            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            MyUtils.showToast(context, R.string.create_shortcut_success);
        }
    }

    /**
     * Stores the server's version number under APP_VERSION; failures are only logged, so the
     * stored value stays as it was.
     */
    public void getAppVersion() {

        final Call<ReturnResult> call = wsRef.initializeRes().getAppVersion(Config.APP_ID);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                if (response.body() == null) {
                    onFailure(new IOException("HTTP " + response.code()));
                    return;
                }

                ReturnResult returnResultAppVersion = wsRef.parse(response.body().getGetAppVersionResult(), AppVersionModel.class);
                if (returnResultAppVersion.getData() != null) {

                    Log.e("getAppVersion", "getAppVersion");
                    AppVersionModel av = (AppVersionModel) returnResultAppVersion.getData();
                    editor = sp.edit();
                    editor.putInt(Cache.APP_VERSION, av.getAppVerion());
                    editor.apply();
                }

                call.cancel();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.relaItemLienHe:
                    Intent intentLH = new Intent(MainActivity.this, LienHeActivity.class);
                    startActivity(intentLH);
                    drawerLayout.closeDrawers();
                    break;

                case R.id.relaItem6:

                    Utilities.share(MainActivity.this);
                    drawerLayout.closeDrawers();
                    layoutCaiDat_Black();
                    break;

                case R.id.relaItem8:
                    Utilities.openRate(MainActivity.this);
                    drawerLayout.closeDrawers();
                    layoutCaiDat_Black();
                    break;

                case R.id.relaItemNhapMa:

                    // Entering a new code clears the cached ads, stops playback, resets the
                    // playback preferences, and closes this screen through its own
                    // ACTION_FINISH_MAIN broadcast.
                    Utilities.writeListToFile(MainActivity.this, null, Cache.OBJECT_ADSMOB);

                    Intent intentServiceStop = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                    stopService(intentServiceStop);

                    editor = sp.edit();
                    editor.putInt(Cache.POSITION_SCROLL_VIEW, 0);
                    editor.putString(Cache.APP_DESTROY, "");
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.putString(Cache.MEDIA_URL_YOUTUBE, "");
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.putBoolean(Cache.AUDIO, false);
                    editor.apply();

                    Intent intentR = new Intent();
                    intentR.setAction(MainActivity.ACTION_FINISH_MAIN);
                    sendBroadcast(intentR);

                    break;

                case R.id.relaItemShortcut:

                    createShortcut();
                    drawerLayout.closeDrawers();
                    break;

                case R.id.relaItemCaiDat:

                    Intent intent = new Intent(MainActivity.this, Setting.class);
                    startActivity(intent);
                    drawerLayout.closeDrawers();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is fully handled here and always returns true. From a non-first category it returns
        // to the first one; from the first it clears caches and playback state, then closes the
        // drawer or exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (positionItemMenu != 0 && arrBook.size() > 0) {

                isSwipeRefreshLayout = false;
                positionItemMenu = 0;
                posMenu = 0;
                Cache.TimeCurrentStart = Utilities.getTimeCurrent();
                Cache.PosMenuEpaperSmart = posMenu;

                // isSwipeRefreshLayout was just set to false, so the loading dialog is always
                // shown here; openCategoryId dismisses it when its response arrives.
                if (!isSwipeRefreshLayout) {
                    progressDialog = ProgressDialog.show(MainActivity.this, "", getText(R.string.loading));
                    progressDialog.setCanceledOnTouchOutside(true);
                }

                LAST_INDEX = "0";

                // If the first menu is a book entry (type 4) there is no category to return to, so
                // the screen closes.
                if (appModel.getMenus().get(0).getItemType() == 4) {
                    finish();
                } else {
                    txtTitle.setText(appModel.getMenus().get(positionItemMenu).getItemName());
                    openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                }

                drawerLayout.closeDrawers();
            } else {

                // destroy color
                COLOR_TOOLBAR = "";

                // destroy
                Utilities.writeListToFile(MainActivity.this, null, Cache.OBJECT_ADSMOB);
                // Caches and playback preferences are cleared before the drawer check, so this
                // cleanup also runs when back only closes the open drawer.
                Utilities.writeListToFile(MainActivity.this, null, Cache.OBJECT_CACHE);
                Utilities.writeListToFile(MainActivity.this, null, "OBJECT_BOOK");
                Utilities.writeListToFile(MainActivity.this, null, Cache.CACHE_HINH);
                Intent intentServiceStop = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                stopService(intentServiceStop);

                editor = sp.edit();
                editor.putInt(Cache.POSITION_SCROLL_VIEW, 0);
                editor.putString(Cache.APP_DESTROY, "");
                editor.putBoolean(Cache.CLICK_PLAY, false);
                editor.putString(Cache.MEDIA_URL_YOUTUBE, "");
                editor.putString(Cache.MEDIA_URL, "");
                editor.putBoolean(Cache.AUDIO, false);
                editor.apply();

                // set time
                Cache.TimeCurrentStart = "";

                // init click item
                Cache.mCountClickItem = 0;
                // Outside portal mode leaving the app needs confirmation; in portal mode the
                // screen simply finishes.
                if (!Config.IS_APP_PORTAL) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                        return true;
                    }

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage(getText(R.string.exit_application));
                    alertDialogBuilder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            arg0.dismiss();
                            finish();
                        }
                    });

                    alertDialogBuilder.setNegativeButton(getText(R.string.no_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {

                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                        return true;
                    }
                    finish();
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onStop();
    }

    // socket
    private Emitter.Listener newMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            try {

                // The first argument must be a JSON object; Gson maps it onto the chat Message
                // class.
                JsonObject obj = (JsonObject) parser.parse(args[0].toString());
                calrivo.hungkimminhcorp.chat_function.chat.objects.Message m = gson.fromJson(obj,
                        calrivo.hungkimminhcorp.chat_function.chat.objects.Message.class);

                Intent intent = new Intent(MH25_Fragment_1.ACTION_WHEN_HAVE_NEW_MESSAGE);
                intent.putExtra("MESSAGE", m);
                sendBroadcast(intent);

                Intent intentChatRoom = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_ADD_NEW_MESSAGE);
                intentChatRoom.putExtra("MESSAGE", m);
                if (context != null) {
                    context.sendBroadcast(intentChatRoom);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * New files use the same parsing and the same two broadcasts as text messages.
     */
    private Emitter.Listener newFile = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {

                JsonObject obj = (JsonObject) parser.parse(args[0].toString());
                calrivo.hungkimminhcorp.chat_function.chat.objects.Message m = gson.fromJson(obj,
                        calrivo.hungkimminhcorp.chat_function.chat.objects.Message.class);

                Intent intent = new Intent(MH25_Fragment_1.ACTION_WHEN_HAVE_NEW_MESSAGE);
                intent.putExtra("MESSAGE", m);
                sendBroadcast(intent);

                Intent intentChatRoom = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_ADD_NEW_MESSAGE);
                intentChatRoom.putExtra("MESSAGE", m);
                if (context != null) {
                    context.sendBroadcast(intentChatRoom);
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener beginSendFileNotify = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {

                JsonObject obj = (JsonObject) parser.parse(args[0].toString());
                calrivo.hungkimminhcorp.chat_function.chat.objects.Message m = gson.fromJson(obj,
                        calrivo.hungkimminhcorp.chat_function.chat.objects.Message.class);
                // Marks the message as an image still uploading, so the chat room can show it
                // before the file arrives.
                m.setIsUploading(true);
                m.setIsImage(true);
                m.setIsFile(false);

                Intent intentChatRoom = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_BEGIN_SEND_FILE);
                intentChatRoom.putExtra("MESSAGE", m);
                sendBroadcast(intentChatRoom);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener failSendFileNotify = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
        }
    };

    /**
     * Stores the raw online user list as JSON in a file through MyUtils.
     */
    private Emitter.Listener onlineUser = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            Log.d("TEST", "have onlineUser");
            String s = args[0].toString();
            MyUtils.writeJsonUserOnlineToFile(s, getApplicationContext());
        }
    };

    /**
     * Stores the raw recent chat room data as JSON in a file through MyUtils.
     */
    private Emitter.Listener recentChatRoomFirst = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            Log.d("TEST", "have recentChatRoomFirst");
            String s = args[0].toString();
            MyUtils.writeJsonRecentChatRoomFirstToFile(s, getApplicationContext());
        }
    };
}
