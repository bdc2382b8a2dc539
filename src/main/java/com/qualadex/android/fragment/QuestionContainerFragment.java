/*
 * Hosts one question flashcard as a pager page, swapping a front or back child fragment into
 * R.id.container. Loaders deliver the flashcard and its category through onLoadFinished into
 * mAsset and mCategoryAsset. updateView then resets state where needed, gathers analytics
 * properties and restores Ordered Response order before handing on to the superclass. flip()
 * reports the answer, sends analytics and shows the back side. unflipTaggedFlashcard and
 * unflipReviewedFlashcard return to the front, sometimes through a Question of the Day or start
 * widget modal first, and restart both loaders. A long-press tip for Ordered Response questions is
 * shown on a delay while the front side is showing.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.NotificationHelper;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuestionContainerFragment extends FlashcardContainerFragment {

    /**
     * Preference key for the long-press tip. showTip reads it with a default of true and writes
     * false after the first display, so the tip appears at most once for as long as that
     * preference is kept.
     */
    public static final String SHARED_PREF_LONG_PRESS_TIP = "shared_pref_long_press_tip";

    /**
     * Disables pager swiping for the three drag-style question types. It needs both a loaded asset
     * and a resumed fragment, so it is called from onResume and from onLoadFinished and takes
     * effect whichever of the two happens last. Nothing in this class turns swiping back on.
     */
    private void checkDisableSwipingFlashcardType() {
        if (mAsset != null && isResumed()) {
            String questionType = ((FlashcardAsset) mAsset).getQuestionType();
            switch (questionType) {
                case "Drag and Drop":
                case "Matrix Grid":
                case "Bowtie":
                    mPagerNavigationCallbacks.disableSwiping();
                    break;
            }
        }
    }

    /**
     * Shows the Question of the Day result modal. The chosen status is not applied at once:
     * flashcardColor(mIndex, status) runs only when a dialog is dismissed. The same properties map
     * is shared by both button handlers and by the "viewed" event sent after show().
     */
    private void displayQuestionOfTheDayModal(int status) {
        Debug.v("Display Question of the Day modal");
        final Map<String, String> properties = new HashMap<>();
        CustomDialogFragment.Builder dialogBuilder =
            new CustomDialogFragment.Builder(mContext);

        // Set content based on correctness
        if (Boolean.TRUE.equals(((FlashcardAsset) mAsset).getFlashcardState().getCorrect())) {
            properties.put(getString(R.string.property_correct), getString(R.string.value_true));
            dialogBuilder
                .setIcon(R.drawable.ic_qotd_correct)
                .setTitle(R.string.start_a_hot_streak)
                .setSubTitle(R.string.make_it_two_in_a_row);
        } else {
            properties.put(getString(R.string.property_correct), getString(R.string.value_false));
            dialogBuilder
                .setIcon(R.drawable.ic_qotd_incorrect)
                .setTitle(R.string.cant_win_em_all)
                .setSubTitle(R.string.but_you_could_win_the_next_one);
        }

        // Build and display Question of the Day modal
        dialogBuilder
            .setIconHeight(R.dimen.dialog_ic_qotd_height)
            .setTitleSize(R.dimen.dialog_title_size_large)
            .setCancelable(false)
            .setDisableAutoDismiss(true)
            .setPositiveButton(getString(R.string.keep_going), true, 0, (dialogInterface, which) -> {
                Analytics.getInstance().trackEvent(R.string.event_continued_from_qotd, properties);

                // Get next available unanswered flashcards
                ArrayList<FlashcardAsset> flashcards =
                    AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, null,
                        mCategoryAsset.getId(),
                        FlashcardStatus.getInstance(mContext).unanswered, true);

                // If no unanswered, get all flashcards
                if (flashcards.size() == 0) {
                    flashcards = AssetHelper.loadFlashcards(mContext, mCategoryAsset.getId(),
                        false);
                }

                // Progress user to flashcards screen
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("flashcards");
                Activity activity = (Activity) mContext;
                FragmentFactory.setFragment(activity, navigationItemAsset, flashcards);

                // Dismiss modal
                ((CustomDialogFragment) dialogInterface).dismissWithResult(true);
            })
            .setNeutralButton(R.string.not_right_now, (dialogInterface, which) -> {
                Analytics.getInstance().trackEvent(R.string.event_dismissed_qotd_modal, properties);

                // The notification prompt appears only when the general channel is off and the
                // cooldown has run out. Otherwise the modal is closed with result true, and the
                // colour is applied straight away.
                if (!NotificationHelper.isGeneralChannelEnabled(mContext) && NotificationHelper
                    .isNotificationModalCoolDownFinished(mContext)) {
                    // Show modal asking to enable notifications
                    Map<String, String> previewEnableNotificationProperties = new HashMap<>();
                    previewEnableNotificationProperties
                        .put(getString(R.string.property_source_type),
                            getString(R.string.value_qotd_modal));

                    // The first modal is closed with a plain dismiss() rather than
                    // dismissWithResult(true), so the colour update is attached to this second
                    // dialog's dismiss listener instead.
                    CustomDialogFragment.Builder notificationDialogBuilder =
                        new CustomDialogFragment.Builder(mContext)
                            .setCancelable(false)
                            .setProductVarTypeId(R.string.modal_config_push_notification_qotd)
                            .setIcon(R.drawable.ic_notifications_qotd)
                            .setIconHeight(R.dimen.dialog_ic_notifications_height)
                            .setTitle(R.string.same_time_tomorrow)
                            .setSubTitle(R.string.enable_notifications_for_qotd_reminders)
                            .setOnDialogCreatedListener(fragment -> {
                            // The title is added to the shared map when the dialog is created, so
                            // the viewed event and the later yes and dismiss events all carry it.
                            previewEnableNotificationProperties
                                .put(getString(R.string.property_title_text),
                                    ((CustomDialogFragment) fragment).getTitle());
                            Analytics.getInstance().trackEvent(R.string
                                .event_viewed_premessage_modal, previewEnableNotificationProperties);
                            })
                            .setPositiveButton(getString(R.string.yes), true, 0,
                                (enableNotificationsDialogInterface, i1) -> {
                                    NotificationHelper.startNotificationsRequest((Activity)
                                        mContext,
                                        "hlt_notification_channel_general");
                                    // Accepting restarts the cooldown, so the prompt is not
                                    // offered again until it has expired.
                                    NotificationHelper.resetNotificationModalCoolDown(mContext);
                                    Analytics.getInstance()
                                        .trackEvent(R.string
                                                .event_selected_yes_on_premessage_modal,
                                            previewEnableNotificationProperties);
                                })
                        .setNeutralButton(R.string.not_right_now,
                            (enableNotificationsDialogInterface, i2) -> {
                                Analytics.getInstance().trackEvent(R.string
                                        .event_dismissed_premessage_modal,
                                    previewEnableNotificationProperties);
                            })
                        .setOnDismissListener(fragment ->
                            mPagerNavigationCallbacks.flashcardColor(mIndex, status));
                    notificationDialogBuilder.create().show();

                    // The cooldown state is updated as soon as the prompt is shown, whatever the
                    // user later picks.
                    NotificationHelper.updateNotificationModalCoolDownState(mContext);

                    // Dismiss
                    dialogInterface.dismiss();
                } else {
                    ((CustomDialogFragment) dialogInterface).dismissWithResult(true);
                }
            })
            .setOnDismissListener(result -> {
                // Only a TRUE result colours the card, which ties colouring to the explicit
                // dismissWithResult(true) calls above.
                if (Boolean.TRUE.equals(result)) {
                    mPagerNavigationCallbacks.flashcardColor(mIndex, status);
                }
            })
            .create()
            .show();
        Analytics.getInstance().trackEvent(R.string.event_viewed_qotd_modal, properties);
    }

    /**
     * Offers to continue with the category stored in the extra bundle. getInt returns 0 when the
     * key is missing. If that category loads no flashcards, no modal appears and the card is
     * coloured straight away.
     */
    private void displayStartWidgetModal(int status) {
        Debug.v("Display Start Widget modal");
        final int categoryId = mNavigationItemAsset.getExtraBundle()
            .getInt("extra_start_widget_modal_category_id");
        final ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(mContext, categoryId, false);

        if (flashcards.size() > 0) {
            // Unlike the Question of the Day modal, this dialog's dismiss listener ignores the
            // result, so the card is coloured however it closes.
            new CustomDialogFragment.Builder(mContext)
                .setCancelable(false)
                .setProductVarTypeId(R.string.modal_config_start_widget)
                .setIconHeight(R.dimen.dialog_ic_start_height)
                .setTitleSize(R.dimen.dialog_title_size_large)
                .setPositiveButton(R.string.next_question, (dialogInterface, which) -> {
                    // Progress user to flashcards screen
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            // Opens the flashcards screen with the category's full flashcard list,
                            // then reports the positive button with the category as destination.
                            navigationItemAsset.setNavigationDestination("flashcards");
                    Activity activity = (Activity) mContext;
                    FragmentFactory.setFragment(activity, navigationItemAsset, flashcards);

                    // Analytics
                    Map<String, String> properties = new HashMap<>();
                    properties
                        .put(getString(R.string.property_button_type), getString(R.string
                                .value_positive));
                    properties
                        .put(getString(R.string.property_button_text),
                            ((CustomDialogFragment) dialogInterface).getPositiveButtonText());
                    properties
                        .put(getString(R.string.property_destination_id), String.valueOf
                            (categoryId));
                    properties
                        .put(getString(R.string.property_destination_type), getString(R.string
                                .value_category));
                    Analytics.getInstance()
                        .trackEvent(R.string.event_interacted_with_start_widget_modal, properties);
                    })
                .setNeutralButton(R.string.not_right_now, (dialogInterface, which) -> {
                    // Analytics
                Map<String, String> properties = new HashMap<>();
                // The neutral button reports the negative-button text, with the dashboard id from
                // the extra bundle as destination, and does not navigate.
                properties
                    .put(getString(R.string.property_button_type), getString(R.string
                            .value_negative));
                properties
                    .put(getString(R.string.property_button_text),
                        ((CustomDialogFragment) dialogInterface).getNegativeButtonText());
                properties
                    .put(getString(R.string.property_destination_id),
                        String.valueOf(mNavigationItemAsset.getExtraBundle().getInt
                            ("extra_start_widget_dashboard_id")));
                properties
                    .put(getString(R.string.property_destination_type), getString(R.string
                            .value_dashboard));
                Analytics.getInstance()
                    .trackEvent(R.string.event_interacted_with_start_widget_modal, properties);
                    })
                .setOnDismissListener((result) ->
                    mPagerNavigationCallbacks.flashcardColor(mIndex, status)
                )
                .create()
                .show();

            // Analytics
            Map<String, String> properties = new HashMap<>();
            // The viewed event is tagged as coming from the first answered question.
            properties.put(getString(R.string.property_source), getString(R.string
                    .value_first_question_answered));
            Analytics.getInstance().trackEvent(R.string.event_viewed_start_widget_modal,
                properties);
        } else {
            mPagerNavigationCallbacks.flashcardColor(mIndex, status);
        }
    }

    /**
     * Decides which side a recreated view starts on. It is true after a flip, and always true for
     * quiz review, scenario review and the internal discussion destination, which open on the back
     * even when mFlipped is false.
     */
    private boolean isBackSide() {
        final String destination = mNavigationItemAsset.getNavigationDestination();
        boolean backSide = mFlipped
            || NavigationDestination.isQuizReview(destination)
            || NavigationDestination.isScenarioReview(destination)
            || "internal_discussion_flashcard".equals
            (destination);
        Debug.v("isBackSide: %b", backSide);
        return backSide;
    }

    /**
     * Packs the flashcard, navigation item, neighbour flags and page index into the arguments
     * bundle. Arguments set this way are kept by the framework when the fragment is recreated.
     */
    public static QuestionContainerFragment newInstance(int index, NavigationItemAsset
        navigationItemAsset, FlashcardAsset flashcardAsset, boolean hasNavPrevious, boolean
                                                            hasNavNext) {
        Debug.v("index: %d, navigationDestination: %s, hasNavPrevious: %b, hasNavNext: %b, " +
                "flashcardAsset: %s",
            index,
            navigationItemAsset.getNavigationDestination(),
            hasNavPrevious,
            hasNavNext,
            flashcardAsset
        );
        QuestionContainerFragment fragment = new QuestionContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", flashcardAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", hasNavPrevious);
        args.putBoolean("key_nav_next", hasNavNext);
        args.putInt("key_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the answers into the saved order by swapping within the list returned by getAnswers.
     * For each saved position i, it finds the answer whose id matches and swaps it into slot i.
     * Example: ids [7,3,5] with saved order [5,7,3]. At i=0, 5 is found at index 2 and swapped,
     * giving [5,3,7]. At i=1, 7 is found at 2, giving [5,7,3]. At i=2, 3 is already in place. A
     * saved id with no matching answer leaves that slot untouched. It does nothing when there is
     * no flashcard state.
     */
    private void restoreOrderedResponseState() {
        Debug.v();
        if (((FlashcardAsset) mAsset).getFlashcardState() != null) {
            ArrayList<AnswerAsset> answers = ((FlashcardAsset) mAsset).getAnswers();
            int selectedAnswerIds[] = ((FlashcardAsset) mAsset)
                .getFlashcardState().getRawAnswerDataAsOrderedResponseEntry().getOrderedAnswerIds();
            int temp;
            for (int indexSelectedIds = 0; indexSelectedIds < selectedAnswerIds.length;
                 indexSelectedIds++) {
                temp = selectedAnswerIds[indexSelectedIds];
                for (int indexList = 0; indexList < answers.size(); indexList++) {
                    if (answers.get(indexList).getId() == temp) {
                        Collections.swap(answers, indexSelectedIds, indexList);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds four bracketed, comma-separated lists for analytics: correct answer texts, correct
     * ids, chosen texts and chosen ids. It then adds quiz-context properties and sends one
     * answered event. Question types not named in the switch, such as Ordered Response, send all
     * four lists as "[]".
     */
    private void sendAnalytics() {
        Debug.v();

        // correct answer analytics string
        StringBuilder correctAnswersString = new StringBuilder("[");

        // correct answer Ids analytics string
        StringBuilder correctAnswersIdsString = new StringBuilder("[");

        // user selected answer analytics string
        StringBuilder userSelectedAnswersString = new StringBuilder("[");

        // user selected answer Ids analytics string
        StringBuilder userSelectedAnswerIdsString = new StringBuilder("[");

        switch (((FlashcardAsset) mAsset).getQuestionType()) {

            case "Blank Text Completion":
            case "Bowtie":
            case "Cloze / Dropdown":
            case "Drag and Drop":
            case "Fractional Numeric Entry":
            case "Numeric Entry":
            case "Highlight":
            case "Multiple Choice":
            case "SATA":
            case "Single Correct SATA":
                ArrayList<AnswerAsset> answers = ((FlashcardAsset) mAsset).getAnswers();
                for (AnswerAsset answer : answers) {
                    if (answer.getCorrect()) {
                        // A length above 1 means something already follows the opening "[". The id
                        // builder reuses the text builder's check because both always grow
                        // together. Example: only answer A with id 4 is correct, giving ["A"] and
                        // [4].
                        if (correctAnswersString.length() > 1) {
                            correctAnswersString.append(", ");
                            correctAnswersIdsString.append(", ");
                        }
                        correctAnswersString.append("\"").append(answer.getRawContent()).append("\"");
                        correctAnswersIdsString.append(answer.getId());
                    }

                    if (answer.isSelected()) {
                        if (userSelectedAnswersString.length() > 1) {
                            userSelectedAnswersString.append(", ");
                            userSelectedAnswerIdsString.append(", ");
                        }
                        userSelectedAnswersString.append("\"").append(answer.getRawContent()).append("\"");
                        userSelectedAnswerIdsString.append(answer.getId());
                    }
                }
                break;
            // Matrix Grid writes one quoted entry per row and leaves both id lists as "[]". The
            // header index is the column index plus one, so the first header is never used as a
            // column name.
            case "Matrix Grid":
                answers = ((FlashcardAsset) mAsset).getAnswers();
                for (AnswerAsset answer : answers) {
                    if (correctAnswersString.length() > 1) {
                        correctAnswersString.append(", ");
                        userSelectedAnswersString.append(", ");
                    }

                    correctAnswersString.append("\"").append(answer.getRawContent()).append
                        (": ");
                    userSelectedAnswersString.append("\"").append(answer.getRawContent()).append
                        (": ");

                    ArrayList<Boolean> correctAnswers = answer.getMatrixGridCorrect();
                    ArrayList<Boolean> selectedAnswers = answer.getMatrixGridSelected();

                    if (correctAnswers == null || selectedAnswers == null) {
                        continue;
                    }

                    // Example: row "Fever" with correct flags [true,false] and headers ["",
                    // "Likely", "Unlikely"] builds "Fever: Likely, ". The closing replace then
                    // swaps the final ", " for a quote, giving "Fever: Likely" in quotes. With no
                    // true flags, the trailing ": " is replaced instead, leaving just "Fever" in
                    // quotes.
                    for (int colIndex = 0; colIndex < correctAnswers.size(); colIndex++) {
                        // Calculate correct answers index
                        if (correctAnswers.get(colIndex)) {
                            correctAnswersString.append(((FlashcardAsset) mAsset)
                                .getColumnHeaders
                                    ().get(colIndex + 1)).append(", ");
                        }

                        // Calculate user selected answers index
                        if (selectedAnswers.get(colIndex)) {
                            userSelectedAnswersString.append(((FlashcardAsset) mAsset)
                                .getColumnHeaders
                                    ().get(colIndex + 1)).append(", ");
                        }
                    }

                    // Close string
                    correctAnswersString.replace(correctAnswersString.length() - 2,
                        correctAnswersString.length(), "\"");
                    userSelectedAnswersString.replace((userSelectedAnswersString.length() - 2),
                        userSelectedAnswersString.length(), "\"");
                }
        }

        // Close analytics strings
        correctAnswersString.append("]");
        correctAnswersIdsString.append("]");
        userSelectedAnswersString.append("]");
        userSelectedAnswerIdsString.append("]");

        // Add Fractional Numeric Entry or Numeric Entry
        // user selected answer property.
        switch (((FlashcardAsset) mAsset).getQuestionType()) {
            case "Fractional Numeric Entry":
            case "Numeric Entry":
                // Numeric types have no selectable answers, so the chosen list built above is
                // thrown away and replaced by the raw answer data in brackets.
                userSelectedAnswersString = new StringBuilder("[");
                userSelectedAnswersString.append(((FlashcardAsset) mAsset).getFlashcardState()
                    .getRawAnswerData());
                userSelectedAnswersString.append("]");
        }

        // Add properties
        addAnalyticsProperty(R.string.property_correct_answers, correctAnswersString.toString());
        addAnalyticsProperty(R.string.property_chosen_answers, userSelectedAnswersString
                .toString());
        addAnalyticsProperty(R.string.property_correct_answer_id, correctAnswersIdsString
                .toString
                        ());
        addAnalyticsProperty(R.string.property_chosen_answer_id, userSelectedAnswerIdsString
                .toString
                        ());
        addAnalyticsProperty(R.string.property_qotd,
            mContext.getString(NavigationDestination.isQuestionOfTheDay(mNavigationItemAsset
                .getNavigationDestination())
                ? R.string.value_true
                : R.string.value_false)
        );

        // Add if answer was correct or incorrect
        addAnalyticsProperty(R.string.property_answer_was,
            getString(Utils.isAnsweredCorrectly(mContext, (FlashcardAsset) mAsset)
                ? R.string.correct : R.string.incorrect)
        );

        // Add flashcard purchase order
        BaseAsset subscriptionPurchaseOrderAsset =
            AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), null,
                App.getInstance(mContext).getPurchaseOrderTypeName());
        if (subscriptionPurchaseOrderAsset != null) {
            addAnalyticsProperty(R.string.property_subscription_purchase_order,
                String.valueOf(subscriptionPurchaseOrderAsset.getId()));
        }

        // Track profile
        Analytics.getInstance().incrementProfileProperty(R.string
                .property_answered_practice_questions, 1L);

        // Track custom dimensions
        Analytics.getInstance().incrementCustomDimension(10);

        // Exactly one answered event is sent: quiz, then scenario, otherwise practice. Each
        // carries all properties gathered so far in mAnalyticsProperties.
        String destination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isQuiz(destination)) {
            Analytics.getInstance().trackEvent(R.string.event_answered_quiz_question,
                mAnalyticsProperties);
        } else if (NavigationDestination.isScenario(destination)) {
            Analytics.getInstance().trackEvent(R.string.event_answered_case_question,
                mAnalyticsProperties);
        } else {
            // Track event
            Analytics.getInstance().trackEvent(R.string.event_answered_practice_question,
                mAnalyticsProperties);
        }
    }

    /**
     * Returns true for flashcard destinations, except user quizzes, whose state must persist
     * between visits. updateView uses it alongside its own quiz-specific reset rule.
     */
    static boolean shouldResetState(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final String destination = navigationItemAsset.getNavigationDestination();
        Debug.v("destination: %s", destination);
        final boolean resetState =
            NavigationDestination.isFlashcard(destination) && !NavigationDestination
                .isUserQuiz(destination); // Do not reset user quiz.
        Debug.v("resetState: %s", resetState);
        return resetState;
    }

    /**
     * Returns to the front side without an animation, then restarts both loaders so onLoadFinished
     * reloads the flashcard and category and runs updateView again. It does nothing on the last
     * page (bHasNext false) or while the activity is finishing, so the final card stays on its
     * back side.
     */
    private void unflipFlashcard() {
        Debug.v();
        if (bHasNext && mChildFragmentManager != null && !((Activity) mContext).isFinishing()) {
            FlashcardFrontFragment fragment;
            mFlipped = false;
            fragment = FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset,
                mCategoryAsset, mNavigationItemAsset, bHasPrevious, bHasNext);
            mChildFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
            ((Activity) mContext).invalidateOptionsMenu();
            mLoaderManager.restartLoader(LOADER_FLASHCARD, null, this);
            mLoaderManager.restartLoader(LOADER_CATEGORY, null, this);
        }
    }

    /**
     * Reports the flip to the pager and sends answer analytics before any view change, so those
     * two steps run for every destination. The back side is shown, with the flip animation, only
     * for flashcard destinations.
     */
    public void flip() {
        Debug.v();
        mPagerNavigationCallbacks.flashcardFlip(mIndex, (FlashcardAsset) mAsset, mCategoryAsset);
        sendAnalytics();
        if (mChildFragmentManager != null) {
            FlashcardBackFragment fragment;
            final String destination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isFlashcard(destination)) {
                mFlipped = true;
                fragment = FlashcardBackFragment.newInstance((FlashcardAsset) mAsset,
                    mCategoryAsset, mNavigationItemAsset, mIndex, bHasPrevious, bHasNext);
                mChildFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.animator.card_flip_right_in,
                        R.animator.card_flip_right_out,
                        R.animator.card_flip_left_in,
                        R.animator.card_flip_left_out)
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
                ((Activity) mContext).invalidateOptionsMenu();
                // Question of the Day and, outside user quizzes and learning modules, the general
                // "answer a question" to-do item are updated only after a real flip.
                if (NavigationDestination.isQuestionOfTheDay(destination)) {
                    TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "answer_qotd");
                }
                if (!NavigationDestination.isUserQuiz(destination) &&
                    !NavigationDestination.isLearningModule(destination)) {
                    TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "answer_question");
                }
            }
        }
    }

    @Override
    protected void hideTip() {
        // Removes the tip only when the tip container currently holds a TipsDialog. The fade
        // matches the one used when showTip adds it.
        if (mChildFragmentManager != null) {
            Fragment tipFrag = mChildFragmentManager.findFragmentById(R.id.tip_container);
            if (tipFrag instanceof TipsDialog) {
                mChildFragmentManager.beginTransaction().setTransition
                    (FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(tipFrag)
                    .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Click events are only logged here.
     */
    @Override
    public void onClick(View widget) {
        Debug.v(widget.getId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
        savedInstanceState) {
        // The layout only supplies the containers. onViewCreated puts the actual front or back
        // child fragment inside.
        mView = inflater.inflate(R.layout.fragment_container, container, false);
        return mView;
    }

    /**
     * Stores each loader's result and refreshes the matching part of the view. Null data leaves
     * the view alone, but a null flashcard still clears mAsset. The options menu is rebuilt after
     * every loader, including those passed to the superclass.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loader: %d, data: %s", loaderId, data);

        switch (loaderId) {
            case LOADER_FLASHCARD:
                mAsset = (BaseAsset) data;
                if (mAsset != null) {
                    updateView(LOADER_FLASHCARD);
                    checkDisableSwipingFlashcardType();
                    addAnalyticsProperty(R.string.property_asset_type,
                        mContext.getString(R.string.value_question));
                }
                break;
            case LOADER_CATEGORY:
                mCategoryAsset = (CategoryAsset) data;
                if (mCategoryAsset != null) {
                    updateView(LOADER_CATEGORY);
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
        ((Activity) mContext).invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // A page that is paused while not the current page is refreshed through updateView, which
        // can reset its flashcard state.
        if (!isCurrentIndex()) {
            updateView(LOADER_FLASHCARD);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Debug.v();
        final String destination = mNavigationItemAsset.getNavigationDestination();
        // Quiz, user quiz and scenario pages hide the mark-importance action.
        if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz
            (destination) || NavigationDestination.isScenario(destination)) {
            MenuItem actionItem = menu.findItem(R.id.action_mark_importance);
            if (actionItem != null) {
                actionItem.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v(mAsset);
        // The swipe check runs again here in case the flashcard finished loading before the
        // fragment resumed.
        checkDisableSwipingFlashcardType();
        if (mHandler != null) {
            // The tip is only scheduled here. showTip re-checks every condition when it runs, so a
            // pending tip is dropped if the page has since changed.
            mHandler.postDelayed(mRunnableShowTip, TIP_DELAY_SHOW_TIME);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mChildFragmentManager != null) {
            // The side is chosen through isBackSide, so a flipped card or a review destination
            // reopens on its back after view recreation.
            BaseFlashcardFragment fragment = (isBackSide())
                ? FlashcardBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset,
                mNavigationItemAsset, mIndex, bHasPrevious, bHasNext)
                : FlashcardFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset,
                mNavigationItemAsset, bHasPrevious, bHasNext);
            mChildFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the long-press tip only when the page is resumed, the front side is in the container,
     * the asset is loaded and the question is Ordered Response.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {
        Debug.v();

        if (!isResumed() || mChildFragmentManager == null || !(mChildFragmentManager
            .findFragmentById(R.id.container) instanceof FlashcardFrontFragment) || mAsset == null
            || !"Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sharedPref.getBoolean(SHARED_PREF_LONG_PRESS_TIP, true)) {
            TipsDialog tipsDialog = TipsDialog.newInstance(R.drawable.ic_tips_hand_long_press,
                R.string.tips_long_press_to_select);
            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.add(R.id.tip_container, tipsDialog).commitAllowingStateLoss();
            // commit() writes the flag synchronously, which is why ApplySharedPref is suppressed.
            // The flag is therefore stored before the hide timer is scheduled.
            sharedPref.edit().putBoolean(SHARED_PREF_LONG_PRESS_TIP, false).commit();

            mHandler.postDelayed(mRunnableHideTip, TIP_DELAY_HIDE_TIME);
        }
    }

    /**
     * Tells the pager which category was reviewed, then returns to the front.
     */
    void unflipReviewedFlashcard(CategoryAsset categoryAsset) {
        Debug.v("flashcard asset: %s, categoryAsset: %s", mAsset, categoryAsset);
        mPagerNavigationCallbacks.flashcardReviewed(categoryAsset);
        unflipFlashcard();
    }

    /**
     * Applies the tag status, then picks one of three paths. Question of the Day shows its modal.
     * The last page with a non-zero start widget dashboard id shows the start widget modal.
     * Anything else colours the card at once with a haptic tap. The modal paths colour the card on
     * dismissal instead. The tagged event and unflip always run, though unflip does nothing on the
     * last page.
     */
    void unflipTaggedFlashcard(int status) {
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, status);
        updateFlashcardStatus(status);

        // Show Question of the Day or Start Widget modal when applicable
        if (NavigationDestination.isQuestionOfTheDay(mNavigationItemAsset.getNavigationDestination())) {
            displayQuestionOfTheDayModal(status);
        } else if (!bHasNext && mNavigationItemAsset.getExtraBundle().getInt
            ("extra_start_widget_dashboard_id") != 0) {
            displayStartWidgetModal(status);
        } else {
            mPagerNavigationCallbacks.flashcardColor(mIndex, status);
            HapticFeedbackHelper.performHapticFeedback(mContext, HapticFeedbackConstants.KEYBOARD_TAP);
        }

        // Track event
        Analytics.getInstance().trackEvent(R.string.event_tagged_practice_question, mAnalyticsProperties);

        // Update
        unflipFlashcard();
    }

    @Override
    public void updateView(int loaderId) {
        switch (loaderId) {
            case LOADER_FLASHCARD:
                if (mAsset != null) {
                    // forceReset covers quiz, user quiz and scenario pages whose stored
                    // correctness is null, meaning not yet answered. Example: a quiz card with
                    // correct == null is reset, while one answered false keeps its state unless
                    // shouldResetState says otherwise.
                    boolean forceReset = ((NavigationDestination
                        .isQuiz(mNavigationItemAsset
                            .getNavigationDestination()) || NavigationDestination
                        .isUserQuiz(mNavigationItemAsset.getNavigationDestination()) ||
                        NavigationDestination.isScenario(mNavigationItemAsset
                            .getNavigationDestination())) &&
                        (((FlashcardAsset) mAsset).getFlashcardState().getCorrect()) == null);
                    Debug.v("forceReset: %b", forceReset);
                    if (forceReset || shouldResetState(mNavigationItemAsset)) {
                        resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    }

                    // Add analytics properties
                    addAnalyticsProperty(R.string.property_asset_id,
                        String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_dashboard_name, mNavigationItemAsset
                            .getExtraBundle().getString("key_dashboard_name"));

                    // Add parent properties for Learning Module
                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        addAnalyticsProperty(R.string.property_parent_asset_type, "LearningModule");
                        addAnalyticsProperty(R.string.property_parent_asset_id, mNavigationItemAsset.getExtraSource());
                    }

                    // The ordered answers are restored after any reset and before the superclass
                    // update, so the superclass sees the saved order.
                    if ("Ordered Response".equals(((FlashcardAsset) mAsset).getQuestionType())) {
                        restoreOrderedResponseState();
                    }

                    super.updateView(LOADER_FLASHCARD);
                }
                break;
            case LOADER_CATEGORY:
                // Category name and id are recorded and the action bar refreshed only once the
                // category has loaded.
                if (mCategoryAsset != null) {
                    addAnalyticsProperty(R.string.property_category_name, mCategoryAsset.getName());
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
                    updateActionBar();
                    super.updateView(LOADER_CATEGORY);
                }
                break;
        }
    }
}
