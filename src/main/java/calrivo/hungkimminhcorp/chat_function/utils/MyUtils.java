/*
 * Small static helpers the chat screens share, plus storage of the chat's JSON in files under the
 * app's private files directory. Writes go through writeFile and reads through readFile, both
 * synchronized on the class, so two file operations from different threads run one after the
 * other. A null text deletes a file and a missing file reads back as null, which is how signing
 * out and nobody signed in are expressed.
 */
package calrivo.hungkimminhcorp.chat_function.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;

/**
 * Helpers of the chat screens: checks, notices, and the chat's private files (the signed-in
 * user as JSON, the last online-users and recent-rooms lists the chat socket sent).
 */
public class MyUtils {

    /**
     * Names of files under getFilesDir(); each write replaces the whole file.
     */
    private static final String FILE_USER_MODEL = "chat_user_model.json";
    private static final String FILE_USER_ONLINE = "chat_user_online.json";
    private static final String FILE_RECENT_CHAT_ROOM_FIRST = "chat_recent_chat_room_first.json";

    /**
     * Used for both reading and writing so the saved text reads back with the same characters.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isEmailAddress(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean checkInternetConnection(Context context) {
        return Utilities.checkInternetConnection(context);
    }

    /**
     * Tells the user there is no internet connection.
     */
    public static void showThongBao(Context context) {
        showToast(context, R.string.internet_not_connected);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service makes this do nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets up the toolbar of a chat screen (chat_toolbar.xml): back arrow, title, the hub's colour.
     */
    public static void setupToolbar(final AppCompatActivity activity, CharSequence title) {
        // The activity's layout must contain R.id.toolbar and R.id.toolbar_title; the built-in
        // title is hidden because that TextView shows it.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just finishes the activity.
                activity.finish();
            }
        });
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
        // The colour text goes through Color.parseColor, e.g. "#FF5722"; text it rejects throws
        // IllegalArgumentException, which is caught so the toolbar keeps its layout colour.
        if (!TextUtils.isEmpty(MainActivity.COLOR_TOOLBAR)) {
            try {
                toolbar.setBackgroundColor(Color.parseColor(MainActivity.COLOR_TOOLBAR));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels of the current display configuration, not in dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The signed-in chat user, or null when nobody is signed in.
     */
    public static UserModel getUserModelFromFile(Context context) {
        // A missing file and an empty one both mean nobody is signed in.
        String json = readFile(context, FILE_USER_MODEL);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the user who signed in; null signs out.
     */
    public static void writeUserModelToFile(Context context, UserModel userModel) {
        writeFile(context, FILE_USER_MODEL, userModel == null ? null : new Gson().toJson(userModel));
    }

    /**
     * The text is stored as given, with no check that it is JSON; null deletes the file.
     */
    public static void writeJsonUserOnlineToFile(String json, Context context) {
        writeFile(context, FILE_USER_ONLINE, json);
    }

    public static void writeJsonRecentChatRoomFirstToFile(String json, Context context) {
        writeFile(context, FILE_RECENT_CHAT_ROOM_FIRST, json);
    }

    /**
     * The last recent-rooms JSON the chat sent, or null.
     */
    public static String readJsonRecentChatRoomFirstFromFile(Context context) {
        return readFile(context, FILE_RECENT_CHAT_ROOM_FIRST);
    }

    private static synchronized void writeFile(Context context, String name, String text) {
        File file = new File(context.getFilesDir(), name);
        if (text == null) {
            // The result of delete is ignored; deleting a missing file changes nothing.
            file.delete();
            return;
        }
        try {
            FileUtils.writeStringToFile(file, text, UTF_8);
        } catch (IOException e) {
            // On failure the error is only printed and the caller is not told.
            e.printStackTrace();
        }
    }

    private static synchronized String readFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A missing file gives null, the same value that was written to delete it.
        if (!file.exists()) {
            return null;
        }
        try {
            return FileUtils.readFileToString(file, UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
