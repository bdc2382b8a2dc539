/*
 * Routes navigation items to screens, with the item's destination string choosing the target. Most
 * destinations end either by swapping a fragment into R.id.container of the current activity or by
 * starting an activity with a bundle stored under KEY_INTENT_EXTRA. The two-argument setFragment
 * is the main entry: destinations that need data first (flashcards, quizzes, attachments, decks,
 * question of the day) are resolved there, and the rest go to the four-argument setFragment. That
 * overload asks getNewActivityClass for a host class, then either commits getFragment's result or
 * starts the activity, for a result when getRequestCode is nonzero. Upgrade destinations loop
 * back: setupNavigationUpgradeFragment rewrites the caller's item in place, and setFragment runs
 * again on the rewritten item.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.ImmutableList;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.StartWidgetExpandedActivity;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.CatalogFragment;
import com.qualadex.android.fragment.CatalogPageFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.ChecklistFragment;
import com.qualadex.android.fragment.ContentSourceFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionsListFragment;
import com.qualadex.android.fragment.GroupingListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.LibraryFragment;
import com.qualadex.android.fragment.LibraryListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.QuizReviewFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.FentetecMessageFragment;
import com.qualadex.android.fragment.FentetecMessageStreamFragment;
import com.qualadex.android.fragment.ScenarioReviewFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.SocialProofDetailsFragment;
import com.qualadex.android.fragment.StudyGoalFragment;
import com.qualadex.android.fragment.SubscriptionOptionsFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.fragment.TodoListFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.fragment.WidgetStartExpandedFragment;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds no state; every member is static, and the only shared data is the NavigationItemAsset
 * passed in, whose extra bundle, destination and resource id several methods change in place.
 */
public class FragmentFactory
{
    /**
     * Key of the asset list in bundles built by buildIntentBundle; a null list is stored as null
     * under this key.
     */
    public static final String KEY_ASSETS = "key_assets";
    /**
     * Key of the navigation item itself in bundles built by buildIntentBundle.
     */
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    /**
     * Key inside a navigation item's extra bundle for the asset the item refers to; depending on
     * the destination it is read back as a CatalogPageAsset, PurchaseOrderAsset, TopicAsset,
     * CategoryAsset or a plain BaseAsset.
     */
    public static final String KEY_EXTRA_BUNDLE_ASSET = "key_extra_bundle_asset";
    public static final String KEY_EXTRA_ITEM_UNLOCKED = "key_extra_item_unlocked";
    /**
     * Prefix rather than a full key: each extra passed to buildIntentBundle is stored under this
     * prefix plus its index, e.g. "key_extras0", "key_extras1".
     */
    public static final String KEY_EXTRAS = "key_extras";
    /**
     * Intent extra that carries the whole bundle, so a started activity finds the item, assets and
     * extras under this single key.
     */
    public static final String KEY_INTENT_EXTRA = "key_intent_extra";

    /**
     * Packs the item, the optional asset list and any extras into one new Bundle; the result is
     * what every launched activity receives under KEY_INTENT_EXTRA. A null extras array writes no
     * extra entries, while a null element inside the array is still written as a null value under
     * its indexed key.
     */
    public static Bundle buildIntentBundle(@NonNull NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras)
    {
        Bundle intentBundle = new Bundle();
        intentBundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
        intentBundle.putParcelableArrayList(KEY_ASSETS, assets);

        // Callers can pass an explicit null for the varargs, which gives a null array rather than
        // an empty one, so the loop needs this guard.
        if (extras != null) {
            for (int position = 0; position < extras.length; position++) {
                // The index suffix keeps extras in call order; with two extras the keys are
                // "key_extras0" and "key_extras1", and a reader rebuilds the list by counting up
                // from 0.
                intentBundle.putParcelable(KEY_EXTRAS + position, extras[position]);
            }
        }

        return intentBundle;
    }

    /**
     * Chooses between the picker dialog and going straight to an upgrade screen, from how many
     * catalog pages offer the asset and whether the base plan also covers it. All three branches
     * end in startSpecificUpgradeNavigation, directly or after the user picks in the dialog.
     */
    private static void checkCatalogOptionsAndStartSpecificUpgradeNavigation(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @NonNull ArrayList<CatalogPageAsset> catalogPageAssets, boolean basePlanAvailable) {
        Debug.v();

        // Examples: 2 pages opens the dialog; 1 page with the base plan available also opens it,
        // so the user can choose between that page and the base plan; 1 page without it goes
        // straight to that page; 0 pages goes to the general upgrade path with a null page,
        // whatever basePlanAvailable is.
        if (catalogPageAssets.size() > 1 || (basePlanAvailable && catalogPageAssets.size() > 0)) {
            Debug.v("Multiple catalog options OR base plan + catalogs");
            displayUserSelectionUpgradeScreen(activity, navigationItemAsset, userAsset, catalogPageAssets, basePlanAvailable);
        } else if (catalogPageAssets.size() == 1) {
            Debug.v("Only one catalog option, opening catalog upgrade screen");
            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, catalogPageAssets.get(0));
        } else {
            Debug.v("No catalogs");
            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, null);
        }
    }

    /**
     * Replaces whatever fragment is in R.id.container and records the change on the back stack, so
     * Back returns to the previous fragment. A null fragment (an unknown destination in
     * getFragment) commits nothing.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
        Debug.v(fragment);

        if (fragment != null) {
            // The simple class name serves as both the fragment tag and the back-stack entry name,
            // so a tag lookup finds the most recent fragment of that class.
            final String fragmentTag = fragment.getClass().getSimpleName();
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, at the cost that this change can be lost if the activity is then
            // recreated.
            fragmentManager.beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(fragmentTag).commitAllowingStateLoss();
        } else {
            Debug.v("No fragment specified");
        }
    }

    /**
     * Shows a cancelable dialog listing the catalog pages, plus the base plan when it is
     * available, and waits for the user's pick. The activity must be a FragmentActivity because of
     * the cast in the show call.
     */
    private static void displayUserSelectionUpgradeScreen(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @NonNull ArrayList<CatalogPageAsset> catalogPageAssets, boolean basePlanAvailable)
    {
        Debug.v();

        UpgradePlanSectionDialogFragment dialogFragment = UpgradePlanSectionDialogFragment.newInstance(catalogPageAssets, basePlanAvailable);
        dialogFragment.setCancelable(true);

        // The listener runs later, when the user picks an entry. It holds the same activity, item
        // and user, so the item it rewrites through startSpecificUpgradeNavigation is the caller's
        // own object. Cancelling the dialog runs nothing.
        dialogFragment.setOnItemSelectedNotification(catalogPageAsset -> {
            Debug.v("itemSelected: %s", catalogPageAsset);
            startSpecificUpgradeNavigation(activity, navigationItemAsset, userAsset, catalogPageAsset);
        });

        dialogFragment.show((FragmentActivity) activity);
    }

    /**
     * Collects flashcards from the categories the user has purchased, restricted to the current
     * category's type when that type is nonzero. The unansweredOnly flag chooses the loader: only
     * cards with the unanswered status, or all cards. An empty or fully filtered list gives an
     * empty result, which setFragment uses to decide on the upgrade screen or the fallback.
     */
    private static ArrayList<FlashcardAsset> getFlashcardsForCategories(@NonNull Context context, @NonNull CategoryAsset currentCategoryAsset, @NonNull ArrayList<CategoryAsset> categories, boolean unansweredOnly)
    {
        Debug.v();

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        for (CategoryAsset category : categories) {
            // Skips a category when a type filter is active and the types differ, or when it is
            // not in purchasedCategoryIds. Example: current type 5 keeps only type-5 categories;
            // current type 0 turns the type check off, leaving only the purchase check.
            if ((currentCategoryAsset.getCategoryTypeId() != 0 && currentCategoryAsset.getCategoryTypeId() != category.getCategoryTypeId()) || !purchaseData.purchasedCategoryIds.contains(category.getId())) {
                continue;
            }

            if (unansweredOnly) {
                // Loads only the cards whose status equals FlashcardStatus's unanswered value for
                // this one category.
                flashcards.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(context, null, category.getId(), FlashcardStatus.getInstance(context).unanswered, true));
            } else {
                flashcards.addAll(AssetHelper.loadFlashcards(context, category.getId(), false));
            }
        }

        return flashcards;
    }

    @Nullable
    public static Fragment getFragment(@NonNull Context context, @NonNull NavigationItemAsset asset)
    {
        Debug.v("NavigationItem: %s", asset);

        BaseFragment fragment = null;

        String navigationDestination = asset.getNavigationDestination();

        // Grouped cases share one fragment class and pass it the same asset. Note that "dashboard"
        // also falls through to "home", so all three home-like destinations build the dashboard
        // fragment.
        switch (navigationDestination) {
            case "scenario_categories": // fall-through
            case "flashcard_categories": // fall-through
            case "quiz_categories": // fall-through
            case "term_categories": // fall-through
            case "quizzes":
                fragment = CategoriesHeaderFragment.newInstance(asset);
                break;
            case "progress_grouping": // fall-through
            case "progress":
                fragment = ProgressFragment.newInstance(asset, null);
                break;
            case "home_reference": // fall-through
            case "dashboard":
            case "home":
                fragment = DashboardWidgetFragment.newInstance(asset);
                break;
            case "topic": // fall-through
            case "interactive_case_study":
                fragment = TopicFragment.newInstance(asset);
                break;
            case "todo_list":
                fragment = TodoListFragment.newInstance(asset);
                break;
            case "interactive_case_studies": // fall-through
            case "grouping_categories":
                fragment = GroupingListFragment.newInstance(asset);
                break;
            case "navigation_group":
                fragment = NavigationFragment.newInstance(asset, asset.getResourceId());
                break;
            case "internal_quiz_review": // fall-through
            case "internal_custom_quiz_review": // fall-through
            case "internal_quiz_grouping_review":
                fragment = QuizReviewFragment.newInstance(asset);
                break;
            case "internal_scenario_review":
                fragment = ScenarioReviewFragment.newInstance(asset);
                break;
            case "internal_player":
                fragment = PlayerFragment.newInstance(asset);
                break;
            case "catalog_page":
                fragment = CatalogPageFragment.newInstance(asset);
                break;
            case "internal_library_list":
                fragment = LibraryListFragment.newInstance(asset);
                break;
            case "cross_sells":
                fragment = CrossSellFragment.newInstance(asset);
                break;
            case "attachment_categories": // fall-through
            case "learning_module_categories":
                fragment = CategoriesFragment.newInstance(asset);
                break;
            case "learning_modules":
                fragment = LearningModulesListFragment.newInstance(asset);
                break;
            case "internal_upgrade_fragment_inapp_catalog":
                // Reads the catalog page that setupNavigationUpgradeFragment stored under
                // KEY_EXTRA_BUNDLE_ASSET when it chose the in-app catalog destination.
                CatalogPageAsset catalogPageAsset = asset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);
                fragment = CatalogPricingFragment.newInstance(asset, catalogPageAsset);
                break;
            case "internal_upgrade_fragment_subs_options":
            case "internal_upgrade_fragment_subs_preferred":
                // Both subscription destinations read the purchase order that
                // setupNavigationUpgradeFragment stored; on the options path that order can be
                // null, because it is stored even when no preferred order was found.
                PurchaseOrderAsset parcelablePurchaseOrder = asset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);
                if ("internal_upgrade_fragment_subs_options".equals(navigationDestination)) {
                    fragment = SubscriptionOptionsFragment.newInstance(asset, parcelablePurchaseOrder);
                } else {
                    fragment = SubscriptionPreferredFragment.newInstance(asset, parcelablePurchaseOrder);
                }
                break;
            case "attachments":
                fragment = AttachmentsListFragment.newInstance(asset);
                break;
            case "internal_fentetec_message":
                fragment = FentetecMessageFragment.newInstance(asset);
                break;
            case "messages":
                fragment = FentetecMessageStreamFragment.newInstance(asset);
                break;
            case "custom_quiz":
                fragment = CustomQuizListFragment.newInstance(asset);
                break;
            case "internal_study_goal":
                fragment = StudyGoalFragment.newInstance(asset);
                break;
            case "about":
                fragment = AboutFragment.newInstance(asset, asset.getResourceId());
                break;
            case "user_account":
                // Default to the user profile when no user action is set
                if (asset.getExtraBundle().getInt("key_user_action") == 0) {
                    // getInt returns 0 for a missing key, so 0 means unset. Writing 106 back into
                    // the item's own bundle makes later readers of the same item see the profile
                    // action too.
                    asset.getExtraBundle().putInt("key_user_action", 106);
                }

                // Action codes map to sign-in (100), sign-up (101), reset password (103), update
                // password (104), welcome (105 and 107) and profile (106); any other value leaves
                // the fragment null.
                switch (asset.getExtraBundle().getInt("key_user_action")) {
                    case 100:
                        fragment = SignInFragment.newInstance(asset);
                        break;
                    case 101:
                        fragment = SignUpFragment.newInstance(asset);
                        break;
                    case 103:
                        fragment = ResetPasswordFragment.newInstance(asset);
                        break;
                    case 104:
                        fragment = UpdatePasswordFragment.newInstance(asset);
                        break;
                    case 105:
                    case 107:
                        fragment = WelcomeFragment.newInstance(asset);
                        break;
                    case 106:
                        fragment = UserProfileFragment.newInstance(asset);
                        break;
                }
                break;
            case "internal_transitions_message":
                fragment = TransitionMessageFragment.newInstance(asset);
                break;
            case "internal_user_quiz_builder":
                fragment = CustomQuizBuilderFragment.newInstance(asset);
                break;
            case "library":
                fragment = LibraryFragment.newInstance(asset);
                break;
            case "discussions":
                fragment = DiscussionsListFragment.newInstance(asset);
                break;
            case "internal_start_widget_expanded":
                fragment = WidgetStartExpandedFragment.newInstance(asset);
                break;
            case "catalog":
                fragment = CatalogFragment.newInstance(asset);
                break;
            case "internal_checklist":
                fragment = ChecklistFragment.newInstance(asset);
                break;
            case "internal_content_source":
                fragment = ContentSourceFragment.newInstance(asset);
                break;
            case "internal_humankit":
                fragment = HKFragment.newInstance(asset);
                break;
            case "internal_social_proof_details":
                fragment = SocialProofDetailsFragment.newInstance(asset);
                break;
        }

        Debug.v(fragment);

        TodoListHelper.updateTodoListItemStatesForTodoItemType(context, "view_navigation_item", asset.getNavigationDestination(), asset.getResourceId());

        return fragment;
    }

    /**
     * Returns the tiered-subscription destination only when the product variable is positive and
     * equals the user's classification id; otherwise it returns the subscription options
     * destination. Example: variable 3 and user classification 3 gives tiered; variable 0 (the
     * default when unset) always gives options.
     */
    @NonNull
    public static String getNavigationBaseUpgradeFragmentDestination(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        Debug.v();

        String navigationDestination;
        int classificationId = AssetHelper.loadProductVar(context, context.getString(R.string.tiered_subscription_classification_id), 0);
        Debug.v("classificationId: %d", classificationId);
        if (classificationId > 0 && userAsset.getClassificationId() == classificationId) {
            Debug.v("Tiered subscription upgrade screen");
            navigationDestination = "internal_upgrade_fragment_subs_tiered";
        } else {
            Debug.v("Subscription upgrade screen");
            navigationDestination = "internal_upgrade_fragment_subs_options";
        }
        Debug.v("navigationDestination: %s", navigationDestination);
        return navigationDestination;
    }

    /**
     * Returns the activity class that should host the item, or null when there is nothing further
     * to launch, either because navigation has already started here (upgrade, email) or because
     * the destination is missing. Without assets the destination decides, with ViewActivity as the
     * fallback; with assets the result is ViewPagerActivity, except that "internal_exhibit" gets
     * ExhibitTabActivity.
     */
    public static Class<?> getNewActivityClass(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets)
    {
        Debug.v(navigationItem);

        Class<?> targetActivityClass = ViewActivity.class;

        if (assets == null) {

            // A null destination returns null, which makes setFragment stop without launching
            // anything.
            if (navigationItem.getNavigationDestination() == null) {
                return null;
            }

            switch (navigationItem.getNavigationDestination()) {
                case "upgrade": // fall-through
                case "upgrade_subscription": // fall-through
                case "purchase_order":
                    // upgrade and upgrade_subscription, purchase order have same flow and navigation
                    UserAsset userAsset = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));

                    if (userAsset != null) {
                        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();

                        // Without a catalog asset in the purchase data, the per-asset lookup is
                        // skipped and the item goes to the general upgrade path with no catalog
                        // page.
                        if (purchaseData.catalogAsset != null) {
                            // Reads the stored asset untyped; showUpgradeScreen stores whatever
                            // BaseAsset it was given, including null. A null matches no instanceof
                            // test below and ends in the "Other" branch.
                            BaseAsset baseAsset = (BaseAsset) navigationItem.getExtraBundle().get(KEY_EXTRA_BUNDLE_ASSET);
                            Debug.v("baseAsset: %s", baseAsset);

                            // For purchase orders, the asset is replaced by the order loaded from
                            // the item's resource id; if that load finds nothing, the null again
                            // falls to "Other".
                            if ("purchase_order".equals(navigationItem.getNavigationDestination())) {
                                baseAsset = AssetHelper.loadPurchaseOrder(activity.getContentResolver(), navigationItem.getResourceId());
                            }

                            // Each asset type is matched to the catalog pages that sell it. A
                            // catalog page is used directly, and a purchase order maps to one
                            // page. Every other type also asks whether the base plan covers it and
                            // lets checkCatalogOptionsAndStartSpecificUpgradeNavigation choose the
                            // dialog or a direct screen. Every branch returns null because
                            // navigation has already started.
                            if (baseAsset instanceof CatalogPageAsset) {
                                Debug.v("CatalogPageAsset");
                                startSpecificUpgradeNavigation(activity, navigationItem, userAsset, (CatalogPageAsset) baseAsset);
                                return null;
                            } else if (baseAsset instanceof PurchaseOrderAsset) {
                                Debug.v("PurchaseOrderAsset");
                                PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) baseAsset;
                                CatalogPageAsset catalogPageAsset = CatalogHelper.getCatalogPageForAssetTypePurchaseOrder(activity, purchaseOrderAsset, userAsset.getId());
                                startSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAsset);
                                return null;
                            } else if (baseAsset instanceof CategoryAsset) {
                                Debug.v("CategoryAsset");
                                CategoryAsset categoryAsset = (CategoryAsset) baseAsset;
                                ArrayList<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeCategory(activity, categoryAsset.getId(), userAsset.getId());
                                boolean basePlanAvailable = CatalogHelper.isBasePlanAssetTypeCategory(activity, categoryAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAssets, basePlanAvailable);
                                return null;
                            } else if (baseAsset instanceof LearningModuleAsset) {
                                Debug.v("LearningModuleAsset");
                                LearningModuleAsset learningModuleAsset = (LearningModuleAsset) baseAsset;
                                ArrayList<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeLearningModule(activity, learningModuleAsset.getId(), userAsset.getId());
                                boolean basePlanAvailable = CatalogHelper.isBasePlanAssetTypeLearningModule(activity, learningModuleAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAssets, basePlanAvailable);
                                return null;
                            } else if (baseAsset instanceof NavigationItemAsset) {
                                Debug.v("NavigationItemAsset");
                                NavigationItemAsset navigationItemAsset1 = (NavigationItemAsset) baseAsset;
                                ArrayList<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeNavigationItem(activity, navigationItemAsset1.getId(), userAsset.getId());
                                boolean basePlanAvailable = CatalogHelper.isBasePlanAssetTypeNavigationItem(activity, navigationItemAsset1.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAssets, basePlanAvailable);
                                return null;
                            } else if (baseAsset instanceof AttachmentAsset) {
                                Debug.v("AttachmentAsset");
                                AttachmentAsset attachmentAsset = (AttachmentAsset) baseAsset;
                                ArrayList<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeAttachment(activity, attachmentAsset.getId(), userAsset.getId());
                                boolean basePlanAvailable = CatalogHelper.isBasePlanAssetTypeAttachment(activity, attachmentAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAssets, basePlanAvailable);
                                return null;
                            } else if (baseAsset instanceof TopicAsset) {
                                Debug.v("TopicAsset");
                                TopicAsset topicAsset = (TopicAsset) baseAsset;
                                ArrayList<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeTopic(activity, topicAsset.getId(), userAsset.getId());
                                boolean basePlanAvailable = CatalogHelper.isBasePlanAssetTypeTopic(activity, topicAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                Debug.v("basePlan: %b", basePlanAvailable);
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAssets, basePlanAvailable);
                                return null;
                            } else if (baseAsset instanceof FlashcardAsset) {
                                Debug.v("FlashcardAsset");
                                FlashcardAsset flashcardAsset = (FlashcardAsset) baseAsset;
                                ArrayList<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeFlashcard(activity, flashcardAsset.getId(), userAsset.getId());
                                boolean basePlanAvailable = CatalogHelper.isBasePlanAssetTypeFlashcard(activity, flashcardAsset.getId(), purchaseData.purchaseOrderTypeName, userAsset.getClassification());
                                checkCatalogOptionsAndStartSpecificUpgradeNavigation(activity, navigationItem, userAsset, catalogPageAssets, basePlanAvailable);
                                return null;
                            } else {
                                Debug.v("Other");
                                startSpecificUpgradeNavigation(activity, navigationItem, userAsset, null);
                                return null;
                            }
                        }

                        // Reached only when the purchase data has no catalog asset.
                        startSpecificUpgradeNavigation(activity, navigationItem, userAsset, null);
                    }

                    // Returns null after every upgrade outcome, including the no-user case, so
                    // setFragment never launches a second screen on top of the upgrade navigation.
                    return null;
                case "topic":
                    // A topic whose stored asset has type "Case Study" (exact, case-sensitive
                    // match) gets the case-study activity; any other topic, or none stored, breaks
                    // out and keeps ViewActivity.
                    TopicAsset navigationTopic = navigationItem.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);

                    if (navigationTopic != null) {
                        if ("Case Study".equals(navigationTopic.getTopicType())) {
                            return InteractiveCaseStudyActivity.class;
                        }
                    }

                    break;
                case "user_account":
                    return UserAccountActivity.class;
                case "home_reference": // fall-through
                case "dashboard": // fall-through
                case "home":
                    return HomeWidgetActivity.class;
                case "topics": // fall-through
                case "topic_categories": // fall-through
                case "bookmarks":
                    return SearchActivity.class;
                case "internal_transitions_message":
                    return TransitionActivity.class;
                case "internal_humankit":
                    return HKActivity.class;
                case "internal_start_widget_expanded":
                    return StartWidgetExpandedActivity.class;
                case "internal_asset_description":
                    return AssetDescriptionActivity.class;
                case "questionnaire":
                    return QuestionnaireOnboardingActivity.class;
                case "email":
                    // Starts the support email intent here and returns null, so no screen of this
                    // app opens.
                    new Utils.SupportEmailIntentBuilder(activity).startIntent();
                    return null;
                case "internal_upgrade_fragment_inapp_tiers":
                    return TiersUpgradeActivity.class;
                // These destinations are what setupNavigationUpgradeFragment writes, so the second
                // pass of upgrade navigation lands here and picks the upgrade host.
                case "internal_upgrade_fragment_subs_options": // fall-through
                case "internal_upgrade_fragment_subs_preferred": // fall-through
                case "internal_upgrade_fragment_inapp_catalog":
                    return UpgradeActivity.class;
                case "internal_upgrade_fragment_subs_tiered":
                    return TieredSubscriptionActivity.class;
                case "interactive_case_study":
                    return InteractiveCaseStudyActivity.class;
                case "learning_module":
                    return LearningModuleActivity.class;
                // Quiz and scenario without assets break out with ViewPagerActivity rather than
                // returning, so they still share the final return.
                case "scenario": // fall-through
                case "quiz":
                    targetActivityClass = ViewPagerActivity.class;
                    break;
            }
        } else {
            // When assets are supplied, only "internal_exhibit" is special-cased; every other
            // destination shows the assets in a pager.
            switch (navigationItem.getNavigationDestination()) {
                case "internal_exhibit":
                    return ExhibitTabActivity.class;
            }

            targetActivityClass = ViewPagerActivity.class;
        }

        return targetActivityClass;
    }

    /**
     * Gives the request code for starting the item's activity; 0 means start without expecting a
     * result. A null item or null destination gives 0, as does any destination not listed.
     * startActivity uses the code to choose startActivityForResult, and setFragment uses it to
     * decide whether an in-place fragment swap is allowed.
     */
    private static int getRequestCode(@Nullable NavigationItemAsset navigationItemAsset) {
        int requestCode = 0;

        if (navigationItemAsset == null || navigationItemAsset.getNavigationDestination() == null) {
            return requestCode;
        }

        Debug.v("navigationItemAsset: %s", navigationItemAsset.getNavigationDestination());

        switch (navigationItemAsset.getNavigationDestination()) {
            case "upgrade": // fall-through
            case "upgrade_subscription": // fall-through
            case "internal_upgrade_fragment_subs_options": // fall-through
            case "internal_upgrade_fragment_subs_preferred": // fall-through
            case "internal_upgrade_fragment_inapp_tiers": // fall-through
            case "internal_upgrade_fragment_inapp_catalog": // fall-through
            case "internal_upgrade_fragment_subs_tiered":
                // All upgrade destinations share one request code
                requestCode = RequestCode.REQUEST_UPGRADE_SCREEN;
                break;
            case "questionnaire":
                requestCode = RequestCode.REQUEST_QUESTIONNAIRE;
                break;
            case "internal_catalog_questionnaire":
                requestCode = RequestCode.REQUEST_CATALOG_QUESTIONNAIRE;
                break;
            case "internal_user_quiz_builder":
                requestCode = RequestCode.REQUEST_CUSTOM_QUIZ_BUILDER;
                break;
        }

        return requestCode;
    }

    /**
     * Mirrors the filter in getFlashcardsForCategories but checks availableCategoryIds instead of
     * the purchased set, and returns true at the first match. An empty category list gives false.
     * setFragment uses it to tell categories it could upgrade into from no content at all.
     */
    private static boolean hasAvailableCategories(@NonNull Context context, @NonNull CategoryAsset categoryAsset, @NonNull ArrayList<CategoryAsset> categories)
    {
        Debug.v();

        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        for (CategoryAsset category : categories) {
            if ((categoryAsset.getCategoryTypeId() == 0 || categoryAsset.getCategoryTypeId() == category.getCategoryTypeId()) && purchaseData.availableCategoryIds.contains(category.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Main routing entry. Destinations that need data loaded or another launcher are handled in
     * the switch, many ending in the four-argument setFragment with an asset list; everything else
     * goes to the default branch with no assets. Several branches call back into this method or
     * into the upgrade flow, so the item may be rewritten before the final launch.
     */
    public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v(navigationItemAsset);

        switch (navigationItemAsset.getNavigationDestination()) {
            case "attachment": {
                // Loads the attachment by resource id and hands it to the media helper; if it is
                // not found, nothing happens.
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activity, navigationItemAsset.getResourceId());

                if (attachmentAsset != null) {
                    MediaHelper.startMediaAttachments(activity, attachmentAsset, null);
                }

                break;
            }
            case "internal_discussion_flashcard": // fall-through
            case "flashcard": // fall-through
            case "term": {
                // Builds a stub flashcard holding only its id and its category id, which is 0 when
                // "extra_flashcard_category_id" is absent, and opens it as a one-item list.
                FlashcardAsset flashcardAsset = new FlashcardAsset();
                flashcardAsset.setId(navigationItemAsset.getResourceId());
                flashcardAsset.setCategoryId(navigationItemAsset.getExtraBundle().getInt("extra_flashcard_category_id"));

                ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
                flashcards.add(flashcardAsset);

                ProgressMeterData progressData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered);
                // Because a non-null asset list is passed, getNewActivityClass picks
                // ViewPagerActivity for these destinations.
                setFragment(activity, navigationItemAsset, flashcards, progressData);
                break;
            }
            case "flashcard_quickstart": // fall-through
            case "flashcard_category": {

                // A resource id of 0 returns silently; for quickstart the resource id is a
                // category type id, for a category it is the category id.
                if (navigationItemAsset.getResourceId() == 0) {
                    return;
                }

                CategoryAsset categoryAsset = new CategoryAsset();

                // Quickstart uses category id 0 with the resource id as the type filter, so cards
                // come from all matching-type categories; a category destination uses the real id
                // with type 0, which turns the type filter off.
                switch (navigationItemAsset.getNavigationDestination()) {
                    case "flashcard_quickstart":
                        categoryAsset.setId(0);
                        categoryAsset.setCategoryTypeId(navigationItemAsset.getResourceId());
                        break;
                    case "flashcard_category":
                        categoryAsset.setId(navigationItemAsset.getResourceId());
                        categoryAsset.setCategoryTypeId(0);
                        break;
                }

                Debug.v("categoryId: %d, categoryTypeId: %d", categoryAsset.getId(), categoryAsset.getCategoryTypeId());

                ArrayList<CategoryAsset> categories = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), categoryAsset.getId());

                // The parent category's own cards count only when it is a real id; quickstart's id
                // 0 adds no category.
                if (categoryAsset.getId() != 0) {
                    categories.add(categoryAsset);
                }

                // Unanswered cards are tried first so the session starts with new material.
                ArrayList<FlashcardAsset> flashcards = getFlashcardsForCategories(activity, categoryAsset, categories, true);

                // When no unanswered cards exist: if some category is available to unlock, the
                // upgrade screen opens instead; otherwise all cards are loaded again. Example:
                // every purchased card answered and nothing to unlock gives a full review deck.
                if (flashcards.size() == 0) {

                    if (hasAvailableCategories(activity, categoryAsset, categories)) {
                        showUpgradeScreen(activity);
                        return;
                    }

                    flashcards = getFlashcardsForCategories(activity, categoryAsset, categories, false);
                }

                // The onboarding flag must be written before the item is packed into the intent
                // bundle by the setFragment call below, or the launched screen would not see it.
                if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItemAsset.getResourceId())) {
                    navigationItemAsset.getExtraBundle().putBoolean("key_onboarding_flow", true);
                }

                flashcards = Utils.randomizeFlashcards(activity, flashcards);

                ProgressMeterData progressData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered);
                setFragment(activity, navigationItemAsset, flashcards, progressData);
                break;
            }
            case "internal_rete_limit_questions": {
                // The resource id is a category type id. The new item points at
                // "flashcard_categories" with that id and copies the dashboard name extra, so both
                // the pager and the fallback use that destination.
                int categoryTypeId = navigationItemAsset.getResourceId();
                Debug.v("categoryTypeId: %d", categoryTypeId);

                ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcardsRateLimit(activity, categoryTypeId);

                NavigationItemAsset newNavigationItem = new NavigationItemAsset();
                newNavigationItem.setNavigationDestination("flashcard_categories");
                newNavigationItem.setResourceId(categoryTypeId);
                Utils.copyDashboardNameBundleExtra(navigationItemAsset, newNavigationItem);

                if (flashcards.size() == 0) {
                    // With no cards, "flashcard_categories" falls to the default branch here,
                    // where getNewActivityClass picks ViewActivity and getFragment builds the
                    // categories header screen.
                    setFragment(activity, newNavigationItem);
                } else {
                    Collections.shuffle(flashcards);

                    ProgressMeterData progressData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, false, FlashcardStatus.getInstance(activity).unanswered);
                    setFragment(activity, newNavigationItem, flashcards, progressData);
                }

                break;
            }
            case "search": // fall-through
            case "topics": // fall-through
            case "topic_categories": // fall-through
            case "bookmarks":
                // These destinations always start SearchActivity as a new activity; none of them
                // has a request code, so it starts without a result.
                startSearchActivity(activity, navigationItemAsset);
                break;
            case "card": {
                Utils.openCardAsset(activity, AssetHelper.loadCardAsset(activity, navigationItemAsset.getResourceId()));
                break;
            }
            case "deck": {
                DeckAsset deckAsset = AssetHelper.loadDeckAsset(activity, navigationItemAsset.getResourceId());

                if (deckAsset != null) {
                    // Wraps the deck in a one-item mutable ArrayList, which
                    // startAssetDescriptionActivity takes, and opens it at index 0.
                    ArrayList<AssetDescription> assetDescriptionItems = new ArrayList<>(ImmutableList.of(deckAsset));
                    startAssetDescriptionActivity(activity, assetDescriptionItems, 0);
                }

                break;
            }
            case "internal_user_quiz_item_questions_style": // fall-through
            case "internal_user_quiz_item_quiz_style": // fall-through
            case "quiz": // fall-through
            case "scenario":
                // Quiz starting is delegated with the resource id as the quiz id; nothing else
                // happens here.
                QuizUtils.checkForQuizStart(activity, navigationItemAsset, navigationItemAsset.getResourceId());
                break;
            case "qotd": {
                // Opens the question of the day as a one-item list in the pager; when none is
                // found, a long toast is shown and nothing opens.
                FlashcardAsset flashcardAsset = AssetHelper.loadQuestionOfTheDay(activity);

                if (flashcardAsset != null) {
                    ArrayList<FlashcardAsset> flashcards = new ArrayList<FlashcardAsset>() {{
                        add(flashcardAsset);
                    }};
                    setFragment(activity, navigationItemAsset, flashcards);
                } else {
                    Toast.makeText(activity, R.string.question_of_the_day_not_found, Toast.LENGTH_LONG).show();
                }

                break;
            }
            default:
                // A null asset list makes getNewActivityClass choose the host from the destination
                // alone.
                setFragment(activity, navigationItemAsset, null);
                break;
        }
    }

    /**
     * Rewrites the item's destination and extra bundle in place to pick the upgrade screen:
     * tiered-pricing apps get the tiers screen, a given catalog page gets the in-app catalog
     * screen, and everything else gets a subscription screen. Example: a non-tiered app with a
     * catalog page ends as "internal_upgrade_fragment_inapp_catalog" with that page under
     * KEY_EXTRA_BUNDLE_ASSET.
     */
    @VisibleForTesting
    public static void setupNavigationUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset)
    {
        Debug.v();

        String purchaseTypeName = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();

        if ("Tiered Pricing".equals(purchaseTypeName)) {
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_tiers");
            // This will be a tiered pricing app.
        } else if (catalogPageAsset != null) {
            // This is a specific purchase.
            navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_catalog");
            navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        } else {
            // This is a subscription.

            // Determine if there is a valid, active preferred subscription from the welcome offer.
            WelcomeOfferUpgradeScreenHelper.Config config = WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(context, userAsset.getId());

            // The welcome-offer path applies only when a config exists and the user has already
            // viewed the upgrade popup; destination, stored order and resource id are set together
            // so the preferred screen gets both the order and its id.
            if (config != null && UserHelper.hasViewedUpgradeScreenPopup(context)) {
                PurchaseOrderAsset preferredPurchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), config.purchase_order_id);

                if (preferredPurchaseOrderAsset != null) {
                    navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
                    navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, preferredPurchaseOrderAsset);
                    navigationItemAsset.setResourceId(config.purchase_order_id);
                }
            } else {
                UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
                Debug.v("upgradeStatus: %s", upgradeStatus.status);

                PurchaseOrderAsset preferredPurchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(context, userAsset);
                Debug.v("preferred po: %s", preferredPurchaseOrderAsset);

                // The preferred screen is chosen only when an upgrade is available and a preferred
                // order exists; otherwise getNavigationBaseUpgradeFragmentDestination picks tiered
                // or options.
                if (!UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) && preferredPurchaseOrderAsset != null) {
                    navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
                } else {
                    navigationItemAsset.setNavigationDestination(getNavigationBaseUpgradeFragmentDestination(context, userAsset));
                }

                // Stored on both branches, possibly as null; the options fragment reads it in
                // getFragment.
                navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, preferredPurchaseOrderAsset);
            }
        }
    }

    /**
     * Opens the upgrade flow with no asset and no source type or id; the context must be an
     * Activity, as the five-argument overload casts it.
     */
    public static void showUpgradeScreen(@NonNull Context context)
    {
        showUpgradeScreen(context, null, null);
    }

    /**
     * Sends only the item, with no assets or extras; the request code still comes from the item's
     * destination.
     */
    private static void startActivity(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @NonNull Class<?> targetActivityClass, @Nullable ActivityOptions options)
    {
        Debug.v();

        Bundle intentBundle = buildIntentBundle(navigationItem, null);
        startActivity(activity, intentBundle, navigationItem, targetActivityClass, options);
    }

    /**
     * Opens a window of at most 25 descriptions starting at itemIndex, which must lie within the
     * list. Examples: 40 items at index 30 give items 30 to 39; index 5 gives items 5 to 29. The
     * selected item is first in the window, so "key_index" is 0. The context must be an Activity
     * because of the cast.
     */
    public static void startAssetDescriptionActivity(@NonNull Context context, @NonNull ArrayList<AssetDescription> assetDescriptionItems, int itemIndex)
    {
        Debug.v();

        // Limits the list to at most 25 items starting at the given index.
        assetDescriptionItems = new ArrayList<>(assetDescriptionItems.subList(itemIndex, Math.min((itemIndex + 25), assetDescriptionItems.size())));

        NavigationItemAsset assetDescriptionNavigationItem = new NavigationItemAsset();
        assetDescriptionNavigationItem.setNavigationDestination("internal_asset_description");
        assetDescriptionNavigationItem.getExtraBundle().putInt("key_index", 0);
        assetDescriptionNavigationItem.getExtraBundle().putParcelableArrayList("key_asset_descriptions", assetDescriptionItems);
        startActivity((Activity) context, assetDescriptionNavigationItem, AssetDescriptionActivity.class, null);
    }

    /**
     * "internal_catalog_questionnaire" maps to REQUEST_CATALOG_QUESTIONNAIRE in getRequestCode, so
     * the questionnaire starts for a result. The page, the type "Catalog" and the analytics map
     * travel in the extra bundle; the HashMap is stored as a Serializable.
     */
    public static void startCatalogQuestionnaireForResults(@NonNull Activity activity, @NonNull CatalogPageAsset catalogPageAsset, @NonNull HashMap<String, String> analyticsProperties)
    {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(catalogPageAsset.getTitle());
        navigationItemAsset.setNavigationDestination("internal_catalog_questionnaire");
        navigationItemAsset.setResourceId(catalogPageAsset.getQuestionnaireId());
        navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        navigationItemAsset.getExtraBundle().putString("key_type", "Catalog");
        navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_properties", analyticsProperties);

        startActivity(activity, navigationItemAsset, QuestionnaireCatalogActivity.class, null);
    }

    /**
     * Prepares a deep-linked item and routes it. It first marks the item purchased when any stored
     * item with the same destination and resource id is purchased, and records the source id.
     * Topics must exist, and upgrade links get a source type. Flashcard categories with a stored
     * category and quizzes take their own paths; everything else goes to setFragment.
     */
    public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v(navigationItemAsset);

        // Check ownership to allow for deeplinking
        ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItems(activity, navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();

        // Stops at the first purchased match; with no match the item's purchased flag is left as
        // it was.
        for (NavigationItemAsset navigationItem : navigationItems) {
            if (purchaseData.purchasedNavigationItemIds.contains(navigationItem.getId())) {
                Debug.v("item is purchased");
                navigationItemAsset.setPurchased(true);
                break;
            }
        }

        // add source for analytics
        navigationItemAsset.getExtraBundle().putInt(activity.getString(R.string.property_source_id), navigationItemAsset.getResourceId());

        switch (navigationItemAsset.getNavigationDestination()) {
            case "topic":
                TopicAsset topicAsset = AssetHelper.loadTopicAsset(activity, navigationItemAsset.getResourceId());

                // The topic is loaded only to check that it exists; a missing topic aborts
                // silently.
                if (topicAsset == null) {
                    return;
                }

                break;
            case "upgrade":
                // The source type lets analytics tell deep-link entry points apart; navigation
                // then continues through setFragment into the upgrade flow.
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
                break;
            case "purchase_order":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
                break;
            case "upgrade_subscription":
                navigationItemAsset.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
                break;
            case "flashcard_categories":
                Debug.v("Flashcard Category");

                CategoryAsset categoryAsset = navigationItemAsset.getExtraBundle().getParcelable(KEY_EXTRA_BUNDLE_ASSET);
                // Reload the category stored in the extra bundle
                Debug.v("categoryAsset: %s", categoryAsset);

                if (categoryAsset != null) {
                    // Reloads the category by id for current data. Once a category was stored,
                    // this case returns without reaching setFragment even if the reload fails;
                    // with none stored, the break leads to setFragment and the categories screen.
                    categoryAsset = AssetHelper.loadCategory(activity.getContentResolver(), categoryAsset.getId(), false, false);

                    if (categoryAsset != null) {
                        ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(activity, categoryAsset.getId(), true);
                        AppWidgetResumeHelper.startFlashcardCategories(activity, navigationItemAsset, categoryAsset, flashcards);
                    }

                    return;
                }

                break;
            case "quiz": // fall-through
            case "scenario":
                Debug.v("Quiz Category");
                QuizUtils.checkForQuizStart(activity, navigationItemAsset, navigationItemAsset.getResourceId());
                return;
            default:
                break;
        }

        setFragment(activity, navigationItemAsset);
    }

    /**
     * Starts the home activity as the root of a new task, carrying either the item decoded from
     * the intent or a new "internal_landing" item, plus the splash results.
     */
    public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent intent, @Nullable SplashLoaderResults results, @Nullable ActivityOptions options)
    {
        Debug.v();

        NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromIntent(activity, intent);

        if (navigationItemAsset == null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_landing");
        } else if ("com.qualadex.dearbornstatespecific.shortcuts".equalsIgnoreCase(intent.getAction())) {
            Debug.v("Opening app shortcut");

            // Log analytics event that shortcut was opened.
            HashMap<String, String> analyticsProperties = new HashMap<>();
            // String.valueOf gives "null" when the intent has no data.
            analyticsProperties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
            Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, analyticsProperties);
        }

        Bundle intentBundle = buildIntentBundle(navigationItemAsset, null);
        // Stored even when null, so the home activity always finds this key.
        intentBundle.putParcelable("args_splash_loader_results", results);

        startActivity(activity, intentBundle, null, HomeWidgetActivity.class, options);
    }

    /**
     * Starts for a result only when the item's destination is "questionnaire"
     * (REQUEST_QUESTIONNAIRE); with any other destination the request code follows getRequestCode.
     */
    public static void startOnboardingQuestionnaireForResults(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @Nullable ActivityOptions options)
    {
        Debug.v();

        startActivity(activity, navigationItemAsset, QuestionnaireOnboardingActivity.class, options);
    }

    public static void startSearchActivity(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        startActivity(activity, navigationItemAsset, SearchActivity.class, null);
    }

    /**
     * Rewrites the item for the right upgrade screen, then routes it again, so the second pass
     * sees an internal upgrade destination. Example: a catalog page in a non-tiered app gives
     * UpgradeActivity started for REQUEST_UPGRADE_SCREEN, unless the current activity is already
     * an UpgradeActivity started for a result, in which case the fragment is swapped in place.
     */
    private static void startSpecificUpgradeNavigation(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset)
    {
        Debug.v();

        setupNavigationUpgradeFragment(activity, navigationItemAsset, userAsset, catalogPageAsset);
        setFragment(activity, navigationItemAsset);
    }

    public static void startStartWidgetExpandedActivity(@NonNull Activity activity, @NonNull Bundle extraBundleData, @NonNull NavigationItemAsset navigationItemAsset, @NonNull ActivityOptions activityOptions)
    {
        startActivity(activity, extraBundleData, navigationItemAsset, StartWidgetExpandedActivity.class, activityOptions);
    }

    public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent intent, @Nullable ActivityOptions options, @Nullable String lessonMessage, int userAction)
    {
        Debug.v();

        // Build intent to pass to UserAccountActivity from intent passed to FragmentFactory
        NavigationItemAsset newNavigationItemAsset = new NavigationItemAsset();
        newNavigationItemAsset.setNavigationDestination("user_account");
        newNavigationItemAsset.getExtraBundle().putInt("key_user_action", userAction);
        newNavigationItemAsset.getExtraBundle().putString("key_message", lessonMessage);
        Bundle newIntentBundle = buildIntentBundle(newNavigationItemAsset, null);

        Intent newIntent = new Intent(activity, UserAccountActivity.class);
        newIntent.setData(intent.getData());
        // The caller's extras are copied first, so the KEY_INTENT_EXTRA put next replaces any
        // entry with that key from the copied intent.
        newIntent.putExtras(intent);
        newIntent.putExtra(KEY_INTENT_EXTRA, newIntentBundle);

        Bundle activityOptionsBundle = null;
        if (options != null) {
            activityOptionsBundle = options.toBundle();
        }

        activity.startActivityForResult(newIntent, RequestCode.REQUEST_USER_ACCOUNT, activityOptionsBundle);
    }

    /**
     * Convenience overload with no asset and no extra bundle.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable String sourceType, @Nullable String sourceId)
    {
        showUpgradeScreen(context, null, sourceType, sourceId, null);
    }

    /**
     * Builds an "upgrade" item and routes it, then tracks the upgrade tap. Only a
     * PurchaseOrderAsset sets the resource id and the purchase order property; any other asset
     * leaves the id at 0. The stored asset is what getNewActivityClass inspects to find catalog
     * pages. The context must be an Activity because of the cast.
     */
    public static void showUpgradeScreen(@NonNull Context context, @Nullable BaseAsset baseAsset, @Nullable String sourceType, @Nullable String sourceId, @Nullable Bundle extraBundleData)
    {
        Debug.v("baseAsset: %s", baseAsset);

        int purchaseOrderId = 0;
        HashMap<String, String> properties = new HashMap<>();

        if (baseAsset instanceof PurchaseOrderAsset) {
            purchaseOrderId = baseAsset.getId();
            properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderId));
        }

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("upgrade");
        navigationItemAsset.setResourceId(purchaseOrderId);

        if (extraBundleData != null) {
            // Caller extras are merged first, so the asset, source type and source id written next
            // replace any entries with the same keys.
            navigationItemAsset.getExtraBundle().putAll(extraBundleData);
        }
        navigationItemAsset.getExtraBundle().putParcelable(KEY_EXTRA_BUNDLE_ASSET, baseAsset);
        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), sourceType);
        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_id), sourceId);

        setFragment((Activity) context, navigationItemAsset);

        // Tracked after setFragment returns, whatever screen the upgrade flow opened.
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, properties);
    }

    private static void startActivity(@NonNull Activity activity, @NonNull Bundle bundle, @Nullable NavigationItemAsset navigationItemAsset, @NonNull Class<?> targetActivityClass, @Nullable ActivityOptions options)
    {
        Debug.v();

        Intent intent = new Intent(activity, targetActivityClass);
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle);

        // Setup up dashboard initial route.
        if (targetActivityClass == HomeWidgetActivity.class) {
            // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so home
            // becomes the only activity and Back leaves the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        Bundle optionsBundle = null;

        if (options != null) {
            optionsBundle = options.toBundle();
        }

        int requestCode = getRequestCode(navigationItemAsset);
        Debug.v("requestCode: %d", requestCode);

        // A nonzero code means the caller expects a result back in onActivityResult under that
        // code.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode, optionsBundle);
        } else {
            activity.startActivity(intent, optionsBundle);
        }

        if (navigationItemAsset != null) {
            TodoListHelper.updateTodoListItemStatesForTodoItemType(activity, "view_navigation_item", navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
        }
    }

    private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment newFragment = FragmentFactory.getFragment(activity, navigationItemAsset);

        commitFragment(fragmentManager, newFragment);
    }

    /**
     * Decides between an in-place fragment swap and a new activity. A null activity or item, the
     * "internal_undefined" destination, or a null host class from getNewActivityClass ends the
     * call without action. Only the new-activity path carries assets and extras; the swap path
     * gives getFragment the item alone.
     */
    public static void setFragment(@Nullable Activity activity, @Nullable NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras)
    {
        Debug.v("Activity: %s, navigationItem: %s", activity, navigationItem);

        if (activity != null && navigationItem != null) {

            if (!("internal_undefined".equals(navigationItem.getNavigationDestination()))) {
                Class<?> targetActivityClass = getNewActivityClass(activity, navigationItem, assets);

                Debug.v("class: %s, target: %s", activity.getClass(), targetActivityClass);

                if (targetActivityClass != null) {
                    // Commit Fragment only when:
                    //  - activity is not a ViewPagerActivity
                    //  - target activity is the same as the current one
                    //  - request code is 0, or the activity was started for a result
                    if (!(activity instanceof ViewPagerActivity) && activity.getClass() == targetActivityClass && (getRequestCode(navigationItem) == 0 || activity.getCallingActivity() != null)) {
                        commitFragment(activity, navigationItem);
                    } else {
                        // Assets and extras go into the bundle here, so the pager activity
                        // receives the flashcard lists built in the two-argument setFragment.
                        Bundle intentBundle = buildIntentBundle(navigationItem, assets, extras);
                        startActivity(activity, intentBundle, navigationItem, targetActivityClass, null);
                    }
                }
            }
        }
    }
}
