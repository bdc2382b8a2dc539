/*
 * Shows one message fetched through the MessageStream SDK inside a ContentWebView. The factory
 * puts the navigation item into the arguments. onCreateView inflates the layout, configures the
 * web view, and asks MessageStream for the message whose id is stored under KEY_MESSAGE_ID in the
 * navigation item's extra bundle. On success it renders the message text with id and title headers
 * on the UI thread, then registers an in-app view impression and marks the message read. onResume
 * sets the toolbar title.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.fentetec.mobile.sdk.MessageStream;
import com.fentetec.mobile.sdk.enums.ImpressionType;
import com.fentetec.mobile.sdk.model.Message;

import java.util.HashMap;

public class FentetecMessageFragment extends BaseFragment {

    private ContentWebView mContentWebView;

    /**
     * Key in the navigation item's extra bundle that holds the id of the message to fetch. Callers
     * must store the id there before the fragment is created.
     */
    public static final String KEY_MESSAGE_ID = "key_message_id";

    public static FentetecMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        FentetecMessageFragment fragment = new FentetecMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    // region Click events.

    @Override
    public void onClick(View view) {
        // Do nothing.
    }

    // endregion

    // region Fragment Lifecycle methods.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_fentetec_message, container, false);

        mContentWebView = mView.findViewById(R.id.content_web_view);
        mContentWebView.disableStyleOverride(true);
        mContentWebView.disableImageClick(true);

        MessageStream messageStream = new MessageStream();
        // The fetch is asynchronous and the view is returned before it finishes, so the web view
        // stays empty until onSuccess renders content.
        messageStream.getMessage(mNavigationItemAsset.getExtraBundle().getString(KEY_MESSAGE_ID), new MessageStream.MessageStreamHandler<Message>() {
            @Override
            public void onFailure(Error error) {
                Debug.v("fail: %s", error);
            }

            @Override
            public void onSuccess(@Nullable Message message) {
                Debug.v("message: %s", message);

                // A null message leaves the web view empty and records neither an impression nor
                // read state.
                if (message == null) {
                    return;
                }

                ((Activity) mContext).runOnUiThread(() -> {
                    // runOnUiThread keeps the web view update on the UI thread. The cast of
                    // mContext means the fragment must be hosted by an Activity.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(mContext.getString(R.string.property_message_id), message.getMessageID());
                    headers.put(mContext.getString(R.string.property_message_title), message.getTitle());
                    getContentWebView(FentetecMessageFragment.this).setContent(null, headers, message.getText());

                    // Impression and read state are recorded only after setContent, so a failed or
                    // null fetch records neither.
                    messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                    messageStream.setMessageRead(message, null);
                });
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mContext.getString(R.string.notification));
    }


    @Override
    public void updateView(int loaderId) {
        // Do nothing.
    }

    /**
     * Static accessor that lets the anonymous callback reach mContentWebView through the outer
     * instance.
     */
    static ContentWebView getContentWebView(FentetecMessageFragment fentetecMessageFragment) {
        return fentetecMessageFragment.mContentWebView;
    }

}
