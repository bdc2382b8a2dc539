/*
 * Produces the next state of a questionnaire flow on a background thread. The constructor takes
 * the starting Questionnaire from the loader args, else from the navigation item's extra bundle,
 * else builds one from the item's resource id filled with the active user's data. loadInBackground
 * then steps back or forward, finalizing when moving forward leaves no question available; a
 * welcome screen is returned unchanged when the flow includes one. onStartLoading is not
 * overridden, and the base Loader's version does nothing, so a load runs only when forceLoad is
 * called.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * Returns a {@link Questionnaire}.
 */
public class QuestionnaireLoader extends AsyncTaskLoader<Questionnaire> {

    // Loader argument keys.
    public static final String ARGS_QUESTIONNAIRE = "args_questionnaire";
    public static final String ARGS_QUESTIONNAIRE_GO_BACK = "args_questionnaire_go_back";
    public static final String ARGS_INCLUDES_WELCOME = "args_includes_welcome";
    public static final String ARGS_CATALOG_PAGE = "args_catalog_page";

    // Loader arguments.
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Replaced by each load's result, so repeated loads continue from the last returned state.
     */
    private Questionnaire mQuestionnaire; // optional
    /**
     * Chooses the direction of the step; false moves forward and can trigger finalization.
     */
    private boolean bGoBack;
    private boolean bIncludesWelcome;
    private CatalogPageAsset mCatalogPageAsset;
    private String mType;

    public QuestionnaireLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);

        mNavigationItemAsset = navigationItemAsset;

        // Handle loader arguments.
        if (args != null) {
            mQuestionnaire = args.getParcelable(ARGS_QUESTIONNAIRE);
            bGoBack = args.getBoolean(ARGS_QUESTIONNAIRE_GO_BACK);
            bIncludesWelcome = args.getBoolean(ARGS_INCLUDES_WELCOME);
            mCatalogPageAsset = args.getParcelable(ARGS_CATALOG_PAGE);
            // mType is read only when args is non-null; otherwise it stays null and is passed as
            // null to finalizeQuestionnaire.
            mType = mNavigationItemAsset.getExtraBundle().getString("key_type");
        }

        // Check for defaults.
        if (mQuestionnaire == null) {
            // This fallback applies both when args is null and when args held no questionnaire.
            mQuestionnaire = mNavigationItemAsset.getExtraBundle().getParcelable("args_extra_bundle_questionnaire");
            if (mQuestionnaire == null) {
                mQuestionnaire = new Questionnaire();
                mQuestionnaire.setId(mNavigationItemAsset.getResourceId());
                // mCatalogPageAsset is null here when no args were given.
                QuestionnaireHelper.setupQuestionnaireWithUserData(
                        context,
                        mQuestionnaire,
                        AssetHelper.loadUser(context, UserHelper.getActiveUser(context)),
                        mCatalogPageAsset
                );
            }
        }

        Debug.v("type: %s, goBack: %b, bIncludesWelcome: %b, questionnaire: %s, mCatalogPageAsset: %s", mType, bGoBack, bIncludesWelcome, mQuestionnaire, mCatalogPageAsset);
    }

    @Override
    public Questionnaire loadInBackground() {
        Debug.v();

        // Get needed data.
        Context context = getContext();

        // Load the next or previous question.
        if (!bIncludesWelcome || !QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            // Skipped only when the flow includes a welcome screen and the questionnaire currently
            // is on it.
            Debug.v("Loading question data..");
            if (bGoBack) {
                mQuestionnaire = QuestionnaireHelper.getPreviousQuestion(context, mQuestionnaire);
            } else {
                mQuestionnaire = QuestionnaireHelper.getNextQuestion(context, mQuestionnaire);
                // Finalization happens only on forward steps; stepping back never finalizes.
                if (!QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
                    mQuestionnaire = QuestionnaireHelper.finalizeQuestionnaire(context, mQuestionnaire, mType, mCatalogPageAsset);
                }
            }
        }

        // Return the data.
        Debug.v("questionnaire: %s", mQuestionnaire);
        return mQuestionnaire;
    }
}
