/*
 * Shows a single date question: the question text, a tappable field that opens a DatePickerDialog,
 * and a submit button. A local Calendar made in onCreateView is shared by two listeners. The
 * dialog's submit listener writes the picked day, month and year into it and shows it in the
 * field. The submit button formats it as ISO 8601 and passes that string to onStartNextQuestion.
 * The first answer's date format decides how the field text is rendered and which spinner fields
 * the dialog hides. With no question, only the layout is inflated.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.text.DateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireDatePickerFragment extends QuestionnaireBaseFragment {
    // Views
    private Button mSubmit;
    private TextView mDateInput;

    // Data
    private DatePickerDialog mDatePickerDialog;
    /**
     * Taken from the questionnaire's question in onCreate; when it is null, onCreateView wires no
     * views, so mSubmit stays null too.
     */
    private FlashcardAsset mFlashcardAsset;

    // *********************************************************************************************
    // region Newer Instance Methods
    // *********************************************************************************************

    public static QuestionnaireDatePickerFragment newInstance(@NonNull NavigationItemAsset asset) {
        Debug.v();

        Bundle args = new Bundle();
        // Passing the asset as arguments rather than through a constructor lets Android restore it
        // when it recreates the fragment.
        args.putParcelable("key_navigation_item_asset", asset);
        QuestionnaireDatePickerFragment fragment = new QuestionnaireDatePickerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // endregion

    // *********************************************************************************************
    // region Fragment Methods
    // *********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mQuestionnaire.getQuestion() != null) {
            mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_questionnaire_date_picker, container, false);

        if (mFlashcardAsset != null) {
            // Captured by both listeners below; until a date is picked it holds the moment the
            // view was created.
            Calendar calendar = Calendar.getInstance();
            // Only the first answer's format is consulted; when it is null, the field uses the
            // locale's default date format and all three spinner fields stay visible.
            String dateFormat = mFlashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();

            // Question
            ContentSmartView question = mView.findViewById(R.id.question);
            question.setTextFontWeight(getResources().getInteger(R.integer.font_weight_bold), true);
            question.setContent(null, mFlashcardAsset.getQuestion());

            mDateInput = mView.findViewById(R.id.date_input);
            // The lambda reads mDatePickerDialog at click time, so it works even though the dialog
            // is created a few lines below.
            mDateInput.setOnClickListener(v -> mDatePickerDialog.show());

            mSubmit = mView.findViewById(R.id.button_submit);
            mSubmit.setSelected(true);
            mSubmit.setOnClickListener(v -> {
                if (mQuestionnaireCallbacks != null) {
                    // Sends whatever the shared calendar holds at the moment of the click,
                    // formatted by Utils.
                    String answer = Utils.formatCalendarAsISO8601(calendar, false, true);
                    mQuestionnaireCallbacks.onStartNextQuestion(answer);
                }
            });

            mDatePickerDialog = new DatePickerDialog(mContext);
            mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
                try {
                    Debug.v("Selected date: Day: %s; Month: %s; Year: %s",
                            mDatePickerDialog.getDayOfMonth(), mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());

                    // Calendar.set(year, month, day) keeps the existing time-of-day fields, and
                    // the month is passed through unchanged, where Calendar treats it as
                    // zero-based (0 is January).
                    calendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), mDatePickerDialog.getDayOfMonth());
                    // The field text follows the answer's pattern, so a pattern such as "MMMM
                    // yyyy" shows only the month name and year even though a full date is stored.
                    mDateInput.setText(dateFormat != null
                            ? DateFormatUtils.format(calendar, dateFormat)
                            : DateFormat.getDateInstance().format(calendar.getTime()));
                    // The button is enabled only after a picked date has been applied and shown
                    // without error.
                    mSubmit.setEnabled(true);

                } catch (Exception e) {
                    // A bad pattern from the answer makes DateFormatUtils.format throw; it is
                    // caught here, so the user gets a generic error toast instead of a crash.
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            });

            // Hiding is a plain case-sensitive substring test on pattern letters: "MM/dd" hides
            // the year spinner, "yyyy" hides month and day, and a lowercase "m" (minutes) does not
            // keep the month spinner.
            if (dateFormat != null) {
                if (!dateFormat.contains("y")) {
                    mDatePickerDialog.hideSpinnerField("year");
                }
                if (!dateFormat.contains("M")) {
                    mDatePickerDialog.hideSpinnerField("month");
                }
                if (!dateFormat.contains("d")) {
                    mDatePickerDialog.hideSpinnerField("day");
                }
            }
        }

        return mView;
    }

    // endregion Fragment Methods

    // *********************************************************************************************
    // region Questionnaire Methods
    // *********************************************************************************************

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        if (mSubmit != null) {
            // Blocks taps while loading without touching the enabled state that the picker set.
            mSubmit.setClickable(!isLoading);
        }
    }

    // endregion Questionnaire Methods
}
