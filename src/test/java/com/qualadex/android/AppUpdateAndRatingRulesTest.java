/*
 * Checks two pure rules without the UI: when the update reminder may show, and what a tap on an up
 * or down vote stores.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The rules the app-update reminder and the content up/down votes rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateAndRatingRulesTest {

    @Test
    public void theUpdateReminderShowsAtOnceThenAfterThreeDaysThenAfterFiveThenNoMore() {
        long shown = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        assertTrue(AppUpdateService.shouldDisplayNotification(42, 0, 0, shown));
        // The second argument steps through 0, 1, 2 and 3; each gap is checked one millisecond
        // short and exactly at its length, so the gap counts as reached when it is equal.
        assertFalse(AppUpdateService.shouldDisplayNotification(42, 1, shown, shown + 3 * day - 1));
        assertTrue(AppUpdateService.shouldDisplayNotification(42, 1, shown, shown + 3 * day));
        assertFalse(AppUpdateService.shouldDisplayNotification(42, 2, shown, shown + 5 * day - 1));
        assertTrue(AppUpdateService.shouldDisplayNotification(42, 2, shown, shown + 5 * day));
        // After the third showing no gap is long enough, shown here with a whole year.
        assertFalse(AppUpdateService.shouldDisplayNotification(42, 3, shown, shown + 365 * day));
    }

    @Test
    public void aVoteIsSetOnlyWhenNoneIsThereElseTappingAgainRemovesIt() {
        // With no vote present, an up tap gives 1 and a down tap gives 0; with one present, either
        // tap gives null, which removes the vote.
        assertEquals(Integer.valueOf(1), RatingHelper.getNewRating(false, true));
        assertEquals(Integer.valueOf(0), RatingHelper.getNewRating(false, false));
        assertNull(RatingHelper.getNewRating(true, true));
        assertNull(RatingHelper.getNewRating(true, false));
    }
}
