/*
 * Shows possibility-of-passing data as a full-screen dialog in a layout the caller chooses.
 * newInstance puts the data and layout id into the arguments, which onCreate reads back, and keeps
 * the optional notification callback only as a field. onCreateView inflates the layout, wires
 * whichever of the close, negative and positive buttons exist, passes the data to
 * PossibilityOfPassingView and fills the stats holder with four sections. Clicking the positive
 * button forwards the data to the notification callback, or to a
 * WidgetPossibilityOfPassingFragment found in the parent fragment manager; every handled click
 * then dismisses the dialog.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.ui.PossibilityOfPassingView;

public class PossibilityOfPassingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Arguments key for the parcelled PossibilityOfPassingLoader.Data.
     */
    private static final String ARGS_DATA   = "data";
    /**
     * Arguments key for the layout resource to inflate.
     */
    private static final String ARGS_LAYOUT = "layout";

    /**
     * Read from the arguments in onCreate; the stats section dereferences it.
     */
    private PossibilityOfPassingLoader.Data           mData;
    @LayoutRes
    private int                                       mLayoutId;
    /**
     * Set only in newInstance and not stored in the arguments, so it is null after the framework
     * recreates the dialog; onClick then falls back to findNotification.
     */
    private WidgetPossibilityOfPassingFragment.Notification mNotification;

    /**
     * Inflates one stats row without attaching it, so the caller adds it to the holder itself.
     */
    private View createStatsSectionView(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent,
                                        @NonNull String headline,
                                        @NonNull String title,
                                        @NonNull String body) {
        View view = inflater.inflate(R.layout.view_possibility_of_passing_stats, parent, false);
        TextView headlineView = view.findViewById(R.id.pop_stats_number);
        headlineView.setText(headline);

        TextView titleView = view.findViewById(R.id.pop_stats_title);
        titleView.setText(title);

        TextView bodyView = view.findViewById(R.id.pop_stats_body);
        bodyView.setText(body);

        return view;
    }

    public static PossibilityOfPassingDialog newInstance(@NonNull PossibilityOfPassingLoader.Data data,
                                                         @LayoutRes int layoutId,
                                                         @Nullable WidgetPossibilityOfPassingFragment.Notification notification) {
        Debug.v();

        PossibilityOfPassingDialog dialog = new PossibilityOfPassingDialog();
        // Assigned directly on the new instance, outside the arguments bundle.
        dialog.mNotification = notification;

        Bundle args = new Bundle();
        args.putParcelable(ARGS_DATA, data);
        args.putInt(ARGS_LAYOUT, layoutId);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        Debug.v();

        int id = v.getId();
        if (id == R.id.pop_button_positive) {
            // The field callback wins when present, otherwise a matching sibling fragment is
            // searched for.
            WidgetPossibilityOfPassingFragment.Notification notification =
                    mNotification != null ? mNotification : findNotification();
            if (notification != null) {
                notification.showStatsDialog(mData);
            }
        }

        // Every click, including close and negative, dismisses; the state-loss variant avoids an
        // exception when the click comes after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Nullable
    private WidgetPossibilityOfPassingFragment.Notification findNotification() {
        // Returns a callback bound to the first WidgetPossibilityOfPassingFragment found in the
        // parent fragment manager, or null if there is none.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof WidgetPossibilityOfPassingFragment) {
                return ((WidgetPossibilityOfPassingFragment) fragment)::showStatsDialog;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Applies the full-screen dialog style before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HLT_Fullscreen);

        // Get arguments
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mData stays null and mLayoutId stays 0.
            mData = (PossibilityOfPassingLoader.Data) args.getParcelable(ARGS_DATA);
            mLayoutId = args.getInt(ARGS_LAYOUT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflates whichever layout the caller passed to newInstance.
        View view = inflater.inflate(mLayoutId, container, false);

        Context context = getContext();
        if (context != null) {
            // Close button
            View closeButton = view.findViewById(R.id.pop_header_close);
            // Unlike the two buttons below, the close button is not null-checked, so every layout
            // used must contain pop_header_close.
            closeButton.setOnClickListener(this);

            // Negative button
            View negativeButton = view.findViewById(R.id.pop_button_negative);
            if (negativeButton != null) {
                negativeButton.setOnClickListener(this);
            }

            View positiveButton = view.findViewById(R.id.pop_button_positive);
            if (positiveButton != null) {
                positiveButton.setOnClickListener(this);
            }

            PossibilityOfPassingView popView = view.findViewById(R.id.possibility_of_passing);
            if (popView != null) {
                popView.setData(mData);
            }

            ViewGroup statsHolderView = view.findViewById(R.id.pop_stats_holder);
            if (statsHolderView != null) {
                // Stats are added only when the layout has a holder and the data carries a state.
                if (mData.possibilityOfPassingState != null) {

                    // Next adjustment
                    int adjustmentThisCycle = mData.possibilityOfPassingState.getNextAdjustment();
                    // Type 1 or a zero value shows the empty placeholder; for example type 0 with
                    // an adjustment of 5 shows 5. The same text is reused in the body below.
                    String headlineText = (mData.type == 1 ||
                            adjustmentThisCycle == 0 ) ? ( context.getString( R.string.pop_empty_value ) ) : ( String.valueOf( adjustmentThisCycle ) );

                    statsHolderView.addView(createStatsSectionView(
                            inflater,
                            statsHolderView,
                            headlineText,
                            context.getString(R.string.pop_stats_line_1_title),
                            context.getString(R.string.pop_stats_line_1_body, headlineText)
                    ));

                    // Questions answered and questions considered
                    int questionAnsweredCount = mData.possibilityOfPassingState.getQuestionsAnswered();
                    // The answered count becomes the headline and the considered count goes into
                    // the body text.
                    int questionAppliedCount = mData.possibilityOfPassingState.getQuestionsConsidered();

                    // Replace with empty value if not applicable
                    headlineText = (mData.type == 1 ||
                            questionAnsweredCount == 0 ) ? ( context.getString( R.string.pop_empty_value ) ) : ( String.valueOf( questionAnsweredCount ) );
                    // Each of the two counts falls back to the placeholder on its own, so 12
                    // answered and 0 considered shows 12 with a placeholder in the body.
                    String bodyText = (mData.type == 1 ||
                            questionAppliedCount == 0 ) ? ( context.getString( R.string.pop_empty_value ) ) : ( String.valueOf( questionAppliedCount ) );

                    statsHolderView.addView(createStatsSectionView(
                            inflater,
                            statsHolderView,
                            headlineText,
                            context.getString(R.string.pop_stats_line_2_title),
                            context.getString(R.string.pop_stats_line_2_body, bodyText)
                    ));

                    // Confidence
                    int confidence = mData.possibilityOfPassingState.getConfidence();

                    // Replace with empty value if not applicable
                    headlineText = (mData.type == 1
                            || confidence == 0) ? ( context.getString( R.string.pop_empty_value ) ) : ( context.getString(R.string.pop_confidence_info, confidence) );

                    // The confidence headline is formatted through pop_confidence_info unless it
                    // is type 1 or zero; this row's body takes no arguments.
                    statsHolderView.addView(createStatsSectionView(
                            inflater,
                            statsHolderView,
                            headlineText,
                            context.getString(R.string.pop_stats_line_3_title),
                            context.getString(R.string.pop_stats_line_3_body)
                    ));

                    // Total adjustments
                    int totalAdjustmentPoints = mData.possibilityOfPassingState.getTotalAdjustments();

                    // Replace with empty value if not applicable
                    headlineText = (mData.type == 1 ||
                            totalAdjustmentPoints == 0 ) ? ( context.getString( R.string.pop_empty_value ) ) : ( String.valueOf( totalAdjustmentPoints ) );

                    // Total adjustments follow the same placeholder rule, and the headline text is
                    // also formatted into the body.
                    statsHolderView.addView(createStatsSectionView(
                            inflater,
                            statsHolderView,
                            headlineText,
                            context.getString(R.string.pop_stats_line_4_title),
                            context.getString(R.string.pop_stats_line_4_body, headlineText)
                    ));
                }
            }
        }

        return view;
    }
}
