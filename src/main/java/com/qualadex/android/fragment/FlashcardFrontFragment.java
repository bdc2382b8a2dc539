/*
 * Shows the front of a flashcard: the answer list, a flip or submit button, previous and next
 * buttons and a daily-streak banner. Selections made in the adapter are checked by
 * updateSubmitButtonState, which decides per question type whether the button is enabled. onResume
 * starts a time counter and, for eligible questions, loads per-day answered counts; onPause stops
 * the counter. Tapping the button runs submitAnswers, which counts the answer, stops the counter,
 * saves the card state and then asks the parent QuestionContainerFragment to flip, sometimes after
 * a streak animation. updateView adds long-press reordering for ordered-response cards.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChallengeHelper;
import com.qualadex.android.DailyStreakHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.NotificationHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.QuestionAnweredCountsLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback {

    /**
     * Loader id that onCreateLoader and onLoadFinished use to tell this fragment's count loader
     * apart from the loaders that the base class handles.
     */
    private static final int LOADER_QUESTION_ANSWERED_COUNTS = 364;

    private TextView mDailyStreak;
    private Button mButtonFlip;

    /**
     * Wall-clock start of the current viewing session, with zero meaning no session is running.
     * userTimerStart and userTimeStop rely on that zero to avoid starting twice or adding twice.
     */
    private long mTimeStartMillis = 0;

    /**
     * Per-day answer counts keyed by QuestionsAnsweredCountState's formatted date. The map stays
     * null until the loader delivers it, and it is never loaded for destinations that fail
     * isPlainPracticeQuestion(true).
     */
    private HashMap<String, Integer> mQuestionsAnsweredCounts;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Counts the answer both in the database and in the loaded map. Updating the map here lets the
     * streak check in startStreakAnimationAndFlipCard see today's new count without reloading.
     */
    private void bumpQuestionsAnsweredCount() {
        if (!isPlainPracticeQuestion(true)) {
            return;
        }

        final Calendar calendar = Calendar.getInstance();

        // Increment state in database.
        AssetHelper.incrementQuestionsAnsweredCountState(mContext.getContentResolver(), calendar);

        // Bump heat map counts if not null.
        if (mQuestionsAnsweredCounts != null) {
            final String dateString = QuestionsAnsweredCountState.getFormattedDate(calendar);
            Integer count = mQuestionsAnsweredCounts.get(dateString);
            // A day with no entry yet starts at 1, so the first answer of the day produces exactly
            // the count of 1 that the streak check looks for.
            count = count != null ? count + 1 : 1;

            mQuestionsAnsweredCounts.put(QuestionsAnsweredCountState.getFormattedDate(calendar), count);
        }
    }

    /**
     * The cast assumes this fragment is always hosted as a child of QuestionContainerFragment; any
     * other parent throws ClassCastException.
     */
    @NonNull
    private QuestionContainerFragment getQuestionContainerFragment() {
        return (QuestionContainerFragment) getParentFragment();
    }

    /**
     * Because && binds tighter than ||, this reads (plain practice, or question of the day when
     * isComplete) and not onboarding. Passing false therefore leaves out question-of-the-day
     * cards, which updateFlashcardStats relies on for the notification check.
     */
    private boolean isPlainPracticeQuestion(boolean isComplete) {
        final String destination = mNavigationItemAsset.getNavigationDestination();
        return (NavigationDestination.isPlainPracticeQuestion(destination) || isComplete && NavigationDestination.isQuestionOfTheDay(destination)) &&
                !mNavigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow");
    }

    /**
     * Puts the card, category, navigation item and neighbour flags into the argument bundle, which
     * the framework restores when it recreates the fragment.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset asset, CategoryAsset categoryAsset,
                                                     NavigationItemAsset navItemAsset, boolean bHasPrevious, boolean bHasNext) {
        Debug.v(asset);

        final FlashcardFrontFragment frag = new FlashcardFrontFragment();
        final Bundle args = new Bundle();

        args.putBoolean("key_nav_previous", bHasPrevious);
        args.putBoolean("key_nav_next", bHasNext);
        args.putParcelable("key_flashcard", asset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navItemAsset);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Only Matrix Grid cards get their raw answer data rebuilt from the answers here, with every
     * row collapsed afterwards. Other question types keep whatever raw data the state already
     * holds.
     */
    private void setFlashcardStateRawAnswerData(@NonNull FlashcardAsset flashcardAsset) {
        final FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if ("Matrix Grid".equals(flashcardAsset.getQuestionType())) {
            final ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
            flashcardState.setRawAnswerData(new MatrixGridEntry(answers).toString());
            for (final AnswerAsset answer : answers) {
                answer.setExpanded(false);
            }
        }
    }

    /**
     * When today's count is exactly 1, the banner slides in and out and the card flips only when
     * the animation ends. In every other case, including when no counts are loaded yet, the card
     * flips at once.
     */
    private void startStreakAnimationAndFlipCard() {
        // Only show streak animation if mQuestionsAnsweredCounts is not null.
        if (mQuestionsAnsweredCounts != null) {
            final String key = QuestionsAnsweredCountState.getFormattedDate(System.currentTimeMillis());
            final Integer count = mQuestionsAnsweredCounts.get(key);

            // We only want to show the streak if it is the first question answered of the day.
            if (count != null && (count == 1)) {

                // Calculate the streak count.
                final int dailyStreak =
                        DailyStreakHelper.getDailyStreak(mContext, mQuestionsAnsweredCounts);

                // Set the streak text.
                String streakText = DailyStreakHelper.getDailyStreakText(mContext, dailyStreak);
                mDailyStreak.setText(streakText);

                // Begin animation.
                mDailyStreak.setVisibility(View.VISIBLE);

                final AnimatorSet animatorSet = new AnimatorSet();

                // The animators drive the banner's bottom margin, and requestLayout makes
                // ConstraintLayout reposition the banner on each frame.
                final ValueAnimator.AnimatorUpdateListener listener = animation -> {
                    ((ConstraintLayout.LayoutParams) mDailyStreak.getLayoutParams()).bottomMargin = (int) animation.getAnimatedValue();
                    mDailyStreak.requestLayout();
                };

                final int startMargin =
                        getResources().getDimensionPixelSize(R.dimen.daily_streak_animation_hidden_margin);
                final int middleMargin =
                        getResources().getDimensionPixelSize(R.dimen.daily_streak_animation_shown_margin);
                final int endMargin =
                        getResources().getDimensionPixelSize(R.dimen.daily_streak_animation_over_stretch_margin);

                final ValueAnimator showAnimator = ValueAnimator.ofInt(startMargin, middleMargin);
                showAnimator.setDuration(getResources().getInteger(R.integer.daily_streak_animate_in_duration));
                showAnimator.addUpdateListener(listener);

                // After its start delay, this runs from the shown margin past the over-stretch
                // margin and back to the hidden margin, giving a small bounce before the banner
                // leaves.
                final ValueAnimator hiddenAnimator = ValueAnimator.ofInt(middleMargin, endMargin, startMargin);
                hiddenAnimator.setDuration(getResources().getInteger(R.integer.daily_streak_animate_out_duration));
                hiddenAnimator.setStartDelay(getResources().getInteger(R.integer.daily_streak_animate_out_delay));
                hiddenAnimator.addUpdateListener(listener);

                // Played in sequence, so the hide phase starts only after the show phase has
                // finished.
                animatorSet.playSequentially(showAnimator, hiddenAnimator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The banner is hidden before flipping so that it is not left visible once
                        // the animation is over.
                        mDailyStreak.setVisibility(View.GONE);
                        // The streak outlives a card that the person has left: only a card still shown turns.
                        if (isAdded()) {
                            getQuestionContainerFragment().flip();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();

                final HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_current_streak), String.valueOf(dailyStreak));
                Analytics.getInstance().trackEvent(R.string.event_viewed_streak_animation, properties);
                Analytics.getInstance().setFentetecAttribute(mContext.getString(R.string.property_question_streak_days), dailyStreak);

                // Returns early because the flip is already scheduled in onAnimationEnd, so the
                // flip below must not run a second time.
                return;
            }
        }

        getQuestionContainerFragment().flip();
    }

    /**
     * Gathers correctness and selected answer ids, rebuilds the raw answer data, and saves
     * everything together with the accumulated time. userTimeStop must run first, or the time
     * saved will leave out the current session.
     */
    private void updateFlashcardStats() {
        Debug.v();

        final Boolean bCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        Debug.v("correct: %s", bCorrect);
        final int[] selectedAnswersIds = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());

        // Runs before getRawAnswerData so that Matrix Grid cards store their freshly serialized
        // rows.
        setFlashcardStateRawAnswerData(mFlashcardAsset);

        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        final String rawAnswerData = flashcardState.getRawAnswerData();
        final int timeInSeconds = flashcardState.getTimeInSeconds();

        final String destination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isQuestionOfTheDay(destination)) {
            final Calendar today = Utils.getQuestionOfTheDayCalendar(false);
            Analytics.getInstance().setFentetecAttribute(mContext.getString(R.string.property_qotd_date),
                    Utils.formatCalendarAsISO8601(today, true, true));
        }

        AssetHelper.updateFlashcardState(mContext, mFlashcardAsset, null, bCorrect,
                selectedAnswersIds, rawAnswerData, timeInSeconds);

        // If this is not a challenge question, track via RateLimitHelper
        if (!ChallengeHelper.isChallengeQuestion(mNavigationItemAsset)) {
            // Challenge questions are not counted by the rate limiter; every other answered card
            // reports its category, card id and destination.
            RateLimitHelper.getInstance(mContext).questionAnswered(mFlashcardAsset.getCategoryId(), mFlashcardAsset.getId(), mNavigationItemAsset.getNavigationDestination());
        }

        // If this is a plain old practice question, check the NotificationHelper cooldown.
        if (isPlainPracticeQuestion(false) && NotificationHelper.isNotificationModalCoolDownFinished(mContext)) {
            Debug.v("Answered plain practice question. Eligible for notification modal.");
            NotificationHelper.setEligibleForDashboardNotificationModal(mContext, true);
        }
    }

    /**
     * Adds the elapsed whole seconds to the time stored in the card state and resets the start to
     * zero. Example: a stored 12 s plus 4 700 ms elapsed gives 4 s by truncation, so 16 s. Since
     * the start is reset, an onPause after a submit adds nothing more.
     */
    private void userTimeStop() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        if (mTimeStartMillis > 0) {
            final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
            final int totalSeconds = flashcardState.getTimeInSeconds();
            final long elapsedMillis = System.currentTimeMillis() - mTimeStartMillis;
            final int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);
            final int timeInSeconds = totalSeconds + seconds;

            Debug.v("timeInSeconds: %s", timeInSeconds);

            flashcardState.setTimeInSeconds(timeInSeconds);
            mTimeStartMillis = 0;
        }

        // Runs even when no session was active, so the flip button stays unclickable once the
        // answer is submitted or the fragment is paused.
        mButtonFlip.setClickable(false);
    }

    /**
     * Keeps an existing start time rather than overwriting it, so a repeated call does not lose
     * time already elapsed.
     */
    private void userTimerStart() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        if (mTimeStartMillis == 0) {
            mTimeStartMillis = System.currentTimeMillis();
        }

        mButtonFlip.setClickable(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lbl_flip) {
            submitAnswers();
        } else {
            super.onClick(view);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
        final QuestionContainerFragment parentFragment = getQuestionContainerFragment();

        parentFragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(false));

        // The shared analytics map from the parent is passed to the adapter, which makes the
        // parent available as early as onCreate; the rationale-viewed flag starts as false.
        mFlashcardAdapter = new FlashcardFrontAdapter(mContext, parentFragment.mAnalyticsProperties, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        return id == LOADER_QUESTION_ANSWERED_COUNTS
                ? new QuestionAnweredCountsLoader(mContext)
                : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object objResult) {
        if (loader.getId() == LOADER_QUESTION_ANSWERED_COUNTS) {
            // The loader's result is treated as a HashMap of date keys to counts; any other loader
            // id goes to the base class.
            mQuestionsAnsweredCounts = (HashMap<String, Integer>) objResult;
        } else {
            super.onLoadFinished(loader, objResult);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        userTimeStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        userTimerStart();

        // Counts are loaded only for questions that can bump the count, so the streak animation
        // never appears for other destinations. initLoader reuses a loader already running for
        // this id.
        if (isPlainPracticeQuestion(true)) {
            mLoaderManager.initLoader(LOADER_QUESTION_ANSWERED_COUNTS, null, this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mLinearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));

        RecyclerView.RecycledViewPool viewPool = mRecyclerView.getRecycledViewPool();
        // A maximum of zero means holders of view type 4 are never kept in the recycled pool, so
        // they are created anew rather than reused.
        viewPool.setMaxRecycledViews(4, 0);

        mRecyclerView.setAdapter(mFlashcardAdapter);

        final String destination = mNavigationItemAsset.getNavigationDestination();

        final ImageButton btnPrevious = view.findViewById(R.id.btn_previous);
        btnPrevious.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout; disabling it also
        // blocks clicks.
        if (!bHasPrevious) {
            btnPrevious.setVisibility(View.INVISIBLE);
            btnPrevious.setEnabled(false);
        }

        mDailyStreak = view.findViewById(R.id.daily_streak);

        mButtonFlip = view.findViewById(R.id.lbl_flip);
        mButtonFlip.setOnClickListener(this);

        if ((NavigationDestination.isQuiz(destination) || NavigationDestination.isScenario(destination)) &&
                // Internal quiz style question view keeps the flip label
                !"internal_user_quiz_item_questions_style".equals(destination)) {
            mButtonFlip.setText(R.string.submit_answer);
        }

        final ImageButton btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // Quizzes and scenarios never show a next button, even when a next card exists.
        if (!bHasNext ||
                NavigationDestination.isQuiz(destination) ||
                NavigationDestination.isScenario(destination)) {
            btnNext.setVisibility(View.INVISIBLE);
            btnNext.setEnabled(false);
        }

        // Called once the flip button exists, because updateSubmitButtonState returns early while
        // mButtonFlip is null.
        updateSubmitButtonState();
    }

    /**
     * Order matters: the count is bumped before the streak check reads it, and the timer is
     * stopped before the stats read the time.
     */
    public void submitAnswers() {
        Debug.v();

        Utils.hideKeyboard(mContext, mView);

        // Increment questions answered count in DB and heat map.
        bumpQuestionsAnsweredCount();

        // Stop the timer, then update stats, then start animation and flip card.
        userTimeStop();
        updateFlashcardStats();
        startStreakAnimationAndFlipCard();
    }

    /**
     * Enables the flip button only when the current selections form a complete answer for the
     * question type. A type matching no case, or a card without answers, leaves the button
     * disabled.
     */
    @Override
    public void updateSubmitButtonState() {
        Debug.v();

        if (mContext == null || mButtonFlip == null) {
            return;
        }

        boolean enabled = false;
        if (mFlashcardAsset != null) {
            Debug.v("categoryId: %d, categoryAsset: %s", mFlashcardAsset.getCategoryId(), mCategoryAsset);
            if (mFlashcardAsset.getAnswers() != null) {
                Debug.v("questionType: %s", mFlashcardAsset.getQuestionType());

                switch (mFlashcardAsset.getQuestionType()) {
                    case "Highlight":
                    case "SATA":
                    case "Multiple Choice":
                    case "Blank Text Completion":
                    case "Single Correct SATA":
                    case "Drag and Drop": {
                        final int totalAnswers = mFlashcardAsset.getAnswers().size();
                        // When blankTextColumns is above zero, the answers form rows of that width
                        // and every row needs a selection. Example: 6 answers in 3 columns; at
                        // index 2 the end-of-row check fails if row one has no selection,
                        // otherwise it resets for row two. At index 5 the row end equals the
                        // total, so the last row's result is kept.
                        final int blankTextColumns = mFlashcardAsset.getBlankTextColumns();
                        enabled = false;
                        for (int iA = 0; iA < totalAnswers; iA++) {
                            if (mFlashcardAsset.getAnswers().get(iA).isSelected()) {
                                enabled = true;
                            }
                            if (blankTextColumns > 0) {
                                int endOfRow = iA + 1;
                                if (endOfRow != totalAnswers && endOfRow % blankTextColumns == 0) {
                                    if (!enabled) {
                                        break;
                                    } else {
                                        enabled = false;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case "Numeric Entry":
                    case "Fractional Numeric Entry":
                    case "Hotspot": {
                        // These types store free-form input in the raw answer data, so any
                        // non-empty value is enough to submit.
                        if (mFlashcardAsset.getFlashcardState() != null && !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData())) {
                            enabled = true;
                        }
                        break;
                    }
                    case "Ordered Response": {
                        // Any ordering can be submitted
                        enabled = true;
                        break;
                    }
                    case "Matrix Grid": {
                        // Starts enabled, so a card with no answer rows stays enabled; any row
                        // with no true entry disables the button.
                        enabled = true;
                        for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
                            ArrayList<Boolean> selectedValues = answerAsset.getMatrixGridSelected();
                            //Verify one selected for each row
                            if (selectedValues == null || !selectedValues.contains(true)) {
                                enabled = false;
                                break;
                            }
                        }
                        break;
                    }
                    case "Bowtie": {
                        //Get map of all existing columns
                        Map<String, ArrayList<AnswerAsset>> map = Utils.getAnswerMapForBowtie(mFlashcardAsset.getAnswers());
                        // Each map key is parsed as a column number that sets how many selections
                        // that column needs. A column short of that count, or a key that does not
                        // parse, disables the button; an empty map leaves it enabled.
                        enabled = true;
                        //Iterate through columns
                        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : map.entrySet()) {
                            try {
                                //Get number required for current column
                                int numRequired = Utils.getNumRequiredAnswersForBowtieColumn(Integer.parseInt(entry.getKey()));
                                int selectedCount = 0;
                                boolean columnComplete = false;
                                for (AnswerAsset answerAsset : entry.getValue()) {
                                    //Count selected answers until the required number is reached
                                    if (answerAsset.isSelected() && ++selectedCount == numRequired) {
                                        columnComplete = true;
                                        break;
                                    }
                                }
                                //If we have the number required, check next column
                                if (!columnComplete) {
                                    enabled = false;
                                    break;
                                }
                            } catch (Exception ignored) {
                                //Parse int exception
                                enabled = false;
                                break;
                            }
                        }
                        break;
                    }
                    case "Cloze / Dropdown": {
                        //Get map of all existing rows
                        Map<String, ArrayList<AnswerAsset>> map = Utils.getAnswerMapForCloseDropdown(mFlashcardAsset.getAnswers());
                        // Every group in the map needs at least one selected answer; an empty map
                        // leaves the button enabled.
                        enabled = true;
                        //Iterate through rows
                        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : map.entrySet()) {
                            boolean foundSelected = false;
                            //Check all answers in current row
                            for (AnswerAsset answerAsset : entry.getValue()) {
                                if (answerAsset.isSelected()) {
                                    foundSelected = true;
                                    break;
                                }
                            }
                            //If no selected in current row, disable
                            if (!foundSelected) {
                                enabled = false;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }

        Debug.v("enabled: %b", enabled);

        mButtonFlip.setEnabled(enabled);
    }

    @Override
    public void updateView(int updateBitmask) {
        super.updateView(updateBitmask);

        Debug.v(updateBitmask);

        if (mFlashcardAsset != null) {

            // Runs on every update so the button follows data changes made after the view was
            // created.
            updateSubmitButtonState();

            //Setup drag and drop when needed
            if (mItemTouchHelper == null &&
                    "Ordered Response".equals(mFlashcardAsset.getQuestionType())) {
                final ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

                    @Override
                    public boolean isLongPressDragEnabled() {
                        return true;
                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return false;
                    }

                    @Override
                    public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // only move these and set draggable if the correct question type
                        if (viewHolder.getItemViewType() != 4) {
                            return 0;
                        }
                        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    }

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                        // A move is allowed only between two rows of view type 4, so a draggable
                        // row cannot be moved past a row of another type.
                        if (viewHolder.getItemViewType() == 4
                                && target.getItemViewType() == 4) {
                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                        //Nothing, can't swipe
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);

                        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                            ((FlashcardFrontAdapter) mFlashcardAdapter).onItemSelected(viewHolder);
                        }
                    }

                    @Override
                    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);

                        ((FlashcardFrontAdapter) mFlashcardAdapter).onClearView(viewHolder);
                    }
                };

                // The paint and margin are set up once and captured by onDraw, so they are not
                // recreated on each frame.
                final Paint backgroundColor = new Paint();
                backgroundColor.setColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                final float sideMargin = getResources().getDimensionPixelSize(R.dimen.margin_16);

                mItemTouchHelper = new ItemTouchHelper(dragCallback) {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                        // Draws one background rectangle from the top of the first visible
                        // view-type-4 child to the bottom of the last one, inset by the side
                        // margin on both sides. It is drawn before super.onDraw so the dragged row
                        // appears above it.
                        final FlashcardAdapter adapter = (FlashcardAdapter) parent.getAdapter();

                        View first = null;
                        View last = null;
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            final View child = parent.getChildAt(i);
                            if (adapter.getItemViewType(parent.getChildAdapterPosition(child)) == 4) {
                                if (first == null) {
                                    first = child;
                                }
                                last = child;
                            }
                        }

                        if (first != null) {
                            c.drawRect(first.getLeft() + sideMargin, first.getTop(), last.getRight() - sideMargin, last.getBottom(), backgroundColor);
                        }

                        super.onDraw(c, parent, state);
                    }
                };

                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            }

            // The asset tray is set up only when the update mask is exactly 101.
            if (updateBitmask == 101) {
                setupAssetTray(mFlashcardAsset.getAssetTrayQuestionGroupingId());
            }
        }

        //Check for the onboarding tour
        if (mNavigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow")) {

            TourHelper.checkForTour(mContext,
                    "category_onboarding",
                    mContext.getString(R.string.tour_category_onboarding_2_title),
                    mContext.getString(R.string.tour_category_onboarding_2_text),
                    null,
                    "tag_question_progress_holder",
                    true, 2);
        }
    }
}
