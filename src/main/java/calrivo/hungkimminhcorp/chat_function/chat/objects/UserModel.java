/*
 * Carries the signed-in chat user's id, name, email and avatar address, filled by Gson from the
 * server's sign-in Data and stored and reloaded by MyUtils as JSON.
 */
package calrivo.hungkimminhcorp.chat_function.chat.objects;

import java.io.Serializable;

/**
 * The signed-in chat user (saved by MyUtils.writeUserModelToFile).
 */
public class UserModel implements Serializable {

    /**
     * Gson uses these field names as the JSON keys, so renaming one changes what is read from the
     * server and what is saved.
     */
    private int UserId;
    private String UserName;
    private String Email;
    private String Avatar;

    public UserModel() {
    }

    public UserModel(int userId, String userName, String email, String avatar) {
        UserId = userId;
        UserName = userName;
        Email = email;
        Avatar = avatar;
    }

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
