/*
 * Shows each marquee asset as one slide built from the marquee_slide_item layout, with an icon,
 * title, large image and HTML-formatted description. The list passed to the constructor is kept by
 * reference. onBindViewHolder fills a recycled SlideHolder from the asset at that position,
 * loading both images through Picasso.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CatalogMarqueeAdapter extends RecyclerView.Adapter<CatalogMarqueeAdapter.SlideHolder> {

    Context mContext;
    /**
     * Kept by reference; getItemCount reads its size directly, so it must not be null.
     */
    ArrayList<CatalogPageMarqueeAsset> mMarqueeAssets;

    public CatalogMarqueeAdapter(@NonNull Context context, @NonNull ArrayList<CatalogPageMarqueeAsset> marqueeAssets) {
        mContext = context;
        mMarqueeAssets = marqueeAssets;
        Debug.v("mMarqueeAssets: %s", marqueeAssets);
    }

    @Override
    public int getItemCount() {
        return mMarqueeAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
        CatalogPageMarqueeAsset asset = mMarqueeAssets.get(position);

        // Cancelling the old request and clearing the drawable keeps a recycled slide from
        // showing, or later receiving, another slide's icon; an empty URL leaves the icon blank.
        Picasso.get().cancelRequest(holder.icon);
        holder.icon.setImageDrawable(null);

        if (!TextUtils.isEmpty(asset.getIconUrl())) {
            Picasso.get().load(asset.getIconUrl())
                    .into(holder.icon);
        }

        holder.title.setText(asset.getTitle());

        // Same reset for the main image before its own load.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageDrawable(null);

        if (!TextUtils.isEmpty(asset.getImageUrl())) {
            Picasso.get().load(asset.getImageUrl())
                    .into(holder.image);
        }

        // A null description is shown as empty text rather than passed to Html.fromHtml.
        holder.description.setText(Html.fromHtml(asset.getDescription() != null ? asset.getDescription() : "", Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    @NonNull
    public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.marquee_slide_item, parent, false);
        return new SlideHolder(view);
    }

    /**
     * Looks up the four views once so that each rebind only sets content.
     */
    static class SlideHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        ImageView image;
        TextView description;

        public SlideHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            description = itemView.findViewById(R.id.description);
        }

    }

}
