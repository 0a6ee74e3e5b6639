/*
 * Drives the book player from an intent naming a book. It looks for the book's pages in the local
 * database, then in the cached list under Cache.CACHE_HINH, then through a GetBookPage request.
 * showPages either starts the first page that has audio or, when reopened with "main", shows the
 * saved page and asks the service to resend its state. playPage saves the page list and the
 * now-playing prefs before starting Media_Player_Service_HubApp. Later state changes arrive as
 * broadcasts handled by the receiver registered in onCreate. CLICK_PLAY, true for paused and false
 * for playing, is shared by the play button, the receiver and the other player screens.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.database.Database;
import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The book player (view type 1): the book's page images in a scrolling list with the page
 * playing marked, and the page's audio played through Media_Player_Service_HubApp. It writes the
 * prefs the main screen's now-playing bar reads, and the pages under Cache.CACHE_HINH, from which
 * MainActivity moves on to the next page when one completes. Opened with "main" (from the bar or
 * the notification) it shows the book playing and leaves playback as it is.
 */
public class Media_Player_HubApp extends AppCompatActivity {
    // Sent by NotifycationReceiver_HubApp after play/pause or delete from the notification.
    public static final String ACTION_NOTIFY_RECEIVER = "calrivo.hungkimminhcorp.Media_Player_HubApp.ACTION_NOTIFY_RECEIVER";

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    WebServicesRetrofix wsRef;
    BookModel bookModel;
    /**
     * Starts empty, so the adapter and the bounds checks work before any pages arrive. showPages
     * replaces it rather than merging.
     */
    ArrayList<PageModel> arrPage = new ArrayList<>();
    /**
     * Index into arrPage of the page marked as current. When it is read from prefs it is clamped
     * to the list.
     */
    int posPage = 0;
    RecyclerView rvPages;
    PageAdapter mAdapter;
    ImageView btnPlay;
    ProgressBar pbLoading;
    TextView txtTitle, txtPage;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_media_player);
        sp = getSharedPreferences("MyFileRef", Activity.MODE_PRIVATE);
        wsRef = new WebServicesRetrofix(this);
        // Marks the book player as the current view type; MediaPlayer_MP4 sets 4.
        Cache.ViewType = 1;
        txtTitle = (TextView) findViewById(R.id.txtTitlePlayer);
        txtPage = (TextView) findViewById(R.id.txtPagePlayer);
        btnPlay = (ImageView) findViewById(R.id.btnPlayPlayer);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoadingPlayer);
        rvPages = (RecyclerView) findViewById(R.id.rvPagesPlayer);
        rvPages.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PageAdapter();
        rvPages.setAdapter(mAdapter);
        findViewById(R.id.imgBackPlayer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });
        // Registered before openBook, so no broadcast from playback that openBook starts is
        // missed.
        registerReceiver();
        openBook(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the book now shown.
        setIntent(intent);
        openBook(intent);
    }

    /**
     * The book comes as "bookModel", or as "arrBook" with "position" (books stored offline). Its
     * pages come from the database, the pages of the book playing when reopened with "main", or
     * else GetBookPage.
     */
    private void openBook(Intent intent) {
        // The extra must be the exact string "main"; any other value, or none, counts as a fresh
        // open.
        boolean isMain = "main".equals(intent.getStringExtra("main"));
        ArrayList<BookModel> arrBook = (ArrayList<BookModel>) intent.getSerializableExtra("arrBook");
        int position = intent.getIntExtra("position", -1);
        bookModel = (BookModel) intent.getSerializableExtra("bookModel");
        // An explicit bookModel wins; arrBook is used only with a position that falls inside it.
        if (bookModel == null && arrBook != null && position >= 0 && position < arrBook.size()) {
            bookModel = arrBook.get(position);
        }
        // The position is saved whenever one was passed, even if bookModel came directly.
        if (position >= 0) {
            editor = sp.edit();
            editor.putInt(Cache.VITRI_BAI, position);
            editor.apply();
        }
        if (bookModel != null) {
            Cache.bookName = bookModel.getBookTitle();
        }
        // With no book, the title of the last media played is shown.
        txtTitle.setText(bookModel != null ? bookModel.getBookTitle() : sp.getString(Cache.TITLE_MP3, ""));
        updatePlayIcon();
        ArrayList<PageModel> pages = null;
        if (bookModel != null) {
            // Pages stored in the local database take priority over the cache and the network.
            pages = Database.getInstance(this).getListPageBookDB(String.valueOf(bookModel.getBookId()));
        }
        // The cached list is used only when reopening the book already playing, so a fresh open
        // never shows another book's pages.
        if ((pages == null || pages.isEmpty()) && isMain) {
            pages = (ArrayList<PageModel>) Utilities.loadListFromFile(this, Cache.CACHE_HINH);
        }
        // With no pages and no book, nothing is requested and the list stays empty.
        if (pages != null && !pages.isEmpty()) {
            showPages(pages, isMain);
        } else if (bookModel != null) {
            requestBookPage(bookModel.getBookId(), isMain);
        }
    }

    private void requestBookPage(int bookId, final boolean isMain) {
        pbLoading.setVisibility(View.VISIBLE);
        final Call<ReturnResult> call = wsRef.initializeRes().getBookPage(bookId);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                pbLoading.setVisibility(View.GONE);
                // A null body and a result that parses to no data both end in the load error
                // toast.
                ReturnResult result = response.body() == null ? null : wsRef.parse(response.body().getGetBookPageResult(), PageModel.class);
                if (result != null && result.getData() != null) {
                    showPages((ArrayList<PageModel>) result.getData(), isMain);
                } else {
                    Toast.makeText(Media_Player_HubApp.this, R.string.player_load_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                pbLoading.setVisibility(View.GONE);
                Toast.makeText(Media_Player_HubApp.this, R.string.player_load_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A new book starts on its first page with audio; reopened with "main" the page playing
     * (POSITION_SCROLL_VIEW) is shown and the service only asked to resend its state.
     */
    private void showPages(ArrayList<PageModel> pages, boolean isMain) {
        arrPage = pages;
        if (isMain) {
            // Clamped to the last page. For example, a saved position 12 with 10 pages shows page
            // 9.
            posPage = Math.min(sp.getInt(Cache.POSITION_SCROLL_VIEW, 0), arrPage.size() - 1);
            showCurrentPage();
            // The request goes out only if the player exists; otherwise the saved page is just
            // shown.
            if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_MAIN));
            }
            return;
        }
        posPage = 0;
        // Example: if pages 0 and 1 have no audio and page 2 has some, page 2 starts.
        for (int i = 0; i < arrPage.size(); i++) {
            if (!TextUtils.isEmpty(audioOf(arrPage.get(i)))) {
                playPage(i);
                return;
            }
        }
        // No page has audio: nothing plays.
        editor = sp.edit();
        // Recorded as paused, so the button shows play.
        editor.putBoolean(Cache.CLICK_PLAY, true);
        editor.apply();
        updatePlayIcon();
        showCurrentPage();
    }

    private static String audioOf(PageModel page) {
        // A local file, when set, is preferred over the remote audio URL.
        return TextUtils.isEmpty(page.getLocalMediaUrl()) ? page.getAudioUrl() : page.getLocalMediaUrl();
    }

    private void playPage(int pos) {
        posPage = pos;
        String url = audioOf(arrPage.get(pos));
        // The whole list is saved on every play, so the cache matches the book now playing.
        Utilities.writeListToFile(this, arrPage, Cache.CACHE_HINH);
        editor = sp.edit();
        editor.putString(Cache.MEDIA_URL, url);
        editor.putString(Cache.TITLE_MP3, txtTitle.getText().toString());
        // With no book, the previous cover is kept.
        editor.putString(Cache.HINH_PLAYING_BOTTOM_BAR, bookModel != null ? bookModel.getCoverSmall() : sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, ""));
        editor.putInt(Cache.POSITION_SCROLL_VIEW, pos);
        editor.putInt(Cache.CURRENT_DURATION, 0);
        editor.putBoolean(Cache.CLICK_PLAY, false);
        editor.putString(Cache.APP_DESTROY, "");
        editor.apply();
        Intent intentService = new Intent(this, Media_Player_Service_HubApp.class);
        intentService.putExtra("MediaUrl", url);
        startService(intentService);
        // The spinner stays until a prepared, error or completion broadcast arrives in the
        // receiver.
        pbLoading.setVisibility(View.VISIBLE);
        updatePlayIcon();
        showCurrentPage();
    }

    /**
     * CLICK_PLAY true means paused: a tap resumes the service, or restarts it on the saved media
     * if it is gone. False means playing: a tap pauses it.
     */
    private void playPause() {
        editor = sp.edit();
        // The order matters. A playing state pauses first; otherwise a live player resumes, saved
        // media restarts, or the current page is played.
        if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
            sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_PAUSE_MP3));
            editor.putBoolean(Cache.CLICK_PLAY, true);
        } else if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
            sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_PLAY_MP3));
            editor.putBoolean(Cache.CLICK_PLAY, false);
        } else if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
            Intent intentService = new Intent(this, Media_Player_Service_HubApp.class);
            intentService.putExtra("MediaUrl", sp.getString(Cache.MEDIA_URL, ""));
            startService(intentService);
            pbLoading.setVisibility(View.VISIBLE);
            editor.putBoolean(Cache.CLICK_PLAY, false);
        } else if (posPage < arrPage.size() && !TextUtils.isEmpty(audioOf(arrPage.get(posPage)))) {
            playPage(posPage);
            return;
        } else {
            // With nothing to play, the flag is left unchanged.
            Toast.makeText(this, R.string.player_no_audio, Toast.LENGTH_SHORT).show();
        }
        editor.apply();
        updatePlayIcon();
    }

    private void updatePlayIcon() {
        btnPlay.setImageResource(sp.getBoolean(Cache.CLICK_PLAY, false) ? R.drawable.btn_play : R.drawable.btn_pause);
    }

    private void showCurrentPage() {
        mAdapter.notifyDataSetChanged();
        if (posPage >= 0 && posPage < arrPage.size()) {
            txtPage.setText(arrPage.get(posPage).getPageName());
            rvPages.scrollToPosition(posPage);
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every action ends with one apply and an icon refresh.
                editor = sp.edit();
                if (ACTION_NOTIFY_RECEIVER.equals(action)) {
                    // Played, paused or closed from the notification: follow the player.
                    editor.putBoolean(Cache.CLICK_PLAY, !Media_Player_Service_HubApp.isCheckMediaPlay());
                } else if (MainActivity.ACTION_PREPARED_MAIN.equals(action)) {
                    // Playing; MainActivity may have moved on to another page after a completion.
                    pbLoading.setVisibility(View.GONE);
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    // Reads the page MainActivity saved, falling back to the current page if none
                    // was saved, and clamps it to the list.
                    posPage = Math.min(sp.getInt(Cache.POSITION_SCROLL_VIEW, posPage), arrPage.size() - 1);
                    showCurrentPage();
                } else if (MainActivity.ACTION_ERROR_PREPARE_MAIN.equals(action)
                        || MainActivity.ACTION_COMPLETION_LISTENER_MAIN.equals(action)) {
                    // After an error or the end of a page, playback shows as paused until a later
                    // prepared broadcast sets it to playing.
                    pbLoading.setVisibility(View.GONE);
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                }
                editor.apply();
                updatePlayIcon();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_NOTIFY_RECEIVER);
        filter.addAction(MainActivity.ACTION_PREPARED_MAIN);
        filter.addAction(MainActivity.ACTION_ERROR_PREPARE_MAIN);
        filter.addAction(MainActivity.ACTION_COMPLETION_LISTENER_MAIN);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed from CLICK_PLAY, which may have changed while another screen was in front.
        updatePlayIcon();
    }

    @Override
    public void onBackPressed() {
        // The main screen then shows the now-playing bar for this book.
        sendBroadcast(new Intent(Config.ACTION_FINISH_MEDIA_PLAYER_HKM));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Matches the single registration in onCreate; onNewIntent keeps using the same receiver.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_item_page, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, final int position) {
            PageModel page = arrPage.get(position);
            holder.txtPageName.setText(page.getPageName());
            // Only posPage is marked; showCurrentPage rebinds every row when it changes.
            holder.txtCurrent.setVisibility(position == posPage ? View.VISIBLE : View.GONE);
            Glide.with(Media_Player_HubApp.this).load(page.getPageFullSizeUrl()).error(R.drawable.ic_image_error).into(holder.imgPage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pages without audio cannot be chosen. Playing a page also moves the marker
                    // to it.
                    if (TextUtils.isEmpty(audioOf(arrPage.get(position)))) {
                        Toast.makeText(Media_Player_HubApp.this, R.string.player_no_audio, Toast.LENGTH_SHORT).show();
                    } else {
                        playPage(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrPage.size();
        }

        class PageHolder extends RecyclerView.ViewHolder {
            ImageView imgPage;
            TextView txtPageName, txtCurrent;

            PageHolder(View itemView) {
                super(itemView);
                imgPage = (ImageView) itemView.findViewById(R.id.imgPagePlayer);
                txtPageName = (TextView) itemView.findViewById(R.id.txtPageNamePlayer);
                txtCurrent = (TextView) itemView.findViewById(R.id.txtCurrentPlayer);
            }
        }
    }
}
