package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Callbacks from the questionnaire fragments to the hosting questionnaire activity.
 */
public interface QuestionnaireCallbacks {

    void onFinishQuestionnaire(boolean completed);

    void onStartNextQuestion();

    void onStartNextQuestion(@NonNull String response);

    void onStartNextQuestion(@NonNull ArrayList<String> responses);

    void onStartPreviousQuestion(boolean wasSummaryScreen);
}
