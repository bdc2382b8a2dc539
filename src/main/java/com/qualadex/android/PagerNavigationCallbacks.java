/*
 * Lets a page step the pager forward or back, lock or unlock swiping, and tell the host about a
 * flashcard's color or flip at a position, or about a category review.
 */
package com.qualadex.android;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Callbacks from the pages (BasePagerLoaderFragment) to the hosting pager activity.
 */
public interface PagerNavigationCallbacks {

    void modelNext();

    void modelPrevious();

    void enableSwiping();

    void disableSwiping();

    void flashcardColor(int position, int color);

    void flashcardFlip(int position, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset);

    void flashcardReviewed(CategoryAsset categoryAsset);
}
