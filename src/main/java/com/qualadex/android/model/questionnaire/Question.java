/*
 * Models one questionnaire question: its ids, a JSON response, the next question number, a
 * classification, a list of recorded State entries and purchase order ids. Gson maps the @Expose
 * fields, while flashcardAsset and successful exist only on the client. All ten fields take part
 * in equals, hashCode and the parcel. writeToParcel and the private Parcel constructor must keep
 * the same field order, and CREATOR connects that constructor to the framework.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.EmptyOrZeroValueAsJsonNullSerializer;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("unused")
public class Question extends Asset {

    @Expose() private String id;
    @Expose() private String user_id;
    /**
     * The JSON form of this field is decided by the named adapter rather than by Gson's default
     * int handling; next_question and classification use the same adapter.
     */
    @Expose()
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int hlt_user_id;
    @Expose() private JsonElement response;
    @Expose()
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int next_question;
    @Expose()
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String classification;
    @Expose() private ArrayList<State> current_state;
    @Expose() private ArrayList<Integer> purchase_orders;

    private FlashcardAsset flashcardAsset;
    private boolean successful;

    /**
     * Both lists start empty rather than null, so callers can add to them straight away.
     */
    public Question() {
        Debug.v();
        this.current_state = new ArrayList<>();
        this.purchase_orders = new ArrayList<>();
    }

    public String getClassification() {
        return classification;
    }

    /**
     * Returns the live list rather than a copy, so any change the caller makes shows up in this
     * question.
     */
    public ArrayList<State> getCurrentState() {
        return current_state;
    }

    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public String getId() {
        return id;
    }

    public int getNextQuestion() {
        return next_question;
    }

    public ArrayList<Integer> getPurchaseOrders() {
        return purchase_orders;
    }

    public JsonElement getResponse() {
        return response;
    }

    public boolean getSuccessful() {
        return successful;
    }

    public String getUserId() {
        return user_id;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setCurrentState(ArrayList<State> current_state) {
        this.current_state = current_state;
    }

    public void setFlashcardAsset(FlashcardAsset flashcardAsset) {
        this.flashcardAsset = flashcardAsset;
    }

    public void setHltUserId(int hlt_user_id) {
        this.hlt_user_id = hlt_user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNextQuestion(int next_question) {
        this.next_question = next_question;
    }

    public void setPurchaseOrders(ArrayList<Integer> purchase_orders) {
        this.purchase_orders = purchase_orders;
    }

    public void setResponse(JsonElement response) {
        this.response = response;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Compares every field, the client-only ones included, so two questions parsed from the same
     * JSON are unequal if only one has been marked successful.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Question question = (Question) object;
        return hlt_user_id == question.hlt_user_id &&
                next_question == question.next_question &&
                successful == question.successful &&
                Objects.equals(id, question.id) &&
                Objects.equals(user_id, question.user_id) &&
                Objects.equals(response, question.response) &&
                Objects.equals(classification, question.classification) &&
                Objects.equals(current_state, question.current_state) &&
                Objects.equals(purchase_orders, question.purchase_orders) &&
                Objects.equals(flashcardAsset, question.flashcardAsset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal questions always hash alike.
        return Objects.hash(
                id,
                user_id,
                hlt_user_id,
                response,
                next_question,
                classification,
                current_state,
                purchase_orders,
                flashcardAsset,
                successful
        );
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(user_id);
        parcel.writeInt(hlt_user_id);
        // Parcel has no slot for a JsonElement, so the response is turned into JSON text here and
        // parsed back with Gson in the constructor.
        parcel.writeString(new Gson().toJson(response));
        parcel.writeInt(next_question);
        parcel.writeString(classification);
        // Lists are written with writeList and read back with readList, which needs a class loader
        // to rebuild the State objects.
        parcel.writeList(current_state);
        parcel.writeList(purchase_orders);
        parcel.writeParcelable(flashcardAsset, flags);
        // The boolean is stored as 1 or 0 and read back by comparing with 1.
        parcel.writeInt(successful ? 1 : 0);
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        public Question createFromParcel(Parcel parcel) {
            return new Question(parcel);
        }
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    private Question(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        hlt_user_id = in.readInt();
        response = new Gson().fromJson(in.readString(), JsonElement.class);
        next_question = in.readInt();
        classification = in.readString();
        // readList appends to an existing list, so fresh empty lists are created before reading.
        current_state = new ArrayList<>();
        purchase_orders = new ArrayList<>();
        in.readList(current_state, State.class.getClassLoader());
        in.readList(purchase_orders, Integer.class.getClassLoader());
        // writeParcelable records a null flashcardAsset as null, and this read returns null in
        // that case.
        flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
        successful = in.readInt() == 1;
    }
}
