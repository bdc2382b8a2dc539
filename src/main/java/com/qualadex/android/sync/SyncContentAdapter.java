/*
 * Runs the content half of the app's sync. The framework calls onPerformSync on a background
 * thread. It first refreshes the single AppAsset, may force a content reset and refresh it again,
 * and then walks the sync history records built from sAssets, calling syncContent for each one.
 * syncContent maps a record's class name to an Asset subclass, downloads either the changes since
 * the stored updated_at or a full table, applies the deletes and inserts in one provider batch,
 * and writes the new timestamp back through setLastUpdatedAt for the next run to read. MathML
 * found in the downloaded values is stored as unrendered rows, which checkMathml later fills in
 * from the MathML server. After the content pass, shortcuts are refreshed, images are verified on
 * Wi-Fi, preference flags are cleared and a completion broadcast is sent; the sync frequency is
 * updated whether or not the content pass ran.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageCatalogSectionAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogRecommendedPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.DifficultyLevelAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.LibraryTaggingAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchasableAppDashboard;
import com.qualadex.android.model.PurchasableAttachment;
import com.qualadex.android.model.PurchasableCategory;
import com.qualadex.android.model.PurchasableLearningModule;
import com.qualadex.android.model.PurchasableNavigationItem;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Handle the transfer of data between a server and this app using the Android sync adapter framework.
 */
@SuppressLint({"AndroidLintCommitPrefEdits"})
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {
    // Preference key that sendSyncCompleted removes at the end of a content pass and that
    // onPerformSync passes to SyncUtils.sendUpgradeBroadcast once it reaches non-priority records.
    public static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";
    // Prefix on log lines for failures that keep an asset from being written; syncAppAsset and
    // syncContent put it in front of their error messages.
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";

    /**
     * Stores all assets that need syncing.
     */
    public static final ArrayList<Class<? extends Syncable>> sAssets = new ArrayList<>();

    static {
        // Each class here is handed to AssetHelper.loadSyncHistoryItems, which builds the records
        // onPerformSync walks. syncContent resolves a record's asset_uri as a simple class name
        // inside the package of Asset and reads its Api annotation. An entry that cannot be
        // resolved that way, has no Api annotation or cannot be created with newInstance throws
        // inside syncContent, which then returns false.
        sAssets.add(NavigationIconAsset.class);
        sAssets.add(NavigationGroupAsset.class);
        sAssets.add(NavigationItemAsset.class);
        sAssets.add(ClassificationAsset.class);
        sAssets.add(UserProfileConfigurationAsset.class);
        sAssets.add(AppDashboardAsset.class);
        sAssets.add(DashboardWidgetAsset.class);
        sAssets.add(DashboardWidgetsDeckAsset.class);
        sAssets.add(CardAsset.class);
        sAssets.add(DeckAsset.class);
        sAssets.add(ProductAssociation.class);
        sAssets.add(AssetAssociation.class);
        sAssets.add(ChecklistAsset.class);
        sAssets.add(PurchaseOrderTypeAsset.class);
        sAssets.add(PurchaseOrderAsset.class);
        sAssets.add(PurchasableCategory.class);
        sAssets.add(PurchasableNavigationItem.class);
        sAssets.add(PurchasableAttachment.class);
        sAssets.add(PurchasableLearningModule.class);
        sAssets.add(PurchasableAppDashboard.class);
        sAssets.add(ProductVarTypeAsset.class);
        sAssets.add(ProductVarAsset.class);
        sAssets.add(ThemeAsset.class);
        sAssets.add(TagAsset.class);
        sAssets.add(LibraryTaggingAsset.class);
        sAssets.add(AttachmentAsset.class);
        sAssets.add(TopicAsset.class);
        sAssets.add(AnswerAsset.class);
        sAssets.add(FlashcardStatusAsset.class);
        sAssets.add(FlashcardAsset.class);
        sAssets.add(GroupingAsset.class);
        sAssets.add(LearningModuleAsset.class);
        sAssets.add(ModuleSectionAsset.class);
        sAssets.add(CategoryStatusAsset.class);
        sAssets.add(CategoryTypeAsset.class);
        sAssets.add(CategoryAsset.class);
        sAssets.add(TodoListAsset.class);
        sAssets.add(TodoListItemAsset.class);
        sAssets.add(HotspotAsset.class);
        sAssets.add(AnnotationAsset.class);
        sAssets.add(CatalogAsset.class);
        sAssets.add(CatalogPageAsset.class);
        sAssets.add(CatalogPageCatalogSectionAsset.class);
        sAssets.add(CatalogPageMarqueeAsset.class);
        sAssets.add(CatalogPageReviewAsset.class);
        sAssets.add(CatalogSectionAsset.class);
        sAssets.add(CatalogRecommendedPageAsset.class);
        sAssets.add(DifficultyLevelAsset.class);
        sAssets.add(ContentSourceAsset.class);
        sAssets.add(QuestionOfTheDayAsset.class);
    }

    /**
     * The app's {@link Context}.
     */
    private Context mContext;

    /**
     * The {@link ContentResolver}.
     */
    private ContentResolver mContentResolver;

    /**
     * The {@link SharedPreferences}.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Defines a constructor for the sync adapter.
     *
     * @param context       The app's {@link Context}.
     * @param autoInitialize If this is set to <code>true</code>, initialization sync requests are handled
     *                       by the framework.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize) {
        // The superclass is set up first; initialize then caches the context, resolver and default
        // preferences that the instance methods use.
        super(context, autoInitialize);
        initialize(context);
    }

    /**
     * Sets up the sync adapter with an explicit parallel syncs setting.
     *
     * @param context          The {@link Context} used to access resources.
     * @param autoInitialize   If this is set to <code>true</code>, initialization sync requests are handled
     *                         by the framework.
     * @param allowParallelSyncs If this is set to <code>true</code> parallel sync to the same account is enabled, if <code>false</code>
     *                         parallel sync is disabled.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        // Same setup as the two-argument constructor, with the parallel-syncs flag passed through
        // to the framework.
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    // Called from both constructors; checkMathml, sendSyncCompleted and onPerformSync rely on
    // these three fields being set before they run.
    private void initialize(Context context) {
        Debug.v();
        this.mContext = context;
        this.mContentResolver = context.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Check whether any MathML content has not been rendered yet and do it if necessary.
     */
    private void checkMathml() {
        Debug.v();

        // Rows are copied into this list first, so the cursor is closed before any of the network
        // calls below are made.
        ArrayList<MathmlImage> mathmlImages = new ArrayList<MathmlImage>();

        // Read data from DB.
        Cursor cursor = mContentResolver.query(DatabaseContract.MathmlImages.CONTENT_URI,
                new String[]{"id", "url_content"}, "content IS NULL", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("id");
                int indexMathml = cursor.getColumnIndex("url_content");
                // getColumnIndex gives -1 for a missing column; such rows are skipped rather than
                // read.
                if (index != -1 && indexMathml != -1) {
                    MathmlImage image = new MathmlImage();
                    image.id = cursor.getInt(index);
                    image.url_content = cursor.getString(indexMathml);
                    mathmlImages.add(image);
                }
            }
            cursor.close();
        }

        // Get rendered content from the MathML server and save it.
        for (MathmlImage image : mathmlImages) {
            // The stored url_content is appended to the query string as it is, and the server
            // address is always the production one.
            String url = MathmlUtils.getMahtmServerUrl("production") + "?content=" + image.url_content;
            Response response = SyncUtils.downloadFromApi(mContext, null, url, 0L);
            Debug.v("Response: %s", response);
            // On a failed response the row keeps a null content, so the next call of checkMathml
            // selects it again.
            if (response.successful) {
                ContentValues values = new ContentValues();
                values.put("content", response.content);
                // The update targets the single row whose id was read from the cursor.
                mContentResolver.update(DatabaseContract.MathmlImages.CONTENT_URI,
                                        values,
                                        "id=?",
                                        new String[]{String.valueOf(image.id)});
            }
        }
    }

    // Inserts each extracted image unless the lookup by name returns exactly one row. A null
    // cursor, no match, or more than one match all lead to an insert, and a null list does
    // nothing. Only name and url_content are written, which leaves content null for checkMathml to
    // fill in on a later pass.
    private static void saveMathml(@NonNull Context context, @NonNull Uri tableUri, @Nullable ArrayList<MathmlImage> sMathmlImages) {
        if (sMathmlImages != null) {
            for (MathmlImage image : sMathmlImages) {
                boolean insert = true;
                Cursor cursor = context.getContentResolver().query(DatabaseContract.MathmlImages.buildMathmlImageUri(image.name), null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        insert = false;
                    }
                    cursor.close();
                }

                if (insert) {
                    ContentValues values = new ContentValues();
                    values.put("name", image.name);
                    values.put("url_content", image.url_content);
                    context.getContentResolver().insert(tableUri, values);
                }
            }
        }
    }

    // Clears the two sync flags with commit, which writes synchronously, so both keys are already
    // removed before the local completion broadcast is sent.
    @SuppressLint({"ApplySharedPref"})
    private void sendSyncCompleted() {
        Debug.v();

        // Clear sync state.
        mSharedPreferences.edit().remove(SYNC_PRIORITY_ASSETS).remove("SYNC_FORCED_CONTENT_UPDATE").commit();

        // Send "SYNC_CONTENT_COMPLETED" broadcast.
        Intent intentSyncContentComplete = new Intent("com.qualadex.dearbornstatespecific.SYNC_CONTENT_COMPLETED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSyncContentComplete);
    }

    // Stores the server timestamp of the last download for an asset class in sync history. The
    // record is keyed by the class's simple name, which is the same string syncContent later
    // resolves with Class.forName. The URI is marked as coming from the sync adapter, and priority
    // is always written as 0.
    public static <T extends Asset> void setLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull Class<T> assetClass, long newUpdatedAt) {
        String simpleName = assetClass.getSimpleName();
        Debug.v("Updating sync history record: %s, time: %d", simpleName, newUpdatedAt);
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(simpleName));
        ContentValues values = new ContentValues();
        values.put("asset_uri", simpleName);
        values.put("updated_at", newUpdatedAt);
        values.put("priority", 0);
        contentResolver.insert(uri, values);
    }

    // Downloads the app record, stores its timestamp, then writes it to the database. Returns null
    // when the download fails or yields no assets; if the database batch throws, the parsed asset
    // is still returned. Example: a response with three assets stores the timestamp and only the
    // first asset.
    @Nullable
    public static AppAsset syncAppAsset(@NonNull Context context) {
        Debug.v();
        AppAsset appAsset = null;
        // The app record is always requested with a since-time of 0 and onlyActive set, unlike
        // syncContent, which takes these values from sync history and the table size.
        AssetData assetData = SyncUtils.downloadContentFromApi(context, null, AppAsset.class, 0L, true);
        if (assetData.successful && assetData.assets.size() > 0) {
            // Save the "updated_at" to sync history.
            setLastUpdatedAt(context.getContentResolver(), AppAsset.class, assetData.lastUpdatedAt);

            // Get app asset and save to database.
            appAsset = (AppAsset) assetData.assets.get(0);
            try {
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                Uri uri = appAsset.getDatabaseUri();
                // The Api annotation decides the write mode: without deltas, the first operation
                // in the batch deletes the table's rows, so the delete runs before the inserts in
                // the same applyBatch call.
                boolean deltas = AppAsset.class.getAnnotation(Api.class).deltas();
                Debug.v("deltas: %b", deltas);
                if (!deltas) {
                    batch.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).build());
                }
                batch.addAll(appAsset.createInsertDatabaseOperations());
                context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", batch);
            } catch (Exception ex) {
                Debug.v(ex);
                Debug.v(CONTENT_SYNC_ERROR + " Error writing to database");
            }
        }
        Debug.v("appAsset: %s", appAsset);
        return appAsset;
    }

    // Syncs one asset type and returns true only when the download succeeded and the batch was
    // applied. Any exception is logged and returns false, including an unknown class name, a
    // missing Api annotation or a failed batch. The record's numOfInserts is set as a side result.
    public static boolean syncContent(@NonNull Context context, @NonNull SyncHistoryItem syncHistoryItem) {
        Debug.v(syncHistoryItem.asset_uri);
        try {
            // Get class type for the asset.
            Class assetClass = Class.forName(Asset.class.getPackage().getName() + "." + syncHistoryItem.asset_uri);

            // Get database URI.
            BaseAsset asset = (BaseAsset) assetClass.newInstance();
            Uri uri = asset.getDatabaseUri();
            Debug.v("uri: %s", uri);

            // Determine whether this is the first sync.
            boolean onlyActive = false;
            // An empty table is treated as a first sync, and onlyActive is passed to the download.
            // Example: a count of 0 gives true and a count of 12 gives false; a null cursor or no
            // row leaves it false.
            Cursor cursor = context.getContentResolver().query(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), new String[]{"count(*) AS count"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) == 0) {
                        onlyActive = true;
                    }
                }
                cursor.close();
            }
            Debug.v("onlyActive: %b", onlyActive);

            // Determine whether only changes are downloaded or the table content is replaced.
            boolean deltas = ((Api) assetClass.getAnnotation(Api.class)).deltas();
            Debug.v("deltas: %b", deltas);
            // With deltas, the stored updated_at is sent so that only newer changes come back.
            // Without deltas, null is sent, and the delete added below clears the table before the
            // full set is inserted.
            AssetData<BaseAsset> assetData = SyncUtils.downloadContentFromApi(context, null, assetClass, (deltas ? syncHistoryItem.updated_at : null), onlyActive);
            if (assetData.successful) {
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                if (!deltas) {
                    batch.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).build());
                }

                // Do all content inserts in a batch.
                int numOfInserts = 0;
                // Records flagged as deleted become delete operations and are not counted. Every
                // other record adds insert operations and raises numOfInserts by one, so five
                // records with two deleted give numOfInserts 3.
                for (BaseAsset baseAsset : assetData.assets) {
                    if (baseAsset.isDeleted()) {
                        batch.addAll(baseAsset.createDeleteDatabaseOperations());
                    } else {
                        batch.addAll(baseAsset.createInsertDatabaseOperations());
                        numOfInserts++;

                        // Save any MathML extracted while parsing data.
                        try {
                            // MathML pulled out of each of the record's content values is saved
                            // right away with separate provider calls, outside the batch.
                            ArrayList<MathmlImage> sMathmlImages = new ArrayList<>();
                            Set<Map.Entry<String, Object>> set = baseAsset.getContentValues().valueSet();
                            for (Map.Entry<String, Object> entry : set) {
                                MathmlUtils.extractMathmIntoList(entry, sMathmlImages);
                            }
                            saveMathml(context, DatabaseContract.MathmlImages.CONTENT_URI, sMathmlImages);
                        } catch (Exception ex) {
                            Debug.v("Error processing MathML: %s", ex);
                            // If MathML handling throws, the new timestamp is replaced by the
                            // record's old one. The records are still written, but the next delta
                            // download asks again from the earlier time.
                            assetData.lastUpdatedAt = syncHistoryItem.updated_at;
                        }
                    }
                }
                // All operations go through one applyBatch call, so with deltas off the table
                // delete comes first and the inserts follow it.
                context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", batch);
                Debug.v("numOfInserts: %s", numOfInserts);
                syncHistoryItem.numOfInserts = numOfInserts;

                // Save the "updated_at" to sync history.
                Debug.v("lastUpdatedAt: %s", assetData.lastUpdatedAt);
                // The timestamp is stored only after applyBatch returns; if applyBatch throws,
                // this is skipped and the old value stays for the next run.
                setLastUpdatedAt(context.getContentResolver(), assetClass, assetData.lastUpdatedAt);
            } else {
                Debug.v("API Error. Not able to get content for %s", syncHistoryItem.asset_uri);
                return false;
            }
        } catch (Exception ex) {
            Debug.v(CONTENT_SYNC_ERROR + " Error processing asset %s, Exception: %s", syncHistoryItem.asset_uri, ex);
            return false;
        }
        return true;
    }

    /**
     * Called by the Android system in response to a request to run the sync adapter. The work required to read data from
     * the network, parse it, and store it in the content provider is done here. Extending
     * {@link AbstractThreadedSyncAdapter} ensures that all methods within SyncAdapter run on a background thread.
     * For this reason, blocking I/O and other long-running tasks can be run <em>in situ</em>, and you don't have to set up a
     * separate thread for them.
     *
     * @see AbstractThreadedSyncAdapter
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("account: %s, bundle: %s, authority: %s", account, extras, authority);
        // Measure execution time for the sync method.
        long startTime = System.currentTimeMillis();

        // Check the background sync settings.
        boolean shouldRunContentSync = SyncUtils.shouldContinueSyncContent(mContext, extras);
        Debug.v("Should continue with sync: %b", shouldRunContentSync);

        // When SyncUtils.shouldContinueSyncContent returns false, the whole content pass is
        // skipped, but the sync frequency update at the end still runs.
        if (shouldRunContentSync) {
            // Check getting a new AppAsset.
            AppAsset appAssetBefore = AssetHelper.loadAppAsset(mContentResolver, 965029986);
            // Forced reset time from the app record stored before the refresh, or 0 when none is
            // stored; it is compared with the refreshed value below.
            long beforeForcedMobileDataResetAt = 0;
            if (appAssetBefore != null) {
                beforeForcedMobileDataResetAt = appAssetBefore.getLastForcedMobileDataResetAt();
            }
            AppAsset afterAppAsset = syncAppAsset(mContext);
            // A failed app refresh marks the sync result but does not stop the per-asset loop
            // below.
            if (afterAppAsset == null) {
                syncResult.tooManyRetries = true;
            }
            if (afterAppAsset != null) {
                boolean forcedResetContent = SyncUtils.checkForForcedResetContent(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)), beforeForcedMobileDataResetAt, afterAppAsset.getLastForcedMobileDataResetAt());
                Debug.v("forcedResetContent: %b", forcedResetContent);
                // After a forced reset the app record is downloaded again and the second result
                // replaces the first, so afterAppAsset can be null later even when the first call
                // succeeded.
                if (forcedResetContent) {
                    // Get fresh AppAsset again after the forced reset.
                    afterAppAsset = syncAppAsset(mContext);
                    if (afterAppAsset == null) {
                        syncResult.tooManyRetries = true;
                    }
                }
            }

            // Run through assets that need syncing.
            ArrayList<SyncHistoryItem> syncHistoryItems = AssetHelper.loadSyncHistoryItems(mContentResolver, sAssets);
            // Records are synced in the order returned by AssetHelper.loadSyncHistoryItems; a
            // failing record sets tooManyRetries, and the loop moves on to the next record.
            for (SyncHistoryItem syncHistoryItem : syncHistoryItems) {
                // When we detect that we have completed prioritized assets, send
                // upgrade broadcast.
                if (!syncHistoryItem.priority) {
                    // This broadcast is sent again for every non-priority record, not just once.
                    SyncUtils.sendUpgradeBroadcast(mContext, SYNC_PRIORITY_ASSETS, false);
                }

                // Start sync for individual asset.
                boolean success = syncContent(mContext, syncHistoryItem);
                if (!success) {
                    syncResult.tooManyRetries = true;
                }
            }

            // Check and set force sync reset content.
            SyncUtils.checkForForcedResetContentDataRestore(mContext);
            // Sent after the loop; sendSyncCompleted later removes this same key from preferences.
            SyncUtils.sendUpgradeBroadcast(mContext, "SYNC_FORCED_CONTENT_UPDATE", false);

            // Update shortcuts.
            Debug.v("Update app links");
            ShortcutsHelper.updateShortcuts(mContext);

            // Check whether any MathML content has not been rendered yet and do it if necessary.
            Debug.v("Check for mathml");
            // Runs after the loop, so MathML rows inserted by syncContent during this pass are
            // rendered in the same run.
            checkMathml();

            // To save on the user's data plans, only download images via Wi-Fi.
            if (Utils.canWriteToExternalStorage() && Utils.isWifiConnected(mContext)) {
                // If image syncing is turned on, verify download of all images.
                if (AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sync_images), false)) {
                    // If there are attachments, check for proper image downloads.
                    ArrayList<AttachmentAsset> attachments = AssetHelper.loadAttachments(mContentResolver);
                    // This point is reached only with writable external storage, a Wi-Fi
                    // connection and the image-sync product variable on, which defaults to false;
                    // each attachment has four image URLs checked.
                    Debug.v("Verify image attachments");
                    for (AttachmentAsset attachment : attachments) {
                        Utils.verifyImageDownloaded(mContext, attachment.getSmallContentUrl());
                        Utils.verifyImageDownloaded(mContext, attachment.getLargeContentUrl());
                        Utils.verifyImageDownloaded(mContext, attachment.getSmallPreservedRatioUrl());
                        Utils.verifyImageDownloaded(mContext, attachment.getLargeCustomPreviewUrl());
                    }

                    // Cross sell image verification.
                    Debug.v("Verify Cross Sell images");
                    // Cross-sell images come from the refreshed app record, so they are skipped
                    // when the last app download returned null.
                    if (afterAppAsset != null) {
                        ArrayList<CrossSellAsset> crossSellAssets = afterAppAsset.getCrossSells();
                        for (CrossSellAsset asset : crossSellAssets) {
                            Utils.verifyImageDownloaded(mContext, asset.getAppIconUrl());
                            Utils.verifyImageDownloaded(mContext, asset.getAppPromotionalImageUrl());
                        }
                    }

                    // Category image verification.
                    Debug.v("Verify Category images");
                    // Categories and purchase orders are read from the local database, so they
                    // reflect the rows written by the loop above.
                    ArrayList<CategoryAsset> categoryAssets = AssetHelper.loadCategories(mContentResolver);
                    for (CategoryAsset category : categoryAssets) {
                        Utils.verifyImageDownloaded(mContext, category.getLargeImageUrl());
                        Utils.verifyImageDownloaded(mContext, category.getSmallImageUrl());
                    }

                    // Purchase Order image verification.
                    Debug.v("Verify Purchase Order images");
                    ArrayList<PurchaseOrderAsset> purchaseOrderAssets = AssetHelper.loadPurchaseOrders(mContentResolver);
                    for (PurchaseOrderAsset purchaseOrder : purchaseOrderAssets) {
                        Utils.verifyImageDownloaded(mContext, purchaseOrder.getUpgradeImageUrl());
                    }
                }
            }

            // Send "SYNC_CONTENT_COMPLETED" broadcast.
            sendSyncCompleted();
        } else {
            Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
        }

        // Update sync frequency.
        SyncUtils.updateSyncLogic(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)));

        // The elapsed time covers the whole call, including the skipped path and the sync
        // frequency update.
        Debug.v("Sync time: %dms", (System.currentTimeMillis() - startTime));
    }

    /**
     * Called when the sync is canceled.
     */
    @Override
    public void onSyncCanceled() {
        // Adds logging to the framework's cancel handling; the loops in onPerformSync have no
        // cancellation check of their own.
        super.onSyncCanceled();
        Debug.v();
    }
}
