/*
 * Helpers that keep a user's study state in step between the local content provider and a remote
 * REST sync service. Downloads build their paged URLs from each model class's @Api annotation and
 * fetch only changes since a per-user, per-path timestamp kept in the sync-history table. That
 * timestamp is written back only after a successful download has been saved. Uploads gather local
 * state rows, post them, and then set their synced column to 1 so they are not sent again. Every
 * upload or download task in a batch reports to checkAuthenticationStatus, and a 401 for the
 * active user clears the token and stops the rest of the batch. The file also schedules Android
 * periodic sync for a fixed content account, backing off with inactivity, and handles a
 * server-ordered full content reset: it saves user data, wipes all content, re-syncs, and then
 * restores the data.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.localytics.androidx.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncUtils
{
    /**
     * Held in seconds, so callers must scale it before comparing with milliseconds:
     * shouldContinueSyncContent adds it to a stored seconds timestamp and then multiplies the sum
     * by 1000.
     */
    public static final long SYNC_FREQUENCY = 24 * 60 * 60; // 1 day (in seconds)
    /**
     * updateSyncLogic converts this to milliseconds as the window after the last user-state update
     * in which periodic sync may stay on.
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30; // stop sync calls after 30 days of inactivity

    /**
     * Local broadcast action sent by authenticate, carrying the extra key_user_action = 100, to
     * ask whatever is listening to sign the user in again.
     */
    public static final String SYNC_AUTHENTICATE = "com.qualadex.dearbornstatespecific.SYNC_AUTHENTICATE";
    public static final String SYNC_CONTENT_COMPLETED = "com.qualadex.dearbornstatespecific.SYNC_CONTENT_COMPLETED";
    /**
     * Used both as a broadcast action and as a SharedPreferences key in sendUpgradeBroadcast, so
     * the flag and the broadcast always share this name.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    public static final String SYNC_UPDATE = "com.qualadex.dearbornstatespecific.SYNC_UPDATE";

    /**
     * Nulls the stored token and saves the user before broadcasting, so any receiver that reloads
     * the user already sees it as unauthenticated. The broadcast is local to the app process.
     */
    public static void authenticate(@NonNull Context context, @NonNull UserAsset user)
    {
        // token is expired, reauthenticate and save
        Debug.v("User token expired. Re authenticate.");
        user.setAuthenticationToken(null);
        AssetHelper.saveUser(context, user);

        Intent authenticate = new Intent(SYNC_AUTHENTICATE);
        authenticate.putExtra("key_user_action", 100);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(authenticate);
    }

    /**
     * Cancels only when the content provider authority has a pending or an active sync for the
     * account. The two separate checks exist only to log which of the two states was found.
     */
    public static void cancelSync(@NonNull Account account)
    {
        Debug.v();
        String authority = "com.qualadex.dearbornstatespecific.provider.DatabaseProvider";
        boolean isPending = ContentResolver.isSyncPending(account, authority);
        if (isPending)
        {
            Debug.v("Previous sync is pending.");
        }
        boolean isActive = ContentResolver.isSyncActive(account, authority);
        if (isActive)
        {
            Debug.v("Previous sync is active. ");
        }
        if (isPending || isActive)
        {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, authority);
        }
    }

    /**
     * Unwraps a download result so every download task in a batch can report through the same
     * status check.
     */
    public static void checkAuthenticationStatus(@NonNull final Context context, @Nullable ThreadPoolExecutor executor, @NonNull final AssetData response, @NonNull final UserAsset user)
    {
        checkAuthenticationStatus(context, executor, response.successful, response.status, user);
    }

    /**
     * Unwraps an upload result for the same status check used by the download overload.
     */
    public static void checkAuthenticationStatus(@NonNull final Context context, @Nullable ThreadPoolExecutor executor, @NonNull final Response response, @NonNull final UserAsset user)
    {
        checkAuthenticationStatus(context, executor, response.successful, response.status, user);
    }

    /**
     * Acts only on an unsuccessful 401, and only when the response belongs to the currently active
     * user. A 401 for another user, or when no user is active (id 0 or less), is ignored. Any
     * other failure status is ignored here too.
     */
    public static void checkAuthenticationStatus(@NonNull final Context context, @Nullable ThreadPoolExecutor executor, final boolean successful, final int status, @NonNull final UserAsset user)
    {
        Debug.v("successful: %b, status: %s", successful, status);
        if (!successful && status == 401)
        {
            Debug.v("User is not authenticated");
            int activeUserId = UserHelper.getActiveUser(context);
            if (activeUserId > 0 && activeUserId == user.getId())
            {
                authenticate(context, user);
                // shutdownNow interrupts the running tasks of the shared batch executor and drops
                // the queued ones, so the remaining requests are not sent with a token the server
                // has rejected. A null executor just skips this step.
                if (executor != null)
                {
                    executor.shutdownNow();
                }
            }
        }
    }

    /**
     * Decides whether the server has ordered a full content wipe, and if so performs it. The wipe
     * happens only when the remote reset time is later than both the app install time and the last
     * reset already applied locally. For example, with install 1000, local 1500 and remote 2000 it
     * resets; with remote 1200 it does not. The three values are compared directly, so they must
     * share a unit.
     */
    @WorkerThread
    public static boolean checkForForcedResetContent(@NonNull final Context context, @Nullable UserAsset user, long localLastForceResetTime, long remoteLastForceResetTime)
    {
        Debug.v();
        // check if content needs to be fully reset
        long appInstallTime = Utils.getAppInstallTime(context);
        boolean forcedResetContent = remoteLastForceResetTime > appInstallTime && remoteLastForceResetTime > localLastForceResetTime;
        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, newForceResetTime: %s", forcedResetContent, appInstallTime, localLastForceResetTime, remoteLastForceResetTime);
        if (forcedResetContent)
        {
            // re render content
            sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, true);

            // Local changes are uploaded only while a token exists, and saveUserDataForAppReset
            // runs first. Both happen before the wipe below, so unsent state reaches the server
            // and user data can later be restored by checkForForcedResetContentDataRestore.
            String authToken = user != null ? user.getAuthenticationToken() : null;
            if (authToken != null)
            {
                UserUtils.saveUserDataForAppReset(context, user);
                uploadStatesNetworkRequest(context, user);
            }

            Debug.v("Resetting all content");
            ContentResolver contentResolver = context.getContentResolver();
            // Deleting the base content URI with no selection removes all content behind the
            // provider. That is why this step has to come after the upload above.
            contentResolver.delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }
        return forcedResetContent;
    }

    /**
     * Second half of the forced reset. processUserAssetState calls it only after the app asset and
     * content have been synced again.
     */
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull final Context context)
    {
        Debug.v();
        // restore user data
        UserUtils.restoreUserForAppReset(context);
    }

    /**
     * Deletes one user's rows from each resettable state table. The URIs are tagged with the given
     * user id, so the target need not be the active user. With resetAt > 0, only rows whose
     * creation column is at or before resetAt are removed. Note and checklist tables use
     * created_at, and association states use timestamp. With resetAt of 0 or less, the selection
     * stays null and every row of that user is deleted.
     */
    public static void deleteStates(@NonNull final Context context, final String userId, final long resetAt)
    {
        Debug.v(userId);
        final ContentResolver contentResolver = context.getContentResolver();

        // A HashMap gives no fixed iteration order, so the tables are cleared in no particular
        // sequence. Each delete is independent of the others.
        final HashMap<Uri, String> statesForReset = new HashMap<>();
        statesForReset.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.UserStates.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.Notes.CONTENT_URI_RESET, "created_at" + "<=?");
        statesForReset.put(DatabaseContract.TopicStates.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET, "timestamp" + "<=?");
        statesForReset.put(DatabaseContract.AttachmentStates.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.RatingStates.CONTENT_URI_RESET, "mobile_created_at" + "<=?");
        statesForReset.put(DatabaseContract.ChecklistStates.CONTENT_URI_RESET, "created_at" + "<=?");
        statesForReset.put(DatabaseContract.TodoListItemStates.CONTENT_URI_RESET, "created_at" + "<=?");

        // On the main thread the deletes are handed to a one-off background executor and this
        // method returns before they finish. On any other thread they run synchronously before
        // returning.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Debug.v("Running on main thread, will create async handler.");
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() ->
            {
                String queryWhere = null;
                String[] queryArgs = null;

                Uri uri;
                for (Map.Entry<Uri, String> entry : statesForReset.entrySet())
                {
                    // resetAt does not change inside the loop, so the selection is either set on
                    // every pass or left null on every pass.
                    if (resetAt > 0)
                    {
                        queryWhere = entry.getValue();
                        queryArgs = new String[]{String.valueOf(resetAt)};
                    }
                    uri = entry.getKey();
                    uri = DatabaseContractHelper.addOverrideUserId(uri, userId);

                    contentResolver.delete(uri, queryWhere, queryArgs);
                }

                // The executor shuts itself down after its single task, so no thread is left idle.
                executor.shutdown();
            });
        }
        else
        {
            Debug.v("Non ui thread.");
            String queryWhere = null;
            String[] queryArgs = null;
            Uri uri;
            for (Map.Entry<Uri, String> entry : statesForReset.entrySet())
            {
                if (resetAt > 0)
                {
                    queryWhere = entry.getValue();
                    queryArgs = new String[]{String.valueOf(resetAt)};
                }
                uri = entry.getKey();
                uri = DatabaseContractHelper.addOverrideUserId(uri, userId);

                contentResolver.delete(uri, queryWhere, queryArgs);
            }
        }
    }

    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull final Context context, @Nullable UserAsset user, @NonNull final Class<T> tClass, @Nullable Long lastUpdatedAt, boolean onlyActive)
    {
        Debug.v("tClass: %s", tClass);
        AssetData<T> assetData = new AssetData<>();
        assetData.lastUpdatedAt = lastUpdatedAt != null ? lastUpdatedAt : 0;

        try
        {
            Api api = tClass.getAnnotation(Api.class);
            String path = api.path();
            String params = api.params();
            int limit = api.limit();
            Debug.v("path: %s, params: %s, limit: %d", path, params, limit);

            // Only the app's selected theme is fetched, by appending its id to the path. With no
            // app asset, or a theme id of 0 or less, the thrown exception is caught below and an
            // empty result is returned.
            if (tClass.equals(ThemeAsset.class))
            {
                // download only selected theme
                Debug.v("downloading themes");
                // The app asset is loaded by a fixed id that this code passes unchanged.
                AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 965029986);
                if (appAsset != null && appAsset.getThemeId() > 0)
                {
                    path = path + "/" + appAsset.getThemeId();
                }
                else
                {
                    throw new Exception("Not a valid theme id, skipping.");
                }
            }

            // offset counts the assets received so far, batchSize is the size of the last page,
            // and totalAssets is the server's reported total. Together they drive the loop
            // condition.
            int offset = 0;
            int batchSize = 0;
            int totalAssets = 0;
            do
            {
                // The URL is rebuilt from the base and the path on every page, so query parameters
                // never pile up across iterations.
                Uri uri = Uri.parse("https://sync-service.example/api/v3").buildUpon().appendEncodedPath(path).build();
                Uri.Builder uriBuilder = uri.buildUpon();
                if (!TextUtils.isEmpty(params))
                {
                    // A params value of the form "a=1&b=2" becomes the query ?a=1&b=2. Each pair
                    // needs an '=', or segments[1] throws and the download ends through the catch.
                    String[] splitPairs = params.split("&");
                    for (String pair : splitPairs)
                    {
                        //noinspection DataFlowIssue
                        String[] segments = pair.split("=");
                        uriBuilder.appendQueryParameter(segments[0], segments[1]);
                    }
                }
                // limit and offset are added only when positive, so the first page carries no
                // offset parameter.
                if (limit > 0)
                {
                    uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
                }
                if (offset > 0)
                {
                    uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
                }
                uri = uriBuilder.build();
                String url = uri.toString();
                Debug.v("url: %s", url);
                // Every page sends the same lastUpdatedAt, so each page is a slice of the same set
                // of changes.
                Response response = downloadFromApi(context, user, url, lastUpdatedAt, onlyActive);

                if (response.successful)
                {
                    // The response body is parsed into the requested type. totalRecords is the
                    // server's count across all pages, not the size of this page.
                    ResponseData<T> responseData = AssetFactory.createAssetsFromResponse(tClass, response.content);
                    Debug.v("Total items: %d, assets: %d, path: %s.", responseData.totalRecords, responseData.assets.size(), path);

                    assetData.assets.addAll(responseData.assets);

                    // The new timestamp is taken from the first successful page only. For example,
                    // a call with 500 whose first page returns time 900 records 900. A second page
                    // at time 950 then sees 900, which no longer equals 500, and leaves it
                    // unchanged.
                    if (assetData.lastUpdatedAt == (lastUpdatedAt != null ? lastUpdatedAt : 0))
                    {
                        assetData.lastUpdatedAt = response.time;
                    }

                    // The loop stops on a failed or empty page, or once offset reaches the total.
                    // For example, a total of 250 with pages of 100 runs at offsets 0, 100 and
                    // 200, and stops when offset becomes 250.
                    totalAssets = responseData.totalRecords;
                    batchSize = responseData.assets.size();
                    offset += batchSize;
                }
                else
                {
                    batchSize = 0;
                }

                // status and successful are overwritten on every page, so they describe the last
                // request only. A failed final page therefore marks the whole result as failed,
                // even though assets from earlier pages are kept.
                assetData.status = response.status;
                assetData.successful = response.successful;

                Debug.v("Total assets: %d", assetData.assets.size());
            }
            while (totalAssets > 0 && batchSize > 0 && totalAssets > offset);
        }
        catch (Exception e)
        {
            Debug.v(e);
        }

        return assetData;
    }

    /**
     * Same as the full overload, with onlyActive set to false.
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context, @Nullable UserAsset user, @NonNull String url, long lastUpdatedAt)
    {
        return downloadFromApi(context, user, url, lastUpdatedAt, false);
    }

    /**
     * Runs the request on the calling thread and blocks until the response arrives. A failure is
     * logged with the response content and status, and the response is returned unchanged either
     * way.
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context, @Nullable UserAsset user, @NonNull String url, @Nullable Long lastUpdatedAt, boolean onlyActive)
    {
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", url, lastUpdatedAt, user);
        // perform the request and wait for the response
        Response response = new NetworkClient.Builder(context)
                .setUrl(url)
                .setUserAsset(user)
                .setLastUpdatedAt(lastUpdatedAt)
                .setOnlyActive(onlyActive)
                .buildAndRunSynchronously();
        if (!response.successful)
        {
            Debug.w(context.getString(R.string.api_could_not_authenticate_user, response.content, response.status));
        }
        Debug.v(response);

        return response;
    }

    /**
     * Performs one delta download for a state type. It reads the stored timestamp, fetches the
     * changes since then, routes them to the matching processor, and only then saves the new
     * timestamp. If the download or the processing fails, the old timestamp stays, so the next run
     * fetches the same changes again.
     */
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull final Context context, @NonNull final UserAsset user, @NonNull final Class<T> tClass)
    {
        Debug.v("Downloading states: %s", tClass);
        long lastUpdatedAtUserState = getLastUpdateAtForUserStates(context, user, tClass);
        AssetData<T> assetData = downloadContentFromApi(context, user, tClass, lastUpdatedAtUserState, false);
        if (assetData.successful)
        {
            if (UserAsset.class.equals(tClass))
            {
                processUserAssetState(context, assetData, user);
            }
            else if (UserQuizAsset.class.equals(tClass))
            {
                processUserQuizAssetState(context, assetData);
            }
            else if (PurchaseReceiptAsset.class.equals(tClass))
            {
                processPurchaseReceiptAssetState(context, assetData);
            }
            else if (UserStats.class.equals(tClass))
            {
                processUserStatsState(context, assetData);
            }
            else if (UserProfileState.class.equals(tClass))
            {
                processUserProfileState(context, assetData, user);
            }
            else
            {
                // Any type without its own branch must hold BaseState assets, because processState
                // casts each one.
                processState(context, assetData);
            }

            // update/set state sync history record with the latest timestamp
            setLastUpdatedAtForUserStates(context, user, tClass, assetData.lastUpdatedAt);
        }
        return assetData;
    }

    @WorkerThread
    public static <T extends Asset> void downloadStatesNetworkRequest(@NonNull final Context context, @NonNull final UserAsset user)
    {
        Debug.v();
        try
        {
            // Tasks are offered straight to this queue rather than passed to execute. This works
            // only because prestartAllCoreThreads below has already started all 8 core workers,
            // which take from the queue. The queue is unbounded and is never fed through execute,
            // so no thread beyond the 8 core threads is ever created.
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 24, 5, TimeUnit.SECONDS, queue, new ThreadPoolExecutor.AbortPolicy());
            // All 8 workers take tasks from the shared queue, so the per-type downloads run
            // concurrently in queue order of starting. None waits for another to finish.
            executor.prestartAllCoreThreads();

            // user states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, UserAsset.class), user));

            // purchase receipt states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, PurchaseReceiptAsset.class), user));

            // quiz states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, UserQuizAsset.class), user));

            // flashcard states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, FlashcardState.class), user));

            // category states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, CategoryState.class), user));

            // bookmark states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, BookmarkState.class), user));

            // highlight states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, HighlightState.class), user));

            // note states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, NoteState.class), user));

            // topic states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, TopicState.class), user));

            // asset association states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, AssetAssociationState.class), user));

            // attachment states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, AttachmentState.class), user));

            // rating states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, RatingState.class), user));

            // checklist states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, ChecklistState.class), user));

            // todo list states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, TodoListItemState.class), user));

            // user stats state
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, UserStats.class), user));

            // user profile states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, downloadStates(context, user, UserProfileState.class), user));

            // shutdown lets the queued tasks finish, and awaitTermination with Long.MAX_VALUE
            // blocks this thread until they do. Any throwable, an interrupt included, is swallowed
            // by the catch below, and the method simply returns.
            executor.shutdown();
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }
        catch (Throwable t)
        {
            // ignore
        }
    }

    /**
     * Turns periodic sync and automatic sync on or off together for the content account. The
     * interval is in seconds, and the extras are empty, so they match between the add call and the
     * remove call.
     */
    private static void enablePeriodicSync(boolean enable, long intervalSeconds)
    {
        Debug.v("enable: %b", enable);
        final Account account = getContentAccount();
        final String authority = "com.qualadex.dearbornstatespecific.provider.DatabaseProvider";
        if (enable)
        {
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, intervalSeconds);
        }
        else
        {
            ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
        }

        ContentResolver.setSyncAutomatically(account, authority, enable);
    }

    /**
     * A new Account object is built on each call. Account equality uses name and type, so every
     * call refers to the same device account.
     */
    public static Account getContentAccount()
    {
        return new Account("Content Updater", "com.qualadex.dearbornstatespecific.sync.content");
    }

    public static long getLastUpdateAtForUserStates(@NonNull final Context context, @NonNull final UserAsset user, @NonNull Class<?> tClass)
    {
        Debug.v("user: %s, class: %s", user, tClass);
        long lastUpdateAt = 0;
        Api api = tClass.getAnnotation(Api.class);
        if (api != null)
        {
            String path = api.path();
            Uri uri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(path);
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));

            ContentResolver contentResolver = context.getContentResolver();
            Cursor c = contentResolver.query(uri, null, null, null, null);
            if (c != null)
            {
                if (c.moveToFirst())
                {
                    int columnIndex = c.getColumnIndex("updated_at");
                    if (columnIndex != -1)
                    {
                        lastUpdateAt = c.getLong(columnIndex);
                    }
                }
                c.close();
            }

            Debug.v("lastUpdateAt: %s", lastUpdateAt);
        }
        return lastUpdateAt;
    }

    /**
     * A null bundle counts as neither manual nor expedited.
     */
    private static boolean isForcedOrExpedited(@Nullable Bundle extras)
    {
        boolean forced = false,
                expedited = false;
        if (extras != null)
        {
            forced = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }
        Debug.v("force: %b, expedited: %b", forced, expedited);
        return forced || expedited;
    }

    /**
     * Counts a sync as running when it is either pending or active for the content account.
     */
    public static boolean isSyncRunning()
    {
        Debug.v();
        final Account account = getContentAccount();
        final String authority = "com.qualadex.dearbornstatespecific.provider.DatabaseProvider";
        boolean active = ContentResolver.isSyncActive(account, authority);
        boolean pending = ContentResolver.isSyncPending(account, authority);
        boolean running = active || pending;
        Debug.v("running: %b, active: %b, pending: %b", running, active, pending);
        return running;
    }

    /**
     * Applies downloaded purchase receipts one by one. A receipt the server flags as deleted is
     * removed locally by matching its platform_receipt value, so every local row with that value
     * goes. Any other receipt is marked synced and then saved.
     */
    private static <T extends Asset> void processPurchaseReceiptAssetState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        for (T asset : assetData.assets)
        {
            PurchaseReceiptAsset state = (PurchaseReceiptAsset) asset;
            Debug.v("Purchase receipt: %s", state);
            if (state.isDeleted())
            {
                // purchase receipt was deleted on the server
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
                String where = "platform_receipt" + "=?";
                String[] args = new String[]{state.getPlatformReceipt()};
                int rows = contentResolver.delete(uri, where, args);
                Debug.v("Rows deleted: %d", rows);
            }
            else
            {
                // purchase receipt was modified on the server; save it locally
                setupSyncedState(state);
                AssetHelper.saveState(context, state);
            }
        }
    }

    /**
     * Every asset is cast to BaseState and marked synced before it is saved, so downloaded rows
     * are not uploaded back on the next upload pass.
     */
    private static <T extends Asset> void processState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        // log the number of states downloaded for debugging purpose
        Debug.v("Downloaded states: %d", assetData.assets.size());

        for (T asset : assetData.assets)
        {
            BaseState state = (BaseState) asset;

            setupSyncedState(state);
            AssetHelper.saveState(context, state);
        }
    }

    /**
     * Applies the downloaded user record. Only the first asset is used. The steps run in order:
     * raise the longest streak, delete reset data, keep tokens, save the user, then check for a
     * forced content reset. user is the object as it was before the download, so its reset times
     * are the local baseline.
     */
    private static <T extends Asset> void processUserAssetState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull final UserAsset user)
    {
        if (assetData.assets.size() > 0)
        {
            // server data may be different than app data
            long currentLastResetAt = user.getLastResetAt();

            UserAsset updatedUser = (UserAsset) assetData.assets.get(0);
            Debug.v("Downloaded user state: %s", updatedUser);

            int currentLongestStreak = AssetHelper.getLongestStreak(context, updatedUser);
            // The streak is written only when the server's value is higher than the local one, so
            // a local streak is never lowered by a download.
            if (updatedUser.getLongestStreak() > currentLongestStreak)
            {
                // update the user's longest streak
                ContentValues values = new ContentValues();
                // synced = 1 stops this streak update from being uploaded back to the server.
                values.put("synced", 1);
                values.put("longest_streak", updatedUser.getLongestStreak());
                // The user id override puts the write under the downloaded user's id, whichever
                // user is active.
                Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(updatedUser.getId()));
                context.getContentResolver().insert(uri, values);
            }

            long updatedLastResetAt = updatedUser.getLastResetAt();
            Debug.v("currentLastResetAt: %d", currentLastResetAt);
            Debug.v("updatedLastResetAt: %d", updatedLastResetAt);
            // A later reset time on the server means the user's data was reset elsewhere. Local
            // rows created up to that time are deleted instead of being merged.
            if (updatedLastResetAt > currentLastResetAt)
            {
                // check if user's data needs to be reset and sync not needed, a deletion will be sufficient
                Debug.v("Resetting user data.");
                // The reset time is multiplied by 1000 to match the unit deleteStates compares
                // against. For example, 1700 becomes 1700000, and rows created at or before that
                // value are removed.
                deleteStates(context, String.valueOf(updatedUser.getId()), updatedLastResetAt * 1000);
            }

            // keep user's auth tokens
            updatedUser.setFacebookAuthenticationToken(user.getFacebookAuthenticationToken());
            // The token values are copied from the local user so that saving updatedUser keeps
            // them.
            updatedUser.setGoogleAuthenticationToken(user.getGoogleAuthenticationToken());

            // update current user in db and shared prefs
            AssetHelper.saveUser(context, updatedUser);

            // check for force reset
            boolean forcedResetContent = SyncUtils.checkForForcedResetContent(context, updatedUser, user.getLastForcedMobileDataResetAt(), updatedUser.getLastForcedMobileDataResetAt());
            Debug.v("forcedResetContent: %b", forcedResetContent);
            // The reset recovery runs in order. It cancels pending syncs, fetches the app asset
            // and then each recorded content set, restores the saved user data, downloads all
            // states again, and clears the upgrade flag with a false broadcast. This code can
            // itself run inside a download batch task, so the nested downloadStatesNetworkRequest
            // holds that worker until its own batch finishes.
            if (forcedResetContent)
            {
                // cancel pending syncs
                SyncUtils.cancelSync(SyncUtils.getContentAccount());

                // download app asset first
                SyncContentAdapter.syncAppAsset(context);

                // call force resets for each set of assets in db
                ArrayList<SyncHistoryItem> forceUpdateAssets = AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets);
                for (SyncHistoryItem asset : forceUpdateAssets)
                {
                    SyncContentAdapter.syncContent(context, asset);
                }

                // restore user data
                SyncUtils.checkForForcedResetContentDataRestore(context);

                // download all the states
                SyncUtils.downloadStatesNetworkRequest(context, updatedUser);

                // re render content
                SyncUtils.sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, false);

                // reset user activity
                UserUtils.resetActivity(context);
            }
        }
    }

    /**
     * Replaces this user's whole profile map with the server copy. All local entries are deleted,
     * then each key and value is saved as a synced entry. A null map leaves the local entries
     * untouched, while an empty map clears them.
     */
    private static <T extends Asset> void processUserProfileState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull final UserAsset user)
    {
        Debug.v();
        if (assetData.assets.size() > 0)
        {
            UserProfileState state = (UserProfileState) assetData.assets.get(0);
            Debug.v("Downloaded user profile states counts: %d", state.user_profile != null ? state.user_profile.size() : 0);

            // user profile state
            if (state.user_profile != null)
            {
                // delete all existing user profile state entries for current user
                Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(user.getId()));
                context.getContentResolver().delete(uri, null, null);

                for (Map.Entry<String, String> entry : state.user_profile.entrySet())
                {
                    UserProfileStateEntry stateEntry = new UserProfileStateEntry();
                    stateEntry.setKey(entry.getKey());
                    stateEntry.setValue(entry.getValue());
                    stateEntry.setSynced(true);

                    AssetHelper.saveState(context, user, stateEntry);
                }
            }
        }
    }

    private static <T extends Asset> void processUserQuizAssetState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        // The server's quiz ids are collected first, so the deletion pass below can test local
        // quizzes against them.
        List<Integer> downloadedQuizIds = new ArrayList<>();
        for (T asset : assetData.assets)
        {
            UserQuizAsset state = (UserQuizAsset) asset;

            int quizId = state.getQuizId();
            downloadedQuizIds.add(quizId);
        }

        // The local quizzes and their ids are loaded once and used by both passes below. Quizzes
        // saved in the last pass are therefore not checked against themselves.
        ArrayList<UserQuizAsset> localUserQuizzes = AssetHelper.loadUserQuizzesWithStates(context, false);
        List<Integer> localQuizIds = new ArrayList<>();
        for (UserQuizAsset localUserQuiz : localUserQuizzes)
        {
            localQuizIds.add(localUserQuiz.getQuizId());
        }

        // delete local user quizzes that are no longer on the server
        for (UserQuizAsset localUserQuiz : localUserQuizzes)
        {
            int localQuizId = localUserQuiz.getQuizId();
            // The downloaded list is treated as complete. Any local quiz whose quiz id the server
            // did not return is deleted, by its local row id.
            if (!downloadedQuizIds.contains(localQuizId))
            {
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(localUserQuiz.getId()));
                contentResolver.delete(uri, null, null);
            }
        }

        // save the downloaded quizzes that are missing locally
        for (T asset : assetData.assets)
        {
            UserQuizAsset state = (UserQuizAsset) asset;
            int quizId = state.getQuizId();
            // save quiz results if they are not already there
            if (!localQuizIds.contains(quizId))
            {
                // set sync so it doesn't try to sync back up to the server and then save it
                state.setId(UserHelper.createUserQuizId(context));
                state.setSynced(true);
                AssetHelper.saveState(context, state);
            }
        }
    }

    private static <T extends Asset> void processUserStatsState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        if (assetData.assets.size() > 0)
        {
            // Only the first stats asset is read. Its answered-count states are saved exactly as
            // received, without the synced flag that processState sets.
            UserStats state = (UserStats) assetData.assets.get(0);

            Debug.v("Downloaded questions answered counts: %d", state.questionsAnsweredCountStates != null ? state.questionsAnsweredCountStates.size() : 0);

            // questions answered count state
            if (state.questionsAnsweredCountStates != null && state.questionsAnsweredCountStates.size() > 0)
            {
                for (QuestionsAnsweredCountState questionsAnsweredCountState : state.questionsAnsweredCountStates)
                {
                    AssetHelper.saveState(context, questionsAnsweredCountState);
                }
            }
        }
    }

    /**
     * Sends a bodiless DELETE to the base URL plus type. Callers put the item id in type, as in
     * path/quizId.
     */
    @NonNull
    @WorkerThread
    private static Response pushDeleteToApi(@NonNull Context context, @NonNull UserAsset user, @NonNull String type)
    {
        Debug.v();
        String apiDomain = "https://sync-service.example/api/v3/";

        return new NetworkClient.Builder(context)
                .setUrl(apiDomain + type)
                .setMethod(NetworkClient.Method.DELETE)
                .setUserAsset(user)
                .buildAndRunSynchronously();
    }

    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context, @NonNull UserAsset user, @NonNull StatesHolder holder, @NonNull NetworkClient.Method method, @NonNull String type)
    {
        return pushStatesToApi(context, user, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().addSerializationExclusionStrategy(new SerializationExclusionStrategy()).create().toJson(holder), method, type);
    }

    /**
     * An exception during the request is logged, and the Response created before the call is
     * returned as it was. Callers cannot tell that case apart from an ordinary failed response.
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context, @NonNull UserAsset user, @NonNull String jsonString, @NonNull NetworkClient.Method method, @NonNull String type)
    {
        Debug.v("type: %s, method: %s", type, method);
        String apiDomain = "https://sync-service.example/api/v3/";

        Response response = new Response();
        try
        {
            Debug.v(jsonString);
            response = new NetworkClient.Builder(context)
                    .setUrl(apiDomain + type)
                    .setMethod(method)
                    .setRequestBody(jsonString)
                    .setUserAsset(user)
                    .buildAndRunSynchronously();
        }
        catch (Exception e)
        {
            Debug.e(e);
        }
        Debug.v(response);
        return response;
    }

    /**
     * commit writes the flag synchronously before the broadcast goes out. A screen that is not
     * showing can read the flag later, and one that is showing reacts to the broadcast. Passing
     * false removes any earlier flag and still broadcasts.
     */
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull Context context, @NonNull String action, boolean showUpgradeDialog)
    {
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b", action, showUpgradeDialog);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        if (showUpgradeDialog)
        {
            // save flag to prefs in case activity is not currently visible
            sharedPref.edit().putBoolean(action, true).commit();
        }
        else
        {
            // remove old broadcast flag in case it still exists
            sharedPref.edit().remove(action).commit();
        }

        // let view know to upgrade the app (if the activity is visible)
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<?> tClass, long lastUpdateAt)
    {
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", user, tClass, lastUpdateAt);
        Api api = tClass.getAnnotation(Api.class);
        if (api != null)
        {
            String path = api.path();
            Uri uri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(path);
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
            uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);

            ContentValues cv = new ContentValues();
            cv.put("user_id", user.getId());
            cv.put("asset_uri", path);
            cv.put("updated_at", String.valueOf(lastUpdateAt));
            context.getContentResolver().insert(uri, cv);
        }
    }

    /**
     * Creates the hidden content account. addAccountExplicitly returns false when the account
     * already exists, so the syncable flag is set only on first creation. Any failure is logged
     * and sent as an analytics event, not thrown.
     */
    public static void setupSyncAccount(@NonNull Context context)
    {
        Debug.v();
        try
        {
            final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

            // create the content account on the device - the user will never see or use this
            // but it's needed for the synchronization
            final Account account = getContentAccount();
            if (accountManager.addAccountExplicitly(account, null, null))
            {
                final String authority = "com.qualadex.dearbornstatespecific.provider.DatabaseProvider";
                ContentResolver.setIsSyncable(account, authority, 1);
            }
        }
        catch (Exception e)
        {
            Debug.v(e);

            // failed to set up sync account, track issue
            HashMap<String, String> extras = new HashMap<>();
            extras.put(context.getString(R.string.property_value), String.valueOf(e));
            Analytics.getInstance().trackEvent(R.string.event_sync_account_setup_error, extras);
        }
    }

    /**
     * Setting synced to true marks the state as already on the server, so the next upload pass
     * skips it.
     */
    private static void setupSyncedState(@NonNull BaseState state)
    {
        // mark downloaded state as synced so it isn't uploaded again
        state.setSynced(true);
    }

    /**
     * A manual or expedited request always continues. Otherwise, a non-null context continues only
     * once a day has passed since the app asset's recorded update. For example, updated_at 1000000
     * s plus 86400 gives 1086400000 ms to compare with the current time. A null context without
     * either flag returns false.
     */
    public static boolean shouldContinueSyncContent(@Nullable Context context, @Nullable Bundle extras)
    {
        Debug.v("extras: %s", extras);
        boolean isForcedOrExpedited = SyncUtils.isForcedOrExpedited(extras);
        boolean shouldContinue = isForcedOrExpedited;
        if (!isForcedOrExpedited && context != null)
        {
            Debug.v("Regular sync, checking time period settings.");
            SyncHistoryItem item = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);
            long lastUpdated = item.updated_at;
            Debug.v("last updated time: %d", lastUpdated);
            // The seconds are added before the sum is scaled, so the stored value and
            // SYNC_FREQUENCY must both be in seconds.
            if ((lastUpdated + SYNC_FREQUENCY) * 1000 < System.currentTimeMillis())
            {
                shouldContinue = true;
            }
        }
        Debug.v(shouldContinue);
        return shouldContinue;
    }

    /**
     * Any running sync is cancelled first. The new request sets both the manual and expedited
     * extras, so shouldContinueSyncContent lets it through whatever the last update time.
     */
    public static void syncContent()
    {
        Debug.v();
        if (SyncUtils.isSyncRunning())
        {
            // cancel ongoing sync
            SyncUtils.cancelSync(SyncUtils.getContentAccount());
        }
        // request new sync
        Debug.v("Requesting new sync.");
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(SyncUtils.getContentAccount(), "com.qualadex.dearbornstatespecific.provider.DatabaseProvider", bundle);
    }

    /**
     * Sets the periodic sync interval from inactivity, measured from the last user-state download.
     * With no user, periodic sync is switched off.
     */
    public static void updateSyncLogic(@NonNull Context context, @Nullable UserAsset user)
    {
        Debug.v();
        if (user != null)
        {
            long currentTime = System.currentTimeMillis();
            // The stored seconds are scaled to milliseconds. A user that has never synced gives 0
            // here, which makes daysInactive very large and so disables sync.
            long lastUpdatedAt = getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000;
            // Holds the 30-day window in milliseconds.
            long timeSinceLastUpdate = TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS);
            // TimeUnit.convert truncates to whole days, so 6.9 days of inactivity counts as 6.
            double daysInactive = TimeUnit.DAYS.convert((currentTime - lastUpdatedAt), TimeUnit.MILLISECONDS);
            // The interval in days grows with inactivity as 1 + 1.75d + 0.25d², truncated, then
            // converted to seconds. For example, d = 0 gives 1 day, d = 2 gives 5.5, which
            // truncates to 5, and d = 6 gives 20.5, which truncates to 20.
            long synchFrequency = (long)(1 + (1.75 * daysInactive) + (0.25 * Math.pow(daysInactive, 2))) * (24 * 60 * 60);
            // Sync stays on only if the next run would still fall within 30 days of the last
            // update. For d = 6, 20 days from now falls before the cutoff 24 days ahead, so it
            // stays on. For d = 7, the interval is 25 days while the cutoff is 23 days ahead, so
            // sync is disabled.
            if (currentTime + (synchFrequency * 1000) <= lastUpdatedAt + timeSinceLastUpdate)
            {
                Debug.v("Enabling periodic sync schedule: %s days", TimeUnit.DAYS.convert(synchFrequency, TimeUnit.SECONDS));
                enablePeriodicSync(true, synchFrequency);
            }
            else
            {
                Debug.v("App is inactive for too long. Disabling auto sync.");
                enablePeriodicSync(false, 0);
            }
        }
        else
        {
            Debug.v("No user logged in or seed build. Disabling auto sync.");
            enablePeriodicSync(false, 0);
        }
    }

    /**
     * Sends all loaded association states in one POST. On success, each row is marked synced only
     * if its _id and timestamp still equal the uploaded values, so a row whose timestamp changed
     * since it was loaded keeps its flag. An empty list is reported as a success.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<AssetAssociationState> states = AssetHelper.loadAssetAssociationStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Asset association states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.asset_association_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, AssetAssociationState.class.getAnnotation(Api.class).path());
            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (AssetAssociationState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.AssetAssociationStates.CONTENT_URI;
                    // The values are concatenated straight into the SQL selection, which works
                    // because the id and the timestamp are numbers.
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "timestamp" + "=" + state.getTimestamp();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Asset Association States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Reporting success when nothing was sent keeps checkAuthenticationStatus from
            // treating an empty upload as a failure.
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadAttachmentStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        // Alongside the synced flag, a successful upload resets elapsed_seconds to 0 on each
        // matched row.
        cvSynced.put("elapsed_seconds", 0);
        cvSynced.put("synced", 1);

        ArrayList<AttachmentState> states = AssetHelper.loadAttachmentStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Attachment states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.attachment_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, AttachmentState.class.getAnnotation(Api.class).path());
            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (AttachmentState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.AttachmentStates.CONTENT_URI;
                    // A row is matched on _id and mobile_created_at, so only the exact rows that
                    // were sent are marked.
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Attachment States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    /*default*/ static Response uploadBookmarks(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<BookmarkState> states = AssetHelper.loadBookmarkStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Bookmark states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            Uri uri;
            for (BookmarkState state : states)
            {
                // put assets into known asset organizer asset and sync
                StatesHolder holder = new StatesHolder();
                holder.bookmark = state;

                // send request
                NetworkClient.Method method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                // Each request carries a single bookmark in holder.bookmark, not a list.
                response = pushStatesToApi(context, user, holder, method, BookmarkState.class.getAnnotation(Api.class).path());
                if (response.successful)
                {
                    // update state sync column
                    uri = DatabaseContract.Bookmarks.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Bookmark States sync column rows updated: %d", rowsUpdated);
                }
                else
                {
                    // The first failure stops the loop and is what the method returns. Bookmarks
                    // that were not yet sent stay unsynced for the next run.
                    break;
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    /*default*/ static Response uploadCategoryStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<CategoryState> states = AssetHelper.loadCategoryStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Category states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.category_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, CategoryState.class.getAnnotation(Api.class).path());
            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (CategoryState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.CategoryStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Category States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadChecklistStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<ChecklistState> states = AssetHelper.loadChecklistStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Checklist states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // The counter adds up across the loop, so each log line shows the running total, not
            // the count for one row.
            int rowsUpdated = 0;

            Uri uri;
            for (ChecklistState state : states)
            {
                state.setUserId(user.getId());

                // put assets into known asset organizer asset and sync
                StatesHolder holder = new StatesHolder();
                holder.checklist_state = state;

                // send request
                response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, ChecklistState.class.getAnnotation(Api.class).path());
                if (response.successful)
                {
                    // update state sync column
                    uri = DatabaseContract.ChecklistStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "updated_at" + "=" + state.getUpdatedAt();
                    rowsUpdated += context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Checklist States sync column rows updated: %d", rowsUpdated);
                }
                else
                {
                    // As with bookmarks, the first failure stops the loop. The rows already marked
                    // stay synced, and the rest wait for the next run.
                    break;
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadFlashcardStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<FlashcardState> states = AssetHelper.loadFlashcardStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Flashcard states to sync: %d", size);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.flashcard_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, FlashcardState.class.getAnnotation(Api.class).path());

            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (FlashcardState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.FlashcardStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Flashcard States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v("Uploading highlights");
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<HighlightState> states = AssetHelper.loadHighlightStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Highlight states to sync: %d", size);
        if (size > 0)
        {
            // set states to be synced
            Uri uri;
            for (HighlightState state : states)
            {
                // put assets into known asset organizer asset and sync
                StatesHolder holder = new StatesHolder();
                holder.highlight = state;

                // send request
                NetworkClient.Method method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                response = pushStatesToApi(context, user, holder, method, HighlightState.class.getAnnotation(Api.class).path());

                if (response.successful)
                {
                    // update state sync column
                    uri = DatabaseContract.Highlights.CONTENT_URI;
                    // Unlike the other uploads, this one passes id and creation time as selection
                    // arguments instead of concatenating them.
                    String whereClause = "_id" + "=? AND " + "mobile_created_at" + "=?";
                    String[] whereClauseArguments = new String[]{String.valueOf(state.getId()), String.valueOf(state.getMobileCreatedAt())};
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, whereClauseArguments);
                    Debug.v("Highlight States sync column row updated: %d", rowsUpdated);
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<NoteState> states = AssetHelper.loadNoteStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Note states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            Uri uri;
            for (NoteState state : states)
            {
                // put assets into known asset organizer asset and sync
                StatesHolder holder = new StatesHolder();
                holder.note = state;

                // send request
                NetworkClient.Method method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                response = pushStatesToApi(context, user, holder, method, NoteState.class.getAnnotation(Api.class).path());
                Debug.v("response: %s", response);
                if (response.successful)
                {
                    // update state sync column
                    uri = DatabaseContract.Notes.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "updated_at" + "=" + state.getUpdatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Note States sync column rows updated: %d", rowsUpdated);
                }
                else
                {
                    // A failed note request ends the loop. That failure is the result checked for
                    // a 401.
                    break;
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    /**
     * Runs the receipt upload for the active user on a one-off background thread and returns at
     * once. The outcome is only logged, and nothing happens when no user is loaded.
     */
    public static void uploadPurchaseReceipts(@NonNull final Context context)
    {
        Debug.v();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
        {
            int activeUserId = UserHelper.getActiveUser(context);
            UserAsset user = AssetHelper.loadUser(context, activeUserId);
            if (user != null)
            {
                Debug.v("User id: %d; email: %s", user.getId(), user.getEmail());
                Response response = uploadPurchaseReceipts(context, user);
                Debug.v("Uploading user states was %s", (response.successful ? "successful" : "not successful"));
            }
            executor.shutdown();
        });
    }

    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<PurchaseReceiptAsset> states = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), user, true);
        Debug.v("Purchase receipts to sync: %s", states);
        int size = states.size();
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.purchase_receipts = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, PurchaseReceiptAsset.class.getAnnotation(Api.class).path());
            Debug.v("response: %s", response);
            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (PurchaseReceiptAsset state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Purchase receipt sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadRatingStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<RatingState> states = AssetHelper.loadRatingStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Rating states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.ratings = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, RatingState.class.getAnnotation(Api.class).path());

            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (RatingState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.RatingStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Rating States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    /**
     * Runs the upload and, if requested, the download one after the other on a single background
     * thread. Uploading first lets the later download already include this device's changes. The
     * callback, if any, then gets true on the main thread whatever the two steps returned.
     */
    public static void uploadStates(@NonNull final Context context, @NonNull final UserAsset user, final boolean download, @Nullable final Callback callback)
    {
        Debug.v("User id: %d; email: %s, download: %b", user.getId(), user.getEmail(), download);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
        {
            // The Handler is bound to the main looper, so the callback runs on the main thread
            // even though it is posted from this worker.
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            // upload (only) changed user states
            uploadStatesNetworkRequest(context, user);

            // sync or async
            if (download)
            {
                Debug.v("Starting state download");
                downloadStatesNetworkRequest(context, user);
            }

            // return control to the caller on the main thread
            if (callback != null)
            {
                mainHandler.post(() -> callback.onCompleted(true));
            }

            // The single-use executor shuts itself down once its one task has run.
            executor.shutdown();
        });
    }

    /**
     * Runs every upload type concurrently on the same 8-worker pattern as the download batch. It
     * blocks until all tasks end or a 401 for the active user shuts the pool down, and errors are
     * swallowed.
     */
    @WorkerThread
    public static void uploadStatesNetworkRequest(@NonNull final Context context, @NonNull final UserAsset user)
    {
        Debug.v("Uploading states for user: %s", user);
        try
        {
            // Tasks go straight into this queue and the core threads are prestarted, so the 8
            // workers drain it in offer order. The maximum of 24 is never reached.
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 24, 5, TimeUnit.SECONDS, queue, new ThreadPoolExecutor.AbortPolicy());
            executor.prestartAllCoreThreads();

            // purchase receipts
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadPurchaseReceipts(context, user), user));

            // user quizzes
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadUserQuizzes(context, user), user));

            // flashcard states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadFlashcardStates(context, user), user));

            // category states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadCategoryStates(context, user), user));

            // user
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadUser(context, user), user));

            // user states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadUserStates(context, user), user));

            // bookmarks
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadBookmarks(context, user), user));

            // highlights
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadHighlights(context, user), user));

            // notes
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadNotes(context, user), user));

            // topic states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadTopicStates(context, user), user));

            // asset association states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadAssetAssociationStates(context, user), user));

            // attachment states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadAttachmentStates(context, user), user));

            // ratings
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadRatingStates(context, user), user));

            // checklists
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadChecklistStates(context, user), user));

            // todo list item states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadTodoListItemStates(context, user), user));

            // user datum
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadUserDatums(context, user), user));

            // user profile states
            queue.offer(() ->
                    checkAuthenticationStatus(context, executor, uploadUserProfileStates(context, user), user));

            // The caller waits here until every upload task has finished or been dropped by
            // shutdownNow.
            executor.shutdown();
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }
        catch (Throwable t)
        {
            // ignore
        }
    }

    @NonNull
    @WorkerThread
    public static Response uploadTodoListItemStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", 1);

        ArrayList<TodoListItemState> states = AssetHelper.loadTodoListItemStates(context, user, true);
        int size = states.size();
        Debug.v("Todo list item states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.todo_list_item_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, TodoListItemState.class.getAnnotation(Api.class).path());
            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (TodoListItemState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.TodoListItemStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "created_at" + "=" + state.getCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, contentValues, whereClause, null);
                    Debug.v("Todo list item states sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<TopicState> states = AssetHelper.loadTopicStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("Topic states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.topic_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, TopicState.class.getAnnotation(Api.class).path());

            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (TopicState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.TopicStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("Topic States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    /*default*/ static Response uploadUser(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // put assets into known asset organizer asset and sync
        StatesHolder holder = new StatesHolder();
        holder.user = user;

        // send request
        response = pushStatesToApi(context, user, holder, NetworkClient.Method.PUT, UserAsset.class.getAnnotation(Api.class).path());

        if (response.successful)
        {
            Debug.v("User synced");
        }

        return response;
    }

    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // This Gson skips only fields without @Expose, without the extra exclusion strategy that
        // pushStatesToApi applies.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        UserDatum userDatum = new UserDatum();

        // populate data dictionary with some useful information
        Map<String, String> data = new HashMap<>();
        Map<String, String> apptimizeVariants = ApptimizeHelper.getAllApptimizeValues(context);
        // The variant map is serialized to a JSON string and stored as a single value, so data
        // stays a flat string-to-string map.
        data.put(context.getString(R.string.user_datum_apptimize_variants), gson.toJson(apptimizeVariants));

        // populate mobile info dictionary with some useful information
        Map<String, String> mobileInfo = new HashMap<>();
        mobileInfo.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        mobileInfo.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());

        long lastUserSync = getLastUpdateAtForUserStates(context, user, UserAsset.class);
        // The last-synced date is added only when a user-state timestamp exists. A never-synced
        // user, with 0 stored, has no such entry.
        if (lastUserSync * 1000 > 0)
        {
            mobileInfo.put(context.getString(R.string.user_datum_last_synced_at), DateUtils.formatDateTime(context, lastUserSync * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }

        mobileInfo.put(context.getString(R.string.user_datum_app_version), "7.35.6163");
        data.put(context.getString(R.string.user_datum_mobile_info), gson.toJson(mobileInfo));

        // The session count is read only when the analytics client reports that it is initialized.
        if (Analytics.getInstance().isLocalyticsInitialized())
        {
            // add session count
            data.put(context.getString(R.string.user_datum_number_of_sessions), Localytics.getCustomDimension(9));
        }

        userDatum.data = data;

        String jsonString = gson.toJson(userDatum);
        Debug.v("jsonString: %s", jsonString);
        // The pre-serialized JSON is sent through the string overload, so the holder-based
        // exclusion rules do not apply here.
        Response response = pushStatesToApi(context, user, jsonString, NetworkClient.Method.POST, UserDatum.class.getAnnotation(Api.class).path());

        return response;
    }

    /**
     * Uploads the active user's profile entries on a one-off background thread. It returns at once
     * and only logs the result.
     */
    public static void uploadUserProfileStates(@NonNull final Context context)
    {
        Debug.v();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
        {
            int activeUserId = UserHelper.getActiveUser(context);
            UserAsset user = AssetHelper.loadUser(context, activeUserId);
            Debug.v("user: %s", user);
            if (user != null)
            {
                Response response = uploadUserProfileStates(context, user);
                Debug.v("Uploading user profile states was %s", (response.successful ? "successful" : "not successful"));
            }
            executor.shutdown();
        });
    }

    @NonNull
    @WorkerThread
    static Response uploadUserQuizzes(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();

        String type = UserQuizAsset.class.getAnnotation(Api.class).path();

        // response
        Response response = new Response();
        response.successful = true;

        // unsynced
        ArrayList<UserQuizAsset> unsyncedQuizzes = AssetHelper.loadUnsyncedUserQuizzes(context.getContentResolver(), user);
        int size = unsyncedQuizzes.size();
        Debug.v("User Quizzes to sync: %d", size);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();

            for (UserQuizAsset unsyncedQuiz : unsyncedQuizzes)
            {
                Debug.v("unsyncedQuizAsset: %s", unsyncedQuiz);
                // The same holder is reused, and only user_quiz_asset changes between requests.
                holder.user_quiz_asset = unsyncedQuiz;

                // send request, every response contains all the quizzes
                response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, type);

                if (response.successful)
                {
                    // get responses (in case they changed)
                    ResponseData<UserQuizAsset> responseData = AssetFactory.createAssetsFromResponse(UserQuizAsset.class, response.content);

                    if (responseData.assets.size() > 0)
                    {
                        // extract and compare ids
                        for (UserQuizAsset updatedUserQuiz : responseData.assets)
                        {
                            // only the quiz sent: by its quiz id, or by its category id while the server has given it none
                            if (unsyncedQuiz.getQuizId() != 0 ? updatedUserQuiz.getQuizId() != unsyncedQuiz.getQuizId()
                                    : updatedUserQuiz.getCategoryId() != unsyncedQuiz.getCategoryId())
                            {
                                // A server quiz matches by quiz id when the local quiz already has
                                // one, or by category id when the local quiz id is 0. Non-matching
                                // entries are skipped.
                                continue;
                            }

                            try
                            {
                                // The three updates go to the provider as one applyBatch call. A
                                // failure is logged and the loop moves on to the next server
                                // entry.
                                ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                                // update user quiz with relevant info
                                updatedUserQuiz.setSynced(true);
                                // The local deleted flag is copied onto the server copy, so a quiz
                                // marked deleted here stays marked after its row is overwritten.
                                updatedUserQuiz.setDeleted(unsyncedQuiz.isDeleted());
                                // The update is keyed by the local row id of the quiz that was
                                // sent, not by the server's ids.
                                Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(unsyncedQuiz.getId()));
                                ContentProviderOperation cpo = ContentProviderOperation.newUpdate(uri)
                                        .withValues(updatedUserQuiz.getContentValues())
                                        .build();
                                operations.add(cpo);

                                // update category state (in case object changed)
                                ContentValues cvCategoryState = new ContentValues();
                                cvCategoryState.put("category_id", updatedUserQuiz.getCategoryId());

                                // The category state is moved from the old category id to the
                                // server's. For example, a quiz with quiz id 7 sent with category
                                // 42 and returned with category 57 moves that category state from
                                // 42 to 57.
                                uri = DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(unsyncedQuiz.getCategoryId()));
                                cpo = ContentProviderOperation.newUpdate(uri)
                                        .withValues(cvCategoryState)
                                        .build();
                                operations.add(cpo);

                                // update flashcard states only (in case object changed)
                                ContentValues cvFlashcardState = new ContentValues();
                                cvFlashcardState.put("category_id", updatedUserQuiz.getCategoryId());

                                // Every flashcard state under the old category id is moved to the
                                // new one in the same batch, so flashcards follow their quiz to
                                // its new category.
                                cpo = ContentProviderOperation.newUpdate(DatabaseContract.FlashcardStates.CONTENT_URI)
                                        .withValues(cvFlashcardState)
                                        .withSelection("category_id" + "=?", new String[]{String.valueOf(unsyncedQuiz.getCategoryId())})
                                        .build();
                                operations.add(cpo);

                                // put it all together
                                context.getContentResolver().applyBatch("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", operations);
                            }
                            catch (Exception e)
                            {
                                Debug.e(e);
                            }
                        }
                    }
                }
                else
                {
                    // a response has failed, stop making the requests...
                    break;
                }
            }
        }

        // Deletes are sent only when no POST failed, since a failed POST ends the loop and leaves
        // the response failed.
        if (response.successful)
        {
            // delete quiz
            ArrayList<UserQuizAsset> userQuizzesToDelete = AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), user);

            size = userQuizzesToDelete.size();
            Debug.v("User Quizzes to delete: %d", size);
            if (size > 0)
            {
                for (UserQuizAsset userQuizToDelete : userQuizzesToDelete)
                {
                    // send delete request for the quiz
                    Response deleteResponse = pushDeleteToApi(context, user, type + "/" + userQuizToDelete.getQuizId());
                    Debug.v("response: %s", deleteResponse);

                    // The local row is removed only after the server confirms the delete. A failed
                    // delete marks the overall response failed but does not stop the other
                    // deletes.
                    if (deleteResponse.successful)
                    {
                        Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizToDelete.getId()));
                        context.getContentResolver().delete(uri, null, null);
                    }
                    else
                    {
                        // set response to false and try again later
                        response.successful = false;
                    }
                }
            }
        }

        return response;
    }

    @NonNull
    @WorkerThread
    /*default*/ static Response uploadUserStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // uri and content values
        ContentValues cvSynced = new ContentValues();
        cvSynced.put("synced", 1);

        ArrayList<UserState> states = AssetHelper.loadUserStates(context.getContentResolver(), user, true);
        int size = states.size();
        Debug.v("User states to sync: %d", size);
        if (size > 0)
        {
            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.user_states = states;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.POST, UserState.class.getAnnotation(Api.class).path());

            if (response.successful)
            {
                // set states to be synced
                Uri uri;
                for (UserState state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.UserStates.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId() + " AND " + "mobile_created_at" + "=" + state.getMobileCreatedAt();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("User States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }

    @NonNull
    @WorkerThread
    private static Response uploadUserProfileStates(@NonNull Context context, @NonNull UserAsset user)
    {
        Debug.v();
        // response
        Response response = new Response();

        // states to be synced
        ArrayList<UserProfileStateEntry> states = AssetHelper.loadUserProfileStateEntries(context, user, true);
        int size = states.size();
        Debug.v("User Profile states to sync: %d, states: %s", size, states);
        if (size > 0)
        {
            HashMap<String, String> map = new HashMap<>();
            for (UserProfileStateEntry entry : states)
            {
                map.put(entry.getKey(), entry.getValue());
            }

            // put assets into known asset organizer asset and sync
            StatesHolder holder = new StatesHolder();
            holder.user_profile = map;

            // send request
            response = pushStatesToApi(context, user, holder, NetworkClient.Method.PUT, UserProfileState.class.getAnnotation(Api.class).path());

            if (response.successful)
            {
                ContentValues cvSynced = new ContentValues();
                cvSynced.put("synced", 1);
                // set states to be synced
                Uri uri;
                for (UserProfileStateEntry state : states)
                {
                    // update state sync column
                    uri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
                    String whereClause = "_id" + "=" + state.getId();
                    int rowsUpdated = context.getContentResolver().update(uri, cvSynced, whereClause, null);
                    Debug.v("User Profile sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            response.successful = true;
        }

        return response;
    }
}
