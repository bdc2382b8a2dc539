package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.QuestionnaireUserState;
import com.qualadex.android.model.questionnaire.State;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserClassification;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;
import com.localytics.androidx.Localytics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Helper methods for Questionnaires.
 *
 * Note: Responses under question objects and state objects will be in JSON format. If there are
 * multiple responses to a given question, an array of strings will be delivered. If a single
 * response, a single string will be delivered.
 */
public class QuestionnaireHelper {

    // Endpoint constants.
    private static final String QUESTIONNAIRES_ENDPOINT = "/questionnaires";
    private static final String QUESTIONNAIRES_ID_ENDPOINT = "/questionnaires/%1$s"; // Format using "questionnaire_id".
    private static final String QUESTIONNAIRE_STATES_ENDPOINT = "/questionnaire/%1$s/questionnaire_user_states?user_id=%2$s&hlt_user_id=%3$s"; // Format using "questionnaire_id", "user_id", "hlt_user_id".

    /**
     * This answer placeholder is replaced by answers when generating the questionnaire completion
     * summary.
     */
    private static final String QUESTIONNAIRE_ANSWER_PLACEHOLDER = "\\{answer\\}";

    /**
     * Creates and saves a free purchase receipt for the given purchase order id and schedules a
     * user sync. This is used when the user completes an onboarding, transition, or add-on
     * questionnaire.
     *
     * @param context         The application context.
     * @param purchaseOrderId The purchase order id.
     */
    private static void createAndSavePurchaseReceipt(@NonNull Context context, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);
        PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset();
        purchaseReceipt.setPurchaseOrderId(purchaseOrderId);
        // No store receipt exists for a free grant, so each call fills the platform receipt field
        // with a new random UUID.
        purchaseReceipt.setPlatformReceipt(UUID.randomUUID().toString());
        purchaseReceipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_unknown));
        purchaseReceipt.setPurchasedAt(System.currentTimeMillis());

        // Save changes to the database and schedule a user sync.
        AssetHelper.saveState(context, purchaseReceipt);
        // Scheduled after the save so the upload work can find the new receipt.
        SyncUserService.schedule(context, SyncUserService.WorkType.UPLOAD_PURCHASE_RECEIPTS);
    }

    /**
     * Create a string using the given rationale template. Any answer placeholders {answer} will
     * be replaced by the given answer to create a new string. The new string is then appended to
     * the given String builder.
     *
     * @param summaryBuilder The builder for the final summary string.
     * @param rationale      The rationale of an answer.
     * @param answer         The answer to a question.
     */
    private static void createFormattedAnswerLine(@NonNull StringBuilder summaryBuilder, @NonNull String rationale, @NonNull String answer) {
        // The placeholder constant is a regular expression, so its braces are escaped.
        // quoteReplacement keeps any "$" or "\" in the answer literal. For example, rationale "You
        // paid {answer}" with answer "$5" gives "You paid $5". Without quoting, "$5" would be read
        // as a group reference and fail.
        String formattedAnswer = rationale.replaceAll(QUESTIONNAIRE_ANSWER_PLACEHOLDER, java.util.regex.Matcher.quoteReplacement(answer));
        summaryBuilder.append(formattedAnswer);
    }

    /**
     * Creates a free purchase receipt that can be used locally to activate the entitlement for the
     * user's new classification if it's a free entitlement.
     */
    @WorkerThread
    public static void createFreeClassificationPurchaseReceipt(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("Creating free purchase receipt");

        PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrderFree(context.getContentResolver(), userAsset);
        Debug.v("purchaseOrder: %s", purchaseOrderAsset);

        // A receipt is only created when a free order exists for the user and names a
        // classification. Otherwise nothing is saved or synced.
        if (purchaseOrderAsset != null && !TextUtils.isEmpty(purchaseOrderAsset.getUserClassification())) {
            createAndSavePurchaseReceipt(context, purchaseOrderAsset.getId());
        }
    }

    /**
     * Create a questionnaire completion summary from user answers.
     *
     * @param questionnaireUserState A parcelable object containing user states and collected
     *                               answers.
     *
     * @return A string containing the questionnaire summary based on user answers.
     */
    @NonNull
    @WorkerThread
    private static String createQuestionnaireSummary(@NonNull Context context, @Nullable QuestionnaireUserState questionnaireUserState) {
        Debug.v("questionnaireUserState: %s", questionnaireUserState);

        // An array list containing individual response strings.
        ArrayList<String> responses;

        // Answer that will include flashcard objects.
        StringBuilder summaryStringBuilder = new StringBuilder();

        // A null user state or null state list yields an empty summary, never null.
        if (questionnaireUserState != null) {
            ArrayList<State> states = questionnaireUserState.getState();
            if (states != null) {
                for (State state : states) {
                    Debug.v("state: %s", state);

                    // Load the flashcard asset for a given question.
                    FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, state.getQuestionId(), 0, false, false, false, false);
                    // States whose question has no local flashcard contribute nothing to the
                    // summary.
                    if (flashcardAsset != null) {
                        // The user responses can be a single string or array list of strings.
                        responses = getResponses(state.getResponse());
                        Debug.v("responses: %s", responses);

                        // Create questionnaire completion summary text.
                        String questionRationale = flashcardAsset.getRationale();
                        if (!TextUtils.isEmpty(questionRationale)) {
                            // The question-level rationale receives all responses joined with
                            // commas, so ["Israel","Ireland"] becomes "Israel,Ireland". For a date
                            // question, the joined string only parses as a date when there is a
                            // single response.
                            createFormattedAnswerLine(summaryStringBuilder, questionRationale, formatDateResponse(flashcardAsset, TextUtils.join(",", responses)));
                        }

                        ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
                        // Each response adds the rationale of every answer whose text matches it,
                        // ignoring case, so a repeated response adds its line twice. Lines are
                        // appended with no separator, so any spacing must come from the rationale
                        // templates.
                        for (String response : responses) {
                            Debug.v("response: %s", response);
                            for (AnswerAsset answerAsset : answers) {

                                // Grab answer text and rationale.
                                String answerRationale = answerAsset.getRawRationale();
                                String answerText = answerAsset.getText();
                                if (!TextUtils.isEmpty(answerRationale) && !TextUtils.isEmpty(answerText) && answerText.equalsIgnoreCase(response)) {
                                    createFormattedAnswerLine(summaryStringBuilder, answerRationale, formatDateResponse(flashcardAsset, response));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Convert summary text to string.
        String summary = summaryStringBuilder.toString();
        Debug.v("summary: %s", summary);
        return summary;
    }

    /**
     * Creates a JSON element that contains the passed in key along with a JSON element. This is
     * useful for repeatedly serializing/deserializing data (User State, Question) but only want to
     * respond with certain pieces of the JSON object.
     *
     * @param key         The JSON string key for the given element.
     * @param jsonElement A JSON object.
     *
     * @return A JSON object prepared with the given key and JSON object.
     */
    @NonNull
    public static JsonElement createResponseJsonElement(@NonNull String key, @Nullable JsonElement jsonElement) {
        JsonObject jsonObject = new JsonObject();
        // Gson stores a null element as JSON null, giving {"key": null}.
        jsonObject.add(key, jsonElement);
        return jsonObject;
    }

    /**
     * Re-downloads the user state from the web service.
     */
    public static void downloadUserOnlyData(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("Re-downloading user data from the api");
        SyncUtils.downloadStates(context, userAsset, UserAsset.class);
    }

    /**
     * Re-downloads the user, user profile and purchase receipt states from the web service.
     */
    public static void downloadUserRelatedData(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("Re-downloading user data from the api");
        SyncUtils.downloadStates(context, userAsset, UserAsset.class);
        SyncUtils.downloadStates(context, userAsset, UserProfileState.class);
        SyncUtils.downloadStates(context, userAsset, PurchaseReceiptAsset.class);
    }

    /**
     * Once a questionnaire is completed, the user's new classification is extracted, along with any
     * applicable purchase order ids from the final question. Also, in the case of a transition
     * questionnaire, the {@link TransitionHelper} is finalized with the previous classification.
     *
     * @param questionnaire The questionnaire used to hold the Question object delivered from the
     *                      server.
     * @param type          The questionnaire type passed from an argument bundle.
     * @param catalogPage   If the user is completing a add-on questionnaire, the questionnaire
     *                      object holds a reference to the catalog page asset corresponding to
     *                      the user's purchase intent.
     *
     * @return A questionnaire object with the last and final question in the series.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire finalizeQuestionnaire(@NonNull Context context, @NonNull Questionnaire questionnaire, @NonNull String type, @Nullable CatalogPageAsset catalogPage) {
        Debug.v("type: %s", type);

        // Extract the new classification from the last question.
        Question question = questionnaire.getQuestion();

        // Load the user before changing his classification.
        UserAsset userAsset = AssetHelper.loadUser(context, question.getHltUserId());
        Debug.v("userAsset: %s", userAsset);

        // The last question only holds a classification if some server response in the series sent
        // a non-empty one.
        String classification = question.getClassification();
        Debug.v("classification: %s", classification);

        if (userAsset != null) {
            // Captured before updateUserClassification and the downloads below, because the
            // transition setup needs the classification the user had before this questionnaire.
            String previousUserClassification = userAsset.getClassification();
            Debug.v("previousClassification: %s", previousUserClassification);

            // The update request runs synchronously, so it finishes before the downloads below are
            // started.
            if (!TextUtils.isEmpty(classification)) {
                // This call maps to the user show web service endpoint which updates the user's classification.
                QuestionnaireHelper.updateUserClassification(context, userAsset, classification);
            }

            // Download states for the user and user profile.
            downloadUserRelatedData(context, userAsset);

            boolean completionSuccessful = questionnaire.getQuestion().getSuccessful();
            Debug.v("successful: %b", completionSuccessful);
            // Unknown types skip all type-specific work and build no summary. "Catalog" also
            // builds no summary, unlike the other two types.
            switch (type) {
                case "Transition":
                    Debug.v("User completed transition questionnaire");
                    if (completionSuccessful) {
                        // If the user successfully completes a questionnaire, a free purchase
                        // receipt is created which will be synced to the web service on the next
                        // successful server sync.
                        createFreeClassificationPurchaseReceipt(context, userAsset);
                        // Make sure we process all purchase orders regardless of sync state.
                        processPurchaserOrders(context, question.getPurchaseOrders());
                        // Setup transition for user receiving new purchase order.
                        TransitionHelper.getInstance(context).finalizeQuestionnaire(previousUserClassification);

                        ChecklistHelper.createNewClassificationChecklistState(context, "Transition");
                    }

                    updateStateAndSummaryPage(context, questionnaire, question);
                    break;

                case "Onboarding":
                    Debug.v("User completed onboarding questionnaire");
                    if (completionSuccessful) {
                        // If the user successfully completes a questionnaire, a free purchase
                        // receipt is created which will be synced to the web service on the next
                        // successful server sync.
                        createFreeClassificationPurchaseReceipt(context, userAsset);
                        // Make sure we process all purchase orders regardless of sync state.
                        processPurchaserOrders(context, question.getPurchaseOrders());
                        // Let's ensure our rate limiter caught up with the authorized organization
                        // after onboarding.
                        RateLimitHelper.getInstance(context).initUserSession(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)));
                    }

                    updateStateAndSummaryPage(context, questionnaire, question);
                    break;

                case "Catalog":
                    Debug.v("User completed catalog questionnaire");
                    // Without the catalog page nothing is granted, including the purchase orders
                    // listed on the question.
                    if (completionSuccessful && catalogPage != null) {
                        Debug.v("Creating free purchase order");
                        BaseAsset purchaseOrder = AssetHelper.loadPurchaseOrderCatalogFree(context, catalogPage.getPurchaseOrderId());
                        Debug.v("purchaseOrder: %s", purchaseOrder);

                        if (purchaseOrder != null) {
                            createAndSavePurchaseReceipt(context, purchaseOrder.getId());
                        }

                        // Make sure we process all purchase orders regardless of sync state.
                        processPurchaserOrders(context, question.getPurchaseOrders());
                        ChecklistHelper.createNewClassificationChecklistState(context, "AddOn");
                    }
                    break;
            }

            // Runs for every type, after the type-specific receipts are created. The empty map
            // clears previously identified attributes.
            if (completionSuccessful) {
                // Re-download user data.
                downloadUserOnlyData(context, userAsset);

                // Reset the identify attributes in analytics.
                Analytics.getInstance().identify(new HashMap<>());
            }
        }

        return questionnaire;
    }

    /**
     * Formats date response
     * @param flashcardAsset    flashcard asset
     * @param response          question response
     * @return formatted response
     */
    private static String formatDateResponse(@NonNull FlashcardAsset flashcardAsset, String response) {
        Debug.v(flashcardAsset.getQuestionType());
        if ("Date Picker".equals(flashcardAsset.getQuestionType())) {
            // Date Picker questions are expected to carry the date format on their first answer. A
            // missing format or an unparseable date returns the response unchanged. Otherwise the
            // ISO 8601 value is rendered with that pattern.
            String dateFormat = flashcardAsset.getAnswers().get(0).getAnswerAsDateFormat();
            if (dateFormat != null) {
                Calendar date = Utils.parseISO8601StringAsCalendar(response);
                if (date != null) {
                    return DateFormatUtils.format(date, dateFormat);
                }
            }
        }
        return response;
    }

    /**
     * Posts the current question to the server and loads the next question it delivers.
     *
     * @param questionnaire The questionnaire used to hold the Question object delivered from the
     *                      server.
     *
     * @return A questionnaire object with the next question set.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getNextQuestion(@NonNull Context context, @NonNull Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        Question question = questionnaire.getQuestion();
        // These fields are reset before serializing so values from the previous round are not
        // posted back. A failed request therefore leaves the next question at 0 with no flashcard,
        // and isQuestionAvailable returns false.
        question.setNextQuestion(0);
        question.setFlashcardAsset(null);
        question.setSuccessful(false);

        String jsonString = AssetFactory.createJsonFromAsset(question);
        Debug.v("jsonString: %s", jsonString);

        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setRequestBody(jsonString)
                .setUrl("https://backend.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        boolean successful = response.successful;
        Debug.v("successful: %b", successful);
        question.setSuccessful(successful);
        if (successful) {
            Question responseQuestion = AssetFactory.createAssetFromResponse(Question.class, response.content);
            Debug.v("responseQuestion: %s", responseQuestion);

            if (responseQuestion != null) {
                int nextQuestionId = responseQuestion.getNextQuestion();

                String classification = responseQuestion.getClassification();
                // Classification and purchase orders are only overwritten when the server sends
                // them, so values from an earlier answer survive later responses that omit them.
                // The state list, by contrast, is always replaced, even with null.
                if (!TextUtils.isEmpty(classification)) {
                    question.setClassification(classification);
                }

                ArrayList<State> currentState = responseQuestion.getCurrentState();
                question.setCurrentState(currentState);

                ArrayList<Integer> purchaseOrders = responseQuestion.getPurchaseOrders();
                if (purchaseOrders != null && !purchaseOrders.isEmpty()) {
                    question.setPurchaseOrders(purchaseOrders);
                }

                // Runs even when the next id is 0, which loads the flashcard for id 0 and makes
                // isQuestionAvailable return false.
                setQuestionData(context, questionnaire, nextQuestionId);
            }
        }

        Debug.v("questionnaire: %s", questionnaire);
        return questionnaire;
    }

    /**
     * Attempts to load the previously viewed question using the given questionnaire state list.
     *
     * @param questionnaire The questionnaire used to hold the Question object.
     *
     * @return A questionnaire object with the previous question set.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getPreviousQuestion(@NonNull Context context, @NonNull Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        // Retrieve the previous question id from the current state list.
        int questionId = getPreviousQuestionId(questionnaire);
        Debug.v("previousQuestionId: %d", questionId);
        // Clearing the state list here makes isWelcomeScreen true afterwards, since it needs both
        // a zero question id and an empty state list.
        if (questionId == 0) { // Set current state to null in the welcome case.
            questionnaire.getQuestion().setCurrentState(null);
        }

        setQuestionData(context, questionnaire, questionId);
        Debug.v("questionnaire: %s", questionnaire);
        return questionnaire;
    }

    /**
     * Looks through the list of question states and returns the next previous question id
     * depending on the current state of the questionnaire.
     *
     * @param questionnaire The questionnaire currently in-use with the most recent question and
     *                      its current state list.
     *
     * @return The previous question id based on the current questionnaire state. Returns 0 in
     * the welcome case or when no previous question is found.
     */
    public static int getPreviousQuestionId(@NonNull Questionnaire questionnaire) {
        Debug.v();
        Question question = questionnaire.getQuestion();

        // Get the last answered question's id.
        int currentQuestionId = question.getNextQuestion();
        Debug.v("nextQuestionId: %d", currentQuestionId);

        // Go through question states and return the one prior to the current question id. Without
        // a current question, the last state is used.
        ArrayList<State> currentState = question.getCurrentState();
        // For states with question ids [3, 7, 9]: a current id of 9 gives index 1 and returns 7. A
        // current id of 3 gives index -1 and returns 0, the welcome id. A current id of 0, or one
        // not in the list, keeps the last index and returns 9. A null list returns 0.
        int index = 0; // Welcome case.
        if (currentState != null) {
            index = currentState.size() - 1;
            if (currentQuestionId > 0) { // Not the welcome case.
                for (int i = 0; i < currentState.size(); i++) { // Go through questions in the current list of question states.
                    if (currentQuestionId == currentState.get(i).getQuestionId()) {
                        // Found the current question, now step back to the previous question.
                        index = i - 1;
                        break;
                    }
                }
            }
        }
        Debug.v("questionIndex: %d", index);

        int previousQuestionId = 0;
        // This bounds check turns index -1 into the welcome id 0. Index -1 comes from the first
        // question, or from an empty list where size - 1 is -1.
        if (currentState != null && index >= 0 && currentState.size() > index) {
            State state = currentState.get(index);
            previousQuestionId = state.getQuestionId();
        }
        Debug.v("previousQuestionId: %d", previousQuestionId);
        return previousQuestionId;
    }

    /**
     * Attempts to ensure that a questionnaire can be surfaced for the user handling previous
     * completions, and pre-checks for availability of a questionnaire for onboarding. If conditions
     * are met for onboarding, a navigation item will be returned on which the user will be taken to
     * the starting questionnaire screen.
     *
     * @param userAsset The current user.
     *
     * @return If conditions are met for showing a questionnaire screen, a navigation item asset is
     * created and checked by the caller. If valid (not null), the navigation activity may launch the
     * questionnaire activity.
     *
     * @see #getQuestionnaireNavigationItem(Context, UserAsset, CatalogPageAsset)
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        return getQuestionnaireNavigationItem(context, userAsset, null);
    }

    /**
     * Gets local questionnaire state list.
     *
     * @param context         The application context.
     * @param questionId      The question id.
     * @param hltUserId       The user id.
     *
     * @return An array of responses.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int hltUserId, int questionId) {
        return getQuestionnaireStateLocalResponses(context, hltUserId, null, questionId);
    }

    /**
     * Fetches all local questionnaire states for the given user and questionnaire.
     *
     * @param context         The application context.
     * @param hltUserId The hlt user id.
     * @param questionnaireId The questionnaire id.
     *
     * @return An array list of local states.
     */
    @NonNull
    public static ArrayList<State> getQuestionnaireStatesLocal(@NonNull Context context, int hltUserId, @NonNull String questionnaireId) {
        ArrayList<State> questionnaireStates = new ArrayList<>();

        Uri stateUri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        Cursor stateCursor = context.getContentResolver().query(stateUri, null, null, null, null);
        if (stateCursor != null) {
            while (stateCursor.moveToNext()) {
                State state = new State(stateCursor);
                questionnaireStates.add(state);
            }
            stateCursor.close();
        }

        return questionnaireStates;
    }

    /**
     * Loads a {@link QuestionnaireUserState} object holding all previously answered question
     * responses.
     *
     * @param questionnaireId The questionnaire id used to load a state object from the server.
     * @param userId          The given user id.
     *
     * @return A {@code QuestionnaireUserState} object holding user responses parsed from the
     * server response. If the request could not be completed successfully, null is returned.
     */
    @Nullable
    private static QuestionnaireUserState getQuestionnaireUserState(@NonNull Context context, @NonNull String questionnaireId, @NonNull String userId) {
        Debug.v("questionnaireId: %s, userId: %s", questionnaireId, userId);
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUrl("https://backend.example/api/v3" + String.format(Locale.getDefault(), QUESTIONNAIRE_STATES_ENDPOINT, questionnaireId, userId, userId))
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        QuestionnaireUserState questionnaireUserState = null;
        if (response.successful) {
            Questionnaire questionnaire = AssetFactory.createAssetFromResponse(Questionnaire.class, response.content);
            Debug.v("responseQuestionnaire: %s", questionnaire);
            if (questionnaire != null) {
                questionnaireUserState = questionnaire.getQuestionnaireUserState();
            }
        }

        Debug.v("questionnaireUserState: %s", questionnaireUserState);
        return questionnaireUserState;
    }

    /**
     * Returns the question responses assigned to a given questionnaire state string.
     * Handles JSON array strings and returns a list of responses.
     *
     * @param response The questionnaire state response with a JSON formatted string. Could be
     *                 a JSON array such as [Israel, Ireland], or a simple string such as Male.
     *
     * @return A list of questionnaire responses.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable String response) {
        Debug.v("response: %s", response);

        ArrayList<String> responses = new ArrayList<>();

        // A null response gives an empty list, but an empty string gives a list holding one empty
        // string.
        if (response != null) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<String>>() {}.getType();
                    // Plain text such as "Male" is not a JSON array, so Gson throws and the catch
                    // keeps the raw string as the only response. A JSON array such as
                    // ["Israel","Ireland"] becomes two entries.
                    responses = gson.fromJson(response, type);
                } catch (Exception e) {
                    responses.add(response);
                }
            } else {
                responses.add(response);
            }
        }

        Debug.v("responses: %s", responses);
        return responses;
    }

    /**
     * Checks if the questionnaire is currently on a question screen.
     *
     * @param questionnaire The questionnaire currently in-use.
     *
     * @return True if the questionnaire is currently on a question screen. Otherwise,
     * return false.
     */
    public static boolean isQuestionAvailable(@Nullable Questionnaire questionnaire) {
        boolean isQuestionAvailable = false;
        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            if (question != null) {
                // Any positive next question id means a question screen. An id of 0 covers the
                // welcome screen and any post that returned no next question.
                isQuestionAvailable = question.getNextQuestion() > 0;
            }
        }
        Debug.v("isQuestionAvailable: %b", isQuestionAvailable);
        return isQuestionAvailable;
    }

    /**
     * Checks if the questionnaire is currently on the welcome screen.
     *
     * @param questionnaire The questionnaire currently in-use.
     *
     * @return True if the questionnaire is currently on the welcome screen. Otherwise,
     * return false.
     */
    public static boolean isWelcomeScreen(@Nullable Questionnaire questionnaire) {
        Debug.v();
        boolean isWelcomeScreen = false;
        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            ArrayList<State> currentState = question.getCurrentState();
            isWelcomeScreen = question.getNextQuestion() == 0 && CollectionUtils.isEmpty(currentState);
        }
        Debug.v("isWelcomeScreen: %b", isWelcomeScreen);
        return isWelcomeScreen;
    }

    /**
     * Processes purchase order ids by creating a free purchase receipt for each id that does not
     * already have an active purchase receipt attached to it.
     *
     * @param purchaseOrders The list of purchase orders.
     */
    private static void processPurchaserOrders(@NonNull Context context, @Nullable ArrayList<Integer> purchaseOrders) {
        Debug.v("purchaseOrders: %s", purchaseOrders);
        if (purchaseOrders != null && !purchaseOrders.isEmpty()) {
            for (Integer purchaseOrderId : purchaseOrders) {
                if (purchaseOrderId != null) {
                    // Only handle cases where we don't have an active receipt locally.
                    PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptActive(context, purchaseOrderId);
                    Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
                    // Only orders without an active local receipt get a new one. Null ids and a
                    // null or empty list are ignored.
                    if (purchaseReceiptAsset == null) {
                        createAndSavePurchaseReceipt(context, purchaseOrderId);
                    }
                }
            }
        }
    }

    /**
     * Replaces the previous local questionnaire state list with the given state list.
     *
     * @param context     The application context.
     * @param hltUserId   The user id.
     * @param questionnaireId The questionnaire id.
     * @param states          The new state list.
     */
    public static void saveQuestionnaireStatesLocal(@NonNull Context context, int hltUserId, @NonNull String questionnaireId, @Nullable ArrayList<State> states) {
        Debug.v("hlt_user_id: %d, questionnaire_id: %s, states: %s", hltUserId, questionnaireId, states);

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        Uri stateUri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        // The delete is added first so it does not remove the inserts that follow. With null
        // states, the batch only clears the stored list.
        batch.add(ContentProviderOperation.newDelete(stateUri).build());
        if (states != null) {
            for (State state : states) {
                ContentValues hltValues = new ContentValues();
                hltValues.put("question_id", state.getQuestionId());
                hltValues.put("timestamp", state.getTimestamp());
                hltValues.put("response", state.getResponse());
                hltValues.put("hlt_user_id", hltUserId);
                hltValues.put("questionnaire_id", questionnaireId);

                batch.add(ContentProviderOperation.newInsert(stateUri).withValues(hltValues).build());
            }
        }

        // Failures are only logged, so callers get no signal when the local states were not
        // replaced.
        try {
            // This authority must match the provider serving the QuestionnaireState URIs, or the
            // batch is not applied.
            context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", batch);
        } catch (Exception e) {
            Debug.v(e);
        }
    }

    /**
     * Sets the next question id on the questionnaire's question and loads its flashcard asset.
     *
     * @param questionnaire The questionnaire used to hold the Question object delivered from the
     *                      server.
     * @param questionId    The next question id.
     */
    private static void setQuestionData(Context context, Questionnaire questionnaire, int questionId) {
        Debug.v("questionId: %d", questionId);
        Question question = questionnaire.getQuestion();
        question.setNextQuestion(questionId);

        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, questionId, 0, false, false, false, false);
        question.setFlashcardAsset(flashcardAsset);
    }

    /**
     * The main questionnaire initialization method used to return to the questionnaire home
     * screen where all user save data is loaded. Also, initializes certain settings pertaining
     * to first-time questionnaire use.
     *
     * @param questionnaire    The questionnaire used as a container holding all data needed to
     *                         load questions from the server.
     * @param userAsset        The encapsulated local user.
     * @param catalogPageAsset If the questionnaire is for an add-on, this object holds
     *                         references to the various objects relating to the user's add-on
     *                         intent.
     */
    @WorkerThread
    public static void setupQuestionnaireWithUserData(@NonNull Context context, @Nullable Questionnaire questionnaire, @Nullable UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();

        // If there are no questionnaire states for the given user and questionnaire, the id 0 is
        // returned for the welcome screen. Otherwise, an id > 0 is returned, which delivers the next
        // question.
        if (questionnaire != null && userAsset != null) {
            Question question = new Question();
            // The question carries the questionnaire id as its own id. updateStateAndSummaryPage
            // later passes question.getId() as the questionnaire id, so the two must stay equal.
            question.setId(String.valueOf(questionnaire.getId()));

            String firstName = userAsset.getFirstName();
            int hltUserIdInt = userAsset.getId();

            QuestionnaireUserState questionnaireUserState = null;
            // Add-on questionnaires skip the server state fetch. They always start from the
            // welcome screen, and shouldDisplayQuestionnaire returns true for them.
            if (catalogPageAsset == null) {
                questionnaireUserState = getQuestionnaireUserState(context, String.valueOf(questionnaire.getId()), String.valueOf(hltUserIdInt));
            }
            Debug.v("questionnaireUserState: %s", questionnaireUserState);

            // Both user id fields hold the same local user id, matching the single id sent for
            // both parameters when the server state is fetched.
            question.setUserId(String.valueOf(hltUserIdInt));
            question.setHltUserId(hltUserIdInt);

            questionnaire.setUserFirstName(firstName);
            questionnaire.setQuestionnaireUserState(questionnaireUserState);
            questionnaire.setQuestion(question);

            if (questionnaireUserState != null) {
                // Resumes at the last question the server delivered. The earlier answers become
                // the state list used when stepping back.
                setQuestionData(context, questionnaire, questionnaireUserState.getLastDeliveredQuestionId());
                question.setCurrentState(questionnaireUserState.getState());
            }
        }
    }

    /**
     * Checks if the questionnaire activity should be shown. The answers from the last question
     * determine whether the activity should be shown. However, for cases when there have not
     * been answers provided, this method checks for the ability to launch the activity form
     * scratch.
     *
     * @param questionnaire The questionnaire currently in-use. Can either be an on-boarding or
     *                      transition questionnaire.
     */
    public static boolean shouldDisplayQuestionnaire(@Nullable Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        boolean displayQuestionnaire = false;
        if (questionnaire != null) {
            QuestionnaireUserState questionnaireUserState = questionnaire.getQuestionnaireUserState();
            // Shows the questionnaire in three cases. The first is no server state, including a
            // failed fetch. The second is a last delivered question id above 0, meaning in
            // progress. The third is no delivered question and no answers, meaning never started.
            // A last id of 0 with saved states counts as completed and returns false.
            if (questionnaireUserState == null ||
                    questionnaireUserState.getLastDeliveredQuestionId() > 0 ||
                    questionnaireUserState.getLastDeliveredQuestionId() == 0 && CollectionUtils.isEmpty(questionnaireUserState.getState())) {
                displayQuestionnaire = true;
            }
        }

        Debug.v("displayQuestionnaire: %b", displayQuestionnaire);
        return displayQuestionnaire;
    }

    /**
     * As questions are completed, the question responses are stored locally/remotely and used as
     * a source of data for building the completed questionnaire summary.
     *
     * @param questionnaire The questionnaire state used to build final summary text.
     * @param question      The final question.
     */
    private static void updateStateAndSummaryPage(@NonNull Context context, @NonNull Questionnaire questionnaire, @NonNull Question question) {
        Debug.v();
        // Local states are only replaced when the fetch succeeds. The summary is built either way
        // and is empty when the fetch failed.
        QuestionnaireUserState questionnaireUserState = getQuestionnaireUserState(context, question.getId(), question.getUserId());
        Debug.v("questionnaireUserState: %s", questionnaireUserState);
        if (questionnaireUserState != null) {
            Debug.v("Saving questionnaire local states");
            saveQuestionnaireStatesLocal(context, question.getHltUserId(), question.getId(), questionnaireUserState.getState());
        }

        Debug.v("Creating questionnaire summary text");
        String summary = createQuestionnaireSummary(context, questionnaireUserState);
        questionnaire.setSummary(summary);
    }

    /**
     * Updates the user's classification on the web service and in analytics.
     *
     * @param userAsset      The user to update.
     * @param classification The classification to assign to the user.
     */
    @WorkerThread
    public static void updateUserClassification(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull String classification) {
        Debug.v("classification %s", classification);

        BaseSerializer userClassification = new UserClassification(classification);
        Debug.v("userClassification: %s", userClassification.toString());

        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.PUT)
                .setRequestBody(userClassification.toString())
                .setUserAsset(userAsset)
                .setUrl("https://backend.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);

        // Analytics is updated whatever the server response was.
        Analytics analytics = Analytics.getInstance();
        // The Localytics dimension is only set once Localytics is initialized. The attribute below
        // is always set.
        if (analytics.isLocalyticsInitialized()) {
            Localytics.setCustomDimension(13, classification);
        }

        analytics.setFentetecAttribute(context.getString(R.string.property_user_classification), classification);
    }

    /**
     * Gets local questionnaire state list.
     *
     * @param context         The application context.
     * @param questionId      The question id.
     * @param hltUserId       The user id.
     * @param filterString    The questionnaire id filter; when empty, any questionnaire matches.
     *
     * @return An array of responses.
     */
    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int hltUserId, @Nullable String filterString, int questionId) {
        ArrayList<String> questionnaireResponses = new ArrayList<>();

        String filter = "%";
        // An empty filter is treated the same as null, leaving the wildcard in place.
        if (!TextUtils.isEmpty(filterString)) {
            filter = filterString;
        }

        Uri stateWithResponseUri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), filter, String.valueOf(questionId));
        Cursor stateCursor = context.getContentResolver().query(stateWithResponseUri, null, null, null, null);

        // Only the first row is used, since expected input should be for a single question.
        State state = null;
        if (stateCursor != null) {
            // Only the first row is read. When the wildcard matches several questionnaires, which
            // row wins depends on the provider's ordering.
            if (stateCursor.moveToFirst()) {
                state = new State(stateCursor);
            }
            stateCursor.close();
        }

        if (state != null) {
            questionnaireResponses = getResponses(state.getResponse());
        }

        return questionnaireResponses;
    }

    /**
     * Attempts to ensure that a questionnaire can be surfaced for the user handling previous
     * completions, and pre-checks for availability of a questionnaire for onboarding. If conditions
     * are met for onboarding, a navigation item will be returned on which the user will be taken to
     * the starting questionnaire screen.
     *
     * @param userAsset        The current user.
     * @param catalogPageAsset If the questionnaire is for an add-on, this object holds
     *                         references to the various objects relating to the user's add-on
     *                         intent.
     *
     * @return If conditions are met for showing a questionnaire screen, a navigation item asset is
     * created and checked by the caller. If valid (not null), the navigation activity may launch the
     * questionnaire activity.
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();

        int userClassificationId = userAsset.getClassificationId();
        Debug.v("userClassificationId: %d", userClassificationId);

        // The lack of a classification indicates a never-onboarded user.
        if (userClassificationId == 0) {
            // Load the main onboarding questionnaire id from our product vars repository.
            int onboardingQuestionnaireId = AssetHelper.loadProductVar(context, context.getString(R.string.onboarding_questionnaire), 0);
            Debug.v("questionnaireId: %d", onboardingQuestionnaireId);
            int alternateOnboardingQuestionnaireId = ApptimizeHelper.getAlternateOnboardingQuestionnaireId(context);
            Debug.v("alternateOnboardingQuestionnaireId: %d", alternateOnboardingQuestionnaireId);

            // Override the onboarding questionnaire if one was applied via Apptimize.
            if (alternateOnboardingQuestionnaireId > 0) {
                onboardingQuestionnaireId = alternateOnboardingQuestionnaireId;
            }

            if (onboardingQuestionnaireId > 0) {
                Response response = new NetworkClient.Builder(context)
                        .setMethod(NetworkClient.Method.GET)
                        .setUserAsset(userAsset)
                        .setUrl("https://backend.example/api/v3" + String.format(Locale.getDefault(), QUESTIONNAIRES_ID_ENDPOINT, onboardingQuestionnaireId))
                        .buildAndRunSynchronously();
                Debug.v("questionnaire response: %s", response);
                if (response.successful) {
                    ResponseData<Questionnaire> responseData = AssetFactory.createAssetsFromResponse(Questionnaire.class, response.content);
                    // Only the first questionnaire in the response is used.
                    if (responseData.assets.size() > 0) {
                        Questionnaire questionnaire = responseData.assets.get(0);
                        Debug.v("questionnaire: %s", questionnaire);

                        // Setup the new questionnaire, loading any previous completion state.
                        QuestionnaireHelper.setupQuestionnaireWithUserData(context, questionnaire, userAsset, catalogPageAsset);
                        if (QuestionnaireHelper.shouldDisplayQuestionnaire(questionnaire)) {
                            NavigationItemAsset navigationItem = new NavigationItemAsset();
                            navigationItem.setName(questionnaire.getName());
                            navigationItem.setNavigationDestination("questionnaire");
                            navigationItem.setResourceId(questionnaire.getId());
                            navigationItem.getExtraBundle().putString("key_type", "Onboarding");
                            navigationItem.getExtraBundle().putParcelable("args_extra_bundle_questionnaire", questionnaire);
                            return navigationItem;
                        } else {
                            // If there are no local questionnaire states, load them from the
                            // server and save them locally.
                            String questionnaireId = String.valueOf(questionnaire.getId());
                            int hltUserId = userAsset.getId();
                            ArrayList<State> states = QuestionnaireHelper.getQuestionnaireStatesLocal(context, hltUserId, questionnaireId);
                            // Server states are only fetched when nothing is stored locally, so a
                            // completed questionnaire is cached once and later calls skip the
                            // request. Only a non-empty server list is saved.
                            if (states.isEmpty()) {
                                QuestionnaireUserState questionnaireUserState = QuestionnaireHelper.getQuestionnaireUserState(context, questionnaireId, String.valueOf(hltUserId));
                                if (questionnaireUserState != null && !questionnaireUserState.getState().isEmpty()) {
                                    QuestionnaireHelper.saveQuestionnaireStatesLocal(context, hltUserId, questionnaireId, questionnaireUserState.getState());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached for classified users, failed requests, empty responses, and questionnaires that
        // should not be displayed.
        return null;
    }

    /**
     * Returns a list of questionnaire responses in a {@link JsonElement} object.
     *
     * @param element JSON object which is either a JSON array, JSON primitive object, or
     *                JsonStateObject.
     *
     * @return A list of questionnaire responses.
     */
    @NonNull
    public static ArrayList<String> getResponses(@Nullable JsonElement element) {
        Debug.v("jsonElement: %s", element);

        ArrayList<String> responses = new ArrayList<>();
        if (element != null) {
            // Primitives use their string form, so 5 gives "5" and true gives "true". Arrays are
            // flattened recursively, so [["a","b"],"c"] gives ["a","b","c"]. Anything else,
            // including JSON null and objects, is added as its JSON text, so null becomes "null".
            if (element.isJsonPrimitive()) {
                responses.add(element.getAsString());
            } else if (element.isJsonArray()) {
                Iterable<JsonElement> elements = element.getAsJsonArray();
                for (JsonElement arrayElement : elements) {
                    Debug.v("element: %s", arrayElement);
                    responses.addAll(QuestionnaireHelper.getResponses(arrayElement));
                }
            } else {
                responses.add(element.toString());
            }
        }

        Debug.v("responses: %s", responses);
        return responses;
    }
}
