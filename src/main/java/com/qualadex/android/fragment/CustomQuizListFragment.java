package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CustomQuizAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.CustomQuizLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * A fragment representing a list of user created quizzes.
 */
public class CustomQuizListFragment extends BaseFragment {

    // Loader IDs
    private static final int LOADER_CUSTOM_QUIZZES = 100;

    //Default Number of Quizzes to limit users to create
    public static final int MAX_NUMBER_OF_QUIZZES_DEFAULT = 25;

    // Controls
    private RecyclerView mRecyclerView;
    private Button mCreateQuizButton;
    private Button mDeleteQuizzesButton;
    private View mEmptyStateView;

    // Custom
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets;
    private CustomQuizAdapter mAdapter;

    private int mQuizLimit = MAX_NUMBER_OF_QUIZZES_DEFAULT;

    /* Private */

    /**
     * Launch the user quiz builder fragment.
     */
    private void createQuiz() {
        Debug.v();

        // The limit is reached once the count equals it. With the default of 25, the 25th quiz
        // blocks creation. The list is non-null here because the create button stays hidden until
        // updateView has received the loaded list.
        if(mQuizLimit <= mNavigationUserQuizAssets.size()) {
            CustomDialogFragment customDialogFragment = new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.custom_quiz_limit_reached_title)
                    .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle), Html.FROM_HTML_MODE_LEGACY))
                    .setPositiveButton(R.string.got_it, null)
                    .create();

            customDialogFragment.show();
        } else {
            // Create the new user quiz asset.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            // This destination string is what FragmentFactory receives to choose the builder
            // screen.
            navigationItemAsset.setNavigationDestination("internal_user_quiz_builder");
            // The resource id and purchase state are copied so the builder gets the same
            // entitlement as this list.
            navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
            navigationItemAsset.setPurchased(mNavigationItemAsset.isPurchased());
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);

            // Launch the user quiz builder fragment using the asset.
            FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);
            Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_list_screen);
        }
    }

    /**
     * Delete all checked quizzes.
     */
    private void deleteQuizzes() {
        Debug.v();

        // Delete the checked quizzes.
        if (mAdapter != null) {
            mAdapter.deleteQuizzes();

            // Show the empty state.
            if ((mNavigationUserQuizAssets != null) && (mNavigationUserQuizAssets.size() == 0)) {
                showEmptyState();
            }
        }

        // Update the menu items.
        ((Activity)mContext).invalidateOptionsMenu();
    }

    /**
     * Constructs and populates a new {@link CustomQuizListFragment}.
     *
     * @param navigationItemAsset The {@link NavigationItemAsset} corresponding to this fragment.
     * @return                    The newly created {@link CustomQuizListFragment}.
     */
    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CustomQuizListFragment fragment = new CustomQuizListFragment();

        // Add the navigation item asset arguments.
        Bundle arguments = new Bundle();
        // Any code that reads this asset from the arguments must use this same key.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        // Update the fragment with the new arguments.
        fragment.setArguments(arguments);

        // Return the newly created fragment.
        return fragment;
    }

    /**
     * Show the empty state - when the user has not created any quizzes.
     */
    private void showEmptyState() {
        // Hide the list.
        mRecyclerView.setVisibility(View.GONE);

        // Show the empty state view.
        mEmptyStateView.setVisibility(View.VISIBLE);

        // Determine if the user is entitled.
        boolean entitled = mNavigationItemAsset.isPurchased();
        Debug.v("purchased: %b", entitled);

        // Set the title.
        TextView titleView = mEmptyStateView.findViewById(R.id.title);
        // A resource id of 0 means no drawable on that side, so only users who are not entitled
        // see the lock icon.
        titleView.setCompoundDrawablesWithIntrinsicBounds(entitled ? 0 : R.drawable.icon_lock, 0, 0, 0);
        String textTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);
        // A null result keeps the title text from the layout.
        if (textTitle != null) {
            titleView.setText(textTitle);
        }

        // Set the subtitle.
        TextView subtitleView = mEmptyStateView.findViewById(R.id.subtitle);
        String textDetail = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);
        // A null result keeps the subtitle text from the layout.
        if (textDetail != null) {
            subtitleView.setText(textDetail);
        }

        // Start trial for tiered subs.
        if (!entitled && mNavigationItemAsset.getExtraBundle().getBoolean("extra_widget_carousel_is_tiered_subs")) {
            // This runs after the product text is applied, so the trial prompt replaces any
            // configured title for users who are not entitled.
            titleView.setText(R.string.start_trial_to_create_quiz);
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggle edit mode.
     *
     * @param item Edit menu item.
     */
    private void toggleEditMode(@NonNull MenuItem item) {
        Debug.v();

        // Retrieve the label text.
        String strEdit = mContext.getString(R.string.edit);
        String strClose = mContext.getString(R.string.close);

        // Toggle edit-mode and show/hide delete button.
        if (item.getTitle().equals(strEdit)) {
            // Edit mode is tracked only through the menu item's title, so the title, the adapter's
            // edit flag and the delete button's visibility must be changed together.
            item.setTitle(strClose);
            mAdapter.setEditMode(true);
            // The bottom padding keeps the last rows from being covered by the navigation bar
            // while the delete button is shown.
            mDeleteQuizzesButton.setVisibility(View.VISIBLE);

            // Add padding to the recycler view to avoid navigation bar from covering any list elements.
            mRecyclerView.setPaddingRelative(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height));
        } else {
            item.setTitle(strEdit);
            mAdapter.setEditMode(false);
            mDeleteQuizzesButton.setVisibility(View.GONE);

            // Remove the padding this recycler view added to avoid navigation bar from covering any list elements.
            mRecyclerView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /* Overridden */

    /**
     * OnClick helper.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_quiz:
                createQuiz();
                break;
            case R.id.btn_delete_quizzes:
                deleteQuizzes();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        //quiz limit
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), mQuizLimit);

        // Initialize the adapter.
        mAdapter = new CustomQuizAdapter(mContext, mNavigationItemAsset);

        // Initialize the loaders.
        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CUSTOM_QUIZZES:
                return new CustomQuizLoader(mContext, mNavigationItemAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Debug.v();

        // Inflate the menu items.
        inflater.inflate(R.menu.menu_custom_quiz, menu);

        // Move the user account item to the overflow menu.
        MenuItem userAccountItem = menu.findItem(R.id.user_account);
        if (userAccountItem != null) {
            userAccountItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Update edit-mode title.
        MenuItem editItem = menu.findItem(R.id.action_edit);
        // Setting the title to the close label first makes toggleEditMode flip it back to the edit
        // label, so every menu rebuild leaves edit mode. That also hides the delete button and
        // clears the padding. The invalidateOptionsMenu call after a deletion relies on this.
        if (editItem != null) {
            editItem.setTitle(mContext.getString(R.string.close));
            toggleEditMode(editItem);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflate the custom quiz list layout.
        mView = inflater.inflate(R.layout.fragment_custom_quiz_list, container, false);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES:
                // Retrieve the loader data.
                mNavigationUserQuizAssets = (ArrayList<NavigationItemAsset>)data;
                // The loader ID is passed through to updateView, which handles only this
                // fragment's quiz list.
                updateView(LOADER_CUSTOM_QUIZZES);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Debug.v();
        switch (item.getItemId()) {
            case R.id.action_edit:
                toggleEditMode(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Update the toolbar title.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Initialize the create quiz button.
        mCreateQuizButton = view.findViewById(R.id.btn_create_quiz);
        mCreateQuizButton.setOnClickListener(this);
        // The create button starts hidden and becomes visible only after the quizzes have loaded.
        mCreateQuizButton.setVisibility(View.GONE);

        // Initialize the empty state view.
        mEmptyStateView = view.findViewById(R.id.empty_state);
        mEmptyStateView.setVisibility(View.GONE);

        // Initialize the delete quiz button.
        mDeleteQuizzesButton = view.findViewById(R.id.btn_delete_quizzes);
        mDeleteQuizzesButton.setOnClickListener(this);
        mDeleteQuizzesButton.setVisibility(View.GONE);

        // Initialize the quiz list recycler view.
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The list stays hidden until updateView decides between the list and the empty state.
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter is created in onCreate, which runs before this method, so it is already set
        // here.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // A null list means the loader has not delivered yet. Everything stays hidden until then.
        if (mNavigationUserQuizAssets != null) {
            // Show the create quiz button.
            mCreateQuizButton.setVisibility(View.VISIBLE);

            // Toggle between the empty state and custom quiz list.
            if (mNavigationUserQuizAssets.size() == 0) {
                showEmptyState();
            } else {
                // Either the list or the empty state is visible, never both.
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyStateView.setVisibility(View.GONE);
            }

            // Update the adapter with the new data set.
            mAdapter.setData(mNavigationUserQuizAssets);
        }
    }
}
