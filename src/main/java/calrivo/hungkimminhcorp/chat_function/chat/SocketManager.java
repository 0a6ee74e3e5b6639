package calrivo.hungkimminhcorp.chat_function.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * Keeps the chat socket while a user is signed in. It makes the socket for the signed-in user
 * (query UserId), hands it to MainActivity.mSocket and sends ACTION_REFRESH_AVATAR_VISIBLE, on
 * which MainActivity attaches its listeners and connects it.
 */
public class SocketManager extends Service {
    public static String URL_SOCKET = "http://socket.chatservice.example";

    private int userId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserModel user = MyUtils.getUserModelFromFile(this);
        if (user == null) {
            stopSelf();
        } else if (MainActivity.mSocket == null || userId != user.getUserId()) {
            try {
                IO.Options options = new IO.Options();
                // Its own connection: a socket of another user must not be reused.
                options.forceNew = true;
                options.query = "UserId=" + user.getUserId();
                Socket old = MainActivity.mSocket;
                MainActivity.mSocket = IO.socket(URL_SOCKET, options);
                userId = user.getUserId();
                if (old != null) {
                    old.disconnect();
                }
                sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_AVATAR_VISIBLE));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MainActivity.mSocket != null) {
            MainActivity.mSocket.disconnect();
            MainActivity.mSocket = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
