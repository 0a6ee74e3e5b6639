package calrivo.hungkimminhcorp.chat_function.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The logged-in chat user's profile. Declaration only: the screen comes later.
 */
public class MH15_User_Detail_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
