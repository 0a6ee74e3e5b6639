/*
 * Signs the user into the chat. A tap on the button checks the form, then a LoginTask posts the
 * email and password to the chat server off the main thread. On success the user is written to the
 * private file, a refresh broadcast is sent, the SocketManager service is started, the recent or
 * contacts screen may open, and the screen closes. The loginTask field is the only shared state
 * and keeps one sign-in in flight at a time.
 */
package calrivo.hungkimminhcorp.chat_function.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.DanhbaActivity;
import calrivo.hungkimminhcorp.chat_function.chat.RecentActivity;
import calrivo.hungkimminhcorp.chat_function.chat.SocketManager;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.chat_function.webservice_myxteam.WebServices_MyXteam;

/**
 * Chat sign in. Boolean extras "GO_TO_CHAT" / "GO_TO_CONTACT" say what to open after sign in: the
 * recent conversations or the contacts.
 */
public class MH02_Login_Activity extends AppCompatActivity {
    @Bind(R.id.chatEdEmail)
    EditText edEmail;
    @Bind(R.id.chatEdPassword)
    EditText edPassword;
    @Bind(R.id.chatBtnLogin)
    Button btnLogin;
    @Bind(R.id.chatProgress)
    ProgressBar progress;
    /**
     * Kept for the listener and LoginTask, where this would name the inner object instead of the
     * activity.
     */
    private Context context = this;
    private LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_mh02_login);
        ButterKnife.bind(this);
        MyUtils.setupToolbar(this, getText(R.string.chat_dang_nhap));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edEmail.getText().toString().trim();
                // The email is trimmed but the password is not, so spaces typed in the password
                // are sent as they are.
                String password = edPassword.getText().toString();
                // Checks run in this order and stop at the first failure: empty fields, email
                // format, connection, then a task already under way.
                if (email.equals("") || password.equals("")) {
                    MyUtils.showToast(context, R.string.chat_nhap_email_mat_khau);
                } else if (!MyUtils.isEmailAddress(email)) {
                    MyUtils.showToast(context, R.string.email_invalid);
                } else if (!MyUtils.checkInternetConnection(context)) {
                    MyUtils.showThongBao(context);
                } else if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loginTask = new LoginTask(email, password);
                    loginTask.execute();
                }
            }
        });
    }

    private class LoginTask extends AsyncTask<Void, Void, ReturnResult> {
        private String email;
        private String password;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            MyUtils.hideKeyboard(edPassword, context);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // Runs on a worker thread; Login returns null when the server can't be reached or its
            // reply can't be read.
            return new WebServices_MyXteam(context).Login(email, password);
        }

        @Override
        protected void onPostExecute(ReturnResult res) {
            progress.setVisibility(View.GONE);
            if (res == null) {
                MyUtils.showToast(context, R.string.khong_the_lien_lac_voi_may_chu);
            } else if (res.getErrorCode() == ReturnResult.ERROR_CODE_THANH_CONG && res.getData() != null) {
                // Written before the broadcast and the service start, so getUserModelFromFile
                // already returns this user when they run.
                MyUtils.writeUserModelToFile(context, (UserModel) res.getData());
                sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_AVATAR_VISIBLE));
                startService(new Intent(context, SocketManager.class));
                // GO_TO_CHAT wins when both extras are set; with neither, the screen just closes.
                if (getIntent().getBooleanExtra("GO_TO_CHAT", false)) {
                    startActivity(new Intent(context, RecentActivity.class));
                } else if (getIntent().getBooleanExtra("GO_TO_CONTACT", false)) {
                    startActivity(new Intent(context, DanhbaActivity.class));
                }
                finish();
            } else {
                Toast.makeText(context, res.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
