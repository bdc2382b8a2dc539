/*
 * Shows a subscription upgrade screen: a snapping carousel of benefit slides, a title, a footer,
 * price details and a start button for one purchase order. onCreate reads the purchase order,
 * fills the shared analytics map, settles the forced-trial flag, and then calls setupConfig, which
 * builds mPreferredPOConfig from a JSON product variable rendered with Mustache, from a
 * welcome-offer config, or from built-in strings. onViewCreated binds the views and feeds
 * slidesClassification to the adapter, so setupConfig must already have run. The start button
 * stays disabled until onPurchaseInfoReady fills in the price text. A one-shot TimerTask advances
 * the carousel; it is re-armed each time scrolling goes idle and is stopped on pause or drag.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.WelcomeOfferUpgradeScreenHelper;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPOConfig;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionPreferredFragment extends BaseUpgradeFragment {

    /**
     * Extra-bundle key holding a string resource id; the resolved string names the product
     * variable that holds the config JSON. When the key is absent, setupConfig uses
     * R.string.preferred_po_default.
     */
    public static final String KEY_EXTRA_PREFERRED_PO_CONFIG_RES = "key_extra_preferred_po_config_res";

    /**
     * Extra-bundle key whose string value is substituted for the categoryName template variable in
     * the config texts.
     */
    public static final String KEY_EXTRA_PREFERRED_PO_CONFIG_CATEGORY_NAME = "key_extra_preferred_po_config_category_name";

    /**
     * Extra-bundle key for an int substituted as categoryItemCount; getInt yields 0 when it is
     * absent, so templates then render "0".
     */
    public static final String KEY_EXTRA_PREFERRED_PO_CONFIG_CATEGORY_ITEM_COUNT = "key_extra_preferred_po_config_category_item_count";

    /**
     * Milliseconds before the single scheduled advance; the task does not repeat by itself and is
     * re-armed from the idle scroll state.
     */
    private static final long AUTO_SCROLL_DELAY = 5000L;

    private RecyclerView mRecyclerView;

    private Button mStartButton;

    /**
     * Shared across onCreate, setupConfig, setupUIWithSubscriptionDetails and
     * benefitsModalAnalytics, and sent with every tracked event, so later puts overwrite earlier
     * values for the same key.
     */
    private final HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Set from ApptimizeHelper in onCreate and cleared when the user has more than one receipt;
     * when true it hides the close button, turns "more options" into "start trial later", and
     * replaces the button text with a free-days label.
     */
    private boolean bForcedTrial;

    /**
     * Built in setupConfig before any view exists; onViewCreated and
     * setupUIWithSubscriptionDetails read it without a null check.
     */
    private PreferredPOConfig mPreferredPOConfig;

    private PurchaseOrderAsset mPurchaseOrder;

    private TextView mSubscriptionDetails;

    private TextView mFooterView;

    private TextView mTitleView;

    /**
     * One timer thread is reused for every auto-scroll task; each start cancels the previous task
     * before scheduling a new one.
     */
    private final Timer mTimer = new Timer();

    private TimerTask mTimerTask;

    private UserAsset mUserAsset;

    private WelcomeOfferUpgradeScreenHelper.Config mWelcomeOfferUpgradeScreenConfig;

    /**
     * Records the slide at the first visible position: it puts its first line into the navigation
     * extras and analytics map, then tracks a viewed-benefit event. The bounds check matters
     * because getCurrentPosition can return -1 (RecyclerView.NO_POSITION) when no item is laid
     * out, and slidesClassification may be null or shorter than the position.
     */
    private void benefitsModalAnalytics() {
        int position = getCurrentPosition();
        if (mContext != null) {
            List<PreferredPOConfig.Slide> slides = mPreferredPOConfig.slidesClassification;
            if (slides != null && position >= 0 && position < slides.size()) {
                PreferredPOConfig.Slide slide = mPreferredPOConfig.slidesClassification.get(position);
                mNavigationItemAsset.getExtraBundle().putString(mContext.getString(R.string.property_benefit_viewed), slide.slideLine1Text);
                mAnalyticsProperties.put(mContext.getString(R.string.property_description), slide.slideLine1Text);
                Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);
            }
        }
    }

    @Nullable
    private String compileText(@NonNull Mustache.Compiler compiler, @NonNull Map<String, String> data, String source) {
        String value = null;
        if (source != null) {
            Template template = compiler.compile(source);
            value = template.execute(data);
        }
        return value;
    }

    /**
     * Returns 0 when there is no view or layout manager, otherwise the first visible adapter
     * position, which can be -1. The cast requires the RecyclerView to use a LinearLayoutManager.
     */
    private int getCurrentPosition() {
        int position = 0;
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                position = linearLayoutManager.findFirstVisibleItemPosition();
            }
        }
        return position;
    }

    public static SubscriptionPreferredFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                            @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        // Both assets travel in the arguments bundle; onCreate reads the purchase order back under
        // the same "args_purchase_order" key.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable("args_purchase_order", purchaseOrderAsset);

        SubscriptionPreferredFragment fragment = new SubscriptionPreferredFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private void setupConfig() {
        // Example: with no extra set, getInt returns the default resource itself, so
        // isCustomPreferredPOConfig is false and no fallback load is attempted.
        int preferredPOConfigRes = mNavigationItemAsset.getExtraBundle().getInt(KEY_EXTRA_PREFERRED_PO_CONFIG_RES, R.string.preferred_po_default);
        boolean isCustomPreferredPOConfig = preferredPOConfigRes != R.string.preferred_po_default;

        String preferredPOConfigName = getString(preferredPOConfigRes);
        String poConfigString = AssetHelper.loadProductVar(mContext, preferredPOConfigName, null);
        // A missing default config is not retried. poConfigString stays null, Gson.fromJson
        // returns null for a null string, and the local-default branch below is taken.
        if (poConfigString == null) {

            // Fall back to the default config when the custom one is missing.
            if (isCustomPreferredPOConfig) {
                isCustomPreferredPOConfig = false;

                poConfigString = AssetHelper.loadProductVar(mContext, getString(R.string.preferred_po_default), null);
            }
        }

        mPreferredPOConfig = new Gson().fromJson(poConfigString, new TypeToken<PreferredPOConfig>() {
        }.getType());

        // If config present use it otherwise use our local default one.
        if (mWelcomeOfferUpgradeScreenConfig == null && mPreferredPOConfig != null) {

            // HTML escaping is off so that markup in the templates reaches Html.fromHtml, which
            // renders the footer; defaultValue("") makes a missing variable render as empty text
            // instead of failing.
            Mustache.Compiler compiler = Mustache.compiler().escapeHTML(false).defaultValue("");

            Map<String, String> data = new HashMap<>();
            // Example: an item count of 12 is stored as "12" and fills {{categoryItemCount}}.
            data.put("categoryItemCount", String.valueOf(mNavigationItemAsset.getExtraBundle().getInt(KEY_EXTRA_PREFERRED_PO_CONFIG_CATEGORY_ITEM_COUNT)));
            data.put("categoryName", mNavigationItemAsset.getExtraBundle().getString(KEY_EXTRA_PREFERRED_PO_CONFIG_CATEGORY_NAME));

            // Parse classification id specific slides and compile them with mustache.
            Map<String, List<PreferredPOConfig.Slide>> slides = mPreferredPOConfig.slides;
            // Slides are keyed by the user's classification id as a string, so id 3 selects the
            // "3" entry. An unknown id or a missing slides map leaves slidesClassification null,
            // and the adapter then receives null.
            mPreferredPOConfig.slidesClassification = slides != null ? slides.get(String.valueOf(mUserAsset.getClassificationId())) : null;

            List<PreferredPOConfig.Slide> classificationSlides = mPreferredPOConfig.slidesClassification ;
            if (classificationSlides != null) {
                for (PreferredPOConfig.Slide slide : classificationSlides) {
                    slide.slideLine1Text = compileText(compiler, data, slide.slideLine1Text);
                    slide.slideLine2Text = compileText(compiler, data, slide.slideLine2Text);
                }

                // The sort runs after template compilation and orders slides by ascending
                // sortOrder; for example, orders 2 and 1 come out as 1, 2.
                mPreferredPOConfig.slidesClassification.sort(Comparator.comparingInt(slide -> slide.sortOrder));
            }

            // Every text field goes through Mustache; fields that are null stay null.
            mPreferredPOConfig.titleText = compileText(compiler, data, mPreferredPOConfig.titleText);
            mPreferredPOConfig.titleTextNoTrial = compileText(compiler, data, mPreferredPOConfig.titleTextNoTrial);
            mPreferredPOConfig.footerText = compileText(compiler, data, mPreferredPOConfig.footerText);
            mPreferredPOConfig.footerTextNoTrial = compileText(compiler, data, mPreferredPOConfig.footerTextNoTrial);
            mPreferredPOConfig.buttonText = compileText(compiler, data, mPreferredPOConfig.buttonText);
            mPreferredPOConfig.buttonTextTrial = compileText(compiler, data, mPreferredPOConfig.buttonTextTrial);

            // Upgrade screen version is only tracked with the remotely provided config.
            mAnalyticsProperties.put(getString(R.string.property_upgrade_screen_version), isCustomPreferredPOConfig ? getString(R.string.value_contextual_upgrade_screen) : null);
        } else {

            PreferredPOConfig.Slide poSlide = new PreferredPOConfig.Slide();

            // If none or inactive use local default.
            mPreferredPOConfig = new PreferredPOConfig();
            // The local default always has exactly one slide, shared by the welcome-offer and
            // plain-default cases below.
            mPreferredPOConfig.slidesClassification = new ArrayList<PreferredPOConfig.Slide>() {{ add(poSlide); }};
            // The button text depends only on whether the order is a one-time subscription; the
            // trial and no-trial variants stay null, so setupUIWithSubscriptionDetails keeps this
            // text unless forced trial overrides it.
            mPreferredPOConfig.buttonText = getString(mPurchaseOrder.isOneTimeSub() ? R.string.buy_now_risk_free : R.string.become_a_member);

            if (mWelcomeOfferUpgradeScreenConfig != null) {

                // Welcome offer data present. Use it.

                poSlide.attachmentId = mWelcomeOfferUpgradeScreenConfig.attachment;
                // The welcome-offer values are copied as they are, without Mustache compilation.
                poSlide.slideLine1Text = mWelcomeOfferUpgradeScreenConfig.slideLine1Text;
                poSlide.slideLine2Text = mWelcomeOfferUpgradeScreenConfig.slideLine2Text;

                mPreferredPOConfig.titleText = mWelcomeOfferUpgradeScreenConfig.titleText;
                mPreferredPOConfig.footerText = mWelcomeOfferUpgradeScreenConfig.footerText;
            } else {

                // No welcome offer data present. Fallback to defaults.

                poSlide.slideLine1Text = getString(R.string.experience_the_benefits_of_membership);
                poSlide.slideLine2Text = getString(R.string.your_membership_includes_support);

                mPreferredPOConfig.titleText = getString(mPurchaseOrder.isOneTimeSub() ? R.string.get_started : R.string.become_a_member);
                // One-time subscriptions get a null footer, which setupUIWithSubscriptionDetails
                // turns into a hidden footer view.
                mPreferredPOConfig.footerText = mPurchaseOrder.isOneTimeSub() ? null : getString(R.string.renews_automatically_cancel_anytime);
            }
        }
    }

    /**
     * Starts from the config's title, footer and button texts, and then overrides them based on
     * the pricing phases. A trial phase selects the trial button text; a non-renewing or recurring
     * base plan sets the price line; with no trial the NoTrial variants replace title and footer
     * when present; forced trial replaces the button text last.
     */
    private void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        Debug.v("details: %s", details);

        String titleText = mPreferredPOConfig.titleText;
        String footerText = mPreferredPOConfig.footerText;
        String buttonText = mPreferredPOConfig.buttonText;

        // Without a base plan phase, nothing is priced: the button reads "not available" and stays
        // disabled from onViewCreated.
        if (details.basePlanPricingPhase != null) {

            if (details.trialPricingPhase != null) {
                mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details));

                // Example: with a trial phase and buttonTextTrial null, the configured buttonText
                // is kept.
                buttonText = mPreferredPOConfig.buttonTextTrial != null ? mPreferredPOConfig.buttonTextTrial : buttonText;

                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
            } else if (SubscriptionHelper.isNonRenewingSubscription(details.basePlanPricingPhase)) {
                String subscriptionPeriod = SubscriptionHelper.getSubscriptionPeriod(mContext, details.basePlanPricingPhase, true);
                if (subscriptionPeriod != null) {
                    // The price line is left unchanged when the period text cannot be derived.
                    mSubscriptionDetails.setText(getString(R.string.non_renewing_price, details.basePlanPricingPhase.getFormattedPrice(), subscriptionPeriod));
                }
            } else {
                String periodText = SubscriptionHelper.getSubscriptionPeriod(mContext, details.basePlanPricingPhase, false);
                String subscriptionDetailsText = getString(R.string.start_your_membership_just_x_per_y, details.basePlanPricingPhase.getFormattedPrice(), periodText);
                mSubscriptionDetails.setText(Html.fromHtml(subscriptionDetailsText, Html.FROM_HTML_MODE_LEGACY));
            }

            // The NoTrial texts apply to both the non-renewing and recurring cases, never to the
            // trial case.
            if (details.trialPricingPhase == null) {
                titleText = mPreferredPOConfig.titleTextNoTrial != null ? mPreferredPOConfig.titleTextNoTrial : titleText;
                footerText = mPreferredPOConfig.footerTextNoTrial != null ? mPreferredPOConfig.footerTextNoTrial : footerText;
            }

            if (bForcedTrial && details.basePlanPricingPhase != null) {
                int trialDays;
                trialDays = SubscriptionHelper.getTrialDays(details.trialPricingPhase);
                Debug.v("days: %d", trialDays);

                // Forced trial overrides any earlier button text with the trial-day count, and
                // bolds the price and footer lines.
                buttonText = mContext.getString(R.string.try_free_for_x_days, trialDays);

                Typeface subTypeface = mSubscriptionDetails.getTypeface();
                mSubscriptionDetails.setTypeface(subTypeface, Typeface.BOLD);

                Typeface footerTypeface = mFooterView.getTypeface();
                mFooterView.setTypeface(footerTypeface, Typeface.BOLD);
            }

            // The button is enabled only here, once a base plan price is known.
            mStartButton.setText(buttonText);
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);
        } else {
            mStartButton.setText(getString(R.string.not_available));
        }

        mTitleView.setText(titleText);
        if (bForcedTrial) {
            // Extra top padding for forced trial, when the close button above the title is hidden.
            mTitleView.setPaddingRelative(0, mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_xlarge), 0, 0);
        }

        // Hides the footer for both null and empty text, covering the null footer set for one-time
        // subscriptions.
        if (TextUtils.isEmpty(footerText)) {
            mFooterView.setVisibility(View.GONE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setText(Html.fromHtml(footerText, Html.FROM_HTML_MODE_LEGACY));
        }
    }

    private void startAutoScrollTimer() {
        // Cancelling first ensures that at most one task is pending on the shared timer.
        stopAutoScrollTimer();

        Debug.v("Starting auto scroll timer");
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (mRecyclerView != null) {
                    // run executes on the timer thread, so the scroll is posted to the UI thread
                    // that owns the RecyclerView.
                    mRecyclerView.post(() -> {
                        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
                        if (adapter != null) {
                            int newPosition = getCurrentPosition() + 1;
                            // Wraps to the first slide after the last. Example: with 3 items at
                            // position 2, 3 equals the count and becomes 0; a position of -1
                            // becomes 0.
                            newPosition = newPosition == adapter.getItemCount() ? 0 : newPosition;

                            mRecyclerView.smoothScrollToPosition(newPosition);
                        }
                    });
                }
            }
        };

        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    /**
     * The cancelled task reference is kept, so repeated stops call cancel again on the same task,
     * which has no further effect.
     */
    private void stopAutoScrollTimer() {
        if (mTimerTask != null) {
            Debug.v("Stopping auto scroll timer");
            mTimerTask.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());
        int id = view.getId();
        // The close case tracks the dismissal and then falls through to super.onClick; the start
        // and more-options cases return early and bypass super.
        if (id == R.id.btn_close) {
            Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
        } else if (id == R.id.start_btn) {
            mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
            // The currently subscribed order is passed along with the target order to the base
            // class's purchase flow.
            onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
            Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
            return;
        } else if (id == R.id.more_options) {
            // Navigation to the membership options happens only when the active user loads;
            // otherwise the click does nothing.
            UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            if (userAsset != null) {
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_more_options));
                mNavigationItemAsset.setNavigationDestination(FragmentFactory.getNavigationBaseUpgradeFragmentDestination(mContext, userAsset));
                FragmentFactory.setFragment((Activity)mContext, mNavigationItemAsset);
                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
            }
            return;
        }

        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mWelcomeOfferUpgradeScreenConfig and mUserAsset must be set before setupConfig at the
        // end of this method, because both steer its branches.
        Bundle args = getArguments();
        if (args != null) {
            mPurchaseOrder = args.getParcelable("args_purchase_order");

            if (mPurchaseOrder != null) {
                mPurchaseOrderAssets.add(mPurchaseOrder);

                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name), mPurchaseOrder.getName());

                // A non-null result selects the welcome-offer path in setupConfig and hides "more
                // options" in onViewCreated.
                mWelcomeOfferUpgradeScreenConfig = WelcomeOfferUpgradeScreenHelper.isWelcomeOfferPurchaseOrder(mContext, mPurchaseOrder.getId());
            }
        }

        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));
        Utils.addBundleExtras(mNavigationItemAsset, mAnalyticsProperties);

        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status)) {
            // Milliseconds from now until the highest active trial's receipt expires.
            long timeLeftInTrial = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeftInTrial));
        }

        bForcedTrial = ApptimizeHelper.getForcedTrial(mContext);
        Debug.v("forcedTrial: %b", bForcedTrial);
        if (bForcedTrial) {
            ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = AssetHelper.loadPurchaseReceipts(mContext.getContentResolver(),
                    mUserAsset, false);
            Debug.v("purchaseReceiptAssets size: %d, receipts: %s", purchaseReceiptAssets.size(), purchaseReceiptAssets);

            // Forced trial only applies while the user has at most one receipt.
            if (purchaseReceiptAssets.size() > 1) {
                bForcedTrial = false;
            }
        }

        setupConfig();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_preferred, container, false);
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending advance so the carousel does not move while the screen is paused.
        stopAutoScrollTimer();
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // isAdded guards against a callback arriving after the fragment has detached, when
        // getString and the views are no longer usable.
        if (isAdded() && mPurchaseOrder != null) {
            SubscriptionHelper.Details details = new SubscriptionHelper.Details(mPurchaseOrder.getProductDetails());
            setupUIWithSubscriptionDetails(details);

            Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // The analytics call is posted so that it runs after layout, when the first visible
        // position is known; calling it directly could see -1 and skip tracking.
        startAutoScrollTimer();
        mRecyclerView.post(this::benefitsModalAnalytics);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        if (bForcedTrial) {
            closeButton.setVisibility(View.GONE);
        }

        mTitleView = view.findViewById(R.id.title);
        mFooterView = view.findViewById(R.id.recurring_billing);
        mSubscriptionDetails = view.findViewById(R.id.subscription_details);

        mRecyclerView = view.findViewById(R.id.slides);
        // Depends on onCreate having run setupConfig.
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext, mPreferredPOConfig.slidesClassification));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging and settling cancel the pending advance so it does not fight the user.
                // Idle re-arms it and logs the slide now shown. The timer's own smoothScroll also
                // passes through settling to idle, which keeps the cycle repeating.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        stopAutoScrollTimer();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        benefitsModalAnalytics();
                        break;
                }
            }
        });

        // Helper takes care of snapping to individual slides.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(mRecyclerView);

        mStartButton = view.findViewById(R.id.start_btn);
        // Disabled until setupUIWithSubscriptionDetails confirms a base plan price.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        final TextView billingCycle = view.findViewById(R.id.billing_description);
        billingCycle.setText(mPurchaseOrder.isOneTimeSub() ? R.string.one_time_payment_subscription : R.string.subscription_will_auto_renew);

        TextView moreOptions = view.findViewById(R.id.more_options);
        // In forced-trial mode "more options" simply finishes the activity instead of navigating.
        // A welcome offer hides it, and otherwise the click goes to onClick.
        if (bForcedTrial) {
            moreOptions.setText(R.string.start_trial_later);
            moreOptions.setPaintFlags(moreOptions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            moreOptions.setOnClickListener(v -> {
                Debug.v();
                ((Activity)mContext).finish();
            });
        } else if (mWelcomeOfferUpgradeScreenConfig != null) {
            moreOptions.setVisibility(View.GONE);
        } else {
            moreOptions.setOnClickListener(this);
        }

        setupLegalViews();

        // Product info is fetched right away only when the billing client is already ready.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }
}
