/*
 * Captures an adapter, a view group, a flashcard index, a like key, a status value and an answer
 * holder when built. On each click it passes all six, plus the clicked view, to the static
 * FlashcardAdapter.onBlankTextAnswerClick. The fields are final, so every click on one listener
 * reports the same captured values.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

public final class FlashcardClickListener implements View.OnClickListener {
    public final FlashcardAdapter adapter;
    public final ViewGroup subView;
    public final int flashcardIndex;
    public final int likeKey;
    public final int flashcardStatus;
    public final FlashcardAdapter.BlankTextCompletionAnswerHolder holder;

    public FlashcardClickListener(
        FlashcardAdapter adapter,
        ViewGroup subView,
        int flashcardIndex,
        int likeKey,
        int flashcardStatus,
        FlashcardAdapter.BlankTextCompletionAnswerHolder holder) {
        this.adapter = adapter;
        this.subView = subView;
        this.flashcardIndex = flashcardIndex;
        this.likeKey = likeKey;
        this.flashcardStatus = flashcardStatus;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        FlashcardAdapter.onBlankTextAnswerClick(adapter, subView, flashcardIndex, likeKey, flashcardStatus, holder, view);
    }
}
