/*
 * Pages through cross-sell promotions in a ViewPager, one inflated page per asset showing a single
 * promotional image. Each page view is added to the container on creation, removed on destruction,
 * and used as its own page key. Any data change makes every page be rebuilt.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CrossSellAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrossSellAdapter extends PagerAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Starts empty so the pager shows no pages until updateCrossSells supplies assets.
     */
    private ArrayList<CrossSellAsset> mCrossSellAssets = new ArrayList<>();

    public CrossSellAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCrossSellAssets.size();
    }

    public CrossSellAsset getCrossSellAssetAtPosition(int position) {
        Debug.v();

        return mCrossSellAssets.get(position);
    }

    /**
     * POSITION_NONE makes the pager treat every existing page as gone after notifyDataSetChanged,
     * so all pages are recreated from the new list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The returned view is the page key, which isViewFromObject then matches by identity.
     */
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Debug.v();

        CrossSellAsset crossSellAsset = mCrossSellAssets.get(position);

        View view = mLayoutInflater.inflate(R.layout.cross_sell_view, container, false);

        ImageView promoImageView = (ImageView) view.findViewById(R.id.promo_image);

        // Load the promotional image via Picasso.

        Picasso.get().cancelRequest(promoImageView);
        // The image starts blank, so a page whose asset has an empty image URL stays empty.
        promoImageView.setImageDrawable(null);
        String appPromotionalImageUrlString = crossSellAsset.getAppPromotionalImageUrl();
        if (!TextUtils.isEmpty(appPromotionalImageUrlString)) {
            appPromotionalImageUrlString = Utils.getImagePathWithUrlAsDefault(mContext, appPromotionalImageUrlString);
            // A height of 0 tells Picasso to scale to the screen width while keeping the image's
            // aspect ratio.
            Picasso.get()
                    .load(appPromotionalImageUrlString)
                    .resize(mContext.getResources().getDisplayMetrics().widthPixels, 0)
                    .into(promoImageView);
        }

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Keeps the given list itself rather than a copy, then rebuilds every page.
     */
    public void updateCrossSells(@NonNull ArrayList<CrossSellAsset> crossSellAssets) {
        Debug.v();

        mCrossSellAssets = crossSellAssets;
        notifyDataSetChanged();
    }
}
