package calrivo.hungkimminhcorp.chat_function.chat;

import android.support.v4.app.Fragment;

/**
 * The recent-chat tab. Declaration only: the list comes later.
 */
public class MH25_Fragment_1 extends Fragment {
    // Carries extra "MESSAGE" (a Message).
    public static final String ACTION_WHEN_HAVE_NEW_MESSAGE = "calrivo.hungkimminhcorp.ACTION_WHEN_HAVE_NEW_MESSAGE";
}
