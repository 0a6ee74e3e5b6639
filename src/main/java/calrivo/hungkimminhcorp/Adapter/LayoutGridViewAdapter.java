/*
 * Feeds a RecyclerView that uses a StaggeredGridLayoutManager with a grid of book covers, an
 * optional auto-scrolling banner header and a loading row at the end. When the banner list is
 * non-empty, the header sits at position 0, books at 1..n and the footer at n+1; otherwise books
 * fill 0..n-1 and the footer sits at n. A scroll listener set in the constructor calls the
 * load-more listener near the end and sets isLoading until setLoaded clears it, and addAll appends
 * the next page and saves the whole list to a file. Tapping a cover records its index in
 * preferences and static Cache fields and stops the media service. When a fullscreen ad unit is
 * configured, every second tap requests an interstitial; the tap then opens a player, reader or
 * video list chosen by a database lookup and the book's view type id.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.List_Youtube;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AdsMob.AdmobAdUnitModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsModel;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppBannerModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.Widget.InkPageIndicator;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.epub.EpubViewerActivity;

public class LayoutGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Books in display order; replaced by the constructor and setFilter, grown by addAll.
     */
    ArrayList<BookModel> mDataset = new ArrayList<>();
    /**
     * Whether this list is non-empty decides if a header row exists, and so the index offset used
     * by getItemCount, getItemViewType, isPositionFooter and onBindViewHolder.
     */
    ArrayList<AppBannerModel> arrAppBanner;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private Context context;
    private Database db;
    /**
     * One position per span from the layout manager; only index 0 is compared against the
     * threshold.
     */
    private int[] lastVisibleItem;
    private int totalItemCount;
    private RelativeLayout.LayoutParams paramsCarView;
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Column count: 3 when the stored screen size in inches is at least 6, else 2, and it divides
     * the stored image width to get the cell width.
     */
    private int mCot=2;
    /**
     * Static, so every adapter instance shares one interstitial; each constructor replaces it, and
     * the static requestNewInterstitial depends on it.
     */
    private static InterstitialAd mInterstitialAd;
    private static String android_id="";
    private int mNumRandom = 0;
    /**
     * Stays empty unless setUpQuangCao finds an Admob fullscreen unit; while empty, taps never
     * request an interstitial.
     */
    private String mFullscreen_ad_unit_id = "";
    /**
     * Cell width in pixels, set once per adapter; height is recomputed for each bound book from
     * its ratio.
     */
    private Double width=0.0,height=0.0;
    /**
     * Half of the margin_carview dimension in pixels, truncated to int.
     */
    private int margin = 0;
    StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Loading starts when the last fully visible position in the first span is within this many
     * rows of the item count.
     */
    private int visibleThreshold=2;
    /**
     * With a null context nothing is set up: the list stays empty, the banner list stays null,
     * getItemCount returns 1 for the footer alone, and no scroll listener is attached.
     */
    public LayoutGridViewAdapter(final Context context, RecyclerView mRecyclerView, ArrayList<BookModel> myDataset, ArrayList<AppBannerModel>arrBanner, StaggeredGridLayoutManager layoutManager) {


        if(context!=null){
            this.context = context;
            // The "MyFileRef" preferences supply the INCH, WIDTH_HINH and HEIGHT_HINH values read
            // here and in the header holder.
            sp = context.getSharedPreferences("MyFileRef",Context.MODE_PRIVATE);
            db = Database.getInstance(context);
            arrAppBanner = new ArrayList<>();
            mInterstitialAd = new InterstitialAd(context);

            // Resets the shared tap counter so the interstitial cadence starts over for this
            // adapter.
            Cache.mCountClickItem=0;

            arrAppBanner = arrBanner;
            // The count is taken before the list is replaced, so the insertion is announced from
            // the old item count.
            int pos=getItemCount();
            mDataset = myDataset;
            notifyItemRangeInserted(pos, mDataset.size());
            staggeredGridLayoutManager=layoutManager;
            // Saves the list under "OBJECT_BOOK"; addAll saves again after each page.
            Utilities.writeListToFile(context,mDataset,"OBJECT_BOOK");
            if(sp.getFloat(Cache.INCH,0) >=6) {
                mCot =3;//Tinh cho row
            }else {
                mCot=2;
            }

            setUpQuangCao(context);

            // Example: WIDTH_HINH 1080 with 2 columns gives width 540.0 and a default height of
            // 756.0; onBindViewHolder later overwrites height with the book's own ratio.
            margin = (int) context.getResources().getDimension(R.dimen.margin_carview)/2;
            width = (double) (sp.getInt(Cache.WIDTH_HINH,0))/mCot;
            height = width*1.4;

            final StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);



                    // Passing null makes the layout manager allocate an array sized to the span
                    // count, which is then reused as the output array for the last fully visible
                    // positions.
                    int[] viewsIds=gridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                    totalItemCount = gridLayoutManager.getItemCount();
                   lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPositions(viewsIds);
                    // Example: with 40 items and position 38 as the last fully visible one in span
                    // 0, 40 <= 38 + 2 fires. isLoading stays true afterwards, so later scroll
                    // events do nothing until setLoaded is called.
                    if (!isLoading && totalItemCount <= (lastVisibleItem[0] + visibleThreshold)) {


                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }

    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Re-enables load-more once the caller has added the page it asked for.
     */
    public void setLoaded() {
        isLoading = false;
    }
    /**
     * Blocks further load-more calls until setLoaded is called.
     */
    public void setDisLoaded() {
        isLoading = true;
    }
    @Override
    public int getItemViewType(int position) {


        // The header type is only possible when banners exist; otherwise position 0 is an ordinary
        // book.
        if(arrAppBanner!=null && arrAppBanner.size()>0){
            if (isPositionHeader(position))
                return TYPE_HEADER;
            else if(isPositionFooter(position)) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;

            }
        }else{
            if(isPositionFooter(position)) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }


    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }


    /**
     * The footer is always the last index. Example: 10 books with banners put it at 11, and
     * without banners at 10.
     */
    private boolean isPositionFooter(int position) {
        boolean result=false;
        if(arrAppBanner!=null && arrAppBanner.size()>0){
             result=(position==mDataset.size()+1)?true:false;
        }else{
            result=(position==mDataset.size())?true:false;
        }

        return result;
    }
    /**
     * Holds the banner pager. Its height is 30% of the stored HEIGHT_HINH, so the 1080 default
     * gives 324 px.
     */
    public class  DataHeaderHolder extends RecyclerView.ViewHolder {

        public AutoScrollViewPager autoScrollViewPager;
        public InkPageIndicator inkPageIndicator;


        public DataHeaderHolder(View itemView) {
            super(itemView);
            autoScrollViewPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
            inkPageIndicator = (InkPageIndicator) itemView.findViewById(R.id.indicator);
            autoScrollViewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (sp.getInt(Cache.HEIGHT_HINH,1080)*0.3)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_HEADER) {
            View viewH = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_recycle, parent, false);
            vh = new DataHeaderHolder(viewH);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item, parent, false);
            vh = new DataObjectHolder(view);
        } else if(viewType==TYPE_FOOTER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            vh = new LoadingViewHolder(v);

        }

        return vh;
    }


    /**
     * Appends a page, replaces the banner list and layout manager, and saves the combined list.
     * The insertion notice starts one below the old item count, where the footer sat.
     */
    public void addAll(ArrayList<BookModel> myDataset, ArrayList<AppBannerModel> arrBanner, StaggeredGridLayoutManager staggeredGridLayoutManager) {
        arrAppBanner = arrBanner;
        int pos=getItemCount()-1;
        mDataset.addAll(myDataset);
        notifyItemRangeInserted(pos, myDataset.size());
        this.staggeredGridLayoutManager=staggeredGridLayoutManager;
        Utilities.writeListToFile(context,mDataset,"OBJECT_BOOK");
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof DataHeaderHolder) {
            DataHeaderHolder headerHolder = (DataHeaderHolder)holder;
            if(arrAppBanner!=null && arrAppBanner.size()>0) {
                // Full span stretches the banner across every column of the staggered grid.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                // A new BannerAdapter is built on every bind from the current banner list.
                BannerAdapter adapterAppBanner = new BannerAdapter(context, arrAppBanner);
                headerHolder.autoScrollViewPager.startAutoScroll();
                headerHolder.autoScrollViewPager.setAdapter(adapterAppBanner);
                // The page indicator is attached only on Jelly Bean and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    headerHolder.inkPageIndicator.setViewPager(headerHolder.autoScrollViewPager);
                }

            }

        }else if (holder instanceof DataObjectHolder) {
            final DataObjectHolder dataHolder = (DataObjectHolder) holder;

            final BookModel bookModel;
            final int finalPosition;
            // Subtracting one skips the header row. finalPosition is the index into mDataset that
            // is stored as VITRI_BAI and passed to the opened screen.
            if(arrAppBanner!=null && arrAppBanner.size()>0) {
                bookModel = mDataset.get(position - 1);
                finalPosition=position-1;
            }else{
                bookModel = mDataset.get(position);
                finalPosition=position;
            }
            dataHolder.txtTileBook.setText(bookModel.getBookTitle());
            // Example: width 540 and ratio 1.5 give height 810. The image view gets that height
            // minus twice the margin converted to pixels, while Glide still decodes at the full
            // 540 by 810.
            height = width*(bookModel.getRatio());
            paramsCarView = new RelativeLayout.LayoutParams(width.intValue(),  height.intValue() - dp2px(dataHolder.imageItem.getContext(),margin)*2);
            paramsCarView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTitle.setMargins(margin, margin, margin,margin);
            paramsTitle.addRule(RelativeLayout.BELOW,R.id.imageItem);

            dataHolder.imageItem.setLayoutParams(paramsCarView);
            dataHolder.txtTileBook.setLayoutParams(paramsTitle);

            // Skips loading while the stored width or the ratio gives a zero size, because
            // override would receive non-positive dimensions.
            if(width.intValue()>0 && height.intValue()>0) {
                Glide.with(dataHolder.imageItem.getContext())
                        .load(bookModel.getCoverSmall())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(width.intValue(),height.intValue())
                        .centerCrop()
                        .into(dataHolder.imageItem);
            }

                    // The database lookup runs at bind time, and the click handler uses that
                    // captured value, not a fresh lookup.
                    final boolean isExists = db.IsExistsPageBookImage(String.valueOf(bookModel.getBookId()));
                    dataHolder.imageItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("position",finalPosition+"");

                            Cache.mCountClickItem++;
                            // Clears the play flag and stores the tapped index before the next
                            // screen starts.
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.putInt(Cache.VITRI_BAI,finalPosition);
                            editor.apply();
                            // Static Cache fields carry the book title and a reset page index to
                            // whichever screen opens next.
                            Cache.PosClickListPageAudioBook=0;
                            Cache.bookName =bookModel.getBookTitle();
                            // Loads the cover as a 300x300 bitmap into Cache.bitmapCoverBook, with
                            // the logo drawable on error. The load is asynchronous, so the bitmap
                            // may arrive after the next activity has started.
                            Glide.with(dataHolder.imageItem.getContext())
                                    .load(bookModel.getCoverSmall())
                                    .asBitmap()
                                    .error(R.drawable.ic_logo_epapersmart)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(new SimpleTarget<Bitmap>(300, 300) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            Cache.bitmapCoverBook = bitmap;
                                        }
                                    });
                            // Stops any running playback service before navigating to a new book.
                            Intent intentServiceStop = new Intent(holder.itemView.getContext(), Media_Player_Service_HubApp.class);
                            holder.itemView.getContext().stopService(intentServiceStop);
                            // On the second counted tap, with an ad unit set, the counter resets
                            // and an interstitial load starts. setupAdmodFullBanner only loads the
                            // ad; showing it takes a separate showFullBanner call.
                            if(!TextUtils.isEmpty(mFullscreen_ad_unit_id)&&Cache.mCountClickItem==2){
                                Cache.mCountClickItem=0;
                                setupAdmodFullBanner();
                            }
                            ToGoClassPlay(v,dataHolder,finalPosition,isExists);
                        }
                    });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner shows only when at least ITEM_COUNT books are loaded and the count is a
            // multiple of ITEM_COUNT (50), a sign that a full page just arrived. For example, 120
            // books hide it because 120 % 50 = 20.
            if(mDataset.size()<MainActivity.ITEM_COUNT){
                loadingViewHolder.progressBar.setVisibility(View.GONE);
            }else if(mDataset.size()>= MainActivity.ITEM_COUNT && mDataset.size()%MainActivity.ITEM_COUNT==0){
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadingViewHolder.progressBar.setIndeterminate(true);
            }else {
                loadingViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header and footer each add one row. Example: 50 books with banners give 52 items, and
     * without banners 51.
     */
    @Override
    public int getItemCount() {
        if(arrAppBanner!=null && arrAppBanner.size()>0){
            return mDataset.size() + 2;
        }else{
            return mDataset.size() + 1;
        }
    }

    /**
     * Replaces the list with a copy of the filtered books and redraws everything. The banner list
     * and the saved file stay as they were, so the header offset still applies.
     */
    public void setFilter(ArrayList<BookModel> arrBookModel){
        mDataset = new ArrayList<>();
        mDataset.addAll(arrBookModel);
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageItem;
        TextView txtTileBook;
        CardView card_view;
        public DataObjectHolder(View itemView) {

            super(itemView);
            imageItem = (ImageView) itemView.findViewById(R.id.imageItem);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            txtTileBook = (TextView) itemView.findViewById(R.id.txtTileBook);
            // Measures the title with unspecified specs once, when the holder is created.
            txtTileBook.measure(0,0);
        }

        @Override
        public void onClick(View v) {

        }
    }




    /**
     * Returns the height the TextView needs when its width may reach screenWidth and its height is
     * unbounded.
     */
    public static int getHeight(TextView t, int screenWidth){
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        t.measure(widthMeasureSpec, heightMeasureSpec);
        return t.getMeasuredHeight();
    }

    /**
     * Converts dp to pixels with the display density. Example: at density 2, 8 dp becomes 16 px.
     */
    private int dp2px(Context c, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    /**
     * A book found in the database opens Media_Player_HubApp with the whole list and its index,
     * without checking connectivity. Otherwise a connection is required and the view type id picks
     * the screen: 3 for the YouTube list, 1 for the media player, 4 for the epub reader and 2 for
     * the audio book. Other ids open nothing, and when offline the service is stopped and an alert
     * is shown.
     */
    private void ToGoClassPlay(View v,DataObjectHolder dataHolder,int position,boolean isExists){
        if (isExists) {
            Intent intent = new Intent(dataHolder.imageItem.getContext(), Media_Player_HubApp.class);
            intent.putExtra("position", position);
            intent.putExtra("arrBook", mDataset);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            v.getContext().startActivity(intent);
        }else {
            if (Utilities.checkInternetConnection(dataHolder.imageItem.getContext())) {

                if (mDataset.get(position).getViewTypeId() == 3) {
                    Cache.ViewType = 1;
                    Intent intent = new Intent(dataHolder.imageItem.getContext(), List_Youtube.class);
                    intent.putExtra("bookModel", mDataset.get(position));
                    v.getContext().startActivity(intent);
                } else if (mDataset.get(position).getViewTypeId() == 1) {
                    Cache.ViewType = 1;
                    // Clears the stored media URL so the player does not reuse the previous one.
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                    Intent intent = new Intent(dataHolder.imageItem.getContext(), Media_Player_HubApp.class);
                    intent.putExtra("bookModel", mDataset.get(position));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(intent);
                } else if (mDataset.get(position).getViewTypeId() == 4) {
                    Cache.ViewType = 1;
                    Intent intentServiceStop = new Intent(dataHolder.itemView.getContext(), Media_Player_Service_HubApp.class);
                    dataHolder.itemView.getContext().stopService(intentServiceStop);
                    Intent intent = new Intent(context, EpubViewerActivity.class);
                    intent.putExtra("BOOK_MODEL", mDataset.get(position));
                    context.startActivity(intent);
                    // Broadcasts ACTION_TOOLBAR_MEDIA after the reader has been started from the
                    // adapter context.
                    Intent intentMain = new Intent();
                    intentMain.setAction("ACTION_TOOLBAR_MEDIA");
                    context.sendBroadcast(intentMain);
                } else if (mDataset.get(position).getViewTypeId() == 2) {
                    Intent intentServiceStop = new Intent(dataHolder.itemView.getContext(), Media_Player_Service_HubApp.class);
                    dataHolder.itemView.getContext().stopService(intentServiceStop);
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                    Cache.ViewType = 2;
                    Intent intent = new Intent(dataHolder.itemView.getContext(), Audio_Book.class);
                    intent.putExtra("bookModel", mDataset.get(position));
                    intent.putExtra("isMain", false);
                    v.getContext().startActivity(intent);
                }
            } else {
                Intent intentServiceStop = new Intent(dataHolder.itemView.getContext(), Media_Player_Service_HubApp.class);
                dataHolder.itemView.getContext().stopService(intentServiceStop);
                Utilities.showAlertDialog(dataHolder.imageItem.getContext(), dataHolder.itemView.getContext().getText(R.string.notify).toString(),
                        dataHolder.itemView.getContext().getText(R.string.internet_not_connected).toString());
            }
        }
    }

    /**
     * Footer row holding the spinner whose visibility onBindViewHolder sets from the list size.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    //load banner
    private void setUpQuangCao(Context c) {
        // Stores the device ANDROID_ID in a static field.
        android_id = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Reads the ad provider settings saved to a file; null leaves the fullscreen unit empty.
        AdsProviderModel adsProviderModel = (AdsProviderModel) Utilities.loadListFromFile(c, Cache.OBJECT_ADSMOB);
        if(adsProviderModel!=null) {
            int type = adsProviderModel.getProviderId();
            // Provider 1 only gathers the ads with placement id 1 into a local list; only provider
            // 2 sets the interstitial unit.
            if(type==1){//Start APP
                ArrayList<AdsModel> Ads = new ArrayList<>();
                for(int i=0;i<adsProviderModel.getAds().size();i++) {
                    if(adsProviderModel.getAds().get(i).getPlacementId()==1) {
                        Ads.add(adsProviderModel.getAds().get(i));
                    }
                }

            }else if(type==2){//Admob
                ArrayList<AdmobAdUnitModel> AdmobAdUnits = adsProviderModel.getAdmobAdUnits();
                if(AdmobAdUnits.size()>0){
                    String fullscreen_ad_unit_id = "";
                    // When several non-banner units are listed, the last one wins.
                    for(int i =0;i<AdmobAdUnits.size();i++){
                        AdmobAdUnitModel m= AdmobAdUnits.get(i);
                        if(m!=null){
                            if(!m.isIsBannerAd()){//get fullscreen ad unit
                                fullscreen_ad_unit_id = m.getAdUnitId();
                            }
                        }
                    }
                    //set Quang Cao o day
                    if (!TextUtils.isEmpty(fullscreen_ad_unit_id)) {
                        mFullscreen_ad_unit_id = fullscreen_ad_unit_id;
                        mInterstitialAd.setAdUnitId(mFullscreen_ad_unit_id);
                    }
                }


            }
        }
    }
    /**
     * Attaches a listener that logs the error code on load failure, then requests an ad.
     */
    private void setupAdmodFullBanner() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("errorCode",errorCode+"");
                // Code to be executed when an ad request fails.
            }
        });
        requestNewInterstitial();
    }
    /**
     * Builds a default AdRequest and loads it into the shared interstitial when one exists.
     */
    private static void requestNewInterstitial() {
        if(mInterstitialAd!=null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

    }
    /**
     * Shows the interstitial only once it has finished loading; otherwise the call does nothing.
     */
    public void showFullBanner(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    //end load banner
}
