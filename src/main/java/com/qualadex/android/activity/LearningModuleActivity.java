/*
 * Runs a learning module as a step-by-step walkthrough. A loader fetches the module, and the
 * activity then shows one fragment at a time: the module intro, each section's intro, each topic
 * or flashcard in a section, the section fragment again with its flag set, and finally a
 * completion screen. The position lives in mCurrentAsset as a section index, an asset index and,
 * for grouped assets, a grouping index; -1 as the asset index means the section's intro. The
 * secondary button and a reviewed flashcard step forward through nextAsset, and home steps back
 * through previousAsset. After each step, startCurrentAssetFragment re-reads the indices to pick
 * the fragment, button label, title and progress meter.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.LearningModuleFragment;
import com.qualadex.android.fragment.ModuleSectionFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.loader.LearningModuleLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

public class LearningModuleActivity extends BaseActivity
        implements CustomCoordinatorLayout.ViewActions, PagerNavigationCallbacks, LoaderManager.LoaderCallbacks<LearningModuleAsset> {

    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    private ProgressMeter mProgressMeter;

    /**
     * Null until onLoadFinished receives a non-null module, and replaced on every reload, each of
     * which also sends the user back to the intro.
     */
    private LearningModuleAsset mLearningModuleAsset;
    /**
     * Position inside the module, taken from the loaded module. nextAsset, previousAsset and the
     * restart path change it in place, and startCurrentAssetFragment reads it. The section index
     * runs from -1 (reload) to the section count (completion screen), and larger values close the
     * activity.
     */
    private LearningModuleAsset.CurrentAsset mCurrentAsset;

    @Override
    public int getContentView() {
        return R.layout.activity_learning_module;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start loading the learning module that contains child module sections and
        // child assets, then populate activity with fragments for each asset
        mLoaderManager.initLoader(0, null, this);

        mCustomCoordinatorLayout = findViewById(R.id.coordinator_layout);
        // Registers this activity for the layout's callbacks; of the button callbacks, only
        // onButtonSecondaryClick moves forward.
        mCustomCoordinatorLayout.setupMenu(3, null, this);

        mProgressMeter = findViewById(R.id.progress_meter);
        mProgressMeter.setColors(this, R.color.accent_four);

        // Update todo list item statuses
        TodoListHelper.updateTodoListItemStatesForTodoItemType(
                mContext,
                "view_asset",
                "learning_module",
                mNavigationItemAsset.getResourceId()
        );
    }

    @NonNull
    @Override
    public Loader<LearningModuleAsset> onCreateLoader(int id, @Nullable Bundle bundle) {
        // Loads the module named by the resource id of the navigation item this activity holds.
        // Loader id 0 is the only loader here, and back presses and a section index of -1 restart
        // it.
        return new LearningModuleLoader(this, mNavigationItemAsset.getResourceId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LearningModuleAsset> loader, @Nullable LearningModuleAsset learningModuleAsset) {
        // A null result leaves the previous module and screen in place.
        if (learningModuleAsset != null) {
            mLearningModuleAsset = learningModuleAsset;
            mCurrentAsset = mLearningModuleAsset.getCurrentAsset();
            // Calls the base class directly because this class overrides setToolbarTitle with an
            // empty body.
            super.setToolbarTitle(mLearningModuleAsset.getTitle());
            startLearningModuleIntro();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LearningModuleAsset> loader) {
        Debug.v("Learning module loader reset");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    /**
     * The empty callbacks here and below do nothing on this screen; forward movement comes only
     * from onButtonSecondaryClick and flashcardReviewed.
     */
    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) { }

    @Override
    public void sendMenuAnalytics(int position) { }

    @Override
    public void onButtonAssetTrayClick() { }

    @Override
    public void onButtonPrimaryClick() { }

    /**
     * Reached from every screen that shows the secondary button, including the intro, section
     * screens and topics.
     */
    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v("Go to next asset from non-flashcard asset");
        nextAsset();
    }

    @Override
    public void flashcardColor(int itemNumber, int color) { }

    @Override
    public void flashcardFlip(int position, FlashcardAsset mFlashcardAsset, CategoryAsset categoryAsset) { }

    @Override
    public void flashcardReviewed(CategoryAsset categoryAsset) {
        Debug.v("Go to next asset from flashcard asset");
        nextAsset();
    }

    /**
     * Ignores titles passed through this override, so only the super call in onLoadFinished sets
     * the module title.
     */
    @Override
    public void setToolbarTitle(@Nullable String title) { }

    @Override
    public void modelNext() { }

    @Override
    public void modelPrevious() { }

    @Override
    public void enableSwiping() { }

    @Override
    public void disableSwiping() { }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Inside the module, home acts as a step back to the previous asset, and it closes the
        // activity only from the intro.
        if (item.getItemId() == android.R.id.home) {
            // Prevents the menu from navigating to home screen
            if (isLearningModuleIntroVisible()) {
                finish();
            } else {
                previousAsset();
            }
            // Returns without calling super, so the base handling of home never runs.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the activity only from the intro.
        if (isLearningModuleIntroVisible()) {
            finish();
        } else {
            // Outside the intro, back reloads the module rather than stepping back, and
            // onLoadFinished then shows the intro for the freshly loaded module.
            mLoaderManager.restartLoader(0, null, this);
        }
    }

    /**
     * The completion screen also uses LearningModuleFragment, but it is shown when the section
     * index equals the section count, which the second check excludes. The && leaves mCurrentAsset
     * unread while some other fragment is in the container.
     */
    private boolean isLearningModuleIntroVisible() {
        return mFragmentManager.findFragmentById(R.id.container) instanceof LearningModuleFragment
                && mCurrentAsset.getModuleSectionIndex() < mLearningModuleAsset.getModuleSectionAssets().size();
    }

    /**
     * Commits the intro and picks its label: Restart when the module is completed, Start at the
     * very beginning (section 0, asset -1), otherwise Resume. setActionButtonText also hides and
     * clears the progress meter.
     */
    private void startLearningModuleIntro() {
        LearningModuleFragment fragment = LearningModuleFragment.newInstance(mLearningModuleAsset, false);
        FragmentFactory.commitFragment(mFragmentManager, fragment);
        if (mLearningModuleAsset.isCompleted()) {
            setActionButtonText(R.string.restart);
        } else if (mCurrentAsset.getModuleSectionIndex() == 0 && mCurrentAsset.getSectionAssetIndex() == -1) {
            setActionButtonText(R.string.start);
        } else {
            setActionButtonText(R.string.resume);
        }
        setModuleSectionTitle(null);
    }

    /**
     * Checks the current indices in order. Section -1 reloads and commits no fragment, and a
     * section equal to the section count shows completion. A larger section closes the activity.
     * Asset -1 shows the section's intro, an asset equal to the section's asset count shows the
     * section fragment with its flag set, and any other asset is shown by type. With 3 sections,
     * (3, x) is completion and (4, x) finishes.
     */
    private void startCurrentAssetFragment() {
        Debug.v("Current index path: %s", mCurrentAsset);

        // Get current module and asset index
        Fragment fragment = null;
        ArrayList<ModuleSectionAsset> moduleSectionAssets = mLearningModuleAsset.getModuleSectionAssets();
        int moduleSectionIndex = mCurrentAsset.getModuleSectionIndex();
        int assetIndex = mCurrentAsset.getSectionAssetIndex();

        if (moduleSectionIndex == -1) {
            // Back at top level: reload the learning module
            mLoaderManager.restartLoader(0, null, this);
        } else if (moduleSectionIndex == moduleSectionAssets.size()) {
            fragment = LearningModuleFragment.newInstance(mLearningModuleAsset, true);
            setModuleSectionTitle(null);
            setActionButtonText(R.string.finish);

            // The completed event is sent each time this screen is built.
            Analytics.getInstance().trackEvent(R.string.event_completed_learning_module, setupLearningModuleAnalyticsProperties(null));
        } else if (moduleSectionIndex > moduleSectionAssets.size()) {
            finish();
        } else if (assetIndex == -1) {
            fragment = ModuleSectionFragment.newInstance(moduleSectionAssets.get(moduleSectionIndex), false);
            setModuleSectionTitle(null);
            setActionButtonText(R.string.next);
        } else {
            ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(moduleSectionIndex);
            ArrayList<AssetAssociation> assetAssociations = moduleSectionAsset.getSectionAssets();
            if (assetIndex == assetAssociations.size()) {
                fragment = ModuleSectionFragment.newInstance(moduleSectionAsset, true);
                setModuleSectionTitle(null);
                setActionButtonText(R.string.next);
            } else {
                AssetAssociation assetAssociation = assetAssociations.get(assetIndex);
                // Starts as the association's own id; a grouping replaces it with the shown
                // child's id, and this id is what gets saved below.
                int testId = assetAssociation.getId();

                // A new navigation item is built for each screen and tagged with the module id as
                // its source; setupTopicFragment fills in its resource id.
                NavigationItemAsset navigationAsset = new NavigationItemAsset();
                navigationAsset.setNavigationDestination("internal_learning_module_asset");
                navigationAsset.setExtraSource(String.valueOf(mLearningModuleAsset.getId()));

                // Unlike the intro and section screens, asset screens put the section title on the
                // meter.
                setModuleSectionTitle(moduleSectionAsset.getTitle());

                boolean updateProgressBar = false;

                // Types other than Topic and Grouping, and grouping children other than
                // V3Flashcard and Topic, leave fragment null.
                switch (assetAssociation.getAssetBType()) {
                    case "Topic":
                        Debug.v("Start topic id: %d", assetAssociation.getAssetBId());
                        fragment = setupTopicFragment(navigationAsset, assetAssociation);
                        setActionButtonText(R.string.next);
                        break;
                    case "Grouping":
                        GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                        ArrayList<AssetAssociation> groupingAssetAssociations = groupingAssetAssociation.getGroupingAssetAssociations();
                        // The grouping index picks which child of the grouping this screen shows.
                        int groupingAssetIndex = mCurrentAsset.getGroupingAssetIndex();
                        AssetAssociation groupingAssetAssociation1 = groupingAssetAssociations.get(groupingAssetIndex);
                        testId = groupingAssetAssociation1.getId();
                        switch (groupingAssetAssociation1.getAssetBType()) {
                            case "V3Flashcard":
                                // Flashcards hide the toolbar through setProgressMeter and set no
                                // button label; moving on comes from flashcardReviewed.
                                updateProgressBar = true;
                                navigationAsset.getExtraBundle().putBoolean("key_unlock_rationale", true);
                                FlashcardAsset flashcardAsset = new FlashcardAsset();
                                flashcardAsset.setId(groupingAssetAssociation1.getAssetBId());
                                // The flashcard carries the child association's id as its category
                                // id.
                                flashcardAsset.setCategoryId(testId);

                                Debug.v("Starting grouping flashcard item: %s; index: %s", flashcardAsset, groupingAssetIndex);

                                fragment = QuestionContainerFragment.newInstance(groupingAssetIndex, navigationAsset, flashcardAsset, false, false);
                                break;
                            case "Topic":
                                Debug.v("Start grouping topic id: %d; index: %s", groupingAssetAssociation1.getAssetBId(), groupingAssetIndex);
                                fragment = setupTopicFragment(navigationAsset, groupingAssetAssociation1);
                                // Passes false so the grouping's progress meter stays visible
                                // under a topic, while the toolbar is shown again.
                                setActionButtonText(R.string.next, false);
                                break;
                        }
                        // Shows a 1-based position, so grouping index 2 of 5 children shows 3 of
                        // 5. The meter is set for both child types, but only flashcards hide the
                        // toolbar.
                        setProgressMeter(groupingAssetIndex + 1, groupingAssetAssociations.size(), updateProgressBar);
                        break;
                }

                // Save asset state
                AssetHelper.saveAssetAssociationState(this, testId, false);
            }
        }

        Debug.v("Fragment to start: %s", fragment);
        // Runs after every branch, including those that leave fragment null.
        FragmentFactory.commitFragment(mFragmentManager, fragment);
    }

    /**
     * Uses the association's B id both as the TopicAsset id handed to the coordinator and as the
     * navigation item's resource id, then builds the topic fragment from that item. The navigation
     * item passed in is changed in place.
     */
    private Fragment setupTopicFragment(@NonNull NavigationItemAsset navigationItemAsset, @NonNull AssetAssociation assetAssociation) {
        // Set topic id
        TopicAsset topicAsset = new TopicAsset();
        topicAsset.setId(assetAssociation.getAssetBId());

        // Set asset syncable asset
        mCustomCoordinatorLayout.setSyncableAsset(topicAsset, navigationItemAsset, null);
        navigationItemAsset.setResourceId(assetAssociation.getAssetBId());

        return TopicFragment.newInstance(navigationItemAsset);
    }

    /**
     * From the intro the position is not advanced, so Start opens section 0's intro and Resume
     * reopens the current asset. Only a restart moves the position, through
     * resetLearningModuleStates.
     */
    private void nextAsset() {
        if (isLearningModuleIntroVisible()) {
            doModuleIntroTasks();
        } else {
            mCurrentAsset.incrementAssetIndex();
        }
        startCurrentAssetFragment();
    }

    /**
     * Logs restarted, started or resumed under the same conditions the intro used for its label.
     * Only the restart path changes state. The resumed event names the current asset, or for a
     * grouping the child at the grouping index.
     */
    private void doModuleIntroTasks() {
        int moduleSectionIndex = mCurrentAsset.getModuleSectionIndex();
        int assetIndex = mCurrentAsset.getSectionAssetIndex();

        if (mLearningModuleAsset.isCompleted()) {
            resetLearningModuleStates();

            HashMap<String, String> analyticsProperties = setupLearningModuleAnalyticsProperties(null);
             Analytics.getInstance().trackEvent(R.string.event_restarted_learning_module, analyticsProperties);
        } else if (moduleSectionIndex == 0 && assetIndex == -1) {
            HashMap<String, String> analyticsProperties = setupLearningModuleAnalyticsProperties(null);
            Analytics.getInstance().trackEvent(R.string.event_started_learning_module, analyticsProperties);
        } else {
            ModuleSectionAsset moduleSectionAsset = mLearningModuleAsset.getModuleSectionAssets().get(moduleSectionIndex);
            AssetAssociation assetAssociation = moduleSectionAsset.getSectionAssets().get(assetIndex);
            AssetAssociation analyticsAssetAssociation = assetAssociation;
            if (assetAssociation instanceof GroupingAssetAssociation) {
                GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                analyticsAssetAssociation = groupingAssetAssociation.getGroupingAssetAssociations().get(mCurrentAsset.getGroupingAssetIndex());
            }

            HashMap<String, String> analyticsProperties = setupLearningModuleAnalyticsProperties(analyticsAssetAssociation);
            Analytics.getInstance().trackEvent(R.string.event_resumed_learning_module, analyticsProperties);
        }
    }

    private void previousAsset() {
        // Home can be pressed before the first load has set the position, so this returns without
        // moving.
        if (mCurrentAsset == null) {
            return;
        }
        mCurrentAsset.decrementAssetIndex();
        startCurrentAssetFragment();
    }

    /**
     * Saves every section asset with true, the opposite flag to the one startCurrentAssetFragment
     * saves, then moves to section 0. For a grouping, each child is saved instead of the grouping
     * itself.
     */
    private void resetLearningModuleStates() {
        for (ModuleSectionAsset moduleSectionAsset : mLearningModuleAsset.getModuleSectionAssets()) {
            for (AssetAssociation assetAssociation : moduleSectionAsset.getSectionAssets()) {
                if (assetAssociation instanceof GroupingAssetAssociation) {
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                    for (AssetAssociation groupingAssetAssociation1 : groupingAssetAssociation.getGroupingAssetAssociations()) {
                        AssetHelper.saveAssetAssociationState(this, groupingAssetAssociation1.getId(), true);
                    }
                } else {
                    AssetHelper.saveAssetAssociationState(this, assetAssociation.getId(), true);
                }
            }
        }
        mCurrentAsset.setIndices(0, null, null);
    }

    /**
     * Fills the meter with progress of max and shows it; the flag hides the toolbar.
     */
    private void setProgressMeter(int progress, int max, boolean updateActionBarColor) {
        mProgressMeter.updateProgressNumber(progress, max);
        mProgressMeter.updateProgressBar(true, max, progress);
        mProgressMeter.setVisibility(View.VISIBLE);
        if (updateActionBarColor) {
            mCustomCoordinatorLayout.setToolbarVisibility(View.GONE);
        }
    }

    /**
     * The short form also hides and clears the progress meter.
     */
    private void setActionButtonText(@StringRes int actionButtonTextRes) {
        setActionButtonText(actionButtonTextRes, true);
    }

    /**
     * Always shows the toolbar again, undoing a flashcard's hiding of it.
     */
    private void setActionButtonText(@StringRes int actionButtonTextRes, boolean clearProgress) {
        mCustomCoordinatorLayout.updateButtonSecondary(getString(actionButtonTextRes));
        mCustomCoordinatorLayout.setToolbarVisibility(View.VISIBLE);
        if (clearProgress) {
            mProgressMeter.setVisibility(View.GONE);
            mProgressMeter.clearProgressBar();
        }
    }

    private void setModuleSectionTitle(@Nullable String moduleSectionTitle) {
        // Null and empty titles both become an empty string, so the meter always gets a non-null
        // title.
        if (TextUtils.isEmpty(moduleSectionTitle)) {
            moduleSectionTitle = "";
        }
        mProgressMeter.updateTitle(moduleSectionTitle);
    }

    /**
     * Every event carries the module id and title. The asset id and type are added only when an
     * association is given, which only the resumed event does.
     */
    private HashMap<String, String> setupLearningModuleAnalyticsProperties(@Nullable AssetAssociation analyticsAssetAssociation) {
        HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(getString(R.string.property_learning_module_id), String.valueOf(mLearningModuleAsset.getId()));
        analyticsProperties.put(getString(R.string.property_learning_module_title), mLearningModuleAsset.getTitle());

        if (analyticsAssetAssociation != null) {
            analyticsProperties.put(getString(R.string.property_asset_id), String.valueOf(analyticsAssetAssociation.getAssetBId()));
            analyticsProperties.put(getString(R.string.property_asset_type), analyticsAssetAssociation.getAssetBType());
        }

        return analyticsProperties;
    }
}
