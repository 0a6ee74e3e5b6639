/*
 * Keeps a list of Room entries. In onResume the list is filled from JSON cached by MyUtils, and it
 * is replaced whenever the socket's "recentChatRoomFirst" event delivers new JSON; in both cases
 * show parses it with Gson. The socket listener exists only between onResume and onPause, while
 * the broadcast receiver lives from onCreateView to onDestroyView and hands each new Message to
 * update. update moves the matching room to the top or creates one. After each change the adapter
 * and the empty text are refreshed, and tapping a row opens MH21 with the room's ids and name.
 */
package calrivo.hungkimminhcorp.chat_function.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import io.socket.emitter.Emitter;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.objects.Message;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * The recent-chat tab: the user's conversations as the chat socket's "recentChatRoomFirst" event
 * gives them (newest first), each moved to the top with its new last message when a message
 * arrives. Tapping one opens it.
 */
public class MH25_Fragment_1 extends Fragment {
    // Carries extra "MESSAGE" (a Message).
    public static final String ACTION_WHEN_HAVE_NEW_MESSAGE = "calrivo.hungkimminhcorp.ACTION_WHEN_HAVE_NEW_MESSAGE";

    // A conversation: with a group (GroupId) or with a user (UserId), and its last message.
    private static class Room {
        /**
         * Field names match the JSON keys, since Gson maps fields by name.
         */
        int GroupId;
        int UserId;
        String Name;
        /**
         * Null when no message is known for the room; its row then shows empty text.
         */
        Message LastMessage;
    }

    /**
     * The adapter and the click handler both read this list, so list positions match row
     * positions.
     */
    private ArrayList<Room> rooms = new ArrayList<>();
    private ArrayAdapter<Room> adapter;
    private TextView txtEmpty;
    /**
     * Read in onCreateView; when it is null, the receiver ignores every message.
     */
    private UserModel user;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message m = (Message) intent.getSerializableExtra("MESSAGE");
            if (m != null && user != null) {
                update(m);
            }
        }
    };

    // The list can be open before the socket sends it.
    private Emitter.Listener recentChatRoomFirst = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The list and the adapter are changed only on the UI thread, so the payload's text is
            // taken here and displaying it is posted to that thread.
            final String json = args[0].toString();
            Activity activity = getActivity();
            // When the fragment has no activity, the event is dropped.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(json);
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_list, container, false);
        user = MyUtils.getUserModelFromFile(getActivity());
        txtEmpty = (TextView) view.findViewById(R.id.chatTxtEmpty);
        txtEmpty.setText(R.string.chat_chua_co_tro_chuyen);
        adapter = new ArrayAdapter<Room>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, rooms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Room room = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(room.Name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(room.LastMessage == null ? "" : room.LastMessage.getContent());
                return row;
            }
        };
        ListView listView = (ListView) view.findViewById(R.id.chatListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Room room = rooms.get(position);
                Intent intent = new Intent(getActivity(), MH21_Chat_Group_And_User_Activity.class);
                // Both ids are passed; MH21 treats a GroupId other than 0 as a group room.
                intent.putExtra(MH21_Chat_Group_And_User_Activity.USER_ID, room.UserId);
                intent.putExtra(MH21_Chat_Group_And_User_Activity.GROUP_ID, room.GroupId);
                intent.putExtra(MH21_Chat_Group_And_User_Activity.TITLE, room.Name);
                startActivity(intent);
            }
        });
        // Registered on the activity, so onDestroyView must unregister it on the same activity.
        getActivity().registerReceiver(receiver, new IntentFilter(ACTION_WHEN_HAVE_NEW_MESSAGE));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached list is shown first; if the cache is empty, the rooms are kept and only the
        // empty text is updated.
        show(MyUtils.readJsonRecentChatRoomFirstFromFile(getActivity()));
        if (MainActivity.mSocket != null) {
            // If the socket is null at this point, no live list arrives until the next resume;
            // onPause removes this same listener instance.
            MainActivity.mSocket.on("recentChatRoomFirst", recentChatRoomFirst);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (MainActivity.mSocket != null) {
            MainActivity.mSocket.off("recentChatRoomFirst", recentChatRoomFirst);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    private void show(String json) {
        // Null or empty JSON leaves the current rooms in place.
        if (!TextUtils.isEmpty(json)) {
            try {
                List<Room> list = new Gson().fromJson(json, new TypeToken<ArrayList<Room>>() {
                }.getType());
                // Clearing and refilling keeps the same list instance that the adapter holds; on a
                // parse error the old rooms stay.
                rooms.clear();
                rooms.addAll(list);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        txtEmpty.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void update(Message m) {
        // The other party of a direct chat. With the user's id 5, a message 9→5 or 5→9 gives 9.
        int other = m.getFromUserId() == user.getUserId() ? m.getToUserId() : m.getFromUserId();
        Room room = null;
        for (Room r : rooms) {
            // A group message matches on group id alone; a direct message needs group 0 and the
            // same other user. The loop does not stop early, so the last match wins.
            if (r.GroupId == m.getGroupId() && (m.getGroupId() != 0 || r.UserId == other)) {
                room = r;
            }
        }
        if (room != null) {
            // The room is taken out here so it can be put back at the top below.
            rooms.remove(room);
        } else if (m.getFromUserId() != user.getUserId()) {
            // A conversation new to the list: someone wrote first.
            room = new Room();
            room.GroupId = m.getGroupId();
            // Group rooms keep UserId 0; only direct rooms store the other user.
            room.UserId = m.getGroupId() == 0 ? other : 0;
            // The new room is named after the message's sender.
            room.Name = m.getFromUserName();
        } else {
            // This user's own message to a conversation not in the list is dropped; it appears
            // once a new recent list arrives.
            return;
        }
        room.LastMessage = m;
        // Index 0 is the top, which keeps the newest conversation first.
        rooms.add(0, room);
        adapter.notifyDataSetChanged();
        txtEmpty.setVisibility(View.GONE);
    }
}
