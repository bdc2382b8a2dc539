package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Front-side adapter, where the user answers a card. Every answer change goes through
 * updateSubmitButtonState so the host can re-check whether submitting is allowed.
 */
public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

    /**
     * Minimum cell heights keyed by adapter position. A missing key means no minimum.
     */
    private final SparseIntArray mMinAnswerCellHeights = new SparseIntArray();
    private final SubmitButtonStateCallback mSubmitButtonStateCallback;

    public FlashcardFrontAdapter(@NonNull Context context, @NonNull HashMap<String, String> analyticsProperties, @NonNull SubmitButtonStateCallback submitButtonStateCallback) {
        super(context, analyticsProperties);
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void setupHotspotImageView(@NonNull FlashcardAdapter.HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int maxWidth) {
        Debug.v();

        // onSingleTapUp is the only callback here that returns true, so only a plain tap makes
        // onTouchEvent report true. A press, scroll or fling leaves the target where it is.
        GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                Debug.v();
                return true;
            }
        });

        // Assign an OnDragListener to the container of our hotspot image.
        holder.hotspotImage.setOnDragListener((view, event) -> {
            Debug.v();
            final int action = event.getAction();

            // Returning true for ACTION_DRAG_STARTED is what keeps this view receiving the later
            // drag events, including the drop.
            switch(action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Debug.v("drag started");
                    // Hide the view being dragged.
                    View targetView = (View) event.getLocalState();
                    // The local state is the target view passed to startDragAndDrop below, so it
                    // is hidden while its shadow is dragged.
                    targetView.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    Debug.v("drag drop");

                    // Setting the view back to visible.
                    View droppedTargetView = (View) event.getLocalState();
                    droppedTargetView.setVisibility(View.VISIBLE);

                    // Drop coordinates are relative to the hotspot image, the same space that
                    // setImageHotspot works in.
                    setImageHotspot(holder.hotspotTarget, hotspotAsset, maxWidth, (int) event.getX(), (int) event.getY());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Debug.v("drag ended");

                    // make it visible so it can be used again.
                    View fromTargetView = (View) event.getLocalState();
                    // DRAG_ENDED arrives even when the drop lands outside the image, so the target
                    // never stays invisible.
                    fromTargetView.setVisibility(View.VISIBLE);

                    break;
            }

            return true;
        });

        // Assign an OnTouchListener to the initial hotspot target so that we can drag it onto the hotspot image.
        holder.hotspotTarget.setOnTouchListener((view, event) -> {
            Debug.v();
            // The drag starts on the first touch, with no long press. The tag must be a String or
            // the cast throws.
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                // Create a ClipData object that contains the view that was tapped.
                String hotspotTarget = (String)view.getTag();
                ClipData.Item item = new ClipData.Item(hotspotTarget);
                ClipData dragData = new ClipData(
                    hotspotTarget,
                    new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item
                );

                // Instantiate the drag shadow builder.
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

                // Start the drag.
                view.startDragAndDrop(
                   dragData,   // the data to be dragged
                   myShadow,   // the drag shadow builder
                   view,       // the local state is the tapped view
                   0           // no flags needed
                );

                return true;
            }
            return false;
        });

        // Assign an OnTouchListener to the hotspot image so that we can determine the user's selection and move the
        // hotspot target to that position.
        holder.hotspotImage.setOnTouchListener((view, event) -> {
            if (gestureDetector.onTouchEvent(event)) {
                Debug.v();

                // Show the hotspot target.
                setImageHotspot(holder.hotspotTarget, hotspotAsset, maxWidth, (int) event.getX(), (int) event.getY());
            }
            // The image consumes every touch, so the tap and drag gestures above are not passed to
            // parent views.
            return true;
        });

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        // Restores a previously saved answer. The stored point is in original image pixels and is
        // scaled down to the displayed width. For example, a 1000 px asset shown at 500 px gives a
        // ratio of 0.5, so a stored (400, 300) is drawn at (200, 150).
        if (flashcardState != null && flashcardState.getRawAnswerData() != null) {
            // We should have a hotspot entry.
            // Let's place the hotspot target on the hotspot image and make it visible.

            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();

            float ratio = (float) maxWidth / hotspotAsset.getWidth();

            // Calculate the specific x and y positions to place the hotspot.
            int x = (int) (hotspotEntry.getX() * ratio);
            int y = (int) (hotspotEntry.getY() * ratio);

            // Save the hotspot data to the flashcard state.
            setImageHotspot(holder.hotspotTarget, hotspotAsset, maxWidth, x, y);
        }
    }

    /**
     * Places the target centered on (x, y) in display pixels, then saves the point in original
     * image pixels. This is the reverse of the scaling used on restore.
     */
    private void setImageHotspot(@NonNull View targetView, @NonNull HotspotAsset hotspotAsset, int maxWidth, int x, int y) {
        Debug.v("x: %d, y: %d", x, y);

        int hotspotTargetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        // Move the hotspot target to that position.
        targetView.setVisibility(View.VISIBLE);
        // Subtracting half the target size centers the target on the touch point. For example, a
        // 48 px target is offset by 24 px.
        targetView.setX(x - hotspotTargetSize / 2);
        targetView.setY(y - hotspotTargetSize / 2);
        targetView.setContentDescription(x + "," + y);

        // Compute width relative to desired width
        float scale = (float) hotspotAsset.getWidth() / maxWidth;

        // Calculate original x and y positions relative to the original image size.
        int originalX = (int) (x * scale);
        int originalY = (int) (y * scale);

        // Save the hotspot data to the flashcard state.
        HotspotEntry hotspotEntry = new HotspotEntry(originalX, originalY);
        Debug.v("hotspotEntry: %s", hotspotEntry);
        // Without a flashcard state, the target still moves but nothing is saved.
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
        }

        updateSubmitButtonState();
    }

    @Override
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        // The base class runs first so that mFlashcardAsset and its answers are current before the
        // order is recorded.
        super.updateFlashcard(flashcardAsset);

        // Ordered response answers must set to flashcard state upon update, and not only when dragged, so that the
        // flashcard state will still have data when saved.
        if ("Ordered Response".equals(flashcardAsset.getQuestionType())) {
            final OrderedResponseEntry entry = new OrderedResponseEntry(flashcardAsset.getAnswers());
            if (flashcardAsset.getFlashcardState() != null) {
                flashcardAsset.getFlashcardState().setRawAnswerData(entry.toString());
            }
        }
    }

    @Override
    void renderQuestion(@NonNull FlashcardAdapter.QuestionHolder holder) {
        // The base rendering runs first, then the question content is replaced according to its
        // type.
        super.renderQuestion(holder);
        Debug.v();
        // Because, for example, Cloze questions require additional processing to map the answers within the content before we show it,
        // we initialize the content using a content processor:
        switch (mFlashcardAsset.getQuestionType()) {
            case "Cloze / Dropdown":
                renderClozeDropdownQuestion(holder);
                break;
            case "Highlight":
                renderHighlightQuestion(holder.question);
                break;
            default:
                holder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        }

        String prefixSata = mIsSata ? "sata" : "";

        // Set accessibility attributes for the question to indicate the number of required answers, type of question,
        // and id and content of the question.
        holder.questionContainer.setContentDescription(prefixSata + mFlashcardAsset.getAnswers().size() + "::" + mFlashcardAsset.getQuestionType());
        holder.question.setContentDescription(mFlashcardAsset.getId() + "::" + mFlashcardAsset.getQuestion());
    }

    /**
     * Highlight segments report their sort order as the identifier. Each tap toggles the selection
     * of the matching answer.
     */
    protected void renderHighlightQuestion(@NonNull ContentSmartView view) {
        Debug.v();

        String content = Utils.createHighlightQuestion(mFlashcardAsset, hasSelectableAnswers(), false);
        view.setContent(mFlashcardAsset, content);
        View renderedView = view.getRenderedView();

        if (renderedView instanceof ContentWebView) {
            ContentWebView contentWebView = (ContentWebView) renderedView;

            contentWebView.setWebViewCallback(identifier -> {
                Debug.v("identifier: %s", identifier);

                for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                    // A non-numeric identifier throws NumberFormatException here. Every answer
                    // with that sort order is toggled, not just the first one.
                    if (Integer.parseInt(identifier) == answer.getSortOrder()) {
                        boolean selected = answer.isSelected();
                        answer.setSelected(!selected);

                        // Track an analytics event when the user toggles the selected state of a highlight.
                        Analytics.getInstance().trackEvent(selected ? R.string.event_deselected_highlight_segment : R.string.event_selected_highlight_segment, mAnalyticsProperties);
                    }
                }

                updateSubmitButtonState();
            });
        }
    }

    /**
     * Each dropdown in the cloze content opens a dialog listing the answers that share its
     * identifier.
     */
    private void renderClozeDropdownQuestion(@NonNull QuestionHolder holder) {
        Debug.v();

        // Create an updated question with answers and pass in the callback to make it clickable:
        String updatedContent = Utils.createClozeDropdownAnswers(mContext, mFlashcardAsset, true, true);

        holder.question.setContent(mFlashcardAsset, updatedContent);

        // Update the submit button state.
        updateSubmitButtonState();

        View renderedView = holder.question.getRenderedView();

        if (renderedView instanceof ContentWebView) {
            ContentWebView contentWebView = (ContentWebView) renderedView;

            contentWebView.setWebViewCallback(identifier -> {
                Debug.v("identifier: %s", identifier);

                ArrayList<AnswerAsset> dropdownAnswers = Utils.getAnswerMapForCloseDropdown(mFlashcardAsset.getAnswers()).get(identifier);
                // An identifier with no answer group opens no dialog.
                if (dropdownAnswers != null) {
                    // Construct analytics event properties for tracking events related to the dropdown list.
                    HashMap<String, String> analyticsProperties = new HashMap<>();
                    analyticsProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mFlashcardAsset.getId()));
                    analyticsProperties.put(mContext.getString(R.string.property_asset_type), "V3Flashcard");
                    // A category id of 0 is recorded as a null property value.
                    analyticsProperties.put(mContext.getString(R.string.property_category_id), mFlashcardAsset.getCategoryId() != 0 ? String.valueOf(mFlashcardAsset.getCategoryId()) : null);

                    // Create the items for the dropdown list.
                    CharSequence[] answers = new CharSequence[dropdownAnswers.size()];
                    for (int i = 0; i < dropdownAnswers.size(); i++) {
                        answers[i] = Html.fromHtml(dropdownAnswers.get(i).getText(), Html.FROM_HTML_MODE_LEGACY);
                    }

                    // Create a dialog with the dropdown list items.
                    CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
                    builder.setItems(answers, (dialog, which) -> {
                        Debug.v("which: %d", which);
                        // This pass leaves exactly one answer in the group selected. Other
                        // dropdowns are not touched.
                        for (int dropdownAnswerIndex = 0; dropdownAnswerIndex < dropdownAnswers.size(); dropdownAnswerIndex++) {
                            AnswerAsset dropdownAnswerAsset = dropdownAnswers.get(dropdownAnswerIndex);
                            if (dropdownAnswerIndex == which) {
                                // This is the answer chosen from the dropdown by the user.
                                dropdownAnswerAsset.setSelected(true);

                                // Add the chosen answer id to the analytics event properties.
                                analyticsProperties.put(mContext.getString(R.string.property_chosen_answer_id), String.valueOf(dropdownAnswerAsset.getId()));

                                // Track an analytics event indicating that an answer was selected from the dropdown.
                                Analytics.getInstance().trackEvent(R.string.event_selected_answer_from_dropdown, analyticsProperties);
                            } else {
                                // This is the answer that was not selected by the user but is part of the dropdown.
                                dropdownAnswerAsset.setSelected(false);
                            }
                        }

                        // Update the content of the holder.question view with the new dropdown answers.
                        String createdClozeDropdownAnswers = Utils.createClozeDropdownAnswers(mContext, mFlashcardAsset, true, true);
                        holder.question.setContent(mFlashcardAsset, createdClozeDropdownAnswers);

                        // Update the state of the submit button based on user's selection.
                        updateSubmitButtonState();
                    });

                    builder.create().show();

                    // Track an analytics event indicating that the dropdown list has been viewed.
                    Analytics.getInstance().trackEvent(R.string.event_viewed_dropdown_list, analyticsProperties);
                }
            });
        }
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull FlashcardAdapter.MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int adapterPosition, int answerStartIndex) {
        Debug.v();

        final boolean isAnswerHidden = answerAsset.isHidden();

        // Apply the hidden state to the answer views.
        setupAnswerHiddenState(holder, isAnswerHidden);

        // The click handler stores the height before rebinding, so a re-rendered cell does not
        // shrink below it.
        holder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(adapterPosition, 0));

        // isAnswerHidden is captured at bind time. notifyItemChanged rebinds the cell, which
        // refreshes the captured value before the next click. A hidden answer is always left
        // unselected.
        holder.answerHideView.setOnClickListener(v -> {
            HapticFeedbackHelper.performHapticFeedback(mContext, HapticFeedbackConstants.CONTEXT_CLICK);
            answerAsset.setSelected(false);
            answerAsset.setHidden(!isAnswerHidden);

            notifyItemChanged(adapterPosition);
            updateSubmitButtonState();
        });

        holder.itemView.setOnClickListener(view -> {
            HapticFeedbackHelper.performHapticFeedback(mContext, HapticFeedbackConstants.KEYBOARD_TAP);
            // If the question is not Select All That Apply (SATA) question type,
            // we need to deselect the selected answer, so we will only select one.
            if (!mIsSata) {
                for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                    if (answer.isSelected()) {
                        answer.setSelected(false);
                        // Answer list indices plus answerStartIndex give adapter positions.
                        notifyItemChanged(mFlashcardAsset.getAnswers().indexOf(answer) + answerStartIndex);
                    }
                }
            }

            // Selecting the clicked answer.
            answerAsset.setSelected(!answerAsset.isSelected());
            // Selecting an answer always un-hides it.
            answerAsset.setHidden(false);

            // Save the min height required to show the answer text
            mMinAnswerCellHeights.put(adapterPosition, holder.itemView.getHeight());

            notifyItemChanged(adapterPosition);
            updateSubmitButtonState();
        });
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView imageView, int color, int resourceId) {
        // color and resourceId are not used on the front side. Every row gets the reorder handle.
        imageView.setImageResource(R.drawable.icon_reorder);
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry correctAnswerNumericEntry) {
        Debug.v();
        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);
        if (correctAnswerNumericEntry != null) {
            holder.userAnswer.setContentDescription(correctAnswerNumericEntry.getNumeric());
        }
    }

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();
        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);
        // Assumes at least one answer. An empty list throws here.
        AnswerNumericEntry correctAnswerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
        holder.userAnswerNumerator.setContentDescription(correctAnswerNumericEntry.getNumerator());
        holder.userAnswerDenominator.setContentDescription(correctAnswerNumericEntry.getDenominator());
    }

    @Override
    void renderMatrixGridTableOption(@NonNull MatrixGridAnswerTableHolder.MatrixGridAnswerTableAdapter.CheckboxHolder holder, @NonNull AnswerAsset answerAsset, int index) {
        holder.itemView.setOnClickListener(view -> {
            // The list is changed in place, so the answer asset holds the checkbox state.
            ArrayList<Boolean> matrixGridCheckboxes = answerAsset.getMatrixGridSelected();
            final boolean isChecked = matrixGridCheckboxes.get(index);
            matrixGridCheckboxes.set(index, !isChecked);
            updateSubmitButtonState();

            RecyclerView.Adapter adapter = holder.getBindingAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    void renderDragAndDropAnswerRow(@NonNull DragAndDropAnswerHolder.GridAdapter.AnswerRowHolder holder, @NonNull AnswerAsset answerAsset, @NonNull View.OnClickListener onClickListener) {
        holder.itemView.setOnClickListener(onClickListener);
        holder.answerStatusHolder.setVisibility(View.GONE);
    }

    @Override
    void renderBowtieAnswerRow(@NonNull BowtieAnswerHolder.BowtieAdapter.ColumnHolder.ColumnAdapter.AnswerRowHolder holder, @Nullable AnswerAsset answer, @NonNull View.OnClickListener onClickListener, boolean isCorrect) {
        // Empty slots (a null answer) get no click handler.
        holder.answerHolder.setOnClickListener(answer == null ? null : onClickListener);
    }

    @Override
    void updateSubmitButtonState() {
        if (mSubmitButtonStateCallback != null) mSubmitButtonStateCallback.updateSubmitButtonState();
    }

    @Override
    boolean hasSelectableAnswers() {
        return true;
    }

    @Override
    void updateBowtieColumnData(@NonNull ArrayList<AnswerAsset> answers, @NonNull ArrayList<AnswerAsset> grouping, int totalChoices) {
        // When the user selects choices in the grouping list, we want to add them to the first x spots in the answer list.

        ArrayList<AnswerAsset> chosenChoices = new ArrayList<>();
        ArrayList<AnswerAsset> remainingChoices = new ArrayList<>();

        for (int i = 0; i < totalChoices; i++) {
            chosenChoices.add(null);
            if (answers.size() > i) {
                AnswerAsset answer = answers.get(i);
                // Earlier picks that are still selected keep their slot positions.
                if (answer != null && answer.isSelected()) {
                    chosenChoices.set(i, answer);
                }
            }
        }

        for (AnswerAsset header : grouping) {
            if (!header.isSelected()) {
                remainingChoices.add(header);
            } else if (!chosenChoices.contains(header)) {
                for (int i = 0; i < chosenChoices.size(); i++) {
                    if (chosenChoices.get(i) == null) {
                        chosenChoices.set(i, header);
                        break;
                    }
                }
            }
        }

        answers.clear();
        answers.addAll(chosenChoices);
        // The separator always sits at index totalChoices.
        answers.add(null);
        answers.addAll(remainingChoices);
    }

    @Override
    public void onItemDismiss(int position, RecyclerView recylerView, CoordinatorLayout coordinatorLayout) {

    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i - 2);
            }
        }

        // The new order is saved on every move, so the state matches what is on screen.
        final OrderedResponseEntry entry = new OrderedResponseEntry(mFlashcardAsset.getAnswers());
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(entry.toString());
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder) {
        final Resources res = mContext.getResources();

        // Assumes only ordered response rows can be dragged. Any other holder type throws here.
        final OrderedResponseAnswerHolder viewHolder = (OrderedResponseAnswerHolder) holder;
        // Raises the row while it is dragged. onClearView drops the elevation back to 0.
        viewHolder.answerHolder.setElevation(res.getDimensionPixelSize(R.dimen.default_elevation));
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder holder) {
        final OrderedResponseAnswerHolder viewHolder = (OrderedResponseAnswerHolder) holder;
        viewHolder.answerHolder.setElevation(0);
    }

    private void setupAnswerHiddenState(@NonNull MultipleChoiceAnswerHolder holder, boolean isHidden) {
        if (isHidden) {
            holder.answerStatusView.setAlpha(0.5f);
            holder.answerView.setTextAlpha(0.5f);
            holder.answerHideView.setImageResource(R.drawable.ic_circle_plus);
            holder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
        } else {
            holder.answerStatusView.setAlpha(1.0f);
            holder.answerView.setTextAlpha(1.0f);
            holder.answerHideView.setImageResource(R.drawable.ic_circle_x);
            holder.answerHideView.setContentDescription(null);
        }
    }

}
