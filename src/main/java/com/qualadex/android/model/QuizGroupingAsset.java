/*
 * Extends a grouping with an in-memory list of flashcards for a quiz. The copy constructor takes
 * the grouping's fields one by one from a source. The flashcard list travels only through parcels:
 * it is written after the base fields and read back into the same list.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class QuizGroupingAsset extends GroupingAsset {

    /**
     * Final and created empty, so getFlashcardAssets hands out the live list that callers fill;
     * the copy and cursor constructors leave it empty.
     */
    private final ArrayList<FlashcardAsset> flashcard_assets = new ArrayList<>();

    /**
     * Copies fields through setters, so any grouping field not listed here keeps its default in
     * the new object.
     */
    public QuizGroupingAsset(@NonNull GroupingAsset source) {
        setId(source.getId());
        setName(source.getName());
        setGroupingType(source.getGroupingType());
        setCreatedAt(source.getCreatedAt());
        setUpdatedAt(source.getUpdatedAt());
        setCompletionTime(source.getCompletionTime());
        setAssetAssociationButtonText(source.getAssetAssociationButtonText());
        setAssetAssociationOrder(source.getAssetAssociationOrder());
        setCategoryId(source.getCategoryId());
        setState(source.getState());
    }

    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcard_assets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(flashcard_assets);
    }

    public QuizGroupingAsset(Parcel in) {
        super(in);
        // readList appends to the existing list, which is empty at this point, and uses
        // FlashcardAsset's class loader to rebuild each element.
        in.readList(flashcard_assets, FlashcardAsset.class.getClassLoader());
    }

    public static final Parcelable.Creator<QuizGroupingAsset> CREATOR = new Parcelable.Creator<QuizGroupingAsset>() {
        @Override
        public QuizGroupingAsset createFromParcel(Parcel in) {
            return new QuizGroupingAsset(in);
        }

        @Override
        public QuizGroupingAsset[] newArray(int size) {
            return new QuizGroupingAsset[size];
        }
    };

    public QuizGroupingAsset(Cursor cursor) {
        super(cursor);
    }
}
