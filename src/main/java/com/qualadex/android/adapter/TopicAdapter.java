package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RatingHelper;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter used to display a topic asset.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {

    /**
     * These are the four row kinds: the root at position 0, one header per subtopic, one content
     * row per expanded subtopic, and a trailing rating row.
     */
    private static final int TYPE_TOPIC_ROOT    = 1;
    private static final int TYPE_TOPIC_HEADER  = 2;
    private static final int TYPE_TOPIC_CONTENT = 3;
    private static final int TYPE_TOPIC_RATING  = 4;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final boolean mIsEmbedded;
    private final NavigationItemAsset mNavigationItemAsset;
    private final UiUpdate mUiUpdate;

    private TopicAsset mTopicAsset;

    /**
     * Constructor
     *
     * @param context An instance of {@link Context}.
     * @param uiUpdate An instance of {@link UiUpdate}.
     */
    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull UiUpdate uiUpdate) {
        Debug.v();
        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        // A missing key reads as false, so the list is non-embedded by default and ends with a
        // rating row.
        mIsEmbedded = bundle.getBoolean("key_embedded");
    }

    /**
     * Expand or collapse the selected subtopic view.
     *
     * @param position The position of the subtopic.
     * @param topicAsset An instance of {@link TopicAsset} with the subtopic information.
     */
    private void expandOrCollapseView(int position, @Nullable TopicAsset topicAsset) {
        if (topicAsset != null) {
            // The old state is read before toggling because it decides which notification follows.
            // The toggle must happen before notifying so that getItemCount and getItemViewType
            // already reflect the new layout.
            boolean expanded = topicAsset.isExpanded();

            Debug.v("position: %d, expanded: %b", position, expanded);

            // update topic state object.
            topicAsset.setExpanded(!expanded);

            // notify adapter topic has changed. it will update its ui.
            notifyItemChanged(position);

            // update subtopic ui.
            if (expanded) {
                // The content row sits directly under its header, so exactly one row at position +
                // 1 is removed on collapse or inserted on expand.
                notifyItemRangeRemoved(position + 1, 1);
            } else {
                notifyItemRangeInserted(position + 1, 1);

                // notify about expanded view.
                mUiUpdate.onSubtopicExpand(topicAsset);
            }
        }
    }

    /**
     * Return color that needs to be used to indicate highlight.
     *
     * @return {@link ColorInt}.
     */
    @ColorInt
    private int getHighlightColor() {
        return Color.parseColor("#FEF7D2");
    }

    /**
     * Return an instance of {@link TopicAsset} that matches given position.
     *
     * @param position The list position.
     *
     * @return An instance of {@link TopicAsset}.
     */
    @Nullable
    private TopicAsset getTopicAsset(int position) {
        // Position 0 is always the root. Any other position needs mTopicAsset non-null with a
        // non-null subtopic list.
        if (position == 0) {
            return mTopicAsset;
        }

        // The walk mirrors getItemViewType: each subtopic takes one header row, plus one content
        // row when expanded. Both rows map to the same TopicAsset. Example: subtopics A, B
        // (expanded), C give 1 to A, 2 and 3 to B, and 4 to C.
        int startPosition = 0;
        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            startPosition++;
            if (startPosition == position) {
                return topicAsset;
            }

            // has subtopics. increase count to account for content position.
            if (topicAsset.isExpanded()) {
                startPosition++;
                if (startPosition == position) {
                    return topicAsset;
                }
            }
        }

        // This is reached for the rating row and for any position past the last subtopic row.
        // bind() treats null as nothing to show.
        return null;
    }

    /**
     * Returns Drawable that indicates topic header expand or collapse based on given topic type.
     *
     * @param context An instance of {@link Context}.
     * @param topicAsset An instance of {@link TopicAsset}.
     *
     * @return Drawable.
     */
    private Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context,
                                                          @NonNull TopicAsset topicAsset) {
        @DrawableRes int collapse;
        @DrawableRes int expand;

        // "Case Study" topics use their own drawable set; every other type, including null, uses
        // the default.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            collapse = R.drawable.topics_case_study_graphic_collapse;
            expand = R.drawable.topics_case_study_graphic_expand;
        } else {
            collapse = R.drawable.topics_graphic_collapse;
            expand = R.drawable.topics_graphic_expand;
        }

        return ContextCompat.getDrawable(context, topicAsset.isExpanded() ? collapse : expand);
    }

    /**
     * Returns Drawable that indicates topic open or close based on given topic type.
     *
     * @param context An instance of {@link Context}.
     * @param topicAsset An instance of {@link TopicAsset}.
     *
     * @return Drawable.
     */
    private Drawable getTopicLinkDrawable(@NonNull Context context,
                                          @NonNull TopicAsset topicAsset) {
        @DrawableRes int open;

        if ("Case Study".equals(topicAsset.getTopicType())) {
            open = R.drawable.topics_case_study_graphic_open;
        } else {
            open = R.drawable.topics_graphic_open;
        }

        return ContextCompat.getDrawable(context, open);
    }

    /**
     * Returns font weight resource that needs to be applied for topic link based on given topic type.
     *
     * @param topicAsset An instance of {@link TopicAsset}.
     *
     * @return IntegerRes.
     */
    @IntegerRes
    private int getTopicLinkTextFontWeight(@NonNull TopicAsset topicAsset) {
        @IntegerRes int res;

        // This pairs with isTopicLinkTextStyleBold: case study links are normal weight and not
        // bold, and all others are bold.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            res = R.integer.font_weight_normal;
        } else {
            res = R.integer.font_weight_bold;
        }

        return mContext.getResources().getInteger(res);
    }

    /**
     * Returns true or false to determine if text of topic link has to be bold.
     *
     * @param topicAsset An instance of {@link TopicAsset}.
     *
     * @return Boolean
     */
    private boolean isTopicLinkTextStyleBold(@NonNull TopicAsset topicAsset) {
        return !"Case Study".equals(topicAsset.getTopicType());
    }

    /**
     * Opens the given topic.
     *
     * @param context An instance of {@link Context}.
     * @param topicAsset An instance of {@link TopicAsset}.
     * @param categoryId The category id.
     * @param numberOfLevels The number of levels.
     */
    public static void openTopic(@NonNull Context context, @NonNull TopicAsset topicAsset,
                                 int categoryId, int numberOfLevels) {
        Debug.v("topic: %s", topicAsset);

        topicAsset.setCategoryId(categoryId);

        // A case study does not get the level count. Its destination bundle carries only the
        // asset.
        boolean showCaseStudy = "Case Study".equals(topicAsset.getTopicType());

        /*
         * NavigationAsset representing our TopicFragment.
         */
        NavigationItemAsset navigationItem = new NavigationItemAsset();

        navigationItem.setNavigationDestination("topic");

        if (!showCaseStudy) {
            Bundle extraBundle = navigationItem.getExtraBundle();
            // Each opened topic is one level deeper than the one showing the link. Example:
            // numberOfLevels 2 stores 3.
            extraBundle.putInt("extra_topic_levels", numberOfLevels + 1);
        }

        Bundle extraBundle = navigationItem.getExtraBundle();
        extraBundle.putParcelable("key_extra_bundle_asset", topicAsset);

        // The cast requires the context to be an Activity. Any other Context throws
        // ClassCastException here.
        FragmentFactory.setFragment((Activity)context, navigationItem);
    }

    /**
     * Render the links that are part of the given topic.
     *
     * @param context An instance of {@link Context}.
     * @param topicContentLayout An instance of {@link TopicContentLayout}.
     * @param topicAsset An instance of {@link TopicAsset}.
     */
    private void renderLinks(@Nullable Context context, @Nullable TopicContentLayout topicContentLayout,
                             @Nullable TopicAsset topicAsset, int numberOfLevels) {
        Debug.v();

        // With no subtopics the method returns early, so the links container keeps the GONE state
        // set in bind().
        if (context == null || topicContentLayout == null || topicAsset == null ||
                CollectionUtils.isEmpty(topicAsset.getSubTopics())) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Previous link views are removed first, so re-rendering a recycled holder does not append
        // duplicates.
        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.VISIBLE);

        ArrayList<Integer> pathToHighlight = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());

        for (TopicAsset linkTopicAsset : topicAsset.getSubTopics()) {

            View linkView = layoutInflater.inflate(R.layout.view_topic_link, topicContentLayout.linksContainer, false);
            ContentSmartView title = linkView.findViewById(R.id.link_title);

            String htmlTitle = linkTopicAsset.getTitle();
            if (TextUtils.isEmpty(htmlTitle)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setTextFontWeight(getTopicLinkTextFontWeight(linkTopicAsset),
                        isTopicLinkTextStyleBold(linkTopicAsset));
                title.setContent(linkTopicAsset, htmlTitle, "title");
                title.setContentDescription(String.valueOf(Html.fromHtml(htmlTitle, 0)));
                title.setClickable(false); // allow click to be passed through.
            }

            CardView cardView = linkView.findViewById(R.id.topic_link_card);

            // A link is highlighted only when its id appears in the parent's subtopic path.
            int color = pathToHighlight.contains(linkTopicAsset.getId())
                    ? getHighlightColor() : ContextCompat.getColor(context, R.color.white);
            cardView.setBackgroundColor(color);

            // A link with neither content nor subtopics has nowhere to go. It is shown flat, with
            // no graphic and no click listener.
            if (TextUtils.isEmpty(linkTopicAsset.getContent()) &&
                    CollectionUtils.isEmpty(linkTopicAsset.getSubTopics())) {
                cardView.setElevation(0);

                linkView.findViewById(R.id.graphic).setVisibility(View.GONE);
            } else {
                View.OnClickListener onClickListener = v -> openTopic(context, linkTopicAsset,
                        topicAsset.getCategoryId(), numberOfLevels);

                View titleContent = title.getRenderedView();
                // A rendered ContentWebView gets the listener as well, so taps on the title open
                // the topic like taps on the card.
                if (titleContent instanceof ContentWebView) {
                    titleContent.setOnClickListener(onClickListener);
                }

                ImageView imageView = linkView.findViewById(R.id.graphic);
                imageView.setImageDrawable(getTopicLinkDrawable(context, linkTopicAsset));

                linkView.setOnClickListener(onClickListener);
            }

            topicContentLayout.linksContainer.addView(linkView);
        }
    }

    /**
     * Returns the number of items in the list.
     */
    @Override
    public int getItemCount() {
        if (mTopicAsset == null) {
            return 0;
        }

        // The root row always counts; a non-embedded list adds one trailing rating row. Example:
        // not embedded, three subtopics with one expanded gives 2 + 1 + 2 + 1 = 6.
        int count = mIsEmbedded ? 1 : 2;

        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            // An expanded subtopic takes two rows, its header and its content.
            count += topicAsset.isExpanded() ? 2 : 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOPIC_ROOT;
        }

        int count = 0;
        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            count++;
            if (count == position) {
                return TYPE_TOPIC_HEADER;
            }

            // has subtopics. increase count to account for content position.
            if (topicAsset.isExpanded()) {
                count++;
                if (count == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }

        // Every position after the subtopic rows is the rating row. The rating row exists only
        // when not embedded, so getItemCount must stay in step with this walk.
        return TYPE_TOPIC_RATING;
    }

    /**
     * Called when a new item need to show content based on specified position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Debug.v("position: %d", position);
        ((ViewHolderBinder)holder).bind();
    }

    /**
     * Called when a new item need to be shown.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v("viewType: %d", viewType);
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case TYPE_TOPIC_ROOT: {
                viewHolder = new TopicRootLayout(mLayoutInflater.inflate(R.layout.view_topic_root,
                        parent, false));
            } break;
            case TYPE_TOPIC_HEADER: {
                viewHolder = new TopicHeaderLayout(mLayoutInflater.inflate(R.layout.view_topic_header,
                        parent, false));
            } break;
            case TYPE_TOPIC_CONTENT: {
                viewHolder = new TopicContentLayout(mLayoutInflater.inflate(R.layout.view_topic_content,
                        parent, false));
            } break;
            case TYPE_TOPIC_RATING: {
                viewHolder = new TopicRatingLayout(mLayoutInflater.inflate(R.layout.view_rating,
                        parent, false));
            } break;
            default: {
                // Only the four declared types are ever returned by getItemViewType. This empty
                // holder just satisfies the non-null return.
                viewHolder = new RecyclerView.ViewHolder(new View(mContext)) { };
            } break;
        }

        // keep weak reference so we can flush when ui is recreated.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    /**
     * Update data that is needed to display list.
     *
     * @param topicAsset An instance of {@link TopicAsset} with topic information.
     */
    public void updateData(@Nullable TopicAsset topicAsset) {
        Debug.v();

        // Null clears the list, because getItemCount then returns 0. A non-null asset must have a
        // non-null subtopic list, since getItemCount iterates it.
        mTopicAsset = topicAsset;

        Debug.v(topicAsset == null ? "null" : topicAsset.getSubTopics().size());

        notifyDataSetChanged();
    }

    /**
     * We use this single Thread to load subtopics from a TopicAsset. Once we retrieve the
     * subtopics we use a Handler on the UI thread to inflate the topic links.
     */
    private class LinksLoader extends Thread {

        Handler handler;
        LinkRequest linkRequest;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            // The Handler is created in the constructor, so it binds to the looper of the thread
            // calling bind(). renderLinks therefore runs back on that thread.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            Debug.v();

            // This runs on the loader thread and replaces the subtopic list of the shared
            // TopicAsset instance. A later bind of the same asset then sees a non-null list and
            // renders without starting a loader.
            linkRequest.topicAsset.setSubTopics(
                    AssetHelper.loadTopicAssetSubtopics(linkRequest.context, linkRequest.topicAsset.getId())
            );

            // special case. if the subtopic that will have link has no content then we need to get
            // it subtopics so they can be accessed from the link.
            for (TopicAsset topicAsset : linkRequest.topicAsset.getSubTopics()) {
                // This loads one extra level only for content-less links. renderLinks needs it to
                // decide whether a link opens anything: no content and no subtopics gives a flat,
                // non-clickable card.
                if (TextUtils.isEmpty(topicAsset.getContent())) {
                    topicAsset.setSubTopics(
                            AssetHelper.loadTopicAssetSubtopics(linkRequest.context, topicAsset.getId())
                    );
                }
            }

            // This is a reference comparison, not equals(), so only the request most recently
            // tagged on this holder renders. A holder rebound meanwhile, even to the same topic,
            // drops the older request's result.
            if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                // topic asset has not changed at this point. it is safe to pass new instance of
                // it to method that renders the ui.
                handler.post(() -> renderLinks(linkRequest.context, linkRequest.topicContentLayout,
                        linkRequest.topicAsset, linkRequest.numberOfLevels));
            }
        }
    }

    /**
     * Datastore holding our asset that needs to have links that need to be retrieved.
     */
    private class LinkRequest {
        public Context context;
        public TopicAsset topicAsset;
        public TopicContentLayout topicContentLayout;
        public int numberOfLevels;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset,
                    @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LinkRequest that = (LinkRequest)o;

            // Equality and hash use only the topic id. LinksLoader compares by reference, so these
            // matter only when requests are put in collections.
            return Objects.equals(topicAsset.getId(), that.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }
    }

    /**
     * Interface used to notify listener about ui events.
     */
    public interface UiUpdate {

        /**
         * Called when specific view is created.
         *
         * @param tag The tag that was associated with this view.
         * @param view The view.
         */
        void onViewReady(@NonNull String tag, @Nullable View view);

        /**
         * Called when sub topic view expand.
         *
         * @param topicAsset The topic asset.
         */
        void onSubtopicExpand(@NonNull TopicAsset topicAsset);
    }

    /**
     * Represents all topic variables needed to display the root topic.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView titleSmartView;
        ContentSmartView contentSmartView;
        View imageNote;
        View imageBookmark;
        AssetAssociationFlexboxLayout associationsHolderView;
        View divider;

        /**
         * Constructor
         */
        TopicRootLayout(View itemView) {
            super(itemView);
            titleSmartView = itemView.findViewById(R.id.title);
            contentSmartView = itemView.findViewById(R.id.content);
            imageNote = itemView.findViewById(R.id.image_note);
            imageBookmark = itemView.findViewById(R.id.image_bookmark);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
            divider = itemView.findViewById(R.id.divider);
        }

        @Override
        public void bind() {
            Debug.v();

            TopicAsset topicAsset = getTopicAsset(getBindingAdapterPosition());

            if (topicAsset == null) {
                return;
            }

            String htmlTitle = topicAsset.getTitle();
            String topicType = topicAsset.getTopicType();
            // The title is shown only for a top-level topic (parent id 0), a case study or an
            // asset tray; nested topics rely on the header row for their title.
            if (!TextUtils.isEmpty(htmlTitle) && (topicAsset.getParentId() == 0
                    || "Case Study".equals(topicType) || "Asset Tray".equals(topicType))) {
                titleSmartView.setVisibility(View.VISIBLE);
                titleSmartView.setContent(topicAsset, htmlTitle, "title");
                titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(htmlTitle, 0)));

                if ("Reference".equals(topicType)) {
                    titleSmartView.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.primary_10_transparent));
                }

                // learning modules show the title without top padding.
                if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                    // The top padding is cleared on each bind of a learning module. Left, right
                    // and bottom padding are kept.
                    titleSmartView.setPadding(titleSmartView.getPaddingLeft(), 0,
                            titleSmartView.getPaddingRight(), titleSmartView.getPaddingBottom());
                }
            } else {
                titleSmartView.setVisibility(View.GONE);
            }

            String content = topicAsset.getContent();
            if (TextUtils.isEmpty(content)) {
                contentSmartView.setVisibility(View.GONE);
            } else {
                contentSmartView.setVisibility(View.VISIBLE);
                contentSmartView.setContent(topicAsset, content, "content");
                contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content, 0)));
            }

            // Both icons start hidden on each bind. The listener receives them through onViewReady
            // and decides whether to show them.
            imageBookmark.setVisibility(View.GONE);
            imageNote.setVisibility(View.GONE);
            mUiUpdate.onViewReady("create_bookmark", imageBookmark);
            mUiUpdate.onViewReady("create_note", imageNote);

            associationsHolderView.setAssociations(topicAsset.getAssetAssociables(),
                    "content", topicAsset.getId(), null);

            divider.setVisibility("Asset Tray".equals(topicType) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents all topic content variables needed to display a specific topic of the Layout for the topic items.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView contentSmartView;
        AssetAssociationFlexboxLayout associationsHolderView;
        ViewGroup linksContainer;
        /**
         * Constructor
         */
        TopicContentLayout(View itemView) {
            super(itemView);
            contentSmartView = itemView.findViewById(R.id.content);
            linksContainer = itemView.findViewById(R.id.links_container);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();

            TopicAsset topicAsset = getTopicAsset(getBindingAdapterPosition());

            if (topicAsset == null) {
                return;
            }

            String content = topicAsset.getContent();
            if (TextUtils.isEmpty(content)) {
                contentSmartView.setVisibility(View.GONE);
            } else {
                contentSmartView.setVisibility(View.VISIBLE);
                contentSmartView.setContent(topicAsset, content, "content");
                contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content, 0)));
            }

            linksContainer.removeAllViews();
            linksContainer.setVisibility(View.GONE);

            // A missing level count reads as 0.
            int numberOfLevels = mNavigationItemAsset.getExtraBundle().getInt("extra_topic_levels");
            // A null list means not loaded yet. An empty list counts as loaded and simply renders
            // no links.
            if (topicAsset.getSubTopics() != null) {
                // Topics have already been loaded, just render the links.
                renderLinks(mContext, this, topicAsset, numberOfLevels);
            } else {
                // Launch a new Thread to load the subtopics.
                LinkRequest linkRequest = new LinkRequest(mContext, topicAsset, this, numberOfLevels);
                // The tag marks this request as current for the holder. LinksLoader checks it
                // before posting, so a stale load for a recycled holder is discarded.
                itemView.setTag(linkRequest);
                LinksLoader linksLoader = new LinksLoader(linkRequest);
                linksLoader.start();
            }

            associationsHolderView.setAssociations(topicAsset.getAssetAssociables(),
                    "content", topicAsset.getId(), null);
        }
    }

    /**
     * Represents all topic content variables needed to display specific topic of the Layout for the topic header.
     */
    private class TopicHeaderLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ContentSmartView titleSmartView;
        ImageView graphic;
        View divider;

        /**
         * Constructor
         */
        TopicHeaderLayout(View view) {
            super(view);
            titleSmartView = view.findViewById(R.id.title);
            titleSmartView.setClickable(false); // allow click to be passed through.
            graphic = view.findViewById(R.id.graphic);
            divider = view.findViewById(R.id.divider);
        }

        @Override
        public void bind() {
            Debug.v();
            int position = getBindingAdapterPosition();
            TopicAsset topicAsset = getTopicAsset(position);

            if (topicAsset == null) {
                return;
            }

            String htmlTitle = topicAsset.getTitle();
            if (TextUtils.isEmpty(htmlTitle)) {
                titleSmartView.setVisibility(View.GONE);
            }
            else {
                titleSmartView.setVisibility(View.VISIBLE);

                // An expanded header is drawn bold, and a collapsed one normal, in both font
                // weight and typeface.
                @IntegerRes int res = topicAsset.isExpanded() ? R.integer.font_weight_bold : R.integer.font_weight_normal;
                int fontWeight = mContext.getResources().getInteger(res);
                boolean setBoldTypeface = topicAsset.isExpanded();

                titleSmartView.setTextFontWeight(fontWeight, setBoldTypeface);
                titleSmartView.setContent(topicAsset, htmlTitle, "title");
                titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(htmlTitle, 0)));
            }

            // The divider is hidden while expanded, since the content row follows directly.
            divider.setVisibility(topicAsset.isExpanded() ? View.GONE : View.VISIBLE);
            graphic.setImageDrawable(getTopicHeaderExpandCollapseDrawable(mContext, topicAsset));


            // Position and asset are looked up at click time, not bind time. Expanding or
            // collapsing another subtopic shifts positions without rebinding this row.
            View.OnClickListener onClickListener = v -> expandOrCollapseView(getBindingAdapterPosition(),
                                                                             getTopicAsset(getBindingAdapterPosition()));

            itemView.setOnClickListener(onClickListener);

            View titleContent = titleSmartView.getRenderedView();
            if (titleContent instanceof ContentWebView) {
                titleContent.setOnClickListener(onClickListener);
            }

            // Any non-empty subtopic path highlights the header, whatever the ids in it.
            int color = TopicAsset.getPathAsList(topicAsset.getSubTopicPath()).size() != 0
                    ? getHighlightColor() : Color.TRANSPARENT;
            itemView.setBackgroundColor(color);
        }
    }

    /**
     * Represents all topic rating variables needed to display correct ui for rating items.
     */
    private class TopicRatingLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView upvote;
        ImageView downvote;

        /**
         * Constructor
         */
        TopicRatingLayout(View itemView) {
            super(itemView);
            upvote = itemView.findViewById(R.id.upvote);
            downvote = itemView.findViewById(R.id.downvote);
        }

        @Override
        public void bind() {
            // The rating row always uses the root mTopicAsset, not an asset looked up by position.
            // getTopicAsset returns null for this row.
            RatingHelper.updateRatingUI(upvote, downvote, mTopicAsset.getRatingState().getRating());

            View.OnClickListener onClickListener = view -> {
                boolean isUpvote = view.getId() == upvote.getId();
                // The new rating depends on whether the tapped button is already selected. The UI
                // updates before saving, so the icons reflect the tap immediately.
                Integer newRating = RatingHelper.getNewRating(view.isSelected(), isUpvote);
                RatingHelper.updateRatingUI(upvote, downvote, newRating);
                RatingHelper.saveRating(mContext,
                        mTopicAsset,
                        newRating,
                        isUpvote,
                        mTopicAsset.getCategoryId(),
                        mTopicAsset.getCategoryName());
            };

            upvote.setOnClickListener(onClickListener);
            downvote.setOnClickListener(onClickListener);
        }
    }
}
