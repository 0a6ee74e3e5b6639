package calrivo.hungkimminhcorp.chat_function.chat.objects;

import java.io.Serializable;

/**
 * A contact of the user's workspace (a member one can chat with).
 */
public class WorkspaceMemberModel implements Serializable {

    private int UserId;
    private String UserName;
    private String Email;
    private String Avatar;

    public int getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getEmail() {
        return Email;
    }

    public String getAvatar() {
        return Avatar;
    }
}
