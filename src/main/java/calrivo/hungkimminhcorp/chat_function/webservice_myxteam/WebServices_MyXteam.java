package calrivo.hungkimminhcorp.chat_function.webservice_myxteam;

import android.content.Context;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;

/**
 * Synchronous calls to the chat server. Declaration only: the requests come later.
 */
public class WebServices_MyXteam {
    Context context;

    public WebServices_MyXteam(Context context) {
        this.context = context;
    }

    /**
     * Invites email into the user's contacts. The result carries ErrorCode (0: Data is the new
     * WorkspaceMemberModel); null means the server could not be reached.
     */
    public ReturnResult InviteNewChatContact(String email, int userId) {
        return null;
    }
}
