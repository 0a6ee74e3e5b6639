package calrivo.hungkimminhcorp.RandomCode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The full list of published apps (RandomCode shows at most Config.SIZE_MORE). Declaration only:
 * the screen comes later.
 */
public class MoreAppPublishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
