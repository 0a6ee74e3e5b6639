/*
 * Shows one conversation, either a group (GROUP_ID not 0) or a direct chat with USER_ID, for the
 * user stored by MyUtils. Messages arrive only as ACTION_ADD_NEW_MESSAGE or ACTION_BEGIN_SEND_FILE
 * broadcasts. The receiver keeps those that belong to this room, replaces any row with the same
 * message id, appends the message and refreshes the list. send turns the typed text into JSON and
 * emits "new message" on MainActivity.mSocket without touching the list, so a sent message shows
 * up only when a broadcast delivers it.
 */
package calrivo.hungkimminhcorp.chat_function.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import butterknife.Bind;
import butterknife.ButterKnife;
import io.socket.client.Socket;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.objects.Message;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * A chat room with a group (extra GROUP_ID) or a user (extra USER_ID): shows its messages as the
 * chat socket brings them and sends what the user types over the socket (the server sends it back
 * to every member, this user included).
 */
public class MH21_Chat_Group_And_User_Activity extends AppCompatActivity {
    // Both carry extra "MESSAGE" (a Message).
    public static final String ACTION_ADD_NEW_MESSAGE = "calrivo.hungkimminhcorp.ACTION_ADD_NEW_MESSAGE";
    /**
     * Both actions are registered together in onCreate, and the receiver treats them the same way.
     */
    public static final String ACTION_BEGIN_SEND_FILE = "calrivo.hungkimminhcorp.ACTION_BEGIN_SEND_FILE";
    // Extras: the user (int) or the group (int) of the room, and its title.
    public static final String USER_ID = "USER_ID";
    /**
     * If this extra is missing, the value is 0, and the room is then a direct chat with USER_ID.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final String TITLE = "TITLE";

    @Bind(R.id.chatListView)
    ListView listView;
    @Bind(R.id.chatEdMessage)
    EditText edMessage;
    @Bind(R.id.chatBtnSend)
    Button btnSend;
    /**
     * The same list backs the adapter; the receiver changes it in place and then notifies the
     * adapter.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private ArrayAdapter<Message> adapter;
    /**
     * The signed-in user's id, used to label this user's own rows and to match direct messages in
     * both directions.
     */
    private int me;
    private int userId;
    private int groupId;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the broadcast has no MESSAGE extra; such broadcasts are ignored.
            Message m = (Message) intent.getSerializableExtra("MESSAGE");
            if (m == null || !isOfThisRoom(m)) {
                return;
            }
            // A file message replaces the "uploading" row of the same message.
            for (int i = 0; i < messages.size(); i++) {
                // Only the first row with the same id is removed, and the new message goes to the
                // end rather than back into that row's place: an uploading row at index 2 of 5 is
                // removed and the new message lands at index 4.
                if (messages.get(i).getMessageId() == m.getMessageId()) {
                    messages.remove(i);
                    break;
                }
            }
            messages.add(m);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_mh21_chat);
        ButterKnife.bind(this);
        MyUtils.setupToolbar(this, getIntent().getStringExtra(TITLE));
        UserModel user = MyUtils.getUserModelFromFile(this);
        // Without a stored user the activity finishes before the adapter is made and before the
        // receiver is registered.
        if (user == null) {
            finish();
            return;
        }
        me = user.getUserId();
        // 0 when the extra is missing, which is the case for group rooms opened from the contact
        // tab.
        userId = getIntent().getIntExtra(USER_ID, 0);
        groupId = getIntent().getIntExtra(GROUP_ID, 0);
        adapter = new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass fills text1 from the item's toString; both texts are then
                // replaced below.
                View row = super.getView(position, convertView, parent);
                Message m = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(m.getFromUserId() == me ? getString(R.string.chat_toi) : m.getFromUserName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(m.isIsUploading() ? getString(R.string.chat_dang_tai_tep) : m.getContent());
                return row;
            }
        };
        listView.setAdapter(adapter);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces becomes empty and send ignores it.
                send(edMessage.getText().toString().trim());
            }
        });
        IntentFilter filter = new IntentFilter(ACTION_ADD_NEW_MESSAGE);
        filter.addAction(ACTION_BEGIN_SEND_FILE);
        // Registered only once the user check has passed; onDestroy undoes it.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is non-null exactly when onCreate got far enough to register the receiver,
        // so this check avoids unregistering a receiver that was never registered.
        if (adapter != null) {
            unregisterReceiver(receiver);
        }
    }

    private boolean isOfThisRoom(Message m) {
        if (groupId != 0) {
            return m.getGroupId() == groupId;
        }
        // A direct message must have no group and link the two users in either direction: with me
        // = 5 and userId = 9, 5→9 and 9→5 match but 9→7 does not.
        return m.getGroupId() == 0 && (m.getFromUserId() == me && m.getToUserId() == userId
                || m.getFromUserId() == userId && m.getToUserId() == me);
    }

    private void send(String content) {
        if (content.equals("")) {
            return;
        }
        Socket socket = MainActivity.mSocket;
        // Without a connected socket, the user gets a toast and the text stays in the box for
        // another try.
        if (socket == null || !socket.connected()) {
            MyUtils.showToast(this, R.string.khong_the_lien_lac_voi_may_chu);
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("FromUserId", me);
            obj.put("ToUserId", userId);
            // Both ToUserId and GroupId are always sent; for any extra that was not given, the
            // value is 0.
            obj.put("GroupId", groupId);
            obj.put("Content", content);
            socket.emit("new message", obj);
            // The box is cleared only after the emit call; if building the JSON fails, the text
            // stays.
            edMessage.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
