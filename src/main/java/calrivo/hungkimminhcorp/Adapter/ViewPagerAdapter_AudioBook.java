package calrivo.hungkimminhcorp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayer;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.PageModel;

/**
 * Pager over the pages of an audio book (Audio_Book). Declaration only: the page views, the
 * playback of the current page and the embedded YouTube player come later.
 */
public class ViewPagerAdapter_AudioBook extends PagerAdapter {
    Context context;
    ArrayList<PageModel> arrPage;
    String description;
    YouTubePlayer youTubePlayer;

    public ViewPagerAdapter_AudioBook(Context context, ArrayList<PageModel> arrPage, String description) {
        this.context = context;
        this.arrPage = arrPage != null ? arrPage : new ArrayList<PageModel>();
        this.description = description;
    }

    /** The YouTube player of the current page, or null when none is shown. */
    public YouTubePlayer getYoutube() {
        return youTubePlayer;
    }

    /** Called from the activity's onPause; isFinish is true when the activity is closing. */
    public void getOnPause(Activity activity, boolean isFinish) {
    }

    /** Called from the activity's onResume. */
    public void getOnResumes(Activity activity) {
    }

    @Override
    public int getCount() {
        return arrPage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
