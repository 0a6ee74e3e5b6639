package calrivo.hungkimminhcorp.chat_function.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * The list of recent chat rooms (needs a signed-in user); its layout hosts MH25_Fragment_1.
 */
public class RecentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_recent);
        MyUtils.setupToolbar(this, getText(R.string.chat_tro_chuyen));
    }
}
