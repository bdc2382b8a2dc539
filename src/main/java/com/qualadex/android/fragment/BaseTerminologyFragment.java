/*
 * Shows one face of a terminology card hosted in a TerminologyContainerFragment. updateView with
 * flag 101 loads the flashcard's question and first answer into ContentSmartViews, then makes the
 * web-rendered ones respond to taps. A tap on that content, or on the question container, calls
 * flip, which passes the unanswered status up to the parent container. On pause, embedded media in
 * both views is paused. On a configuration change, the minimum card height is recomputed, and the
 * back face subtracts the navigation bar height.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

public abstract class BaseTerminologyFragment extends SuperFlashcardFragment {
    // region MEMBER VARIABLES
    ContentSmartView mAnswerView;
    ContentSmartView mQuestionView;
    View mQuestionContainer;
    // endregion MEMBER VARIABLES

    // region METHODS
    private void setContentClickable() {
        setSmartViewClickable(mQuestionView, mAnswerView);
    }

    /**
     * Sets all SmartViews to clickable.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSmartViewClickable(@Nullable ContentSmartView... items) {
        Debug.v();

        if (items != null) {
            for (ContentSmartView item : items) {
                if (item != null) {
                    // Only content rendered as a ContentWebView gets the tap-to-flip handling.
                    Object renderedView = item.getRenderedView();
                    if (renderedView instanceof ContentWebView) {
                        item.setClickable(true);
                        ContentWebView webView = (ContentWebView) renderedView;
                        webView.setHorizontalScrollBarEnabled(false);
                        // Returns true only for move events, so drags are consumed and the web
                        // view cannot scroll. Other touch events still reach the web view's own
                        // handling, which can fire the click listener below.
                        webView.setOnTouchListener((view, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
                        webView.setOnClickListener(view -> flip(FlashcardStatus.getInstance(mContext).unanswered));
                    } else {
                        // Non-web rendered content is made non-clickable, so taps on it do not
                        // flip the card.
                        item.setClickable(false);
                    }
                }
            }
        }
    }

    /**
     * Stops embedded media playback in a list of ContentSmartViews.
     */
    private void stopEmbeddedMediaPlayback(@Nullable ContentSmartView... items) {
        Debug.v();

        if (items != null) {
            for (ContentSmartView item : items) {
                if (item != null) {
                    Object renderedView = item.getRenderedView();
                    if (renderedView instanceof ContentWebView) {
                        ((ContentWebView) renderedView).pauseEmbeddedMedia();
                    }
                }
            }
        }
    }

    /**
     * Handles flipping the terminology card depending on the status.
     */
    protected void flip(int status) {
        Debug.v("status: %d", status);
        // The flip only happens when the parent is a TerminologyContainerFragment; under any other
        // parent the call does nothing.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parentFragment).flip(status);
        }
    }
    // endregion METHODS

    // region I VIEW CLICK LISTENER
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.question_container) {
            flip(FlashcardStatus.getInstance(mContext).unanswered);
        }
    }
    // endregion I VIEW CLICK LISTENER

    // region LIFECYCLE CALLBACKS
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        setMinimumCardHeight();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        stopEmbeddedMediaPlayback(mQuestionView, mAnswerView);
    }
    // endregion LIFECYCLE CALLBACKS

    // region NON-LIFECYCLE CALLBACKS
    /**
     * Sets the minimum card height relative to the screen height,
     * minus the navigation bar height for the back of the card.
     */
    void setMinimumCardHeight() {
        Debug.v();

        // The height is the display height scaled by the container's MIN_CARD_HEIGHT factor,
        // truncated to an int.
        int screenHeight = (int) (getResources().getDisplayMetrics().heightPixels * TerminologyContainerFragment.MIN_CARD_HEIGHT);

        boolean isBackFragment = this instanceof TerminologyBackFragment;
        if (isBackFragment) {
            // Only the back face subtracts the navigation bar height.
            screenHeight -= mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        }

        // mQuestionContainer must be bound before this runs; it is also called on every
        // configuration change.
        mQuestionContainer.setMinimumHeight(screenHeight);
    }
    // endregion NON-LIFECYCLE CALLBACKS

    // region ABSTRACT METHOD OVERRIDES
    @Override
    public void updateView(int flag) {
        Debug.v(flag);

        switch (flag) {
            // Flag 101 refreshes the card content from mFlashcardAsset. A null asset leaves the
            // views unchanged.
            case 101:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);

                if (mFlashcardAsset != null) {
                    if (mQuestionView != null) {
                        String question = mFlashcardAsset.getQuestion();
                        mQuestionView.setContent(mFlashcardAsset, question);
                        // The description joins the asset ID and question text with "::". For
                        // example, ID 7 with "Torque" gives "7::Torque".
                        mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + question);
                    }

                    if (mAnswerView != null) {
                        // Only the first answer is shown. An empty answer list leaves the answer
                        // view unchanged.
                        if (mFlashcardAsset.getAnswers().size() > 0) {
                            AnswerAsset answer = (AnswerAsset) mFlashcardAsset.getAnswers().get(0);
                            mAnswerView.setContent(answer, answer.getRawContent());
                        }
                    }

                    // Runs after the content is set, because it inspects each view's rendered view
                    // to decide on clickability.
                    setContentClickable();
                }
                break;

            // Flag 102 only logs the category; nothing is redrawn.
            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
        }
    }
    // endregion ABSTRACT METHOD OVERRIDES
}
