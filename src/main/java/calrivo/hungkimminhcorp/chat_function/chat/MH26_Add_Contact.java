/*
 * Lets the user invite a chat contact by email. A tap on the add button validates the address and
 * checks the connection, then starts an InviteTask unless one is already pending or running. The
 * task sends the address and the stored user id to the web service, then reports the result code
 * in a toast. On success it broadcasts the returned member model under
 * MH25_Fragment_2.ACTION_ADD_CONTACT. The email field, the current task and the service object are
 * shared between the click handler and the task.
 */
package calrivo.hungkimminhcorp.chat_function.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.chat.objects.WorkspaceMemberModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.chat_function.webservice_myxteam.WebServices_MyXteam;

@Deprecated
public class MH26_Add_Contact extends Activity {
    @Bind(R.id.imgBack)
    ImageView imgBack;
    @Bind(R.id.button1)
    Button btnAdd;
    @Bind(R.id.editText1)
    EditText txtEmail;
    private Activity context = this;
    private String email = "";
    @Bind(R.id.loading_progress)
    SmoothProgressBar loading_progress;
    private InviteTask inviteTask;
    private WebServices_MyXteam services;
    @Bind(R.id.frameLayoutTop)
    FrameLayout frameLayoutTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_mh26_add_contact);
        ButterKnife.bind(this);
        // One service instance is created here and reused by every InviteTask from its background
        // thread.
        services = new WebServices_MyXteam(this);
        String color = MainActivity.COLOR_TOOLBAR;
        if (!TextUtils.isEmpty(color)) {
            try {
                frameLayoutTop.setBackgroundColor(Color.parseColor(color));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is stored in a field; each InviteTask copies it when it is created, so
                // a tap while a task runs does not change the address that task invites.
                email = txtEmail.getText().toString().trim();
                // Blank input returns silently with no toast; only a non-empty, well-formed
                // address goes on.
                if (!email.equals("")) {
                    boolean check = MyUtils.isEmailAddress(email);
                    if (check) {
                        boolean checkInternet = MyUtils.checkInternetConnection(context);
                        if (checkInternet) {
                            // An AsyncTask instance can run only once, so a new one is made each
                            // time. Starting only when there is no task or the last one is
                            // FINISHED ignores taps while an invite is pending or running.
                            if(inviteTask == null) {
                                inviteTask = new InviteTask();
                                inviteTask.execute();
                            }else {
                                if(inviteTask.getStatus() == AsyncTask.Status.FINISHED){
                                    inviteTask = new InviteTask();
                                    inviteTask.execute();
                                }
                            }
                        } else {
                            MyUtils.showThongBao(context);
                        }
                    } else {
                        MyUtils.showToast(context, R.string.email_invalid);
                    }
                }
            }
        });
    }
    /**
     * Runs on the outer activity's views, context and services, so it must not outlive the bound
     * views it updates.
     */
    private class InviteTask extends AsyncTask<Void, Void, ReturnResult> {
        private final String inviteEmail = email;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the request, so the keyboard and progress
            // bar can be changed here.
            MyUtils.hideKeyboard(txtEmail, context);
            loading_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            ReturnResult result = null;
            // If no user model can be read, no request is made and the null result falls through
            // to the server-unreachable toast in onPostExecute.
            UserModel userModel = MyUtils.getUserModelFromFile(context);
            if (userModel != null)
                result = services.InviteNewChatContact(inviteEmail, userModel.getUserId());
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult res) {
            super.onPostExecute(res);
            loading_progress.setVisibility(View.GONE);
            if (res != null) {
                // Only the success code clears the field, shows the success toast and may
                // broadcast; the duplicate-contact code has its own message, and any other code
                // shows the server's error text.
                if (res.getErrorCode() == ReturnResult.ERROR_CODE_THANH_CONG) {
                    txtEmail.setText("");
                    Toast.makeText(context, getResources().getString(R.string.invite_success), Toast.LENGTH_SHORT).show();
                    // A null payload on success still shows the success toast but sends no
                    // broadcast.
                    WorkspaceMemberModel wmm = (WorkspaceMemberModel) res.getData();
                    if (wmm != null) {
                        Intent intentBroadCastContact = new Intent(MH25_Fragment_2.ACTION_ADD_CONTACT);
                        // Receivers read the member under the key "MODEL", so the key must match
                        // on both sides.
                        intentBroadCastContact.putExtra("MODEL", wmm);
                        sendBroadcast(intentBroadCastContact);
                    }
                } else if (res.getErrorCode() == ReturnResult.ERROR_CODE_1_EMAIL_DA_CO_TRONG_DANH_BA) {
                    // email đã có trong list contacts
                    Toast.makeText(context, getResources().getString(R.string.email_exists_in_contacts), Toast.LENGTH_SHORT).show();
                } else {
                    // lỗi khác: hiển thị thông báo lỗi trả về
                    Toast.makeText(context, res.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // The field is cleared for every non-null result, including the error cases.
                txtEmail.setText("");
            } else {
                // A null result comes from the service call or from a missing user model; both
                // show the same message.
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
