/*
 * Shows a "Possibility of Passing" card whose contents come from a loader's Data object passed to
 * setData. init inflates the layout into this view, caches the child views and hides both the card
 * and its offline indicator. setData chooses one of three layouts from the data's DisplayType: a
 * gauge with segments, title and last-update text; a gauge with a countdown subtitle; or the whole
 * card hidden. Whether the offline indicator is shown depends only on whether the load succeeded.
 * Tapping that indicator opens a dialog asking for internet access.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.Expose;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.model.PossibilityOfPassingState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class PossibilityOfPassingView extends FrameLayout {

    /**
     * Source-only int constants that setData switches on; any value not listed falls through to
     * the hidden layout.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DisplayType.DEFAULT, DisplayType.PREPARING, DisplayType.READY, DisplayType.PROGRESS})
    public @interface DisplayType {

        /**
         * Unclear whether or not we should display the widget, so we hide it.
         */
        int DEFAULT = 0;

        /**
         * We know that we don't have enough data to show the ready state, but we want the user to
         * know the Possibility of Passing feature is on its way.
         */
        int PREPARING = 1;

        /**
         * Enough data to show the Possibility of Passing gage and descriptions.
         */
        int READY = 2;

        /**
         * Shows the Possibility of Passing gage and descriptions the same way as READY.
         */
        int PROGRESS = 3;
    }

    /**
     * Child views are cached once by init and stay valid because the layout is attached directly
     * to this view.
     */
    private ImageView mImageGageView;
    private TextView  mSegmentInfo;
    private TextView  mTitleView;
    private TextView  mSubtitleView;
    private TextView  mLastUpdateView;
    private View      mOfflineIndicator;

    public PossibilityOfPassingView(Context context) {
        super(context);

        Debug.v();

        init(context);
    }

    public PossibilityOfPassingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Debug.v();

        init(context);
    }

    public PossibilityOfPassingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Debug.v();

        init(context);
    }

    public static class Segment implements Parcelable {

        @Expose public int    start;
        @Expose public int    end;
        @Expose public String description;

        public Segment(int start, int end, String description) {
            this.start = start;
            this.end = end;
            this.description = description;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                Segment compareSegment = (Segment) o;
                // Value equality on both bounds and the description, with Objects.equals so two
                // null descriptions compare equal; hashCode uses the same three fields.
                return start == compareSegment.start &&
                        end == compareSegment.end &&
                        Objects.equals(description, compareSegment.description);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(start, end, description);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order is int, int, then string, and the Parcel constructor must read them
            // back in this exact order.
            parcel.writeInt(start);
            parcel.writeInt(end);
            parcel.writeString(description);
        }

        protected Segment(Parcel in) {
            start = in.readInt();
            end = in.readInt();
            description = in.readString();
        }

        public static final Parcelable.Creator<Segment> CREATOR =
                new Parcelable.Creator<Segment>() {
                    @Override
                    public Segment createFromParcel(Parcel in) {
                        return new Segment(in);
                    }

                    @Override
                    public Segment[] newArray(int size) {
                        return new Segment[size];
                    }
                };
    }

    /**
     * Requires a context that Utils.getActivity resolves to a FragmentActivity, since the cast on
     * show would otherwise fail with ClassCastException.
     */
    private void displayOfflineDialog(@NonNull final Context context) {
        Debug.v();

        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(context)
                .setIcon(R.drawable.ic_alert_triangle)
                .setIconHeight(R.dimen.dialog_ic_alert_triangle_height)
                .setTitle(R.string.pop_internet_access_needed_title)
                .setSubTitle(R.string.pop_internet_access_needed_subtitle)
                .setPositiveButton(android.R.string.ok, null);

        CustomDialogFragment dialog = builder.create();
        dialog.show((FragmentActivity) Utils.getActivity(context));
    }

    private void init(@NonNull Context context) {
        Debug.v();

        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.possibility_of_passing_view, this, true);

        mImageGageView = findViewById(R.id.pop_gage_image);
        mSegmentInfo = findViewById(R.id.pop_segment_info);
        mTitleView = findViewById(R.id.pop_title);
        mSubtitleView = findViewById(R.id.pop_subtitle);
        mLastUpdateView = findViewById(R.id.pop_last_update);
        mOfflineIndicator = findViewById(R.id.pop_offline_indicator);
        mOfflineIndicator.setVisibility(GONE);

        // The card starts hidden, which matches DisplayType.DEFAULT, until setData chooses a
        // visible layout.
        setVisibility(GONE);
    }

    public void setData(@NonNull PossibilityOfPassingLoader.Data data) {
        Debug.v("data: %s", data);

        final Context context = getContext();

        PossibilityOfPassingState possibilityOfPassingState;
        switch (data.type) {
            case DisplayType.READY:
            case DisplayType.PROGRESS:
                setVisibility(VISIBLE);
                mImageGageView.setVisibility(VISIBLE);
                // The assignment inside the ternary null-checks the state before reading segments,
                // so a missing state draws the gauge with null segments.
                mImageGageView.setImageDrawable(new PossibilityOfPassingDrawable(context,
                        1,
                        data.percentage,
                        (possibilityOfPassingState = data.possibilityOfPassingState) != null ? possibilityOfPassingState.getSegments() : null));
                mSegmentInfo.setVisibility(VISIBLE);
                mSegmentInfo.setText(data.detailInfo);
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(data.title);
                // READY and PROGRESS hide the subtitle and show segment info and last-update text
                // instead; PREPARING does the reverse.
                mSubtitleView.setVisibility(GONE);
                mLastUpdateView.setVisibility(VISIBLE);
                mLastUpdateView.setText(data.lastUpdated);
                //Mark the progress for this person since they have the data to do this action
                ChecklistHelper.completedChecklistAction(context, "Review Possibility of Passing");
                break;
            case DisplayType.PREPARING:
                setVisibility(VISIBLE);
                mImageGageView.setVisibility(VISIBLE);
                // Unlike READY, no segments are passed here even if data carries a state.
                mImageGageView.setImageDrawable(new PossibilityOfPassingDrawable(context,
                        0,
                        data.percentage,
                        null));
                mSegmentInfo.setVisibility(GONE);
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(data.title);
                mSubtitleView.setVisibility(VISIBLE);
                mSubtitleView.setText(R.string.questions_to_go_before_we_calculate_your_odds);
                mLastUpdateView.setVisibility(GONE);
                break;
            default://Hide
                setVisibility(GONE);
        }

        // This runs after the switch for every type, so the indicator's visibility is refreshed
        // even when the card itself is hidden; successful false shows it.
        mOfflineIndicator.setVisibility(data.successful ? GONE : VISIBLE);
        // Each call replaces the previous listener, so only the latest context is used for the
        // dialog.
        mOfflineIndicator.setOnClickListener(view -> {
            Debug.v();

            displayOfflineDialog(context);
        });
    }
}
