/*
 * Questionnaire screen with the catalog layout that turns off the window title before the base
 * activity sets up; everything else comes from BaseQuestionnaireActivity.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.Window;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class QuestionnaireCatalogActivity extends BaseQuestionnaireActivity {

    public static final String BUNDLE_EXTRA_ANALYTICS_PROPERTIES = "bundle_extra_analytics_properties";

    @Override
    public int getContentView() {
        return R.layout.activity_questionnaire_catalog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before super.onCreate, because window features must be requested before
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Debug.v();
    }
}
