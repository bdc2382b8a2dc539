/*
 * Wraps the Fentetec MessageStream SDK to load, open and delete in-app messages.
 * loadSupportedMessages keeps only video, image, text and link messages, works out whether any are
 * unread and the age in days of the newest one, and hands the result to a Callback on the
 * Activity's UI thread. openMessage picks a screen by message type, then records an impression,
 * marks the message read and sends a local status broadcast, which deleteMessage also sends on
 * success. Every path that navigates or calls back casts the Context to Activity, so callers must
 * pass an Activity.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.fentetec.mobile.sdk.MessageStream;
import com.fentetec.mobile.sdk.enums.ImpressionType;
import com.fentetec.mobile.sdk.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class FentetecHelper {

    public static final String ARGS_FORCE_SYNC = "args_force_sync";
    public static final String ARGS_FENTETEC_NOTIFICATION = "args_fentetec_notification";

    /**
     * Source-retained annotation type, used here only to hold message attribute keys; IMPORTANT is
     * looked up in each message's attribute map by checkImportantMessages.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageAttributes {
        String IMPORTANT = "important";
    }

    /**
     * Local broadcast action sent after a message is opened or deleted, so screens registered for
     * it with LocalBroadcastManager can refresh read or unread state.
     */
    public static final String BROADCAST_MESSAGES_STATUS_UPDATED = "com.qualadex.dearbornstatespecific.MESSAGES_STATUS_UPDATED";

    /**
     * Walks the list in order and opens every message flagged important that is still unread,
     * tracking each one with the viewed event; read or unflagged messages are left alone.
     */
    public static void checkImportantMessages(@NonNull Context context,
                                              @NonNull ArrayList<Message> messages) {
        Debug.v();

        for (Message message : messages) {
            String important = message.getAttributes().get(MessageAttributes.IMPORTANT);
            Debug.v("Important: %s; Read: %s", important, message.isRead());

            // parseBoolean is case-insensitive and returns false for a missing attribute, so only
            // "true", "TRUE" and similar flag a message; "yes" or "1" does not.
            if (Boolean.parseBoolean(important)) {
                if (!message.isRead()) {
                    openMessage(context, message, R.string.event_viewed_fentetec_message);
                }
            }
        }
    }

    /**
     * Single exit point for loading results. When a callback is given, the context must be an
     * Activity; runOnUiThread lets the SDK handlers call in from any thread and still reach the
     * callback on the UI thread.
     */
    private static void completedMessagesLoading(@NonNull Context context,
                                                 @NonNull ArrayList<Message> messages,
                                                 boolean hasUnreadMessages,
                                                 long oldestMessageTimeInDays,
                                                 @Nullable Callback callback) {
        Debug.v();

        if (callback != null) {
            ((Activity) context).runOnUiThread(() -> callback.onCompleted(messages, hasUnreadMessages, oldestMessageTimeInDays));
        }
    }

    /**
     * Deletes through a new MessageStream. Only on success is the status broadcast sent and a
     * removal event tracked with the message ID and title; on failure nothing is sent or tracked.
     */
    public static void deleteMessage(@NonNull Context context,
                                     @NonNull Message message) {
        Debug.v();

        MessageStream messageStream = new MessageStream();
        messageStream.deleteMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                sendBroadcastForMessageStatusChanged(context);

                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_message_id), message.getMessageID());
                properties.put(context.getString(R.string.property_message_title), message.getTitle());
                Analytics.getInstance().trackEvent(R.string.event_removed_fentetec_message, properties);
            }

            @Override
            public void onFailure(@Nullable Error error) {
                // no-op
            }
        });
    }

    /**
     * Downloads Fentetec messages that are of type video, link, image or text.
     */
    public static void loadSupportedMessages(@NonNull Context context,
                                             boolean trackReceived,
                                             @Nullable Callback callback) {
        Debug.v();

        // If Fentetec is not initialized, the SDK is never queried and the callback gets an empty
        // list, false and Long.MAX_VALUE right away.
        if (Analytics.getInstance().isFentetecInitialized()) {
            MessageStream messageStream = new MessageStream();
            messageStream.getMessages(new MessageStream.MessagesHandler() {
                @Override
                public void onSuccess(@Nullable ArrayList<Message> fentetecMessages) {
                    if (fentetecMessages != null) {
                        Debug.v("messages: %s", fentetecMessages.size());

                        ArrayList<Message> messages = new ArrayList<>();
                        boolean hasUnreadMessages = false;

                        long currentTime = System.currentTimeMillis();
                        // Long.MAX_VALUE is the value reported when no supported message is found.
                        long oldestMessageTimeInDays = Long.MAX_VALUE;

                        for (Message fentetecMessage : fentetecMessages) {
                            String messageType = fentetecMessage.getType();
                            Debug.v("type: %s", messageType);

                            // Only these four types are kept; any other type is dropped before it
                            // can affect the unread flag, the age or the received events.
                            if ("video_message".equals(messageType)
                                    || "image_message".equals(messageType)
                                    || "text_message".equals(messageType)
                                    || "link_message".equals(messageType)) {
                                messages.add(fentetecMessage);

                                if (!fentetecMessage.isRead()) {
                                    hasUnreadMessages = true;
                                }

                                // Example: a message created 36 hours ago gives a diff of
                                // 129,600,000 ms, which toDays truncates to 1.
                                long diff = currentTime - fentetecMessage.getCreatedAt().getTime();
                                long diffInDays = TimeUnit.MILLISECONDS.toDays(diff);
                                // Keeps the smallest age, so the value passed on is the age of the
                                // most recently created supported message, not the oldest one.
                                if (diffInDays < oldestMessageTimeInDays) {
                                    oldestMessageTimeInDays = diffInDays;
                                }

                                // When trackReceived is set, one received event is sent for each
                                // supported message, carrying its ID and title.
                                if (trackReceived) {
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put(context.getString(R.string.property_message_id), fentetecMessage.getMessageID());
                                    properties.put(context.getString(R.string.property_message_title), fentetecMessage.getTitle());
                                    Analytics.getInstance().trackEvent(R.string.event_received_message, properties);
                                }
                            }
                        }

                        deliverMessages(context, messages, hasUnreadMessages, oldestMessageTimeInDays, callback);
                    }
                }

                @Override
                public void onFailure(@Nullable Error error) {
                    if (error != null) {
                        Debug.v("Failed to download Fentetec messages: %s", error.getMessage());

                        // A failed download is reported as an empty list, no unread messages and
                        // Long.MAX_VALUE, the same as when Fentetec is not initialized.
                        deliverMessages(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
                    }
                }
            });
        } else {
            completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
        }
    }

    /**
     * Navigates to the internal message destination and passes only the message ID in the item's
     * extra bundle; the context must be an Activity.
     */
    private static void openFullScreenMessage(@NonNull Context context,
                                              @NonNull Message message) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_fentetec_message");

        Bundle extras = navigationItem.getExtraBundle();
        extras.putString("key_message_id", message.getMessageID());

        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    /**
     * Opens the message according to its type, then runs the shared bookkeeping. The type must be
     * non-null, because a switch on a null String throws NullPointerException. An unrecognized
     * type opens nothing but is still counted as viewed and marked read.
     */
    public static void openMessage(@NonNull Context context,
                                   @NonNull Message message,
                                   @StringRes int viewEventResId) {
        Debug.v("message: %s", message);

        String messageType = message.getType();
        switch (messageType) {

            // Video messages play their media URL through MediaHelper, with source properties that
            // tag the resource as a message by its ID.
            case "video_message": {
                AttachmentAsset attachment = new AttachmentAsset();
                attachment.setUrl(message.getMediaURL());

                HashMap<String, String> properties = attachment.getSourceProperties();
                properties.put(context.getString(R.string.property_av_resource_id), message.getMessageID());
                properties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_message));

                MediaHelper.startMediaAttachments(context, attachment, null);

                break;
            }

            // Link messages treat the content URL as a deep link. If it maps to a navigation item
            // whose destination is supported, that screen opens; otherwise the message falls back
            // to the full-screen view.
            case "link_message": {
                Uri deepLinkUri = Uri.parse(message.getContentURL());

                NavigationItemAsset navigationItem = Utils.getNavigationItemAssetFromUri(context, deepLinkUri);
                if (navigationItem != null && NavigationDestination.isSupported(context, navigationItem.getNavigationDestination())) {
                    FragmentFactory.setFragment((Activity) context, navigationItem);
                } else {
                    openFullScreenMessage(context, message);
                }

                break;
            }

            case "image_message":
            case "text_message":
                openFullScreenMessage(context, message);
                break;
        }

        // Runs for every type. setMessageRead gets no handler, so its outcome is not observed, and
        // the broadcast goes out without waiting for it.
        MessageStream messageStream = new MessageStream();
        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
        messageStream.setMessageRead(message, null);
        sendBroadcastForMessageStatusChanged(context);

        // A resource ID of 0 skips the view event; checkImportantMessages passes a real event ID.
        if (viewEventResId != 0) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_message_id), message.getMessageID());
            properties.put(context.getString(R.string.property_message_title), message.getTitle());

            Analytics.getInstance().trackEvent(viewEventResId, properties);
        }
    }

    public static void openMessages(@NonNull Context context) {
        Debug.v();

        // Starts the message list at the first entry.
        openMessages(context, 0);
    }

    public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
        Debug.v();

        Intent intent = new Intent(BROADCAST_MESSAGES_STATUS_UPDATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Opens the messages destination and stores the starting index in the navigation item's
     * extras; the context must be an Activity.
     */
    public static void openMessages(@NonNull Context context,
                                    int startingIndex) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("messages");

        Bundle extras = navigationItem.getExtraBundle();
        extras.putInt("key_starting_index", startingIndex);

        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    /**
     * Receives the filtered list, whether any of it is unread, and the newest message's age in
     * days (Long.MAX_VALUE when there is none).
     */
    public interface Callback {

        void onCompleted(@NonNull ArrayList<Message> messages,
                         boolean hasUnreadMessages,
                         long oldestMessageTimeInDays);
    }

    /**
     * Package-private pass-through to completedMessagesLoading that both SDK handlers use to
     * report results.
     */
    static void deliverMessages(Context context, ArrayList<Message> messages, boolean hasUnreadMessages, long oldestMessageTimeInDays, Callback callback) {
        completedMessagesLoading(context, messages, hasUnreadMessages, oldestMessageTimeInDays, callback);
    }
}
