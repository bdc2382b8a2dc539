/*
 * Lists flashcards as rows, each showing its question and a correct or incorrect mark, and opens
 * the flashcard screen at the tapped card. updateFlashcards replaces the list and redraws. Each
 * row's bind builds its question text by question type and sets its icon. A click builds a
 * ProgressMeterData indexed at that row and hands the whole list to FragmentFactory.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();
    /**
     * This is copied into a new NavigationItemAsset on each click, so the opened screen gets its
     * own instance.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public ReviewAdapter(@NonNull Context context,
            @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        // The inflater is created once here and reused for every row.
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> flashcards) {
        mFlashcards = flashcards;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlashcardHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public FlashcardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent, false);
        return new FlashcardHolder(view);
    }

    class FlashcardHolder extends RecyclerView.ViewHolder {

        View flashcardRow;
        ContentSmartView question;
        ImageView correctIncorrect;

        FlashcardHolder(View itemView) {
            super(itemView);

            flashcardRow = itemView.findViewById(R.id.flashcard_row);
            question = itemView.findViewById(R.id.question);
            // The question view is made non-clickable; taps are handled by the listener on
            // flashcardRow.
            question.setClickable(false);
            correctIncorrect = itemView.findViewById(R.id.ic_correct_incorrect);
            // The icon stays hidden until bind picks its drawable.
            correctIncorrect.setVisibility(View.INVISIBLE);
        }

        private void bind(int position) {
            Debug.v("Holder position %s", position);

            FlashcardAsset flashcardAsset = mFlashcards.get(position);
            String questionString;

            // Highlight and Cloze / Dropdown questions get generated text from Utils. Every other
            // type shows the raw question string.
            switch (flashcardAsset.getQuestionType()) {
                case "Highlight":
                    questionString = Utils.createHighlightQuestion(flashcardAsset, false, true);
                    break;
                case "Cloze / Dropdown":
                    questionString = Utils.createClozeDropdownAnswers(mContext, flashcardAsset,
                            false, true);
                    break;
                default:
                    questionString = flashcardAsset.getQuestion();
            }

            question.setContent(flashcardAsset, questionString);

            // Set content description for the item.
            flashcardRow.setContentDescription(String.valueOf(position));

            int correctIncorrectIcon;
            String correctIncorrectDescription;

            // Boolean.TRUE.equals treats a null result as incorrect. For example, getCorrect()
            // returning null shows the incorrect icon with the description "incorrect".
            if (Boolean.TRUE.equals(flashcardAsset.getCorrect())) {
                correctIncorrectIcon = R.drawable.icon_radio_correct;
                correctIncorrectDescription = "correct";
            } else {
                correctIncorrectIcon = R.drawable.icon_radio_incorrect;
                correctIncorrectDescription = "incorrect";
            }

            correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, correctIncorrectIcon));
            correctIncorrect.setContentDescription(correctIncorrectDescription);
            correctIncorrect.setVisibility(View.VISIBLE);

            flashcardRow.setOnClickListener(v -> {
                Debug.v();

                // Open the flashcards at the clicked position; 0 is passed for the counts.
                int unanswered = FlashcardStatus.getInstance(mContext).unanswered;
                // The total is the list size, and unanswered comes from the FlashcardStatus
                // singleton. setIndex makes the flashcard screen start at the tapped card; for
                // example, tapping the third row gives index 2.
                ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                        mFlashcards.size(), 0, 0, 0, false, unanswered);
                progressMeterData.setIndex(position);

                // The adapter must be built with an Activity context, or this cast throws
                // ClassCastException on the first click.
                FragmentFactory.setFragment((Activity) mContext, new NavigationItemAsset(
                        mNavigationItemAsset), mFlashcards, progressMeterData);
            });
        }

    }
}
