package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Keeps a status for each question plus running green, yellow and red totals, so counts need no
 * scan. Any status that matches none of the three counts as unanswered.
 */
public class ProgressMeterData implements Parcelable {

    /* Fields. */
    private int mGreen = 0;
    private int mYellow = 0;
    private int mRed = 0;
    private final int[] mQuestions;
    private final int mCompletedGreen;
    private final int mCompletedYellow;
    private final int mCompletedRed;
    private final boolean mCompletedAll;
    private int mIndex;

    /**
     * Constructor for ProgressMeterData object.
     *
     * @param count The questions count.
     */
    public ProgressMeterData(final Context context, final int count,
                             final int completedGreen, final int completedYellow, final int completedRed,
                             final boolean completedAll, final int status) {
        // The delegate fills every question with status. The totals are set here because only this
        // constructor has a Context to look up status values. If status matches none of them,
        // every question counts as unanswered.
        this(count, completedGreen, completedYellow, completedRed, completedAll, status);

        final FlashcardStatus statuses = FlashcardStatus.getInstance(context);

        if(status == statuses.green) {
            mGreen = count;
        } else if(status == statuses.red) {
            mRed = count;
        } else if(status == statuses.yellow) {
            mYellow = count;
        }
    }

    private ProgressMeterData(final int count, final int completedGreen,
                              final int completedYellow, final int completedRed,
                              final boolean completedAll, final int status) {
        // count must not be negative, or creating the array throws NegativeArraySizeException.
        mQuestions = new int[count];
        mCompletedGreen = completedGreen;
        mCompletedYellow = completedYellow;
        mCompletedRed = completedRed;
        mCompletedAll = completedAll;

        for(int i = 0; i < count; i++) {
            mQuestions[i] = status;
        }
    }

    public ProgressMeterData(final Parcel parcel) {
        // Totals are restored as written, not recomputed, so they match the array only while this
        // order matches writeToParcel.
        mQuestions = parcel.createIntArray();
        mGreen = parcel.readInt();
        mYellow = parcel.readInt();
        mRed = parcel.readInt();
        mIndex = parcel.readInt();
        mCompletedGreen = parcel.readInt();
        mCompletedYellow = parcel.readInt();
        mCompletedRed = parcel.readInt();
        mCompletedAll = parcel.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a count of completed green items.
     *
     * @return A count of completed green items.
     */
    public int getCompletedGreen() { return mCompletedGreen; }

    /**
     * Returns a count of completed red items.
     *
     * @return A count of completed red items.
     */
    public int getCompletedRed() { return mCompletedRed; }

    /**
     * Returns a count of completed yellow items.
     *
     * @return A count of completed yellow items.
     */
    public int getCompletedYellow() { return mCompletedYellow; }

    /**
     * Returns a green status count.
     *
     * @return The green status count.
     */
    public int getGreen() {
        return mGreen;
    }

    /**
     * Returns a current index in progress meter.
     *
     * @return The current index in progress meter.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * Returns a red status count.
     *
     * @return The red status count.
     */
    public int getRed() {
        return mRed;
    }

    /**
     * Returns an unanswered status count.
     *
     * @return The unanswered status count.
     */
    public int getUnanswered() {
        // Example: 10 questions with 4 green, 2 yellow and 3 red leave 1 unanswered.
        return mQuestions.length - (mRed + mYellow + mGreen);
    }

    /**
     * Returns a yellow status count.
     *
     * @return The yellow status count.
     */
    public int getYellow() {
        return mYellow;
    }

    /**
     * Returns a true if all cards were completed in active session.
     *
     * @return True if all cards were completed in active session.
     */
    public boolean isCompletedAll() { return mCompletedAll; }

    /**
     * Sets a current index in progress meter.
     *
     * @param index A current index in progress meter.
     */
    public void setIndex(final int index) {
        mIndex = index;
    }

    /**
     * Sets a status value by specified question index.
     *
     * @param index The question index.
     * @param status The status value to set.
     */
    public void setStatus(final Context context, final int index, final int status) {
        final FlashcardStatus statuses = FlashcardStatus.getInstance(context);
        // index must be from 0 to the question count minus one, or this throws
        // ArrayIndexOutOfBoundsException before any total changes.
        final int oldStatus = mQuestions[index];

        // Setting the same status again leaves the totals alone. Moving to an unknown status only
        // decrements, so that question becomes unanswered.
        if(oldStatus != status) {
            /* Decrement old status. */
            if(oldStatus == statuses.green) {
                mGreen--;
            } else if (oldStatus == statuses.red) {
                mRed--;
            } else if (oldStatus == statuses.yellow) {
                mYellow--;
            }

            /* Increment new status. */
            if(status == statuses.green) {
                mGreen++;
            } else if(status == statuses.red) {
                mRed++;
            } else if(status == statuses.yellow) {
                mYellow++;
            }
        }

        mQuestions[index] = status;
    }

    @Override
    public String toString() {
        // Serializes every field, including the whole question array.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        parcel.writeIntArray(mQuestions);
        parcel.writeInt(mGreen);
        parcel.writeInt(mYellow);
        parcel.writeInt(mRed);
        parcel.writeInt(mIndex);
        parcel.writeInt(mCompletedGreen);
        parcel.writeInt(mCompletedYellow);
        parcel.writeInt(mCompletedRed);
        parcel.writeInt(mCompletedAll ? 1 : 0);
    }

    /* Required CREATOR field. */
    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {

        public ProgressMeterData createFromParcel(final Parcel source) {
            return new ProgressMeterData(source);
        }

        public ProgressMeterData[] newArray(final int size) {
            return new ProgressMeterData[size];
        }
    };
}
