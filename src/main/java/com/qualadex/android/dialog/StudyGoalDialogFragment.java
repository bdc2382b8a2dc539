/*
 * Shows a modal that lists study goal options passed in through the arguments, lets the user
 * select one, and on save stores that goal and dismisses with a result string. onCreate reads the
 * options and takes a snapshot of the user's paid, rate-limit and credit state. onCreateDialog
 * then adds one tagged view per option to a flex holder and selects the first one by simulating a
 * click. The views' selected flag is the only record of the choice, and onClick reads it back when
 * the user saves. If the user is rate limited and unpaid and picks a goal above their credits, the
 * labels change and save dismisses with the upgrade result.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.StudyGoalOption;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyGoalDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    //==============================================================================================
    // Class Properties
    //==============================================================================================

    private static final String ARGS_STUDY_GOAL_OPTIONS = "args_study_goal_options";

    /**
     * Result strings passed to dismissWithResult: success after a plain save, profile from the
     * custom-goal link, and upgrade when the saved goal exceeds the credits of a rate-limited,
     * unpaid user.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_PROFILE = "profile";
    public static final String RESULT_UPGRADE = "upgrade";

    /**
     * Snapshot taken once in onCreate and read by both the option listener and the save handler,
     * so the shown labels and the returned result follow the same rule.
     */
    private boolean bIsPaid;
    private boolean bRateLimited;
    private int mTotalCredits;

    //==============================================================================================
    // Private Helpers
    //==============================================================================================

    private ArrayList<View> getStudyGoalOptionViews() {
        // Returns the holder's children in layout order, one view per option, for the save scan
        // and the single-selection reset; the holder must already be assigned in onCreateDialog.
        final ArrayList<View> studyGoalOptionViews = new ArrayList<>();
        final int childCount = mStudyGoalOptionsHolder.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            studyGoalOptionViews.add(mStudyGoalOptionsHolder.getChildAt(i));
        }
        return studyGoalOptionViews;
    }

    //==============================================================================================
    // Class Fields
    //==============================================================================================

    private ArrayList<StudyGoalOption> mStudyGoalOptions = new ArrayList<>();
    /**
     * Assigned in onCreateDialog; holds exactly the option views added there, so
     * getStudyGoalOptionViews can treat every child as an option.
     */
    private FlexboxLayout mStudyGoalOptionsHolder;

    //==============================================================================================
    // Class Lifecycle
    //==============================================================================================

    public static StudyGoalDialogFragment newInstance(@NonNull final ArrayList<StudyGoalOption> studyGoalOptions) {
        // The options travel in the arguments Bundle, which the system restores when it recreates
        // the fragment; onCreate reads them back.
        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS, studyGoalOptions);

        final StudyGoalDialogFragment fragment = new StudyGoalDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    //==============================================================================================
    // Dialog Lifecycle
    //==============================================================================================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                // Closing dismisses without passing any result.
                dismissAllowingStateLoss();
                break;

            case R.id.custom_goal:
                // Dismiss with the profile result.
                dismissWithResult(RESULT_PROFILE);

                Analytics.getInstance().trackEvent(R.string.event_viewed_set_custom_study_goal_from_modal);
                break;

            case R.id.save:
                // Result to dismiss with.
                String upgradeAction = RESULT_SUCCESS;

                // Find selected option.
                final ArrayList<View> studyGoalOptionViews = getStudyGoalOptionViews();
                // The first selected view wins and the loop stops there; the option listener
                // clears all others, so at most one is selected. If none is selected, no goal is
                // stored and the dialog still returns success.
                for (View studyGoalOptionView: studyGoalOptionViews) {
                    if (studyGoalOptionView.isSelected()) {
                        final StudyGoalOption option = (StudyGoalOption) studyGoalOptionView.getTag();
                        StudyGoalHelper.setUserStudyGoal(mContext, option.goal,true);

                        // Check if user upgrade action is required.
                        if (bRateLimited && !bIsPaid) {
                            // Strict comparison, for example with 10 credits: goal 20 returns
                            // upgrade, goal 10 returns success; users who are paid or not rate
                            // limited always get success.
                            if (option.goal > mTotalCredits) {
                                upgradeAction = RESULT_UPGRADE;
                            }
                        }

                        // Analytics: Track event.
                        final HashMap<String, String> properties = new HashMap<>();
                        properties.put(getString(R.string.property_number_of_questions), String.valueOf(option.goal));
                        Analytics.getInstance().trackEvent(R.string.event_saved_study_goal_from_modal, properties);
                        break;
                    }
                }

                // Dismiss dialog.
                dismissWithResult(upgradeAction);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments.
        final Bundle args = getArguments();
        if (args != null) {
            // onCreateDialog selects element 0, so this list must hold at least one option.
            mStudyGoalOptions = args.getParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS);
        }

        // Check if current user is paid.
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        // A user counts as paid when the upgrade status reports that no upgrade is available.
        bIsPaid = UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE == upgradeStatus.status;
        bRateLimited = RateLimitHelper.getInstance(mContext).isRateLimitEnabled();
        // Read once, so credit changes made while the dialog is open are not reflected.
        mTotalCredits = RateLimitHelper.getInstance(mContext).getTotalCredits();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // Get required elements.
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.HLT_NoActionBar);

        // Inflate dialog layout.
        mDialogLayout = inflater.inflate(R.layout.fragment_study_goal_options, null);

        // Set listeners.
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mDialogLayout.findViewById(R.id.custom_goal).setOnClickListener(this);
        TextView saveButton = mDialogLayout.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // Find views.
        mStudyGoalOptionsHolder = mDialogLayout.findViewById(R.id.study_goal_options_holder);
        // The time estimate and save button are captured by every option listener and rewritten on
        // each selection.
        TextView txtTimeEstimate = mDialogLayout.findViewById(R.id.time_estimate);

        // Populate study goal options.
        for (final StudyGoalOption option: mStudyGoalOptions) {
            // Define container.
            ViewGroup studyGoalOptionContainer = (ViewGroup) inflater.inflate(R.layout.study_goal_option, mStudyGoalOptionsHolder, false);
            // The tag links the view to its option; the save handler casts it back and
            // findViewWithTag uses it for the default selection.
            studyGoalOptionContainer.setTag(option);

            // Set click listener.
            studyGoalOptionContainer.setOnClickListener(v -> {
                // Reset other options.
                ArrayList<View> studyGoalOptionViews = getStudyGoalOptionViews();
                // Clears every option, including this one, before selecting the clicked view,
                // which keeps the choice single.
                for (View studyGoalOptionView: studyGoalOptionViews) {
                    studyGoalOptionView.setSelected(false);
                }

                // Select current option.
                studyGoalOptionContainer.setSelected(true);

                // Check if user upgrade action is required.
                if (bRateLimited && !bIsPaid) {
                    // Same strict test as on save, so the "save and start trial" label appears
                    // exactly when save would return upgrade.
                    if (option.goal > mTotalCredits) {
                        // Update views to indicate upgrades required/allowed.
                        txtTimeEstimate.setText(R.string.requires_subscription);
                        saveButton.setText(R.string.save_and_start_trial);
                    }
                    else {
                        txtTimeEstimate.setText(option.time_estimate);
                        saveButton.setText(R.string.save_my_goal);
                    }
                }
                else {
                    txtTimeEstimate.setText(option.time_estimate);
                    saveButton.setText(R.string.save_my_goal);
                }

                // Analytics: Track event.
                final HashMap<String, String> properties = new HashMap<>();
                properties.put(getString(R.string.property_number_of_questions), String.valueOf(option.goal));
                // Also fires for the programmatic default click, so each dialog creation logs one
                // updated event before any user input.
                Analytics.getInstance().trackEvent(R.string.event_updated_study_goal_from_modal, properties);
            });

            // Setup views.
            final TextView manualTxtNumber = studyGoalOptionContainer.findViewById(R.id.study_goal_option_number);
            manualTxtNumber.setText(String.valueOf(option.goal));

            // Add option to holder.
            mStudyGoalOptionsHolder.addView(studyGoalOptionContainer);
        }

        // By default, click on first option.
        mStudyGoalOptionsHolder.findViewWithTag(mStudyGoalOptions.get(0)).callOnClick();

        // Configure dialog.
        alertDialogBuilder.setView(mDialogLayout);

        // Create dialog.
        final Dialog dialog = alertDialogBuilder.create();

        // Set dialog background to semi-transparent black.
        final Window dialogWindow = dialog.getWindow();
        // getWindow can return null, hence the check; the window background becomes the
        // translucent black color resource.
        if (dialogWindow != null) dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.black_90_transparent)));

        return dialog;
    }
}
