/*
 * Lists the pages of an audio book, showing each page's name, an icon for its media kind, and a
 * playing animation on the row whose position equals Cache.PosClickListPageAudioBook. Tapping a
 * row records its position in Cache, clears the saved media URL and playback position, stops the
 * media service and broadcasts Audio_Book.ACTION_REFRESH_ACTIVITY.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Widget.AVLoadingIndicatorView;

public class ListPageAudioBookAdapter extends RecyclerView.Adapter<ListPageAudioBookAdapter.DataObjectHolder> {
    /**
     * The list passed to the constructor is kept as is, not copied, so the caller's changes show
     * here.
     */
    ArrayList<PageModel> arrayListPage = new ArrayList<>();
    /**
     * Context from the constructor, used for preferences, stopping the service and sending the
     * broadcast.
     */
    Context context;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitlePage;
        ImageView imgTylePage;
        AVLoadingIndicatorView imageAnimationPlay;
        CardView cardViewItem;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtTitlePage = (TextView) itemView.findViewById(R.id.txtTilePage);
            imgTylePage = (ImageView) itemView.findViewById(R.id.imgTylePage);
            imageAnimationPlay = (AVLoadingIndicatorView) itemView.findViewById(R.id.imgAnimationPlay);
            cardViewItem = (CardView) itemView.findViewById(R.id.cvItemListPageAudioBook);
        }

        @Override
        public void onClick(View view) {
        }

    }

    public ListPageAudioBookAdapter(Context c, ArrayList<PageModel> arrPage) {
        this.context = c;
        this.arrayListPage = arrPage;
        // Opens the same "MyFileRef" preferences file the tap handler writes to.
        sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_list_page_audio_book, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        holder.txtTitlePage.setText(arrayListPage.get(position).getPageName());
        // The icon is chosen in order: YouTube first, then MP4, then audio URL. A page matching
        // none shows no icon.
        if(!TextUtils.isEmpty(arrayListPage.get(position).getMediaType()) && arrayListPage.get(position).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)){
            holder.imgTylePage.setImageResource(R.drawable.ic_youtube_audio_book);
        }else if(!TextUtils.isEmpty(arrayListPage.get(position).getMediaType()) && arrayListPage.get(position).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)){
            holder.imgTylePage.setImageResource(R.drawable.ic_mp4);
        }else if(!TextUtils.isEmpty(arrayListPage.get(position).getAudioUrl())) {
            holder.imgTylePage.setImageResource(R.drawable.ic_mp3);
        }else {
            holder.imgTylePage.setImageDrawable(null);
        }
        // Only the row at the stored position shows the animation. This adapter calls no notify
        // method after a tap, so the animation moves only when rows are bound again.
        if (position == Cache.PosClickListPageAudioBook) {
            holder.imageAnimationPlay.setVisibility(View.VISIBLE);
        } else {
            holder.imageAnimationPlay.setVisibility(View.GONE);
        }
        holder.cardViewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes the playing row.
                Cache.playNotifycation = false;
                Cache.PosClickListPageAudioBook = position;
                // The saved media URL is cleared and the saved position reset to 0 before the
                // service is stopped.
                editor = sp.edit();
                editor.putString(Cache.MEDIA_URL, "");
                editor.putInt(Cache.CURRENT_DURATION, 0);
                editor.apply();
                Intent intentServiceStop = new Intent(context, Media_Player_Service_HubApp.class);
                context.stopService(intentServiceStop);
                // The broadcast runs after the service stop call, leaving the next step to
                // whatever receives ACTION_REFRESH_ACTIVITY.
                Intent intent = new Intent();
                intent.setAction(Audio_Book.ACTION_REFRESH_ACTIVITY);
                context.sendBroadcast(intent);


            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListPage.size();
    }
}
