/*
 * Shows the back of a flashcard: a list driven by FlashcardBackAdapter, a banner for locked
 * rationales, either colored status buttons or previous/next navigation, and an input box for
 * discussion comments. onCreate reads the card index and builds the adapter. onViewCreated wires
 * the views, works out rationale locking from purchase data, and calls updateView with 101 and
 * then 102. For id 101, updateView reloads discussions through the loader, sets up the asset tray
 * and may fetch answer stats. Loaded discussions go to the adapter with a listener that sends
 * delete and add/edit requests back here; these send DELETE, POST or PUT requests and reload the
 * discussion when they succeed.
 */
package com.qualadex.android.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.textfield.TextInputEditText;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.HashMap;

/**
 * onCreate always builds mFlashcardAdapter as a FlashcardBackAdapter, so the casts of that field
 * throughout this class hold once onCreate has run.
 */
public class FlashcardBackFragment extends BaseFlashcardFragment {

    /**
     * When this flag is true in the navigation item's extra bundle, rationales are unlocked
     * whatever has been purchased; updateLockedRationales reads it.
     */
    public static final String KEY_UNLOCK_RATIONALE = "key_unlock_rationale";
    public static final String SHARED_PREF_FLASHCARD_TAG_TIP_DISPLAYED = "shared_pref_flashcard_tag_tip_displayed";

    /**
     * Loader id passed to restartLoader and matched in onCreateLoader and onLoadFinished; any
     * other id falls through to the superclass.
     */
    private static final int LOADER_DISCUSSION = 957;

    // Internal
    boolean bHideTags;
    /**
     * Starts false. If the first computed value is also false, updateLockedRationales changes
     * nothing, so the banner keeps its layout visibility and the adapter is never told.
     */
    private boolean bLockRationale;

    // Model
    private int mIndex;
    /**
     * Refreshed in onViewCreated and onResume. updateView and updateLockedRationales read
     * purchasedFeatures, so this must be loaded before either runs.
     */
    private PurchaseOrderHelper.Data mFeatureData;

    // Views
    private Button mNext;
    private ImageButton mPrevious;
    /**
     * Tagged "tag_know_tags" in onViewCreated; updateView passes the same tag string to
     * TourHelper.checkForTour.
     */
    private View mKnowButtons;
    private View mRationalesLockedBanner;

    /**
     * Visible only while the comment input has focus; the focus listener in setupCommentHolder
     * toggles it.
     */
    private View mCommentHolder;
    private TextInputEditText mTextInputEditText;
    private ImageView mSubmitComment;

    @Override
    public void updateView(int id) {
        super.updateView(id);
        Debug.v();
        if (mFlashcardAsset != null && id == 101) {
            if (mFlashcardAsset.getAnswers().size() != 0) {
                // Only update comments if there are answers
                updateDiscussion();
            }
            // Runs even when there are no answers; only the discussion refresh depends on the
            // answer count.
            setupAssetTray(mFlashcardAsset.getAssetTrayRationaleGroupingId());
        }

        // Guided tour
        if (mNavigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow")) {
            // In the onboarding flow the card index picks the step: index 0 points at the
            // "tag_know_tags" view as step 0, and index 1 points at "tag_question_status" as step
            // 1.
            switch (mIndex) {
                case 0:
                    TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_0_title), mContext.getString(R.string.tour_category_onboarding_0_text), null, "tag_know_tags", true, 0);
                    break;

                case 1:
                    TourHelper.checkForTour(mContext, "category_onboarding", mContext.getString(R.string.tour_category_onboarding_1_title), mContext.getString(R.string.tour_category_onboarding_1_text), null, "tag_question_status", true, 1);
                    break;

                // Only the first two cards show tooltips
            }
        } else {
            // Outside onboarding, only the first card (index 0) triggers the question bank tour.
            if (mIndex == 0) {
                TourHelper.checkForTour(mContext, "question_bank", mContext.getString(R.string.tour_question_bank_0_title), mContext.getString(R.string.tour_question_bank_0_text), null, "tag_know_tags", true, 0);
            }
        }

        // Flashcard meta data asset
        if (mFeatureData.purchasedFeatures.contains("Advanced Flashcard Stats")) {
            fetchMetaData(id);
        }


    }

    /**
     * Fetches stats only for id 101 on a flashcard destination that is not a user quiz. Both
     * callbacks end by starting the adapter's stats animation; on failure, or when the response
     * can't be parsed, an empty FlashcardMetaDataAsset is passed so the animations still run.
     */
    private void fetchMetaData(int id) {
        if (id != 101 || !NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination()) || NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            return;
        }

        // Request start time; getAnimationDelayTime uses it to pad fast responses up to a minimum
        // delay.
        final long startTime = System.currentTimeMillis();

        // The path comes from the @Api annotation on FlashcardMetaDataAsset plus the flashcard id.
        // That class must carry @Api, or getAnnotation returns null and path() throws.
        new NetworkClient.Builder(mContext)
                .setUrl(Uri.parse("https://web-service.example/api/v3").buildUpon().appendEncodedPath(FlashcardMetaDataAsset.class.getAnnotation(Api.class).path()).appendEncodedPath(String.valueOf(mFlashcardAsset.getId())).toString())
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void failed(Response response) {
                        Debug.v("Failed to fetch flashcard answer stats: %s", response);

                        // The animation is only posted when a recycler view is set, because it is
                        // posted through that view.
                        if (mRecyclerView != null) {
                            mRecyclerView.postDelayed(() -> {
                                ((FlashcardBackAdapter) mFlashcardAdapter).startStatsAnimations(mRecyclerView, new FlashcardMetaDataAsset());

                            }, getAnimationDelayTime(startTime));
                        }
                    }

                    @Override
                    public void success(Response response) {
                        Debug.v("Flashcard meta data response: %s", response);
                        final FlashcardMetaDataAsset flashcardMetaDataAsset = AssetFactory.createAssetFromResponse(FlashcardMetaDataAsset.class, response.content);

                        if (mRecyclerView != null) {
                            if (flashcardMetaDataAsset != null) {
                                // Only a parsed asset is flagged successful; the empty fallback
                                // asset keeps its default flag.
                                flashcardMetaDataAsset.successful = true;
                            }

                            mRecyclerView.postDelayed(() -> {
                                ((FlashcardBackAdapter) mFlashcardAdapter).startStatsAnimations(mRecyclerView, (flashcardMetaDataAsset != null) ? flashcardMetaDataAsset : new FlashcardMetaDataAsset());

                            }, getAnimationDelayTime(startTime));
                        }
                    }
                })
                .buildAndExecute();
    }

    /**
     * Returns how long to wait so the animation starts no earlier than the resource delay after
     * the request began. For example, with a delay of 800 ms, a 300 ms response waits 500 ms and a
     * 1000 ms response waits 0.
     */
    private long getAnimationDelayTime(long startTime) {
        long minDelayTime = mContext.getResources().getInteger(R.integer.answer_status_animation_delay);
        long runTime = System.currentTimeMillis() - startTime;
        return runTime < minDelayTime ? minDelayTime - runTime : 0;
    }

    /**
     * Rationales are locked unless one of four unlocks holds. The banner, its click listener and
     * the adapter are only touched when the computed value differs from the last one, so repeated
     * onResume calls do nothing extra. mRationalesLockedBanner must be found before this runs,
     * which is why onViewCreated assigns it first.
     */
    private void updateLockedRationales() {
        Debug.v();

        // Keeps the previous state so the change check below can compare against it.
        boolean bLastLockedRationale = bLockRationale;

        BaseBundle arguments = mNavigationItemAsset.getExtraBundle();
        // For example, if only "Paid Rationales" is in purchasedFeatures, the expression inside is
        // true and bLockRationale becomes false.
        bLockRationale = !(arguments.getBoolean(KEY_UNLOCK_RATIONALE) || arguments.getBoolean("key_onboarding_flow") || arguments.getBoolean("Complete Mobile Mini Sim") || mFeatureData.purchasedFeatures.contains("Paid Rationales"));
        Debug.v("lockRationale: %b", bLockRationale);

        if (bLastLockedRationale != bLockRationale) {
            Debug.v("Update locked rationales");
            mRationalesLockedBanner.setVisibility(bLockRationale ? View.VISIBLE : View.GONE);
            // Opens the upgrade screen with the locked-banner source string and the current
            // flashcard id for analytics.
            mRationalesLockedBanner.setOnClickListener((view) -> {
                // Show upgrades screen with analytics of source
                FragmentFactory.showUpgradeScreen(mContext, mCategoryAsset, mContext.getString(R.string.property_upgrade_screen_source_explanations_locked_banner), String.valueOf(mFlashcardAsset.getId()), null);
            });

            ((FlashcardBackAdapter) mFlashcardAdapter).updateLockedRationales(bLockRationale);
        }
    }

    /**
     * Reloads discussions when they are enabled. restartLoader discards any previous load, so this
     * also refreshes after a comment is deleted or submitted. Offline, passing nulls to the
     * adapter drops the discussion section.
     */
    private void updateDiscussion() {
        if (!Utils.isDiscussionEnabled(mContext)) {
            // Bail, discussions are disabled
            return;
        }

        if (Utils.isNetworkAvailable(mContext)) {
            mLoaderManager.restartLoader(LOADER_DISCUSSION, null, this);
        } else {
            // No connection, remove the discussion section
            ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions(null, null);
        }
    }

    private void updateFeatureData() {
        mFeatureData = PurchaseOrderHelper.getInstance(mContext).getPurchaseData();
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_DISCUSSION:
                return new DiscussionLoader(mContext, mFlashcardAsset);

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        // Keeps the inflated root in mView. attachToRoot is false because the fragment manager
        // adds the view to the container.
        return mView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object object) {
        switch (loader.getId()) {
            case LOADER_DISCUSSION:
                ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions((DiscussionLoader.DiscussionData) object, new FlashcardBackAdapter.CommentListener() {
                    @Override
                    public void onDeleteComment(@NonNull DiscussionAsset discussionAsset) {
                        deleteComment(discussionAsset);
                    }

                    @Override
                    public void onRequestAddComment(@NonNull DiscussionAsset discussionAsset, boolean isEditMode, @Nullable View view) {
                        setupCommentHolder(discussionAsset, isEditMode, view);
                    }
                });
                break;

            default:
                super.onLoadFinished(loader, object);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Feature flags
        updateFeatureData();

        // Locked explanations
        updateLockedRationales();
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.btn_green:
                Debug.v("Click Green");
                unflip(FlashcardStatus.getInstance(mContext).green);
                break;

            case R.id.btn_red:
                Debug.v("Click Red");
                unflip(FlashcardStatus.getInstance(mContext).red);
                break;

            case R.id.btn_yellow:
                Debug.v("Click Yellow");
                unflip(FlashcardStatus.getInstance(mContext).yellow);
                break;

            case R.id.lbl_flip:
                Debug.v("Click Next");

                if (NavigationDestination.isQuizReview(mNavigationItemAsset.getNavigationDestination()) || NavigationDestination.isScenarioReview(mNavigationItemAsset.getNavigationDestination())) {
                    ((QuestionContainerFragment) getParentFragment()).nextModel();
                } else {
                    ((QuestionContainerFragment) getParentFragment()).unflipReviewedFlashcard(mCategoryAsset);
                }
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // mIndex stays 0 when there are no arguments, and getInt also returns 0 when the key
            // is missing.
            mIndex = bundle.getInt("key_index");
        }

        QuestionContainerFragment parent = (QuestionContainerFragment) getParentFragment();
        parent.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(true));

        // The share data key must match the one written into the navigation item's extras; if it
        // is absent, getParcelable gives null.
        mFlashcardAdapter = new FlashcardBackAdapter(mContext, mFlashcardAsset, (FlashcardShareData) mNavigationItemAsset.getExtraBundle().getParcelable("key_flaschard_share_data"), parent.mAnalyticsProperties);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mRationalesLockedBanner = view.findViewById(R.id.explanations_locked);

        // Calculate explanation locking
        updateFeatureData();
        // Locking is computed before the adapter is attached to the list, so the adapter already
        // holds the lock state when it first binds.
        updateLockedRationales();

        // Views
        mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        // A maximum of 0 for view type 4 means those item views are never pooled, so each one is
        // inflated fresh instead of reused.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(4, 0);
        mRecyclerView.setAdapter(mFlashcardAdapter);

        mKnowButtons = view.findViewById(R.id.know_buttons);
        mKnowButtons.setTag("tag_know_tags");

        mCommentHolder = view.findViewById(R.id.comment_holder);
        mTextInputEditText = view.findViewById(R.id.comment);
        mSubmitComment = view.findViewById(R.id.submit_comment);

        boolean hideKnowTags = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tags), false);

        String destination = mNavigationItemAsset.getNavigationDestination();
        // Status buttons are hidden when the product variable asks for it, or on quiz review,
        // scenario review, user quiz or learning module destinations. These show previous/next
        // navigation instead.
        if (hideKnowTags ||
                NavigationDestination.isQuizReview(destination) ||
                NavigationDestination.isScenarioReview(destination) ||
                NavigationDestination.isUserQuiz(destination) ||
                NavigationDestination.isLearningModule(destination)) {
            bHideTags = true;

            mKnowButtons.setVisibility(View.GONE);

            View nextButton = view.findViewById(R.id.btn_next);
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            nextButton.setVisibility(View.INVISIBLE);

            mNext = view.findViewById(R.id.lbl_flip);
            mNext.setText(R.string.next);
            mNext.setOnClickListener(this);

            mPrevious = view.findViewById(R.id.btn_previous);
            mPrevious.setOnClickListener(this);

            // On the last card the label reads "done", except for the
            // "internal_learning_module_asset" destination, which keeps "next".
            if (!bHasNext && !"internal_learning_module_asset".equals(destination)) {
                mNext.setText(R.string.done);
            }

            if (!bHasPrevious) {
                // Hide previous button
                mPrevious.setVisibility(View.INVISIBLE);
                // Disabled as well as hidden, so the invisible button can't receive clicks.
                mPrevious.setEnabled(false);
            }

        } else {
            bHideTags = false;

            View navigationView = view.findViewById(R.id.navigation_view);
            // In status-button mode the navigation bar is removed entirely.
            navigationView.setVisibility(View.GONE);

            renderTagButtons();
        }

        // Id 101 loads discussions, the asset tray and stats; both calls must come after the views
        // above are found.
        updateView(101);
        updateView(102);
    }

    //==============================================================================================
    // Internals (Helpers)
    //==============================================================================================

    private void unflip(int status) {
        // Does nothing if the parent is not a QuestionContainerFragment.
        Debug.v();

        Fragment parent = getParentFragment();
        if (parent instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment) parent).unflipTaggedFlashcard(status);
        }
    }

    //==============================================================================================
    // Static Factory Methods
    //==============================================================================================

    public static FlashcardBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, NavigationItemAsset navigationItemAsset, int index, boolean hasPrevious, boolean hasNext) {
        // Packs the arguments. This class reads back only "key_index" in onCreate.
        Debug.v(flashcardAsset);

        FlashcardBackFragment fragment = new FlashcardBackFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_index", index);
        bundle.putBoolean("key_nav_previous", hasPrevious);
        bundle.putBoolean("key_nav_next", hasNext);
        bundle.putParcelable("key_flashcard", flashcardAsset);
        bundle.putParcelable("key_category", categoryAsset);
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(bundle);
        return fragment;
    }

    //==============================================================================================
    // Actions
    //==============================================================================================

    private void deleteComment(@NonNull final DiscussionAsset discussionAsset) {
        // Only a logged-in user can delete; with no user, nothing is sent and no message is shown.
        // Success shows a toast and reloads the discussion, and failure only shows a toast.
        Context context = mContext;
        UserAsset activeUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (activeUser != null) {
            // DELETE request
            Uri.Builder builder = Uri.parse("https://web-service.example/api/v3").buildUpon();
            builder.appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path());
            builder.appendEncodedPath(String.valueOf(discussionAsset.getId()));

            new NetworkClient.Builder(mContext)
                    .setUrl(builder.toString())
                    .setMethod(NetworkClient.Method.DELETE)
                    .setUserAsset(activeUser)
                    .setCallback(new NetworkClient.Callback() {
                        @Override
                        public void failed(Response response) {
                            Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(Response response) {
                            Toast.makeText(mContext, R.string.comment_deleted, Toast.LENGTH_SHORT).show();
                            updateDiscussion();
                        }
                    })
                    .buildAndExecute();
        }
    }

    /**
     * An id of 0 marks a new top-level comment, matching submitComment, which sets a parent id
     * only when the target id is non-zero. For example, replying to comment 42 gives false, while
     * editing a top-level comment gives true.
     */
    private boolean isRootComment(@NonNull DiscussionAsset discussionAsset, boolean isEditMode) {
        return discussionAsset.getId() == 0 || (isEditMode && discussionAsset.isTopLevel);
    }

    /**
     * New comments are POSTed to the discussion path; edits are PUT to that path plus the comment
     * id. The request body is discussionAsset.toString(), so that string must be the serialized
     * comment.
     */
    private void pushCommentToApi(@NonNull final DiscussionAsset discussionAsset, final boolean isEditMode) {
        Context context = mContext;
        UserAsset activeUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // Only push comments if a user is logged in
        if (activeUser != null) {
            // PUT request for editing or POST request for creating
            Uri.Builder builder = Uri.parse("https://web-service.example/api/v3").buildUpon();
            builder.appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path());

            if (isEditMode) {
                builder.appendEncodedPath(String.valueOf(discussionAsset.getId()));
            }

            new NetworkClient.Builder(mContext)
                    .setUrl(builder.toString())
                    .setMethod(isEditMode ? NetworkClient.Method.PUT : NetworkClient.Method.POST)
                    .setRequestBody(discussionAsset.toString())
                    .setUserAsset(activeUser)
                    .setCallback(new NetworkClient.Callback() {
                        @Override
                        public void failed(Response response) {
                            // Skips UI work when no context is set.
                            if (mContext != null) {
                                // A status of 999 shows the offline dialog; any other failure
                                // shows a generic toast.
                                if (999 == response.status) {
                                    showOfflineDialog(mContext);
                                } else {
                                    Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void success(Response response) {
                            if (mContext != null) {
                                // Upvote the submitted comment by default
                                final DiscussionAsset discussionReplyAsset = AssetFactory.createAssetFromResponse(DiscussionAsset.class, response.content);
                                if (discussionReplyAsset != null) {
                                    // Rating state is saved only when the response parses into a
                                    // DiscussionAsset.
                                    AssetHelper.saveRatingState(mContext, discussionReplyAsset, "updown", 1);
                                }

                                HashMap<String, String> props = Utils.getFlashcardEventProperties(mContext, mFlashcardAsset);
                                // The reply property is the negation of isRootComment, evaluated
                                // on the comment that was sent.
                                props.put(mContext.getString(R.string.property_reply), String.valueOf(!isRootComment(discussionAsset, isEditMode)));
                                props.put(mContext.getString(R.string.property_qotd), mContext.getString(NavigationDestination.isQuestionOfTheDay(mNavigationItemAsset.getNavigationDestination()) ? R.string.value_true : R.string.value_false));
                                Analytics.getInstance().trackEvent(R.string.event_created_discussion_comment, props);


                                Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();
                                updateDiscussion();
                            }
                        }
                    })
                    .buildAndExecute();
        }
    }

    /**
     * Prepares the input for a new comment, reply or edit. Edit mode pre-fills the old message,
     * and the hint depends on isRootComment. The submit and focus listeners are replaced on each
     * call so they act on the latest target. clearFocus runs before the new focus listener is set,
     * and the final requestFocus fires that listener, which shows the holder and keyboard.
     */
    private void setupCommentHolder(@NonNull final DiscussionAsset discussionAsset, final boolean isEditMode, @Nullable final View view) {
        Debug.v("Show comment input holder: %s", discussionAsset);

        mTextInputEditText.clearFocus();
        mTextInputEditText.setText(isEditMode ? discussionAsset.getMessage() : null);
        mTextInputEditText.setHint(isRootComment(discussionAsset, isEditMode) ? R.string.add_a_comment : R.string.leave_a_reply);
        mSubmitComment.setOnClickListener(v -> {
            submitComment(discussionAsset, isEditMode);
            // Clearing focus after submit lets the focus listener hide the holder and keyboard and
            // restore the view's height.
            mTextInputEditText.clearFocus();
        });
        mTextInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            startMinimizingViewAnimation(view, hasFocus);
            if (hasFocus) {
                mCommentHolder.setVisibility(View.VISIBLE);
                Utils.showKeyboard(mContext, v);
            } else {
                mCommentHolder.setVisibility(View.GONE);
                Utils.hideKeyboard(mContext, v);
            }
        });
        mTextInputEditText.requestFocus();
    }

    private void showOfflineDialog(@NonNull Context context) {
        Debug.v();

        new CustomDialogFragment.Builder(context)
                .setIcon(R.drawable.ic_alert)
                .setIconHeight(R.dimen.dialog_ic_alert_height)
                .setTitle(R.string.discussion_offline_dialog_title)
                .setSubTitle(R.string.discussion_offline_dialog_text)
                .setPositiveButton(R.string.got_it, null)
                .create()
                .show();
    }

    /**
     * Animates the given view's height. When increaseHeight is true, it shrinks from button height
     * to the reduced divider height; when false, it grows back. Each frame writes the height into
     * the layout params and requests a layout. A null view or context does nothing.
     */
    private void startMinimizingViewAnimation(@Nullable View view, boolean increaseHeight) {
        if (mContext == null || view == null) {
            return;
        }

        int buttonHeight = mContext.getResources().getDimensionPixelSize(R.dimen.button_height);
        // The result is truncated to an int; for example, a 4 px divider gives 4 / 1.5 = 2.67,
        // which becomes 2.
        int dividerHeight = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.divider_height) / 1.5f);

        ValueAnimator animator = ValueAnimator.ofInt(increaseHeight ? buttonHeight : dividerHeight, increaseHeight ? dividerHeight : buttonHeight);
        animator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }

    /**
     * Sends nothing when the text is null or empty. An edit carries only the id and the new
     * message. A new comment copies the target's resource type and id, and gets a parent id only
     * when the target has a non-zero id.
     */
    private void submitComment(@NonNull DiscussionAsset discussionAsset, boolean isEditMode) {
        // Try to grab the comment from the text-field
        Editable editable = mTextInputEditText.getText();
        String message = editable != null ? editable.toString() : null;

        Debug.v("Submitted comment: %s", message);

        if (!TextUtils.isEmpty(message)) {
            // Create the comment
            DiscussionAsset comment = new DiscussionAsset();
            comment.setMessage(message);

            // Process edit comment
            if (isEditMode) {
                comment.setId(discussionAsset.getId());
            } else {
                // Process (Root / Reply) comment
                comment.setResourceType(discussionAsset.getResourceType());
                comment.setResourceId(discussionAsset.getResourceId());

                // Only include the parentId if replying to another comment
                if (discussionAsset.getId() != 0) {
                    comment.setParentId(discussionAsset.getId());
                }
            }

            // Post comment to API
            pushCommentToApi(comment, isEditMode);
        }
    }
}
