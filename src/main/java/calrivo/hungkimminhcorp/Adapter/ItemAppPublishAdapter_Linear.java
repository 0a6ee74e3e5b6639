/*
 * Shows a list of apps as fixed-size cards and lets the user open, refresh or delete each one.
 * Each card's size comes from screen metrics stored in shared preferences, and its logo is loaded
 * with Glide with caching turned off. Tapping a card for an app already in the local database
 * calls a web service through Retrofit and opens the splash screen with the returned app info. If
 * the app comes back disabled, a dialog deletes it and broadcasts a refresh. The width, height and
 * progressDialog fields are shared between binding, image loading and the network callback.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * Keeps a reference to the caller's list, so rows show whatever that list holds when they are
 * bound. Rows are only added or removed by whoever receives the refresh broadcasts this adapter
 * sends.
 */
public  class ItemAppPublishAdapter_Linear extends  RecyclerView.Adapter<ItemAppPublishAdapter_Linear.DataObjectHolder> {


    /**
     * Caches the row's views once per inflated layout. relaDelete (id rela1) and imgDelete form a
     * delete overlay that a long press shows and a tap hides.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView imageItem, imgDelete;
        TextView txtTitleTask;
        CardView cardView;
        RelativeLayout relaContent, relaDelete;

        public DataObjectHolder(View itemView) {
            super(itemView);
            imageItem = (ImageView) itemView.findViewById(R.id.imgTask);
            txtTitleTask = (TextView) itemView.findViewById(R.id.txtTitleTask);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            relaContent = (RelativeLayout) itemView.findViewById(R.id.relaContent);
            relaDelete = (RelativeLayout) itemView.findViewById(R.id.rela1);
        }

    }


    //END CLASS Holder
    int width = 0, height = 0;
    /**
     * Overwritten on every bind, so it holds the position of the most recently bound row, not a
     * selected one.
     */
    int mPosition = 0;
    Context context;
    ArrayList<AppModel> mDataset;

    /**
     * Supplies Cache.INCH, Cache.WIDTH_HINH and Cache.HEIGHT_HINH. If a value is missing it
     * defaults to 0, which gives zero-sized cards and images.
     */
    SharedPreferences sp;
    Database db;
    /**
     * Rebuilt on each bind, so rows never share one LayoutParams instance.
     */
    RelativeLayout.LayoutParams params;

    WebServicesRetrofix wsRef;
    /**
     * One dialog field for all rows. A card tap sets it and the Retrofit callback dismisses it, so
     * a later tap replaces the reference to an earlier dialog.
     */
    ProgressDialog progressDialog;



    public ItemAppPublishAdapter_Linear(ArrayList<AppModel> myDataset, Context context, RecyclerView recyclerView) {
        this.context = context;
        this.mDataset = myDataset;

        // Private preference file "MyFileRef". It must already hold the screen metrics read in
        // onBindViewHolder.
        sp = context.getSharedPreferences("MyFileRef", android.content.Context.MODE_PRIVATE);
        db = Database.getInstance(context);

        wsRef = new WebServicesRetrofix(context);

    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }


    @Override
    public ItemAppPublishAdapter_Linear.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blog_layout_item_content_section,parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final ItemAppPublishAdapter_Linear.DataObjectHolder holder, final int position) {
        //Set Data noi dung
        setmPosition(position);
        holder.imageItem.setVisibility(View.VISIBLE);
        holder.txtTitleTask.setLines(2);
        holder.txtTitleTask.setText(mDataset.get(position).getAppName());

        // Clears any Glide request tied to the row's root view before the new logo load starts on
        // the recycled row.
        Glide.clear(holder.itemView);

        // Picks size divisors by screen diagonal. Exactly 4 inches falls in the first bucket and
        // exactly 6 falls in the last. For a 1080x1920 screen: 4 inches or less gives 1080/3.2=337
        // by 1920/5=384; 5 inches gives 337 by 1920/5.5=349; 6 inches or more gives 1080/4.3=251
        // by 1920/6.5=295.
        if(sp.getFloat(Cache.INCH,0) <=4)
        {
            width = (int) (sp.getInt(Cache.WIDTH_HINH,0) / 3.2f);
            height = sp.getInt(Cache.HEIGHT_HINH,0) / 5;
        }
        else if(4 <sp.getFloat(Cache.INCH,0) && sp.getFloat(Cache.INCH,0) <6)
        {
            width = (int) (sp.getInt(Cache.WIDTH_HINH,0) / 3.2f);
            height = (int) (sp.getInt(Cache.HEIGHT_HINH,0) / 5.5);
        }
        else
        {
            width = (int) (sp.getInt(Cache.WIDTH_HINH,0) / 4.3);
            height = (int) (sp.getInt(Cache.HEIGHT_HINH,0) / 6.5);


        }

        // Card height is the image height plus the measured height of the two-line title at the
        // card width, so the title fits below the image.
        params = new RelativeLayout.LayoutParams(width,height + getHeight(holder.txtTitleTask,width));
        params.setMargins((int) context.getResources().getDimension(R.dimen.hubs_publish_margin_left),
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_top),
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_right),
                (int) context.getResources().getDimension(R.dimen.hubs_publish_margin_bottom));

        holder.cardView.setLayoutParams(params);


        // Apps stored locally prefer the local logo path, then the layout's logo URL, then
        // BlogActivity.URL_IMG. Apps not stored use the layout's logo URL, or URL_IMG when that is
        // empty.
        if(db.isExistsAppInfo(mDataset.get(position).getAppId()))
        {
            if(TextUtils.isEmpty(mDataset.get(position).getLocalImageLogo()))
            {
                if(mDataset.get(position).getLayout() != null && !TextUtils.isEmpty(mDataset.get(position).getLayout().getLogoUrl())) {
                    loadImage(context, holder.imageItem, mDataset.get(position).getLayout().getLogoUrl());
                }
                else {
                    loadImage(context, holder.imageItem, BlogActivity.URL_IMG);
                }
            }
            else
            {
                loadImage(context, holder.imageItem, mDataset.get(position).getLocalImageLogo());
            }

        }
        else {
            if(TextUtils.isEmpty(mDataset.get(position).getLayout().getLogoUrl()))
            {
                loadImage(context, holder.imageItem, BlogActivity.URL_IMG);
            }
            else {
                loadImage(context, holder.imageItem, mDataset.get(position).getLayout().getLogoUrl());
            }
        }



        //EVENT CLICK toan bo item
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utilities.checkInternetConnection(context)) {
                    if ((db.isExistsAppInfo(mDataset.get(position).getAppId()))) {
                        progressDialog = ProgressDialog.show(context, "", context.getText(R.string.checking));
                        progressDialog.setCancelable(true);
                        actionRequestServer(holder.itemView,mDataset.get(position).getAppCode());
                    }
                }
                else
                {
                    showSnackbar(holder.itemView,position);

                }
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire and
        // start a server request.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder. imgDelete.setVisibility(View.VISIBLE);
                holder.relaDelete.setVisibility(View.VISIBLE);
                return true;
            }
        });

        holder.relaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder. imgDelete.setVisibility(View.GONE);
                holder.relaDelete.setVisibility(View.GONE);
            }
        });
        // Removes the stored app by its code and broadcasts ACTION_REFRESH_ACTIVITY. mDataset is
        // not changed here, so the broadcast receiver is what updates the list.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteAppInfoAppCode(mDataset.get(position).getAppCode());

                Intent intent = new Intent();
                intent.setAction(RandomCode.ACTION_REFRESH_ACTIVITY);
                context.sendBroadcast(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public static int getHeight(TextView t,int screenWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        t.measure(widthMeasureSpec, heightMeasureSpec);
        return t.getMeasuredHeight();
    }

    /**
     * Indefinite snackbar whose retry checks connectivity again. If still offline, it shows itself
     * again. If online and the app is stored, it opens the splash screen with the locally saved
     * info and broadcasts ACTION_FINISH_ACTIVITY. If online and the app is not stored, it shows a
     * dialog whose button only closes it.
     */
    private void showSnackbar(View v,final int position) {
        Snackbar snackbar = Snackbar
                .make(v, context.getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(Utilities.checkInternetConnection(context)) {
                            if ((db.isExistsAppInfo(mDataset.get(position).getAppId()))) {
                                Intent intent = new Intent(context, SplassScreen.class);
                                // Uses the copy saved in the database rather than asking the
                                // server, unlike the normal tap path.
                                intent.putExtra(SplassScreen.APP_INFO,db.getAppInfo(mDataset.get(position).getAppCode()));
                                context.startActivity(intent);

                                // Sent after starting the splash screen so receivers can close the
                                // current screen behind it.
                                Intent finishIntent = new Intent();
                                finishIntent.setAction(RandomCode.ACTION_FINISH_ACTIVITY);
                                context.sendBroadcast(finishIntent);


                            }
                            else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setMessage("Vui lòng nhập mã code");
                                alertDialogBuilder.setPositiveButton(context.getText(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                            }


                                        });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                        else
                        {
                            showSnackbar(v,position);
                        }
                    }
                });


        snackbar.setActionTextColor(Color.BLUE);


        View sbView = snackbar.getView();
        // Styles the snackbar's message through the design library's own text view id.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * With disk cache off, memory cache skipped and a random signature, every bind downloads the
     * image again. override reads the width and height fields, so it must run after
     * onBindViewHolder has set them.
     */
    private void loadImage(Context c, ImageView img, String url) {

        Glide.with(c).load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//CACHE
                .skipMemoryCache(true)//CACHE
                .signature(new StringSignature(UUID.randomUUID().toString()))//CACHE
                .override(width, height)
                .centerCrop()
                .crossFade().into(img);

    }

    /**
     * Connectivity is checked again here because the dialog is already showing. An empty appCode
     * returns without a request or a snackbar, and the progress dialog opened by the caller stays
     * up until the user cancels it.
     */
    private void actionRequestServer(final View v,final String appCode)
    {

        if(Utilities.checkInternetConnection(context)) {

            if (!TextUtils.isEmpty(appCode)) {


                if (Utilities.checkInternetConnection(context)) {
                    // Sends the app code together with the device ID from
                    // Utilities.getUserDeviceID.
                    Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(appCode, Utilities.getUserDeviceID(context));
                    call.enqueue(new Callback<ReturnResult>() {
                        @Override
                        public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                            // A missing body, for example from a non-success HTTP code, goes
                            // through onFailure. That dismisses the dialog and shows the
                            // no-connection snackbar.
                            if (response.body() == null) {
                                onFailure(new IOException("HTTP " + response.code()));
                                return;
                            }
                            // An empty result string only closes the dialog and does nothing else.
                            if (!TextUtils.isEmpty(response.body().getGetAppInfoResult())) {
                                // The result is a string that wsRef.parse turns into a
                                // ReturnResult carrying an AppModel.
                                ReturnResult returnResultAppInfo = wsRef.parse(response.body().getGetAppInfoResult(), AppModel.class);
                                // Null data is treated as a disabled app, which leads to the
                                // removal dialog below.
                                if (returnResultAppInfo.getData() != null) {
                                    AppModel appModel = (AppModel) returnResultAppInfo.getData();
                                    if (appModel != null) {
                                        progressDialog.dismiss();

                                        Intent intent = new Intent(context, SplassScreen.class);
                                        intent.putExtra(SplassScreen.APP_INFO, appModel);
                                        context.startActivity(intent);



                                        //set app code
                                        Config.APP_CODE = appModel.getAppCode();


                                        call.cancel();
                                    }

                                } else {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                    alertDialogBuilder.setMessage(context.getText(R.string.hub_app_disable));

                                    // The dialog's only button deletes the local record by code
                                    // and broadcasts a refresh, so the disabled app drops from the
                                    // list.
                                    alertDialogBuilder.setPositiveButton("Thoát",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {

                                                    db.deleteAppInfoAppCode(appCode);

                                                    Intent intent = new Intent();
                                                    intent.setAction(RandomCode.ACTION_REFRESH_ACTIVITY);
                                                    context.sendBroadcast(intent);

                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                    call.cancel();
                                }
                            } else {
                                progressDialog.dismiss();

                            }


                        }

                        // Every network error dismisses the dialog and shows the same "not
                        // connected" message, whatever the real cause.
                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            showSnackbarNoAction(v);


                        }
                    });


                } else {
                    showSnackbarNoAction(v);
                }
            }
        }
        else
        {
            showSnackbarNoAction(v);
        }
    }

    /**
     * Short snackbar with the same message and styling as showSnackbar but no retry action. It is
     * used when a server request cannot be made or fails.
     */
    private void showSnackbarNoAction(View v) {
        Snackbar snackbar = Snackbar
                .make(v, context.getText(R.string.internet_not_connected), Snackbar.LENGTH_LONG);


        snackbar.setActionTextColor(Color.BLUE);


        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }



}
