/*
 * Robolectric tests for RandomCode, the screen where a hub is chosen by typed code, QR scan, the
 * saved-hub row, the featured-hub row or a push. setUp sets the app code and gets the Database
 * singleton, which save fills with AppModel rows. launch builds the screen and, when a network is
 * active, waits for the featured row. tapHub finds a row by its title and taps or deletes a card.
 * Successful picks are checked through the intent for SplassScreen, and splashToMain carries some
 * on to MainActivity.
 */
package calrivo.hungkimminhcorp.RandomCode;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.database.Database;

import static calrivo.hungkimminhcorp.SplassScreenTest.splashToMain;
import static calrivo.hungkimminhcorp.SplassScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RandomCodeTest {

    /**
     * Robolectric's application, used for system services, permissions and reading started
     * activities.
     */
    private Application app;
    /**
     * The database the screen reads its saved row from. Tests seed it through save and check it
     * after taps.
     */
    private Database db;

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        // Config.APP_CODE is static, so it is set again before every test.
        Config.APP_CODE = "EPAPER";
        app = RuntimeEnvironment.getApplication();
        db = Database.getInstance(app);
    }

    private RandomCode launch(Intent intent) throws Exception {
        RandomCode activity = Robolectric.buildActivity(RandomCode.class, intent).setup().get();
        LinearLayout lineAppPublish = (LinearLayout) activity.findViewById(R.id.lineAppPublish);
        // With no active network, as in offlineOffersReconnect, the featured row never loads, so
        // launch does not wait for it.
        if (app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() != null) {
            AppRun.idleUntil("featured hubs", () -> AppRun.texts(lineAppPublish).contains("Hub khác"));
        }
        return activity;
    }

    private static List<String> texts(RandomCode activity) {
        return AppRun.texts(activity.findViewById(R.id.lineAppPublish));
    }

    /** Taps the card at this position of the hub row that has this title. */
    private static void tapHub(RandomCode activity, String row, int position, boolean longPress) {
        LinearLayout lineAppPublish = (LinearLayout) activity.findViewById(R.id.lineAppPublish);
        // Every section whose texts include the row title is searched. The card at the adapter
        // position is taken from that section's RecyclerView, so the position must already be laid
        // out.
        for (int i = 0; i < lineAppPublish.getChildCount(); i++) {
            View section = lineAppPublish.getChildAt(i);
            if (AppRun.texts(section).contains(row)) {
                RecyclerView list = (RecyclerView) section.findViewById(R.id.recyclerContentSection);
                View card = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view);
                // A long press shows the card's delete icon, and tapping imgDelete removes that
                // hub.
                if (longPress) {
                    card.performLongClick();
                    card.findViewById(R.id.imgDelete).performClick();
                } else {
                    card.performClick();
                }
            }
        }
    }

    private static AppModel hub(Intent intent) {
        // SplassScreen receives the chosen hub as a Serializable extra under APP_INFO.
        return (AppModel) intent.getSerializableExtra(SplassScreen.APP_INFO);
    }

    /**
     * The code doubles as the name, so the saved row shows each code as its label.
     */
    private void save(int id, String code) {
        AppModel m = new AppModel();
        m.setAppId(id);
        m.setAppCode(code);
        m.setAppName(code);
        db.insertAppInfo(m);
    }

    private static Dialog latestDialog() throws Exception {
        // Waits for an AlertDialog in particular, because a progress dialog can be the latest
        // dialog first.
        AppRun.idleUntil("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedCodeOpensHubInMainScreen() throws Exception {
        RandomCode activity = launch(null);
        EditText edCode = (EditText) activity.findViewById(R.id.edCode);
        edCode.setText("sachhay");
        // The Done action on the keyboard submits the code, just like the done icon.
        edCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent splash = started(SplassScreen.class);
        // The typed "sachhay" reaches SplassScreen as "SACHHAY".
        assertEquals("SACHHAY", hub(splash).getAppCode());
        // The hub is stored under its code with the name the service returned, and the saved row
        // then appears on screen.
        assertEquals("Sách Hay Mỗi Ngày", db.getAppInfo("SACHHAY").getAppName());
        assertTrue(texts(activity).contains("Hub đã xem"));

        // Following the splash leads to MainActivity with five menus and at least one book.
        Intent main = splashToMain(splash);
        assertEquals(5, ((AppModel) main.getSerializableExtra(MainActivity.APP_MODEL)).getMenus().size());
        assertFalse(((List<?>) main.getSerializableExtra(MainActivity.ARR_BOOK)).isEmpty());
    }

    @Test
    public void unknownCodeShowsCodeNotCorrect() throws Exception {
        RandomCode activity = launch(null);
        ((EditText) activity.findViewById(R.id.edCode)).setText("KHONGCO");
        // The done icon submits the code, as the keyboard action does.
        activity.findViewById(R.id.imageDoneCode).performClick();
        Dialog dialog = latestDialog();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.code_not_correct)));
        // An unknown code saves nothing and starts nothing.
        assertFalse(db.isExistsAppInfo());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedCodeLookupEndsProgressWithNotice() throws Exception {
        RandomCode activity = launch(null);
        View decor = activity.getWindow().getDecorView();
        EditText edCode = (EditText) activity.findViewById(R.id.edCode);
        try {
            // Two failures in a row: first an address that cannot be reached, which must end in
            // the no-connection notice.
            WebServicesRetrofix.URL = AppRun.unreachableUrl();
            edCode.setText("sachhay");
            edCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppRun.idleUntil("no-connection notice",
                    () -> AppRun.texts(decor).contains(activity.getString(R.string.internet_not_connected)));

            WebServicesRetrofix.URL = AppRun.errorStatusUrl();
            // Then an error status. The progress dialog must appear at once and close afterwards.
            edCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            AppRun.idleUntil("progress dismissed", () -> !progress.isShowing());
        } finally {
            AppRun.servers();
        }
        // Checked after the URL is restored: neither failure opened a screen.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyCodeDoesNothing() throws Exception {
        RandomCode activity = launch(null);
        ((EditText) activity.findViewById(R.id.edCode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleFor(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scannedCodeOpensHub() throws Exception {
        RandomCode activity = launch(null);
        View scanButton = activity.findViewById(R.id.btnDangNhap);
        scanButton.performClick();
        // The scan button first asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so after granting it the test calls the
        // result callback itself with request code 10.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        QRCodeReaderView scanner = (QRCodeReaderView) activity.findViewById(R.id.qrdecoderview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qrcode).getVisibility());

        // The light button must switch the camera's flash mode to torch.
        activity.findViewById(R.id.imgLightLed).performClick();
        Camera.Parameters parameters = scanner.getCameraManager().getCamera().getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        activity.findViewById(R.id.imgDeleteQRCode).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.qrcode).getVisibility());
        // With the scanner closed, a decoded code is refused.
        assertFalse(scanner.decoded("videohub"));

        scanButton.performClick();
        // Reopened, the same code is accepted and reaches SplassScreen uppercased, as VIDEOHUB.
        assertTrue(scanner.decoded("videohub"));
        assertEquals("VIDEOHUB", hub(started(SplassScreen.class)).getAppCode());
    }

    @Test
    public void savedHubsRowScrollsOpensAndDeletes() throws Exception {
        String[] codes = {"EPAPER", "SACHHAY", "AUDIOBOOK", "VIDEOHUB", "EBOOK"};
        for (int i = 0; i < codes.length; i++) {
            // Ids 1 to 5 in code order, so EPAPER has id 1 and EBOOK id 5.
            save(i + 1, codes[i]);
        }
        RandomCode activity = launch(null);
        View row = ((LinearLayout) activity.findViewById(R.id.lineAppPublish)).getChildAt(0);
        // The row title comes first, then hubs by falling id, so EBOOK and VIDEOHUB lead.
        assertEquals(Arrays.asList("Hub đã xem", "EBOOK", "VIDEOHUB"), AppRun.texts(row).subList(0, 3));
        View next = row.findViewById(R.id.imgNextAppSave);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // After a scroll to the end, the next arrow hides, the previous arrow shows, and the last
        // label is EPAPER.
        AppRun.idleUntil("row scrolled", () -> next.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPreAppSave).getVisibility());
        assertEquals("EPAPER", AppRun.texts(row).get(AppRun.texts(row).size() - 1));

        // In falling id order, position 4 is EPAPER (EBOOK 0, VIDEOHUB 1, AUDIOBOOK 2, SACHHAY 3).
        tapHub(activity, "Hub đã xem", 4, false);
        assertEquals("EPAPER", hub(started(SplassScreen.class)).getAppCode());

        // Position 3 is SACHHAY. Deleting it removes it from both the row and the database, while
        // the other hubs stay.
        tapHub(activity, "Hub đã xem", 3, true);
        AppRun.idleUntil("row rebuilt", () -> !texts(activity).contains("SACHHAY"));
        assertNull(db.getAppInfo("SACHHAY"));
        assertTrue(texts(activity).contains("VIDEOHUB"));
    }

    @Test
    public void featuredHubsOpenAndRefresh() throws Exception {
        RandomCode activity = launch(null);
        List<String> shown = texts(activity);
        // The featured row offers "Xem thêm" and shows "Truyện Thiếu Nhi" but not "Lịch Sử Việt
        // Nam".
        assertTrue(shown.contains("Xem thêm"));
        assertTrue(shown.contains("Truyện Thiếu Nhi"));
        assertFalse(shown.contains("Lịch Sử Việt Nam"));

        // Nothing was saved when the screen opened, so the saved row only appears once a refresh
        // rereads the database.
        save(7, "LICHSU");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swRefLayHubs);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reflection reads
        // it so the test can run a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppRun.idleUntil("saved row", () -> texts(activity).contains("Hub đã xem"));

        // The featured card at position 1 is SACHHAY. Opening it stores the hub, and it is found
        // under id 2.
        tapHub(activity, "Hub khác", 1, false);
        assertEquals("SACHHAY", hub(started(SplassScreen.class)).getAppCode());
        assertTrue(db.isExistsAppInfo(2));
    }

    @Test
    public void featuredHubTheServiceNoLongerKnowsShowsItsMessage() throws Exception {
        RandomCode activity = launch(null);
        // The screen's own list item is edited, so the tap asks the service for a code it does not
        // know.
        activity.arrayListAppPublishModel.get(1).setAppCode("KHONGCO");
        tapHub(activity, "Hub khác", 1, false);
        assertTrue(AppRun.texts(latestDialog().getWindow().getDecorView()).contains("Không tìm thấy ứng dụng có mã KHONGCO."));
        // An answer without Data (its error alone) is read too.
        ReturnResult answer = new WebServicesRetrofix(app).parse("{\"ErrorCode\": 2, \"ErrorMessage\": \"x\"}", AppModel.class);
        assertEquals(2, answer.getErrorCode());
        assertNull(answer.getData());
    }

    @Test
    public void hubTapWhileTheServiceFailsEndsTheWaitWithTheNotice() throws Exception {
        save(1, "EPAPER");
        // Each failure kind is tried from each row, four launches in all. The saved row has only
        // EPAPER at position 0, and the featured row is tapped at position 1.
        for (String url : new String[]{AppRun.unreachableUrl(), AppRun.errorStatusUrl()}) {
            for (String row : new String[]{"Hub đã xem", "Hub khác"}) {
                RandomCode activity = launch(null);
                View decor = activity.getWindow().getDecorView();
                WebServicesRetrofix.URL = url;
                try {
                    tapHub(activity, row, row.equals("Hub khác") ? 1 : 0, false);
                    // The checking dialog must close and the no-connection notice show.
                    Dialog checking = ShadowDialog.getLatestDialog();
                    AppRun.idleUntil("notice after " + url, () -> !checking.isShowing()
                            && AppRun.texts(decor).contains(activity.getString(R.string.internet_not_connected)));
                } finally {
                    AppRun.servers();
                }
            }
        }
    }

    @Test
    public void offlineOffersReconnect() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the screen start offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        RandomCode activity = launch(null);
        AppRun.idleFor(300);
        View decor = activity.getWindow().getDecorView();
        assertTrue(AppRun.texts(decor).contains(activity.getString(R.string.internet_not_connected)));
        assertFalse(texts(activity).contains("Hub khác"));

        // The network is restored before tapping the snackbar's action, so the retry loads the
        // featured row.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        decor.findViewById(R.id.snackbar_action).performClick();
        AppRun.idleUntil("featured hubs", () -> texts(activity).contains("Hub khác"));
    }

    @Test
    public void failedFeaturedListStopsSpinnerWithNotice() throws Exception {
        try {
            WebServicesRetrofix.URL = AppRun.errorStatusUrl();
            // Built directly rather than through launch, because launch would wait for a featured
            // row that the error status never delivers.
            RandomCode activity = Robolectric.buildActivity(RandomCode.class).setup().get();
            View decor = activity.getWindow().getDecorView();
            AppRun.idleUntil("no-connection notice",
                    () -> AppRun.texts(decor).contains(activity.getString(R.string.internet_not_connected)));

            WebServicesRetrofix.URL = AppRun.unreachableUrl();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swRefLayHubs);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Calling the listener directly does not start the spinner, so it is set first. The
            // refresh's failure must then stop it.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            AppRun.idleUntil("spinner stopped", () -> !swipe.isRefreshing());
            assertFalse(texts(activity).contains("Hub khác"));
        } finally {
            AppRun.servers();
        }
    }

    @Test
    public void moreListsEveryFeaturedHubPageByPage() throws Exception {
        RandomCode activity = launch(null);
        ((LinearLayout) activity.findViewById(R.id.lineAppPublish)).findViewById(R.id.txtThem).performClick();
        Intent intent = started(MoreAppPublishActivity.class);
        MoreAppPublishActivity more = Robolectric.buildActivity(MoreAppPublishActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.recyclerMoreApp);
        // Twelve items means a second page was fetched.
        AppRun.idleUntil("second page", () -> grid.getAdapter().getItemCount() == 12);
        grid.scrollToPosition(11);
        AppRun.idleFor(500);
        assertEquals(12, more.arrayListAppModel.size());
        for (int i = 0; i < 12; i++) {
            // Ids run 1 to 12 in order, so the pages come in sequence with no repeats.
            assertEquals(i + 1, more.arrayListAppModel.get(i).getAppId());
        }
    }

    @Test
    public void infoDialogClosesAndRates() throws Exception {
        RandomCode activity = launch(null);
        activity.findViewById(R.id.imgInfo).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("Thông tin"));
        // The negative button opens the store listing for this package, and the positive button
        // only closes the dialog.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("market://details?id=calrivo.hungkimminhcorp",
                Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        RandomCode activity = launch(null);
        // A full back press, key down then key up, asks first and does not finish the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Confirming the dialog finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil("exit", activity::isFinishing);
    }

    @Test
    public void pushOpensItsHub() throws Exception {
        // The push names the AUDIOBOOK hub and target "206". The target must still be there in
        // MainActivity's NOTIFY_CLASS extra after the splash.
        NotifyClass notify = new Gson().fromJson("{HubCode: 'AUDIOBOOK', TargetType: 4, Target: '206'}", NotifyClass.class);
        launch(new Intent(app, RandomCode.class).putExtra("NOTIFY_CLASS", notify));
        Intent splash = started(SplassScreen.class);
        assertEquals("AUDIOBOOK", hub(splash).getAppCode());
        Intent main = splashToMain(splash);
        assertEquals("206", ((NotifyClass) main.getSerializableExtra("NOTIFY_CLASS")).getTarget());
    }
}
