/*
 * Shows a full-screen activity titled with the danh_ba string. Its toolbar serves as the action
 * bar, and its back icon finishes the activity. The toolbar background takes the shared colour in
 * MainActivity.COLOR_TOOLBAR when that value is set and parses.
 */
package calrivo.hungkimminhcorp.chat_function.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;

public class DanhbaActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView txtTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_danh_ba);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Binding must come after setContentView so the annotated views exist in the inflated
        // layout; the toolbar and title are used right after.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(getText(R.string.danh_ba));
        String color = MainActivity.COLOR_TOOLBAR;
        // An empty or null colour keeps the layout's default toolbar background.
        if (!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor throws on a string it cannot parse; the catch logs it and
                // leaves the default background.
                toolbar.setBackgroundColor(Color.parseColor(color));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
