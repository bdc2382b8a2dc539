/*
 * Shows a 3D human model for an attachment asset and reports viewing activity to analytics.
 * onCreate reads the attachment from the navigation item's extras. onViewCreated builds the
 * HKHuman view and starts HKLoader, and onLoadFinished stores the resulting HKData and calls
 * updateView. updateView picks one of three outcomes: an error message when no data loaded,
 * loading the model by content id when online or already downloaded, or an offline message plus a
 * network callback that reruns updateView through networkStatusChanged. HKHuman callbacks hide the
 * loading view and send analytics events, which carry the content id and title once data is
 * present.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;

import com.biodigital.humansdk.HKAnnotation;
import com.biodigital.humansdk.HKCamera;
import com.biodigital.humansdk.HKColor;
import com.biodigital.humansdk.HKHuman;
import com.biodigital.humansdk.HKHumanInterface;
import com.biodigital.humansdk.HKTimeline;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HKLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

public class HKFragment extends BaseFragment
        implements HKHumanInterface, NetworkConnectivityNotification {

    /**
     * Loader id matched in both onCreateLoader and onLoadFinished; any other id is passed on to
     * the base class.
     */
    private static final int LOADER_HUMANKIT = 100;

    private View mLoadingView;
    private TextView mMessageErrorView;
    private View mMessageOfflineView;
    private View mCloseButtonView;

    private ImageView mBookmarkImage;
    private View mBookmarkHolder;

    private RelativeLayout mHumanHolder;
    private HKHuman mHKHuman;

    /**
     * Read in onCreate and used by HKLoader and by both bookmark helpers, so it has to be set
     * before onViewCreated runs.
     */
    private AttachmentAsset mAttachmentAsset;
    /**
     * Null until the loader delivers, and also null if the loader delivers no result; updateView
     * shows the error message in that case.
     */
    private HKData mHKData;

    /**
     * Holds the callback registered while the offline message is shown; updateView unregisters it
     * each time it starts.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Set each time the viewed-model event is sent. While it stays zero, the dismissed event
     * carries no time-spent property.
     */
    private long mStartTimeMillis;

    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        HKFragment fragment = new HKFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Debug.v();

        // Expects the navigation item's extra bundle to hold the attachment under
        // "key_extra_bundle_asset".
        mAttachmentAsset = (AttachmentAsset) mNavigationItemAsset.getExtraBundle()
                .getParcelable("key_extra_bundle_asset");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_hk, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCloseButtonView = view.findViewById(R.id.close);
        mCloseButtonView.setOnClickListener(this);

        mMessageErrorView = view.findViewById(R.id.message_error);
        mMessageErrorView.setVisibility(View.GONE);

        mMessageOfflineView = view.findViewById(R.id.offline_holder);
        mMessageOfflineView.setVisibility(View.GONE);

        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        mHumanHolder = view.findViewById(R.id.human_body);
        // All views and HKHuman with its callback interface are set up before initLoader.
        // initLoader can deliver an existing result right away, and updateView then touches these
        // views and calls mHKHuman.load.
        mHKHuman = new HKHuman(mHumanHolder);
        mHKHuman.setInterface(this);

        // initialize loaders
        mLoaderManager.initLoader(LOADER_HUMANKIT, null, this);

        mBookmarkImage = view.findViewById(R.id.image_bookmark);
        mBookmarkHolder = view.findViewById(R.id.image_bookmark_holder);
        // Each tap flips the selected state. AssetHelper receives the value read before the flip,
        // so true means the item was bookmarked at the moment of the tap.
        mBookmarkHolder.setOnClickListener(view1 -> {
            Debug.v();
            boolean bookmarked = mBookmarkImage.isSelected();
            mBookmarkImage.setSelected(!bookmarked);
            AssetHelper.updateBookmarkState(mContext, mAttachmentAsset, null, mNavigationItemAsset, null, bookmarked);
        });

        // set bookmark state
        BaseState baseState = AssetHelper.loadBookmarkState(mContext, mAttachmentAsset, null);
        // A null stored state counts as not bookmarked, as does a state marked deleted.
        mBookmarkImage.setSelected(baseState != null && !baseState.isDeleted());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
        // If a viewed-model event has set mStartTimeMillis, sendAnalyticEvent adds the seconds
        // spent viewing to this event.
        sendAnalyticEvent(R.string.event_dismissed_model);
    }

    /*
     * HKHumanInterface
     */

    @Override
    public void onAnnotationCreated(String s) {
        Debug.v();
    }

    @Override
    public void onAnnotationDestroyed(String s) {
        Debug.v();
    }

    @Override
    public void onAnnotationUpdated(HKAnnotation hkAnnotation) {
        Debug.v();
    }

    @Override
    public void onAnnotationsShown(Boolean aBoolean) {
        Debug.v();
    }

    @Override
    public void onCameraUpdated(HKCamera hkCamera) {
        Debug.v();
    }

    @Override
    public void onChapterTransition(String chapterId) {
        Debug.v(chapterId);

        // A chapter transition also hides the loading view. The null check covers the case where
        // mLoadingView has not yet been assigned.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        sendAnalyticEvent(R.string.event_transitioned_chapter, R.string.property_chapter_id, chapterId);
    }

    @Override
    public void onModelLoadError(String error) {
        Debug.v("error: %s", error);

        sendAnalyticEvent(R.string.event_model_load_error, R.string.property_error, error);
    }

    @Override
    public void onModelLoaded(String name) {
        Debug.v("title: %s", name);

        // The view change is routed through the activity's runOnUiThread, so mContext must be an
        // Activity; when mContext is null, nothing is hidden.
        if (mContext != null) {

            // hide loading view
            ((Activity) mContext).runOnUiThread(() -> {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onObjectColor(String s, HKColor hkColor) {
        Debug.v();
    }

    @Override
    public void onObjectDeselected(String objectId) {
        Debug.v(objectId);

        sendAnalyticEvent(R.string.event_deselected_object, R.string.property_object_id, objectId);
    }

    @Override
    public void onObjectPicked(String s, double[] doubles) {
        Debug.v();
    }

    @Override
    public void onObjectSelected(String objectId) {
        Debug.v(objectId);

        sendAnalyticEvent(R.string.event_selected_object, R.string.property_object_id, objectId);
    }

    @Override
    public void onObjectsShown(Map<String, Object> dictionary) {
        Debug.v();
    }

    @Override
    public void onSceneCapture(String s) {
        Debug.v();
    }

    @Override
    public void onSceneInit(String s) {
        Debug.v();
    }

    @Override
    public void onSceneRestore() {
        Debug.v();
    }

    @Override
    public void onScreenshot(Bitmap bitmap) {
        Debug.v();
    }

    @Override
    public void onAnimationComplete() {
        Debug.v();

        sendAnalyticEvent(R.string.event_completed_animation);
    }

    @Override
    public void onTimelineUpdated(HKTimeline hkTimeline) {
        Debug.v();
    }

    @Override
    public void onXrayEnabled(Boolean aBoolean) {
        Debug.v();
    }

    /*
     * NetworkConnectivityNotification
     */

    @Override
    public void networkStatusChanged(boolean networkAvailable) {
        Debug.v("connected: %b", networkAvailable);
        // Re-evaluates the whole screen. updateView first unregisters the current callback and
        // registers a new one only if the device is still offline and the module is not
        // downloaded.
        updateView(0);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // The close button finishes the hosting activity, which again requires mContext to be an
        // Activity.
        if (view.getId() == R.id.close) {
            ((Activity) mContext).finish();
        }
    }

    /*
     * Loaders
     */

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        Loader loader;
        switch (id) {
            case LOADER_HUMANKIT: {
                // Built from the attachment field rather than from args, because initLoader passes
                // null args.
                loader = new HKLoader(mContext, mAttachmentAsset);
                break;
            }

            default: {
                loader = super.onCreateLoader(id, args);
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();
        switch (loader.getId()) {
            case LOADER_HUMANKIT: {
                // The cast lets null through, and updateView then shows the error message.
                mHKData = (HKData) data;
                updateView(0);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void updateView(int eventId) {
        Debug.v("humankitData: %s", mHKData);

        // always unregister
        if (mNetworkCallback != null) {
            unregisterForNetworkCallbacks(mNetworkCallback);
        }

        // handle based on loaded data
        if (mHKData == null) {
            // error case
            mMessageErrorView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        } else {
            mMessageErrorView.setVisibility(View.GONE);

            boolean networkAvailable = Utils.isNetworkAvailable(mContext);
            Debug.v("networkAvailable: %b", networkAvailable);

            boolean moduleDownloaded = HKHelper.getInstance().isModuleDownloaded(mHKData.getContentId());
            Debug.v("moduleDownloaded: %b", moduleDownloaded);

            // Either condition is enough. Offline with the module downloaded (false || true) still
            // loads; only offline with nothing downloaded falls through to the offline branch.
            if (networkAvailable || moduleDownloaded) {
                // load
                Debug.v("loading module");
                mMessageOfflineView.setVisibility(View.GONE);
                // The loading view stays visible here until onModelLoaded or onChapterTransition
                // hides it. The viewed-model event sent next starts the viewing timer.
                mHKHuman.load(mHKData.getContentId());

                // send analytic event
                sendAnalyticEvent(R.string.event_viewed_model);
            } else {
                // show offline message
                mLoadingView.setVisibility(View.GONE);
                // The callback is registered with this fragment as listener, so
                // networkStatusChanged can rerun this method when connectivity changes.
                mMessageOfflineView.setVisibility(View.VISIBLE);

                // register for callbacks
                mNetworkCallback = registerForNetworkCallbacks(this);
            }
        }
    }

    private void sendAnalyticEvent(@StringRes int eventId) {
        Debug.v();
        // Passes 0 as the property name id, which the three-argument overload treats as no extra
        // property.
        sendAnalyticEvent(eventId, 0, null);
    }

    private void sendAnalyticEvent(@StringRes int eventId,
                                   @StringRes int propertyNameId,
                                   @Nullable String propertyValueId) {
        Debug.v();

        // Without HKData the map stays empty, and the event is still tracked with no properties.
        HashMap<String, String> propertyList = new HashMap<>();
        if (mHKData != null) {
            propertyList.put(mContext.getString(R.string.property_id), mHKData.getContentId());

            if (mHKData.getContentTitle() != null) {
                propertyList.put(mContext.getString(R.string.property_title), mHKData.getContentTitle());
            }

            if (eventId == R.string.event_dismissed_model && mStartTimeMillis > 0) {
                // Integer division truncates to whole seconds. For example, a start at 10,000 ms
                // and a dismissal at 75,900 ms gives 65,900 / 1000 = 65.
                int secondsWatching = (int) ((System.currentTimeMillis() - mStartTimeMillis) / 1000);
                propertyList.put(mContext.getString(R.string.property_time_spent_viewing),
                        String.valueOf(secondsWatching));
            }

            // Each viewed-model event restarts the timer, so a reload after reconnecting is
            // measured from the latest load.
            if (eventId == R.string.event_viewed_model) {
                // Cache start time for tracking seconds watched
                mStartTimeMillis = System.currentTimeMillis();
            }

            // The value may be null and is stored as given, since HashMap accepts null values.
            if (propertyNameId != 0) {
                propertyList.put(mContext.getString(propertyNameId), propertyValueId);
            }
        }
        // The event is passed as its string resource id; the properties use resolved strings as
        // keys.
        Analytics.getInstance().trackEvent(eventId, propertyList);
    }
}
