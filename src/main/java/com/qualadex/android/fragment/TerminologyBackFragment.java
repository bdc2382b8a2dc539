/*
 * Back face of a terminology flashcard. newInstance packs the flashcard and category into the
 * argument bundle, onCreateView inflates the back layout into mView, and onViewCreated wires up
 * the question container and the tag buttons. A green, yellow or red tap passes the matching
 * FlashcardStatus value to the inherited flip, and every other click falls through to the base
 * class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

/**
 * Fragment responsible for displaying the back side of the {@link TerminologyContainerFragment} view.
 *
 */
public class TerminologyBackFragment extends BaseTerminologyFragment {

    public static TerminologyBackFragment newInstance(
            FlashcardAsset asset,
            CategoryAsset categoryAsset) {
        Debug.v(asset);
        TerminologyBackFragment fragment = new TerminologyBackFragment();
        Bundle args = new Bundle();
        // The "key_flashcard" and "key_category" keys match those in
        // TerminologyFrontFragment.newInstance, so both faces are built from the same argument
        // layout.
        args.putParcelable("key_flashcard", asset);
        args.putParcelable("key_category", categoryAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        if (id == R.id.btn_green) {
            Debug.v("Click Green");
            flip(FlashcardStatus.getInstance(mContext).green);
        } else if (id == R.id.btn_yellow) {
            Debug.v("Click Yellow");
            flip(FlashcardStatus.getInstance(mContext).yellow);
        } else if (id == R.id.btn_red) {
            Debug.v("Click Red");
            flip(FlashcardStatus.getInstance(mContext).red);
        } else {
            // Any other view, including the question container registered in onViewCreated, is
            // handled by the base class.
            super.onClick(view);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView for the base class and returned unattached, because
        // the fragment manager adds it to the container itself.
        mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Set the camera distance used by the 3D card flip animation.
        view.setCameraDistance(mContext.getResources().getDisplayMetrics().density * TerminologyContainerFragment.CAMERA_DISTANCE);

        mQuestionContainer = view.findViewById(R.id.question_container);
        mQuestionView = view.findViewById(R.id.question);
        // Only the back face bolds the question text, using the weight taken from resources.
        mQuestionView.setTextFontWeight(getResources().getInteger(R.integer.font_weight_bold), true);
        mAnswerView = view.findViewById(R.id.answer);

        // Listeners:
        mQuestionContainer.setOnClickListener(this);

        // Adjust the button positions:
        renderTagButtons();

        // Adjust the minimum card height for correct dragging:
        setMinimumCardHeight();
    }
}
