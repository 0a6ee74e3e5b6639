/*
 * Shows a grid of app entries as cards and handles tapping them. Each card is sized from screen
 * metrics stored in shared preferences, and its logo is loaded with Glide. Tapping a card opens
 * the splash screen directly when the app is already in the local database. Otherwise the layout
 * URLs are copied onto the model and the web service is asked for the app by its code; on success
 * the app is saved locally and opened. A scroll listener set up in the constructor calls the
 * load-more listener near the end of the list and stays blocked until setLoaded is called. When
 * the device is offline, a snackbar offers to retry.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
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
import com.bumptech.glide.signature.StringSignature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Blog.BlogActivity;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.RandomCode.RandomCode;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.database.Database;

public class ItemAppPublishAdapter extends RecyclerView.Adapter<ItemAppPublishAdapter.DataObjectHolder> {

    /**
     * Adapter positions index this list. setFilter replaces it with a fresh copy, so the
     * constructor's list is no longer used after filtering.
     */
    ArrayList<AppModel> mDataset;
    Context context;
    SharedPreferences sp;
    Database db;
    /**
     * width and height are overwritten on every bind and then read by loadImage for Glide's
     * override size, so sizing must run before any loadImage call in the same bind.
     */
    int width = 0;
    int height = 0;
    RelativeLayout.LayoutParams params;
    WebServicesRetrofix wsRef;
    OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Gates the load-more callback. It is set when the threshold is reached and cleared only by
     * setLoaded.
     */
    private boolean isLoading;
    /**
     * Number of items from the end at which more data is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    /**
     * The RecyclerView must already have a GridLayoutManager, because it is cast at construction
     * and used by the scroll listener.
     */
    public ItemAppPublishAdapter(ArrayList<AppModel> myDataset, Context context, RecyclerView recyclerView) {
        this.context = context;
        this.mDataset = myDataset;
        // The same preferences file holds the screen size values read under the Cache keys in
        // onBindViewHolder.
        sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        db = Database.getInstance(context);
        wsRef = new WebServicesRetrofix(context);

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and item 15 last visible, 20 <= 15 + 5 holds and loading
                // starts; with item 14 last visible, 20 <= 19 fails.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even with no listener registered, so a listener attached
                    // later is not called until setLoaded runs.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_layout_item_content_section, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Holders are recycled, so visibility and the line count are reset on every bind.
        holder.imageItem.setVisibility(View.VISIBLE);
        // A fixed two-line title gives getHeight the same measured height for every card, whatever
        // the title length.
        holder.txtTitleTask.setLines(2);
        holder.txtTitleTask.setText(mDataset.get(position).getAppName());

        // Cancels any Glide request still tied to this recycled item view before new images are
        // loaded.
        Glide.clear(holder.itemView);
        // Size buckets by screen inches, with a 1080 by 1920 example. Up to 4 inches gives a width
        // of 337 (1080 / 3.2) and a height of 384 (1920 / 5). Between 4 and 6 inches gives a
        // height of 349 (1920 / 5.5). Exactly 6 or more gives 251 by 295 (1080 / 4.3 and 1920 /
        // 6.5). Missing preferences read as 0.
        if (sp.getFloat(Cache.INCH, 0) <= 4) {
            width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 3.2f);
            height = sp.getInt(Cache.HEIGHT_HINH, 0) / 5;
        } else if (4 < (sp.getFloat(Cache.INCH, 0)) && sp.getFloat(Cache.INCH, 0) < 6) {
            width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 3.2f);
            height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 5.5);
        } else {
            width = (int) (sp.getInt(Cache.WIDTH_HINH, 0) / 4.3);
            height = (int) (sp.getInt(Cache.HEIGHT_HINH, 0) / 6.5);
        }
        // Card height is the image height plus the title's measured height at the card width.
        params = new RelativeLayout.LayoutParams(width, height + getHeight(holder.txtTitleTask, width));
        params.setMargins(
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_left),
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_top),
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_right),
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_bottom));
        holder.cardView.setLayoutParams(params);

        // For stored apps the local logo comes first, then the layout logo URL, then
        // BlogActivity.URL_IMG. Apps not stored are read through getLayout() with no null check,
        // so they need a layout.
        if (db.isExistsAppInfo(mDataset.get(position).getAppId())) {
            if(TextUtils.isEmpty(mDataset.get(position).getLocalImageLogo())) {
                if (mDataset.get(position).getLayout() != null && !TextUtils.isEmpty(mDataset.get(position).getLayout().getLogoUrl()))
                    loadImage(context, holder.imageItem, mDataset.get(position).getLayout().getLogoUrl());
                else
                    loadImage(context, holder.imageItem, BlogActivity.URL_IMG);
            } else {
                loadImage(context, holder.imageItem, mDataset.get(position).getLocalImageLogo());
            }
        } else {
            if(TextUtils.isEmpty(mDataset.get(position).getLayout().getLogoUrl())) {
                loadImage(context, holder.imageItem, BlogActivity.URL_IMG);
            } else {
                loadImage(context, holder.imageItem, mDataset.get(position).getLayout().getLogoUrl());
            }
        }

        // The listener captures the position from this bind. A rebind replaces it with a listener
        // for the new position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.checkInternetConnection(context)) {
                    if (db.isExistsAppInfo(mDataset.get(position).getAppId())) {
                        Intent intent = new Intent(context, SplassScreen.class);
                        intent.putExtra(SplassScreen.APP_INFO, mDataset.get(position));
                        context.startActivity(intent);
                    } else {
                        // The URLs are copied onto the list item before the request, because on
                        // success that same item is what gets inserted into the database.
                        mDataset.get(position).setLocalImageLogo(mDataset.get(position).getLayout().getLogoUrl());
                        mDataset.get(position).setLocalImageStringSplass(mDataset.get(position).getLayout().getSplashingImageUrl());
                        // Only the first menu's reference id is kept, and only when the menu list
                        // is non-empty.
                        if (mDataset.get(position).getMenus() != null && mDataset.get(position).getMenus().size() > 0)
                            mDataset.get(position).setReferenceItemIdFirst(String.valueOf(mDataset.get(position).getMenus().get(0).getReferenceItemId()));
                        actionRequestServer(holder.itemView, mDataset.get(position).getAppCode(), position);
                    }
                } else {
                    showSnackbar(holder.itemView, position);
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Callers must call this after a load-more finishes; otherwise scrolling never triggers
     * another load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Measures the text with the given width as an upper bound and an unconstrained height. It
     * returns the height the wrapped text needs.
     */
    public static int getHeight(TextView t, int screenWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        t.measure(widthMeasureSpec, heightMeasureSpec);
        return t.getMeasuredHeight();
    }

    private void showSnackbar(final View v, final int position) {
        // The bar stays until its action is used. Reconnect
        // retries the same open-or-prompt choice and shows the bar again if still offline.
        Snackbar snackbar = Snackbar.make(v, context.getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE).setAction(context.getText(R.string.reconnect), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.checkInternetConnection(context)) {
                    if (db.isExistsAppInfo(mDataset.get(position).getAppId())) {
                        Intent intent = new Intent(context, SplassScreen.class);
                        // The reconnect path passes the model read from the database by app code,
                        // not the list item. It then broadcasts the finish action after starting
                        // the splash screen.
                        intent.putExtra(SplassScreen.APP_INFO, db.getAppInfo(mDataset.get(position).getAppCode()));
                        context.startActivity(intent);
                        Intent finishIntent = new Intent();
                        finishIntent.setAction(RandomCode.ACTION_FINISH_ACTIVITY);
                        context.sendBroadcast(finishIntent);
                    } else {
                        // Apps that are not stored get a prompt dialog here instead of a server
                        // request; its button has an empty handler.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setMessage("Vui lòng nhập mã code");
                        alertDialogBuilder.setPositiveButton("Có",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } else {
                    // Still offline: a new indefinite snackbar is shown for the same position, so
                    // retries can repeat without limit.
                    showSnackbar(v, position);
                }
            }
        });
        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        // The message view is found through the design library's snackbar_text id so that its
        // color and size can be set.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Timed variant with no action, used when a request cannot be made or fails.
     */
    private void showSnackbarNoAction(View v) {
        Snackbar snackbar = Snackbar.make(v, context.getText(R.string.internet_not_connected), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.BLUE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Caching is off for both disk and memory, and the random signature makes each key unique, so
     * every bind fetches the image again at the current width and height.
     */
    private void loadImage(Context c, ImageView img, String url) {
        Glide.with(c)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(new StringSignature(UUID.randomUUID().toString()))
                .override(width, height)
                .centerCrop()
                .into(img);
    }

    /**
     * Returns early with no dialog when there is no context or app code. Offline, it returns after
     * a snackbar. After the progress dialog appears, every outcome dismisses it: the offline
     * branch, the empty-code branch, each response branch, and onFailure.
     */
    private void actionRequestServer(final View v, final String appCode, final int pos) {
        if (context == null) {
            return;
        }

        if (!Utilities.checkInternetConnection(context)) {//Kiểm tra kết nối internet.
            showSnackbarNoAction(v);
            return;
        }

        if (TextUtils.isEmpty(appCode))//Kiểm tra biến đầu vào
            return;

        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getText(R.string.checking));//Hiển thị trạng thái checking...

        if (!Utilities.checkInternetConnection(context)) {//Kiểm tra kết nối internet.
            progressDialog.dismiss();
            showSnackbarNoAction(v);
        } else {
            if (TextUtils.isEmpty(appCode)) //Kiểm tra biến đầu vào
            {
                progressDialog.dismiss();
            } else {
                // The request carries the app code and this device's ID. The result arrives
                // asynchronously through the callback below.
                final Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(appCode, Utilities.getUserDeviceID(context));
                call.enqueue(new Callback<ReturnResult>() {
                    @Override
                    public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {//chạy khi thành công
                        // A missing body, such as from an error status, goes to onFailure with the
                        // HTTP code, so it shares that dismiss-and-snackbar handling.
                        if (response.body() == null) {
                            onFailure(new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (!TextUtils.isEmpty(response.body().getGetAppInfoResult())) {
                            // The result string is parsed into a ReturnResult whose data, when
                            // present, is an AppModel.
                            ReturnResult returnResult = wsRef.parse(response.body().getGetAppInfoResult(), AppModel.class);
                            // Null data means the server rejected the code. Its reply then carries
                            // an ErrorMessage field, which is shown.
                            if (returnResult.getData() != null) {
                                AppModel appModel = (AppModel) returnResult.getData();
                                if (appModel != null) { //Kiểm tra mã code có hợp lệ không. Nếu hợp lệ thì cho vào App.
                                    progressDialog.dismiss();
                                    //Lưu vào sqlite để sử dụng lần sau.
                                    if (!db.isExistsAppInfo(mDataset.get(pos).getAppId()))
                                        db.insertAppInfo(mDataset.get(pos));
                                    //Open ứng dụng theo AppId đã nhập.
                                    Intent intent = new Intent(context, SplassScreen.class);
                                    intent.putExtra(SplassScreen.APP_INFO, appModel);
                                    context.startActivity(intent);
                                    Intent refreshIntent = new Intent();
                                    refreshIntent.setAction(RandomCode.ACTION_REFRESH_ACTIVITY);
                                    context.sendBroadcast(refreshIntent);

                                    // The accepted code is stored globally after the splash screen
                                    // is launched.
                                    Config.APP_CODE = appModel.getAppCode();

                                    // The call is cancelled after its response has been handled.
                                    call.cancel();
                                }
                            } else {
                                progressDialog.dismiss();
                                //Show error message server
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setMessage(returnResult.getErrorMessage());
                                alertDialogBuilder.setPositiveButton(context.getText(R.string.close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } else {
                            // An empty result string is treated as the hub being disabled. Closing
                            // the dialog deletes the stored app by code and asks the hub screen to
                            // refresh.
                            progressDialog.dismiss();
                            //Không có dữ liệu, hổ trợ đã ngưng trả về dữ liệu. (HUB bị ngừng hoạt động)
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(context.getText(R.string.hub_app_disable));
                            alertDialogBuilder.setPositiveButton(context.getText(R.string.close),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            db.deleteAppInfoAppCode(appCode);//Xoá thông tin HUB trên database.
                                            Intent refreshIntent = new Intent();
                                            refreshIntent.setAction(RandomCode.ACTION_REFRESH_ACTIVITY);
                                            context.sendBroadcast(refreshIntent);//Gọi tới màn hình HUB để hiển thị lại thông tin HUB mới.
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Network errors and null-body responses both end here; the throwable is
                        // logged before the user is told.
                        Log.e("t", "" + t);
                        progressDialog.dismiss();
                        showSnackbarNoAction(v);
                    }
                });
            }
        }
    }

    /**
     * Looks up the card's three views once per inflated view, so binds reuse them.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageItem;
        TextView txtTitleTask;
        CardView cardView;

        public DataObjectHolder(View itemView) {
            super(itemView);
            imageItem = (ImageView) itemView.findViewById(R.id.imgTask);
            txtTitleTask = (TextView) itemView.findViewById(R.id.txtTitleTask);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Copies the given list into a new one and redraws everything. Changes the caller later makes
     * to arrAppModel do not reach the adapter, and the loading flag is left as it was.
     */
    public void setFilter(ArrayList<AppModel> arrAppModel) {
        mDataset = new ArrayList<>();
        mDataset.addAll(arrAppModel);
        notifyDataSetChanged();
    }

}
