/*
 * Builds the possibility-of-passing widget data for the active user, showing locally stored state
 * at once and then refreshing it from the server. onStartLoading delivers the cached Data, or a
 * freshly built local one, and then calls forceLoad. loadInBackground uploads flashcard states,
 * pauses briefly, downloads the PossibilityOfPassingState, and rebuilds Data through the same
 * getLocalData path. getLocalData loads the stored state and lets Data.setupForUI derive the
 * display type, percentage and texts. It also locks the widget for tiered subscribers without the
 * purchased feature; the terms-accepted flag lives per user in default shared preferences.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.PossibilityOfPassingView;

import java.util.concurrent.TimeUnit;

/**
 * Returns a {@link PossibilityOfPassingLoader.Data}.
 */
public class PossibilityOfPassingLoader extends AsyncTaskLoader<PossibilityOfPassingLoader.Data> {

    /**
     * Context from the constructor, used for asset loading, string resources and preferences on
     * both the main and background paths.
     */
    private final Context mContext;

    /**
     * Resolved once at construction, so this loader stays tied to whichever user was active then;
     * when null, onStartLoading skips the immediate delivery and loadInBackground returns a blank
     * Data.
     */
    private final UserAsset mUserAsset;

    // Cached data.
    private Data mData;

    /**
     * The args bundle is only logged and otherwise unused.
     */
    public PossibilityOfPassingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);

        mContext = context;
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    /**
     * Builds Data purely from locally stored state; the successful flag is just recorded and does
     * not affect what is loaded.
     */
    @NonNull
    private Data getLocalData(boolean successful) {
        Debug.v();
        Data data = new Data();
        data.successful = successful;
        data.userId = mUserAsset.getId();
        // Must be set together with userId before setupForUI, which reads both (userId forms the
        // terms key); a null state makes setupForUI return early, leaving type 0.
        data.possibilityOfPassingState = AssetHelper.loadPossibilityOfPassingState(mContext, mUserAsset);

        // Setup data specific to UI.
        data.setupForUI(mContext);

        // The product var defaults to 0, and the check requires a value above 0, so with no
        // configured classification nobody is treated as tiered. For example, with a var of 7 and
        // a user classification of 7 the user is tiered.
        int hppClassificationId = AssetHelper.loadProductVar(mContext,
                mContext.getString(R.string.tiered_subscription_classification_id), 0);
        boolean bIsTieredSubscriber = hppClassificationId > 0 &&
                mUserAsset.getClassificationId() == hppClassificationId;
        if (bIsTieredSubscriber) {
            Debug.v("Check for PoP feature ownership");
            // The feature is matched by exact string in the purchased features; users who are not
            // tiered subscribers keep locked at its default of false.
            boolean hasFeature = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedFeatures
                    .contains("Possibility of Passing");
            data.locked = !hasFeature;
        }

        return data;
    }

    /**
     * Each start delivers something immediately, so the UI shows local data, and then always calls
     * forceLoad, so every start also triggers a full upload and download pass.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v("mData: %s", mData);

        if (mContext == null || mUserAsset == null) {
            forceLoad();
            return;
        }

        // mData holds whatever was last delivered, including earlier background results.
        if (mData != null) {
            deliverResult(mData);
        } else {
            deliverResult(getLocalData(true));
        }

        forceLoad();
    }

    /**
     * Caches every delivered value, including null; after a null delivery the next start falls
     * back to getLocalData.
     */
    @Override
    public void deliverResult(@Nullable Data data) {
        Debug.v("data: %s", data);
        mData = data;
        super.deliverResult(data);
    }

    @Override
    public Data loadInBackground() {
        Debug.v();
        Data data = new Data();
        if (mContext == null || mUserAsset == null) {
            // Blank result: successful false, type 0, no state.
            return data;
        }

        // Upload flashcard states.
        Debug.v("Uploading flashcard states");
        // The upload runs before the download within the same background pass.
        SyncUtils.uploadFlashcardStates(mContext, mUserAsset);

        // Small sleep between upload and download.
        try {
            // An interruption is ignored and the download still proceeds.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // do nothing.
        }

        // Download possibility of passing state.
        Debug.v("Downloading possibility of passing state");

        // Return local data.
        data = getLocalData(SyncUtils.downloadStates(mContext, mUserAsset, PossibilityOfPassingState.class).successful);

        // Return data.
        return data;
    }

    /**
     * POJO class which contains all needed data by UI related to {@link PossibilityOfPassingState}.
     */
    public static class Data implements Parcelable {

        /**
         * The %1$s slot takes userId, giving each user a separate flag; for example, userId 42
         * gives possibility_of_passing_terms_accepted_42.
         */
        private static final String SHARED_PREFS_TERMS_ACCEPTED_USER_ID = "possibility_of_passing_terms_accepted_%1$s";

        /**
         * Indicates whether download successful or not.
         */
        public boolean successful;

        /**
         * Indicates what type should be shown in UI.
         */
        public @PossibilityOfPassingView.DisplayType int type = 0;

        /**
         * Possibility value.
         */
        public int percentage;

        /**
         * Title which should be shown in UI.
         */
        @Nullable
        public CharSequence title;

        /**
         * Detail info which should be shown in UI.
         */
        @Nullable
        public String detailInfo;

        /**
         * Last updated date which should be shown in UI.
         */
        @Nullable
        public String lastUpdated;

        /**
         * Source {@link PossibilityOfPassingState}.
         */
        @Nullable
        public PossibilityOfPassingState possibilityOfPassingState;

        /**
         * Id of user to whom this state is connected
         */
        public int userId;

        /**
         * Indicates whether widget should be shown as locked or not.
         */
        public boolean locked;

        /**
         * All fields keep their defaults: successful and locked false, type and percentage 0,
         * texts and state null.
         */
        public Data() {
            // do nothing.
        }

        /**
         * Sets 'terms are accepted' flag for current user.
         */
        public void acceptTerms(Context context, boolean accepted) {
            // Keyed by userId, so userId must already be set; apply writes asynchronously, and
            // type is not recomputed until setupForUI runs again.
            Debug.v();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putBoolean(String.format(SHARED_PREFS_TERMS_ACCEPTED_USER_ID, userId), accepted).apply();
        }

        /**
         * Sets correct {@link #type} and correct data specific to current screen type.
         */
        public void setupForUI(@NonNull Context context) {
            // A null state returns without resetting, so any previously computed fields stay as
            // they were.
            Debug.v();
            if (possibilityOfPassingState == null) {
                return;
            }

            // reset data.
            type = 0;
            // Every display field, and type just above, is cleared so a rerun never mixes values
            // from the other branch.
            percentage = 0;
            title = null;
            detailInfo = null;
            lastUpdated = null;

            // No calculation yet is signalled by both the possibility and the calculation time
            // being 0.
            boolean noData = possibilityOfPassingState.getPossibilityOfPassing() == 0
                    && possibilityOfPassingState.getCalculatedAt() == 0;
            if (noData) {
                // no data yet, we take question considered-answered data and show it to user.
                type = 1;
                int answered = possibilityOfPassingState.getQuestionsAnswered();
                int considered = possibilityOfPassingState.getQuestionsConsidered();
                int nextAdjustment = possibilityOfPassingState.getNextAdjustment();
                // Progress toward the next adjustment. For example, considered 30 and
                // nextAdjustment 20 give total 50 and percentage 60, truncated by the int cast; a
                // total of 0 yields 0 instead of dividing by zero.
                int total = considered + nextAdjustment;
                percentage = total == 0 ? 0 : (int) (((float) considered / total) * 100);
                title = String.valueOf(nextAdjustment);
                // With answered 25 and nextAdjustment 20, the arguments are 25 and 45.
                detailInfo = context.getString(R.string.pop_answered_vs_total, answered, answered + nextAdjustment);
            } else {
                // we have possibility of passing, check that user agreed to terms.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag defaults to false when the user has never accepted or declined.
                boolean termsAccepted = sharedPreferences.getBoolean(String.format(SHARED_PREFS_TERMS_ACCEPTED_USER_ID, userId), false);
                Debug.v("termsAccepted: %b", termsAccepted);

                // Both types show the real percentage; 3 means terms were accepted and 2 means
                // they were not.
                type = termsAccepted ? 3 : 2;
                percentage = possibilityOfPassingState.getPossibilityOfPassing();
                // The first segment whose inclusive range contains the percentage wins, so with
                // segments 0–50 and 50–80 a value of 50 takes the first. If no segment matches,
                // title and detailInfo stay null.
                for (PossibilityOfPassingView.Segment segment : possibilityOfPassingState.getSegments()) {
                    Debug.v("segment: %s", segment);
                    if (percentage >= segment.start && percentage <= segment.end) {
                        title = Html.fromHtml(segment.description, Html.FROM_HTML_MODE_LEGACY);
                        detailInfo = context.getString(R.string.pop_segment_percentage_info, segment.start, segment.end);
                        break;
                    }
                }

                // The calculation time is in seconds and is converted to milliseconds before being
                // formatted as a numeric date with the year.
                lastUpdated = context.getString(R.string.pop_last_adjustment_date,
                        DateUtils.formatDateTime(context, TimeUnit.SECONDS.toMillis(possibilityOfPassingState.getCalculatedAt()),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_NUMERIC_DATE
                        ));
            }
        }

        /**
         * Gson serializes the public fields, which is what the Debug.v calls print for %s.
         */
        @Override
        @NonNull
        public String toString() {
            return new Gson().toJson(this);
        }

        /**
         * The field order here must match Data(Parcel) exactly; successful is written as a byte
         * and locked as an int. TextUtils keeps the styled spans that Html.fromHtml put on title,
         * which writeString would flatten.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.successful ? 1 : 0));
            dest.writeInt(this.type);
            dest.writeInt(this.percentage);
            TextUtils.writeToParcel(this.title, dest, flags);
            dest.writeString(this.detailInfo);
            dest.writeString(this.lastUpdated);
            dest.writeParcelable(this.possibilityOfPassingState, flags);
            dest.writeInt(this.userId);
            dest.writeInt(this.locked ? 1 : 0);
        }

        /**
         * Reads the fields in the same order and with the same widths that writeToParcel writes
         * them.
         */
        protected Data(Parcel in) {
            this.successful = in.readByte() != 0;
            this.type = in.readInt();
            this.percentage = in.readInt();
            this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            this.detailInfo = in.readString();
            this.lastUpdated = in.readString();
            // Uses the model class's loader so the nested Parcelable can be recreated.
            this.possibilityOfPassingState = in.readParcelable(PossibilityOfPassingState.class.getClassLoader());
            this.userId = in.readInt();
            this.locked = in.readInt() == 1;
        }

        /**
         * Required by Parcelable; it rebuilds Data through the Parcel constructor.
         */
        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        /**
         * 0 means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
