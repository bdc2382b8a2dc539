/*
 * Front face of a terminology flashcard, built from the same "key_flashcard" and "key_category"
 * argument bundle as the back face. onCreateView inflates the front layout into mView, and
 * onViewCreated makes the question container clickable and sets the minimum card height. Unlike
 * the back face, it renders no tag buttons and leaves the question weight as the layout sets it.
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

/**
 * Fragment responsible for displaying the front side of the {@link TerminologyContainerFragment} view.
 *
 */
public class TerminologyFrontFragment extends BaseTerminologyFragment {

    public static TerminologyFrontFragment newInstance(FlashcardAsset asset, CategoryAsset categoryAsset) {
        Debug.v(asset);
        TerminologyFrontFragment fragment = new TerminologyFrontFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", asset);
        args.putParcelable("key_category", categoryAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_front, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Set the camera distance used by the 3D card flip animation.
        view.setCameraDistance(mContext.getResources().getDisplayMetrics().density * TerminologyContainerFragment.CAMERA_DISTANCE);

        // Only the question container and question view are looked up here; the answer view is not
        // looked up on this side.
        mQuestionContainer = view.findViewById(R.id.question_container);
        mQuestionView = view.findViewById(R.id.question);

        // Listeners:
        mQuestionContainer.setOnClickListener(this);

        // Adjust the minimum card height for correct dragging:
        setMinimumCardHeight();
    }
}
