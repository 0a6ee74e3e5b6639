/*
 * Shows a list of pages as cards in a RecyclerView, sizing each card from the page's stored image
 * size and a saved item width, and loading its thumbnail with Glide. Video pages get one of two
 * buttons. YouTube pages get a play button and a title fetched in the background from the oEmbed
 * endpoint. MP4 pages get a media button. Other pages open a page viewer when the image is tapped
 * and show audio or text badges. Button taps update a click counter kept in Cache, and when it
 * matches a random target and a fullscreen ad unit id was found, an interstitial is loaded first
 * and the page opens after it closes or fails. onCreateViewHolder sets sp, widthItem and the ad
 * unit id, which binding and clicks then rely on.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import calrivo.hungkimminhcorp.MediaPlayer.FormatsViewPage;
import calrivo.hungkimminhcorp.MediaPlayer.MediaPlayer_MP4;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.View_Youtube;
import calrivo.hungkimminhcorp.Model.AdsMob.AdmobAdUnitModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class LayoutItemYoutubeAdapter extends RecyclerView.Adapter<LayoutItemYoutubeAdapter.DataObjectHolder> {
    /**
     * Rows shown by the adapter. The only thing that adds to it is addAll, and every bound
     * position indexes into it.
     */
    ArrayList<PageModel> mDataset = new ArrayList<>();
    /**
     * Video id for each page passed to addAll, appended in the same order as mDataset.
     */
    ArrayList<String> arrVideoID = new ArrayList<>();
    ArrayList<String> arrTitleYoutube = new ArrayList<>();
    /**
     * Card width in pixels, read from preferences under Cache.WIDTH_HINH each time a holder is
     * created. It is 0 before the first holder exists.
     */
    int widthItem = 0;

    /**
     * Cursor into the page list for titleYoutube. It only counts up.
     */
    int titleIndex = 0;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Static, so it is shared by every adapter instance. setUpQuangCao overwrites it on each
     * holder creation.
     */
    public static String android_id = "";
    /**
     * Click target drawn again on each button tap, from 3 to 5 inclusive.
     */
    int mNumRandom = 0;
    /**
     * Empty means taps never show an interstitial. setUpQuangCao sets it only from a non-empty ad
     * unit id.
     */
    String mFullscreen_ad_unit_id = "";
    /**
     * Static and shared. Each ad-triggering tap replaces it with a new instance, and
     * requestNewInterstitial loads into whichever instance is current.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * Click handling is not done here. The listeners are attached to the child views in
     * onBindViewHolder.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgView;
        TextView txtTitleYoutube;
        ProgressWheel progressWheel;
        ImageView playButton, mediaButton;
        CardView card_view;
        ImageView imgAudio, imgText;


        public DataObjectHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.imgVideoView);
            txtTitleYoutube = (TextView) itemView.findViewById(R.id.txtTitleYoutube);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progressBarItemYoutube);
            playButton = (ImageView) itemView.findViewById(R.id.btnYoutube_player);
            mediaButton = (ImageView) itemView.findViewById(R.id.btnMediaPlayer);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            imgAudio = (ImageView) itemView.findViewById(R.id.imgAudio);
            imgText = (ImageView) itemView.findViewById(R.id.imgText);
        }

        @Override
        public void onClick(View view) {
        }

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_youtube, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        // Preferences, item width and ad configuration are read again for every holder that is
        // created, not once per adapter.
        sp = parent.getContext().getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        widthItem = sp.getInt(Cache.WIDTH_HINH, 0);
        // Runs before any bind or click, so mFullscreen_ad_unit_id is ready when a tap checks it.
        setUpQuangCao(view.getContext());
        return dataObjectHolder;
    }


    public void addAll(ArrayList<PageModel> myDataset) {
        // Read before the list grows because getItemCount reflects mDataset. For example, with 10
        // rows and 4 new ones the notified range is start 10, count 4.
        int pos = getItemCount();
        mDataset.addAll(myDataset);
        notifyItemRangeInserted(pos, myDataset.size());

        for (int i = 0; i < myDataset.size(); i++) {
            // An id is computed for every added page, whatever its media type.
            arrVideoID.add(Utilities.getVideoId(myDataset.get(i).getVideoUrl()));
        }
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Holders are reused, so every view touched below is reset or set on each bind.
        setImageItem(holder.itemView.getContext(), position, holder);
        holder.txtTitleYoutube.setVisibility(View.VISIBLE);
        // Clears a viewer-opening listener that a recycled holder may still carry from a non-video
        // row.
        holder.imgView.setOnClickListener(null);
        if (mDataset.get(position).getPageType().equals(PageModel.PAGE_TYPE_VIDEO_TEXT)) {
            if (mDataset.get(position).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.mediaButton.setVisibility(View.GONE);
                holder.imgAudio.setVisibility(View.GONE);
                holder.imgText.setVisibility(View.GONE);
                // A request starts on every bind of a YouTube row, so scrolling back to a row
                // fetches its title again.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        String s = "";
                        try {

                            // The oEmbed response is JSON, and only its "title" field is read.
                            URL embededURL = new URL("http://www.youtube.com/oembed?url=" +
                                    mDataset.get(position).getVideoUrl() + "&format=json");
                            s = new JSONObject(IOUtils.toString(embededURL)).getString("title");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returns an empty string on a malformed URL, a parse failure or an I/O
                        // error, so the title view is then blanked.
                        return s;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // A holder recycled for another row meanwhile keeps that row's title.
                        if (holder.getLayoutPosition() == position)
                            holder.txtTitleYoutube.setText(s);
                    }
                }.execute();

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new target from 3 to 5 is drawn on each tap and compared with the
                        // running count. For example, if the counter is at 2, this tap makes it 3;
                        // if the draw is 3 and an ad unit id exists, the counter resets and the ad
                        // path runs, otherwise the page opens directly.
                        Random ran = new Random();
                        mNumRandom = ran.nextInt(3) + 3;
                        Cache.mCountClickItem = Cache.mCountClickItem + 1;
                        if (!TextUtils.isEmpty(mFullscreen_ad_unit_id) && mNumRandom == Cache.mCountClickItem) {
                            Cache.mCountClickItem = 0;
                            setupAdmodFullBanner(v.getContext(), mFullscreen_ad_unit_id, v, holder, position);
                        } else {
                            clickPlayButton(v, holder, position);

                        }
                        // Because the target never exceeds 5, a count of 5 that did not match is
                        // reset so the counter stays within 0 to 5.
                        if (Cache.mCountClickItem == 5) {
                            Cache.mCountClickItem = 0;
                        }
                    }
                });
                // The text badge was hidden above, so it shows only when this page has HTML.
                if (!TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgText.setVisibility(View.VISIBLE);
                }
            } else if (mDataset.get(position).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
                holder.playButton.setVisibility(View.GONE);
                holder.mediaButton.setVisibility(View.VISIBLE);
                holder.imgAudio.setVisibility(View.GONE);
                holder.imgText.setVisibility(View.GONE);
                holder.txtTitleYoutube.setText(mDataset.get(position).getPageName());
                holder.mediaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same counter and ad logic as the play button, but without an ad it opens
                        // the MP4 player.
                        Random ran = new Random();
                        mNumRandom = ran.nextInt(3) + 3;
                        Cache.mCountClickItem = Cache.mCountClickItem + 1;
                        if (!TextUtils.isEmpty(mFullscreen_ad_unit_id) && mNumRandom == Cache.mCountClickItem) {
                            Cache.mCountClickItem = 0;
                            setupAdmodFullBanner(v.getContext(), mFullscreen_ad_unit_id, v, holder, position);

                        } else {
                            clickMediaButton(holder, position);

                        }
                        if (Cache.mCountClickItem == 5) {
                            Cache.mCountClickItem = 0;
                        }
                    }
                });
                if (!TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Non-video pages hide every badge first, then show the ones the page qualifies for.
            holder.playButton.setVisibility(View.GONE);
            holder.mediaButton.setVisibility(View.GONE);
            holder.imgAudio.setVisibility(View.GONE);
            holder.imgText.setVisibility(View.GONE);
            // Only these two page types can show the audio badge, and only when an audio URL is
            // set.
            if (mDataset.get(position).getPageType().equals(PageModel.PAGE_TYPE_HINH_TEXT_AUDIO) || mDataset.get(position).getPageType().equals(PageModel.PAGE_TYPE_TEXT_AUDIO)) {
                if (!TextUtils.isEmpty(mDataset.get(position).getAudioUrl())) {
                    holder.imgAudio.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgText.setVisibility(View.VISIBLE);
                }
            }
            // Only non-video rows make the image tappable. It opens FormatsViewPage with the page
            // as an extra.
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), FormatsViewPage.class);
                    intent.putExtra(FormatsViewPage.PAGER_MODEL, mDataset.get(position));
                    holder.itemView.getContext().startActivity(intent);

                }
            });
            // An empty page name hides the title row, which shortens the visible card.
            if (!TextUtils.isEmpty(mDataset.get(position).getPageName())) {
                holder.txtTitleYoutube.setVisibility(View.VISIBLE);
                holder.txtTitleYoutube.setText(mDataset.get(position).getPageName());
            } else {
                holder.txtTitleYoutube.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private void setImageItem(final Context c, final int position, final DataObjectHolder holder) {
        // The image is cleared and the spinner started before loading, so a recycled holder does
        // not show the previous row's picture. When the size or thumbnail URL is missing, the
        // spinner is left running.
        holder.imgView.setImageDrawable(null);
        holder.progressWheel.setVisibility(View.VISIBLE);
        holder.progressWheel.spin();
        if (mDataset.get(position).getFullSize() != null && mDataset.get(position).getFullSize().getWidth() > 0
                && !TextUtils.isEmpty(mDataset.get(position).getPageThumbnailUrl())) {
            double width = mDataset.get(position).getFullSize().getWidth();
            double height = mDataset.get(position).getFullSize().getHeight();

            // Worked example: a stored size of 1280x720 with widthItem 600 gives a ratio of 0.5625
            // and a heightItem of 337.5. The image target is then 337 pixels high, and the card is
            // 337 plus the title's measured height.
            Double ratio = height / width;
            final Double heightItem = widthItem * ratio;
            holder.imgView.setVisibility(View.VISIBLE);
            // getMeasuredHeight returns 0 until the title view has been measured, so on an early
            // bind the card height covers the image alone.
            RelativeLayout.LayoutParams paramsItem = new RelativeLayout.LayoutParams(widthItem, heightItem.intValue() + holder.txtTitleYoutube.getMeasuredHeight());
            int margin = (int) holder.itemView.getResources().getDimension(R.dimen.margin_carview);
            paramsItem.setMargins(margin, margin, margin, margin);
            holder.card_view.setLayoutParams(paramsItem);
            // The thumbnail is requested only when the stored height is positive too. Otherwise the
            // card is still resized but the spinner keeps running.
            if (width > 0 && height > 0) {
                // The bitmap is requested at the card's width and computed height.
                // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
                Glide.with(c)
                        .load(mDataset.get(position).getPageThumbnailUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>(widthItem, heightItem.intValue()) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // A holder recycled for another row meanwhile keeps that row's image.
                                if (holder.getLayoutPosition() == position) {
                                    holder.imgView.setImageBitmap(bitmap);
                                    holder.progressWheel.stopSpinning();
                                    holder.progressWheel.setVisibility(View.GONE);
                                }
                                // Set for every finished load, even when the holder has moved to
                                // another row. It holds whichever bitmap arrived last.
                                Cache.bitmapCoverBook = bitmap;
                            }
                        });
            }
        }
    }


    /**
     * Fetches titles one at a time, starting each request only after the previous one finishes.
     * The field titleIndex is the cursor and is never reset, so on entry titleIndex must be below
     * arrPage.size().
     * Titles, empty for failures, are appended to arrTitleYoutube in page order.
     */
    private void titleYoutube(final ArrayList<PageModel> arrPage) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Empty string is the value kept for a page whose title could not be fetched.
                String s = "";
                try {

                    URL embededURL = new URL("http://www.youtube.com/oembed?url=" +
                            arrPage.get(titleIndex).getVideoUrl() + "&format=json");
                    s = new JSONObject(IOUtils.toString(embededURL)).getString("title");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("s", "" + s);
                // The title is appended before titleIndex advances, so arrTitleYoutube[i] is the
                // title of arrPage[i].
                arrTitleYoutube.add(s);
                titleIndex = titleIndex + 1;
                // The next request starts from onPostExecute on the main thread, so at most one
                // title request from this chain runs at a time.
                if (titleIndex < arrPage.size()) {
                    titleYoutube(arrPage);
                }
            }
        }.execute();
    }

    private void clickPlayButton(final View v, final DataObjectHolder holder, final int position) {
        // pause the running media player service
        if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
            // When the media service has a player, it is told to pause. The preferences then
            // record the click and clear the saved media URL, and the toolbar is told to refresh.
            Intent intent = new Intent();
            intent.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
            v.getContext().sendBroadcast(intent);
            // sp is set in onCreateViewHolder, which runs before any click handler can exist.
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.putString(Cache.APP_DESTROY, "");
            editor.putString(Cache.MEDIA_URL, "");
            editor.apply();
            Intent intentMain = new Intent();
            intentMain.setAction("ACTION_TOOLBAR_MEDIA");
            v.getContext().sendBroadcast(intentMain);
        }
        // The page is saved to file under Cache.OBJECT_PAGE before the player opens, in addition
        // to being passed as an extra.
        Utilities.writeListToFile(holder.itemView.getContext(), mDataset.get(position), Cache.OBJECT_PAGE);
        Intent intent = new Intent(holder.itemView.getContext(), View_Youtube.class);
        intent.putExtra(FormatsViewPage.PAGER_MODEL, mDataset.get(position));
        holder.itemView.getContext().startActivity(intent);
        // stop service mp3
        Intent intentServiceStop = new Intent(holder.itemView.getContext(), Media_Player_Service_HubApp.class);
        holder.itemView.getContext().stopService(intentServiceStop);
    }

    private void clickMediaButton(final DataObjectHolder holder, final int position) {
        // Saves the page to file and opens the MP4 player with it before deciding about the media
        // service.
        Utilities.writeListToFile(holder.itemView.getContext(), mDataset.get(position), Cache.OBJECT_PAGE);
        Intent intent = new Intent(holder.itemView.getContext(), MediaPlayer_MP4.class);
        intent.putExtra(FormatsViewPage.PAGER_MODEL, mDataset.get(position));
        holder.itemView.getContext().startActivity(intent);

        // The service keeps running when this page's media URL equals the one stored under
        // MEDIA_URL_YOUTUBE, and otherwise it is stopped. getMediaUrl must be non-null because
        // equals is called on it.
        if (!mDataset.get(position).getMediaUrl().equals(sp.getString(Cache.MEDIA_URL_YOUTUBE, ""))) {
            Intent intentServiceStop = new Intent(holder.itemView.getContext(), Media_Player_Service_HubApp.class);
            holder.itemView.getContext().stopService(intentServiceStop);
            Log.e("stop service", "stop service");
        }
    }

    private void setUpQuangCao(Context c) {
        // Reads the device's Settings.Secure.ANDROID_ID into the shared static field.
        android_id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Loads the ad provider configuration saved under Cache.OBJECT_ADSMOB. A null result
        // leaves the ad unit id unchanged.
        AdsProviderModel adsProviderModel = (AdsProviderModel) Utilities.loadListFromFile(c, Cache.OBJECT_ADSMOB);
        if (adsProviderModel != null) {
            int type = adsProviderModel.getProviderId();
            if (type == 1) {
                ArrayList<AdsModel> Ads = new ArrayList<>();
                for (int i = 0; i < adsProviderModel.getAds().size(); i++) {

                    if (adsProviderModel.getAds().get(i).getPlacementId() == 1) {
                        Ads.add(adsProviderModel.getAds().get(i));
                    }
                }
            } else if (type == 2) {
                ArrayList<AdmobAdUnitModel> AdmobAdUnits = adsProviderModel.getAdmobAdUnits();
                if (AdmobAdUnits.size() > 0) {
                    String fullscreen_ad_unit_id = "";
                    // The last non-null unit that is not a banner wins. For example, units [banner
                    // A, full B, full C] give C.
                    for (int i = 0; i < AdmobAdUnits.size(); i++) {
                        AdmobAdUnitModel m = AdmobAdUnits.get(i);
                        if (m != null && m.isIsBannerAd() == false) {
                            fullscreen_ad_unit_id = m.getAdUnitId();
                        }
                    }
                    // An empty result keeps the earlier value, so once an id is found it stays set
                    // for later holders.
                    if (!TextUtils.isEmpty(fullscreen_ad_unit_id)) {
                        mFullscreen_ad_unit_id = fullscreen_ad_unit_id;
                    }

                }
            }
        }
    }

    private void setupAdmodFullBanner(final Context c, String fullscreen_ad_unit_id, final View v, final DataObjectHolder holder, final int position) {
        // A new interstitial is created for each tap that triggers an ad. It is shown as soon as
        // it loads.
        mInterstitialAd = new InterstitialAd(c);
        mInterstitialAd.setAdUnitId(fullscreen_ad_unit_id);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The tapped view's id decides what happens after the ad. If it matches the play
                // button's id the YouTube page opens; otherwise the MP4 player opens.
                if (holder.playButton.getId() == v.getId()) {
                    clickPlayButton(v, holder, position);
                } else {
                    clickMediaButton(holder, position);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("errorCode", "" + errorCode);
                // A failed load still opens the page, so a tap is never lost when the ad is
                // unavailable.
                if (holder.playButton.getId() == v.getId()) {
                    clickPlayButton(v, holder, position);
                } else {
                    clickMediaButton(holder, position);
                }
            }
        });
        // Loading starts here, and showing happens later in onAdLoaded.
        requestNewInterstitial();
    }

    /**
     * Does nothing until an interstitial has been created. Each call sends a new AdRequest to the
     * current shared instance.
     */
    public static void requestNewInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

}
