/*
 * Runs a swipeable deck of study cards, such as flashcards, quiz and scenario questions, one per
 * page, and reacts to what the user does on each page. Page fragments report back through the
 * PagerNavigationCallbacks methods (flip, color rating, review, next and previous). Those
 * callbacks drive updateStats, finishCard and nextCard, which move mCurrentIndex, refresh the
 * progress meter and rerun the credit-lock check on the new card. At the end of the deck the flow
 * goes to a quiz summary, a category celebration, the onboarding list or a plain finish. State
 * shared across methods includes mCurrentIndex, mProgressMeterData (saved and restored under
 * "key_extras0"), mStreakMap, and mCompletedQuestions, which is written to default
 * SharedPreferences in onPause and read back in onResume. onCreate must have built the meter,
 * preferences and ad helper before the resume and pause hooks use them.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AdHelper;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.ChallengeHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.CategoryCompletedTransitionFragment;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.RateLimitModalConfig;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ChallengeCountdown;
import com.qualadex.android.ui.ProgressMeter;
import com.qualadex.android.ui.RateLimitCounter;

import java.util.HashMap;

public class ViewPagerActivity extends BasePagerActivity implements PagerNavigationCallbacks {

    /**
     * Flag in the navigation item's extra bundle. launchOnboardingCategoriesList reads it and
     * writes it again on the item it builds, so the reopened list carries the same flag.
     */
    public static final String KEY_ONBOARDING_FLOW = "key_onboarding_flow";
    /**
     * Preference key for mCompletedQuestions, so the running count survives across sessions of
     * this screen.
     */
    private static final String KEY_COMPLETED_QUESTIONS = "completedQuestions";
    /**
     * Matched with equality in updateCompletedQuestions, so the rate dialog appears only on the
     * answer that brings the count to exactly 75 or 250.
     */
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_75 = 75;
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_250 = 250;

    /**
     * Returned by getOffscreenPageLimit as the number of pages the pager keeps alive on each side
     * of the current one.
     */
    private static final int PAGE_LIMIT = 2;

    /**
     * Stays null when onCreate finishes early because there are no assets, which is why
     * updateProgress, updateRateLimitUi and setToolbarTitle check it.
     */
    protected ProgressMeter mProgressMeter;
    /**
     * Looked up only for challenge questions. In every other flow it is never assigned.
     */
    private ChallengeCountdown mChallengeCountdown;

    protected RateLimitCounter mRateLimitCounter;
    /**
     * Non-null only while the credit lock dialog is up. checkForRateLimit builds a new dialog only
     * when this is null, so repeated checks never stack dialogs.
     */
    private CustomDialogFragment mRateLimitLockDialogFragment;

    /**
     * Holds the rating counts and the starting index. It is taken from the intent, then from saved
     * state, and otherwise built fresh in onCreate.
     */
    protected ProgressMeterData mProgressMeterData;
    /**
     * Key 0 holds the global correct-answer streak and every other key a category id.
     * SparseIntArray returns 0 for a missing key, so a streak starts counting from 0.
     */
    protected SparseIntArray mStreakMap = new SparseIntArray();
    protected SharedPreferences mSharedPreferences;
    /**
     * Count of answered practice flashcards. It triggers the rate dialog and is passed to the
     * checklist action.
     */
    protected int mCompletedQuestions;

    /**
     * Created at the end of onCreate and told about each answered card by updateStats.
     */
    private AdHelper mAdHelper;


    /**
     * Checks if the current flashcard is from a rate limit enabled category
     * and if the configured limit has been reached, and shows the rate limit lock dialog if so.
     * Otherwise the dialog is dismissed.
     */
    private void checkForRateLimit() {
        Debug.v();
        // Each failing condition in the nested checks below ends in
        // dismissRateLimitLockDialogFragment. Moving to a purchased card, regaining credits or
        // disabling the limit therefore removes an existing lock.
        if (RateLimitHelper.getInstance(mContext).isRateLimitEnabled()) {
            Asset asset = mAssets.get(mCurrentIndex);
            // Only flashcards can be locked, and only once no credits remain.
            if (asset instanceof FlashcardAsset &&
                    !RateLimitHelper.getInstance(mContext).hasRemainingCredits()) {
                RateLimitHelper rateLimitHelper = RateLimitHelper.getInstance(mContext);
                FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                // A card already purchased stays readable even at zero credits.
                if (!rateLimitHelper.isFlashcardPurchased(flashcardAsset.getCategoryId(),
                        flashcardAsset.getId(),
                        mNavigationItemAsset.getNavigationDestination())) {

                    // While the dialog already exists, calls from nextCard or onResume fall
                    // through and do nothing.
                    Debug.v("Credit lock dialog exists: %b", (mRateLimitLockDialogFragment != null));
                    if (mRateLimitLockDialogFragment == null) {
                        // Default copy from resources. It stays in place unless a catalog page or
                        // the product config supplies text below.
                        String title = mContext.getString(R.string.rate_limit_modal_title);
                        String subtitle = mContext.getString(R.string.rate_limit_modal_subtitle);
                        String positiveButton = mContext.getString(R.string.rate_limit_modal_button_positive);
                        String negativeButton = mContext.getString(R.string.rate_limit_modal_button_negative);


                        // If no user loads, the else branch runs and the product config copy is
                        // tried instead.
                        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                        // The catalog override is tried only when CatalogHelper does not report
                        // this flashcard as a base-plan flashcard for the current purchase order
                        // type and the user's classification.
                        if (user != null && !CatalogHelper.isBasePlanAssetTypeFlashcard(mContext, flashcardAsset.getId(),
                                PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchaseOrderTypeName,
                                user.getClassification())) {
                            // Check for catalog override to display as upsell
                            for (CatalogPageAsset catalogPageAsset : CatalogHelper.getCatalogPagesForAssetTypeFlashcard(mContext, flashcardAsset.getId(), user.getId())) {
                                // The first catalog page with both a title and an affirmative
                                // label wins, and the loop stops there. Its subtitle is used as
                                // is, and the negative label changes only if the page provides
                                // one. If no page qualifies, the resource defaults remain.
                                if (!TextUtils.isEmpty(catalogPageAsset.getRateLimitTitle()) && !TextUtils.isEmpty(catalogPageAsset.getRateLimitAffirmativeButtonText())) {
                                    title = catalogPageAsset.getRateLimitTitle();
                                    subtitle = catalogPageAsset.getRateLimitSubtitle();
                                    positiveButton = catalogPageAsset.getRateLimitAffirmativeButtonText();
                                    if (!TextUtils.isEmpty(catalogPageAsset.getRateLimitNegativeButtonText())) {
                                        negativeButton = catalogPageAsset.getRateLimitNegativeButtonText();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Otherwise load the modal copy from the product config
                            try {
                                // Any parsing or loading exception is swallowed, which leaves the
                                // resource defaults. A parsed config replaces title, subtitle and
                                // positive label, but the negative label only when it is
                                // non-empty.
                                RateLimitModalConfig config = (RateLimitModalConfig) AssetFactory.createAssetFromResponse(RateLimitModalConfig.class, AssetHelper.loadProductVar(mContext, mContext.getString(R.string.rate_limit_modal_config), null));
                                if (config != null) {
                                    title = config.title;
                                    subtitle = config.subtitle;
                                    positiveButton = config.button_positive;
                                    if (!TextUtils.isEmpty(config.button_negative))
                                        negativeButton = config.button_negative;
                                }
                            } catch (Exception e) {
                                // Ignored; the default copy is used.
                            }
                        }

                        // One map serves both the viewed and the dismissed event. It is final so
                        // the neutral-button lambda can capture it.
                        final HashMap<String, String> properties = new HashMap<>();
                        properties.put(mContext.getString(R.string.property_source_type), "Flashcard");
                        properties.put(mContext.getString(R.string.property_source_id), String.valueOf(flashcardAsset.getId()));
                        properties.put(mContext.getString(R.string.property_rate_limit_quantity), String.valueOf(RateLimitHelper.getInstance(mContext).getTotalCredits()));

                        // The dialog cannot be cancelled and does not dismiss itself, so only the
                        // neutral button or a later dismissRateLimitLockDialogFragment call takes
                        // it down.
                        mRateLimitLockDialogFragment = new CustomDialogFragment.Builder(mContext)
                                .setIcon(R.drawable.ic_credits)
                                .setIconHeight(R.dimen.rate_limit_modal_icon_size)
                                .setTitle(title)
                                .setTitleSize(R.dimen.text_size_26)
                                .setSubTitle(subtitle)
                                .setCancelable(false)
                                .setDisableAutoDismiss(true)
                                .setPositiveButton(positiveButton,
                                        true,
                                        R.color.mastery_orange,
                                        (dialog, which) -> {
                                            Debug.v();

                                            // The bundle tells the upgrade screen which preferred
                                            // purchase-order config resource to use. The lock
                                            // dialog stays up while the upgrade screen opens. When
                                            // the user returns, onResume reruns checkForRateLimit,
                                            // which clears the lock if the card became available.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_rate_limit);
                                            // Reads the current card at click time rather than the
                                            // flashcard captured when the dialog was built.
                                            FragmentFactory.showUpgradeScreen(mContext, (BaseAsset) mAssets.get(mCurrentIndex), mContext.getString(R.string.property_upgrade_screen_source_rate_limit_modal), null, bundle);
                                        })
                                .setNeutralButton(negativeButton,
                                        (dialog, which) -> {
                                            Debug.v();
                                            // Declining clears the dialog field first, then logs
                                            // the event and closes the whole screen, so the user
                                            // never stays on a locked card.
                                            dismissRateLimitLockDialogFragment();
                                            Analytics.getInstance().trackEvent(R.string.event_dismissed_rate_limit_modal, properties);
                                            ViewPagerActivity.this.finish();
                                        })
                                .create();
                        // The viewed event and the custom dimension increment fire only when a
                        // dialog is newly built, not on every check.
                        mRateLimitLockDialogFragment.show();
                        Analytics.getInstance().trackEvent(R.string.event_viewed_rate_limit_modal, properties);
                        Analytics.getInstance().incrementCustomDimension(16);
                    }
                } else {
                    dismissRateLimitLockDialogFragment();
                }
            } else {
                dismissRateLimitLockDialogFragment();
            }
        } else {
            dismissRateLimitLockDialogFragment();
        }
    }

    /**
     * Dismisses the rate limit lock dialog, if shown, and clears it
     */
    private void dismissRateLimitLockDialogFragment() {
        Debug.v("Dismissing credit lock dialog");
        // The null check makes repeated calls harmless. Clearing the field lets the next check
        // build a fresh dialog.
        if (mRateLimitLockDialogFragment != null) {
            mRateLimitLockDialogFragment.dismiss();
            mRateLimitLockDialogFragment = null;
        }
    }

    /**
     * Handle behavior when user finishes a flashcard
     */
    private void finishCard() {
        Debug.v();

        // Enable paging
        enableSwiping();

        // The completion logic below runs only when there is no next card to move to.
        if (!nextCard()) {
            // Challenge decks hand completion to ChallengeHelper and skip the onboarding and
            // celebration handling.
            if (ChallengeHelper.isChallengeQuestion(mNavigationItemAsset)) {
                ChallengeHelper.finishChallenge(mContext);
            } else {
                // Check if we're coming from onboarding categories list
                launchOnboardingCategoriesList();

                // Check if we just finished up an activity and show celebration screen if needed
                String categoryName = null;
                // The celebration applies only to practice-question categories where the progress
                // data reports everything completed and nothing unanswered.
                final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
                if (NavigationDestination.isPracticeQuestionCategory(navigationDestination) &&
                        mProgressMeterData.isCompletedAll() &&
                        mProgressMeterData.getUnanswered() == 0) {
                    Asset asset = mAssets.get(mCurrentIndex);
                    // The current card's category must load and have a parent id above 0. Only
                    // then is a name set, so top-level categories close without celebration.
                    if (asset instanceof FlashcardAsset) {
                        // First find the category id that the flashcard correlates to...
                        int categoryId = ((FlashcardAsset) asset).getCategoryId();
                        // Then find the actual category record...
                        CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                        // Make sure the category has a parent category id...
                        if (categoryAsset != null && categoryAsset.getParentCategoryId() > 0) {
                            categoryName = categoryAsset.getName();
                        }
                    }
                }

                Debug.v("categoryName: %s", categoryName);
                // With a name, the transition dialog is shown and the screen finishes once it is
                // dismissed. Otherwise the screen finishes right away. Either way, any onboarding
                // list opened above is already on its way.
                if (categoryName != null) {
                    BaseDialogFragment transitionFragment = CategoryCompletedTransitionFragment.newInstance(categoryName);
                    transitionFragment.show(this);
                    transitionFragment.setOnDismissListener(dialog -> ViewPagerActivity.this.finish());
                } else {
                    ViewPagerActivity.this.finish();
                }
            }
        }
    }

    /**
     * Used by flashcardFlip for quiz and scenario questions, so answering advances automatically
     * and the last answer opens the summary.
     */
    private void finishQuizCard(CategoryAsset categoryAsset) {
        Debug.v();
        if (!nextCard()) {
            showQuizSummary(categoryAsset);
        }
    }

    /**
     * If this screen was launched from the Onboarding categories list,
     * opens that list again for the current category's type.
     */
    private void launchOnboardingCategoriesList() {
        Debug.v();
        // Nothing happens unless the onboarding flag was set on the navigation item that opened
        // this screen.
        Bundle extras = mNavigationItemAsset.getExtraBundle();
        if (extras.getBoolean(KEY_ONBOARDING_FLOW)) {
            // Created from Onboarding categories list. Launch Onboarding categories list again.
            CategoryAsset categoryAsset = AssetHelper.loadCategory(getContentResolver(), mNavigationItemAsset.getResourceId(), false, false);
            // The category comes from the navigation item's resource id. If it does not load, no
            // list is opened.
            if (categoryAsset != null) {
                // The new item points at "flashcard_categories" with the category's type id as
                // resource. It keeps the onboarding flag and passes the finished category's id
                // under "extra_categories_category_id".
                NavigationItemAsset navigationItem = new NavigationItemAsset();
                navigationItem.setNavigationDestination("flashcard_categories");
                navigationItem.setResourceId(categoryAsset.getCategoryTypeId());
                navigationItem.getExtraBundle().putBoolean(KEY_ONBOARDING_FLOW, true);
                navigationItem.getExtraBundle().putInt("extra_categories_category_id", categoryAsset.getId());
                FragmentFactory.setFragment(this, navigationItem);
            }
        }
    }

    /**
     * Moves to the next card if there is one
     *
     * @return whether it moved to the next card
     */
    private boolean nextCard() {
        Debug.v();
        boolean canNext = false;
        // Advancing needs an adapter that reports a next page after mCurrentIndex and an existing
        // pager. Otherwise false is returned and the caller runs its end-of-deck handling.
        if (mAdapter != null && mAdapter.hasNext(mCurrentIndex) && mPager != null) {
            // The index is bumped before the pager moves, so callbacks fired by the page change
            // already see the new index.
            mCurrentIndex++;
            // The right limit is null unless onCreate set it for a non-review quiz or scenario.
            // When set, it only ever grows to the furthest index reached. For example, a limit of
            // 3 becomes 4 when moving from card 3 to card 4, but stays 4 when moving from 2 to 3.
            final Integer pagingRightLimitIndex = ((AssetPagerAdapter) mAdapter).getPagingRightLimitIndex();
            if (pagingRightLimitIndex != null && mCurrentIndex > pagingRightLimitIndex) {
                ((AssetPagerAdapter) mAdapter).setPagingRightLimitIndex(mCurrentIndex);
            }
            mPager.setCurrentItem(mCurrentIndex, true);
            canNext = true;
            // The lock check runs for the card just moved to, so running out of credits blocks the
            // next card rather than the one just answered.
            checkForRateLimit();
        }
        return canNext;
    }

    private void previousCard() {
        Debug.v();
        if (mPager != null) {
            // The index is decremented first, so the field matches the page being shown.
            mPager.setCurrentItem(--mCurrentIndex, true);
        }
    }

    private void showQuizSummary(@Nullable CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        final HashMap<String, String> properties = new HashMap<>();
        String destination;
        // User quizzes record the quiz name and go to the custom review. Every other destination
        // is treated as a quiz below.
        if (NavigationDestination.isUserQuiz(navigationDestination)) {
            properties.put(getString(R.string.property_name_of_quiz), mNavigationItemAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_completed_custom_quiz, properties);
            destination = "internal_custom_quiz_review";
        } else {
            // Must be a quiz
            if (NavigationDestination.isQuizGrouping(navigationDestination)) {
                destination = "internal_quiz_grouping_review";
            } else if (NavigationDestination.isScenario(navigationDestination)) {
                destination = "internal_scenario_review";
            } else {
                destination = "internal_quiz_review";
            }

            // A boolean extra on the navigation item marks a mini-sim run, which completes the
            // matching checklist action.
            if (mNavigationItemAsset.getExtraBundle().getBoolean("Complete Mobile Mini Sim")) {
                // Since this is for mobile mini sim, go ahead and trigger this checklist action
                ChecklistHelper.completedChecklistAction(mContext, "Complete Mobile Mini Sim");
            }
            // The category id property is added only when a category was passed in, so the event
            // may carry no properties.
            if (categoryAsset != null) {
                properties.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
            }
            if (NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination())) {
                Analytics.getInstance().trackEvent(R.string.event_completed_case_quiz, properties);
            } else {
                Analytics.getInstance().trackEvent(R.string.event_completed_quiz, properties);
            }
        }

        // The review item keeps the current item's id and name. Its resource id is the passed
        // category's id when there is one, otherwise the current resource id. The old extras are
        // copied in both cases.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(mNavigationItemAsset.getId());
        navigationItemAsset.setName(mNavigationItemAsset.getName());
        navigationItemAsset.setNavigationDestination(destination);
        if (categoryAsset != null) {
            navigationItemAsset.setResourceId(categoryAsset.getId());
            // The extra bundle from this new asset needs to contain the old values.
            navigationItemAsset.getExtraBundle().putAll(mNavigationItemAsset.getExtraBundle());
        } else {
            // Use the old mNavigationItemAsset as the resourceId and extra bundle...
            navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
            // The extra bundle from this new asset needs to contain the old values.
            navigationItemAsset.getExtraBundle().putAll(mNavigationItemAsset.getExtraBundle());
        }
        // Opens the review, then closes this screen so going back does not return to the answered
        // deck.
        FragmentFactory.setFragment(this, navigationItemAsset);
        finish();
    }

    private void showRateMeDialog() {
        Debug.v();
        // The dialog cannot be cancelled. Rating opens the platform rating flow, feedback starts a
        // support email with app and device info appended, and the third button only dismisses.
        // mContext is cast to Activity for both actions.
        new CustomDialogFragment.Builder(this)
                .setTitle(Html.fromHtml(getString(R.string.dialog_rate_app_title, App.getInstance(mContext).getProductName()), Html.FROM_HTML_MODE_LEGACY))
                .setSubTitle(R.string.dialog_rate_app_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_rate_app_button1, (dialog, which) -> {
                    Utils.requestAppRating((Activity) mContext);
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.dialog_rate_app_button2, (dialog, which) -> {
                    new Utils.SupportEmailIntentBuilder((Activity) mContext)
                            .setBody(getString(R.string.rate_app_feedback_body) + Utils.getAppAndDeviceInfo(mContext))
                            .startIntent();
                    Analytics.getInstance().trackEvent(R.string.event_improved_asset);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.dialog_rate_app_button3, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private void updateCompletedQuestions() {
        Debug.v();
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Only flashcard destinations count, and user quizzes and learning modules are excluded
        // even when they also match isFlashcard.
        if (NavigationDestination.isFlashcard(navigationDestination) &&
                !NavigationDestination.isUserQuiz(navigationDestination) &&
                !NavigationDestination.isLearningModule(navigationDestination)) {
            // The count is persisted by onPause. For example, going from 74 to 75 shows the rate
            // dialog, while 76 does not, and 250 shows it again.
            mCompletedQuestions++;
            if (mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_75 ||
                    mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_250) {
                showRateMeDialog();
            }

            // Don't check for study goal completion if the card was from a rate limit enabled category and locked
            FlashcardAsset flashcardAsset = (FlashcardAsset) mAssets.get(mCurrentIndex);
            // When rate limiting is off, the purchase lookup is skipped entirely.
            if (!RateLimitHelper.getInstance(mContext).isRateLimitEnabled() ||
                    RateLimitHelper.getInstance(mContext).isFlashcardPurchased(flashcardAsset.getCategoryId(), flashcardAsset.getId(), navigationDestination)) {
                StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);
            }

            // The running total is passed along, not just a single increment.
            ChecklistHelper.completedChecklistAction(mContext, "Answer Practice Questions", mCompletedQuestions);
        }
    }

    /**
     * Update progress on card move
     */
    private void updateProgress() {
        Debug.v();
        int complete = 0;
        // When the progress data says all cards were completed, the completed green, yellow and
        // red counts are added as an offset, since the asset list then holds only the cards still
        // shown.
        if (mProgressMeterData.isCompletedAll()) {
            complete = mProgressMeterData.getCompletedGreen() + mProgressMeterData.getCompletedYellow() + mProgressMeterData.getCompletedRed();
        }
        // Example: completed counts 5, 2 and 1 give complete = 8. With 10 assets and mCurrentIndex
        // 0, the meter reads 9 of 18. With no assets and nothing completed, it reads 0 of 0.
        int total = mAssets.size() + complete;
        int viewing = total == 0 ? 0 : mCurrentIndex + 1 + complete;
        Debug.v("%d of %d", viewing, total);
        if (mProgressMeter != null) {
            mProgressMeter.updateProgressNumber(viewing, total);
            // Tag flows split the bar into red, yellow and green totals, each including the
            // completed offset. Other flows show a single bar filled to the viewing position.
            if (usesTags()) {
                mProgressMeter.updateProgressBar(true,
                        total,
                        mProgressMeterData.getRed() + mProgressMeterData.getCompletedRed(),
                        mProgressMeterData.getYellow() + mProgressMeterData.getCompletedYellow(),
                        mProgressMeterData.getGreen() + mProgressMeterData.getCompletedGreen());
            } else {
                mProgressMeter.updateProgressBar(true, total, viewing);
            }

            // Passes false so the halfway animation never plays on a page move, only on a flip.
            updateRateLimitUi(false);
        }
    }

    /**
     * Updates the rate limit UI.
     * This will cause flashcard rate limit enabled categories to display
     * the remaining credits and will show a progress bar as they near
     * the limit.
     *
     * @param cardFlipped Indicates whether this was called because the user flipped a card
     */
    private void updateRateLimitUi(boolean cardFlipped) {
        Debug.v("cardFlipped: %b", cardFlipped);
        // Also guards onPageSelectedBehavior calls made before onCreate has set the meter.
        if (mProgressMeter != null && mAssets != null) {
            Asset asset = mAssets.get(mCurrentIndex);
            // The counter is shown only for an unpurchased flashcard with rate limiting on.
            // Challenge questions override this to hidden just below.
            boolean displayRateLimit = RateLimitHelper.getInstance(mContext).isRateLimitEnabled() && asset instanceof FlashcardAsset;
            if (displayRateLimit) {
                RateLimitHelper rateLimitHelper = RateLimitHelper.getInstance(mContext);
                FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                displayRateLimit = !rateLimitHelper.isFlashcardPurchased(flashcardAsset.getCategoryId(),
                        flashcardAsset.getId(),
                        mNavigationItemAsset.getNavigationDestination());
            }

            // If the question is a Challenge question, we never show the
            // rate limit UI.
            if (ChallengeHelper.isChallengeQuestion(mNavigationItemAsset)) {
                displayRateLimit = false;
            }

            Debug.v("displayRateLimit: %b", displayRateLimit);
            if (displayRateLimit) {
                // The new design shows credits used, the old one the share remaining. For example,
                // 3 left of 10 shows the counter at 7 of 10, or the old meter at 30 percent
                // labeled "3".
                final int current = RateLimitHelper.getInstance(mContext).getCurrentCredits();
                final int total = RateLimitHelper.getInstance(mContext).getTotalCredits();

                boolean useNewCounterDesign = ApptimizeHelper.useNewCounterDesign(mContext);
                Debug.v("useNewCounterDesign: %b", useNewCounterDesign);

                if (useNewCounterDesign) {
                    mRateLimitCounter.setVisibility(View.VISIBLE);
                    mRateLimitCounter.setProgress(total - current, total, (BaseAsset) asset);
                } else {
                    mProgressMeter.setCreditProgressVisibility(true);
                    mProgressMeter.setCreditProgress(100f * current / total, String.valueOf(current));

                    // The halfway animation needs both a flip and the helper's halfway flag.
                    // Clearing the flag right after makes it play once until the helper sets it
                    // again.
                    if (cardFlipped && RateLimitHelper.getInstance(mContext).getHalfway()) {
                        mProgressMeter.playHalfway();
                        RateLimitHelper.getInstance(mContext).setHalfway(false);
                    }
                }
            } else {
                // Hides both the old and the new indicator, whichever design is active.
                mProgressMeter.setCreditProgressVisibility(false);
                mRateLimitCounter.setVisibility(View.GONE);
            }
        }
    }

    private void updateStats(int position, FlashcardAsset asset, CategoryAsset categoryAsset) {
        Debug.v();
        // A null card or a category id of 0 or less skips everything, including haptics. This also
        // keeps key 0 of mStreakMap free for the global streak.
        if (asset != null && asset.getCategoryId() > 0) {
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            final boolean answeredCorrectly = Utils.isAnsweredCorrectly(this, asset);
            // Haptics run before the grouping return, so grouped quizzes still get feedback
            // without recording stats here.
            HapticFeedbackHelper.performHapticFeedback(mContext, answeredCorrectly
                    ? HapticFeedbackConstants.CONFIRM
                    : HapticFeedbackConstants.REJECT);
            if (NavigationDestination.isQuizGrouping(navigationDestination)) {
                // Stats should be handled by the individual quiz...
                return;
            }
            // The last-question test uses the pager's current item, not the position argument. It
            // marks the category completed when no page follows, otherwise in progress.
            final boolean isLastQuestion = !mAdapter.hasNext(mPager.getCurrentItem());
            int categoryStatus = isLastQuestion ? CategoryStatus.getInstance(mContext).completed : CategoryStatus.getInstance(mContext).inProgress;
            final Integer lastIndexCompleted = ((AssetPagerAdapter) mAdapter).getPagingRightLimitIndex();
            Integer endingPosition = null;
            Integer longestStreak = null;

            if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isUserQuiz(navigationDestination) || NavigationDestination.isScenario(navigationDestination)) {
                // Only answering the furthest reached question moves the ending position forward.
                if (lastIndexCompleted != null && position == lastIndexCompleted) {
                    // Example: with a right limit of 4, answering position 4 stores 5. Answering
                    // position 2 after swiping back leaves it null, so the stored ending position
                    // is not moved.
                    endingPosition = position + 1;
                }
            }

            // Longest Streak - check if the question was answered correctly
            if (answeredCorrectly) {
                final int categoryId = asset.getCategoryId();
                // The global count is bumped in a local copy and stored back only for non-quiz
                // flows below. The category count is always stored.
                int globalStreak = mStreakMap.get(0);
                globalStreak++;
                longestStreak = mStreakMap.get(categoryId);
                longestStreak++;
                mStreakMap.put(categoryId, longestStreak);

                if (!NavigationDestination.isQuiz(navigationDestination) &&
                        !NavigationDestination.isUserQuiz(navigationDestination) &&
                        !NavigationDestination.isScenario(navigationDestination)) {
                    mStreakMap.put(0, globalStreak);
                    final long previousStreak = AssetHelper.getLongestStreak(mContext, null);
                    // The persisted longest streak is updated only when the current global run
                    // beats it.
                    if (previousStreak < globalStreak) {
                        AssetHelper.updateUserState(this, globalStreak);
                    }
                }

                if (ChallengeHelper.isChallengeQuestion(mNavigationItemAsset)) {
                    // Challenge countdowns are told about each correct answer.
                    mChallengeCountdown.updateCount(true);
                }
            } else {
                // User didn't answer this question correctly. Let's clear the streak and start over.
                mStreakMap.clear();
            }

            // longestStreak is null after a wrong answer and endingPosition is null unless it
            // advanced, so only the category status is always supplied.
            AssetHelper.updateCategoryState(mContext, categoryAsset, categoryStatus, endingPosition, longestStreak);

            // Let's send an update to the AdHelper...
            mAdHelper.answeredFlashcard(position);
        }
    }

    /**
     * This method determines if tags should be leveraged to identify the user's
     * performance (incorrect, mixed, and correct).
     *
     * @return true when mastered tag based sorting should be used.
     */
    private boolean usesTags() {
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // True for flashcard and terminology destinations, except user quizzes. This decides the
        // tri-color progress bar, the swipe lock after a flip, share data and the meter colors.
        return (NavigationDestination.isFlashcard(navigationDestination) ||
                NavigationDestination.isTerminology(navigationDestination)) &&
                !NavigationDestination.isUserQuiz(navigationDestination);
    }

    @Override
    public void disableSwiping() {
        Debug.v();
        // Turns off user swiping only. Programmatic setCurrentItem calls from nextCard still move
        // the pager.
        mPager.setUserInputEnabled(false);
    }

    @Override
    public void enableSwiping() {
        Debug.v();
        mPager.setUserInputEnabled(true);
    }

    /**
     * Records the card's status and moves to the next card if possible
     *
     * @param position index of the card
     * @param color    status of the card
     */
    @Override
    public void flashcardColor(int position, int color) {
        Debug.v();
        if (mProgressMeterData != null) {
            // The rating is recorded before finishCard, so the celebration check there sees the
            // updated counts.
            mProgressMeterData.setStatus(mContext, position, color);
        }

        // finishCard may advance, or finish the screen, before the count is updated. The purchase
        // check in updateCompletedQuestions therefore reads whatever card is current afterwards.
        finishCard();

        updateCompletedQuestions();
    }

    /**
     * Scrub the viewpager and flashcard actions
     *
     * @param position index of the flipped card
     */
    @Override
    public void flashcardFlip(int position, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v("index: %d, flashcardAsset: %s", position, flashcardAsset);
        // Stats and streaks are recorded on the flip itself, so a card counts as answered before
        // any rating.
        updateStats(position, flashcardAsset, categoryAsset);
        updateRateLimitUi(true);

        // Tag flows block swiping until a rating arrives through flashcardColor, which reenables
        // it via finishCard.
        if (usesTags()) {
            disableSwiping();
        }

        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Quizzes and scenarios advance right after the answer, except the user-quiz item
        // questions style, whose host handles moving on.
        if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isScenario(navigationDestination)) {
            // Don't try to finish the quiz/scenario for the user quiz item questions style.
            boolean isLearningModuleHostForQuiz = "internal_user_quiz_item_questions_style".equals(navigationDestination);
            if (!isLearningModuleHostForQuiz) {
                finishQuizCard(categoryAsset);
            }
        }
    }

    /**
     * Finish card review
     *
     * @param categoryAsset category passed on to the quiz summary
     */
    @Override
    public void flashcardReviewed(CategoryAsset categoryAsset) {
        Debug.v();
        // Swiping is reenabled before moving on. At the end of the deck only user quizzes open a
        // summary, and other flows simply stay on the last card.
        enableSwiping();
        if (!nextCard()) {
            if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
                showQuizSummary(categoryAsset);
            }
        }

        // Counted after the move, as in flashcardColor.
        updateCompletedQuestions();
    }

    public boolean isSwipingEnabled() {
        Debug.v();

        // Reflects the state set by disableSwiping and enableSwiping.
        return mPager.isUserInputEnabled();
    }

    @Override
    public void modelNext() {
        Debug.v();
        // Shares all end-of-deck handling with a rating, including challenge completion,
        // celebration and finishing.
        finishCard();
    }

    @Override
    public void modelPrevious() {
        Debug.v();
        // Moves back one page without the end-of-deck or credit checks.
        previousCard();
    }

    /**
     * Sets up the progress meter and the pager for the assets
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mAssets, mAdapter, mPager and mNavigationItemAsset are inherited fields read right after
        // the base onCreate.
        super.onCreate(savedInstanceState);
        Debug.v();
        // With no assets, the screen shows a toast and finishes without creating the meter, the
        // preferences or the ad helper.
        if (mAssets != null && mAssets.size() != 0) {
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isTerminology(navigationDestination)) {
                View coordinatorLayout = findViewById(R.id.coordinator_layout);
                coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10_transparent));
            }

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Initialize ProgressMeter
            Bundle extras = getIntent().getBundleExtra("key_intent_extra");
            // The intent's progress data is read first. Saved state, written by
            // onSaveInstanceState under the same key, overrides it on recreation, so the saved
            // index wins.
            if (extras != null) {
                mProgressMeterData = extras.getParcelable("key_extras0");
            }
            Debug.v(mProgressMeterData);
            if (savedInstanceState != null) {
                mProgressMeterData = savedInstanceState.getParcelable("key_extras0");
            }

            // Fallback data built from the asset count, zero counts and the unanswered status.
            if (mProgressMeterData == null) {
                mProgressMeterData = new ProgressMeterData(mContext,
                        mAssets.size(),
                        0,
                        0,
                        0,
                        false,
                        FlashcardStatus.getInstance(mContext).unanswered);
            }
            Debug.v("progressMeterData: %s", mProgressMeterData);

            mProgressMeter = findViewById(R.id.bar);
            mProgressMeter.setTag("tag_question_progress_holder");
            // The numeric progress is hidden for the question-of-the-day destination.
            mProgressMeter.setProgressVisibility(!NavigationDestination.isQuestionOfTheDay(navigationDestination));

            mRateLimitCounter = findViewById(R.id.rate_limit_counter);

            // Share data is put into the navigation item's extra bundle under the key as spelled
            // here, only for flows where canShareContent is true.
            if (canShareContent()) {
                FlashcardShareData flashcardShareData = ShareHelper.getFlashcardShareData(mContext);
                mNavigationItemAsset.getExtraBundle().putParcelable("key_flaschard_share_data", flashcardShareData);
            }

            // Tag flows keep their tri-color bar. Others get one color, with scenarios using a
            // different one from quizzes.
            if (!usesTags()) {
                // Scenarios use a different progress bar color
                if (NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination())) {
                    mProgressMeter.setColors(mContext, R.color.floater_one);
                } else {
                    mProgressMeter.setColors(mContext, R.color.accent_one);
                }
            }

            int position = mProgressMeterData == null ? 0 : mProgressMeterData.getIndex();
            // Resumes at the index stored in the progress data, 0 for fresh data.
            mCurrentIndex = position;
            Debug.v("index: %d", position);

            // If this is quiz or scenario
            if ((NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isScenario(navigationDestination))) {
                final boolean isQuizReview = NavigationDestination.isQuizReview(navigationDestination);
                final boolean isScenarioReview = NavigationDestination.isScenarioReview(navigationDestination);
                // Only live quizzes and scenarios get a right limit, set to the starting index.
                // Reviews keep it null, which disables the ending-position logic in updateStats
                // and the limit growth in nextCard.
                if (!isQuizReview && !isScenarioReview) {
                    ((AssetPagerAdapter) mAdapter).setPagingRightLimitIndex(mCurrentIndex);
                    if (!NavigationDestination.isUserQuiz(navigationDestination)) {
                        // Send this since the user is starting a quiz...
                        String todoItemType = NavigationDestination.isScenario(navigationDestination) ? "scenario" : "quiz";
                        // ...but a quiz grouping is reported as a navigation group.
                        boolean isQuizGrouping = "internal_quiz_grouping".equals(navigationDestination);
                        // A grouping overrides the quiz or scenario type computed just above.
                        if (isQuizGrouping) {
                            todoItemType = "navigation_group";
                        }
                        TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset", todoItemType, mNavigationItemAsset.getResourceId());
                    }
                }
            }

            if (ChallengeHelper.isChallengeQuestion(mNavigationItemAsset)) {
                mChallengeCountdown = findViewById(R.id.challenge_countdown);
                if (mChallengeCountdown != null) {
                    // The countdown starts only when the view exists in the layout.
                    mChallengeCountdown.start();
                }
            }

            // Init ViewPager
            mAdapter.setAssets(mAssets);
            // The initial jump is not animated.
            mPager.setCurrentItem(mCurrentIndex, false);

            // Update card meter
            updateProgress();

            // Created last. Because of this, onPause and onResume depend on a successful onCreate.
            mAdHelper = new AdHelper(this);
        } else {
            Toast.makeText(mContext, R.string.could_not_display_items, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.v();

        // The view is looked up again and stopped, so a countdown started in onCreate does not
        // keep running after destroy.
        if (ChallengeHelper.isChallengeQuestion(mNavigationItemAsset)) {
            mChallengeCountdown = findViewById(R.id.challenge_countdown);
            if (mChallengeCountdown != null) {
                mChallengeCountdown.stop();
            }
        }
    }

    private boolean canShareContent() {
        // Sharing applies to tag flows plus any quiz or scenario destination.
        return usesTags() ||
                NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) ||
                NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination());
    }

    /**
     * Handle paging behavior
     */
    @Override
    protected void onPageSelectedBehavior(int position) {
        Debug.v(position);
        // Runs on every page change, including user swipes, so the meter and the credit indicator
        // follow the visible card.
        updateProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // commit writes synchronously, so the count is stored before onPause returns and onResume
        // can read it back.
        mSharedPreferences.edit()
                .putInt(KEY_COMPLETED_QUESTIONS, mCompletedQuestions)
                .commit();

        mAdHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v(mNavigationItemAsset);

        // Reloading the count picks up any change from another instance of this screen. Rerunning
        // the lock check handles credits bought or restored while the screen was paused.
        mCompletedQuestions = mSharedPreferences.getInt(KEY_COMPLETED_QUESTIONS, 0);
        checkForRateLimit();

        mAdHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.v();
        // The current index is stored into the progress data so onCreate reopens on the same card.
        mProgressMeterData.setIndex(mCurrentIndex);
        outState.putParcelable("key_extras0", mProgressMeterData);
    }

    /**
     * Set the text of the toolbar and of the progress meter
     *
     * @param title name of asset
     */
    @Override
    public void setToolbarTitle(@Nullable String title) {
        // The base toolbar still gets the title, and the progress meter shows it too when present.
        super.setToolbarTitle(title);

        if (mProgressMeter != null) {
            mProgressMeter.updateTitle(title);
        }
    }

    /**
     * Creates the asset paging adapter
     *
     * @return paging adapter for mPager
     */
    @Override
    public BasePagerAdapter setupAdapter() {
        Debug.v();
        // mContext is cast to FragmentActivity for the adapter, along with the navigation item
        // that describes the deck.
        return new AssetPagerAdapter((FragmentActivity) mContext, mNavigationItemAsset);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_viewpager;
    }

    @Override
    boolean displayToolbarTitle() {
        // Returns false, and setToolbarTitle also passes titles to the progress meter.
        return false;
    }

    @Override
    protected int getOffscreenPageLimit() {
        // Fixed at PAGE_LIMIT.
        return PAGE_LIMIT;
    }
}
