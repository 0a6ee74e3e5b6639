package calrivo.hungkimminhcorp.chat_function.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A chat room with a group or a user. Declaration only: the screen comes later.
 */
public class MH21_Chat_Group_And_User_Activity extends AppCompatActivity {
    // Both carry extra "MESSAGE" (a Message).
    public static final String ACTION_ADD_NEW_MESSAGE = "calrivo.hungkimminhcorp.ACTION_ADD_NEW_MESSAGE";
    public static final String ACTION_BEGIN_SEND_FILE = "calrivo.hungkimminhcorp.ACTION_BEGIN_SEND_FILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
