package calrivo.hungkimminhcorp.chat_function.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the chat socket while a user is logged in. Declaration only: the socket comes later.
 */
public class SocketManager extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
