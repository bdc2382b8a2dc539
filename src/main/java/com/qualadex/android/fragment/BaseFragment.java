package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Base for the app's fragments. onCreate gathers the host context, managers, handler and
 * navigation item. The sync receiver is registered only between onResume and onPause. Network
 * callbacks made here are tracked so onDestroy can unregister them.
 */
public abstract class BaseFragment extends Fragment implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks {
    // region CONSTANTS
    public static final String KEY_ID = "key_id";
    // endregion CONSTANTS

    // region MEMBER VARIABLES
    private BroadcastReceiver mBroadcastReceiver;
    protected FragmentManager mChildFragmentManager;
    public Context mContext;
    public FragmentManager mFragmentManager;
    protected Handler mHandler;
    protected LoaderManager mLoaderManager;
    protected NavigationItemAsset mNavigationItemAsset;
    protected View mView;
    /**
     * Save references to the network callbacks in a list so they
     * can be unregistered when the fragment is destroyed.
     */
    private final ArrayList<ConnectivityManager.NetworkCallback> mNetworkCallbacks = new ArrayList<>();
    protected String mTitle;
    // endregion MEMBER VARIABLES

    // region ABSTRACT METHODS
    /**
     * Updates the view for the given update flag.
     *
     * @param flag The update flag
     */
    public abstract void updateView(int flag);
    // endregion ABSTRACT METHODS

    // region GETTERS & SETTERS
    public NavigationItemAsset getNavigationItemAsset() {
        return mNavigationItemAsset;
    }

    public String getToolbarTitle() {
        return mTitle;
    }
    // endregion GETTERS & SETTERS

    // region LIFECYCLE CALLBACKS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Without this, onOptionsItemSelected is not called for this fragment's menu items.
        setHasOptionsMenu(true);

        // The host activity is later cast to Activity and BaseActivity, so this fragment must sit
        // in a BaseActivity. mContext stays null until onCreate runs.
        mContext = getActivity();
        mFragmentManager = getParentFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);

        // The handler binds to the looper of the thread running onCreate, the main thread. Network
        // callbacks posted through it therefore reach the UI thread.
        mHandler = new Handler();

        Bundle args = getArguments();
        if (args != null) {
            // This stays null without arguments or without this key. Subclasses such as
            // BasePagerLoaderFragment dereference it without a check.
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }

        Debug.v("navigationItem: %s", mNavigationItemAsset);

        // Create the broadcast receiver
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);

                // This action string must match the one added to the filter in onResume, or the
                // receiver never fires.
                if ("com.qualadex.dearbornstatespecific.SYNC_CONTENT_COMPLETED".equals(intent.getAction())) {
                    Debug.v();
                    syncContentCompleted();
                }
            }
        };
    }

    // this code allows the user to open the support email link
    // if they would like to talk to an expert
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Debug.v(item);

        int itemId = item.getItemId();
        if (itemId == R.id.action_talk_to_an_expert) {
            // This cast requires the host context to be an Activity.
            new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            // Paired with the registration in onResume. The receiver exists from onCreate on, so
            // the null check only guards calls made earlier.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.qualadex.dearbornstatespecific.SYNC_CONTENT_COMPLETED");

            Debug.v("Registering receiver");
            // Registration runs on every resume and is undone on every pause, so it is never left
            // registered twice.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        // Make sure toolbar is visible when resuming fragments
        ((BaseActivity) mContext).hideToolbar(false);
    }
    // endregion LIFECYCLE CALLBACKS

    // region LOADER CALLBACKS
    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v(id);
        // This default loader loads nothing; subclasses that use loaders override it.
        return new Loader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(loader);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Debug.v();
    }
    // endregion LOADER CALLBACKS

    // region METHODS
    /**
     * Default sync content completed behavior for Fragments to override if needed.
     */
    public void syncContentCompleted() {
        Debug.v();
    }
    // endregion METHODS

    // Network related helpers
    // region NETWORK RELATED HELPERS
    /**
     * Handle network connectivity notifications for the calling fragment.
     *
     * @param notification The network connectivity handler.
     */
    @Nullable
    ConnectivityManager.NetworkCallback registerForNetworkCallbacks(@NonNull NetworkConnectivityNotification notification) {
        Debug.v();

        // If the service is unavailable, nothing is registered and null is returned.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        ConnectivityManager.NetworkCallback networkCallback = null;

        if (connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Debug.v();

                    // ConnectivityManager delivers these callbacks off the main thread. Posting to
                    // mHandler moves the notification onto the UI thread.
                    if (mHandler != null) {
                        mHandler.post(() -> notification.networkStatusChanged(true));
                    }
                }

                @Override
                public void onLost(Network network) {
                    Debug.v();

                    if (mHandler != null) {
                        mHandler.post(() -> notification.networkStatusChanged(false));
                    }
                }
            };

            // A default request with no transport restriction, so availability and loss are
            // reported per matching network. With several networks, a false can arrive while
            // another network is still up.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();

            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);

            // Add the new network callback to the list so it can be unregistered later
            mNetworkCallbacks.add(networkCallback);
        }

        // Callers keep the returned callback to unregister it early; it may be null.
        return networkCallback;
    }

    void unregisterForNetworkCallbacks(@NonNull ConnectivityManager.NetworkCallback networkCallback) {
        Debug.v();

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Remove the network callback from the list so it isn't unregistered again later
            mNetworkCallbacks.remove(networkCallback);

            // ConnectivityManager throws IllegalArgumentException for a callback that is not
            // registered. Removing it from the list first keeps onDestroy from unregistering it a
            // second time.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Unregister all network callbacks when the fragment is destroyed.
     */
    private void unregisterForNetworkCallbacks() {
        Debug.v();

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The list is never cleared here; the loop runs once at destroy.
        if (connectivityManager != null && mNetworkCallbacks.size() > 0) {
            for (ConnectivityManager.NetworkCallback networkCallback : mNetworkCallbacks) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }
    // endregion NETWORK RELATED HELPERS

    // region ABSTRACT METHOD HELPERS & OVERRIDES
    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
        unregisterForNetworkCallbacks();
    }

    public void setFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Set the toolbar title.
     */
    public void setToolbarTitle(@Nullable String title) {
        mTitle = title;
        // The home widget activity keeps its own toolbar title. mTitle is still stored, so
        // getToolbarTitle returns it either way.
        boolean isHomeActivity = mContext instanceof HomeWidgetActivity;
        Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, mTitle);

        if (!isHomeActivity) {
            ((BaseActivity) mContext).setToolbarTitle(mTitle);
        }
    }
    // endregion ABSTRACT METHOD HELPERS & OVERRIDES
}
