/*
 * Lets the user type or scan a code, looks it up on the server and, when it resolves to an app,
 * stores that app in Database if it is new and opens SplassScreen with it. The layout holds a text
 * field, a QR scanner panel that slides relaLayout down while open, and lineAppPublish, which
 * stacks a strip of saved apps read from Database at index 0 and a grid of server-supplied public
 * apps after it. onCreate must call SypeScreen before anything reads the screen size it saves to
 * SharedPreferences, because the scanner and section heights are derived from it. Both sections
 * are rebuilt after a successful lookup, on pull-to-refresh and on the refresh broadcasts; the
 * snackbar's reconnect action refetches only the public list.
 */
package calrivo.hungkimminhcorp.RandomCode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.ItemAppPublishAdapter;
import calrivo.hungkimminhcorp.Adapter.ItemAppPublishAdapter_Linear;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.database.Database;

/**
 * Registered as the decoder view's listener in onCreate, so onQRCodeRead, cameraNotFound and
 * QRCodeNotFoundOnCamImage are called by that view while its camera preview runs.
 */
public class RandomCode extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Not final because registerReceiver reassigns both by appending the packageName field, and
     * the receiver compares incoming actions against the reassigned values rather than these
     * literals.
     */
    public static String  ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
    public static String  ACTION_REFRESH_ACTIVITY = "ACTION_REFRESH_ACTIVITY";
    /**
     * Used unchanged; on this action the receiver reloads both sections and then recreates the
     * activity.
     */
    public static final String ACTION_FINISH_MAIN = "ACTION_FINISH_MAIN";
    /**
     * Start delay and duration, in milliseconds, of every slide of relaLayout when the scanner
     * opens or closes.
     */
    public static final int STARTUP_DELAY = 300;
    public static final int ANIM_ITEM_DURATION = 1000;
    public static final int ITEM_DELAY = 300;
    ViewGroup container;
    ScrollView relaRandom;
    RelativeLayout relaLayout_Random;
    LinearLayout lineAppPublish;
    RelativeLayout relaQRcode;
    RelativeLayout relaLayout;
    ImageView imgDeleteQRCode;
    ImageView imgLogoEpapersmart;
    ImageView imgLightLed;
    ImageView imgInfo;
    EditText edCode;
    Button btnNext;
    ImageView imgDoneCode;
    /**
     * Its camera manager's preview is started only by the btnNext handler and stopped when the
     * scanner closes, when a code is read, when the more-apps link is tapped and in onPause.
     */
    private QRCodeReaderView mydecoderview;
    private View line_image;

    /**
     * Torch state flipped by the imgLightLed handler; it decides whether the next tap sets
     * FLASH_MODE_TORCH or FLASH_MODE_OFF.
     */
    boolean isLighOn = false;
    Camera camera;
    /**
     * Holds the parameters last read from the scanner camera; each torch tap re-reads them before
     * changing the flash mode.
     */
    Camera.Parameters p;

    RelativeLayout viewQrCode;
    SwipeRefreshLayout swipeRefreshLayout;

    //database
    Database db;
    /**
     * Preference file "MyFileRef", filled by SypeScreen and read for Cache.INCH and
     * Cache.HEIGHT_HINH when sizing the scanner and both sections.
     */
    SharedPreferences sp;
    /**
     * Only SypeScreen writes through this editor.
     */
    SharedPreferences.Editor editor;

    //retrofix
    WebServicesRetrofix wsRef ;

    //package
    private String packageName = "";

    //broadcast
    private BroadcastReceiver receiver;

    /**
     * Latest public app list, taken from the launch intent or replaced by a successful server
     * response; after a code lookup it is reused to redraw the public section without another
     * request, and a fetch is made only when it is empty.
     */
    public  ArrayList<AppModel> arrayListAppPublishModel = new ArrayList<>();

    private NotifyClass notify;
    /**
     * Request code matched in onRequestPermissionsResult to tell the camera permission reply
     * apart.
     */
    private static final int MY_REQUEST_CODE_CAMERA = 10;
    /**
     * Scroll state of the saved-app strip, shared by its scroll listener and its two arrow
     * handlers: first and last are the visible item positions, nextApp the position the next arrow
     * tap scrolls to.
     */
    int nextApp = 3, first = 0, last = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_random_code);
        // Hides the status bar so heightPixels, saved by SypeScreen, is close to the height
        // actually available to the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btnNext = (Button) findViewById(R.id.btnDangNhap);
        edCode = (EditText) findViewById(R.id.edCode);
        imgLogoEpapersmart = (ImageView) findViewById(R.id.imgLogoEpapersmart);
        container = (ViewGroup) findViewById(R.id.container);
        relaRandom = (ScrollView) findViewById(R.id.relaRandom);
        relaLayout_Random = (RelativeLayout) findViewById(R.id.relaLayout_Random);
        lineAppPublish = (LinearLayout) findViewById(R.id.lineAppPublish);
        imgDeleteQRCode = (ImageView) findViewById(R.id.imgDeleteQRCode);

        imgLightLed = (ImageView) findViewById(R.id.imgLightLed);
        relaQRcode = (RelativeLayout) findViewById(R.id.qrcode);
        viewQrCode = (RelativeLayout) findViewById(R.id.viewQrCode);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swRefLayHubs);

        relaLayout = (RelativeLayout) findViewById(R.id.relaLayout);
        imgDoneCode = (ImageView) findViewById(R.id.imageDoneCode);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);

        //api
        wsRef = new WebServicesRetrofix(this);

        //database
        db = Database.getInstance(this);
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);

        // Must run before the reads of Cache.HEIGHT_HINH and Cache.INCH further down in this
        // method and in CallAppDatebase; without it a first launch would read the defaults of 0
        // and give the scanner and lists zero height.
        SypeScreen();
        // Registers one receiver for three actions; it stays registered until onDestroy.
        registerReceiver();
        packageName = getApplicationContext().getPackageName();

        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        // From here on, decoded codes arrive in onQRCodeRead while the preview is running.
        mydecoderview.setOnQRCodeReadListener(this);

        line_image = findViewById(R.id.red_line_image);
        // Moves the scan line from the top of its parent down to half the parent's height and
        // back. It takes 1 s each way and repeats forever (INFINITE repeat count, REVERSE mode).
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);

        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        line_image.setAnimation(mAnimation);

        // Upper-cases typed codes; TextView applies its filters in setText as well, so text put in
        // by onQRCodeRead is upper-cased too before it is submitted.
        edCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        for (int i = 0; i < container.getChildCount(); i++) {
        }

        // Code icon kept in the left compound slot; every text-change callback reapplies it with
        // null in the other three slots.
        final Drawable dl = getResources().getDrawable(R.drawable.ic_code);
        edCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event is examined; returning false for everything else lets
                // the EditText place the cursor and show the keyboard as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // right compound drawable clears the text
                    Drawable d = edCode.getCompoundDrawables()[2];
                    if (d != null) {
                        // Right-edge hit test: with getRight() at 1000 and a 48 px wide drawable,
                        // a release at raw x 952 or more empties the field.
                        if (event.getRawX() >= (edCode.getRight() - d.getBounds().width())) {
                            edCode.setText("");
                        }
                    }
                    // touches on the left compound drawable are consumed
                    d = edCode.getCompoundDrawables()[0];
                    if (d != null) {
                        // A release over the left icon, for example at x of left plus 40 with a 48
                        // px icon, returns true so the field does not react to that touch.
                        if (event.getRawX() <= (edCode.getLeft() + d.getBounds().width())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the imgDoneCode submit icon only while the field holds text and hides it
                // again when the field is emptied.
                final Drawable dl = getResources().getDrawable(R.drawable.ic_code);
                if (edCode.getText().toString().length() > 0) {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
                    imgDoneCode.setVisibility(View.VISIBLE);
                } else {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
                    imgDoneCode.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edCode.getText().toString().length() > 0) {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
                } else {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
                }
            }
        });

        edCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's Done action submits; any other action returns false so the
                // default handling still runs.
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    actionRequestServer(edCode.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });

        imgDoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit icon sends the same field text as the keyboard's Done key.
                actionRequestServer(edCode.getText().toString());
            }
        });

        // Scanner overlay takes the full width and the screen height in pixels stored by
        // SypeScreen earlier in this method.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        sp.getInt(Cache.HEIGHT_HINH, 0)
                );

        viewQrCode.setLayoutParams(params);

        // Opens the scanner. On Android 6.0 and later the camera permission is requested first
        // when missing; onRequestPermissionsResult then calls performClick on a grant, so this
        // handler runs again and takes the granted branch.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                MY_REQUEST_CODE_CAMERA);
                    } else {
                        // Shows the scanner panel, close and torch buttons and hides the info
                        // button before the preview starts.
                        imgDeleteQRCode.setVisibility(View.VISIBLE);
                        imgLightLed.setVisibility(View.VISIBLE);
                        relaQRcode.setVisibility(View.VISIBLE);
                        imgInfo.setVisibility(View.GONE);
                        mydecoderview.requestLayout();
                        // Camera frames are decoded only while this preview runs; every closing
                        // path calls stopPreview.
                        mydecoderview.getCameraManager().startPreview();
                        viewQrCode.setVisibility(View.VISIBLE);

                        relaRandom.setScrollContainer(false);
                        relaRandom.setHorizontalScrollBarEnabled(false);

                        // Hides the keyboard so it does not cover the scanner.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edCode.getWindowToken(), 0);

                        // Slides the code-entry block down by the translationY dimension after 300
                        // ms, over 1000 ms with deceleration; each closing path animates it back
                        // to 0 with the same timing.
                        ViewCompat.animate(relaLayout).translationY(getResources().getDimension(R.dimen.translationY))
                                .setStartDelay(STARTUP_DELAY)
                                .setDuration(ANIM_ITEM_DURATION)
                                .setInterpolator(new DecelerateInterpolator(1.6f)).start();
                    }
                } else {
                    // Before Android 6.0 the camera permission is granted at install time, so the
                    // scanner opens directly with the same steps as the granted branch.
                    imgDeleteQRCode.setVisibility(View.VISIBLE);
                    imgLightLed.setVisibility(View.VISIBLE);
                    relaQRcode.setVisibility(View.VISIBLE);
                    imgInfo.setVisibility(View.GONE);
                    mydecoderview.requestLayout();
                    mydecoderview.getCameraManager().startPreview();
                    viewQrCode.setVisibility(View.VISIBLE);

                    relaRandom.setScrollContainer(false);
                    relaRandom.setHorizontalScrollBarEnabled(false);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edCode.getWindowToken(), 0);

                    ViewCompat.animate(relaLayout).translationY(getResources().getDimension(R.dimen.translationY))
                            .setStartDelay(STARTUP_DELAY)
                            .setDuration(ANIM_ITEM_DURATION)
                            .setInterpolator(new DecelerateInterpolator(1.6f)).start();
                }

            }
        });

        // Close button: hides the scanner panel, stops the preview and slides the entry block back
        // up.
        imgDeleteQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDeleteQRCode.setVisibility(View.GONE);
                relaQRcode.setVisibility(View.GONE);
                viewQrCode.setVisibility(View.GONE);
                imgInfo.setVisibility(View.VISIBLE);
                mydecoderview.getCameraManager().stopPreview();
                // Logs whether the camera is still open once the preview has stopped.
                Log.e("isOpen", "" + mydecoderview.getCameraManager().isOpen());
                ViewCompat.animate(relaLayout).translationY(0)
                        .setStartDelay(STARTUP_DELAY)
                        .setDuration(ANIM_ITEM_DURATION)
                        .setInterpolator(new DecelerateInterpolator(1.6f)).start();
            }
        });


        imgLightLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Torch toggle: read the camera parameters, change only the flash mode, write them
                // back and restart the preview, then swap the button icon and flip isLighOn.
                if(isLighOn == false){
                    Log.e("info", "torch is turn on!");
                    p = mydecoderview.getCameraManager().getCamera().getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mydecoderview.getCameraManager().getCamera().setParameters(p);
                    mydecoderview.getCameraManager().startPreview();
                    isLighOn = true;

                    imgLightLed.setImageResource(R.drawable.ic_icon_light_off);
                } else {
                    Log.e("info", "torch is turn off!");
                    p = mydecoderview.getCameraManager().getCamera().getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mydecoderview.getCameraManager().getCamera().setParameters(p);
                    mydecoderview.getCameraManager().startPreview();
                    isLighOn = false;

                    imgLightLed.setImageResource(R.drawable.ic_icon_light);
                }
            }
        });

        // Tapping the overlay outside the scanner closes it like the close button and also hides
        // the torch button.
        viewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgDeleteQRCode.setVisibility(View.GONE);
                imgLightLed.setVisibility(View.GONE);
                relaQRcode.setVisibility(View.GONE);
                viewQrCode.setVisibility(View.GONE);
                imgInfo.setVisibility(View.VISIBLE);
                mydecoderview.getCameraManager().stopPreview();

                ViewCompat.animate(relaLayout).translationY(0)
                        .setStartDelay(STARTUP_DELAY)
                        .setDuration(ANIM_ITEM_DURATION)
                        .setInterpolator(new DecelerateInterpolator(1.6f)).start();
            }
        });


        // When the scroll view holds focus, a touch at y of 72 or more within it clears that focus
        // and hides the keyboard; returning false lets the scroll view still handle the touch.
        relaRandom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (relaRandom.isFocused() && event.getY()>= 72){

                    relaRandom.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(relaRandom.getWindowToken(), 0);
                }
                return false;
            }
        });

        relaRandom.setSmoothScrollingEnabled(true);
        relaRandom.setHorizontalScrollBarEnabled(false);
        relaRandom.setVerticalScrollBarEnabled(false);


        // Saved-app strip is drawn first so index 0 of lineAppPublish is settled before
        // addAppPublish picks the index for the public grid.
        CallAppDatebase();

        // A list handed over in APP_INFO is shown without a network request; only when the extra
        // is absent is the public list fetched.
        if (getIntent().getSerializableExtra(SplassScreen.APP_INFO) != null) {
            ArrayList<AppModel> arrayListAppModel = (ArrayList<AppModel>)
                    getIntent().getSerializableExtra(SplassScreen.APP_INFO);
            // A null or empty list draws nothing and starts no fetch; ArrayList.clone copies the
            // list but shares the AppModel objects.
            if (arrayListAppModel != null && arrayListAppModel.size() > 0){
                arrayListAppPublishModel = (ArrayList<AppModel>) arrayListAppModel.clone();
                addAppPublish(arrayListAppModel);
            }
        } else {
            CallGetPublicAppList();
        }


        // Keeps the keyboard hidden when the screen first appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edCode.getWindowToken(), 0);

        swipeRefreshLayout.setColorSchemeResources(R.color.toolBar, R.color.mantis,
                R.color.deep_orange
        );

        // Pull-to-refresh reloads both sections. When offline the spinner is stopped here; when
        // online every outcome in CallGetPublicAppList's callback stops it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (Utilities.checkInternetConnection(RandomCode.this)) {
                    CallAppDatebase();
                    CallGetPublicAppList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showSnackbar(relaRandom);
                }

            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(RandomCode.this)
                        .title(R.string.info)
                        .customView(R.layout.dialog_info, true)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.rating)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);

                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                        })
                        .show();
            }
        });


        // When launched with NOTIFY_CLASS, its hub code is looked up at once and the public list
        // fetched; notify stays in the field so actionRequestServer passes it on to SplassScreen.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            notify = (NotifyClass) b.getSerializable("NOTIFY_CLASS");
            if (notify != null) {
                actionRequestServer(notify.getHubCode());
                CallGetPublicAppList();
            }
        }
        imgLogoEpapersmart.setBackgroundResource(R.drawable.ic_logo_epapersmart);
    }

    /**
     * Builds the horizontal strip of apps saved in Database and puts it at index 0 of
     * lineAppPublish, replacing any view there. With no saved app info it only removes the view at
     * index 0; a saved list that reads back empty changes nothing.
     */
    private void CallAppDatebase() {
        if (db.isExistsAppInfo()) {
            final ArrayList<AppModel> arrayListAppModel = db.getArrayAppInfo();
            final View v = ((LayoutInflater) RandomCode.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.blog_layout_content_section, null);
            if (arrayListAppModel.size() > 0) {
                final TextView txtTitleTask = (TextView) v.findViewById(R.id.txtSectionTitle);
                final RelativeLayout relaLayoutContentSection = (RelativeLayout) v.findViewById(
                        R.id.relaLayoutContentSection);
                final ImageView imgPreAppSave = (ImageView) v.findViewById(R.id.imgPreAppSave);
                final ImageView imgNextAppSave = (ImageView) v.findViewById(R.id.imgNextAppSave);

                // Initial arrows: with more than 4 saved apps the strip starts at its first item,
                // so only the next arrow shows; with 4 or fewer both are hidden until the first
                // scroll event.
                if (arrayListAppModel.size() > 4) {
                    if (imgPreAppSave != null) {
                        imgPreAppSave.setVisibility(View.GONE);
                    }
                    if (imgNextAppSave != null) {
                        imgNextAppSave.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (imgPreAppSave != null) {
                        imgPreAppSave.setVisibility(View.GONE);
                    }
                    if (imgNextAppSave != null) {
                        imgNextAppSave.setVisibility(View.GONE);
                    }
                }
                // Horizontal LinearLayoutManager; the scroll listener and the arrow handlers below
                // read it to find the visible range.
                final RecyclerView relaRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerContentSection);
                txtTitleTask.setText(RandomCode.this.getText(R.string.hub_da_xem));

                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(RandomCode.this,
                        LinearLayoutManager.HORIZONTAL, false);

                relaRecyclerView.setHasFixedSize(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Nested scrolling is turned off on Android 5.0 and later so the strip does
                    // not pass its scrolls to the enclosing scroll view.
                    relaRecyclerView.setNestedScrollingEnabled(false);
                }
                relaRecyclerView.setLayoutManager(mLayoutManager);
                relaLayoutContentSection.setBackgroundColor(getResources().getColor(R.color.transparent));
                final ItemAppPublishAdapter_Linear mAdapter = new ItemAppPublishAdapter_Linear(
                        arrayListAppModel, v.getContext(), relaRecyclerView
                );
                relaRecyclerView.setAdapter(mAdapter);

                // Strip height comes from the saved screen height: with 1920 px it is 1920 / 3.5 =
                // 548 px on screens of 4 inches or less and 1920 / 4 = 480 px on larger ones.
                if (sp.getFloat(Cache.INCH, 0) <= 4.0f) {
                    relaRecyclerView.getLayoutParams().height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 3.5f);
                } else {
                    relaRecyclerView.getLayoutParams().height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 4.0f);
                }

                // Replaces the previous strip so repeated reloads do not stack copies.
                if (lineAppPublish.getChildAt(0) != null) {
                    lineAppPublish.removeViewAt(0);
                }
                lineAppPublish.addView(v, 0);

                // Recomputes the arrows after every scroll from the visible range: both when items
                // are hidden on both sides, only next at the start, only prev at the end. With 10
                // apps and items 0 to 3 visible, next shows and nextApp is reset to 3.
                relaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // nextApp is first taken from the adapter, then overwritten by the start
                        // and end cases below.
                        nextApp = mAdapter.getmPosition();
                        first = mLayoutManager.findFirstVisibleItemPosition();
                        last = mLayoutManager.findLastVisibleItemPosition();
                        // Whole list visible: with exactly 4 apps the next arrow stays visible,
                        // since last is then 3 and below the size; any other count hides both
                        // arrows.
                        if (first == 0 && last == arrayListAppModel.size() - 1) {
                            if (arrayListAppModel.size() == 4) {
                                if (last < arrayListAppModel.size()) {
                                    imgPreAppSave.setVisibility(View.GONE);
                                    imgNextAppSave.setVisibility(View.VISIBLE);
                                }
                            } else {
                                imgPreAppSave.setVisibility(View.GONE);
                                imgNextAppSave.setVisibility(View.GONE);
                            }
                        } else if (first > 0 && last < arrayListAppModel.size() - 1) {
                            imgPreAppSave.setVisibility(View.VISIBLE);
                            imgNextAppSave.setVisibility(View.VISIBLE);
                        } else if (first == 0 && last < arrayListAppModel.size() - 1) {
                            imgPreAppSave.setVisibility(View.GONE);
                            imgNextAppSave.setVisibility(View.VISIBLE);
                            nextApp = 3;
                        } else if (first > 0 && last == arrayListAppModel.size() - 1) {
                            imgPreAppSave.setVisibility(View.VISIBLE);
                            imgNextAppSave.setVisibility(View.GONE);
                            nextApp = arrayListAppModel.size() - 1;
                        }
                    }
                });


                // With both arrows visible the strip jumps to one past the last visible item,
                // otherwise nextApp is just incremented; it is clamped to the last index. With 10
                // apps and items 2 to 5 visible, it scrolls to item 6.
                imgNextAppSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imgPreAppSave.getVisibility() == View.VISIBLE
                                && imgNextAppSave.getVisibility() == View.VISIBLE) {
                            nextApp = last;
                            nextApp++;
                        } else {
                            nextApp++;
                        }

                        if (nextApp > arrayListAppModel.size() - 1) {
                            nextApp = arrayListAppModel.size() - 1;
                        }

                        mLayoutManager.scrollToPosition(nextApp);
                    }
                });

                // Mirror of the next arrow: one before the first visible item when both arrows
                // show, otherwise nextApp minus one, never below 0. With items 2 to 5 visible it
                // scrolls to item 1.
                imgPreAppSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imgPreAppSave.getVisibility() == View.VISIBLE
                                && imgNextAppSave.getVisibility() == View.VISIBLE) {
                            nextApp = first;
                            nextApp--;
                        } else {
                            nextApp--;
                        }

                        if (nextApp < 0) {
                            nextApp = 0;
                        }

                        mLayoutManager.scrollToPosition(nextApp);
                    }
                });
            }
        } else {
            if (lineAppPublish.getChildAt(0) != null) {
                lineAppPublish.removeViewAt(0);
            }
        }
    }

    /**
     * Fetches the public app list, passing Config.SIZE_REQUEST and 0, and redraws the public
     * section from it. Offline it only shows the reconnect snackbar and leaves a running refresh
     * spinner untouched.
     */
    private void CallGetPublicAppList() {
        if (Utilities.checkInternetConnection(this)) {
            final Call<ReturnResult> call = wsRef.initializeRes().getAppFeatureList(
                    Config.SIZE_REQUEST, 0);
            // enqueue runs the request off the main thread and delivers the callbacks on the main
            // thread, which is why they can touch views directly.
            call.enqueue(new retrofit.Callback<ReturnResult>() {

                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    // A missing body, as with an error status, is sent to onFailure so it gets the
                    // same spinner and snackbar handling as a network error.
                    if (response.body() == null) {
                        onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }

                    if (!TextUtils.isEmpty(response.body().getGetAppFeatureListResult())) {
                        // TypeToken keeps the element type List<AppModel> that erasure would drop,
                        // so wsRef.parse can build AppModel items.
                        final Type collectionType = new TypeToken<List<AppModel>>() {
                        }.getType();
                        final ReturnResult returnResultGetPublicAppList = wsRef.parse(
                                response.body().getGetAppFeatureListResult(), collectionType);

                        if (returnResultGetPublicAppList.getData() != null) {
                            // Replaces the cached list; an empty list stops the spinner but keeps
                            // the grid already on screen.
                            arrayListAppPublishModel = (ArrayList<AppModel>) returnResultGetPublicAppList.getData();
                            swipeRefreshLayout.setRefreshing(false);
                            if (arrayListAppPublishModel.size() > 0) {
                                addAppPublish(arrayListAppPublishModel);
                            }
                        } else {
                            // addAppPublish returns at once for null, so the current grid stays
                            // and only the spinner is stopped.
                            addAppPublish(null);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        call.cancel();
                    } else {
                        // An empty result string stops the spinner and leaves the current grid.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // No retry: the spinner stops and the snackbar's reconnect action fetches again.
                    swipeRefreshLayout.setRefreshing(false);
                    showSnackbar(relaRandom);
                }
            });
        } else {
            showSnackbar(relaRandom);
        }

    }

    /**
     * Shows an offline message that stays until acted on. Its reconnect action re-checks the
     * connection and refetches only the public list, or shows this snackbar again when still
     * offline.
     */
    private void showSnackbar(final View v) {
        Snackbar snackbar = Snackbar
                .make(v, getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utilities.checkInternetConnection(RandomCode.this)) {
                            CallGetPublicAppList();
                        } else {
                            showSnackbar(v);
                        }
                    }
                });

        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        // snackbar_text is the message view inside the support library's Snackbar layout.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Saves the screen's diagonal in inches and its pixel size for later layout sizing, and resets
     * Config.POSITION_CLICK_ITEM_MENU to 0.
     */
    public void SypeScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        // Diagonal from pixels over dpi: 1080 x 1920 at 480 dpi gives 2.25 and 4.0 inches, and
        // sqrt(5.0625 + 16) is about 4.59 inches.
        double screenInches = Math.sqrt(x + y); // inch

        editor = sp.edit();
        editor.putFloat(Cache.INCH, (float) screenInches);
        editor.putInt(Cache.WIDTH_HINH, width);
        editor.putInt(Cache.HEIGHT_HINH, height);
        editor.putInt(Config.POSITION_CLICK_ITEM_MENU, 0);
        // commit writes synchronously, so the values are on disk before onCreate goes on to read
        // them.
        editor.commit();

    }

    /**
     * Looks up a code on the server, dismissing the progress dialog on every outcome. An empty
     * code does nothing and gives no message; offline shows the snackbar. A found app is saved if
     * its id is new, SplassScreen is opened with it and both sections are redrawn; an unknown code
     * shows an error dialog.
     */
    private void actionRequestServer(final String appCode) {
        if (Utilities.checkInternetConnection(RandomCode.this)) {
            if (!TextUtils.isEmpty(appCode)) {
                if (Utilities.checkInternetConnection(RandomCode.this)) {

                    final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                            getText(R.string.checking));
                    // The device ID from Utilities is sent along with the code.
                    final Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(
                            appCode, Utilities.getUserDeviceID(this));
                    call.enqueue(new retrofit.Callback<ReturnResult>() {
                        @Override
                        public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                            // A missing body goes to onFailure, which dismisses the progress
                            // dialog and shows the snackbar.
                            if (response.body() == null) {
                                onFailure(new IOException("HTTP " + response.code()));
                                return;
                            }

                            if (!TextUtils.isEmpty(response.body().getGetAppInfoResult())) {
                                final ReturnResult returnResultAppInfo = wsRef.parse(
                                        response.body().getGetAppInfoResult(), AppModel.class);

                                if (returnResultAppInfo.getData() != null) {
                                    final AppModel appModel = (AppModel) returnResultAppInfo.getData();
                                    if (appModel != null) {
                                        progressDialog.dismiss();
                                        if (!db.isExistsAppInfo(appModel.getAppId())) {
                                            // A new app's local image fields are seeded from its
                                            // layout's logo and splash URLs before it is inserted.
                                            appModel.setLocalImageLogo(appModel.getLayout().getLogoUrl());
                                            appModel.setLocalImageStringSplass(appModel.getLayout().getSplashingImageUrl());
                                            // First menu's reference item id, or "" for an app
                                            // without menus, so the field is never left unset.
                                            if (appModel.getMenus().size() > 0) {
                                                appModel.setReferenceItemIdFirst(String.valueOf(appModel.getMenus().get(0).getReferenceItemId()));
                                            } else {
                                                appModel.setReferenceItemIdFirst("");
                                            }
                                            // Stores the code the user entered with the app so the
                                            // saved record keeps it.
                                            appModel.setAppCode(appCode);
                                            db.insertAppInfo(appModel);
                                        }

                                        final Intent intent = new Intent(RandomCode.this,
                                                SplassScreen.class);
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing
                                        // SplassScreen instance in the task, if any, instead of
                                        // stacking a new one.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra(SplassScreen.APP_INFO, appModel);
                                        if (notify != null) {
                                            intent.putExtra("NOTIFY_CLASS", notify);
                                        }
                                        startActivity(intent);
                                        edCode.setText("");
                                        // Saved strip is redrawn first so it now lists the new app
                                        // and fills index 0 before addAppPublish places the public
                                        // grid at index 1.
                                        CallAppDatebase();
                                        // Redraws the public grid from the cached list when it has
                                        // items, otherwise fetches it.
                                        if (arrayListAppPublishModel.size() > 0) {
                                            addAppPublish(arrayListAppPublishModel);
                                        } else {
                                            CallGetPublicAppList();
                                        }

                                    }
                                } else {
                                    // Data that fails to parse into an app is reported as a wrong
                                    // code; the dialog's close button only dismisses it.
                                    progressDialog.dismiss();
                                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                            RandomCode.this);
                                    alertDialogBuilder
                                            .setMessage(getText(R.string.code_not_correct));
                                    alertDialogBuilder.setPositiveButton(
                                            getText(R.string.close),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                }
                                            });
                                    final AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            } else {
                                // An empty result string dismisses the progress dialog without any
                                // message.
                                progressDialog.dismiss();
                            }
                            call.cancel();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            // No retry: the user submits the code again.
                            showSnackbar(relaRandom);
                        }
                    });
                } else {
                    showSnackbar(relaRandom);
                }
            }
        } else {
            showSnackbar(relaRandom);
        }
    }

    /**
     * Builds the public app grid from at most Config.SIZE_MORE items of the given list, which
     * shadows the field of the same name. Null or an empty list returns without changes. When the
     * list is longer, txtThem is shown and opens MoreAppPublishActivity.
     */
    private void addAppPublish(ArrayList<AppModel> arrayListAppPublishModel) {
        if (arrayListAppPublishModel != null && arrayListAppPublishModel.size() > 0) {
            final ArrayList<AppModel> arrayListAppModel = new ArrayList<>();
            final View v = ((LayoutInflater) RandomCode.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.blog_layout_content_section, null);
            TextView txtTitleTask = (TextView) v.findViewById(R.id.txtSectionTitle);
            TextView txtThem = (TextView) v.findViewById(R.id.txtThem);
            RecyclerView relaRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerContentSection);
            txtTitleTask.setText(RandomCode.this.getText(R.string.hub_khac));
            RelativeLayout relaLayoutContentSection = (RelativeLayout) v.findViewById(R.id.relaLayoutContentSection);
            int sizeTemp = arrayListAppPublishModel.size();
            // Only lists longer than Config.SIZE_MORE show the more link; a list of exactly
            // SIZE_MORE items is shown in full without it.
            if (arrayListAppPublishModel.size() > Config.SIZE_MORE) {
                txtThem.setVisibility(View.VISIBLE);
                for (int i = 0; i < Config.SIZE_MORE; i++) {
                    arrayListAppModel.add(arrayListAppPublishModel.get(i));
                }
            } else {
                txtThem.setVisibility(View.GONE);
                for (int i = 0; i < sizeTemp; i++) {
                    arrayListAppModel.add(arrayListAppPublishModel.get(i));
                }
            }


            // Three columns, or four on screens of 6 inches or more as measured by SypeScreen.
            int cItem = 3;

            if (sp.getFloat(Cache.INCH, 0) >= 6.0f) {
                cItem = 4;
            }
            final GridLayoutManager mLayoutManager = new GridLayoutManager(RandomCode.this, cItem);
            relaRecyclerView.setHasFixedSize(true);

            Log.e("VERSION.SDK_INT", "" + Build.VERSION.SDK_INT);

            Log.e("VERSION.SDK_INT", "" + Build.VERSION_CODES.LOLLIPOP);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Same reason as in the saved strip: the grid sits inside the page's scroll view
                // and must not scroll on its own.
                relaRecyclerView.setNestedScrollingEnabled(false);

            }

            relaRecyclerView.setLayoutManager(mLayoutManager);
            relaLayoutContentSection.setBackgroundColor(getResources().getColor(R.color.transparent));
            ItemAppPublishAdapter mAdapter = new ItemAppPublishAdapter(arrayListAppModel, v.getContext(),
                    relaRecyclerView);
            relaRecyclerView.setAdapter(mAdapter);

            // One row of items is sized from the screen height, more rows take a fixed dimension.
            // On a 4.59-inch screen 1920 px high with 3 items the grid is 1920 / 4 = 480 px; with
            // 4 or more items it uses height_recycleview_app_publish.
            if (sp.getFloat(Cache.INCH, 0) >= 6.0f) {
                if (arrayListAppModel.size() <= 4) {
                    relaRecyclerView.getLayoutParams().height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 3.5f);
                } else {
                    relaRecyclerView.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.height_recycleview_app_publish_6inch));
                }
            } else {
                if (arrayListAppModel.size() <= 3) {
                    if (sp.getFloat(Cache.INCH, 0) <= 4.0f) {
                        relaRecyclerView.getLayoutParams().height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 3.5f);
                    } else {
                        relaRecyclerView.getLayoutParams().height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 4.0f);
                    }
                } else {
                    relaRecyclerView.getLayoutParams().height = (int)
                            (getResources().getDimension(R.dimen.height_recycleview_app_publish));
                }
            }



            if (lineAppPublish.getChildAt(0) == null && lineAppPublish.getChildCount() == 1) {
                lineAppPublish.addView(v, 0);
            } else {
                // With saved apps in Database the grid goes below their strip at index 1,
                // otherwise at index 0; either way it replaces the view already at that index so
                // reloads do not add copies.
                if (db.isExistsAppInfo()) {
                    if (lineAppPublish.getChildAt(1) != null) {
                        lineAppPublish.removeViewAt(1);
                    }
                    lineAppPublish.addView(v, 1);
                } else {
                    if (lineAppPublish.getChildAt(0) != null) {
                        lineAppPublish.removeViewAt(0);
                    }
                    lineAppPublish.addView(v, 0);
                }
            }
            // Opens the full public list and stops the scanner preview and autofocus first, when a
            // camera is present, so the camera is not busy behind the new screen.
            txtThem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RandomCode.this, MoreAppPublishActivity.class);
                    startActivity(intent);
                    if(mydecoderview.getCameraManager().getCamera() != null){
                        mydecoderview.getCameraManager().stopPreview();
                        mydecoderview.getCameraManager().getCamera().cancelAutoFocus();
                    }

                }
            });
        }
    }

    /**
     * Registers a single receiver under three filters; the one unregisterReceiver call in
     * onDestroy removes all three.
     */
    private void registerReceiver() {
        ACTION_FINISH_ACTIVITY = ACTION_FINISH_ACTIVITY + packageName;
        ACTION_REFRESH_ACTIVITY = ACTION_REFRESH_ACTIVITY + packageName;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Finish action closes this screen; refresh reloads both sections;
                // ACTION_FINISH_MAIN reloads them and then recreates the activity.
                if (intent.getAction().equals(ACTION_FINISH_ACTIVITY)) {
                    finish();
                } else if (intent.getAction().equals(ACTION_REFRESH_ACTIVITY)) {
                    CallAppDatebase();
                    CallGetPublicAppList();
                } else if (intent.getAction().equals(ACTION_FINISH_MAIN)) {
                    CallAppDatebase();
                    CallGetPublicAppList();
                    recreate();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_ACTIVITY));
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_ACTIVITY));
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_MAIN));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where registration never took place, since unregistering a
        // receiver that is not registered throws.
        if(receiver != null){
            unregisterReceiver(receiver);
        }

        Runtime.getRuntime().gc();
    }


    /**
     * Preview is stopped first so no further codes are decoded while this one is handled. Empty
     * text leaves the scanner panel shown with the preview stopped.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        mydecoderview.getCameraManager().stopPreview();
        if(!TextUtils.isEmpty(text)) {
            imgDeleteQRCode.setVisibility(View.GONE);
            imgLightLed.setVisibility(View.GONE);
            relaQRcode.setVisibility(View.GONE);
            viewQrCode.setVisibility(View.GONE);


            // Either branch ends with the field holding exactly the scanned text, upper-cased by
            // its filter.
            if (!TextUtils.isEmpty(edCode.getText())) {
                edCode.setText("");
                edCode.setText(text);
            } else {
                edCode.setText(text);
            }
            // Slides the entry block back up, as the manual close paths do.
            ViewCompat.animate(relaLayout).translationY(0)
                    .setStartDelay(STARTUP_DELAY)
                    .setDuration(ANIM_ITEM_DURATION)
                    .setInterpolator(new DecelerateInterpolator(1.6f)).start();
            // Submits the field's content rather than the raw scan, so the server gets the
            // filtered text.
            actionRequestServer(edCode.getText().toString());
        }
    }

    /**
     * No feedback when the camera is missing.
     */
    @Override
    public void cameraNotFound() {
    }

    /**
     * Frames with no readable code are ignored and scanning goes on.
     */
    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the preview whenever the screen leaves the foreground; onResume does not restart
     * it, so the user taps btnNext again to scan.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_REQUEST_CODE_CAMERA) {
            // A denial does nothing; a grant re-runs the btnNext handler, which now opens the
            // scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Granted.
                btnNext.performClick();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows an exit confirmation, and "yes" finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getText(R.string.exit_application));
            alertDialogBuilder.setPositiveButton(getText(R.string.yes),
                    new DialogInterface.OnClickListener() {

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

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Returning true consumes Back so the default handling does not close the screen
            // before the dialog is answered.
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
