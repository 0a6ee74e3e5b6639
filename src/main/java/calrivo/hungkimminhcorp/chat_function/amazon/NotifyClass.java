package calrivo.hungkimminhcorp.chat_function.amazon;

import java.io.Serializable;

/**
 * Payload of a push notification: the hub it belongs to (HubCode) and what to open in it.
 * TargetType 3: Target is a menu ItemId; 4: Target is a BookId.
 */
public class NotifyClass implements Serializable {

    private String HubCode;
    private int TargetType;
    private String Target;

    public String getHubCode() {
        return HubCode;
    }

    public int getTargetType() {
        return TargetType;
    }

    public String getTarget() {
        return Target;
    }
}
