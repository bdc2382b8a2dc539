/*
 * Models a questionnaire with its id, name, welcome and summary HTML and the user's progress
 * object, all of which Gson maps through @Expose. It also carries client-side question, summary
 * and first name fields. All eight fields take part in equals, hashCode and the parcel. For
 * CREATOR to rebuild an instance, writeToParcel and the private Parcel constructor must visit the
 * fields in the same order.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

@SuppressWarnings("unused")
public class Questionnaire extends Asset {

    @Expose() private int id;
    @Expose() private String name;
    @Expose() private String welcome_html;
    @Expose() private String summary_html;
    @Expose() private QuestionnaireUserState questionnaire_user_state;

    private Question question;
    private String summary;
    private String user_first_name;

    /**
     * Leaves every field at its default, 0 for the id and null for the rest.
     */
    public Questionnaire() {
        Debug.v();
    }

    /**
     * Compares all eight fields, with the nested user state and question compared through their
     * own equals.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Questionnaire other = (Questionnaire) object;
        return id == other.id &&
                Objects.equals(name, other.name) &&
                Objects.equals(welcome_html, other.welcome_html) &&
                Objects.equals(summary_html, other.summary_html) &&
                Objects.equals(questionnaire_user_state, other.questionnaire_user_state) &&
                Objects.equals(question, other.question) &&
                Objects.equals(summary, other.summary) &&
                Objects.equals(user_first_name, other.user_first_name);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Question getQuestion() {
        return question;
    }

    public QuestionnaireUserState getQuestionnaireUserState() {
        return questionnaire_user_state;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummaryHtml() {
        return summary_html;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public String getWelcomeHtml() {
        return welcome_html;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setQuestionnaireUserState(QuestionnaireUserState questionnaire_user_state) {
        this.questionnaire_user_state = questionnaire_user_state;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSummaryHtml(String summary_html) {
        this.summary_html = summary_html;
    }

    public void setUserFirstName(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    public void setWelcomeHtml(String welcome_html) {
        this.welcome_html = welcome_html;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the same eight fields as equals, so equal questionnaires hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                id,
                name,
                welcome_html,
                summary_html,
                questionnaire_user_state,
                question,
                summary,
                user_first_name
        );
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(welcome_html);
        parcel.writeString(summary_html);
        // Nested objects are written with writeParcelable, which records the concrete class so
        // that readParcelable can rebuild it. A null value is written as a null marker and reads
        // back as null.
        parcel.writeParcelable(questionnaire_user_state, flags);
        parcel.writeParcelable(question, flags);
        parcel.writeString(summary);
        parcel.writeString(user_first_name);

    }

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    /**
     * The field order mirrors writeToParcel exactly. Each nested read passes its own class loader
     * so the framework can find the concrete class.
     */
    private Questionnaire(final Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        welcome_html = parcel.readString();
        summary_html = parcel.readString();
        questionnaire_user_state = parcel.readParcelable(QuestionnaireUserState.class.getClassLoader());
        question = parcel.readParcelable(Question.class.getClassLoader());
        summary = parcel.readString();
        user_first_name = parcel.readString();
    }
}
