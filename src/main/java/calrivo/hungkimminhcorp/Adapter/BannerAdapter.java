/*
 * Feeds a ViewPager one full-size, center-cropped ImageView per banner, in list order. The pager
 * asks for each page when it needs it. Glide loads the page's image with both source and result
 * cached on disk, and the view is added to the container. destroyItem clears any pending Glide
 * load before removing the view. A tap sends an ACTION_VIEW intent for the banner's link, and
 * nothing happens if no app can open it.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppBannerModel;

/**
 * The banners at the top of a book grid: one image a page; a tap opens the banner's link.
 */
public class BannerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<AppBannerModel> arrBanner;

    public BannerAdapter(Context context, ArrayList<AppBannerModel> arrBanner) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 and the pager shows no pages
        // instead of throwing.
        this.arrBanner = arrBanner != null ? arrBanner : new ArrayList<AppBannerModel>();
    }

    @Override
    public int getCount() {
        return arrBanner.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AppBannerModel banner = arrBanner.get(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With no image URL the page stays blank but still responds to taps.
        if (!TextUtils.isEmpty(banner.getImageUrl())) {
            Glide.with(context).load(banner.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().crossFade().into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(v.getContext(), banner.getLinkUrl());
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Cancels any load still aimed at this view, so a late result does not land on a view that
        // has left the pager.
        Glide.clear(view);
        container.removeView(view);
    }

    private static void openLink(Context context, String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
