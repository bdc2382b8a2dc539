/*
 * Lists supported messages from the messaging SDK in a RecyclerView whose items can be swiped
 * away, with a blank-state view shown when the adapter has no messages. The adapter is built in
 * onCreate, and the list and its swipe handler are built in onCreateView. Each onResume registers
 * the observer that toggles the blank state, reloads messages through FentetecHelper and tracks an
 * analytics event. onPause unregisters that observer, so registration stays paired across resume
 * and pause. Reloaded messages are trimmed to begin at the KEY_STARTING_INDEX value before they
 * reach the adapter. Every reload ends with a broadcast that message status changed.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.FentetecMessageStreamAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class FentetecMessageStreamFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private FentetecMessageStreamAdapter mAdapter;
    private View mBlankStateHolder;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;

    /**
     * Key in the navigation item's extra bundle for the first message index to show. A missing key
     * reads as 0 through Bundle.getInt, so the full list is shown.
     */
    public static final String KEY_STARTING_INDEX = "key_starting_index";

    public static FentetecMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        FentetecMessageStreamFragment fragment = new FentetecMessageStreamFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    // region Fentetec

    /**
     * Reloads the list of Fentetec messages in the message stream.
     */
    private void reloadMessages() {
        // Only the messages list from the callback is used; the unsupported and unread counts are
        // ignored here.
        Debug.v();

        // Reload supported Fentetec messages.
        FentetecHelper.loadSupportedMessages(mContext, true, (messages, unsupportedMessageCount, totalUnreadMessageCount) -> {
            Debug.v();

            ArrayList filteredMessages = new ArrayList<>();

            // If the adapter is null, no list update happens, but the status broadcast below is
            // still sent.
            if (mAdapter != null) {

                // Compile a subset of messages, starting from the starting index.
                int startingIndex = mNavigationItemAsset.getExtraBundle().getInt(KEY_STARTING_INDEX);
                // Example: with 5 messages and startingIndex 2, messages 2 to 4 are shown. With
                // startingIndex 5 or more, an empty list goes to the adapter, which brings up the
                // blank state.
                if (startingIndex < messages.size()) {
                    filteredMessages.addAll(messages.subList(startingIndex, messages.size()));
                }

                mAdapter.updateMessages(filteredMessages);
            }

            // Sent after every reload, whether or not the adapter was updated.
            FentetecHelper.sendBroadcastForMessageStatusChanged(mContext);
        });
    }

    // endregion

    // region Fragment Lifecycle methods.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The adapter is created before any view exists, so onResume and onPause can register
        // observers on it and it outlives view recreation.
        mAdapter = new FentetecMessageStreamAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_message_stream, container, false);

        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);

        // Create an AdapterDataObserver to show/hide the blank state.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            private void setBlankStateVisibility() {
                getBlankStateHolder(FentetecMessageStreamFragment.this).setVisibility(getAdapter(FentetecMessageStreamFragment.this).hasMessages() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onChanged() {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }
        };

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        // Attach movement feedback.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

                // Disable drag.
                int dragFlags = 0;

                // Enable swipe-to-dismiss.
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                Debug.v();
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                Debug.v();

                // The adapter receives the holder's binding position, the RecyclerView and the
                // host's coordinator layout. The cast requires the host to be a BaseActivity.
                getAdapter(FentetecMessageStreamFragment.this).onItemDismiss(viewHolder.getBindingAdapterPosition(),
                        getRecyclerView(FentetecMessageStreamFragment.this),
                        ((BaseActivity)mContext).getCoordinatorLayout());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onPause() {
        // Balances the registration in onResume. RecyclerView's observable throws
        // IllegalStateException if the same observer is registered twice.
        super.onPause();

        // Unregister the blank state observer.
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // The observer is registered before reloadMessages, so the adapter update from the reload
        // also updates the blank state.
        setToolbarTitle(mContext.getString(R.string.notifications));

        // Register the blank state observer.
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        // Refresh message stream.
        reloadMessages();

        // Track event with analytics.
        Analytics.getInstance().trackEvent(R.string.event_viewed_fentetec_message_stream);
    }


    @Override
    public void onClick(View view) {
        // Do nothing.
    }

    @Override
    public void updateView(int loaderId) {
        // Do nothing.
    }

    /**
     * Static accessors used by the anonymous observer and swipe callback to reach the outer
     * fields.
     */
    @SuppressWarnings("WeakerAccess")
    static FentetecMessageStreamAdapter getAdapter(FentetecMessageStreamFragment fentetecMessageStreamFragment) {
        return fentetecMessageStreamFragment.mAdapter;
    }

    @SuppressWarnings("WeakerAccess")
    static View getBlankStateHolder(FentetecMessageStreamFragment fentetecMessageStreamFragment) {
        return fentetecMessageStreamFragment.mBlankStateHolder;
    }

    @SuppressWarnings("WeakerAccess")
    static RecyclerView getRecyclerView(FentetecMessageStreamFragment fentetecMessageStreamFragment) {
        return fentetecMessageStreamFragment.mRecyclerView;
    }
}
