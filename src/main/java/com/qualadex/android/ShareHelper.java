/*
 * Builds share links from product-variable JSON settings and launches the system share chooser
 * with plain text. Each launch carries a completion PendingIntent that goes back to AppReceiver
 * with ACTION_SHARE and the analytics map; onShareCompleted reads that map and tracks which app
 * was chosen. The home share prompt is gated by a per-user preference flag and by timestamps kept
 * on the UserAsset, while the social proof prompt has no gating here.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.HomeShareData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ShareHelper {

    /**
     * Action set on the completion intent that the chooser sends to AppReceiver once the user
     * picks a target.
     */
    public static final String ACTION_SHARE = "com.qualadex.dearbornstatespecific.action_share";

    /**
     * Extra that carries the analytics map from startShareChooserIntent to onShareCompleted.
     */
    private static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";

    /**
     * Prefix combined with the user ID, so user 42 gets the key "prefs_home_shared_app_42" and
     * each user is gated separately.
     */
    private static final String PREFS_HOME_SHARED_APP = "prefs_home_shared_app_";

    /**
     * Adds fid after the sc parameter; for flashcard 42 the link ends with "?sc=<code>&fid=42"
     * when the base URL has no query of its own.
     */
    private static Uri buildFlashcardShareUri(@NonNull String shareUrl, @NonNull String shareCode, int flashcardId) {
        return buildShareUri(shareUrl, shareCode).buildUpon()
                .appendQueryParameter("fid", String.valueOf(flashcardId))
                .build();
    }

    private static Uri buildShareUri(@NonNull String shareUrl, @NonNull String shareCode) {
        return Uri.parse(shareUrl).buildUpon()
                .appendQueryParameter("sc", shareCode)
                .build();
    }

    /**
     * Shows the home share prompt only when there is an active user, that user has never tapped
     * share, and usable home share settings exist. A first prompt waits message_delay days after
     * the free purchase; later prompts wait message_interval days after the last one was shown.
     */
    public static void checkHomeShareMessage(@NonNull Activity activity) {
        UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
        if (user == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean wasPromptedToShareApp = prefs.getBoolean(PREFS_HOME_SHARED_APP + user.getId(), false);
        if (wasPromptedToShareApp) {
            return;
        }

        HomeShareData homeShareData = getHomeShareData(activity);
        if (homeShareData == null) {
            return;
        }

        // A stored value of 0 means the prompt has never been shown to this user.
        if (user.getLastShownShareMessage() == 0) {
            PurchaseOrderAsset freePurchaseOrder = AssetHelper.loadPurchaseOrderFree(activity.getContentResolver());
            if (freePurchaseOrder != null && freePurchaseOrder.getPurchaseReceipt() != null) {
                // purchasedAt is subtracted from currentTimeMillis without conversion, so it is
                // handled as milliseconds. If there is no free order or receipt, no first prompt
                // is shown.
                long purchasedAt = freePurchaseOrder.getPurchaseReceipt().getPurchasedAt();
                long diff = System.currentTimeMillis() - purchasedAt;
                // Example: a message_delay of 3 requires 259,200,000 ms, so the prompt shows only
                // when the purchase is more than three full days old.
                long requiredDiff = homeShareData.message_delay * TimeUnit.DAYS.toMillis(1);
                if (diff > requiredDiff) {
                    showHomeShareMessage(activity, homeShareData, user);
                }
            }
        } else {
            // The last-shown time is stored in seconds, so it is converted to milliseconds before
            // comparing.
            long lastShownShareMessageAt = TimeUnit.SECONDS.toMillis(user.getLastShownShareMessage());
            long diff = System.currentTimeMillis() - lastShownShareMessageAt;
            long requiredDiff = homeShareData.message_interval * TimeUnit.DAYS.toMillis(1);
            if (diff > requiredDiff) {
                showHomeShareMessage(activity, homeShareData, user);
            }
        }
    }

    @Nullable
    public static FlashcardShareData getFlashcardShareData(@NonNull Context context) {
        // Returns null when the product variable is empty, or when the parsed object has an empty
        // message_text, url and sc all at once.
        FlashcardShareData flashcardShareData = null;
        String shareFlashcardJson = AssetHelper.loadProductVar(context, context.getString(R.string.flashcard_share_message), null);
        if (!TextUtils.isEmpty(shareFlashcardJson)) {
            flashcardShareData = new Gson().fromJson(shareFlashcardJson, FlashcardShareData.class);
            if (flashcardShareData != null) {
                // Only an all-empty configuration is discarded; a configuration with just one of
                // the three fields set is still returned.
                if (TextUtils.isEmpty(flashcardShareData.message_text) &&
                        TextUtils.isEmpty(flashcardShareData.url) &&
                        TextUtils.isEmpty(flashcardShareData.sc)) {
                    flashcardShareData = null;
                }
            }
        }

        return flashcardShareData;
    }

    @Nullable
    private static HomeShareData getHomeShareData(@NonNull Context context) {
        HomeShareData homeShareData = null;
        // Parsed the same way as the flashcard settings, but all six text fields must be empty for
        // the result to be discarded.
        String shareHomeJson = AssetHelper.loadProductVar(context, context.getString(R.string.home_share_message), null);
        if (!TextUtils.isEmpty(shareHomeJson)) {
            homeShareData = new Gson().fromJson(shareHomeJson, HomeShareData.class);
            if (homeShareData != null) {
                if (TextUtils.isEmpty(homeShareData.title) &&
                        TextUtils.isEmpty(homeShareData.text) &&
                        TextUtils.isEmpty(homeShareData.button_text) &&
                        TextUtils.isEmpty(homeShareData.message_text) &&
                        TextUtils.isEmpty(homeShareData.url) &&
                        TextUtils.isEmpty(homeShareData.sc)) {
                    homeShareData = null;
                }
            }
        }

        return homeShareData;
    }

    /**
     * Tracks the shared event for a completed chooser pick. It uses the map stored by
     * startShareChooserIntent, or a new empty map if none came through, and adds the chosen app's
     * package name as the share method.
     */
    public static void onShareCompleted(@NonNull Context context, @NonNull Intent intent) {
        Bundle extras = intent.getExtras();

        String packageName = null;
        HashMap<String, String> properties = null;
        if (extras != null) {
            // Unchecked cast; the extra is the HashMap put in startShareChooserIntent.
            properties = (HashMap<String, String>) extras.getSerializable(KEY_ANALYTICS_PROPERTIES);

            // The chosen component is the one the chooser adds to the fill-in intent; if it is
            // missing, the share method is recorded as null.
            ComponentName componentName = (ComponentName) extras.get(Intent.EXTRA_CHOSEN_COMPONENT);
            if (componentName != null) {
                packageName = componentName.getPackageName();
            }
        }

        if (properties == null) {
            properties = new HashMap<>();
        }

        properties.put(context.getString(R.string.property_share_method), packageName);

        Analytics.getInstance().trackEvent(R.string.event_shared_asset, properties);
    }

    public static void shareFlashcard(@NonNull Activity activity,
                                      @NonNull FlashcardShareData flashcardShareData,
                                      int flashcardId,
                                      @NonNull HashMap<String, String> properties) {
        Uri shareUri = buildFlashcardShareUri(flashcardShareData.url, flashcardShareData.sc, flashcardId);
        // The text is the configured message, a colon and a space, then the link.
        String shareText = flashcardShareData.message_text + ": " + shareUri.toString();

        startShareChooserIntent(activity, shareText, activity.getString(R.string.share_flashcard), properties);
    }

    private static void showHomeShareMessage(@NonNull Activity activity,
                                             @NonNull HomeShareData homeShareData,
                                             @NonNull UserAsset user) {
        Debug.v();

        // The dialog icon is optional; without a loadable attachment the icon URL is null.
        AttachmentAsset attachment = AssetHelper.loadAttachment(activity, homeShareData.attachment_id);
        String iconUrl = (attachment != null) ? Utils.getImagePreviewUrl(activity, attachment, 1) : null;

        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity)
                .setIconUrl(iconUrl)
                .setIconHeight(R.dimen.dialog_icon_size_large)
                .setTitle(homeShareData.title)
                .setTitleSize(R.dimen.dialog_title_size_large)
                .setSubTitle(homeShareData.text)
                .setPositiveButton(homeShareData.button_text, (dialog, which) -> {
                    // Built when the button is tapped, so the link uses the settings captured by
                    // this dialog.
                    Uri shareUri = buildShareUri(homeShareData.url, homeShareData.sc);
                    String shareText = homeShareData.message_text + ":" + shareUri.toString();

                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(activity.getString(R.string.property_source), activity.getString(R.string.value_refer_message));

                    startShareChooserIntent(activity, shareText, activity.getString(R.string.share_this_app), properties);

                    // The user's flag is set only when they tap share, which stops later prompts;
                    // tapping "not right now" leaves it unset so the interval check still applies.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    prefs.edit()
                            .putBoolean(PREFS_HOME_SHARED_APP + user.getId(), true)
                            .apply();
                })
                .setNeutralButton(R.string.not_right_now, (dialog, which) -> dialog.dismiss());
        builder.create().show();

        // Stamped in seconds as soon as the dialog is shown, whichever button is tapped later, so
        // the next check waits message_interval days instead of message_delay.
        user.setLastShownShareMessage(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        AssetHelper.saveUser(activity, user);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(activity.getString(R.string.property_modal_title), homeShareData.title);
        properties.put(activity.getString(R.string.property_modal_text), homeShareData.text);
        properties.put(activity.getString(R.string.property_modal_type), activity.getString(R.string.value_share));
        Analytics.getInstance().trackEvent(R.string.event_viewed_modal, properties);
    }

    /**
     * Shows a share dialog from the social proof widget settings; unlike the home prompt it
     * records no timestamp or preference.
     */
    public static void showSocialProofShareMessage(@NonNull Activity activity,
                                                   @NonNull WidgetSocialProofConfig socialProofConfig) {
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity)
                .setTitle(socialProofConfig.social_proof_share_title)
                .setTitleSize(R.dimen.dialog_title_size_large)
                .setPositiveButton(socialProofConfig.social_proof_share_text, (dialog, which) -> {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(activity.getString(R.string.property_source), activity.getString(R.string.value_social_proof));

                    Uri shareUri = buildShareUri(socialProofConfig.social_proof_share_url, socialProofConfig.social_proof_share_sc);
                    String shareText = socialProofConfig.social_proof_share_description + " : " + shareUri.toString();
                    startShareChooserIntent(activity, shareText, activity.getString(R.string.share_this_app), properties);
                })
                .setNeutralButton(R.string.not_right_now, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private static void startShareChooserIntent(@NonNull Activity activity,
                                                @NonNull String shareText,
                                                @NonNull String shareTitle,
                                                @NonNull HashMap<String, String> properties) {
        // Plain-text share intent whose only content is the share text.
        Intent shareIntent = new ShareCompat.IntentBuilder(activity)
                .setType("text/plain")
                .setText(shareText)
                .getIntent();

        // Explicit intent to AppReceiver, so only this app receives the completion broadcast.
        Intent completionIntent = new Intent(activity, AppReceiver.class);
        completionIntent.setAction(ACTION_SHARE);
        completionIntent.putExtra(KEY_ANALYTICS_PROPERTIES, properties);

        // Request code 0 is the same for every share, and FLAG_UPDATE_CURRENT replaces the extras
        // of the existing PendingIntent, so the latest share's properties are the ones reported.
        // FLAG_MUTABLE lets the chooser fill in the chosen component.
        Intent chooserIntent = Intent.createChooser(shareIntent, shareTitle,
                PendingIntent.getBroadcast(activity, 0, completionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());

        // If no installed app handles text/plain, the chooser is not started, and so no completion
        // broadcast or share event follows.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooserIntent);
        }
    }
}
