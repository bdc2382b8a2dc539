/*
 * Shows a list of search or bookmark results in a RecyclerView, picking one of several row holders
 * from the navigation destination and, for bookmarks, from each asset's own class. Every holder
 * reads its asset from the shared NavigationItemAsset by binding position, renders the text with
 * the search query in bold through setContent, and dims locked rows through setLockedItem. Taps
 * open the asset or the upgrade screen, record a recent search through saveSearch when it came
 * from the search box, and always end in sendAnalytics. An extra Suggest Topic row is added as the
 * last position when a suggest URL was loaded.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.viewholder.SuggestTopicHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; each maps to
     * one holder class.
     */
    private static final int GENERIC_ITEM = 0;
    private static final int TOPIC_ITEM = 2;
    private static final int CATEGORY_ITEM = 3;
    private static final int ATTACHMENT_ITEM = 4;
    private static final int SUGGEST_TOPIC_ITEM = 5;

    /**
     * Used for inflation, resources and helper calls, and cast to Activity when a tap opens a
     * fragment, so it must be an Activity for those taps to work.
     */
    @NonNull private final Context mContext;
    /**
     * Holds the result assets, the destination string and the extra bundle (search query, source)
     * that drive type selection, highlighting and saving.
     */
    @NonNull private final NavigationItemAsset mNavigationItemAsset;
    @NonNull private final LayoutInflater mLayoutInflater;

    /**
     * Non-empty only for topic destinations with a configured suggest URL; when null or empty, no
     * Suggest Topic row is added.
     */
    private String mSuggestTopicUrl;

    public SearchResultsFragmentAdapter(@NonNull final Context context,
                                        @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        // Add the Suggest Topic item, if available
        if (NavigationDestination.isTopic(navigationItemAsset.getNavigationDestination())) {
            // Loaded only when NavigationDestination.isTopic accepts the destination, so other
            // result lists never get the extra row.
            mSuggestTopicUrl = AssetHelper.loadProductVar(context, context.getString(R.string.suggest_url), null);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the Suggest Topic item; for example, 5 assets plus a URL gives 6 rows,
        // with row 5 being the suggestion and rows 0 to 4 mapping directly to asset indices.
        return mNavigationItemAsset.getAssets().size() + (!TextUtils.isEmpty(mSuggestTopicUrl) ? 1 : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        // The Suggest Topic row is checked first because its position has no matching asset, and
        // indexing the asset list with it would fail.
        final int size = getItemCount();

        // Check for Suggest Topic last item
        if (position == size - 1 && !TextUtils.isEmpty(mSuggestTopicUrl)) {
            return SUGGEST_TOPIC_ITEM;
        }

        // Check for search results, then bookmarks
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics":
                    return TOPIC_ITEM;
                case "internal_all_categories":
                    return CATEGORY_ITEM;
            }
        } else {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics":
                    return TOPIC_ITEM;
                case "topic_categories":
                    return CATEGORY_ITEM;
                case "bookmarks":
                    // Bookmark lists mix asset kinds, so the row type comes from the asset's own
                    // class; any other bookmarked class falls through to the generic row.
                    BaseAsset asset = mNavigationItemAsset.getAssets().get(position);
                    if (asset instanceof TopicAsset) {
                        return TOPIC_ITEM;
                    } else if (asset instanceof AttachmentAsset) {
                        return ATTACHMENT_ITEM;
                    }
                    break;
            }
        }

        // All other search types:
        //     NavigationDestination.FLASHCARDS
        //     NavigationDestination.ATTACHMENTS
        //     NavigationDestination.QUIZZES
        return GENERIC_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Each case must match getItemViewType, because every bind() casts the asset to the class
        // that type implies.
        switch (viewType) {
            case TOPIC_ITEM:
                return new TopicItemHolder(mLayoutInflater.inflate(R.layout.search_topic_item, parent, false));
            case CATEGORY_ITEM:
                return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.search_category_item, parent, false));
            case ATTACHMENT_ITEM:
                return new AttachmentItemHolder(mLayoutInflater.inflate(R.layout.item_card_list, parent, false));
            case SUGGEST_TOPIC_ITEM:
                return new SuggestTopicHolder(mContext, parent);
        }

        // Generic rows (flashcards, terminology, attachments, quizzes and anything unmatched)
        // share the simple list layout.
        return new ItemHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        Debug.v("ViewType: %d; position: %d", holder.getItemViewType(), position);

        // The suggestion row binds from the URL rather than an asset; all other holders implement
        // ViewHolderBinder and read their own asset.
        if (holder.getItemViewType() == SUGGEST_TOPIC_ITEM) {
            ((SuggestTopicHolder) holder).bindAsset(mContext, mSuggestTopicUrl);
        } else {
            ((ViewHolderBinder) holder).bind();
        }
    }

    /**
     * Records the tapped result as a recent search only when the list came from the search box
     * with a non-empty query, so category drills and bookmark taps are not stored.
     */
    private void saveSearch(@NonNull final SavedSearch savedSearch) {
        // Only add searches from the Search Content box
        if ("search".equals(mNavigationItemAsset.getExtraSource())
                && !TextUtils.isEmpty(mNavigationItemAsset.getExtraBundle().getString("extra_search_query"))) {
            UserHelper.addRecentSearch(mContext, savedSearch);
        }
    }

    /**
     * Sends the viewed-search-result event with owned flag, asset id and type, for locked and
     * unlocked taps alike.
     */
    private void sendAnalytics(@NonNull final BaseAsset asset) {
        Debug.v(asset);

        final HashMap<String, String> analytics = new HashMap<>();
        analytics.put(mContext.getString(R.string.property_owned), String.valueOf(asset.isPurchased()));
        analytics.put(mContext.getString(R.string.property_asset_id), String.valueOf(asset.getId()));
        analytics.put(mContext.getString(R.string.property_asset_type), asset.getType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, analytics);

        // Bookmark taps also send a second event carrying the same property map.
        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, analytics);
        }
    }

    /**
     * Converts HTML to plain trimmed text, then bolds the first case-insensitive match of the
     * search query; null input yields empty text.
     */
    private SpannableString createBoldSpan(final String string) {
        final Spanned html;
        if (string != null) {
            html = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = null;
        }

        final String trim;
        if (html != null) {
            trim = html.toString().trim();
        } else {
            trim = "";
        }

        final SpannableString spannableString = new SpannableString(trim);
        // A null query makes indexOfIgnoreCase return -1, so nothing is bolded; an empty query
        // matches at 0 and adds a zero-length span.
        final String searchQuery = mNavigationItemAsset.getExtraBundle().getString("extra_search_query");

        // Bold entire search query
        final int start = StringUtils.indexOfIgnoreCase(spannableString, searchQuery);
        if (start > -1) {
            // For example, text "Blood Pressure" with query "pressure" gives start 6 and end 14,
            // bolding "Pressure".
            final int end = start + searchQuery.length();
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    private void setContent(@Nullable final String string, @NonNull final TextView textView) {
        final SpannableString spannableString = createBoldSpan(string);
        // The text is already trimmed by createBoldSpan, so this span-preserving subsequence
        // covers the whole string and keeps the bold span.
        textView.setText(spannableString.subSequence(0, spannableString.toString().trim().length()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Purchased rows are fully opaque with the lock hidden; others are drawn at 60% alpha with the
     * lock shown.
     */
    private void setLockedItem(@NonNull final BaseAsset asset, @NonNull final View view, @NonNull final View imageView) {
        if (asset.isPurchased()) {
            view.setAlpha(1.0f);
            imageView.setVisibility(View.GONE);
        } else {
            view.setAlpha(0.6f);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bookmarked attachment row with thumbnail, metadata, bookmark toggle and lock icon.
     */
    private class AttachmentItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView bookmarkImage = itemView.findViewById(R.id.image_bookmark);
        ImageView imageView = itemView.findViewById(R.id.image);
        ProgressBar progressBar = itemView.findViewById(R.id.progress_bar);
        TextView title = itemView.findViewById(R.id.title);
        ImageView icon = itemView.findViewById(R.id.icon);
        TextView iconText = itemView.findViewById(R.id.icon_text);
        View bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
        ImageView lockIcon;

        AttachmentItemHolder(@NonNull View itemView) {
            super(itemView);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // The cast relies on getItemViewType having returned ATTACHMENT_ITEM only for
            // AttachmentAsset entries.
            final AttachmentAsset asset = (AttachmentAsset) mNavigationItemAsset.getAssets().get(getBindingAdapterPosition());

            // Reset
            title.setTypeface(title.getTypeface(), Typeface.NORMAL);

            // Name
            setContent(asset.getName(), title);

            // Image
            Picasso.get().cancelRequest(imageView);
            // Cancelling the pending request and clearing the drawable stops a recycled row from
            // showing the previous attachment's image or receiving its late load.
            imageView.setImageDrawable(null);
            final String url = MediaHelper.getMediaUrl(mContext, asset);
            if (!TextUtils.isEmpty(url)) {
                Picasso.get()
                        .load(url)
                        .into(imageView);
            }

            // Meta data
            UiHelper.renderAttachmentMetaDataListUI(mContext, asset, progressBar, iconText, icon);

            // Bookmark
            UiHelper.renderAttachmentBookmark(mContext, bookmarkHolder, bookmarkImage, asset, mNavigationItemAsset);

            // Lock
            lockIcon.setVisibility(asset.isPurchased() ? View.GONE : View.VISIBLE);

            // Taps do nothing when the attachment has no URL; otherwise purchased items open the
            // media viewer and locked ones open the upgrade screen.
            itemView.setOnClickListener(v -> {
                Debug.v();

                if (asset.getUrl() != null) {
                    if (asset.isPurchased()) {
                        MediaHelper.startMediaAttachments(mContext, asset, null);
                    } else {
                        FragmentFactory.showUpgradeScreen(mContext, null, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment),
                                String.valueOf(asset.getId()), null);
                    }
                }
            });
        }
    }

    /**
     * Category row used for topic category lists and for category hits in search results.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(@NonNull final View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Cast relies on CATEGORY_ITEM being chosen only for destinations whose assets are
            // CategoryInfo.
            final CategoryInfo categoryInfo = (CategoryInfo) mNavigationItemAsset.getAssets().get(getBindingAdapterPosition());
            final String parentNavDest = mNavigationItemAsset.getNavigationDestination();
            final CategoryTypeAsset categoryType = categoryInfo.getCategoryType();

            setContent(categoryInfo.getName(), category);

            // Lock
            setLockedItem(categoryInfo, itemView, lockIcon);

            // Status
            status.setVisibility(View.GONE);
            // The unanswered-count status appears only in a topic category list, or for a search
            // hit that itself leads to topic categories, and only when a category type exists for
            // its singular and plural names.
            if (("topic_categories".equals(parentNavDest)
                        || ("internal_all_categories".equals(parentNavDest)
                            && "topic_categories".equals(categoryInfo.getNavigationDestination())))
                    && categoryType != null) {

                final Spanned statusText = Utils.getStatusText(mContext, categoryType.getDisplayNameSingular(),
                        categoryType.getDisplayNamePlural(), categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal);
                status.setText(statusText);
                status.setVisibility(View.VISIBLE);
            }

            // In a topic category list the tap just opens the category; a search hit builds a
            // SavedSearch, fills its target through onClickTopicCategory, and then saves it, so
            // the fill must happen before saveSearch.
            itemView.setOnClickListener(v -> {
                Debug.v();

                switch (parentNavDest) {
                    case "topic_categories":
                        onClickTopicCategory(categoryInfo, null);
                        break;
                    case "internal_all_categories":
                        final SavedSearch savedSearch = new SavedSearch(categoryInfo.getId());
                        // The saved name is the displayed, query-highlighted text converted back
                        // to a plain string.
                        savedSearch.name = category.getText().toString();

                        // Opening matching category
                        if ("topic_categories".equals(categoryInfo.getNavigationDestination())) {
                            onClickTopicCategory(categoryInfo, savedSearch);
                        }

                        saveSearch(savedSearch);
                        break;
                }

                sendAnalytics(categoryInfo);
            });
        }

        /**
         * Opens either a nested category list or the topics list for the category, filtered by the
         * category id placed in the new extra bundle, and fills in the optional saved search with
         * the same target.
         */
        private void onClickTopicCategory(@NonNull final CategoryInfo categoryInfo, @Nullable final SavedSearch savedSearch) {
            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.getExtraBundle().putInt("extra_search_category_id", categoryInfo.getId());

            // If another category list exists, open that category list using the category type id
            if (categoryInfo.subcategoryInfos.size() != 0) {
                navigationItemAsset.setNavigationDestination("topic_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (savedSearch != null) {
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topic_categories";
                }
            } else {
                // A leaf category opens its topics directly; the saved search keeps its original
                // id and records only the category and destination.
                navigationItemAsset.setNavigationDestination("topics");

                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topics";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    /**
     * Generic row for flashcard, terminology, attachment and quiz results, with an optional
     * thumbnail and lock icon.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull final View itemView) {
            super(itemView);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            BaseAsset asset = mNavigationItemAsset.getAssets().get(getBindingAdapterPosition());

            String contentString = null;

            // Update PURCHASED
            if (asset instanceof FlashcardAsset) {
                // Flashcard ownership is refreshed from PurchaseOrderHelper on every bind and
                // written back to the asset, so the lock state and the later tap both see the
                // current value.
                final boolean purchased = PurchaseOrderHelper.getInstance(mContext).isFlashcardIdPurchased(mContext, asset.getId());
                asset.setPurchased(purchased);
            }

            // Reset Media
            Picasso.get().cancelRequest(mediaThumbnail);
            // The thumbnail starts hidden and becomes visible only when Picasso succeeds; a failed
            // or absent URL leaves it hidden.
            mediaThumbnail.setVisibility(View.GONE);

            // An asset whose class does not fit the destination leaves contentString null, which
            // renders as empty text.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "terminology":
                case "flashcards":
                    if (asset instanceof FlashcardAsset) {
                        final FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                        contentString = flashcardAsset.getQuestion();
                    }
                    break;
                case "attachments":
                    if (asset instanceof AttachmentAsset) {
                        final AttachmentAsset attachmentAsset = (AttachmentAsset) asset;

                        contentString = attachmentAsset.getName();

                        final String url = MediaHelper.getMediaUrl(mContext, attachmentAsset);
                        if (!TextUtils.isEmpty(url)) {
                            Picasso.get().load(url).into(mediaThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {
                                    mediaThumbnail.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(final Exception e) {
                                    // Do nothing
                                }
                            });
                        }
                    }
                    break;
                case "quizzes":
                    if (asset instanceof CategoryAsset) {
                        final CategoryAsset categoryAsset = (CategoryAsset) asset;
                        contentString = categoryAsset.getName();
                    }
                    break;
            }

            setContent(contentString, content);
            setLockedItem(asset, itemView, lockIcon);

            // The handler re-reads the asset at tap time from the current binding position rather
            // than capturing the bound one.
            itemView.setOnClickListener(v -> handleClick(v));
        }

        private void handleClick(final View view) {
            Debug.v();
            final BaseAsset asset = mNavigationItemAsset.getAssets().get(getBindingAdapterPosition());

            // Purchased assets open their viewer and are saved as a recent search; locked ones go
            // to the upgrade screen and are not saved.
            if (asset.isPurchased()) {
                final SavedSearch savedSearch = new SavedSearch(asset.getId());
                savedSearch.name = content.getText().toString();

                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "terminology":
                        startAssetInPager(asset);
                        // Terminology and flashcard taps cast to FlashcardAsset to record its
                        // category; the saved destination string differs ("term" versus
                        // "flashcard").
                        savedSearch.categoryId = ((FlashcardAsset) asset).getCategoryId();
                        savedSearch.assetDestination = "term";
                        break;
                    case "flashcards":
                        startAssetInPager(asset);
                        savedSearch.categoryId = ((FlashcardAsset) asset).getCategoryId();
                        savedSearch.assetDestination = "flashcard";
                        break;
                    case "attachments":
                        MediaHelper.startMediaAttachments(mContext, (AttachmentAsset) asset, null);
                        // Attachment searches keep only the id and name, leaving categoryId unset.
                        savedSearch.assetDestination = "attachment";
                        break;
                    case "quizzes":
                        QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, asset.getId());
                        // For quizzes the asset id itself is stored as the category id.
                        savedSearch.categoryId = asset.getId();
                        savedSearch.assetDestination = "quiz";
                        break;
                }

                saveSearch(savedSearch);
            } else {
                FragmentFactory.showUpgradeScreen(mContext, asset, mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(asset.getId()), null);
            }

            sendAnalytics(asset);
        }

        /**
         * Opens the pager with a single-item list, so only the tapped flashcard or term is shown.
         */
        private void startAssetInPager(@NonNull final BaseAsset selectedAsset) {
            final ArrayList<BaseAsset> assetList = new ArrayList<>();
            assetList.add(selectedAsset);
            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assetList);
        }
    }

    /**
     * Topic row with an optional root-title header, bookmark toggle and lock icon.
     */
    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView bookmarkImage;
        TextView header;
        TextView content;
        ImageView lockIcon;
        View bookmarkHolder;

        TopicItemHolder(@NonNull final View view) {
            super(view);
            bookmarkImage = view.findViewById(R.id.image_bookmark);
            bookmarkHolder = view.findViewById(R.id.image_bookmark_holder);
            header = view.findViewById(R.id.header);
            content = view.findViewById(R.id.content);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Cast relies on TOPIC_ITEM being returned only for topic destinations or bookmarked
            // TopicAsset entries.
            final TopicAsset asset = (TopicAsset) mNavigationItemAsset.getAssets().get(getBindingAdapterPosition());

            // Standard (Default) result type
            if ("Standard".equalsIgnoreCase(asset.getTopicType())) {
                // Only topics of type "Standard" (case-insensitive) can be bookmarked; other types
                // hide the bookmark control.
                UiHelper.renderTopicBookmark(mContext, bookmarkHolder, bookmarkImage, asset, mNavigationItemAsset);
            } else {
                bookmarkHolder.setVisibility(View.GONE);
            }

            // Title
            setContent(asset.getTitle(), content);

            // Header
            if (asset.getParentId() != 0 && asset.getRootTitle() != null) {
                // Sub-topics (non-zero parent id) show their root topic's title above their own,
                // also with the query in bold.
                setContent(asset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }

            // Lock
            setLockedItem(asset, itemView, lockIcon);

            itemView.setOnClickListener(v -> {
                Debug.v();
                final int rootId;
                // A topic with no root id is its own root; this id is both the opened topic id and
                // the saved-search id.
                if (asset.getRootId() != 0) {
                    rootId = asset.getRootId();
                } else {
                    rootId = asset.getId();
                }

                if (asset.isPurchased()) {
                    // Launch the topic asset
                    final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");

                    // Set the asset content
                    if ("bookmarks".equals(mNavigationItemAsset.getNavigationDestination()) || !asset.supportsViewPager()) {
                        final TopicAsset topicAsset = new TopicAsset(asset);
                        topicAsset.setId(rootId);

                        // Set the path
                        if (asset.getPath() != null) {
                            topicAsset.setSubTopicPath(asset.getPath());
                        }

                        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", topicAsset);
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    } else {
                        // Collect all topic assets for a list
                        final ArrayList<BaseAsset> assetList = new ArrayList<>();
                        // Otherwise the pager gets every purchased, pageable topic in this list.
                        // For example, assets [A locked, B, C] with C tapped give [B, C], so the
                        // count is 2 and the index is 1.
                        for (final BaseAsset baseAsset : mNavigationItemAsset.getAssets()) {
                            if (baseAsset instanceof TopicAsset) {
                                final TopicAsset topicAsset = (TopicAsset) baseAsset;
                                if (topicAsset.isPurchased() && topicAsset.supportsViewPager()) {
                                    assetList.add(topicAsset);
                                }
                            }
                        }

                        // Set the index
                        final ProgressMeterData data = new ProgressMeterData(mContext, assetList.size(), 0, 0, 0, false, 0);
                        // The tapped topic passed both filters to reach this branch, so it is in
                        // the list and indexOf finds it.
                        data.setIndex(assetList.indexOf(asset));

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, assetList, data);
                    }

                    // Save the search
                    final SavedSearch savedSearch = new SavedSearch(rootId, content.getText().toString(), "topic");
                    savedSearch.categoryId = asset.getCategoryId();
                    savedSearch.extraString = asset.getPath();
                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, asset, mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                            String.valueOf(asset.getId()), null);
                }

                sendAnalytics(asset);
            });
        }
    }

}
