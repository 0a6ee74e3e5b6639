package calrivo.hungkimminhcorp.chat_function.chat.objects;

import java.io.Serializable;

/**
 * A chat message as the chat socket sends it: to a user (ToUserId) or to a group (GroupId).
 * FromUserName is the sender's name. IsUploading / IsImage / IsFile mark a file message whose upload is still running.
 */
public class Message implements Serializable {

    private int MessageId;
    private int FromUserId;
    private String FromUserName;
    private int ToUserId;
    private int GroupId;
    private String Content;
    private boolean IsUploading;
    private boolean IsImage;
    private boolean IsFile;

    public int getMessageId() {
        return MessageId;
    }

    public int getFromUserId() {
        return FromUserId;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public int getToUserId() {
        return ToUserId;
    }

    public int getGroupId() {
        return GroupId;
    }

    public String getContent() {
        return Content;
    }

    public boolean isIsUploading() {
        return IsUploading;
    }

    public void setIsUploading(boolean isUploading) {
        IsUploading = isUploading;
    }

    public void setIsImage(boolean isImage) {
        IsImage = isImage;
    }

    public void setIsFile(boolean isFile) {
        IsFile = isFile;
    }
}
