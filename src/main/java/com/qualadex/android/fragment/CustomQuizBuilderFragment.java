/*
 * Lets the user choose categories and subcategories for a custom quiz and start it. A loader
 * supplies the category tree, which updateView hands to the adapter. The adapter reports back
 * through SubmitButtonStateCallback, and the start button is enabled only while some category or
 * subcategory is selected. The button's label and lock icon depend on purchase state, and a tap
 * either asks the adapter to build the quiz or opens the upgrade screen.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.adapter.CustomQuizBuilderAdapter;
import com.qualadex.android.loader.CustomQuizBuilderLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class CustomQuizBuilderFragment extends BaseFragment implements SubmitButtonStateCallback {

    private static final int LOADER_CUSTOM_QUIZZES_BUILDER = 100;

    private CustomQuizBuilderAdapter mAdapter;
    private Button mStartQuizButton;

    /**
     * Starts as an empty list so updateSubmitButtonState can run in onViewCreated before data
     * loads, leaving the button disabled.
     */
    private ArrayList<CategoryInfo> mCategoryData = new ArrayList<>();

    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Create instance.
        CustomQuizBuilderFragment fragment = new CustomQuizBuilderFragment();
        // Set arguments.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        if (v.getId() == R.id.lbl_flip) {
            // Start custom quiz.
            if (mNavigationItemAsset.isPurchased()) {
                mAdapter.createCustomQuiz(v);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Debug.v();

        // Set main fragment title.
        setToolbarTitle(mContext.getString(R.string.quiz_creator));

        mAdapter = new CustomQuizBuilderAdapter(mContext, mNavigationItemAsset);
        // Registers this fragment so the adapter can make it re-evaluate the start button after
        // selection changes.
        mAdapter.setSubmitButtonStateCallback(this);

        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES_BUILDER, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        return id == LOADER_CUSTOM_QUIZZES_BUILDER ? new CustomQuizBuilderLoader(mContext, mNavigationItemAsset) : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view_with_navigation, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();

        // Determine loader.
        int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_CUSTOM_QUIZZES_BUILDER:
                // The cast is unchecked; the loaded list replaces the current one and is passed to
                // the adapter through updateView.
                mCategoryData = (ArrayList<CategoryInfo>) data;
                updateView(loaderId);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        mStartQuizButton = view.findViewById(R.id.lbl_flip);
        mStartQuizButton.setText(mNavigationItemAsset.isPurchased() ? R.string.start_your_quiz : R.string.start_your_free_trial);
        // Unpurchased items get a lock drawable on the left; 0 means no drawable in that slot.
        mStartQuizButton.setCompoundDrawablesWithIntrinsicBounds(mNavigationItemAsset.isPurchased() ? 0 : R.drawable.icon_lock_text_primary, 0, 0, 0);
        mStartQuizButton.setAllCaps(false);
        mStartQuizButton.setOnClickListener(this);

        // With the initial empty list this disables the button until a selection exists.
        updateSubmitButtonState();

        View prevButton = view.findViewById(R.id.btn_previous);
        // The shared layout's previous and next buttons have no role on this screen and are
        // hidden.
        prevButton.setVisibility(View.GONE);

        View nextButton = view.findViewById(R.id.btn_next);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void updateSubmitButtonState() {
        // Checks each category, then its subcategories, and stops at the first selected entry. For
        // example, A unselected with subcategories a1 unselected and a2 selected gives true at a2,
        // and later categories are skipped.
        boolean enabled = false;
        for (CategoryInfo info : mCategoryData) {
            if (enabled) {
                break;
            }
            enabled = info.selected;
            for (CategoryInfo subC : info.subcategoryInfos) {
                if (enabled) {
                    break;
                }
                enabled = subC.selected;
            }
        }

        mStartQuizButton.setEnabled(enabled);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
        // Guards against the adapter not having been created yet.
        if (mAdapter != null) {
            mAdapter.setData(mCategoryData);
        }
    }
}
