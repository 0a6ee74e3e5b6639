package calrivo.hungkimminhcorp.chat_function.chat;

import android.support.v4.app.Fragment;

/**
 * The contact tab. Declaration only: the list comes later.
 */
public class MH25_Fragment_2 extends Fragment {
    // Carries extra "MODEL" (a WorkspaceMemberModel, the new contact).
    public static final String ACTION_ADD_CONTACT = "calrivo.hungkimminhcorp.ACTION_ADD_CONTACT";
}
