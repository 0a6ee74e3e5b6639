package calrivo.hungkimminhcorp.Blog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The blog of a project (menus of ItemType 2). Declaration only: the screen comes later.
 */
public class BlogActivity extends AppCompatActivity {
    public static final String PROJECT_NAME = "PROJECT_NAME";
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String COLOR_TOOLBAR = "COLOR_TOOLBAR";
    // Fallback logo URL for apps that have none; empty until a default image is chosen.
    public static String URL_IMG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
