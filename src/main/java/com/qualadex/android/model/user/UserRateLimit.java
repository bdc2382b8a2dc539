/*
 * Builds the credit-update request body in one of the two shapes shown below. The reset flag picks
 * the nested object: UserReset carries all three values, while UserUpdate leaves credits_reset_at
 * out, so that key is absent instead of sent as zero. Both extend the empty User class so the
 * single user field can hold either. The constructor logs its arguments before choosing.
 */
package com.qualadex.android.model.user;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;

/**
 * <pre>
 * {
 *      "user": {
 *          "current_credits": 100,
 *          "credits_reset_at": 1611612730,
 *          "credits_updated_at": 1611611811
 *      }
 * }
 * </pre>
 * or
 * <pre>
 * {
 *      "user": {
 *          "current_credits": 100,
 *          "credits_updated_at": 1611611811
 *      }
 * }
 * </pre>
 */
@SuppressWarnings("unused")
public class UserRateLimit extends BaseSerializer {

    /**
     * Declared as the empty base type, so the keys that end up under user depend on which subclass
     * the constructor stores.
     */
    @Expose
    private final UserRateLimit.User user;

    public UserRateLimit(boolean reset, int currentCredits, long creditsUpdatedAt, long creditsResetAt) {
        Debug.v("reset: %b, current_credits: %d, credits_updated_at: %s, credits_reset_at: %s",
                reset,
                currentCredits,
                creditsUpdatedAt,
                creditsResetAt);

        // Example: reset true with 100, 1611611811 and 1611612730 gives the first shape, while
        // reset false with the same values drops 1611612730 and gives the second.
        if (reset) {
            final UserRateLimit.UserReset user = new UserRateLimit.UserReset();
            UserRateLimit.UserReset.setCurrentCredits(user, currentCredits);
            UserRateLimit.UserReset.setCreditsUpdatedAt(user, creditsUpdatedAt);
            UserRateLimit.UserReset.setCreditsResetAt(user, creditsResetAt);
            this.user = user;
        } else {
            final UserRateLimit.UserUpdate user = new UserRateLimit.UserUpdate();
            UserRateLimit.UserUpdate.setCurrentCredits(user, currentCredits);
            UserRateLimit.UserUpdate.setCreditsUpdatedAt(user, creditsUpdatedAt);
            this.user = user;
        }
    }

    /**
     * Has no fields of its own and serves as the common type for the two subclasses below.
     */
    private static class User extends BaseSerializer {
    }

    private static class UserUpdate extends UserRateLimit.User {

        @Expose
        private int current_credits;
        @Expose
        private long credits_updated_at;

        private static void setCurrentCredits(@NonNull UserRateLimit.UserUpdate user, int currentCredits) {
            user.current_credits = currentCredits;
        }

        private static void setCreditsUpdatedAt(@NonNull UserRateLimit.UserUpdate user, long creditsUpdatedAt) {
            user.credits_updated_at = creditsUpdatedAt;
        }
    }

    /**
     * Repeats current_credits and credits_updated_at instead of extending UserUpdate, so each
     * subclass keeps its own private fields and setters.
     */
    private static class UserReset extends UserRateLimit.User {

        @Expose
        private int current_credits;
        @Expose
        private long credits_updated_at;
        @Expose
        private long credits_reset_at;

        private static void setCurrentCredits(@NonNull UserRateLimit.UserReset user, int currentCredits) {
            user.current_credits = currentCredits;
        }

        private static void setCreditsUpdatedAt(@NonNull UserRateLimit.UserReset user, long creditsUpdatedAt) {
            user.credits_updated_at = creditsUpdatedAt;
        }

        private static void setCreditsResetAt(@NonNull UserRateLimit.UserReset user, long creditsResetAt) {
            user.credits_reset_at = creditsResetAt;
        }
    }
}
