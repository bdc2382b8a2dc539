/*
 * Picks the transition for the active user from the product variable's JSON, anchors its messages
 * to a date from the user's profile state entries, and works out which of the four messages is
 * current right now. checkForMessage shows that message once per user, classification, date and
 * index, using a shared preference flag, and schedules JobScheduler jobs for the messages still to
 * come. processJobScheduler later posts a notification only if its message is still current, and a
 * tap comes back through pushNotificationAction. No state is kept beyond the context: each call
 * reloads the user, parses the config again and re-reads the date.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.model.transitions.Transition;
import com.qualadex.android.model.transitions.TransitionMessageConfig;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Transitions take a user from one classification to the next around a date of the user's profile (e.g. the exam
 * date): up to four messages, each due a number of days after that date and for a number of days, shown once as an
 * interstitial, announced by a push notification and by a dashboard banner, and a questionnaire that moves the user on.
 * The transitions come from the product variable "transition_message_config" (a {@link TransitionMessageConfig}).
 */
public class TransitionHelper {

    private static final String PRODUCT_VAR_TRANSITION_MESSAGE_CONFIG = "transition_message_config";
    /**
     * Format of the once-only flag key. Because the user id, classification id, date in
     * milliseconds and message index are all in it, a new date or classification lets the same
     * index show again.
     */
    private static final String PREFS_MESSAGE_SHOWN = "transition_message_shown_user_%d_classification_%d_date_%d_message_%d";
    private static final String ACTION_PUSH_NOTIFICATION = "com.qualadex.dearbornstatespecific.transition_push_notification";
    private static final String EXTRA_MESSAGE_INDEX = "extra_message_index";
    /**
     * Base id: message n uses JOB_ID + n (4001 to 4004) as its job id, notification id and
     * PendingIntent request code, so each message has exactly one of each.
     */
    private static final int JOB_ID = 4000;
    /**
     * Messages are message_1 to message_4, so loops run from index 1 through MESSAGE_COUNT and
     * index 0 means none.
     */
    private static final int MESSAGE_COUNT = 4;

    private static TransitionHelper sInstance;

    private final Context mContext;

    private TransitionHelper(@NonNull Context context) {
        // Keeps the application context so the singleton does not hold on to the Activity or
        // service it was first created with.
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized TransitionHelper getInstance(@NonNull Context context) {
        // The method is synchronized, so threads racing on the first call still share one
        // instance.
        if (sInstance == null) {
            sInstance = new TransitionHelper(context);
        }
        return sInstance;
    }

    @Nullable
    private UserAsset getUser() {
        // Null when no asset is stored for the active user, and every caller then finds no
        // transition.
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /**
     * The transition of the user's classification, unless the user owns one of its excluded purchase orders.
     */
    @Nullable
    private Transition getTransition(@Nullable UserAsset userAsset) {
        if (userAsset == null) {
            return null;
        }
        // Read and parsed on every call; an empty or absent variable gives no transition.
        String json = AssetHelper.loadProductVar(mContext, PRODUCT_VAR_TRANSITION_MESSAGE_CONFIG, null);
        TransitionMessageConfig config = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, TransitionMessageConfig.class);
        if (config == null || config.transitions == null) {
            return null;
        }
        // The first transition that lists the user's classification and shares no id with the
        // user's active or expired purchase orders wins, so config order decides overlaps. A null
        // exclusion list excludes no one.
        for (Transition transition : config.transitions) {
            if (transition.classification_ids != null && transition.classification_ids.contains(userAsset.getClassificationId())
                    && (transition.purchase_order_exclusion_ids == null || Collections.disjoint(transition.purchase_order_exclusion_ids,
                    PurchaseOrderHelper.getInstance(mContext).getPurchaseData().activeAndExpiredPurchasedOrderIds))) {
                return transition;
            }
        }
        return null;
    }

    /**
     * The user's date that the transition's messages count from.
     */
    @Nullable
    private Calendar getTransitionDate(@NonNull Transition transition) {
        // Takes the first entry whose configuration id equals date_config_id and whose value is a
        // date. Without such an entry no message is ever due.
        for (UserProfileStateEntry entry : AssetHelper.loadUserProfileStateEntries(mContext)) {
            if (entry.getUserProfileStateConfigurationId() == transition.date_config_id && entry.getValueAsDate() != null) {
                return entry.getValueAsCalenderDate();
            }
        }
        return null;
    }

    @Nullable
    private static Message getMessage(@NonNull Transition transition, int index) {
        // Maps 1 to 4 onto the four message fields; 0 or any other index gives null, which
        // getCurrentMessage relies on when nothing is due.
        switch (index) {
            case 1: return transition.message_1;
            case 2: return transition.message_2;
            case 3: return transition.message_3;
            case 4: return transition.message_4;
            default: return null;
        }
    }

    private static long getMessageStart(@NonNull Calendar date, @NonNull Message message) {
        // Offset in whole days from the date: for example, time_offset_days 3 adds 3 × 86,400,000
        // = 259,200,000 ms, and a negative offset starts before the date.
        return date.getTimeInMillis() + TimeUnit.DAYS.toMillis(message.time_offset_days);
    }

    /**
     * The index of the latest message that is due and not expired, else 0.
     */
    private static int getCurrentMessageIndex(@NonNull Transition transition, @NonNull Calendar date) {
        long now = System.currentTimeMillis();
        int current = 0;
        for (int index = 1; index <= MESSAGE_COUNT; index++) {
            Message message = getMessage(transition, index);
            if (message != null) {
                long start = getMessageStart(date, message);
                // A message is due once now reaches start; expires_days of 0 or less never
                // expires, otherwise the window is [start, start + expires_days). Later indices
                // overwrite earlier ones: with message 1 at offset 0 expiring after 7 days and
                // message 2 at offset 30 with no expiry, day 5 gives 1, day 10 gives 0 and day 35
                // gives 2.
                if (now >= start && (message.expires_days <= 0 || now < start + TimeUnit.DAYS.toMillis(message.expires_days))) {
                    current = index;
                }
            }
        }
        return current;
    }

    @Nullable
    private Message getCurrentMessage() {
        Transition transition = getTransition(getUser());
        Calendar date = transition != null ? getTransitionDate(transition) : null;
        // Null when there is no transition, no date, or index 0.
        return date != null ? getMessage(transition, getCurrentMessageIndex(transition, date)) : null;
    }

    /**
     * Shows the current transition message once, and schedules the push notifications of the coming ones.
     *
     * @return Whether a message was shown.
     */
    @SuppressLint("ApplySharedPref")
    public boolean checkForMessage(@NonNull Activity activity) {
        UserAsset userAsset = getUser();
        Transition transition = getTransition(userAsset);
        Calendar date = transition != null ? getTransitionDate(transition) : null;
        if (date == null) {
            return false;
        }
        // Scheduled before the index check, so future notifications are set up even while no
        // message is current.
        schedulePushNotifications(transition, date);

        int index = getCurrentMessageIndex(transition, date);
        Debug.v("message index: %d", index);
        if (index == 0) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // userAsset is non-null here because getTransition returns a transition only for a loaded
        // user.
        String key = String.format(Locale.US, PREFS_MESSAGE_SHOWN, userAsset.getId(), userAsset.getClassificationId(), date.getTimeInMillis(), index);
        if (preferences.getBoolean(key, false)) {
            return false;
        }
        // commit() writes the flag to disk synchronously before the message is shown, so a process
        // restart right after showing does not show it again.
        preferences.edit().putBoolean(key, true).commit();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_transitions_message");
        // The fragment receives both the index and the Message parcelable through the navigation
        // item's extra bundle.
        navigationItemAsset.getExtraBundle().putInt(TransitionMessageFragment.ARGS_MESSAGE_INDEX, index);
        navigationItemAsset.getExtraBundle().putParcelable(TransitionMessageFragment.ARGS_MESSAGE, getMessage(transition, index));
        FragmentFactory.setFragment(activity, navigationItemAsset);
        return true;
    }

    public boolean checkForTransitionBanner() {
        return getTransitionBanner() != null;
    }

    /**
     * The banner of the current message, its texts substituted as the message's are.
     */
    @Nullable
    public Banner getTransitionBanner() {
        Message message = getCurrentMessage();
        Banner banner = message != null ? message.banner : null;
        // Each call parses a fresh config, so writing the substituted texts into this banner
        // changes no shared object.
        if (banner != null) {
            banner.title = processTextSubstitutions(banner.title);
            banner.text = processTextSubstitutions(banner.text);
            banner.cta = processTextSubstitutions(banner.cta);
        }
        return banner;
    }

    /**
     * Opens the topic of the first message.
     */
    public void openTopic(@NonNull Activity activity) {
        Transition transition = getTransition(getUser());
        Message message = transition != null ? transition.message_1 : null;
        // Only message_1's topic is opened, whichever message is current; a topic_id of 0 or less
        // does nothing.
        if (message != null && message.topic_id > 0) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(message.topic_id);
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    public void openDashboard(@NonNull Activity activity, int dashboardId) {
        CatalogHelper.openDashboard(activity, dashboardId);
    }

    /**
     * Starts the transition questionnaire.
     *
     * @return The questionnaire's navigation item, else null when the user has no transition questionnaire.
     */
    @Nullable
    public NavigationItemAsset startQuestionnaire(@NonNull Activity activity) {
        Transition transition = getTransition(getUser());
        // A questionnaire_id of 0 or less counts as no questionnaire.
        if (transition == null || transition.questionnaire_id <= 0) {
            return null;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("questionnaire");
        navigationItemAsset.setResourceId(transition.questionnaire_id);
        navigationItemAsset.getExtraBundle().putString("key_type", "Transition");
        // The transition itself travels with the questionnaire as a parcelable, tagged by key_type
        // "Transition".
        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", transition);
        FragmentFactory.startOnboardingQuestionnaireForResults(activity, navigationItemAsset, null);
        return navigationItemAsset;
    }

    /**
     * Whether a profile field of the user's current classification may be edited: the transition's date ("date") or
     * status ("status") field.
     */
    public boolean isFieldEnabled(@NonNull UserProfileStateEntry entry, @NonNull String fieldType, @Nullable String classification) {
        // A null classification, or one that differs from the entry's classification name,
        // disables the field before any transition is looked up.
        if (classification == null || !classification.equals(entry.getClassificationName())) {
            return false;
        }
        Transition transition = getTransition(getUser());
        if (transition == null) {
            return false;
        }
        // Any fieldType other than "date" is compared against status_config_id.
        int configId = "date".equals(fieldType) ? transition.date_config_id : transition.status_config_id;
        return configId == entry.getUserProfileStateConfigurationId();
    }

    /**
     * Substitutes {first_name}, {product_name} and {date} (the transition date) in a message.
     */
    @Nullable
    public String processTextSubstitutions(@Nullable String text) {
        HashMap<String, String> substitutions = new HashMap<>();
        UserAsset userAsset = getUser();
        if (userAsset != null) {
            // Without a user, the map has no first_name entry.
            substitutions.put("first_name", userAsset.getFirstName());
        }
        substitutions.put("product_name", com.qualadex.android.model.App.getInstance(mContext).getProductName());
        Transition transition = getTransition(userAsset);
        Calendar date = transition != null ? getTransitionDate(transition) : null;
        if (date != null) {
            // Formatted in DateFormat.LONG style in the device's default locale.
            substitutions.put("date", DateFormat.getDateInstance(DateFormat.LONG).format(date.getTime()));
        }
        return Utils.processTextSubstitutions(text, substitutions);
    }

    /**
     * The user moved on to a new classification: the previous transition's pending notifications are dropped.
     */
    public void finalizeQuestionnaire(@Nullable String previousClassification) {
        Debug.v("previousClassification: %s", previousClassification);
        // Cancels jobs 4001 to 4004 whether or not they were scheduled; notifications already
        // posted are not removed by this.
        JobScheduler jobScheduler = mContext.getSystemService(JobScheduler.class);
        for (int index = 1; index <= MESSAGE_COUNT; index++) {
            jobScheduler.cancel(JOB_ID + index);
        }
    }

    private void schedulePushNotifications(@NonNull Transition transition, @NonNull Calendar date) {
        JobScheduler jobScheduler = mContext.getSystemService(JobScheduler.class);
        long now = System.currentTimeMillis();
        for (int index = 1; index <= MESSAGE_COUNT; index++) {
            Message message = getMessage(transition, index);
            long start = message != null ? getMessageStart(date, message) : 0;
            // Skips a missing message, one without push_notification, one whose start has passed,
            // and one whose job is still pending, so repeated calls from checkForMessage do not
            // reset the delay.
            if (message == null || message.push_notification == null || start <= now || jobScheduler.getPendingJob(JOB_ID + index) != null) {
                continue;
            }
            PersistableBundle extras = new PersistableBundle();
            extras.putInt(EXTRA_MESSAGE_INDEX, index);
            // Minimum latency is the time left until the message starts: a start two days away
            // gives 172,800,000 ms. JobSchedulerService gets the index back through the extras.
            jobScheduler.schedule(new JobInfo.Builder(JOB_ID + index, new ComponentName(mContext, JobSchedulerService.class))
                    .setMinimumLatency(start - now)
                    .setExtras(extras)
                    .build());
        }
    }

    /**
     * Shows the push notification of a due message (the job scheduled by {@link #schedulePushNotifications}).
     */
    public void processJobScheduler(@NonNull PersistableBundle extras) {
        // A missing extra reads as 0, which never yields a message, so nothing is posted.
        int index = extras.getInt(EXTRA_MESSAGE_INDEX);
        Transition transition = getTransition(getUser());
        Calendar date = transition != null ? getTransitionDate(transition) : null;
        // Posts only if this index is still the current message when the job runs. A date or
        // config change after scheduling makes the job log and stop.
        Message message = date != null && getCurrentMessageIndex(transition, date) == index ? getMessage(transition, index) : null;
        if (message == null || message.push_notification == null) {
            Debug.v("Message %d is not due", index);
            return;
        }
        Intent intent = new Intent(mContext, AppReceiver.class);
        intent.setAction(ACTION_PUSH_NOTIFICATION);
        intent.putExtra(EXTRA_MESSAGE_INDEX, index);
        // Request code JOB_ID + index keeps each message's intent separate, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, JOB_ID + index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "hlt_notification_channel_general")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message.push_notification.title)
                .setContentText(message.push_notification.text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.push_notification.text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Same id as the job, so a later notification for the same message replaces the earlier
        // one.
        NotificationManagerCompat.from(mContext).notify(JOB_ID + index, builder.build());
    }

    /**
     * The user tapped a transition push notification: opens the app, which then shows the message.
     */
    public void pushNotificationAction(@NonNull Intent intent) {
        Debug.v("message index: %d", intent.getIntExtra(EXTRA_MESSAGE_INDEX, 0));
        // Null if the package has no launcher activity; the tap then does nothing.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (launchIntent != null) {
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
            // removes activities above an existing instance of the launcher activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(launchIntent);
        }
    }
}
