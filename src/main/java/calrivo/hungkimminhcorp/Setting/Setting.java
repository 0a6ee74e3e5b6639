/*
 * Shows the installed version name under the toolbar and, whenever the screen finishes, broadcasts
 * MainActivity.ACTION_FINISH_SETTING so the main screen can react.
 */
package calrivo.hungkimminhcorp.Setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * The settings screen (drawer's "Cài đặt"). Leaving it sends MainActivity.ACTION_FINISH_SETTING,
 * on which the main screen closes its drawer and recreates itself.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_setting);

        MyUtils.setupToolbar(this, getText(R.string.menu_cai_dat));

        // If the package lookup fails, the stack trace is printed and the version text keeps
        // whatever the layout sets.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.menu_phien_ban, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Sent before super.finish, so every path through finish, including the default back
        // press, notifies; if the system destroys the activity without calling finish, nothing is
        // sent.
        Intent intent = new Intent();
        intent.setAction(MainActivity.ACTION_FINISH_SETTING);
        sendBroadcast(intent);
        super.finish();
    }
}
