/*
 * Supplies one page per library tab, and each page is a vertical list driven by its own
 * LibraryListAdapter. updateData swaps in the tab list and redraws every page, and until it is
 * called the pager reports zero pages. When a page is bound, its holder looks up the tab at its
 * adapter position. It then hands both the tab data and that index to the inner list adapter. The
 * nested holder class reads the outer context and tab list directly.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LibraryListViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Null until updateData is first called. getItemCount treats null as zero pages, but
     * getTabTitle needs the list to be set.
     */
    private ArrayList<LibraryListLoader.TabData> tabDatas;

    class AssetListHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final RecyclerView mRecyclerView;
        private final LibraryListAdapter mLibraryListAdapter;

        AssetListHolder(@NonNull View itemView) {
            super(itemView);
            final int recyclerListPadding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);
            mLibraryListAdapter = new LibraryListAdapter(mContext);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mRecyclerView.setPadding(recyclerListPadding, 0, recyclerListPadding, 0);
            mRecyclerView.setClipToPadding(true);
            // The divider is skipped for views whose id is library_list_header, so header rows get
            // no separator line.
            mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
                @Override
                protected boolean isIgnoreViewId(int viewId) {
                    return viewId == R.id.library_list_header;
                }
            });
            mRecyclerView.setAdapter(mLibraryListAdapter);
        }

        @Override
        public void bind() {
            // The binding position is both the list index and the tab index passed to the inner
            // adapter. For example, 2 means the third tab.
            int tabDataIndex = getBindingAdapterPosition();
            mLibraryListAdapter.setTabData(tabDatas.get(tabDataIndex), tabDataIndex);
        }

    }

    public LibraryListViewPagerAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return tabDatas != null ? tabDatas.size() : 0;
    }

    public String getTabTitle(int position)
    {
        return tabDatas.get(position).tabText;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AssetListHolder holders = (AssetListHolder) holder;
        holders.bind();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateData(@NonNull ArrayList<LibraryListLoader.TabData> tabDatas) {
        this.tabDatas = tabDatas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AssetListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AssetListHolder(mLayoutInflater.inflate(R.layout.plain_recycler_view, parent, false));
    }
}
