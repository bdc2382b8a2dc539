/*
 * Builds a wrapping row of association views for one asset from a list of associables. It keeps
 * only those whose A-context matches the given asset id and whose display type is null or
 * "button_after", then sorts them by association order. Humankit attachments become a thumbnail
 * card with a lock overlay for unpurchased items, but only when the Humankit helper reports it is
 * available. Every other kept associable becomes a plain button. A click opens the media or
 * association first and then tells the optional listener. The container hides itself when no child
 * view was added.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class AssetAssociationFlexboxLayout extends FlexboxLayout {
    /**
     * Callback fired after a child's own click action has run, with the associable that was
     * tapped.
     */
    public interface AssetAssociableClickedListener {
        void onAssetAssociableClicked(AssetAssociable assetAssociable);
    }

    public AssetAssociationFlexboxLayout(Context context) {
        super(context);
        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Debug.v();
    }

    /**
     * Rebuilds the whole row on each call. assetId is compared case-insensitively, and parentId is
     * only used to tag audio/video attachments' source properties.
     */
    public void setAssociations(@NonNull ArrayList<AssetAssociable> assetAssociables, @NonNull String assetId, int parentId, @Nullable AssetAssociableClickedListener listener) {
        Debug.v();

        // Clears the children from any previous call so repeated calls do not stack duplicate
        // views.
        removeAllViews();

        // Filter asset associables
        ArrayList<AssetAssociable> buttonAfters = new ArrayList<>();

        for (AssetAssociable assetAssociable : assetAssociables) {
            String assetAContext = assetAssociable.getAssetAssociationAssetAContext();
            String displayType = assetAssociable.getAssetAssociationDisplayType();

            // Passing null in the search list makes a null display type match, so associables with
            // no display type are treated as "button_after". A null A-context never matches,
            // because equalsIgnoreCase(null) returns false.
            if (assetId.equalsIgnoreCase(assetAContext) && StringUtils.equalsAnyIgnoreCase(displayType, null, "button_after")) {
                buttonAfters.add(assetAssociable);
            }
        }

        // List.sort is stable, so associables with equal order values keep their input order.
        buttonAfters.sort(Comparator.comparingInt(AssetAssociable::getAssetAssociationOrder));

        for (AssetAssociable assetAssociable : buttonAfters) {
            Debug.v("assetAssociable: %s", assetAssociable);

            View assetAssociableView;

            // The instanceof check comes before the cast, so non-attachment associables go
            // straight to the button branch.
            if (assetAssociable instanceof AttachmentAsset && MediaHelper.isMediaTypeHumankit(((AttachmentAsset)assetAssociable).getContentContentType())) {
                Debug.v("humankitAttachment: %s", assetAssociable);

                // When Humankit is not available, no view is added for this associable at all, so
                // it silently drops out of the row.
                if (HKHelper.getInstance().isHKAvailable()) {
                    // Inflated with attachToRoot false so this layout's params are applied, but
                    // the view is only added at the end of this branch once it is fully set up.
                    assetAssociableView = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_humankit, this, false);

                    //-- humankit preview

                    View humankitPreviewHolder = assetAssociableView.findViewById(R.id.image_preview_holder);
                    humankitPreviewHolder.setVisibility(View.VISIBLE);
                    // Starts the media attachment first, then notifies the listener.
                    humankitPreviewHolder.setOnClickListener(view -> {
                        AttachmentAsset attachment = (AttachmentAsset)assetAssociable;

                        MediaHelper.startMediaAttachments(getContext(), attachment, null);

                        if (listener != null) {
                            listener.onAssetAssociableClicked(assetAssociable);
                        }
                    });

                    TextView buttonInteractTextView = humankitPreviewHolder.findViewById(R.id.button_interact);
                    buttonInteractTextView.setText(assetAssociable.getAssetAssociationButtonText());

                    AttachmentAsset attachmentAsset = (AttachmentAsset)assetAssociable;
                    String humankitPreviewUrl = attachmentAsset.getContentMetaAsHumankit().getContentThumbnailUrl();
                    ImageView humankitThumbnailImageView = humankitPreviewHolder.findViewById(R.id.image);

                    // The default thumbnail is set first so the card still shows an image when the
                    // preview URL is empty and Picasso is never called.
                    humankitThumbnailImageView.setImageResource(R.drawable.media_humankit_thumb);

                    if (!TextUtils.isEmpty(humankitPreviewUrl)) {
                        Picasso.get()
                                .load(humankitPreviewUrl)
                                .placeholder(R.drawable.media_humankit_thumb)
                                .into(humankitThumbnailImageView);
                    }

                    //-- lock

                    boolean locked = !PurchaseOrderHelper.getInstance(getContext()).getPurchaseData().purchasedAttachmentsIds.contains(attachmentAsset.getId());

                    Debug.v("locked: %b", locked);

                    // locked is true whenever the attachment id is absent from the purchased
                    // attachment ids. Only then is the overlay made visible and filled in.
                    if (locked) {
                        View lockView = assetAssociableView.findViewById(R.id.humankit_overlay_lock);
                        lockView.setVisibility(View.VISIBLE);

                        TextView titleTextView = lockView.findViewById(R.id.card_overlay_lock_title);
                        titleTextView.setText(R.string.model_locked);

                        TextView descriptionTextView = lockView.findViewById(R.id.card_overlay_lock_message);
                        descriptionTextView.setText(R.string.access_models_when_you_purchase_subscription_access);

                        Button unlockButton = lockView.findViewById(R.id.card_overlay_lock_button);
                        // A trial period above zero shows the start-trial label; zero or less
                        // shows the subscribe label.
                        unlockButton.setText(App.getInstance(getContext()).getSubscriptionTrialPeriod() > 0 ? R.string.start_trial_now : R.string.subscribe_now);

                        // The upgrade screen receives the locked-Humankit source string and the
                        // asset id converted to a string.
                        unlockButton.setOnClickListener(v -> FragmentFactory.showUpgradeScreen(getContext(), getContext().getString(R.string.property_upgrade_screen_source_locked_humankit), String.valueOf(assetAssociable.getAssetId())));
                        unlockButton.setContentDescription(getContext().getString(R.string.property_upgrade_screen_source_locked_humankit));
                    }

                    addView(assetAssociableView);
                }
            } else {
                assetAssociableView = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_button, this, false);

                // Audio/video attachments get the parent id and the asset-association type put
                // into the map returned by getSourceProperties before their button is built.
                if (assetAssociable instanceof AttachmentAsset && MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset)assetAssociable)) {
                    HashMap<String, String> sourceProperties = ((AttachmentAsset)assetAssociable).getSourceProperties();
                    sourceProperties.put(getContext().getString(R.string.property_av_resource_id), String.valueOf(parentId));
                    sourceProperties.put(getContext().getString(R.string.property_av_resource_type), getContext().getString(R.string.value_asset_association));
                }

                //-- button

                Button associationButton = assetAssociableView.findViewById(R.id.button);
                associationButton.setText(assetAssociable.getAssetAssociationButtonText());
                // Opens the association first, then notifies the listener, the same order as the
                // Humankit card.
                associationButton.setOnClickListener(view -> {
                    Utils.openAssetAssociation(getContext(), assetAssociable);

                    if (listener != null) {
                        listener.onAssetAssociableClicked(assetAssociable);
                    }
                });

                addView(assetAssociableView);
            }
        }
        // Counts only the children added above, so an empty filter result or all-skipped Humankit
        // items hide the row.
        setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
