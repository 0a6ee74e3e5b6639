package calrivo.hungkimminhcorp.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calrivo.hungkimminhcorp.R;

/**
 * Helpers shared by the screens: a small file store of Serializable objects, connectivity,
 * the device id, dialogs, YouTube ids, text folding for search, share and rate.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    // Device id made up once when the system gives none ("MyFileRef" preferences).
    private static final String PREF_DEVICE_ID = "UTILITIES_DEVICE_ID";

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_URL = "market://details?id=";

    // youtu.be/ID, watch?v=ID (or &v=ID), embed/ID, v/ID.
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|[?&]v=|/embed/|/v/)([A-Za-z0-9_-]+)");
    private static final Pattern BARE_YOUTUBE_ID = Pattern.compile("^[A-Za-z0-9_-]{11}$");

    /**
     * Saves object (Serializable) in the app's private files under key. Null deletes what is
     * stored under key.
     */
    public static void writeListToFile(Context context, Object object, String key) {
        File file = new File(context.getFilesDir(), key);
        if (object == null) {
            if (file.exists() && !file.delete()) {
                Log.e(TAG, "cannot delete " + key);
            }
            return;
        }
        if (!(object instanceof Serializable)) {
            Log.e(TAG, "not serializable: " + object.getClass().getName());
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The object stored under key, or null when nothing (or null) is stored.
     */
    public static Object loadListFromFile(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean checkInternetConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI" when connected through Wi-Fi, "MOBILE" through the mobile network, "" when not
     * connected.
     */
    public static String haveNetworkConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return info.getTypeName() == null ? "" : info.getTypeName().toUpperCase(Locale.US);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The system's ANDROID_ID, or, when it has none, a random id made once and kept.
     */
    public static String getUserDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        id = sp.getString(PREF_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static void showAlertDialog(Context context, String title, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The video id of a YouTube address (youtu.be/ID, watch?v=ID, embed/ID), "" when there is
     * none.
     */
    public static String getVideoId(String youtubeUrl) {
        if (TextUtils.isEmpty(youtubeUrl)) {
            return "";
        }
        String url = youtubeUrl.trim();
        Matcher m = YOUTUBE_ID.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        if (BARE_YOUTUBE_ID.matcher(url).matches()) {
            return url;
        }
        return "";
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeCurrent() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The text without Vietnamese diacritics ("Đọc sách" gives "Doc sach"), for search.
     */
    public static String getUnsignedString(String s) {
        if (s == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd')
                .replace('Đ', 'D');
    }

    /**
     * Offers the app's store address to the apps that can send text.
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void openRate(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + context.getPackageName()));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + context.getPackageName()));
        if (!(context instanceof Activity)) {
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (market.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(market);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            context.startActivity(web);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
