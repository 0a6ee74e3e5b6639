package calrivo.hungkimminhcorp.Setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen. Declaration only: the screen comes later.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
