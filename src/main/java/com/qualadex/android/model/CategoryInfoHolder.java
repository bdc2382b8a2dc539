/*
 * Bundles a list of per-category stats records with running totals for answer outcomes, red,
 * yellow and green buckets, purchased counts, quiz progress, total time and longest streak, and
 * carries them across Android Parcel boundaries. writeToParcel and the Parcel constructor must use
 * the same field order: the typed list first, then the ints, then allTime as a long, then
 * allLongestStreak. The CREATOR hands each incoming Parcel to that constructor.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class is a helper class that is used to hold multiple category stats.
 */
public class CategoryInfoHolder extends Asset {

    /**
     * Unparceling entry point: createFromParcel delegates to the protected Parcel constructor, and
     * newArray returns an array of the given size holding only nulls.
     */
    public static final Parcelable.Creator<CategoryInfoHolder> CREATOR =
            new Parcelable.Creator<CategoryInfoHolder>() {

        @Override
        public CategoryInfoHolder createFromParcel(Parcel source) {
            return new CategoryInfoHolder(source);
        }

        @Override
        public CategoryInfoHolder[] newArray(int size) {
            return new CategoryInfoHolder[size];
        }

    };

    /**
     * A list of the category stats for each category contained in the holder
     */
    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<CategoryInfo>();

    /**
     * The general stats for the category
     */
    public int allUnansweredTotal = 0;
    public int allIncorrectTotal = 0;
    public int allCorrectTotal = 0;
    public int allRedTotal = 0;
    public int allYellowTotal = 0;
    public int allGreenTotal = 0;
    /**
     * These two have no initializer, but Java still defaults them to 0, like the counters above.
     */
    public int allLongestStreak;
    public long allTime;

    /**
     * The purchased stats for the category
     */
    public int allUnansweredPurchased = 0;
    public int allRedPurchased = 0;
    public int allYellowPurchased = 0;
    public int allGreenPurchased = 0;
    public int allSavedPurchased = 0;

    /**
     * The quiz stats for the category holder
     */
    public int quizTotal = 0;
    public int quizCompleted = 0;

    /**
     * Leaves every counter at 0 and the list empty, for callers that fill the public fields
     * directly.
     */
    public CategoryInfoHolder() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, with each element written by its own writeToParcel. allTime is
        // written as a long before allLongestStreak, which is the reverse of their declaration
        // order.
        dest.writeTypedList(categoryInfoList);
        dest.writeInt(allUnansweredTotal);
        dest.writeInt(allIncorrectTotal);
        dest.writeInt(allCorrectTotal);
        dest.writeInt(allRedTotal);
        dest.writeInt(allYellowTotal);
        dest.writeInt(allGreenTotal);
        dest.writeInt(allUnansweredPurchased);
        dest.writeInt(allRedPurchased);
        dest.writeInt(allYellowPurchased);
        dest.writeInt(allGreenPurchased);
        dest.writeInt(allSavedPurchased);
        dest.writeInt(quizTotal);
        dest.writeInt(quizCompleted);
        dest.writeLong(allTime);
        dest.writeInt(allLongestStreak);
    }

    protected CategoryInfoHolder(Parcel in) {
        // Reads into a temporary list and appends it, so categoryInfoList keeps the instance
        // created by its field initializer.
        ArrayList<CategoryInfo> tempList = new ArrayList<>();
        in.readTypedList(tempList, CategoryInfo.CREATOR);
        categoryInfoList.addAll(tempList);

        // These reads must mirror the writes one for one. Swapping any two does not fail; it
        // silently shifts values into the wrong fields.
        allUnansweredTotal = in.readInt();
        allIncorrectTotal = in.readInt();
        allCorrectTotal = in.readInt();
        allRedTotal = in.readInt();
        allYellowTotal = in.readInt();
        allGreenTotal = in.readInt();
        allUnansweredPurchased = in.readInt();
        allRedPurchased = in.readInt();
        allYellowPurchased = in.readInt();
        allGreenPurchased = in.readInt();
        allSavedPurchased = in.readInt();
        quizTotal = in.readInt();
        quizCompleted = in.readInt();
        // This long sits between quizCompleted and allLongestStreak, exactly where writeToParcel
        // put it.
        allTime = in.readLong();
        allLongestStreak = in.readInt();
    }
}
