/*
 * Shows the assets of one primary tag as a vertical list. newInstance stores the tag in the
 * arguments, and onCreate builds the adapter and starts LibraryAssetsLoader with that whole
 * arguments bundle. onLoadFinished hands the loader's result to the adapter, and onViewCreated
 * attaches the same adapter to the RecyclerView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LibraryAssetsAdapter;
import com.qualadex.android.loader.LibraryAssetsLoader;
import com.qualadex.android.model.TagAsset;

public class LibraryAssetsFragment extends BaseFragment {
    /**
     * Identifies this fragment's loader in onCreateLoader and onLoadFinished, so it must not clash
     * with any other id given to the same LoaderManager.
     */
    private static final int LOADER_LIBRARY_ASSETS_ID = 450;

    private LibraryAssetsAdapter mLibraryAssetsAdapter;

    public LibraryAssetsFragment() {}

    public static LibraryAssetsFragment newInstance(@NonNull TagAsset libraryPrimaryTagAsset) {
        Bundle args = new Bundle();
        // Same key as LibraryListFragment.ARGS_PRIMARY_TAG; the fragment never reads the tag
        // itself, because onCreateLoader passes the whole bundle to LibraryAssetsLoader.
        args.putParcelable("args_primary_tag", libraryPrimaryTagAsset);

        LibraryAssetsFragment fragment = new LibraryAssetsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before initLoader so onLoadFinished always has an adapter to
        // update, whether or not the view exists yet.
        mLibraryAssetsAdapter = new LibraryAssetsAdapter(mContext);

        // Set up loader
        mLoaderManager.initLoader(LOADER_LIBRARY_ASSETS_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, final Bundle args) {
        switch (id) {
            case LOADER_LIBRARY_ASSETS_ID:
                // Uses getArguments() rather than args, which is null because initLoader is called
                // with a null bundle.
                return new LibraryAssetsLoader(mContext, getArguments());
            default:
                // Any other id is left to BaseFragment.
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated root is also kept in mView for the base class.
        return mView = inflater.inflate(R.layout.plain_recycler_view, container, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        if (id == LOADER_LIBRARY_ASSETS_ID) {
            // The cast holds only because the loader with this id is always a LibraryAssetsLoader.
            mLibraryAssetsAdapter.updateData((LibraryAssetsLoader.Data) data);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Vertical and not reversed, so the first item is at the top.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setContentDescription("Library Holder");
        recyclerView.setAdapter(mLibraryAssetsAdapter);
    }

    @Override
    public void updateView(int flags) {}

    @Override
    public void onClick(View v) {}
}
