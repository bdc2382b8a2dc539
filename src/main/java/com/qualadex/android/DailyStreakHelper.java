package com.qualadex.android;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.HashMap;

/**
 * This helper class should be used to calculate the streak count.
 *
 * The streak is the number of days in which 1+ questions were answered, counted back from today.
 *
 * The streak is calculated by traversing a `HashMap<String, Integer>`, where the key is a formatted date and the
 * value is the total number of questions answered on that date.
 *
 * Up to 2 days without answered questions are skipped; a further missed day breaks the streak.
 * Counting stops at the streak start date, which is stored in the SharedPrefs for each user.
 */
public class DailyStreakHelper {

    /**
     * The SharedPrefs key to be used to store the streak start time for each user.
     */
    private static final String PREFS_STREAK_START_TIME_X_USER = "prefs_streak_start_time_%s";

    /**
     * The number of days allowed that can be missed before the streak is broken.
     */
    private static final int sMissedDaysAllowed = 2;

    /**
     * Calculate the total streak days from the streak start date.
     *
     * @param questionsAnsweredCountMap The map of formatted dates mapped to questions answered for that date.
     * @return The total streak days.
     */
    public static int getDailyStreak(@NonNull Context context, @NonNull HashMap<String, Integer> questionsAnsweredCountMap) {
        // Get the streak start time.
        final String prefsStreakStartTime = String.format(PREFS_STREAK_START_TIME_X_USER, UserHelper.getActiveUser(context));
        // The key includes the active user, so each user has a separate start time. 0 means none
        // is stored.
        long startTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(prefsStreakStartTime, 0);

        // Set the streak start date ('null' when no start time is stored).
        String startDate = (startTime > 0) ? QuestionsAnsweredCountState.getFormattedDate(startTime) : null;

        // Calculate the total streak days.
        int days = getDailyStreak(questionsAnsweredCountMap, System.currentTimeMillis(), 0 , startDate, sMissedDaysAllowed);

        // Without a streak, the streak start time is reset to now.
        if (days == 0) {
            // A zero streak moves the start date to today, so older missed days no longer count.
            setStreakStartTime(context);
        }

        return days;
    }

    /**
     * Returns the actual string value to be displayed for daily streak days.
     *
     * @param days The total streak days.
     * @return A string to be displayed for daily streak days.
     */
    @NonNull
    public static String getDailyStreakText(@NonNull Context context, int days) {
        return (days == 0) ? context.getString(R.string.start_your_streak) : context.getString(R.string.x_day_streak, days);
    }

    /**
     * Set the streak start time to now.
     *
     * @param context The application context.
     */
    private static void setStreakStartTime(@NonNull Context context) {
        setStreakStartTime(context, System.currentTimeMillis());
    }

    /**
     * This method will set the start time to a given value in milliseconds.
     *
     * @param context The application context.
     * @param time The start time of a streak in milliseconds.
     */
    @VisibleForTesting
    public static void setStreakStartTime(@NonNull Context context, long time) {
        // Store in shared prefs.
        final String prefsStreakStartTime = String.format(PREFS_STREAK_START_TIME_X_USER, UserHelper.getActiveUser(context));
        // apply() writes asynchronously, so the value is readable in memory at once but may not
        // yet be on disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(prefsStreakStartTime, time).apply();
    }

    /**
     * Checks one day and is then recursively called for the day before until the streak is calculated.
     *
     * @param questionsAnsweredCountMap The map of formatted dates mapped to questions answered for that date.
     * @param time The time of the day to check in milliseconds.
     * @param days The streak days counted so far.
     * @param startDate The start date of the streak in the formatted String.
     * @param missedDaysAllowed The number of days still allowed to be missed before the streak is broken.
     * @return The total streak days.
     */
    private static int getDailyStreak(@NonNull HashMap<String, Integer> questionsAnsweredCountMap, final long time,
                                      int days, final String startDate, int missedDaysAllowed) {
        // Retrieve the checked day in the formatted String form.
        final String date = QuestionsAnsweredCountState.getFormattedDate(time);
        // Check whether the questions answered count map records questions answered on that day.
        final Integer totalQuestions = questionsAnsweredCountMap.get(date);
        // A date that is absent or has a zero or negative count counts as missed.
        final boolean isMissed = totalQuestions == null || totalQuestions <= 0;

        // When the checked day is the streak start date, no more calculation is required.
        final boolean isStartTime = date.equals(startDate);
        // The start date ends the search whether or not it was missed, so missed days before it
        // never break the streak.
        if (isStartTime) {
            // Example: answered today and yesterday, missed the next 2 days, answered on the start
            // date 4 days back. The result is 3.
            return (isMissed) ? days : days + 1;
        }

        // A missed day neither adds to nor ends the count until the allowance runs out.
        if (isMissed) {
            // A missed today does not count against the streak.
            if (!DateUtils.isToday(time)) {
                // No start date, the streak ends here.
                if (startDate == null) {
                    // With no start date there is no allowance, so the first missed day before
                    // today ends the count.
                    return days;
                }
                if (missedDaysAllowed > 0) {
                    --missedDaysAllowed;
                } else {
                    // Too many days missed, the streak is broken.
                    return 0;
                }
            }
        } else {
            ++days;
        }

        // Check the day before the current date.
        return getDailyStreak(questionsAnsweredCountMap, time - DateUtils.DAY_IN_MILLIS, days,
                startDate, missedDaysAllowed);
    }
}
