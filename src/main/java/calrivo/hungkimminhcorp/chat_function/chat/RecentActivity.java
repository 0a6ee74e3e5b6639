package calrivo.hungkimminhcorp.chat_function.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The list of recent chat rooms (needs a logged-in user). Declaration only: the screen comes later.
 */
public class RecentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
