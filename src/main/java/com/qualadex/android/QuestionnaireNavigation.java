package com.qualadex.android;

import androidx.annotation.Nullable;

/**
 * Implemented by the questionnaire fragments to show or hide their loading state.
 */
public interface QuestionnaireNavigation {

    void updateLoadingUi(boolean isLoading, @Nullable String message);
}
