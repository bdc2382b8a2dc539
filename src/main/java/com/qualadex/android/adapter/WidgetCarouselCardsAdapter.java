package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The {@link RecyclerView.Adapter} for dashboard carousel cards.
 */
public class WidgetCarouselCardsAdapter extends RecyclerView.Adapter<WidgetCarouselCardsAdapter.ViewHolder> {
    /**
     * Caches the card's child views. mCardColor may be null when the inflated layout has no
     * card_color view, so binding checks it before use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        View mCardColor;
        @NonNull
        CardView mCardView;
        @NonNull
        ImageView mImage;
        @NonNull
        ImageView mLock;
        @NonNull
        TextView mSubtitle;
        @NonNull
        TextView mTitle;

        ViewHolder(View itemView) {
            super(itemView);

            mCardView = itemView.findViewById(R.id.card_view);
            mTitle = itemView.findViewById(R.id.title);
            mSubtitle = itemView.findViewById(R.id.subtitle);
            mLock = itemView.findViewById(R.id.img_lock);
            mImage = itemView.findViewById(R.id.image);
            mCardColor = itemView.findViewById(R.id.card_color);
        }
    }

    /**
     * Represents the number of lines for the carousel card's title.
     */
    private static final int NUM_OF_LINES_1 = 1; // used when only 1 card is displayed
    private static final int NUM_OF_LINES_3 = 3; // used when multiple cards are displayed

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final NavigationItemAsset mNavigationItemAsset;

    /**
     * Never null after construction; a missing bundle list is replaced with an empty one so
     * getItemCount and binding need no null checks.
     */
    private ArrayList<NavigationItemAsset> mData;
    private int mCardWidth;
    private float mCardTileFontSize;
    private int mNumberOfLines;
    private int mTextHorizontalGravity;

    /**
     * Creates a new instance with the specified parameters.
     *
     * @param context              the {@link Context} (must not be {@code null})
     * @param inflater             the {@link LayoutInflater} (must not be {@code null})
     * @param navigationItemAsset  the {@link NavigationItemAsset} that contains the cards (must not be {@code null})
     */
    public WidgetCarouselCardsAdapter(@NonNull final Context context, @NonNull final LayoutInflater inflater,
                                      @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mLayoutInflater = inflater;
        mNavigationItemAsset = navigationItemAsset;

        // The cards come from the parent item's extra bundle under "extra_widget_carousel_cards".
        mData = mNavigationItemAsset.getExtraBundle().getParcelableArrayList("extra_widget_carousel_cards");
        if (mData == null) {
            mData = new ArrayList<>();
        }

        // Figure out the card title font size.
        mCardTileFontSize = context.getResources().getDimension(R.dimen.text_size_16) /
                context.getResources().getDisplayMetrics().density;
        // The default is the text_size_16 dimension converted from pixels back to
        // density-independent units, because TextView.setTextSize(float) takes SP. For example, 48
        // px at density 3.0 gives 16. A product variable, if set, replaces it.
        mCardTileFontSize = AssetHelper.loadProductVar(context, context.getString(R.string.card_title_font_size),
                mCardTileFontSize);

        Debug.v("cardTitleFontSize: %s", mCardTileFontSize);

        // Must run after mData and the font size are set, because the width measurement reads
        // both.
        calculateCardSize();
    }

    /**
     * Calculates the number of title lines on the card and the card width.
     */
    private void calculateCardSize() {
        Debug.v();

        // A custom quiz always uses the multi-card layout, even with one card. An empty list also
        // takes this branch, because the test is count != 1.
        if ("custom_quiz".equals(mNavigationItemAsset.getNavigationDestination()) ||
                (getItemCount() != 1)) { // more than 1 card
            mNumberOfLines = NUM_OF_LINES_3;
            mTextHorizontalGravity = Gravity.START;
            // The dimension sets the minimum width. Words wider than it widen every card, then
            // padding is added on both sides. For example, base 150 px, widest word 180 px and
            // padding 8 px give 180 + 16 = 196 px.
            mCardWidth = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_card_width);

            // Create the new text view already padded and text sized.
            final TextView textView = (TextView) mLayoutInflater.inflate(R.layout.carousel_card_title,
                    null, false);
            // The text size is applied before measuring so the word widths match how titles are
            // drawn in onBindViewHolder.
            textView.setTextSize(mCardTileFontSize);

            // Loop through each of the words in the label and determine the max width of a word.
            for (NavigationItemAsset navigationItemAsset : mData) {
                // Make sure a proper label name exists.
                final String label = navigationItemAsset.getName();
                if (label != null) {
                    // Scanner splits the label on whitespace, so each word is measured whole and
                    // the card is never narrower than its longest word.
                    final Scanner scanner = new Scanner(label);
                    while (scanner.hasNext()) {
                        final String word = scanner.next();

                        final Rect bounds = new Rect();
                        final TextPaint paint = textView.getPaint();
                        paint.getTextBounds(word, 0, word.length(), bounds);

                        mCardWidth = Math.max(mCardWidth, bounds.width());
                    }
                }
            }

            // Add the horizontal padding to the card width of the text.
            mCardWidth += mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_mid_small) * 2;
        } else { // a single card
            mNumberOfLines = NUM_OF_LINES_1;
            mTextHorizontalGravity = Gravity.CENTER_HORIZONTAL;
            // One card spans the screen minus the global padding on each side. For example, 1080
            // px wide with 16 px padding gives 1080 - 32 = 1048 px.
            mCardWidth = mContext.getResources().getDisplayMetrics().widthPixels -
                    mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2; // must be match_parent's width
        }

        Debug.v("numberOfLines: %d, cardMinWidth: %d", mNumberOfLines, mCardWidth);
    }

    /**
     * Opens the asset pager for the specified collection of {@link BaseAsset} objects.
     *
     * @param data         the collection of {@link BaseAsset} objects to display (must not be {@code null})
     * @param selectedItem the selected item's index
     */
    private void openAssetPager(@NonNull final ArrayList<? extends BaseAsset> data, final int selectedItem) {
        Debug.v();

        // The meter's total is the number of assets, and its index marks where the pager opens.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, data.size(), 0, 0, 0, false, 0);
        progressMeterData.setIndex(selectedItem);

        // mContext must be an Activity here, or this cast throws.
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, data, progressMeterData);
    }

    /**
     * Opens the media attachments of all purchased cards, starting with the selected card's attachment.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} for the selected card (must not be {@code null})
     */
    private void startAttachments(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        final AttachmentAsset selectedAttachmentAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");

        // Only purchased cards contribute attachments, in mData order. A card whose bundle lacks
        // the asset adds whatever getParcelable returns.
        final ArrayList<AttachmentAsset> filteredAttachments = new ArrayList<>();
        for (final NavigationItemAsset data : mData) {
            if (data.isPurchased()) {
                final AttachmentAsset attachmentAsset = data.getExtraBundle().getParcelable("key_extra_bundle_asset");
                filteredAttachments.add(attachmentAsset);
            }
        }

        MediaHelper.startMediaAttachments(mContext, selectedAttachmentAsset, filteredAttachments);
    }

    /**
     * Opens the unanswered flashcards of the selected card's categories.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} for the selected card (must not be {@code null})
     */
    private void startFlashcards(@NonNull final NavigationItemAsset navigationItemAsset) {
        // Set the flashcards for the selected carousel item.
        Debug.v("Category ids: %s", Arrays.toString((int[]) navigationItemAsset.getExtraBundle().getIntArray("extra_widget_carousel_category_ids")));

        final ArrayList<FlashcardAsset> data = new ArrayList<>();
        final int[] categoryIds = navigationItemAsset.getExtraBundle().getIntArray("extra_widget_carousel_category_ids");
        // Without category ids the list stays empty and the snackbar branch below runs.
        if (categoryIds != null) {
            for (final int categoryId : categoryIds) {
                final List<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, null, categoryId, FlashcardStatus.getInstance(mContext).unanswered, true);
                data.addAll(flashcardAssets);
            }
        }
        // If nothing is left unanswered, the flashcard screen is not opened. The message appears
        // only when the BaseActivity has a coordinator layout; otherwise the click does nothing
        // visible.
        if (data.size() == 0) {
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ((BaseActivity) mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.answered_all_questions_in_category_with_filters,
                        Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // Randomize the flashcards before opening them.
        final ArrayList<FlashcardAsset> randomizedFlashcards = Utils.randomizeFlashcards(mContext, data);

        // The flashcards are shuffled by Utils.randomizeFlashcards before this call, so the screen
        // receives them in random order.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, randomizedFlashcards);
    }

    /**
     * Opens the screen for the specified {@link NavigationItemAsset}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} (must not be {@code null})
     */
    private void startNavigationItem(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Opens the asset pager for the selected {@link TopicAsset}, or opens the navigation item
     * if the selected topic is a reference topic.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} for the selected card (must not be {@code null})
     */
    private void startSingleTopic(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        final TopicAsset topicAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
        Debug.v("topic: %s", topicAsset);

        // A card with no topic in its bundle does nothing on click.
        if (topicAsset != null) {
            // Reference topics open as a navigation item, not in the asset pager.
            if ("Reference".equalsIgnoreCase(topicAsset.getTopicType())) {
                startNavigationItem(navigationItemAsset);
            } else {
                // Browse the single topic.
                final ArrayList<TopicAsset> topicAssets = new ArrayList<>();
                topicAssets.add(topicAsset);

                openAssetPager(topicAssets, 0);
            }
        }
    }

    /**
     * Opens the asset pager for all purchased non-reference topics, or opens the navigation item
     * if the selected topic is a reference topic.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} for the selected card (must not be {@code null})
     */
    private void startTopics(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        final TopicAsset selectedTopicAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
        // A card with no topic in its bundle does nothing on click.
        if (selectedTopicAsset != null) {
            if ("Reference".equalsIgnoreCase(selectedTopicAsset.getTopicType())) {
                startNavigationItem(navigationItemAsset);
            } else {
                // Build a custom list of topics specific to the carousel items.
                final ArrayList<TopicAsset> filteredTopics = new ArrayList<>();
                // Keeps purchased, non-reference topics in mData order so the pager sequence
                // follows the carousel order.
                for (final NavigationItemAsset data : mData) {
                    if (data.isPurchased()) {
                        final TopicAsset topicAsset = data.getExtraBundle().getParcelable("key_extra_bundle_asset");
                        if (!"Reference".equalsIgnoreCase(topicAsset.getTopicType())) {
                            filteredTopics.add(topicAsset);
                        }
                    }
                }

                // With no eligible topics the pager is not opened, and a toast is shown instead.
                if (filteredTopics.size() > 0) {
                    openAssetPager(filteredTopics, filteredTopics.indexOf(selectedTopicAsset));
                } else {
                    Toast.makeText(mContext, R.string.could_not_display_items, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts the upgrade screen for the provided {@link NavigationItemAsset}.
     *
     * @param context             the {@link Context} (must not be {@code null})
     * @param navigationItemAsset the {@link NavigationItemAsset} (must not be {@code null})
     */
    private void startUpgradeScreen(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        // Stays empty unless the destination is a plain practice question; in that case it carries
        // the category name and item count.
        final Bundle configInfo = new Bundle();

        final String destinationType = navigationItemAsset.getExtraBundle().getString(context.getString(R.string.property_destination_type));
        if (NavigationDestination.isPlainPracticeQuestion(destinationType)) {
            configInfo.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_question_category);
            configInfo.putInt("key_extra_preferred_po_config_category_item_count", navigationItemAsset.getExtraBundle().getInt(context.getString(R.string.property_item_count)));
            configInfo.putString("key_extra_preferred_po_config_category_name", navigationItemAsset.getName());
        }

        // The source type string from the bundle is passed through to the upgrade screen.
        FragmentFactory.showUpgradeScreen(mContext, (BaseAsset) navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset"),
                navigationItemAsset.getExtraBundle().getString(context.getString(R.string.property_source_type)), null,
                configInfo);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Triggers an UI update of the adapter, re-calculating the card's size.
     */
    public void updateAdapter() {
        Debug.v();

        // The size is recalculated before notifying, because binding reads mCardWidth,
        // mNumberOfLines and the gravity.
        calculateCardSize();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Every view state set below is reset on each bind, because RecyclerView reuses holders
        // from other positions.
        final NavigationItemAsset navigationItemAsset = mData.get(position);

        // Update the card's width.
        holder.mCardView.getLayoutParams().width = mCardWidth;

        // Update the card image to fill the card view.
        if (holder.mImage != null) {
            // The image's minimum width matches the card so it fills the card horizontally.
            holder.mImage.setMinimumWidth(mCardWidth);

            // Cancelling and clearing first stops a pending load from a previous item from landing
            // in this recycled view. A card with no CategoryAsset image is left blank.
            Picasso.get().cancelRequest(holder.mImage);
            holder.mImage.setImageDrawable(null);

            final Object bundleAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
            final String smallImageUrl = bundleAsset instanceof CategoryAsset ? ((CategoryAsset) bundleAsset).getSmallImageUrl() : null;
            if (!TextUtils.isEmpty(smallImageUrl)) {
                final String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, smallImageUrl);
                // A height of 0 in Picasso's resize keeps the image's aspect ratio at the card
                // width.
                Picasso.get().load(imagePath).resize(mCardWidth, 0).into(holder.mImage);
            }
        }

        // Show the subtitle (description) if one is provided.
        if (holder.mSubtitle != null) {
            final String subtitle = navigationItemAsset.getExtraBundle().getString("extra_widget_carousel_description");
            // The text is cleared as well as hidden so a recycled holder keeps no earlier
            // subtitle.
            if (TextUtils.isEmpty(subtitle)) {
                holder.mSubtitle.setVisibility(View.GONE);
                holder.mSubtitle.setText(null);
            } else {
                holder.mSubtitle.setGravity(mTextHorizontalGravity | Gravity.CENTER_VERTICAL);
                holder.mSubtitle.setVisibility(View.VISIBLE);

                final Spanned html = Html.fromHtml(subtitle, Html.FROM_HTML_MODE_COMPACT);

                holder.mSubtitle.setText(html);
            }
        }

        // Color the card based on the navigation item's color.
        if (holder.mCardColor != null) {
            // The color comes from the parent navigation item, so every card in the carousel gets
            // the same color.
            holder.mCardColor.setBackgroundColor(Utils.getNavigationItemColor(mContext, mNavigationItemAsset));
        }

        // Update the title's lines, gravity and text size.
        holder.mTitle.setLines(mNumberOfLines);
        // The title keeps a fixed line count (1 or 3) and sits at the bottom, so titles align
        // across cards.
        holder.mTitle.setGravity(mTextHorizontalGravity | Gravity.BOTTOM);
        holder.mTitle.setTextSize(mCardTileFontSize);

        // Set the title for the item.
        holder.mTitle.setText(navigationItemAsset.getName());

        // Show or hide the lock view if the user has not purchased this item.
        holder.mLock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

        // Set the click event for the item.
        holder.itemView.setOnClickListener((view) -> {
            final String navigationDestination = navigationItemAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            // The destination must not be null, because a switch on a null String throws. Unknown
            // values fall through to a generic navigation item.
            switch (navigationDestination) {
                case "attachment":
                    // View the attachment.
                    startAttachments(navigationItemAsset);
                    break;
                case "terminology":
                case "flashcards":
                    // View or flip through flashcards.
                    startFlashcards(navigationItemAsset);
                    break;
                case "upgrade":
                case "upgrade_subscription":
                    // View other in-store purchases.
                    startUpgradeScreen(mContext, navigationItemAsset);
                    break;
                case "topic":
                    // Whether a topic opens alone or with its siblings depends on the parent's
                    // destination, not on the card's.
                    if ("topics".equals(mNavigationItemAsset.getNavigationDestination())) {
                        // Browse multiple topics.
                        startTopics(navigationItemAsset);
                    } else {
                        // Browse a single topic.
                        startSingleTopic(navigationItemAsset);
                    }
                    break;
                default:
                    // View created custom Navigation Item.
                    startNavigationItem(navigationItemAsset);
                    break;
            }
        });

        // Set the content descriptions of the card and its lock image for accessibility.
        holder.itemView.setContentDescription(mContext.getString(R.string.card_x, navigationItemAsset.getName()));
        holder.mLock.setContentDescription(mContext.getString(R.string.card_lock_x, navigationItemAsset.getName()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Create a new view, which defines the UI of the list item.
        final View view = mLayoutInflater.inflate(R.layout.carousel_card_view, parent, false);

        // The layout is inflated with attachToRoot false because RecyclerView adds item views
        // itself.
        return new ViewHolder(view);
    }
}
