package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Base of the fragments showing one side of a flashcard or terminology card: holds the card and its
 * category ("key_flashcard", "key_category" arguments) and updates the view (101 card, 102 category)
 * when the container pushes newly loaded ones.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {

    protected CategoryAsset mCategoryAsset;
    protected FlashcardAsset mFlashcardAsset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mFlashcardAsset = args.getParcelable("key_flashcard");
            mCategoryAsset = args.getParcelable("key_category");
        }
    }

    public void setCategory(@Nullable CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        mCategoryAsset = categoryAsset;
        if (getView() != null) {
            updateView(102);
        }
    }

    public void setQuestion(@Nullable FlashcardAsset flashcardAsset) {
        Debug.v(flashcardAsset);
        mFlashcardAsset = flashcardAsset;
        if (getView() != null) {
            updateView(101);
        }
    }

    /**
     * Hooks up the "know" tag buttons (red, yellow, green) to {@link #onClick(View)}.
     */
    protected void renderTagButtons() {
        Debug.v();
        for (int buttonId : new int[]{R.id.btn_red, R.id.btn_yellow, R.id.btn_green}) {
            View button = mView.findViewById(buttonId);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }
}
