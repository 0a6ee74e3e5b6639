/*
 * Shows the stored chat user's name, email and round avatar, and signs out. Signing out deletes
 * the file, stops the SocketManager service, sends a refresh broadcast and closes the screen. With
 * no stored user the screen closes at once.
 */
package calrivo.hungkimminhcorp.chat_function.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import butterknife.Bind;
import butterknife.ButterKnife;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.SocketManager;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.utils.GlideCircleTransform;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * The signed-in chat user's profile: avatar, name and email, and signing out.
 */
public class MH15_User_Detail_Activity extends AppCompatActivity {
    @Bind(R.id.chatImgAvatar)
    ImageView imgAvatar;
    @Bind(R.id.chatTxtName)
    TextView txtName;
    @Bind(R.id.chatTxtEmail)
    TextView txtEmail;
    @Bind(R.id.chatBtnLogout)
    Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_mh15_user_detail);
        ButterKnife.bind(this);
        MyUtils.setupToolbar(this, getText(R.string.chat_thong_tin_tai_khoan));
        // Null when the file is missing, empty or not valid JSON.
        UserModel user = MyUtils.getUserModelFromFile(this);
        // finish() alone does not end onCreate, so the return keeps the views from being filled
        // from a null user.
        if (user == null) {
            finish();
            return;
        }
        txtName.setText(user.getUserName());
        txtEmail.setText(user.getEmail());
        // Only a non-empty address is loaded; otherwise the image view keeps what the layout gives
        // it.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.ic_user_2)
                    .transform(new GlideCircleTransform(this)).into(imgAvatar);
        }
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user deletes the file, so later reads return null; the broadcast comes
                // after this so its listeners see the signed-out state.
                MyUtils.writeUserModelToFile(MH15_User_Detail_Activity.this, null);
                stopService(new Intent(MH15_User_Detail_Activity.this, SocketManager.class));
                sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_AVATAR_VISIBLE));
                finish();
            }
        });
    }
}
