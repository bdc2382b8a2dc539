package com.qualadex.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.InteractiveCaseStudyLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * Activity to manage an interactive case study: loading the case study info, showing the start topic,
 * updating the completed view and handling case study scoped events.
 */
public class InteractiveCaseStudyActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<InteractiveCaseStudyHelper.CaseStudyInfo> {
    /**
     * Each state is a separate bit (1, 2, 4), so caseStudyState can hold several at once and is
     * tested with masks. STARTED is OR'd in, e.g. COMPLETED | STARTED = 6, while COMPLETED is
     * assigned and clears the others.
     */
    @IntDef({CaseStudyState.NOT_STARTED, CaseStudyState.STARTED, CaseStudyState.COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CaseStudyState {
        int NOT_STARTED = 1 << 0;
        int STARTED = 1 << 1;
        int COMPLETED = 1 << 2;
    }

    private InteractiveCaseStudyHelper.CaseStudyInfo mCaseStudyInfo;

    private View mCompletedView;

    /**
     * Reads mCaseStudyInfo without a null check, so it may only run after onLoadFinished has set
     * it.
     */
    private void trackEvent(@StringRes int eventId) {
        Debug.v();
        HashMap<String, String> properties = new HashMap<>();
        if (mCaseStudyInfo.groupingAsset != null) {
            // Fill in the event with grouping information
            properties.put(getString(R.string.property_grouping_id), String.valueOf(mCaseStudyInfo.groupingAsset.getId()));
            properties.put(getString(R.string.property_grouping_title), mCaseStudyInfo.groupingAsset.getName());
        }
        // Abandoned-topic fields are added only once setCurrentTopic has recorded a topic.
        if (eventId == R.string.event_abandoned_case_study) {
            // Fill in additional information if ics abandoned event
            if (mCaseStudyInfo.currentTopicAsset != null) {
                properties.put(getString(R.string.property_abandoned_asset_id), String.valueOf(mCaseStudyInfo.currentTopicAsset.getId()));
                properties.put(getString(R.string.property_abandoned_asset_path), mCaseStudyInfo.currentTopicAsset.getPath());
            }
        }
        // Track the interactive case study event
        Analytics.getInstance().trackEvent(eventId, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Until the loader delivers there is no state to protect, so back closes at once.
        if (mCaseStudyInfo == null) {
            finish();
            return;
        }
        // Only the STARTED bit prompts. Reaching the last topic assigns COMPLETED, which drops
        // that bit, so back then closes without asking until a later topic sets it again.
        Debug.v("state: %d", mCaseStudyInfo.caseStudyState);
        // Ask for confirmation before closing a started case study
        if ((mCaseStudyInfo.caseStudyState & CaseStudyState.STARTED) == CaseStudyState.STARTED) {
            // Set options for custom dialog fragment builder
            new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.are_you_sure_you_want_to_close_this_case_study)
                    .setSubTitle(R.string.well_save_your_progress_so_you_can_continue_later)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Track abandoned case study event
                        Debug.v("User abandoned ics");
                        trackEvent(R.string.event_abandoned_case_study);
                        finish();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v("Case study: %s", mNavigationItemAsset);

        // Set up the case study close indicator
        setHomeAsUpIndicator(R.drawable.ic_fab_close);

        // Set up views for updating case study status
        mCompletedView = findViewById(R.id.ics_complete);

        // Start loading case study info
        mLoaderManager.initLoader(0, null, this);

        // Update the associated todo list item (if view asset todo exists for this case study)
        TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset", "interactive_case_study", mNavigationItemAsset.getResourceId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    @SuppressWarnings("ConstantConditions")
    public Loader<InteractiveCaseStudyHelper.CaseStudyInfo> onCreateLoader(int id, @Nullable Bundle args) {
        // Loader id 0 from onCreate; the result arrives in onLoadFinished, which shows the start
        // topic.
        return new InteractiveCaseStudyLoader(mContext, mNavigationItemAsset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(@NonNull Loader<InteractiveCaseStudyHelper.CaseStudyInfo> loader, InteractiveCaseStudyHelper.CaseStudyInfo caseStudyInfo) {
        Debug.v("CaseStudyInfo: %s", caseStudyInfo);
        // caseStudyInfo is dereferenced below, so the loader must deliver a non-null result.
        mCaseStudyInfo = caseStudyInfo;
        // Create the first fragment, passing start topic asset
        NavigationItemAsset asset = new NavigationItemAsset();
        asset.setNavigationDestination("topic");
        // The start topic is passed to the "topic" destination through the extra bundle under this
        // key.
        asset.getExtraBundle().putParcelable("key_extra_bundle_asset", caseStudyInfo.startTopicAsset);
        FragmentFactory.setFragment(this, asset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(@NonNull Loader<InteractiveCaseStudyHelper.CaseStudyInfo> loader) {
        Debug.v();
    }

    @Override
    public int getContentView() {
       return R.layout.activity_interactive_case_study;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (true);
    }

    /**
     * Update current topic tracker variable.
     * @param currentTopic Refreshed current topic value.
     */
    public void setCurrentTopic(TopicAsset currentTopic) {
        Debug.v("topic: %s", currentTopic);
        // Requires the loaded info; called before onLoadFinished this dereferences null.
        mCaseStudyInfo.currentTopicAsset = currentTopic;
    }

    /**
     * Track interactive case study specific analytics events.
     * @param currentGroupingId Id of the current topic.
     * @param nextGroupingId Id of the next topic.
     */
    public void trackInteractiveCaseStudyEvent(int currentGroupingId, int nextGroupingId) {
        Debug.v();
        // Fill in current index event tracking variables (current and next)
        int currentGroupingIndex = mCaseStudyInfo.groupingTopicIds.indexOf(currentGroupingId);
        int nextGroupingIndex = mCaseStudyInfo.groupingTopicIds.indexOf(nextGroupingId);
        Debug.v("currentGroupingId: %d, nextGroupingId: %d, state: %d", currentGroupingIndex, nextGroupingIndex, mCaseStudyInfo.caseStudyState);
        // Completion is decided by where the user is heading: e.g. ids [10, 20, 30] and
        // nextGroupingId 30 gives index 2 = size - 1. An id not in the list gives -1.
        if (nextGroupingIndex == (mCaseStudyInfo.groupingTopicIds.size() - 1)) {
            // Track completed event
            Debug.v("User completed ics");
            trackEvent(R.string.event_completed_case_study);
        } else {
            // Start, resume and restart are only reported when leaving the first grouping.
            // NOT_STARTED is tested first, so it wins when several bits are set.
            if (currentGroupingIndex == 0) {
                if ((mCaseStudyInfo.caseStudyState & CaseStudyState.NOT_STARTED) == CaseStudyState.NOT_STARTED) {
                    // Track started event
                    Debug.v("User started ics");
                    trackEvent(R.string.event_started_case_study);
                } else if ((mCaseStudyInfo.caseStudyState & CaseStudyState.STARTED) == CaseStudyState.STARTED) {
                    // Track resumed event
                    Debug.v("User resumed ics");
                    trackEvent(R.string.event_resumed_case_study);
                } else if ((mCaseStudyInfo.caseStudyState & CaseStudyState.COMPLETED) == CaseStudyState.COMPLETED) {
                    // Track restarted event
                    Debug.v("User restarted ics");
                    trackEvent(R.string.event_restarted_case_study);
                }
            }
        }
    }

    /**
     * Manage the UI of an interactive case study based on current state and grouping index.
     */
    public void updateUI(int currentTopicId) {
        // Get the index of the current grouping from the topic ids
        int groupingIndex = mCaseStudyInfo.groupingTopicIds.indexOf(currentTopicId);
        Debug.v("groupingIndex: %d, state: %d", groupingIndex, mCaseStudyInfo.caseStudyState);
        // Same last-index test as trackInteractiveCaseStudyEvent, but applied to the topic now
        // shown.
        if (groupingIndex == (mCaseStudyInfo.groupingTopicIds.size() - 1)) {
            // Assigning COMPLETED, not OR-ing it, clears NOT_STARTED and STARTED, which turns off
            // the close confirmation in onBackPressed.
            Debug.v("Show completed view on end topic");

            // Set completed state visible
            mCompletedView.setVisibility(View.VISIBLE);

            // Update state to completed
            mCaseStudyInfo.caseStudyState = CaseStudyState.COMPLETED;

            // Mark the checklist action as completed
            ChecklistHelper.completedChecklistAction(mContext, "Complete Interactive Case Study");

        } else {
            if (groupingIndex == 0) {
                // A study reopened after completion keeps the completed view on its first topic.
                if ((mCaseStudyInfo.caseStudyState & CaseStudyState.COMPLETED) == CaseStudyState.COMPLETED) {
                    Debug.v("Show completed view on start topic");

                    // Show completed on start topic (this is for a case study that has completed / restarted).
                    mCompletedView.setVisibility(View.VISIBLE);
                } else {
                    Debug.v("Hide completed view on start topic");

                    // Hide completed on start topic (this is for a case study that is just starting).
                    mCompletedView.setVisibility(View.GONE);
                }
            } else {
                // Any topic past the first OR's in STARTED, keeping COMPLETED if set, so a
                // restarted study asks again before closing.
                Debug.v("Hide completed view on ICS topic");

                // This is a regular topic of ICS, hide the completed view.
                mCompletedView.setVisibility(View.GONE);

                // Update state to started
                mCaseStudyInfo.caseStudyState |= CaseStudyState.STARTED;
            }
        }
    }

}
