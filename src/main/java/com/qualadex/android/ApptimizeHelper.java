/*
 * Declares each experiment variable once with its default, registers it by name in a shared map,
 * and offers one typed getter per variable plus a dump of all values as strings. Registration
 * happens during static initialisation in field order, so VARIABLES must be declared before the
 * variable fields, or register would write into a map not yet created. Each getter asks its
 * variable for the current value on every call; nothing is cached in this class.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apptimize.ApptimizeVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Apptimize dynamic variables of the A/B tests; each default is the control behaviour.
 */
public class ApptimizeHelper {

    /**
     * Name-to-variable registry, filled by register as each static field below is initialised;
     * only getAllApptimizeValues reads it.
     */
    private static final Map<String, ApptimizeVar<?>> VARIABLES = new HashMap<>();

    /**
     * Each field passes its name twice: once as the registry key the dump reports, once to
     * Apptimize; in every field here the two are equal. Boolean defaults are false.
     */
    private static final ApptimizeVar<Boolean> AUTO_START_QUESTIONS = register("auto_start_questions", ApptimizeVar.createBoolean("auto_start_questions", false));
    private static final ApptimizeVar<Boolean> USE_NEW_COUNTER_DESIGN = register("use_new_counter_design", ApptimizeVar.createBoolean("use_new_counter_design", false));
    private static final ApptimizeVar<Boolean> ENABLE_SHARE_FREE_TRIAL = register("enable_share_free_trial", ApptimizeVar.createBoolean("enable_share_free_trial", false));
    /**
     * Integer variables default to 0.
     */
    private static final ApptimizeVar<Integer> PRIORITY_TODO_LIST_ID = register("priority_todo_list_id", ApptimizeVar.createInteger("priority_todo_list_id", 0));
    private static final ApptimizeVar<Boolean> ENABLE_DASHBOARD_TABS_CONFIGURATION = register("enable_dashboard_tabs_configuration", ApptimizeVar.createBoolean("enable_dashboard_tabs_configuration", false));
    private static final ApptimizeVar<Boolean> FORCED_TRIAL = register("forced_trial", ApptimizeVar.createBoolean("forced_trial", false));
    private static final ApptimizeVar<String> WELCOME_OFFER_UPGRADE_SCREEN_CONFIG = register("welcome_offer_upgrade_screen_config", ApptimizeVar.createString("welcome_offer_upgrade_screen_config", null));
    private static final ApptimizeVar<Integer> ALTERNATE_ONBOARDING_QUESTIONNAIRE_ID = register("alternate_onboarding_questionnaire_id", ApptimizeVar.createInteger("alternate_onboarding_questionnaire_id", 0));
    private static final ApptimizeVar<Integer> INTERSTITIAL_AD_INTERVAL = register("interstitial_ad_interval", ApptimizeVar.createInteger("interstitial_ad_interval", 0));
    private static final ApptimizeVar<String> CHALLENGE_CONFIG = register("challenge_config", ApptimizeVar.createString("challenge_config", null));
    private static final ApptimizeVar<Boolean> SHOW_DISCUSSIONS = register("show_discussions", ApptimizeVar.createBoolean("show_discussions", false));
    private static final ApptimizeVar<Boolean> SHOW_RATIONALE_RATING_VIEW = register("show_rationale_rating_view", ApptimizeVar.createBoolean("show_rationale_rating_view", false));
    private static final ApptimizeVar<Integer> ALTERNATE_DASHBOARD_NAV = register("alternate_dashboard_nav", ApptimizeVar.createInteger("alternate_dashboard_nav", 0));
    private static final ApptimizeVar<Integer> ALTERNATE_HOME_DASHBOARD_ID = register("alternate_home_dashboard_id", ApptimizeVar.createInteger("alternate_home_dashboard_id", 0));
    private static final ApptimizeVar<List<Integer>> ALWAYS_HIDDEN_WIDGET_IDS = register("always_hidden_widget_ids", ApptimizeVar.createListOfIntegers("always_hidden_widget_ids", new ArrayList<>()));
    private static final ApptimizeVar<String> GUEST_ACCOUNT = register("guest_account", ApptimizeVar.createString("guest_account", null));
    private static final ApptimizeVar<String> DEFAULT_CLASSIFICATION = register("default_classification", ApptimizeVar.createString("default_classification", null));

    /**
     * Returns the variable unchanged, so each field is declared and registered in one expression;
     * a repeated name would replace the earlier entry in the map.
     */
    private static <T> ApptimizeVar<T> register(@NonNull String name, @NonNull ApptimizeVar<T> variable) {
        VARIABLES.put(name, variable);
        return variable;
    }

    public static boolean autoStartQuestions(@NonNull Context context) {
        // The Boolean is unboxed on return; unboxing a null would throw NullPointerException.
        return AUTO_START_QUESTIONS.value();
    }

    public static boolean useNewCounterDesign(@NonNull Context context) {
        return USE_NEW_COUNTER_DESIGN.value();
    }

    public static boolean enableShareFreeTrial(@NonNull Context context) {
        return ENABLE_SHARE_FREE_TRIAL.value();
    }

    public static int getPriorityTodoListId(@NonNull Context context) {
        // The same unboxing applies to every Integer getter.
        return PRIORITY_TODO_LIST_ID.value();
    }

    public static boolean enableDashboardTabsConfiguration(@NonNull Context context) {
        return ENABLE_DASHBOARD_TABS_CONFIGURATION.value();
    }

    public static boolean getForcedTrial(@NonNull Context context) {
        return FORCED_TRIAL.value();
    }

    @Nullable
    public static String getWelcomeOfferUpgradeScreenConfig(@NonNull Context context) {
        return WELCOME_OFFER_UPGRADE_SCREEN_CONFIG.value();
    }

    public static int getAlternateOnboardingQuestionnaireId(@NonNull Context context) {
        return ALTERNATE_ONBOARDING_QUESTIONNAIRE_ID.value();
    }

    public static int getInterstitialAdInterval(@NonNull Context context) {
        return INTERSTITIAL_AD_INTERVAL.value();
    }

    @Nullable
    public static String getChallengeConfig(@NonNull Context context) {
        return CHALLENGE_CONFIG.value();
    }

    public static boolean showDiscussions(@NonNull Context context) {
        return SHOW_DISCUSSIONS.value();
    }

    public static boolean showRationaleRatingView(@NonNull Context context) {
        return SHOW_RATIONALE_RATING_VIEW.value();
    }

    public static int getAlternateDashboardNav(@NonNull Context context) {
        return ALTERNATE_DASHBOARD_NAV.value();
    }

    public static int getAlternateHomeDashboardId(@NonNull Context context) {
        return ALTERNATE_HOME_DASHBOARD_ID.value();
    }

    @NonNull
    public static List<Integer> getAlwaysHiddenWidgetIds(@NonNull Context context) {
        return ALWAYS_HIDDEN_WIDGET_IDS.value();
    }

    @Nullable
    public static String getGuestAccount(@NonNull Context context) {
        return GUEST_ACCOUNT.value();
    }

    @Nullable
    public static String getDefaultClassification(@NonNull Context context) {
        return DEFAULT_CLASSIFICATION.value();
    }

    /**
     * All variables with their current values, by name.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        // A fresh map on each call, with one entry per registered name.
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ApptimizeVar<?>> entry : VARIABLES.entrySet()) {
            // String.valueOf renders each value as text: false for a default boolean, 0 for an
            // integer, null for a null string and [] for the empty list.
            values.put(entry.getKey(), String.valueOf(entry.getValue().value()));
        }
        return values;
    }
}
