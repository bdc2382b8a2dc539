/*
 * Turns the back side of a flashcard into RecyclerView rows: a question toggle, an optional
 * question row, a status row with peer stats, read-only answer rows marked correct or incorrect,
 * an optional explanation, a discussion header with comments and replies, and a final row. Every
 * row position is derived from shared state: mQuestionCollapsed, the discussion data's expanded
 * flags and whether a rationale exists. The methods that change that state issue the matching
 * notify calls. The host pushes data in through updateDiscussions, updateLockedRationales and
 * startStatsAnimations, and startStatsAnimations also keeps the meta data for later binds. Comment
 * actions go back out through CommentListener.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RatingHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.FilterDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Overrides the parent's answer-rendering hooks so each answer is shown read-only with its result
 * mark rather than as a choice; any row type not claimed in getItemViewType, onCreateViewHolder or
 * onBindViewHolder falls through to FlashcardAdapter.
 */
public class FlashcardBackAdapter extends FlashcardAdapter {

    /**
     * Hands comment actions to the host: the adapter builds or picks the DiscussionAsset and
     * leaves posting, editing and deleting to the listener. isEdit is true only from the edit menu
     * item, and a view is passed only by the header's add-comment button.
     */
    public interface CommentListener {
        void onRequestAddComment(@NonNull DiscussionAsset topLevel, boolean isEdit, @Nullable View view);
        void onDeleteComment(@NonNull DiscussionAsset discussionAsset);
    }

    /**
     * Starts true, so the question row is hidden and the toggle sits at position 0.
     * getItemViewType, getAnswersItemOffset, getItemCount and the status lookup in
     * startStatsAnimations all read it, so it must change only together with matching notify
     * calls, as toggleQuestion does.
     */
    boolean mQuestionCollapsed = true;

    private final FlashcardShareData mFlashcardShareData;
    /**
     * Null until updateDiscussions supplies it; while null there is no discussion header or
     * comment row. Its isExpanded flag and each top-level comment's isExpanded flag decide how
     * many rows the discussion part takes.
     */
    private DiscussionLoader.DiscussionData mDiscussionData;
    /**
     * Replaced together with the discussion data in updateDiscussions; the comment rows call it
     * for add, reply, edit and delete.
     */
    private CommentListener mCommentListener;
    /**
     * Null until startStatsAnimations stores it; once set, binding shows difficulty and answer
     * percentages in their final state, so rows bound later match the animated ones.
     */
    private FlashcardMetaDataAsset mFlashcardMetaDataAsset;
    /**
     * Changed only through updateLockedRationales; when true the explanation gets a lock overlay
     * and answer rationales are faded under an overlay.
     */
    private boolean bLockRationale;

    /**
     * flashcardShareData may be null, and then no share button appears when the rating view is
     * off. mFlashcardAsset is inherited and is assigned here after the super call.
     */
    public FlashcardBackAdapter(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @Nullable FlashcardShareData flashcardShareData, @NonNull HashMap<String, String> analyticsProperties) {
        super(context, analyticsProperties);
        mFlashcardAsset = flashcardAsset;
        mFlashcardShareData = flashcardShareData;
    }

    /**
     * Fills the explanation row in order: rationale content, associated assets, then either rating
     * buttons or a share button, then the lock overlay or its removal.
     */
    private void bindExplanationView(ExplanationHolder explanationHolder) {
        Debug.v();

        // Format the rationale.
        explanationHolder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
        // The raw rationale doubles as the accessibility text for the whole row.
        explanationHolder.itemView.setContentDescription(mFlashcardAsset.getRationale());

        // Display associations view
        explanationHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "rationale", mFlashcardAsset.getId(), assetAssociable ->
            mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(assetAssociable.getAssetId())));

        //display rating view or share view (if needed)
        if (ApptimizeHelper.showRationaleRatingView(mContext)) {
            // The rating and share branches are exclusive: with the rating view shown, the share
            // button is not touched here.
            explanationHolder.ratingHolder.setVisibility(View.VISIBLE);

            //set the rating UI to the value from the asset
            RatingHelper.updateRatingUI(explanationHolder.upvote, explanationHolder.downvote, mFlashcardAsset.getRatingState().getRating());

            // One listener serves both buttons; it tells them apart by view id and reads the
            // clicked button's selected state before the UI changes, so RatingHelper.getNewRating
            // can derive the new rating from the old selection. The UI is updated before saving,
            // and a category name is passed only when a category has been set.
            View.OnClickListener onUserSelectRatingListener = (View.OnClickListener) v -> {
                final boolean isUpvote = v.getId() == explanationHolder.upvote.getId();
                final boolean isSelected = v.isSelected();
                final Integer newRatingValue = RatingHelper.getNewRating(isSelected, isUpvote);
                RatingHelper.updateRatingUI(explanationHolder.upvote, explanationHolder.downvote, newRatingValue);
                final int categoryId = mFlashcardAsset.getCategoryId();
                final String categoryName = mCategoryAsset != null ? mCategoryAsset.getName() : null;
                RatingHelper.saveRating(mContext, mFlashcardAsset, newRatingValue, isUpvote, categoryId, categoryName);
            };
            explanationHolder.upvote.setOnClickListener(onUserSelectRatingListener);
            explanationHolder.downvote.setOnClickListener(onUserSelectRatingListener);
        }
        else {
            // Sharing needs share data from the constructor; without it this row shows neither
            // rating nor share controls. The click casts mContext to Activity, so this path needs
            // an Activity context.
            if (mFlashcardShareData != null) {
                explanationHolder.shareButton.setVisibility(View.VISIBLE);

                explanationHolder.shareButton.setOnClickListener(v -> {
                    // The source entry is put into the adapter's shared analytics map and is not
                    // removed afterwards.
                    mAnalyticsProperties.put(mContext.getString(R.string.property_source), mContext.getString(R.string.value_question_explanation));
                    ShareHelper.shareFlashcard((Activity) mContext, mFlashcardShareData, mFlashcardAsset.getId(), mAnalyticsProperties);
                });
            }
        }

        // Display an overlay if the rationales are locked.
        if (bLockRationale) {
            explanationHolder.rationaleOverlayLockView.setVisibility(View.VISIBLE);
            // The app asset's purchase type and trial period choose between trial, subscribe and
            // unlock wording for the message and the button.
            AppAsset appAsset = App.getInstance(mContext);
            // The title comes from a product variable, with explanation_locked passed as the
            // default.
            explanationHolder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_title), mContext.getString(R.string.explanation_locked)));
            // Customize the message based on the product's purchase type.
            if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
                // A trial period above zero selects the trial wording; zero or less uses the plain
                // subscribe wording.
                if (appAsset.getSubscriptionTrialPeriod() > 0) {
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
                } else {
                    explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
                    explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
                }
            } else {
                explanationHolder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
                explanationHolder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
            }
            // A product-level body text, when present, replaces the message just chosen; the
            // button text stays as chosen.
            String lockedBodyMessage = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_body), null);
            if (lockedBodyMessage != null) {
                explanationHolder.rationaleOverlayLockMessageView.setText(lockedBodyMessage);
            }

            // Handle upgrading from the overlay.
            explanationHolder.rationaleOverlayLockButton.setOnClickListener(view -> FragmentFactory.showUpgradeScreen(
                    mContext, mCategoryAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_rationale), String.valueOf(mFlashcardAsset.getId()), null));
        } else {
            // Hidden explicitly because a reused holder may still show the overlay from an earlier
            // locked bind.
            explanationHolder.rationaleOverlayLockView.setVisibility(View.GONE);
        }
    }

    /**
     * Colours and labels the status row by whether the user answered correctly, then fills in
     * stats once meta data is present. Nothing at all is bound when the flashcard has no answers.
     */
    private void bindQuestionStatusHolder(QuestionStatusHolder questionStatusHolder) {
        Debug.v();
        if (!mFlashcardAsset.getAnswers().isEmpty()) {
            // Cache the result in the item view's tag so it is only computed once per bound view.
            boolean answeredCorrectly;
            // After the first bind the item view's tag holds a Boolean, so later binds of the same
            // holder reuse it instead of calling Utils.isAnsweredCorrectly again.
            Object tag = questionStatusHolder.itemView.getTag();
            if (tag == null) {
                answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
                questionStatusHolder.itemView.setTag(answeredCorrectly);
            }
            else {
                answeredCorrectly = (boolean) tag;
            }
            Debug.v("Answered correctly: %b", answeredCorrectly);
            // accent_four marks correct and accent_two incorrect, the same pairing used for the
            // numeric-entry answers below.
            questionStatusHolder.questionStatusColor.setBackgroundResource(answeredCorrectly ? R.color.accent_four : R.color.accent_two);
            questionStatusHolder.questionStatusColor.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));
            questionStatusHolder.questionStatus.setText(answeredCorrectly ? R.string.correct : R.string.incorrect);
            questionStatusHolder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(
                    answeredCorrectly ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect, 0, 0, 0);
            // A fixed tag string on the status text, separate from the Boolean cached on the item
            // view.
            questionStatusHolder.questionStatus.setTag("tag_question_status");
            // Full opacity matches the end state of the fade in startStatsAnimations, so a holder
            // bound after the meta data arrives shows the values immediately.
            if (mFlashcardMetaDataAsset != null) {
                // Set views to clear and bind
                questionStatusHolder.difficultyValue.setAlpha(1.0f);
                questionStatusHolder.timesAnsweredValue.setAlpha(1.0f);
                questionStatusHolder.answeredCorrectValue.setAlpha(1.0f);
                setupStats(questionStatusHolder);
            }
        }
    }

    /**
     * Collapsed shows view_question with a drop-down arrow; expanded shows hide_question with an
     * up arrow.
     */
    private void bindToggleItem(ToggleQuestionViewHolder holder) {
        if (mQuestionCollapsed) {
            toggleViewCollapse(holder.toggleTextView);
        } else {
            toggleViewExpand(holder.toggleTextView);
        }
    }

    /**
     * Shows the answer stat if the meta data was loaded successfully.
     * @param answerStatusHolder The view holder to set.
     * @param answerAsset The answer for the view holder.
     */
    private void checkForMetaData(@NonNull AnswerStatusHolder answerStatusHolder, @NonNull AnswerAsset answerAsset) {
        // The field is read once into a local; answer stats appear only when meta data exists and
        // its successful flag is set.
        final FlashcardMetaDataAsset metaDataAsset = mFlashcardMetaDataAsset;
        if (metaDataAsset != null && metaDataAsset.successful) {
            // Show the answer stat
            setupAnswerStat(answerStatusHolder, answerAsset);
            // Make sure the wrap view is big enough to handle the animation
            answerStatusHolder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full width and full opacity are the end values of the width and fade animators in
            // startStatsAnimations, so rebinding keeps the finished look.
            answerStatusHolder.answerCompareStatView.setAlpha(1.0f);
        }
    }

    /**
     * False makes the back side treat every answer as display-only; renderHighlightQuestion passes
     * this value to Utils.createHighlightQuestion.
     */
    @Override
    boolean hasSelectableAnswers() {
        // Always return that there are no selectable answers for stats.
        return false;
    }

    /**
     * The header follows the explanation row, or takes the explanation's slot when there is no
     * rationale. Example: answer offset 2 and 4 answer rows put the explanation at 6 and the
     * header at 7; with no rationale the header is at 6.
     */
    private int getDiscussionHeaderItemPosition() {
        return getExplanationItemPosition() + (hasExplanationView() ? 1 : 0);
    }

    /**
     * Maps an adapter position to a comment or reply by walking top-level comments in order and
     * counting the replies of expanded ones as rows right after their parent. Example with offset
     * 0: comments A (expanded, 2 replies) and B give A at 0, its replies at 1 and 2, and B at 3.
     * Returns null past the last row. mDiscussionData must be non-null.
     */
    private DiscussionAsset getDiscussionItem(int position, int offset) {
        int itemPosition = position - offset;
        int pos = 0;
        for (DiscussionAsset discussionAsset : mDiscussionData.discussionAssets) {
            if (pos == itemPosition) {
                return discussionAsset;
            }
            pos++;
            if (discussionAsset.isExpanded) {
                // An expanded comment's replies fill the next replies.size() rows; if the target
                // falls in that range it is picked by its index in the replies list.
                int newPosition = pos + discussionAsset.replies.size();
                if (newPosition > itemPosition) {
                    return discussionAsset.replies.get(itemPosition - pos);
                }
                pos = newPosition;
            }
        }
        return null;
    }

    /**
     * One header row once discussion data exists, plus the visible comments only while the section
     * is expanded; zero without data.
     */
    private int getDiscussionItemCount() {
        int count = 0;
        if (mDiscussionData != null) {
            count++; // The header
            if (mDiscussionData.isExpanded) {
                count += mDiscussionData.getVisibleCommentsCount();
            }
        }

        return count;
    }

    private int getDiscussionItemOffset() {
        // The discussion items follow the header
        return getDiscussionHeaderItemPosition() + 1;
    }

    private int getExplanationItemPosition() {
        // The position of the explanation always follows the last answer option
        return getAnswersItemOffset() + getAnswersItemCount();
    }

    /**
     * An empty or null rationale means no explanation row, which moves the discussion header up by
     * one.
     */
    private boolean hasExplanationView() {
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
    }

    /**
     * Finds this answer's percentage by matching answer_id; with no matching entry the stat shows
     * 0 percent. It swaps the status icon for the percentage view, so it needs
     * mFlashcardMetaDataAsset to be set.
     */
    private void setupAnswerStat(@NonNull AnswerStatusHolder answerStatusHolder, @NonNull AnswerAsset answerAsset) {
        int percentage = 0;
        for (FlashcardMetaDataAsset.AnswerStat answerStat : mFlashcardMetaDataAsset.answer_stats) {
            if (answerStat.answer_id == answerAsset.getId()) {
                percentage = answerStat.percentage;
                break;
            }
        }
        // Hide the answer status and show the answer stats
        answerStatusHolder.answerStatusView.setVisibility(View.GONE);
        answerStatusHolder.answerCompareStatHolder.setVisibility(View.VISIBLE);
        answerStatusHolder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, percentage));
    }

    /**
     * Does nothing when the answer has no rationale. When locked, the rationale is shown at half
     * alpha under an overlay; otherwise alpha and overlay are reset, since the holder may have
     * been bound locked before.
     */
    private void setupMultipleChoiceAnswerRationales(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset statsAnswerAsset) {
        String answerRationale = statsAnswerAsset.getRawRationale();
        if (!TextUtils.isEmpty(answerRationale)) {
            if (bLockRationale) {
                multipleChoiceAnswerHolder.answerRationaleView.setTextAlpha(0.5f);
                multipleChoiceAnswerHolder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
            } else {
                // Make sure the answer text isn't faded.
                multipleChoiceAnswerHolder.answerRationaleView.setTextAlpha(1.0f);
                multipleChoiceAnswerHolder.answerRationaleViewOverlay.setVisibility(View.GONE);
            }
            multipleChoiceAnswerHolder.answerRationaleView.setContent(statsAnswerAsset, answerRationale);
            multipleChoiceAnswerHolder.answerRationaleHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A correct answer gets the correct state whether or not it was picked; a wrong one is marked
     * incorrect only if selected; any other is deselected with the unselected background. mIsSata
     * picks checkbox backgrounds over radio ones. The last case leaves the stat text colour as it
     * was.
     */
    private void setupMultipleChoiceCorrectStates(@NonNull AnswerStatusHolder answerStatusHolder, boolean isCorrect, boolean isSelected){
        if (isCorrect) {
            answerStatusHolder.answerStatusView.setImageState(new int[] {R.attr.state_correct}, true);
            answerStatusHolder.answerStatusHolder.setContentDescription("Correct");
            answerStatusHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_correct : R.drawable.bg_radio_correct);
            answerStatusHolder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else if (isSelected) {
            answerStatusHolder.answerStatusView.setImageState(new int[] {R.attr.state_incorrect}, true);
            answerStatusHolder.answerStatusHolder.setContentDescription("Incorrect");
            answerStatusHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_incorrect : R.drawable.bg_radio_incorrect);
            answerStatusHolder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            answerStatusHolder.answerStatusView.setSelected(false);
            answerStatusHolder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_unselected : R.drawable.bg_radio_unselected);
        }
    }

    /**
     * Sorts p into four difficulty buckets using strict comparisons against 0.8, 0.7 and 0.5, so
     * 0.75 shows medium and exactly 0.5 shows challenge. When the meta data failed or p is not
     * positive, all three values show no_value.
     */
    private void setupStats(@NonNull QuestionStatusHolder questionStatusHolder) {
        if (mFlashcardMetaDataAsset.successful && mFlashcardMetaDataAsset.p > 0) {
            final float correctRatePercentage = mFlashcardMetaDataAsset.p;
            if (correctRatePercentage > 0.8) {
                questionStatusHolder.difficultyLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gauge_easy, 0, 0, 0);
                questionStatusHolder.difficultyValue.setText(R.string.easy);
            } else if (correctRatePercentage > 0.7) {
                questionStatusHolder.difficultyLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gauge_medium, 0, 0, 0);
                questionStatusHolder.difficultyValue.setText(R.string.medium);
            } else if (correctRatePercentage > 0.5) {
                questionStatusHolder.difficultyLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gauge_hard, 0, 0, 0);
                questionStatusHolder.difficultyValue.setText(R.string.hard);
            } else {
                questionStatusHolder.difficultyLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gauge_challenge, 0, 0, 0);
                questionStatusHolder.difficultyValue.setText(R.string.challenge);
            }
            // Grouped with the default locale's number format; for example 12345 becomes 12,345 in
            // an English locale.
            String timesAnswered = NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered);
            questionStatusHolder.timesAnsweredValue.setText(timesAnswered);
            // Rounded share of correct answers: 37 correct out of 50 gives 3700 / 50 = 74 percent.
            // It stays 0 when nobody has answered, so there is no division by zero.
            int percentCorrect = 0;
            if (mFlashcardMetaDataAsset.num_answered > 0) {
                percentCorrect = Math.round((mFlashcardMetaDataAsset.num_answered_correctly * 100f) / mFlashcardMetaDataAsset.num_answered);
            }
            questionStatusHolder.answeredCorrectValue.setText(mContext.getString(R.string.x_percent, percentCorrect));
        } else {
            questionStatusHolder.difficultyValue.setText(R.string.no_value);
            questionStatusHolder.timesAnsweredValue.setText(R.string.no_value);
            questionStatusHolder.answeredCorrectValue.setText(R.string.no_value);
        }
    }

    /**
     * The flag is flipped inside the condition. One row at position 1 is then reported removed or
     * inserted, and the status row is refreshed at 1 when collapsed or at 2 when expanded. Only
     * showing the question is tracked in analytics.
     */
    private void toggleQuestion() {
        Debug.v();
        if (mQuestionCollapsed = !mQuestionCollapsed) {
            Debug.v("Removing question and status");
            notifyItemRangeRemoved(1, 1);
        } else {
            Debug.v("Inserting question and status");
            notifyItemRangeInserted(1, 1);
            Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
        }
        notifyItemChanged(mQuestionCollapsed ? 1 : 2);
    }

    private void toggleViewCollapse(@NonNull TextView questionToggleText) {
        questionToggleText.setText(mContext.getString(R.string.view_question));
        questionToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
    }

    private void toggleViewExpand(@NonNull TextView questionToggleText) {
        questionToggleText.setText(mContext.getString(R.string.hide_question));
        // Set down chevron to point up.
        questionToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Overridden Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getAnswersItemOffset() {
        // Answers come after the toggle and status rows, plus the question row when expanded: 2
        // when collapsed, 3 when expanded.
        return 2 + (mQuestionCollapsed ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        // Adds the optional explanation, the question row when expanded, one more fixed row, and
        // the discussion header with its visible comments to the parent's count. updateDiscussions
        // refreshes the last of these positions as the footer.
        return super.getItemCount() +
                (hasExplanationView() ? 1 : 0) + // The rationale (if available)
                (mQuestionCollapsed ? 0 : 1) + // The question (if expanded)
                1 +
                getDiscussionItemCount(); // The discussions
    }

    /**
     * The first three positions swap roles with the collapse state. After them come the
     * explanation and then the discussion header and items; everything else, answers and the final
     * row included, falls to the parent.
     */
    @Override
    public int getItemViewType(int position) {
        // View types: 0 = question status, 1 = toggle item, 2 = question,
        // 5 = explanation, 6 = discussion header, 7 = discussion item.
        switch (position) {
            case 0:
                return mQuestionCollapsed ? TYPE_TOGGLE_QUESTION : TYPE_QUESTION;
            case 1:
                return mQuestionCollapsed ? TYPE_QUESTION_STATUS : TYPE_TOGGLE_QUESTION;
            case 2:
                return mQuestionCollapsed ? super.getItemViewType(position) : TYPE_QUESTION_STATUS;
        }

        // Checked before the discussion branches; the explanation's position depends on the answer
        // offset, so it moves when the question is toggled.
        if (hasExplanationView() && position == getExplanationItemPosition()) {
            return TYPE_EXPLANATION;
        }

        // Delegate to super for everything except the comments
        if (getDiscussionItemCount() == 0) {
            // Without discussion data no header or comment type is returned.
            return super.getItemViewType(position);
        } else if (position == getDiscussionHeaderItemPosition()) {
            return TYPE_DISCUSSION_HEADER;
        } else if (position >= getDiscussionItemOffset() && position < getItemCount() - 1) {
            // The upper bound leaves the final row to the parent's type.
            return TYPE_DISCUSSION_ITEM;
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the view type, not the holder class; types not handled here, such as
        // answer rows, go to the parent's binding.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_QUESTION_STATUS:
                bindQuestionStatusHolder((QuestionStatusHolder) viewHolder);
                break;
            case TYPE_TOGGLE_QUESTION:
                bindToggleItem((ToggleQuestionViewHolder) viewHolder);
                break;
            case TYPE_EXPLANATION:
                bindExplanationView((ExplanationHolder) viewHolder);
                break;
            // Both discussion holders implement ViewHolderBinder and look up their own data from
            // their bound position.
            case TYPE_DISCUSSION_HEADER:
            case TYPE_DISCUSSION_ITEM:
                ((ViewHolderBinder) viewHolder).bind();
                break;
            // The footer receives the discussion data, which may still be null.
            case TYPE_FOOTER:
                // The footer
                ((FlashcardFooterHolder) viewHolder).bind(mDiscussionData);
                break;
            default:
                super.onBindViewHolder(viewHolder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the types this class adds are created here, each inflated without attaching to the
        // parent; other types come from the parent.
        switch (viewType) {
            case TYPE_QUESTION_STATUS:
                return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));
            case TYPE_TOGGLE_QUESTION:
                return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));
            case TYPE_EXPLANATION:
                return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));
            case TYPE_DISCUSSION_HEADER:
                return new DiscussionHeaderHolder(mLayoutInflater.inflate(R.layout.discussion_header, parent, false));
            case TYPE_DISCUSSION_ITEM:
                return new DiscussionItemHolder(mLayoutInflater.inflate(R.layout.discussion_item, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    void renderBowtieAnswerRow(@NonNull BowtieAnswerHolder.BowtieAdapter.ColumnHolder.ColumnAdapter.AnswerRowHolder answerRowHolder,
                               @Nullable AnswerAsset statsAnswerAsset, @NonNull View.OnClickListener onClickListener, boolean showStatus) {
        // A null stats answer leaves the row untouched. Otherwise the row is made non-clickable
        // and its status hidden, then shown again with marks only when showStatus is true.
        if (statsAnswerAsset != null) {
            // Keep the answer for the stats animation.
            answerRowHolder.statsAnswerAsset = statsAnswerAsset;

            // Disable the whole row since this is just for stats.
            answerRowHolder.answerHolder.setOnClickListener(null);
            answerRowHolder.answerHolder.setClickable(false);
            answerRowHolder.answerStatusHolder.setVisibility(View.GONE);

            if (showStatus) {
                answerRowHolder.answerStatusHolder.setVisibility(View.VISIBLE);
                // Clear the current state and set the blank circle
                answerRowHolder.answerStatusView.setImageState(null, false);
                setupMultipleChoiceStates(answerRowHolder.answerStatusView, 0);
                // Unlike multiple choice, the status tag here gets 0 for both positions.
                setupMultipleChoiceCorrectStates(answerRowHolder, statsAnswerAsset.getCorrect(), statsAnswerAsset.isSelected());
                setAnswerStatusTag(answerRowHolder.answerStatusView, 0, 0, statsAnswerAsset.getCorrect(), statsAnswerAsset.isSelected());
                checkForMetaData(answerRowHolder, statsAnswerAsset);
            }
        }
    }

    /**
     * Same read-only handling as bowtie rows, but the status is always shown and the answer is not
     * null-checked.
     */
    @Override
    void renderDragAndDropAnswerRow(@NonNull DragAndDropAnswerHolder.GridAdapter.AnswerRowHolder answerRowHolder,
                                    @NonNull AnswerAsset statsAnswerAsset, @NonNull View.OnClickListener onClickListener) {
        // Keep the answer for the stats animation.
        answerRowHolder.statsAnswerAsset = statsAnswerAsset;

        // Disable the whole row since this is for feedback only.
        answerRowHolder.itemView.setOnClickListener(null);
        answerRowHolder.itemView.setClickable(false);
        answerRowHolder.answerStatusHolder.setVisibility(View.VISIBLE);
        // Clear the current state and set the blank circle
        answerRowHolder.answerStatusView.setImageState(null, false);
        setupMultipleChoiceStates(answerRowHolder.answerStatusView, 0);
        setupMultipleChoiceCorrectStates(answerRowHolder, statsAnswerAsset.getCorrect(), statsAnswerAsset.isSelected());
        setAnswerStatusTag(answerRowHolder.answerStatusView, 0, 0, statsAnswerAsset.getCorrect(), statsAnswerAsset.isSelected());
        checkForMetaData(answerRowHolder, statsAnswerAsset);
    }

    /**
     * Correctness is recomputed from the whole flashcard; both fraction fields are disabled and
     * tinted accent_four or accent_two. The correct fraction appears only after a wrong answer.
     */
    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        Debug.v();
        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        fractionNumericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        fractionNumericEntryAnswerHolder.userAnswerStatus.setImageResource(answeredCorrectly ?
                R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        fractionNumericEntryAnswerHolder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));
        // Format the user's answer.
        int textColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int drawableRes = answeredCorrectly ? R.color.accent_four : R.color.accent_two;
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setTextColor(textColor);
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setBackgroundResource(drawableRes);
        fractionNumericEntryAnswerHolder.userAnswerNumerator.setEnabled(false);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setTextColor(textColor);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setBackgroundResource(drawableRes);
        fractionNumericEntryAnswerHolder.userAnswerDenominator.setEnabled(false);

        if (!answeredCorrectly) {
            // Set up the view to show the correct answer.
            fractionNumericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            fractionNumericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            fractionNumericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);
            // The expected fraction is read from the first answer only.
            AnswerAsset answer = mFlashcardAsset.getAnswers().get(0);
            AnswerNumericEntry answerNumericEntry = answer.getAnswerAsNumericEntry();
            // Show the correct answer
            fractionNumericEntryAnswerHolder.correctAnswerNumerator.setText(answerNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.correctAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
    }

    /**
     * Builds highlight markup with selection off, since hasSelectableAnswers returns false here,
     * and false for the last flag, then shows it.
     */
    protected void renderHighlightQuestion(@NonNull ContentSmartView questionView) {
        Debug.v();
        final String highlightQuestion = Utils.createHighlightQuestion(mFlashcardAsset, hasSelectableAnswers(), false);
        questionView.setContent(mFlashcardAsset, highlightQuestion);
    }

    @Override
    void renderMatrixGridAnswer(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset assetAnswer) {
        // A matrix row shows only a correct or incorrect mark, decided by
        // Utils.isSingleMatrixGridAnswerCorrect, and its rationale is rendered the same way as
        // multiple-choice rationales.
        final boolean isCorrect = Utils.isSingleMatrixGridAnswerCorrect(assetAnswer);
        multipleChoiceAnswerHolder.answerStatusView.setImageState(new int[] {isCorrect ? R.attr.state_correct : R.attr.state_incorrect}, true);
        multipleChoiceAnswerHolder.answerStatusHolder.setContentDescription(isCorrect ? "Correct" : "Incorrect");
        // Always hide the answer hide view.
        multipleChoiceAnswerHolder.answerHideView.setVisibility(View.GONE);
        setupMultipleChoiceAnswerRationales(multipleChoiceAnswerHolder, assetAnswer);
    }

    @Override
    void renderMatrixGridTableOption(@NonNull MatrixGridAnswerTableHolder.MatrixGridAnswerTableAdapter.CheckboxHolder checkboxHolder, AnswerAsset assetAnswer, int columnPos) {
        // Per cell: a correct cell is marked correct whether or not it was selected, and a
        // selected wrong cell is marked incorrect. A cell that is neither keeps the state it had.
        // columnPos must be a valid index in both lists.
        boolean isCorrectCell = assetAnswer.getMatrixGridCorrect().get(columnPos);
        boolean isCellSelected = assetAnswer.getMatrixGridSelected().get(columnPos);

        if (isCorrectCell) {
            checkboxHolder.checkbox.setImageState(new int[]{R.attr.state_correct}, true);
            checkboxHolder.checkbox.setContentDescription("Correct");
        } else if (isCellSelected) {
            checkboxHolder.checkbox.setImageState(new int[]{R.attr.state_incorrect}, true);
            checkboxHolder.checkbox.setContentDescription("Incorrect");
        }
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceHolder, @NonNull AnswerAsset answerAsset, int position, int startingPosition) {
        Debug.v();

        // Stored on the holder so startStatsAnimations can find it; multiple-choice holders
        // without it are skipped there.
        multipleChoiceHolder.statsAnswerAsset = answerAsset;
        multipleChoiceHolder.answerHideView.setVisibility(View.GONE);

        // Set the correct and incorrect states.
        final boolean isCorrect = answerAsset.getCorrect();
        final boolean isSelected = answerAsset.isSelected();
        setupMultipleChoiceCorrectStates(multipleChoiceHolder, isCorrect, isSelected);
        // The real position and starting position go to setAnswerStatusTag, unlike the bowtie and
        // drag-and-drop rows, which pass zeros.
        setAnswerStatusTag(multipleChoiceHolder.answerStatusView, position, startingPosition, isCorrect, isSelected);
        checkForMetaData(multipleChoiceHolder, answerAsset);

        // Render answer rationales.
        setupMultipleChoiceAnswerRationales(multipleChoiceHolder, answerAsset);
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry correctAnswerNumericEntry) {
        Debug.v();

        // On a wrong answer the correct-answer row is shown, but its values are filled only when a
        // correct entry was passed in.
        boolean answeredCorrectly = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        numericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        numericEntryAnswerHolder.userAnswerStatus.setImageResource(answeredCorrectly ?
                R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect);
        numericEntryAnswerHolder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrectly ? R.string.correct : R.string.incorrect));
        // Format the user's answer.
        int textColor = ContextCompat.getColor(mContext, R.color.text_primary);
        int drawableRes = answeredCorrectly ? R.color.accent_four : R.color.accent_two;
        numericEntryAnswerHolder.userAnswer.setTextColor(textColor);
        numericEntryAnswerHolder.userAnswer.setBackgroundResource(drawableRes);
        numericEntryAnswerHolder.userAnswer.setEnabled(false);

        if (!answeredCorrectly) {
            // Set up the view to show the correct answer.
            numericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            numericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            numericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);
            // Show the correct answer
            if (correctAnswerNumericEntry != null) {
                // The numeric value and its unit go into separate views.
                numericEntryAnswerHolder.correctAnswer.setText(correctAnswerNumericEntry.getNumeric());
                numericEntryAnswerHolder.correctAnswerUnit.setText(correctAnswerNumericEntry.getUnit());
            }
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView radioButtonView, int position, int startingPosition) {
        // Positions are relative to the first answer row. Example: the user ordered C, A, B and
        // the correct orders are A=1, B=2, C=3. At adjusted position 0 the answer is C, and the
        // sorted order is A, B, C. C's index is 2, not 0, so the incorrect icon is used.
        int adjustedPosition = position - startingPosition;
        // Get the answer that the user placed at this position.
        AnswerAsset answer = mFlashcardAsset.getAnswers().get(adjustedPosition);

        //copy the list of answers
        ArrayList<AnswerAsset> answersAsOrdered = new ArrayList<>(mFlashcardAsset.getAnswers());
        //order them by correct order
        answersAsOrdered.sort(Comparator.comparingInt(AnswerAsset::getCorrectOrder));

        //get the "correct" (actual) position for this answer, based on the real order of the items
        int correctPosition = answersAsOrdered.indexOf(answer);

        //determine whether the item was placed in the right place
        int iconToUse;
        // The copy holds the same answer objects as the flashcard's list, so indexOf finds this
        // answer, and sorting the copy leaves the flashcard's own order unchanged.
        if (correctPosition == adjustedPosition) {
            iconToUse = R.drawable.icon_radio_correct;
        }
        else {
            iconToUse = R.drawable.icon_radio_incorrect;
        }
        radioButtonView.setImageResource(iconToUse);
        // The chosen icon's resource id is also kept as the view's tag, so the result can be read
        // back from the view.
        radioButtonView.setTag(iconToUse);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder questionHolder) {
        // The parent renders first. The question content is then replaced by type: highlight
        // markup, cloze text from Utils.createClozeDropdownAnswers with both flags false, or the
        // plain question. The container's description always uses the plain question text.
        super.renderQuestion(questionHolder);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Highlight":
                renderHighlightQuestion(questionHolder.question);
                break;
            case "Cloze / Dropdown":
                final String clozeQuestion = Utils.createClozeDropdownAnswers(mContext, mFlashcardAsset, false, false);
                questionHolder.question.setContent(mFlashcardAsset, clozeQuestion);
                break;
            default:
                questionHolder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
                break;
        }
        questionHolder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    @Override
    void setupHotspotImageView(@NonNull HotSpotHolder hotspotHolder, @NonNull HotspotAsset hotspotAsset, int frameWidth) {
        Debug.v();
        // Nothing is drawn without a flashcard state. The user's tap is scaled from image pixels
        // to frame pixels and the target icon is centred on it.
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        if (flashcardState != null) {
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            Debug.v("hotspot: %s", hotspotEntry);

            boolean isCorrect = hotspotEntry.isAnsweredCorrectly(hotspotAsset);
            Debug.v("correct: %b", isCorrect);

            int targetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
            // Scale between the displayed frame and the image width
            float scaleFrame = (float) frameWidth / hotspotAsset.getWidth();
            Debug.v("Scale: %s", scaleFrame);

            hotspotHolder.hotspotTarget.setVisibility(View.VISIBLE);
            // Example: a frame 540 wide showing an image 1080 wide gives scale 0.5. A tap at (400,
            // 300) maps to (200, 150), and subtracting half of a 48 px target puts the icon's
            // corner at (176, 126).
            hotspotHolder.hotspotTarget.setX((hotspotEntry.getX() * scaleFrame) - (targetWidth  / 2f));
            hotspotHolder.hotspotTarget.setY((hotspotEntry.getY() * scaleFrame) - (targetWidth  / 2f));
            hotspotHolder.hotspotTarget.setImageResource(isCorrect ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
            hotspotHolder.hotspotTarget.setContentDescription((hotspotEntry.getX() * scaleFrame) + "," + (hotspotEntry.getY() * scaleFrame));

            if (!isCorrect) {
                hotspotHolder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
                // After a wrong tap a second target is centred on the middle of the hotspot
                // rectangle, the midpoint of x1 to x2 and y1 to y2, scaled the same way.
                hotspotHolder.hotspotTargetCorrect.setX((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2f)) * scaleFrame - (targetWidth / 2f));
                hotspotHolder.hotspotTargetCorrect.setY((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2f)) * scaleFrame - (targetWidth / 2f));
                hotspotHolder.hotspotTargetCorrect.setContentDescription(((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scaleFrame) +
                        "," + ((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scaleFrame));
            }
        }
    }

    /**
     * Handle animating the stats answer wrap.
     *
     * @param recyclerView The view to look for view holders.
     * @param flashcardMetaDataAsset The result asset for the answer stats.
     */
    public void startStatsAnimations(@NonNull RecyclerView recyclerView, @NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {
        // The meta data is stored first so any row bound during or after the animation uses the
        // final stats. Only holders currently laid out are animated, because
        // findViewHolderForAdapterPosition returns null for the rest; those get the stats when
        // bound.
        mFlashcardMetaDataAsset = flashcardMetaDataAsset;

        final int duration = recyclerView.getResources().getInteger(R.integer.answer_status_animation_component_duration);
        // The root set runs all width animators together and then all fade animators together;
        // each child set gives the same duration to every animator it plays.
        final AnimatorSet rootAnimatorSet = new AnimatorSet();
        final AnimatorSet animatorSetWidth = new AnimatorSet();
        final AnimatorSet animatorSetAlpha = new AnimatorSet();
        animatorSetWidth.setDuration(duration);
        animatorSetAlpha.setDuration(duration);

        // Set up the question stats and fade them in
        QuestionStatusHolder questionStatusRecyclerView = (QuestionStatusHolder) recyclerView.
                findViewHolderForAdapterPosition(mQuestionCollapsed ? 1 : 2);
        // The status row is looked up at 1 or 2 to match getItemViewType, and its values are
        // filled before the fade so the text is already in place.
        if (questionStatusRecyclerView != null) {
            setupStats(questionStatusRecyclerView);
            animatorSetAlpha.play(ObjectAnimator.ofFloat(questionStatusRecyclerView.difficultyValue, "alpha",  1));
            animatorSetAlpha.play(ObjectAnimator.ofFloat(questionStatusRecyclerView.timesAnsweredValue, "alpha", 1));
            animatorSetAlpha.play(ObjectAnimator.ofFloat(questionStatusRecyclerView.answeredCorrectValue, "alpha", 1));
        }

        // Stop here if the call was not successful
        if (!mFlashcardMetaDataAsset.successful) {
            // On failure only the question stats fade in, showing no_value; the answer rows are
            // left as they are.
            animatorSetAlpha.start();
            return;
        }

        // Animate answer related animation
        final ArrayList<AnimatedVectorDrawable> answerDrawablesAnimatedVectorDrawables = new ArrayList<>();
        // Walks every answer position. A drag-and-drop or bowtie row can contribute several status
        // holders, while a multiple-choice row counts only if binding stored its stats answer.
        final int offsetPosition = getAnswersItemOffset();
        final int answerCount = getAnswersItemCount();
        for (int index = 0; index < answerCount; index++) {
            final ArrayList<AnswerStatusHolder> answerStatusHolderList = new ArrayList<>();
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(offsetPosition + index);
            if ((viewHolder instanceof MultipleChoiceAnswerHolder) && ((MultipleChoiceAnswerHolder) viewHolder).statsAnswerAsset != null) {
                answerStatusHolderList.add((AnswerStatusHolder) viewHolder);
            } else if (viewHolder instanceof DragAndDropAnswerHolder) {
                answerStatusHolderList.addAll(((DragAndDropAnswerHolder) viewHolder).getAllAnswerStatusHolders());
            } else if (viewHolder instanceof BowtieAnswerHolder) {
                answerStatusHolderList.addAll(((BowtieAnswerHolder) viewHolder).getAllAnswerStatusHolders());
            }

            for (final AnswerStatusHolder answerStatusHolder : answerStatusHolderList) {
                // Holders whose status is hidden, such as bowtie rows rendered with showStatus
                // false, are not animated.
                if (answerStatusHolder.answerStatusHolder.getVisibility() == View.VISIBLE) {
                    // Get the drawable to be ready in case it needs to be animated.
                    Drawable transitionDrawable = ((StateListDrawable) answerStatusHolder.answerStatusView.getDrawable()).getCurrent();
                    // The cast requires the status view's drawable to be a StateListDrawable. If
                    // its current state is an animated vector, it is collected so the stats wait
                    // for that animation to end.
                    if (transitionDrawable instanceof AnimatedVectorDrawable) {
                        answerDrawablesAnimatedVectorDrawables.add((AnimatedVectorDrawable) transitionDrawable);
                    }

                    // Grows the stat view from its current width to its parent's width, for
                    // example from 40 px to 300 px. The percentage text is set when this animator
                    // starts, so it appears as the view widens.
                    final ValueAnimator animation = ValueAnimator.ofInt(answerStatusHolder.answerCompareStatHolder.getWidth(), ((View) answerStatusHolder.answerCompareStatHolder.getParent()).getWidth());
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Set stats meta data
                            setupAnswerStat(answerStatusHolder, answerStatusHolder.statsAnswerAsset);
                        }
                    });
                    animation.addUpdateListener(animation1 -> {
                        // Each frame writes the animated width into the layout params and requests
                        // a layout so the new width takes effect.
                        answerStatusHolder.answerCompareStatHolder.getLayoutParams().width = (int) animation.getAnimatedValue();
                        answerStatusHolder.answerCompareStatHolder.requestLayout();
                    });
                    animatorSetWidth.play(animation);
                    animatorSetAlpha.play(ObjectAnimator.ofFloat(answerStatusHolder.answerCompareStatView, "alpha",  1));
                }
            }
        }

        // Run the width animations before the alpha animations, once the drawables have finished
        rootAnimatorSet.play(animatorSetWidth).before(animatorSetAlpha);
        // Each animated icon gets a callback that starts the root set when the icon finishes; the
        // isStarted check stops later icons from starting it again. Icons that are already running
        // are not restarted.
        if (!answerDrawablesAnimatedVectorDrawables.isEmpty()) {
            for (final AnimatedVectorDrawable answerDrawablesAnimatedVectorDrawable : answerDrawablesAnimatedVectorDrawables) {
                answerDrawablesAnimatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (!rootAnimatorSet.isStarted()) {
                            rootAnimatorSet.start();
                        }
                    }
                });
                if (!answerDrawablesAnimatedVectorDrawable.isRunning()) {
                    answerDrawablesAnimatedVectorDrawable.start();
                }
            }
        } else {
            // If there isn't any to wait for, just run the component animators.
            rootAnimatorSet.start();
        }
    }

    /**
     * Fills columnData with up to maxColumns selected answers, a null, then correct answers until
     * the list grows past maxColumns * 2. Example: with maxColumns 2, selected a, b, c and correct
     * x, y, z, the list becomes a, b, null (size 3), then x (size 4), then y (size 5 > 4, stop),
     * giving a, b, null, x, y.
     */
    @Override
    void updateBowtieColumnData(@NonNull ArrayList<AnswerAsset> columnData, @NonNull ArrayList<AnswerAsset> answers, int maxColumns) {
        columnData.clear();

        for (AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                columnData.add(answer);
                if (columnData.size() == maxColumns) {
                    break;
                }
            }
        }

        // The null separates the selected group from the correct group.
        columnData.add(null);

        for (AnswerAsset answer : answers) {
            if (answer.getCorrect()) {
                columnData.add(answer);
                if (columnData.size() > maxColumns * 2) {
                    break;
                }
            }
        }
    }

    @Override
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        super.updateCategory(categoryAsset);
    }

    /**
     * Replaces the discussion data and listener and reports the change as a diff on the discussion
     * rows. The old position and count are read before the swap; the header's position doesn't
     * depend on the discussion data, so it stays valid.
     */
    public void updateDiscussions(@Nullable DiscussionLoader.DiscussionData discussionData, @Nullable CommentListener commentListener) {
        int oldPosition = getDiscussionHeaderItemPosition();
        int oldCount = getDiscussionItemCount();
        mDiscussionData = discussionData;
        mCommentListener = commentListener;
        int newCount = getDiscussionItemCount();
        int changeCount = newCount - oldCount;
        // Example of growth: header at 7, old count 1 and new count 5 mark row 7 changed and
        // insert rows 8 to 11. Replacing with null gives a new count of 0, so nothing is marked
        // changed and all old rows from 7 are removed.
        if (changeCount > 0) {
            notifyItemRangeChanged(oldPosition, oldCount);
            notifyItemRangeInserted(oldPosition + oldCount, changeCount);
        } else if (changeCount < 0) {
            notifyItemRangeChanged(oldPosition, newCount);
            notifyItemRangeRemoved(oldPosition + newCount, -changeCount);
        } else {
            notifyItemRangeChanged(oldPosition, oldCount);
        }
        // Update the footer
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Both the explanation overlay and every answer rationale read the flag, so every row is
     * rebound.
     */
    public void updateLockedRationales(boolean lockRationale) {
        bLockRationale = lockRationale;
        // Just refresh the whole list.
        notifyDataSetChanged();
    }

    /**
     * Header row with the comment count, an expand arrow, an add button and a sort picker; add and
     * sort are shown only while the section is expanded. bind needs mDiscussionData to be set.
     */
    private class DiscussionHeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView commentCount;
        private final TextView addComment;
        private final View sortContainer;
        private final TextView filterName;

        DiscussionHeaderHolder(@NonNull View view) {
            super(view);
            commentCount = view.findViewById(R.id.comment_count);
            addComment = view.findViewById(R.id.add_comment);
            sortContainer = view.findViewById(R.id.sort_container);
            filterName = view.findViewById(R.id.filter_name);
        }

        @Override
        public void bind() {
            // Counts top-level comments only, without replies; a count of 1 selects the singular
            // string.
            final int count = mDiscussionData.discussionAssets.size();
            commentCount.setText(mContext.getString(count == 1 ? R.string.x_comment : R.string.x_comments, count));
            commentCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    mDiscussionData.isExpanded ? R.drawable.icon_arrow_drop_up : R.drawable.icon_arrow_drop_down, 0);
            // The visible comment count is read before the flag flips. Expanding inserts that many
            // rows under the header and refreshes the row after them; collapsing removes them and
            // refreshes the row that now follows the header. The header itself is refreshed for
            // its arrow and controls.
            commentCount.setOnClickListener(view -> {
                final int position = getBindingAdapterPosition();
                final int commentsCount = mDiscussionData.getVisibleCommentsCount();
                mDiscussionData.isExpanded = !mDiscussionData.isExpanded;
                if (mDiscussionData.isExpanded) {
                    notifyItemRangeInserted(position + 1, commentsCount);
                    notifyItemChanged(position + commentsCount + 1);
                } else {
                    notifyItemRangeRemoved(position + 1, commentsCount);
                    notifyItemChanged(position + 1);
                }
                // The header's arrow
                notifyItemChanged(position);
                Analytics.getInstance().trackEvent(R.string.event_hide_show_comments, Utils.getFlashcardEventProperties(mContext, mFlashcardAsset));
            });

            addComment.setVisibility(mDiscussionData.isExpanded ? View.VISIBLE : View.GONE);
            addComment.setOnClickListener(view -> {
                // A new, empty top-level comment tied to this flashcard's id; isEdit is false and
                // the button view is passed on.
                DiscussionAsset topLevel = new DiscussionAsset();
                topLevel.setResourceType("flashcard");
                topLevel.setResourceId(mFlashcardAsset.getId());
                mCommentListener.onRequestAddComment(topLevel, false, view);
            });

            filterName.setText(mDiscussionData.selectedSortType);
            sortContainer.setVisibility(mDiscussionData.isExpanded ? View.VISIBLE : View.GONE);
            sortContainer.setOnClickListener(view -> {

                // The dialog opens on the index of the current sort type in sSortOptions. Only a
                // String result re-sorts, after which the visible comments below the header are
                // rebound in the new order. The cast needs mContext to be a FragmentActivity.
                BaseDialogFragment dialog = FilterDialogFragment.newInstance(DiscussionLoader.DiscussionData.sSortOptions,
                        DiscussionLoader.DiscussionData.sSortOptions.indexOf(mDiscussionData.selectedSortType));
                dialog.setOnDismissListener(object -> {
                    if (object instanceof String) {
                        mDiscussionData.selectedSortType = (String) object;
                        mDiscussionData.sort();
                        notifyItemRangeChanged(getBindingAdapterPosition() + 1, mDiscussionData.getVisibleCommentsCount());
                        filterName.setText(mDiscussionData.selectedSortType);
                    }
                });
                dialog.show((FragmentActivity) mContext);
            });
        }
    }

    /**
     * Row for one comment or reply, found by position in bind. Each holder creates its own
     * single-thread executor to load rating states in the background.
     */
    private class DiscussionItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final ImageView hltUserIcon;
        private final TextView name;
        private final ImageView moreOptions;
        private final TextView message;
        private final TextView reply;
        private final TextView time;
        private final TextView voteCount;
        private final View upvote;
        private final View downvote;
        private final TextView numReplies;
        private final View userBg;
        private final View dividerLine;
        private final ExecutorService executor;

        DiscussionItemHolder(@NonNull View view) {
            super(view);
            hltUserIcon = view.findViewById(R.id.hlt_user_icon);
            name = view.findViewById(R.id.name);
            moreOptions = view.findViewById(R.id.more_options);
            message = view.findViewById(R.id.message);
            reply = view.findViewById(R.id.reply);
            time = view.findViewById(R.id.time);
            voteCount = view.findViewById(R.id.vote_count);
            upvote = view.findViewById(R.id.upvote);
            downvote = view.findViewById(R.id.downvote);
            numReplies = view.findViewById(R.id.number_replies);
            userBg = view.findViewById(R.id.user_bg);
            dividerLine = view.findViewById(R.id.sub_level_divider_line);
            executor = Executors.newSingleThreadExecutor();
        }

        /**
         * A rating's effect on the vote count: 0 for null, +1 for 1, -1 for any other value.
         */
        private Integer getRatingImpact(@Nullable Integer rating) {
            return rating == null ? 0 : (rating != 1 ? -1 : 1);
        }

        /**
         * Replies show the divider and no reply button or reply counter; both listeners are
         * cleared so a reused holder can't act on a top-level comment.
         */
        private void renderReply() {
            dividerLine.setVisibility(View.VISIBLE);
            reply.setVisibility(View.GONE);
            reply.setOnClickListener(null);
            numReplies.setVisibility(View.GONE);
            numReplies.setText(null);
        }

        /**
         * Top-level comments get a reply button and, when they have replies, a show/hide counter
         * whose chevron follows isExpanded. Replying passes this comment as the parent, with a
         * null view.
         */
        private void renderTopLevelComment(@NonNull DiscussionAsset topLevel) {
            dividerLine.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE);
            reply.setOnClickListener(view -> mCommentListener.onRequestAddComment(topLevel, false, null));
            final int count = topLevel.replies.size();
            if (count > 0) {
                if (topLevel.isExpanded) {
                    numReplies.setText(mContext.getString(R.string.hide_replies_x, count));
                    numReplies.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up, 0);
                } else {
                    numReplies.setText(mContext.getString(R.string.show_replies_x, count));
                    numReplies.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down, 0);
                }
                numReplies.setVisibility(View.VISIBLE);
                numReplies.setOnClickListener(view -> {
                    // The position is read at click time, not at bind time, because rows above may
                    // have been inserted or removed since.
                    toggleDiscussion(mContext, topLevel, getBindingAdapterPosition());
                });
            } else {
                numReplies.setVisibility(View.GONE);
                numReplies.setText(null);
                numReplies.setOnClickListener(null);
            }
        }

        /**
         * Takes the previous rating's effect off the vote count and saves the new rating;
         * updateRatingUI then adds the effect of whatever rating the state holds, if not yet
         * synced. Example: a count of 5 with an earlier upvote drops to 4 before saving. The
         * category name is loaded only for a non-zero category id.
         */
        private void saveRating(@NonNull DiscussionAsset discussion, boolean isSelected, boolean isUpvote) {
            Debug.v("Save rating to discussion id %d", discussion.getId());
            int categoryId = mFlashcardAsset.getCategoryId();
            // Adjust the vote count
            Integer previousRating = discussion.getRatingState().getRating();
            int ratingImpact = getRatingImpact(previousRating);
            discussion.setVoteCount(discussion.getVoteCount() - ratingImpact);
            // Save the rating
            String categoryName = null;
            if (categoryId != 0) {
                CategoryAsset category = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                if (category != null) {
                    categoryName = category.getName();
                }
            }

            Integer newRating = RatingHelper.getNewRating(isSelected, isUpvote);
            RatingHelper.saveRating(mContext, discussion, newRating, isUpvote, mFlashcardAsset.getCategoryId(), categoryName);
            updateRatingUI(discussion, true);
        }

        private void showMoreOptionsMenu(@NonNull View anchor, @NonNull DiscussionAsset discussion) {
            PopupMenu popup = new PopupMenu(mContext, anchor);
            final Menu menu = popup.getMenu();
            popup.getMenuInflater().inflate(R.menu.menu_discussions_more_options, menu);
            // A comment whose user id matches the active user shows the user_comment_options
            // group; any other shows the peer_options group.
            boolean isUserComment = discussion.getUserId() == UserHelper.getActiveUser(mContext);
            menu.setGroupVisible(isUserComment ? R.id.user_comment_options : R.id.peer_options, true);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId())
                {
                    case R.id.delete:
                        mCommentListener.onDeleteComment(discussion);
                        return true;
                    case R.id.edit:
                        mCommentListener.onRequestAddComment(discussion, true, null);
                        return true;
                    case R.id.report:
                        // The report body is built from product-configurable text, the quoted
                        // comment, a request for more detail and the app and device info, then
                        // sent through a support email intent; the cast needs an Activity context.
                        final String postfix = AssetHelper.loadProductVar(mContext,
                                mContext.getString(R.string.comment_reported_message),
                                mContext.getString(R.string.report_comment));
                        final String body = String.format(Locale.getDefault(),
                                "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s",
                                postfix,
                                discussion.getMessage(),
                                mContext.getString(R.string.include_additional_info),
                                Utils.getAppAndDeviceInfo(mContext));
                        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                                .setSubject(mContext.getString(R.string.comment_reported,
                                        App.getInstance(mContext).getProductName(), discussion.getId()))
                                .setBody(body)
                                .startIntent();
                        Analytics.getInstance().trackEvent(R.string.event_report_user_comment, Utils.getFlashcardEventProperties(mContext, mFlashcardAsset));
                        return true;
                }
                // Items not handled here return false.
                return false;
            });
            popup.show();
        }

        /**
         * Flips the comment's isExpanded and inserts or removes its replies directly below it,
         * matching how getDiscussionItem counts expanded replies. The comment row is then
         * refreshed to update its counter text and chevron. Only expanding is tracked in
         * analytics.
         */
        private void toggleDiscussion(@NonNull Context context, @NonNull DiscussionAsset topLevel, int position) {
            Debug.v("position: %d, isTopLevel: %b, isExpanded: %b", position, topLevel.isTopLevel, topLevel.isExpanded);
            // Toggle the expanded state of the top level
            topLevel.isExpanded = !topLevel.isExpanded;
            int newPosition = position + 1;
            int count = topLevel.replies.size();
            if (topLevel.isExpanded) {
                Debug.v("Inserting items");
                notifyItemRangeInserted(newPosition, count);
                // Analytics
                Analytics.getInstance().trackEvent(R.string.event_viewed_replies, Utils.getFlashcardEventProperties(context, mFlashcardAsset));
            } else {
                Debug.v("Removing items");
                notifyItemRangeRemoved(newPosition, count);
            }
            notifyItemChanged(position);
        }

        /**
         * With updateVoteCount true and a state not yet synced, the current rating's effect is
         * added to the vote count; bind passes false, so a plain rebind never changes the count.
         */
        private void updateRatingUI(@NonNull DiscussionAsset discussion, boolean updateVoteCount) {
            final RatingState ratingState = discussion.getRatingState();
            final Integer ratingValue = ratingState.getRating();

            // Update the vote count
            if (updateVoteCount && !ratingState.isSynced()) {
                discussion.setVoteCount(discussion.getVoteCount() + getRatingImpact(ratingValue));
            }

            RatingHelper.updateRatingUI(upvote, downvote, ratingValue);
            voteCount.setText(String.valueOf(discussion.getVoteCount()));
        }

        @Override
        public void bind() {
            // The position is turned into a comment or reply using the discussion offset; a null
            // result binds nothing.
            final DiscussionAsset discussion = getDiscussionItem(getBindingAdapterPosition(), getDiscussionItemOffset());
            if (discussion == null) {
                return;
            }
            // The id kept as the tag lets RatingStateLoader check that the holder still shows the
            // same comment when its result arrives.
            itemView.setTag(discussion.getId());

            // Image
            Picasso.get().cancelRequest(hltUserIcon);
            // Any pending icon load is cancelled and the icon hidden first, so a reused holder
            // never shows an earlier comment's icon. The icon comes back only for isHLTUser
            // comments with a configured icon URL.
            hltUserIcon.setVisibility(View.GONE);
            if (discussion.isHLTUser()) {
                String iconUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.admin_discussion_icon), null);
                if (!TextUtils.isEmpty(iconUrl)) {
                    hltUserIcon.setVisibility(View.VISIBLE);
                    Picasso.get().load(iconUrl).into(hltUserIcon);
                }
            }
            // The background highlight marks the active user's own comments.
            userBg.setVisibility(discussion.getUserId() == UserHelper.getActiveUser(mContext) ? View.VISIBLE : View.GONE);
            name.setText(discussion.getDisplayName());
            message.setText(discussion.getMessage());
            moreOptions.setOnClickListener(view -> showMoreOptionsMenu(view, discussion));
            // Time
            String formattedTime = Utils.getTimeRelativeToNow(mContext, discussion.getCreatedAt());
            time.setText(formattedTime);
            // Rating
            View.OnClickListener onUserSelectRatingListener = (View.OnClickListener) v -> {
                // The button is identified by view id, and its selected state from before the
                // click is passed to saveRating.
                final boolean isUpvote = v.getId() == upvote.getId();
                final boolean isSelected = v.isSelected();
                saveRating(discussion, isSelected, isUpvote);
            };
            upvote.setOnClickListener(onUserSelectRatingListener);
            downvote.setOnClickListener(onUserSelectRatingListener);

            // Load the rating state in the background if it isn't known yet
            if (discussion.getRatingState().getRateableId() == 0) {
                // Until the loader posts back, the vote buttons and count keep whatever the holder
                // last showed.
                executor.submit(new RatingStateLoader(mContext, discussion));
            } else {
                updateRatingUI(discussion, false);
            }

            // Replies
            if (discussion.isTopLevel) {
                renderTopLevelComment(discussion);
            } else {
                renderReply();
            }
        }

        /**
         * Runs on the holder's executor to read the updown rating state through the content
         * resolver, then posts to the main looper so views are touched only on the UI thread.
         */
        private class RatingStateLoader implements Runnable {
            Context context;
            DiscussionAsset discussionAsset;
            /**
             * Bound to the main looper when the loader is created, so posted work runs on the UI
             * thread.
             */
            Handler handler = new Handler(mContext.getMainLooper());

            RatingStateLoader(@NonNull Context context, @NonNull DiscussionAsset discussionAsset) {
                this.context = context;
                this.discussionAsset = discussionAsset;
            }

            @Override
            public void run() {
                final RatingState ratingState = AssetHelper.loadRatingStateForAssetId(context.getContentResolver(), discussionAsset, "updown");
                handler.post(() -> {
                    // Only update if the view is still bound to the same discussion
                    if (discussionAsset.getId() == (int) itemView.getTag()) {
                        // The loaded state is stored on the comment first, and true is passed so
                        // an unsynced rating adds its effect to the vote count.
                        discussionAsset.setRatingState(ratingState);
                        updateRatingUI(discussionAsset, true);
                    }
                });
            }
        }
    }

    class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {
        TextView toggleTextView;

        ToggleQuestionViewHolder(View view) {
            super(view);
            // Tapping anywhere on the row toggles the question.
            view.setOnClickListener(v -> toggleQuestion());
            toggleTextView = view.findViewById(R.id.toggle_text);
        }
    }

    public static class QuestionStatusHolder extends RecyclerView.ViewHolder {
        View questionStatusColor;
        TextView questionStatus;
        TextView difficultyValue;
        TextView difficultyLabel;
        TextView timesAnsweredValue;
        TextView timesAnsweredLabel;
        TextView answeredCorrectValue;
        TextView answeredCorrectLabel;

        QuestionStatusHolder(View view) {
            super(view);
            questionStatusColor = view.findViewById(R.id.question_status_color);
            questionStatus = view.findViewById(R.id.question_status);

            // The three stat blocks reuse the same value and label ids, so each lookup is scoped
            // to its block's container.
            View statView = view.findViewById(R.id.difficulty_stat);
            difficultyValue = statView.findViewById(R.id.value);
            difficultyLabel = statView.findViewById(R.id.label);
            difficultyLabel.setText(R.string.difficulty);
            // The easy gauge is only the starting icon; setupStats replaces it with the icon for
            // the computed difficulty.
            difficultyLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gauge_easy, 0, 0, 0);

            statView = view.findViewById(R.id.times_answered_stat);
            timesAnsweredValue = statView.findViewById(R.id.value);
            timesAnsweredLabel = statView.findViewById(R.id.label);
            timesAnsweredLabel.setText(R.string.times_answered);
            timesAnsweredLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_peers, 0, 0, 0);

            statView = view.findViewById(R.id.answered_correct_stat);
            answeredCorrectValue = statView.findViewById(R.id.value);
            answeredCorrectLabel = statView.findViewById(R.id.label);
            answeredCorrectLabel.setText(R.string.correct_answer);
            answeredCorrectLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_star_check, 0, 0, 0);
        }
    }

    private static class ExplanationHolder extends RecyclerView.ViewHolder {
        ContentSmartView explanation;
        ViewGroup rationaleOverlayLockView;
        TextView rationaleOverlayLockTitleView;
        TextView rationaleOverlayLockMessageView;
        Button rationaleOverlayLockButton;
        AssetAssociationFlexboxLayout associationsHolderView;
        Button shareButton;
        View ratingHolder;
        ImageView upvote;
        ImageView downvote;

        ExplanationHolder(View view) {
            super(view);
            explanation = view.findViewById(R.id.explanation);

            // The title, message and button are looked up inside the lock overlay container.
            rationaleOverlayLockView = view.findViewById(R.id.rationale_overlay_lock);
            rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
            rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
            rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);

            associationsHolderView = view.findViewById(R.id.associations_holder);
            shareButton = view.findViewById(R.id.share_button);
            ratingHolder = view.findViewById(R.id.rating);
            upvote = view.findViewById(R.id.upvote);
            downvote = view.findViewById(R.id.downvote);
        }
    }
}
