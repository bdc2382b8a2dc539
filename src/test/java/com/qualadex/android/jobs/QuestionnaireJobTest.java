/*
 * Covers both ways a questionnaire is asked. After sign-up, the onboarding questionnaire opens on
 * sign-in; its answers are checked on the backend through Host.request, and the home countdown and
 * the user's classification must reflect them. A catalog add-on asks its own questionnaire before
 * it is added to the plan. The last test calls QuestionnaireHelper directly to check stepping back
 * through answered questions and parsing stored responses.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.QuestionnaireOnboardingActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.State;
import com.qualadex.android.model.UserAsset;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The onboarding questionnaire after sign-up, and the catalog questionnaire from a catalog page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestionnaireJobTest {

    @Test
    public void onboardingQuestionnaireClassifiesByTheAnswers() throws Exception {
        Host host = new Host();
        DeviceAndViews.online(host);
        String[] account = Host.newAccount("Quinn");
        // The questionnaire still pending, it opens once signed in.
        Activity screen = host.signIn(account[0], account[1]);
        assertTrue(String.valueOf(screen), screen instanceof QuestionnaireOnboardingActivity);
        assertTrue(Host.visibleTexts(screen.getWindow().getDecorView()).toString().contains("Welcome!"));

        host.click(screen, R.id.begin_button);
        host.clickText(screen, "Practising nurse");
        host.click(screen, R.id.btn_next);
        assertTrue(Host.visibleTexts(screen.getWindow().getDecorView()).toString().contains("When is your exam?"));
        // The month argument 8 appears as 09 in the countdown asserted below, so months here are
        // zero-based as in Calendar.
        DeviceAndViews.pickDate(host, screen, 2099, 8, 15);
        host.click(screen, R.id.button_submit);
        assertTrue(DeviceAndViews.webContent(screen, R.id.content_web_view).contains("You're all set."));

        UserAsset user = AssetHelper.loadUser(screen, UserHelper.getActiveUser(screen));
        // The saved state is read back from the backend using the signed-in user's id for both
        // query parameters, with account[0] and the user's authentication token as credentials.
        JSONArray answers = Host.request("GET", "https://backend.example/api/v3/questionnaire/1/questionnaire_user_states?user_id=" + user.getId() + "&hlt_user_id=" + user.getId(),
                new String[]{account[0], user.getAuthenticationToken()}, null).optJSONObject("questionnaire_user_state").optJSONArray("state");
        // There is one entry per answered question: the role and the exam date.
        assertEquals(2, answers.length());
        // A choice answer is stored as a JSON array of the chosen labels, in a single string.
        assertEquals("[\"Practising nurse\"]", answers.optJSONObject(0).optString("response"));

        // The begin button on the final page leaves the questionnaire.
        host.click(screen, R.id.begin_button);
        // The home, under the inbox's important welcome message when the device is new.
        Activity home = host.backToHome();
        assertTrue(String.valueOf(home), home instanceof HomeWidgetActivity);
        // After onboarding, the home must find an active purchase receipt for id 1.
        assertNotNull(AssetHelper.loadPurchaseReceiptActive(home, 1));
        // The exam date given counts down on the home.
        String shown = Host.visibleTexts(home.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Countdown: 09/15/2099"));
        // The answer chose the classification (the seed's questionnaire offers them by their display names).
        assertEquals("nurse", Host.request("GET", "https://sync-service.example/api/v3/user", new String[]{account[0], user.getAuthenticationToken()}, null).getString("classification"));
    }

    @Test
    public void theCatalogAddOnAsksItsOwnQuestionnaireBeforeItIsAdded() {
        Host host = new Host();
        DeviceAndViews.online(host);
        // The catalog widget's add-on (a student's): its page asks its own questionnaire before adding it.
        Activity home = host.signedInHome("Quinn");
        host.clickText(home, "Pharmacology");
        host.clickText(host.top(), "Add to my plan");
        // The confirmation dialog is the most recent one shown, and settle lets the click's work
        // finish before the screen is inspected.
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.button_positive).performClick();
        host.settle();
        Activity screen = host.top();
        assertTrue(String.valueOf(screen), screen instanceof QuestionnaireCatalogActivity);
        host.clickText(screen, "Practising nurse");
        host.click(screen, R.id.btn_next);
        // One answer and "next" end this questionnaire, so its screen is destroyed once the add-on
        // goes through.
        assertTrue(String.valueOf(host.top()), screen.isDestroyed());
        // The add-on's receipt, id 4, must be active once the questionnaire is done.
        assertNotNull(AssetHelper.loadPurchaseReceiptActive(host.top(), 4));
    }

    /** "Previous" steps back through the answered questions: from a question, from the summary, to the welcome. */
    @Test
    public void previousQuestionAndStoredResponses() {
        // The state holds two answered questions in order, 151 then 152.
        Question question = new Question();
        question.setCurrentState(new ArrayList<>(List.of(new State(151, 1, "[\"Nursing student\"]"), new State(152, 2, "2026-12-11"))));
        Questionnaire questionnaire = new Questionnaire();
        questionnaire.setQuestion(question);

        question.setNextQuestion(152);
        // With 152 as the next question, the previous one is the entry before it, 151.
        assertEquals(151, QuestionnaireHelper.getPreviousQuestionId(questionnaire));
        question.setNextQuestion(151);
        // When the next question is the first in the state, there is nothing earlier, so 0 means
        // back to the welcome.
        assertEquals(0, QuestionnaireHelper.getPreviousQuestionId(questionnaire));
        question.setNextQuestion(0);
        // A next question of 0 stands for the summary, and "Previous" from there returns to the
        // last answered question, 152.
        assertEquals(152, QuestionnaireHelper.getPreviousQuestionId(questionnaire));
        question.setCurrentState(null);
        // With no stored state there is nothing to step back to, so the result is again 0.
        assertEquals(0, QuestionnaireHelper.getPreviousQuestionId(questionnaire));

        // A stored response is a JSON list of the answers chosen, or the one answer as it was given.
        assertEquals(List.of("Nursing student", "Practising nurse"), QuestionnaireHelper.getResponses("[\"Nursing student\",\"Practising nurse\"]"));
        // A response that is not a JSON list comes back as a single-element list holding the raw
        // text.
        assertEquals(List.of("2026-12-11"), QuestionnaireHelper.getResponses("2026-12-11"));
        // A null response gives an empty list rather than throwing.
        assertEquals(List.of(), QuestionnaireHelper.getResponses((String) null));
    }
}
