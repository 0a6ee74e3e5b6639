package calrivo.hungkimminhcorp.epub;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Reads an EPUB book (ViewTypeId 4; extra "BOOK_MODEL" is a BookModel). Declaration only: the
 * reader comes later.
 */
public class EpubViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
