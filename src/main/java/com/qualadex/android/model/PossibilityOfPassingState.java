/*
 * Models a possibility-of-passing result: a timestamp, six integer measures and a list of view
 * segments. getContentValues stores the segments as one JSON text column, and the Cursor
 * constructor parses that JSON back into a typed list. writeToParcel and the protected Parcel
 * constructor carry the segments as a typed parcel list instead. equals and hashCode use the same
 * eight fields, so equal states hash alike.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.PossibilityOfPassingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

@Api(path = "pop")
public class PossibilityOfPassingState extends BaseState {

    /**
     * The projection to use while querying the database to create an object.
     */
    public static final String[] PROJECTION = new String[] {
            "possibility_of_passing.calculated_at",
            "possibility_of_passing.confidence",
            "possibility_of_passing.next_adjustment",
            "possibility_of_passing.possibility_of_passing",
            "possibility_of_passing.questions_answered",
            "possibility_of_passing.questions_considered",
            "possibility_of_passing.total_adjustments",
            "possibility_of_passing.segments"
    };

    @Expose
    private long calculated_at;

    @Expose
    private int confidence;

    @Expose
    private int next_adjustment;

    @Expose
    private int possibility_of_passing;

    @Expose
    private int questions_answered;

    @Expose
    private int questions_considered;

    /**
     * Never null from construction: it is initialized empty and refilled by the Parcel
     * constructor. In the database it is kept as JSON text, while in a parcel it is kept as a
     * typed list.
     */
    @NonNull
    @Expose
    private ArrayList<PossibilityOfPassingView.Segment> segments = new ArrayList<>();

    @Expose
    private int total_adjustments;

    /**
     * Uses the protected Parcel constructor, which this nested creator can reach from inside the
     * class.
     */
    @NonNull
    public static final Parcelable.Creator<PossibilityOfPassingState> CREATOR = new Parcelable.Creator<PossibilityOfPassingState>() {

        @Override
        @NonNull
        public PossibilityOfPassingState createFromParcel(@NonNull Parcel in) {
            return new PossibilityOfPassingState(in);
        }

        @Override
        @NonNull
        public PossibilityOfPassingState[] newArray(int size) {
            return new PossibilityOfPassingState[size];
        }
    };

    public PossibilityOfPassingState() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PossibilityOfPassingState state = (PossibilityOfPassingState) o;
        return calculated_at == state.calculated_at &&
                confidence == state.confidence &&
                next_adjustment == state.next_adjustment &&
                possibility_of_passing == state.possibility_of_passing &&
                questions_answered == state.questions_answered &&
                questions_considered == state.questions_considered &&
                total_adjustments == state.total_adjustments &&
                Objects.equals(segments, state.segments);
    }

    public long getCalculatedAt() {
        return calculated_at;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    @NonNull
    public ContentValues getContentValues() {
        // Adds the timestamp, six integer columns and a "segments" column of JSON text to the base
        // values. An empty segment list is stored as "[]".
        ContentValues values = super.getContentValues();

        values.put("calculated_at", calculated_at);
        values.put("confidence", confidence);
        values.put("next_adjustment", next_adjustment);
        values.put("possibility_of_passing", possibility_of_passing);
        values.put("questions_answered", questions_answered);
        values.put("questions_considered", questions_considered);
        values.put("total_adjustments", total_adjustments);
        values.put("segments", new Gson().toJson(segments));

        return values;
    }

    @Override
    @NonNull
    public Uri getDatabaseUri() {
        return DatabaseContract.PossibilityOfPassingState.CONTENT_URI;
    }

    public int getNextAdjustment() {
        return next_adjustment;
    }

    public int getPossibilityOfPassing() {
        return possibility_of_passing;
    }

    public int getQuestionsAnswered() {
        return questions_answered;
    }

    public int getQuestionsConsidered() {
        return questions_considered;
    }

    @NonNull
    public ArrayList<PossibilityOfPassingView.Segment> getSegments() {
        return segments;
    }

    public int getTotalAdjustments() {
        return total_adjustments;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, keeping the two consistent.
        return Objects.hash(calculated_at, confidence, next_adjustment, possibility_of_passing,
                questions_answered, questions_considered, total_adjustments, segments);
    }

    public void setCalculatedAt(long timestamp) {
        calculated_at = timestamp;
    }

    public void setConfidence(int newConfidence) {
        confidence = newConfidence;
    }

    public void setNextAdjustment(int adjustment) {
        next_adjustment = adjustment;
    }

    public void setPossibilityOfPassing(int possibility) {
        possibility_of_passing = possibility;
    }

    public void setQuestionsAnswered(int questions) {
        questions_answered = questions;
    }

    public void setQuestionsConsidered(int questions) {
        questions_considered = questions;
    }

    public void setSegments(@NonNull ArrayList<PossibilityOfPassingView.Segment> values) {
        segments = values;
    }

    public void setTotalAdjustments(int total) {
        total_adjustments = total;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Writes the base class first, then the timestamp and six ints in a fixed order, then the
        // segments; the Parcel constructor reads in the same order.
        super.writeToParcel(out, flags);

        out.writeLong(calculated_at);
        out.writeInt(confidence);
        out.writeInt(next_adjustment);
        out.writeInt(possibility_of_passing);
        out.writeInt(questions_answered);
        out.writeInt(questions_considered);
        out.writeInt(total_adjustments);
        // Writes the list size followed by each Segment's own parcel form, which is why reading
        // needs Segment.CREATOR.
        out.writeTypedList(segments);
    }

    public PossibilityOfPassingState(@NonNull Cursor cursor) {
        super(cursor);

        // Columns missing from the cursor are skipped.
        int calculatedAtIndex = cursor.getColumnIndex("calculated_at");
        if (calculatedAtIndex != -1) {
            calculated_at = cursor.getLong(calculatedAtIndex);
        }

        int confidenceIndex = cursor.getColumnIndex("confidence");
        if (confidenceIndex != -1) {
            confidence = cursor.getInt(confidenceIndex);
        }

        int nextAdjustmentIndex = cursor.getColumnIndex("next_adjustment");
        if (nextAdjustmentIndex != -1) {
            next_adjustment = cursor.getInt(nextAdjustmentIndex);
        }

        int possibilityOfPassingIndex = cursor.getColumnIndex("possibility_of_passing");
        if (possibilityOfPassingIndex != -1) {
            possibility_of_passing = cursor.getInt(possibilityOfPassingIndex);
        }

        int questionsAnsweredIndex = cursor.getColumnIndex("questions_answered");
        if (questionsAnsweredIndex != -1) {
            questions_answered = cursor.getInt(questionsAnsweredIndex);
        }

        int questionsConsideredIndex = cursor.getColumnIndex("questions_considered");
        if (questionsConsideredIndex != -1) {
            questions_considered = cursor.getInt(questionsConsideredIndex);
        }

        int totalAdjustmentsIndex = cursor.getColumnIndex("total_adjustments");
        if (totalAdjustmentsIndex != -1) {
            total_adjustments = cursor.getInt(totalAdjustmentsIndex);
        }

        int segmentsIndex = cursor.getColumnIndex("segments");
        if (segmentsIndex != -1) {
            // The TypeToken keeps the generic element type that erasure would lose. Without it,
            // Gson would not know to build Segment objects for the list elements.
            Type listType = new TypeToken<ArrayList<PossibilityOfPassingView.Segment>>() {}.getType();
            segments = new Gson().fromJson(cursor.getString(segmentsIndex), listType);
        }
    }

    // This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    protected PossibilityOfPassingState(@NonNull Parcel in) {
        // The base class must read first so the stream position matches what writeToParcel wrote.
        super(in);

        calculated_at = in.readLong();
        confidence = in.readInt();
        next_adjustment = in.readInt();
        possibility_of_passing = in.readInt();
        questions_answered = in.readInt();
        questions_considered = in.readInt();
        total_adjustments = in.readInt();
        // Fills the list created at declaration. This read must stay last because the segments
        // were written last.
        in.readTypedList(segments, PossibilityOfPassingView.Segment.CREATOR);
    }
}
