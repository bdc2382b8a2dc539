/*
 * Shows a fixed list of preferred-PO modal slides, each with an attachment image and two lines of
 * text. The slide list is set once in the constructor and never replaced. On bind, the slide's
 * attachment is loaded, turned into a preview URL and fetched with Picasso. A bundled upgrade
 * drawable is used when there is no attachment or no URL.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.PreferredPOConfig;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.SlideHolder> {

    private final Context mContext;
    /**
     * May be null, which getItemCount reports as zero slides.
     */
    private final List<PreferredPOConfig.Slide> mSlides;

    public PreferredPoModalSlidesAdapter(@NonNull Context context, List<PreferredPOConfig.Slide> slides) {
        mContext = context;
        mSlides = slides;
    }

    @Override
    public int getItemCount() {
        return mSlides != null ? mSlides.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlideHolder(LayoutInflater.from(mContext).inflate(R.layout.preferred_po_modal_slide, parent, false));
    }

    class SlideHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView attachmentImage;
        TextView line1, line2;

        SlideHolder(View view) {
            super(view);

            attachmentImage = view.findViewById(R.id.attachment_image);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
        }

        @Override
        public void bind() {
            PreferredPOConfig.Slide slide = mSlides.get(getBindingAdapterPosition());

            // Cleared first so a recycled view does not keep the previous slide's picture while a
            // new one loads.
            attachmentImage.setImageDrawable(null);

            String imageUrl = null;
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, slide.attachmentId);
            if (attachmentAsset != null) {
                // The URL is set only when the attachment loads, so a non-empty URL below implies
                // attachmentAsset is not null.
                imageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 0);
            }

            // Cancels any load still pending for this reused view, so an earlier request cannot
            // overwrite the image chosen below.
            Picasso.get().cancelRequest(attachmentImage);
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.get()
                        .load(imageUrl)
                        .into(attachmentImage);

                attachmentImage.setContentDescription("Attachment Id: " + attachmentAsset.getId());
            } else {
                // Without a URL, the bundled upgrade drawable is shown and described as a default
                // image.
                attachmentImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mastery_preferred_upgrade));
                attachmentImage.setContentDescription("Default Image");
            }

            line1.setText(slide.slideLine1Text);
            line2.setText(slide.slideLine2Text);
        }
    }
}
