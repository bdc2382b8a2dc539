/*
 * Shows one catalog page: a hero image, icon, title and description, an auto-advancing marquee, a
 * rating, social proof rows, a review carousel and an action button. Two loaders are started in
 * onCreate with the fragment's arguments. They deliver the page asset and the social proof list to
 * onLoadFinished, which stores each result and calls updateView to rebuild the whole page from
 * whatever is stored so far. A java.util.Timer fires a one-shot task that posts to a main-thread
 * Handler to step the marquee, and marquee scroll-state changes cancel or reschedule that task.
 * Analytics events for page, marquee and review views share one property map built from the
 * navigation item's extras and the loaded page.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Callback;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CatalogMarqueeAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CatalogLoader;
import com.qualadex.android.loader.CatalogPageSocialProofLoader;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * updateView reads mView and both pagers, so it depends on onCreateView and onViewCreated having
 * run before any loader result is rendered.
 */
public class CatalogPageFragment extends BaseFragment {

    /**
     * Delay before the marquee scrolls to the next page
     */
    private static final long AUTO_SCROLL_DELAY = 5000;

    /**
     * Adapter for the review slides
     */
    private static class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.SlideHolder> {
        /**
         * The list is held as given, so its size at bind time decides getItemCount.
         */
        Context mContext;
        ArrayList<CatalogPageReviewAsset> mReviewAssets;

        /**
         * Caches the four text views of one review slide so binding does no view lookups.
         */
        private static class SlideHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView date;
            TextView text;
            TextView author;

            public SlideHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.title);
                date = itemView.findViewById(R.id.date);
                text = itemView.findViewById(R.id.text);
                author = itemView.findViewById(R.id.author);
            }
        }

        public ReviewAdapter(@NonNull Context context, ArrayList<CatalogPageReviewAsset> reviewAssets) {
            mContext = context;
            mReviewAssets = reviewAssets;
        }

        @NonNull
        @Override
        public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            return new SlideHolder(LayoutInflater.from(mContext).inflate(R.layout.review_slide_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
            CatalogPageReviewAsset reviewAsset = mReviewAssets.get(position);

            // Stays null when parsing fails, so the date view is cleared rather than keeping text
            // from a recycled holder.
            String dateString = null;

            // Try to parse date: not critical
            try {
                // The pattern's Z accepts numeric offsets such as +0000 but not a literal Z, so a
                // trailing Z is rewritten before parsing. The result is shown as abbreviated month
                // and year only. Any failure, including a null review date, is swallowed.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(API_REVIEW_DATE_FORMAT, Locale.getDefault());
                Date date = simpleDateFormat.parse(reviewAsset.getReviewDate().replaceAll("Z$", "+0000"));
                dateString = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
            } catch (Exception ignored) {
            }

            // Set data
            holder.title.setText(reviewAsset.getTitle());
            // A null review text is replaced by an empty string before HTML conversion, so the
            // slide shows blank text instead of failing.
            holder.text.setText(Html.fromHtml(reviewAsset.getReviewText() == null ? "" : reviewAsset.getReviewText(), Html.FROM_HTML_MODE_LEGACY));
            holder.date.setText(dateString);
            holder.author.setText(reviewAsset.getByLine());
        }

        @Override
        public int getItemCount() {
            return mReviewAssets.size();
        }
    }

    /**
     * Social proof items loaded for the page
     */
    private ArrayList<CatalogPageSocialProofLoader.SocialProofItem> mSocialProofItems = new ArrayList<>();

    /**
     * Loader IDs
     */
    private static final int LOADER_CATALOG_DETAILS = 200;
    /**
     * These IDs route results in onCreateLoader and onLoadFinished; any other ID is handed to the
     * base class, so they must not clash with IDs it uses.
     */
    private static final int LOADER_CATALOG_PAGE_SOCIAL_PROOF = 300;

    /**
     * API date format for reviews
     */
    private static final String API_REVIEW_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Null until the catalog loader delivers; updateView and both page-selected callbacks check it
     * before use.
     */
    private CatalogPageAsset mCatalogPageAsset;
    private ViewPager2 mMarqueeViewPager;
    private ViewPager2 mReviewViewPager;

    /**
     * Scroll support
     */
    private Timer mTimer;
    /**
     * Only the latest scheduled task is kept so it can be cancelled; the Timer itself is reused
     * for every schedule.
     */
    private TimerTask mTimerTask;
    /**
     * Created in onCreate on the main thread, so posted steps run on that thread and may change
     * the pager.
     */
    private Handler mHandler;

    /**
     * Catalog-specific analytics properties map
     */
    private final HashMap<String, String> mCatalogAnalyticsProperties = new HashMap<>();

    /**
     * One off trigger for analytics, so when we recall updateView, we don't double trigger the event
     */
    private boolean bTriggerAnalytics = true;

    /**
     * Callback through which the container requests a reload of all content
     */
    private final Callback mCallback;

    /**
     * Static constructor.
     *
     * @param navigationItemAsset navigation item used to display the page with the given nav item
     * @return new instance of the fragment
     */
    public static CatalogPageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // The navigation item goes into the arguments bundle, and onCreate passes that same bundle
        // to both loaders.
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        CatalogPageFragment fragment = new CatalogPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    public CatalogPageFragment() {
        // Only a true flag forces a reload; false is ignored.
        mCallback = bReload -> {
            Debug.v();

            // Reload all content (this is triggered by the common container)
            if (bReload) {
                reloadContent();
            }
        };
    }

    /**
     * Forces a reload of all fragment content.
     */
    private void reloadContent() {
        Debug.v();

        // getLoader returns null for an ID not yet initialised, so each forceLoad is guarded;
        // fresh results still arrive through onLoadFinished.
        Loader catalogLoader = mLoaderManager.getLoader(LOADER_CATALOG_DETAILS);
        if (catalogLoader != null) {
            catalogLoader.forceLoad();
        }

        Loader catalogPageSocialProofLoader = mLoaderManager.getLoader(LOADER_CATALOG_PAGE_SOCIAL_PROOF);
        if (catalogPageSocialProofLoader != null) {
            catalogPageSocialProofLoader.forceLoad();
        }
    }

    /**
     * Start scroll automation for marquee viewpager
     */
    private void startAutoScrollTimer() {
        Debug.v();
        // Cancelling first leaves at most one pending step, even when an idle event and onResume
        // both start the timer.
        stopAutoScrollTimer();

        // Setup timer task
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Debug.v();
                // The task runs on the Timer's own thread, so the page change is posted to the
                // handler.
                mHandler.post(() -> {
                    // If everything is good
                    if (mMarqueeViewPager != null) {
                        // Example: with 3 pages and current item 2, pageId becomes 3, equals the
                        // count, and wraps to 0.
                        int pageId = mMarqueeViewPager.getCurrentItem() + 1;
                        CatalogMarqueeAdapter catalogMarqueeAdapter = (CatalogMarqueeAdapter) mMarqueeViewPager.getAdapter();

                        // If we detect we at the limit of the paging, we set it to the beginning
                        if (catalogMarqueeAdapter != null && pageId == catalogMarqueeAdapter.getItemCount()) {
                            pageId = 0;
                        }

                        // The smooth scroll passes through settling to idle, which calls
                        // startAutoScrollTimer again, so stepping repeats without a repeating
                        // schedule.
                        mMarqueeViewPager.setCurrentItem(pageId, true);
                    }
                });
            }
        };

        // Start the timer
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    /**
     * Stop scroll automation for marquee viewpager
     */
    private void stopAutoScrollTimer() {
        Debug.v();

        // Cancel timer
        if (mTimerTask != null) {
            // Only the pending task is cancelled; the Timer stays usable for the next schedule.
            mTimerTask.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Init timer and handler
        mTimer = new Timer();
        mHandler = new Handler();

        // Append extra properties about the source information for analytics purposes
        Serializable serializable = mNavigationItemAsset.getExtraBundle().getSerializable("bundle_extra_analytics_source_catalog_home_screen");
        // The extra is optional; when present it is cast to a string map, and its entries become
        // the base of every analytics event from this page.
        if (serializable != null) {
            mCatalogAnalyticsProperties.putAll((HashMap<String, String>) serializable);
        }

        // Start/restart loader
        mLoaderManager.initLoader(LOADER_CATALOG_DETAILS, getArguments(), this);
        mLoaderManager.initLoader(LOADER_CATALOG_PAGE_SOCIAL_PROOF, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_CATALOG_DETAILS: {
                // Both loaders receive the arguments passed to initLoader, which hold the
                // navigation item.
                return new CatalogLoader(mContext, args);
            }
            case LOADER_CATALOG_PAGE_SOCIAL_PROOF: {
                return new CatalogPageSocialProofLoader(mContext, args);
            }
            default: {
                // Unknown IDs fall through to the base class.
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored because updateView finds every view it fills through mView.
        return mView = inflater.inflate(R.layout.fragment_catalog_page, container, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_CATALOG_DETAILS: {
                // Each result replaces the stored one and triggers a full rebuild; the social
                // proof branch also forwards to the base class, the catalog branch does not.
                mCatalogPageAsset = (CatalogPageAsset) data;
                updateView(id);
                break;
            }
            case LOADER_CATALOG_PAGE_SOCIAL_PROOF: {
                // If this arrives before the catalog page, updateView does nothing yet, and the
                // later catalog result renders these items.
                mSocialProofItems = (ArrayList<CatalogPageSocialProofLoader.SocialProofItem>) data;
                updateView(id);
                super.onLoadFinished(loader, data);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Cancels the pending marquee step so stepping stops while the page is paused.
        stopAutoScrollTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Every resume forces both loaders to reload, which reruns updateView for each result,
        // then restarts marquee stepping.
        reloadContent();
        startAutoScrollTimer();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mMarqueeViewPager = view.findViewById(R.id.marquee);
        // Keeps one page on each side of the current one created.
        mMarqueeViewPager.setOffscreenPageLimit(1);
        mMarqueeViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {

                    // Dragging or settling cancels the pending step, and reaching idle schedules a
                    // new one, so the full delay always follows the last movement.
                    case ViewPager2.SCROLL_STATE_DRAGGING:
                    case ViewPager2.SCROLL_STATE_SETTLING: {
                        stopAutoScrollTimer();
                        break;
                    }
                    case ViewPager2.SCROLL_STATE_IDLE: {
                        startAutoScrollTimer();
                        break;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Debug.v();

                // If we have content to analyze
                if (mCatalogPageAsset != null) {
                    // Trigger analytics for the new view
                    CatalogPageMarqueeAsset marqueeAsset = mCatalogPageAsset.getMarqueeAssets().get(position);
                    HashMap<String, String> props = new HashMap<>();
                    props.put(mContext.getString(R.string.property_benefit_name), marqueeAsset.getTitle());
                    props.putAll(mCatalogAnalyticsProperties);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_add_on_benefits, props);
                }
            }
        });
        mReviewViewPager = view.findViewById(R.id.review);
        mReviewViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Debug.v();

                // If we have content to analyze
                if (mCatalogPageAsset != null) {
                    // Trigger analytics for the new view
                    CatalogPageReviewAsset reviewAsset = mCatalogPageAsset.getReviewAssets().get(position);
                    // The review event pairs the selected review's title with the shared page
                    // properties; position indexes the list given to ReviewAdapter.
                    HashMap<String, String> props = new HashMap<>();
                    props.put(mContext.getString(R.string.property_review_name), reviewAsset.getTitle());
                    props.putAll(mCatalogAnalyticsProperties);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_add_on_reviews, props);
                }
            }
        });
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // If page content is available
        if (mCatalogPageAsset != null) {
            // Save the catalog-specific analytics properties for later
            mCatalogAnalyticsProperties.put(mContext.getString(R.string.property_catalog_page_id), String.valueOf(mCatalogPageAsset.getId()));
            // Page id and name are added to the shared map before any event fires here, so the
            // page view event and later pager events include them.
            mCatalogAnalyticsProperties.put(mContext.getString(R.string.property_catalog_page_name), mCatalogPageAsset.getTitle());

            // Views
            ImageView heroImage = mView.findViewById(R.id.hero_image);
            ImageView icon = mView.findViewById(R.id.icon);
            TextView title = mView.findViewById(R.id.title);
            TextView description = mView.findViewById(R.id.description);

            // Empty or null URLs skip loading, leaving whatever the image views already show.
            if (!TextUtils.isEmpty(mCatalogPageAsset.getHeroImageUrl())) {
                Picasso.get().load(mCatalogPageAsset.getHeroImageUrl()).into(heroImage);
            }
            if (!TextUtils.isEmpty(mCatalogPageAsset.getIconUrl())) {
                Picasso.get().load(mCatalogPageAsset.getIconUrl()).into(icon);
            }

            title.setText(mCatalogPageAsset.getTitle());
            description.setText(Html.fromHtml(mCatalogPageAsset.getDescription() == null ? "" : mCatalogPageAsset.getDescription(), Html.FROM_HTML_MODE_LEGACY));

            // Marquee content
            mMarqueeViewPager.setAdapter(new CatalogMarqueeAdapter(mContext, mCatalogPageAsset.getMarqueeAssets()));
            // A fresh adapter is set on every rebuild; the mediator's empty tab configurator
            // yields one bare tab per page, serving only as a position indicator.
            TabLayout tabLayout = mView.findViewById(R.id.marquee_page_indicator);
            // We don't really need any hint, just page indicator
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mMarqueeViewPager, (tab, position) -> {

            });
            tabLayoutMediator.attach();

            // Rating
            TextView ratingText = mView.findViewById(R.id.rating_text);
            // Rounds to one decimal: 4.26 times 10 is 42.6, which rounds to 43, and 43 divided by
            // 10 gives 4.3.
            ratingText.setText(String.valueOf((double) Math.round(mCatalogPageAsset.getRating() * 10) / 10));

            RatingBar ratingValue = mView.findViewById(R.id.rating_value);
            ratingValue.setRating(mCatalogPageAsset.getRating());
            ratingValue.setVisibility(View.VISIBLE);

            // Social proof items
            LinearLayout socialProofHolder = mView.findViewById(R.id.social_proof_holder);
            // updateView runs after every load, so old rows are removed first to avoid duplicates;
            // an empty list hides the whole section.
            socialProofHolder.removeAllViews();
            if (mSocialProofItems.size() > 0) {
                socialProofHolder.setVisibility(View.VISIBLE);

                // Loop through all social proof items and add them to the holder
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                for (CatalogPageSocialProofLoader.SocialProofItem spi : mSocialProofItems) {
                    View root = layoutInflater.inflate(R.layout.catalog_social_proof_item, socialProofHolder, false);
                    TextView key = root.findViewById(R.id.key);
                    TextView value = root.findViewById(R.id.value);
                    key.setText(spi.display_name);
                    value.setText(spi.value);
                    socialProofHolder.addView(root);
                }
            } else {
                socialProofHolder.setVisibility(View.GONE);
            }

            // Reviews
            mReviewViewPager.setOffscreenPageLimit(1);
            // Built from the same review list that the review page callback indexes by position.
            ReviewAdapter reviewAdapter = new ReviewAdapter(mContext, mCatalogPageAsset.getReviewAssets());
            TabLayout reviewTabLayout = mView.findViewById(R.id.review_page_indicator);
            mReviewViewPager.setAdapter(reviewAdapter);
            TabLayoutMediator reviewTabLayoutMediator = new TabLayoutMediator(reviewTabLayout, mReviewViewPager, (tab, position) -> {

            });
            reviewTabLayoutMediator.attach();

            // Action button
            MaterialButton button = mView.findViewById(R.id.button_action);
            // The current time is passed to CatalogHelper, which decides between the open style
            // and the add style.
            long currentTimeMill = System.currentTimeMillis();
            boolean bButtonVisibility = CatalogHelper.displayActionButton(mCatalogPageAsset);
            boolean bButtonOpenInsteadOfAdd = CatalogHelper.displayActionButtonAsOpenButton(mCatalogPageAsset, currentTimeMill);
            Debug.v("displayActionButton: %b, displayActionButtonAsOpenButton: %b",
                    bButtonVisibility,
                    bButtonOpenInsteadOfAdd);
            if (bButtonVisibility) {
                // Create map
                HashMap<String, String> map = new HashMap<>();
                // Properties sent by the click listeners: the page serves as both add-on and
                // source, and the source type marks the catalog home page.
                map.put(mContext.getString(R.string.property_add_on_id), String.valueOf(mCatalogPageAsset.getId()));
                map.put(mContext.getString(R.string.property_add_on_name), mCatalogPageAsset.getTitle());
                map.put(mContext.getString(R.string.property_source_id), String.valueOf(mCatalogPageAsset.getId()));
                map.put(mContext.getString(R.string.property_source_name), mCatalogPageAsset.getTitle());
                map.put(mContext.getString(R.string.property_source_type), mContext.getString(R.string.value_catalog_home_page));

                // Change state
                button.setVisibility(View.VISIBLE);

                // Customize button style and actions
                if (bButtonOpenInsteadOfAdd) {
                    // Use the open button style
                    button.setText(R.string.catalog_button_open);
                    button.setTextColor(ContextCompat.getColor(mContext, R.color.nav_item_5));
                    // Clearing the icon matters because an earlier rebuild may have set the add
                    // icon on this same button.
                    button.setIconResource(0);
                    button.setBackgroundResource(R.drawable.btn_nav_item_five_outline);
                    button.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerOpen(mContext, mCatalogPageAsset, map));
                } else {
                    // Use the add button style
                    button.setText(TextUtils.isEmpty(mCatalogPageAsset.getEnableButtonText()) ? mContext.getString(R.string.catalog_button_add) : mCatalogPageAsset.getEnableButtonText());
                    button.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    button.setIconResource(R.drawable.icon_catalog_add);
                    button.setIconTintMode(PorterDuff.Mode.SRC_ATOP);
                    button.setIconTintResource(R.color.white);
                    button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
                    button.setIconSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
                    button.setBackgroundResource(R.drawable.btn_nav_item_5);
                    button.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerAdd(mContext, mCatalogPageAsset, map));
                }
            } else {
                button.setVisibility(View.GONE);
            }

            // Track the page view only once
            if (bTriggerAnalytics) {
                // The page view event fires only on the first rebuild that has page content; later
                // reloads skip it.
                Analytics.getInstance().trackEvent(R.string.event_viewed_catalog_page, mCatalogAnalyticsProperties);
                bTriggerAnalytics = false;
            }
        }

    }

    /**
     * Clicks are handled by the listeners set in updateView; this override does nothing.
     */
    @Override
    public void onClick(View view) {
    }

}
