package calrivo.hungkimminhcorp.chat_function.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Chat login. Boolean extras "GO_TO_CHAT" / "GO_TO_CONTACT" say what to open after login.
 * Declaration only: the screen comes later.
 */
public class MH02_Login_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
