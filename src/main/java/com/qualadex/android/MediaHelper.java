/*
 * Sorts attachments by their MIME content type and opens each in the matching viewer. The four
 * category media types feed both an SQL selection string and isCategoriesSupportedMediaType, while
 * the isMediaType predicates compare a parsed content type against one constant each.
 * startMediaAttachments is the entry point: it picks the audio/video, image, HumanKit or generic
 * system-intent path, gathers siblings of the same kind so they can be paged, and then logs an
 * analytics event. HumanKit attachments can override the title and thumbnail through their content
 * meta.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

public class MediaHelper {

    /**
     * Audio media type.
     */
    private static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");

    /**
     * Video media type.
     */
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");

    /**
     * Image media type.
     */
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    /**
     * Humankit[TM] media type.
     */
    private static final MediaType MEDIA_TYPE_HUMANKIT = MediaType.parse("application/humankit");

    private static final ArrayList<MediaType> sCategorySupportedMediaTypes = new ArrayList<>();

    static {
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_IMAGE);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_HUMANKIT);
    }

    /**
     * Builds a parenthesised OR of prefix LIKE clauses, one for each category type. A wildcard
     * subtype is dropped, leaving only the top-level type. With the current list the result is
     * (content_content_type LIKE 'audio%' OR content_content_type LIKE 'video%' OR
     * content_content_type LIKE 'image%' OR content_content_type LIKE 'application/humankit%').
     */
    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        StringBuilder selection = new StringBuilder("(");
        for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
            MediaType mediaType = sCategorySupportedMediaTypes.get(i);

            selection.append(i == 0 ? "" : " OR ").
                    append("content_content_type").
                    append(" LIKE '").
                    append(mediaType.type()).
                    append(mediaType.subtype().equals("*") ? "" : "/" + mediaType.subtype()).
                    append("%'");
        }
        selection.append(")");

        return selection.toString();
    }

    /**
     * Uses the attachment's name unless it is a HumanKit attachment whose meta carries a non-empty
     * content title; in that case the meta title wins.
     */
    public static String getMediaTitle(@NonNull AttachmentAsset attachmentAsset) {
        String name = attachmentAsset.getName();

        HKData hkData = null;
        if (isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
            hkData = attachmentAsset.getContentMetaAsHumankit();
        }

        if (hkData != null && !TextUtils.isEmpty(hkData.getContentTitle())) {
            name = hkData.getContentTitle();
        }

        return name;
    }

    @Nullable
    public static MediaType getMediaTypeFromContentType(@Nullable String contentType) {
        Debug.v(contentType);

        if (contentType != null) {
            return MediaType.parse(contentType);
        }

        return null;
    }

    /**
     * HumanKit attachments use their meta thumbnail when it is non-empty. Every other attachment,
     * including a HumanKit one without a thumbnail, gets the generic preview URL from Utils.
     */
    public static String getMediaUrl(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        HKData hkData = null;
        if (isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
            hkData = attachmentAsset.getContentMetaAsHumankit();
        }

        String mediaUrl;
        if (hkData != null && !TextUtils.isEmpty(hkData.getContentThumbnailUrl())) {
            mediaUrl = hkData.getContentThumbnailUrl();
        } else {
            mediaUrl = Utils.getImagePreviewUrl(context, attachmentAsset, 0);
        }
        return mediaUrl;
    }

    /**
     * This check and the image check also require a non-null URL; the HumanKit check looks only at
     * the content type.
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachment) {
        return attachment != null && attachment.getUrl() != null && isAttachmentMediaTypeAudioVideo(attachment.getContentContentType());
    }

    public static boolean isAttachmentMediaTypeHumankit(@Nullable AttachmentAsset attachment) {
        return attachment != null && isMediaTypeHumankit(attachment.getContentContentType());
    }

    public static boolean isAttachmentMediaTypeImage(@Nullable AttachmentAsset attachment) {
        return attachment != null && attachment.getUrl() != null && isMediaTypeImage(attachment.getContentContentType());
    }

    /**
     * Matches on the top-level type only, so video/mp4 and audio/mpeg both return true, while a
     * null or unparseable type returns false.
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String contentType) {
        return isMediaTypeAudio(contentType) || isMediaTypeVideo(contentType);
    }

    public static boolean isCategoriesSupportedMediaType(@Nullable String type) {
        boolean isMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(type);
        if (mediaType != null) {
            for (MediaType mediaTypeCompare : sCategorySupportedMediaTypes) {
                if (mediaTypeCompare.type().equals(mediaType.type()) && (mediaTypeCompare.subtype().equals("*") || mediaTypeCompare.subtype().equals(mediaType.subtype()))) {
                    isMediaType = true;
                    break;
                }
            }
        }

        Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)", type, isMediaType);
        return isMediaType;
    }

    public static boolean isMediaTypeAudio(@Nullable String type) {
        boolean isMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(type);
        // The constant is null-checked because MediaType.parse can return null. Only the top-level
        // type is compared, so every audio subtype counts as audio.
        if (MEDIA_TYPE_AUDIO != null && mediaType != null) {
            isMediaType = MEDIA_TYPE_AUDIO.type().equals(mediaType.type());
        }

        Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", type, isMediaType);
        return isMediaType;
    }

    public static boolean isMediaTypeHumankit(@Nullable String type) {
        boolean isMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(type);
        // Unlike the audio, image and video checks, this one needs both type and subtype to match
        // exactly.
        if (MEDIA_TYPE_HUMANKIT != null && mediaType != null) {
            isMediaType = MEDIA_TYPE_HUMANKIT.type().equals(mediaType.type()) && MEDIA_TYPE_HUMANKIT.subtype().equals(mediaType.subtype());
        }

        Debug.v("isMediaTypeHumankit: (type: %s, isHumankit: %b)", type, isMediaType);
        return isMediaType;
    }

    public static boolean isMediaTypeImage(@Nullable String type) {
        boolean isMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(type);
        // Compares the top-level type only, so image/png and image/jpeg both count.
        if (MEDIA_TYPE_IMAGE != null && mediaType != null) {
            isMediaType = MEDIA_TYPE_IMAGE.type().equals(mediaType.type());
        }

        Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", type, isMediaType);
        return isMediaType;
    }

    public static boolean isMediaTypeVideo(@Nullable String type) {
        boolean isMediaType = false;

        MediaType mediaType = getMediaTypeFromContentType(type);
        // Compares the top-level type only, so any video subtype counts.
        if (MEDIA_TYPE_VIDEO != null && mediaType != null) {
            isMediaType = MEDIA_TYPE_VIDEO.type().equals(mediaType.type());
        }

        Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", type, isMediaType);
        return isMediaType;
    }

    /**
     * The context must be an Activity, because it is cast for FragmentFactory. The attachment is
     * passed as a parcelable in the navigation item's extra bundle.
     */
    public static void startHumankitActivity(@NonNull Context context, @NonNull AttachmentAsset attachment) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_humankit");
        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", attachment);

        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Grants the receiving app read access to the URI. resolveActivity is checked first because
     * startActivity throws ActivityNotFoundException when no app can handle the intent. In that
     * case a dialog offers a support email that includes the URI and MIME type.
     */
    private static void startIntentForUriAndMimeType(@NonNull Context context, @NonNull Uri uri, @NonNull String mimeType) {
        Debug.v("Creating a %s intent for %s", mimeType, uri);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = context.getPackageManager();
        if (intent.resolveActivity(pm) != null) {
            context.startActivity(intent);
        } else {
            CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(context);
            builder.setSubTitle(R.string.unable_to_open_file)
                    .setPositiveButton(R.string.contact_us, (dialog, which) -> {
                        // This cast requires the context to be an Activity by the time the contact
                        // button is tapped.
                        new Utils.SupportEmailIntentBuilder((Activity) context)
                                .setBody(context.getString(R.string.file_error_x_x, uri, mimeType))
                                .startIntent();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });
            builder.create().show();
        }
    }

    /**
     * Branches are tried in order: audio/video, image, HumanKit, then a generic view intent; only
     * the first match runs. The analytics event at the end is sent in every case, even when
     * nothing was opened.
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset attachment, @Nullable ArrayList<AttachmentAsset> attachments) {
        Debug.v();

        if (isAttachmentMediaTypeAudioVideo(attachment)) {
            ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
            // Without a sibling list the viewer shows only the tapped attachment. With one, only
            // siblings of the same kind are kept, and each gets the tapped attachment's source
            // properties copied in through putAll, which overwrites matching keys.
            if (attachments == null) {
                assetDescriptions.add(attachment);
            } else {
                for (AttachmentAsset attachmentAsset : attachments) {
                    if (isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                        assetDescriptions.add(attachmentAsset);
                        attachmentAsset.getSourceProperties().putAll(attachment.getSourceProperties());
                    }
                }
            }

            // The start index comes from indexOf, which returns -1 if the tapped attachment is not
            // in the filtered list.
            FragmentFactory.startAssetDescriptionActivity(context, assetDescriptions, assetDescriptions.indexOf(attachment));
        } else if (isAttachmentMediaTypeImage(attachment)) {
            ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
            if (attachments == null) {
                assetDescriptions.add(attachment);
            } else {
                for (AttachmentAsset attachmentAsset : attachments) {
                    if (isAttachmentMediaTypeImage(attachmentAsset)) {
                        assetDescriptions.add(attachmentAsset);
                        attachmentAsset.getSourceProperties().putAll(attachment.getSourceProperties());
                    }
                }
            }

            FragmentFactory.startAssetDescriptionActivity(context, assetDescriptions, assetDescriptions.indexOf(attachment));
        } else if (isAttachmentMediaTypeHumankit(attachment)) {
            ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
            if (attachments == null) {
                assetDescriptions.add(attachment);
            } else {
                for (AttachmentAsset attachmentAsset : attachments) {
                    if (isAttachmentMediaTypeHumankit(attachmentAsset)) {
                        assetDescriptions.add(attachmentAsset);
                        attachmentAsset.getSourceProperties().putAll(attachment.getSourceProperties());
                    }
                }
            }

            FragmentFactory.startAssetDescriptionActivity(context, assetDescriptions, assetDescriptions.indexOf(attachment));
        } else if (attachment.getContentContentType() != null) {
            if (attachment.getUrl() != null) {
                // Attempt generic intent
                startIntentForUriAndMimeType(context, Uri.parse(attachment.getUrl()), attachment.getContentContentType());
            }
        }

        // The content type and display title go into the map as they are, even when null.
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(context.getString(R.string.property_attachment_id), String.valueOf(attachment.getId()));
        eventProperties.put(context.getString(R.string.property_attachment_type), attachment.getContentContentType());
        eventProperties.put(context.getString(R.string.property_attachment_title), attachment.getDisplayTitle());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, eventProperties);
    }

}
