package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserRateLimit;
import com.qualadex.android.network.NetworkClient;

import java.util.concurrent.TimeUnit;

/**
 * The free-question credits of rate limited users: the app grants a number of credits each cycle of days, and each
 * question answered that the user does not own through a purchase uses one.
 */
public class RateLimitHelper {

    private static RateLimitHelper sInstance;

    private final Context mContext;
    private boolean mHalfway;

    private RateLimitHelper(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized RateLimitHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new RateLimitHelper(context);
        }
        return sInstance;
    }

    /**
     * Starts the credits of a freshly signed in, registered or onboarded user, renewing them if the cycle is over.
     */
    public void initUserSession(@Nullable UserAsset userAsset) {
        Debug.v("userAsset: %s", userAsset);
        mHalfway = false;
        if (userAsset != null) {
            checkForNewCycle(userAsset);
        }
    }

    public boolean isRateLimitEnabled() {
        UserAsset userAsset = getUser();
        return userAsset != null && userAsset.getRateLimitingEnabled() && getTotalCredits() > 0;
    }

    public int getTotalCredits() {
        return App.getInstance(mContext).getRateLimitingCycleCredits();
    }

    public int getCurrentCredits() {
        UserAsset userAsset = getUser();
        if (userAsset == null) {
            return 0;
        }
        checkForNewCycle(userAsset);
        return Math.max(userAsset.getCurrentCredits(), 0);
    }

    public boolean hasRemainingCredits() {
        return getCurrentCredits() > 0;
    }

    /**
     * Whether the flashcard is owned through a purchase, so answering it uses no credit. A user quiz's category is
     * the user's own, so only the flashcard itself counts there.
     */
    public boolean isFlashcardPurchased(int categoryId, int flashcardId, @NonNull String navigationDestination) {
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(mContext).getPurchaseData();
        if (data.ownedPurchasedFlashcardIds.contains(flashcardId)) {
            return true;
        }
        return !NavigationDestination.isUserQuiz(navigationDestination) && data.ownedPurchasedCategoryIds.contains(categoryId);
    }

    /**
     * Uses one credit for an answered question that is not purchased.
     */
    public void questionAnswered(int categoryId, int flashcardId, @NonNull String navigationDestination) {
        if (!isRateLimitEnabled() || isFlashcardPurchased(categoryId, flashcardId, navigationDestination)) {
            return;
        }
        UserAsset userAsset = getUser();
        if (userAsset == null) {
            return;
        }
        checkForNewCycle(userAsset);
        int credits = userAsset.getCurrentCredits();
        Debug.v("credits: %d", credits);
        if (credits > 0) {
            credits--;
            userAsset.setCurrentCredits(credits);
            userAsset.setCreditsUpdatedAt(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            saveAndUpload(userAsset, false);
            if (credits == getTotalCredits() / 2) {
                mHalfway = true;
            }
            if (credits == 0) {
                // The free flashcard categories are no longer available.
                PurchaseOrderHelper.getInstance(mContext).recreate();
            }
        }
    }

    /**
     * Whether the credits have just reached half of the total; cleared once the halfway animation was played.
     */
    public boolean getHalfway() {
        return mHalfway;
    }

    public void setHalfway(boolean halfway) {
        mHalfway = halfway;
    }

    @Nullable
    private UserAsset getUser() {
        return AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /**
     * Renews the credits when the cycle of the app's rate limiting days is over.
     */
    private void checkForNewCycle(@NonNull UserAsset userAsset) {
        if (!userAsset.getRateLimitingEnabled() || getTotalCredits() <= 0) {
            return;
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        long cycle = TimeUnit.DAYS.toSeconds(Math.max(App.getInstance(mContext).getRateLimitingCycleDay(), 1));
        if (now >= userAsset.getCreditsResetAt() + cycle) {
            Debug.v("Renewing the credits");
            userAsset.setCurrentCredits(getTotalCredits());
            userAsset.setCreditsUpdatedAt(now);
            userAsset.setCreditsResetAt(now);
            saveAndUpload(userAsset, true);
            PurchaseOrderHelper.getInstance(mContext).recreate();
        }
    }

    private void saveAndUpload(@NonNull UserAsset userAsset, boolean reset) {
        AssetHelper.saveUser(mContext, userAsset);
        UserRateLimit userRateLimit = new UserRateLimit(reset, userAsset.getCurrentCredits(), userAsset.getCreditsUpdatedAt(), userAsset.getCreditsResetAt());
        new NetworkClient.Builder(mContext)
                .setMethod(NetworkClient.Method.PUT)
                .setRequestBody(userRateLimit.toString())
                .setUserAsset(userAsset)
                .setUrl("https://backend.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                .buildAndExecute();
    }
}
