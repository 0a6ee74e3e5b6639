/*
 * Shows the user's contacts. The list is filled by a background GetContacts call when the view is
 * made and by ACTION_ADD_CONTACT broadcasts; both paths go through add, which skips a user id that
 * is already listed. Tapping a row opens MH21 with only that contact's user id and name, so the
 * room is a direct chat. The add button opens MH26_Add_Contact, and the receiver lives from
 * onCreateView to onDestroyView.
 */
package calrivo.hungkimminhcorp.chat_function.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.chat.objects.WorkspaceMemberModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.chat_function.webservice_myxteam.WebServices_MyXteam;

/**
 * The contact tab: the signed-in user's contacts from the chat server, joined by each member that
 * MH26_Add_Contact invites. Tapping a contact opens the conversation with it.
 */
public class MH25_Fragment_2 extends Fragment {
    // Carries extra "MODEL" (a WorkspaceMemberModel, the new contact).
    public static final String ACTION_ADD_CONTACT = "calrivo.hungkimminhcorp.ACTION_ADD_CONTACT";

    /**
     * The adapter and the click handler both read this list, so list positions match row
     * positions.
     */
    private ArrayList<WorkspaceMemberModel> contacts = new ArrayList<>();
    private ArrayAdapter<WorkspaceMemberModel> adapter;
    private TextView txtEmpty;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the broadcast has no MODEL extra; such broadcasts are ignored.
            WorkspaceMemberModel model = (WorkspaceMemberModel) intent.getSerializableExtra("MODEL");
            if (model != null) {
                add(model);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_list, container, false);
        txtEmpty = (TextView) view.findViewById(R.id.chatTxtEmpty);
        txtEmpty.setText(R.string.chat_chua_co_lien_he);
        // Each row shows the contact's name on top and email below.
        adapter = new ArrayAdapter<WorkspaceMemberModel>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getUserName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getEmail());
                return row;
            }
        };
        ListView listView = (ListView) view.findViewById(R.id.chatListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), MH21_Chat_Group_And_User_Activity.class);
                // No GROUP_ID is put, so MH21 reads 0 and opens a direct chat.
                intent.putExtra(MH21_Chat_Group_And_User_Activity.USER_ID, contacts.get(position).getUserId());
                intent.putExtra(MH21_Chat_Group_And_User_Activity.TITLE, contacts.get(position).getUserName());
                startActivity(intent);
            }
        });
        View btnAdd = view.findViewById(R.id.chatBtnAddContact);
        // The layout is shared with the recent-chat tab, which never makes this button visible.
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MH26_Add_Contact.class));
            }
        });
        // Registered before loading starts, so contacts added while the request runs are kept;
        // add's id check stops any doubles.
        getActivity().registerReceiver(receiver, new IntentFilter(ACTION_ADD_CONTACT));
        loadContacts();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * A linear search by user id; the first list entry with the same id wins, and later duplicates
     * are dropped.
     */
    private void add(WorkspaceMemberModel model) {
        for (WorkspaceMemberModel contact : contacts) {
            if (contact.getUserId() == model.getUserId()) {
                return;
            }
        }
        contacts.add(model);
        adapter.notifyDataSetChanged();
        // The empty text is hidden as soon as one contact is listed.
        txtEmpty.setVisibility(View.GONE);
    }

    private void loadContacts() {
        // final so that the background task can read it.
        final UserModel user = MyUtils.getUserModelFromFile(getActivity());
        if (user == null) {
            // Without a stored user, no request is made.
            return;
        }
        // When offline, MyUtils shows a notice and nothing is loaded until the view is made again.
        if (!MyUtils.checkInternetConnection(getActivity())) {
            MyUtils.showThongBao(getActivity());
            return;
        }
        final WebServices_MyXteam services = new WebServices_MyXteam(getActivity());
        new AsyncTask<Void, Void, ReturnResult>() {
            @Override
            protected ReturnResult doInBackground(Void... params) {
                // Runs off the main thread; the result comes back in onPostExecute on the main
                // thread.
                return services.GetContacts(user.getUserId());
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(ReturnResult res) {
                // The fragment may already be detached when the result arrives, and getActivity
                // would then be null.
                if (!isAdded()) {
                    return;
                }
                // A null result is treated as the server being unreachable.
                if (res == null) {
                    MyUtils.showToast(getActivity(), R.string.khong_the_lien_lac_voi_may_chu);
                } else if (res.getErrorCode() == ReturnResult.ERROR_CODE_THANH_CONG) {
                    // On success, the data is cast to a list of WorkspaceMemberModel, and each
                    // item goes through add's duplicate check.
                    for (WorkspaceMemberModel model : (List<WorkspaceMemberModel>) res.getData()) {
                        add(model);
                    }
                    // The empty text shows the state of the final merged list.
                    txtEmpty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // Any other error code shows the server's own message.
                    Toast.makeText(getActivity(), res.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
