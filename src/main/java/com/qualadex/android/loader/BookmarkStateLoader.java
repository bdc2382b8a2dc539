/*
 * Reads or toggles the bookmark state of one flashcard within a category. The args supply the
 * flashcard id, the category id and an optional bookmarked flag. Without the flag it only loads
 * the current state. With the flag it writes the opposite of that flag. The result is kept in
 * mBookmarkState, and a start only loads while that field is still null.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

public class BookmarkStateLoader extends AsyncTaskLoader<BookmarkState> {
    public static final String ARGS_FLASHCARD_ID = "args_flashcard_id";
    public static final String ARGS_CATEGORY_ID = "args_category_id";
    public static final String ARGS_BOOKMARKED = "args_bookmarked";

    private BookmarkState mBookmarkState;

    private int mFlashcardId, mCategoryId;
    /**
     * This is a boxed Boolean so that null can mean the flag was not passed, which selects a
     * read-only load instead of an update.
     */
    private Boolean bBookmarked;

    public BookmarkStateLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        // With null args both ids stay 0 and the flag stays null.
        if (args != null) {
            mFlashcardId = args.getInt(ARGS_FLASHCARD_ID);
            mCategoryId = args.getInt(ARGS_CATEGORY_ID);
            if (args.containsKey(ARGS_BOOKMARKED)) {
                bBookmarked = args.getBoolean(ARGS_BOOKMARKED);
            }
        }
        Debug.v("flashcardId: %d, categoryId: %d, bookmarked: %s", mFlashcardId, mCategoryId, bBookmarked);
    }

    @Override
    protected void onStartLoading() {
        // If the flashcard was not found, the state stays null, so every later start loads again.
        if (mBookmarkState == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public BookmarkState loadInBackground() {
        Debug.v();
        Context context = getContext();
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context,
                mFlashcardId, mCategoryId, false, false, false, false);
        CategoryAsset categoryAsset =
                AssetHelper.loadCategory(context.getContentResolver(), mCategoryId, false, false);
        // When no flashcard is found, the method returns whatever mBookmarkState already holds,
        // which is null on the first load.
        if (flashcardAsset != null) {
            if (bBookmarked == null) {
                mBookmarkState = AssetHelper.loadBookmarkState(context, flashcardAsset, categoryAsset);
            } else {
                // The stored state is set to the negation of the passed flag, so args with
                // bookmarked=true make this call write false.
                mBookmarkState = AssetHelper.updateBookmarkState(
                        context, flashcardAsset, categoryAsset, categoryAsset, categoryAsset, !bBookmarked);
            }
        }
        Debug.v("bookmarkState: %s", mBookmarkState);
        return mBookmarkState;
    }
}
