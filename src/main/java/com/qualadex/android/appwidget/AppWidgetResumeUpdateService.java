/*
 * Renders the resume widget in a JobScheduler job. schedule enqueues one job under a fixed id,
 * storing the widget ids and a resize flag in its extras. onStartJob runs buildWidget on a single
 * background thread and reports completion when it ends. For each widget id, buildWidget resets
 * the layout, measures the widget in cells, and chooses the empty state or the category view using
 * AppWidgetResumeHelper.getResumeData. It then attaches a deep-link launch intent and pushes the
 * views to AppWidgetManager.
 */
package com.qualadex.android.appwidget;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppWidgetResumeUpdateService extends JobService {

    /**
     * Extras key for a boolean that is true when the job was scheduled from an options change.
     */
    private static final String WIDGET_RESIZED = "widget_resized";

    // This allows scheduling only one job that will run at a time.
    private static final int JOB_ID = 3000;

    /**
     * Does nothing while a job with JOB_ID is still pending. The pending job keeps the ids and
     * resize flag it was scheduled with, and later requests are not merged into it.
     */
    public static void schedule(@NonNull Context context, int[] appWidgetIds, @Nullable Bundle extras) {
        Debug.v();

        // Making sure we have a JobScheduler available to use.
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // getSystemService may return null, in which case nothing is scheduled.
        if (jobScheduler != null) {
            JobInfo jobInfo = jobScheduler.getPendingJob(JOB_ID);

            Debug.v("pendingJob: %s", jobInfo);

            if (jobInfo == null) {
                // Setting up IDs and extras
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // The flag depends only on whether extras is non-null, not on what the bundle
                // contains.
                persistableBundle.putBoolean(WIDGET_RESIZED, extras != null);

                // Scheduling the job
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context.getApplicationContext(), AppWidgetResumeUpdateService.class));
                // Zero latency lets the job run as soon as the scheduler allows.
                builder.setMinimumLatency(0);
                builder.setExtras(persistableBundle);

                jobInfo = builder.build();

                Debug.v("scheduling job");

                jobScheduler.schedule(jobInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.v("Work completed");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("params: %s", params);

        // Building the widget on a background thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Shutting down the executor after its single task lets its thread end. Passing false to
        // jobFinished means the job is not rescheduled.
        executorService.execute(() -> {
            buildWidget(params);

            executorService.shutdown();
            jobFinished(params, false);
        });

        // Returning true tells the scheduler the work continues on another thread until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);

        // Returning false asks the system not to reschedule a stopped job. Nothing here interrupts
        // the executor task.
        return false;
    }

    /**
     * Renders each id in the job extras in turn, building a fresh RemoteViews and launch intent
     * for every id.
     */
    private void buildWidget(JobParameters params) {
        // Initializing the application context.
        Context context = getApplicationContext();

        // Fetching all of the AppWidget IDs.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // A null or empty array renders nothing.
        int[] appWidgetIds = params.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
            for (int appWidgetId : appWidgetIds) {
                // Initializing our remote views.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_resume);

                // Setting the default state for this AppWidget.
                remoteViews.setViewVisibility(R.id.category, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_state, View.GONE);
                remoteViews.setViewVisibility(R.id.lock_icon, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_state, View.GONE);
                // Clears the holders that receive added title and progress views below, so only
                // one of each is present.
                remoteViews.removeAllViews(R.id.progress_holder_vertical);
                remoteViews.removeAllViews(R.id.progress_holder_horizontal);
                remoteViews.setViewVisibility(R.id.progress_holder_vertical, View.GONE);
                remoteViews.setViewVisibility(R.id.progress_holder_horizontal, View.GONE);
                remoteViews.removeAllViews(R.id.title_holder);

                // Getting the launch intent for the app.
                PackageManager packageManager = context.getPackageManager();
                // Launches the app in a new task that replaces any existing one, so a tap always
                // starts from the deep-link target.
                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.qualadex.dearbornstatespecific");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Fetching the widget options so that we can adjust our layout.
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // AppWidgetManager reports these option sizes in dp. Only the minimums are used
                // below.
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                Debug.v("minWidth: %d, maxWidth: %d, minHeight: %d, maxHeight: %d", minWidth, maxWidth, minHeight, maxHeight);

                // Converting the minimum sizes into cells.
                final int widthInCells = calculateSize(minWidth);
                // calculateSize turns dp into cells. For example, a minimum height of 110 dp gives
                // 2 cells, which selects the taller layouts.
                final int heightInCells = calculateSize(minHeight);

                Debug.v("widthInCells: %d, heightInCells: %d", widthInCells, heightInCells);

                // Adding the properties to all future events.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_widget_type), context.getString(R.string.value_resume));
                properties.put(context.getString(R.string.property_width_in_cells), String.valueOf(widthInCells));
                properties.put(context.getString(R.string.property_height_in_cells), String.valueOf(heightInCells));
                // The map is stored on the intent as a Serializable extra. The same map is also
                // reused for the resize event below.
                launchIntent.putExtra(AppWidgetResumeHelper.BUNDLE_EXTRAS_ANALYTICS_RESUME_APP_WIDGET_CLICK, properties);

                // For now, if the user has never logged-in, we just present the default/empty state.
                UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

                // Only a loaded user with an authentication token gets the category view. Everyone
                // else sees the get-started empty state.
                if ((userAsset != null) && (userAsset.getAuthenticationToken() != null)) {
                    AppWidgetResumeHelper.ResumeData resumeData = AppWidgetResumeHelper.getResumeData(context);
                    Debug.v("Category: %s", resumeData.categoryAsset);

                    // A signed-in user with no stored resume category also gets the get-started
                    // empty state.
                    if ((resumeData.categoryAsset == null)) {
                        // There is no category to resume, so we display the default message.
                        remoteViews.setViewVisibility(R.id.empty_state, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.header, getString(R.string.appwidget_header_get_started));
                    } else {
                        // Making sure that our view is visible.
                        remoteViews.setViewVisibility(R.id.category, View.VISIBLE);

                        // Adding the title view to the title holder, which there are two versions of.
                        RemoteViews titleRemoteViews = new RemoteViews(context.getPackageName(), (heightInCells > 1 ? R.layout.appwidget_resume_title_multi_line : R.layout.appwidget_resume_title_one_line));
                        // The multi-line title layout is used when the widget is taller than one
                        // cell. The title text is set on the child views after they are added.
                        remoteViews.addView(R.id.title_holder, titleRemoteViews);
                        titleRemoteViews.setTextViewText(R.id.title, resumeData.title);

                        // Adding the progress meter to the appropriate parent.
                        RemoteViews progressRemoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_resume_progress_holder);
                        // Widgets taller than one cell place the progress meter in the vertical
                        // holder, and one-cell widgets use the horizontal holder.
                        if (heightInCells > 1) {
                            remoteViews.addView(R.id.progress_holder_vertical, progressRemoteViews);
                            remoteViews.setViewVisibility(R.id.progress_holder_vertical, View.VISIBLE);
                        } else {
                            remoteViews.addView(R.id.progress_holder_horizontal, progressRemoteViews);
                            remoteViews.setViewVisibility(R.id.progress_holder_horizontal, View.VISIBLE);
                        }

                        // Widgets wider than three cells get the long header.
                        remoteViews.setTextViewText(R.id.header, getString(widthInCells > 3 ? R.string.appwidget_header_long : R.string.appwidget_header_short));

                        String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
                        // Stays 0 when the destination is neither a quiz, scenario or flashcard
                        // category list.
                        int categoryTypeId = 0;

                        Debug.v("navigationDestination: %s", navigationDestination);

                        // Quizzes and scenarios show a single bar of answered cards out of the
                        // total, and deep-link using the category's own id.
                        if ("quiz_categories".equals(navigationDestination) || "scenario_categories".equals(navigationDestination)) {
                            progressRemoteViews.setProgressBar(R.id.progress_bar, resumeData.total, resumeData.totalAnswered, false);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar_red, View.GONE);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar_yellow, View.GONE);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar_green, View.GONE);

                            categoryTypeId = resumeData.categoryAsset.getId();
                        } else if ("flashcard_categories".equals(navigationDestination)) {
                            // The three bars take cumulative values. For example, with total 20,
                            // red 3, yellow 5 and green 7, the bars read 3, 8 and 15 of 20.
                            progressRemoteViews.setProgressBar(R.id.progress_bar_red, resumeData.total, resumeData.red, false);
                            progressRemoteViews.setProgressBar(R.id.progress_bar_yellow, resumeData.total, resumeData.red + resumeData.yellow, false);
                            progressRemoteViews.setProgressBar(R.id.progress_bar_green, resumeData.total, resumeData.red + resumeData.yellow + resumeData.green, false);

                            progressRemoteViews.setViewVisibility(R.id.progress_bar, View.GONE);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar_red, View.VISIBLE);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar_yellow, View.VISIBLE);
                            progressRemoteViews.setViewVisibility(R.id.progress_bar_green, View.VISIBLE);

                            // Flashcards deep-link using the category type id rather than the
                            // category id.
                            categoryTypeId = resumeData.categoryAsset.getCategoryTypeId();
                        }

                        // Shows totalAnswered of total for every category type. For flashcards,
                        // totalAnswered counts only cards that have a correct flag.
                        progressRemoteViews.setTextViewText(R.id.progress_text, getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));
                        remoteViews.setViewVisibility(R.id.lock_icon, (resumeData.locked ? View.VISIBLE : View.GONE));

                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setName(resumeData.categoryAsset.getName());
                        navigationItemAsset.setNavigationDestination(navigationDestination);
                        navigationItemAsset.setResourceId(categoryTypeId);
                        // The category travels inside the navigation item's extra bundle under
                        // this key.
                        navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", resumeData.categoryAsset);

                        if (resumeData.locked) {
                            // Set after the other fields, so a locked category deep-links to
                            // "upgrade" while keeping its name, resource id and bundled category.
                            navigationItemAsset.setNavigationDestination("upgrade");
                        }

                        // Setting the deeplink data on the launch intent.
                        launchIntent.setData(Utils.createDeeplinkUri(navigationItemAsset));
                    }
                } else {
                    remoteViews.setViewVisibility(R.id.empty_state, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.header, getString(R.string.appwidget_header_get_started));
                }

                // Setting the click listener.
                remoteViews.setOnClickPendingIntent(R.id.appwidget_resume, PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Telling the widget manager about the view changes.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                // The flag is set when the job was scheduled with new options, meaning a resize.
                if (params.getExtras().getBoolean(WIDGET_RESIZED)) {
                    // Sending the event to analytics.
                    Analytics analytics = Analytics.getInstance();
                    // Logged once per widget id in the job whenever the resize flag is set.
                    analytics.trackEvent(R.string.event_resized_widget_on_home_screen, properties);
                }
            }
        }
    }

    // Converts a widget size into a number of cells.
    private int calculateSize(final int value) {
        Debug.v("minSize: %d", value);

        final int minCellSize = 70;
        final int errorAverageValue = 30;
        // Integer division after adding 30 dp. For example, 40 gives 70/70 = 1, 110 gives 140/70 =
        // 2 and 250 gives 280/70 = 4, while values below 40, including 0, give 0 cells.
        int numOfCells = ((value + errorAverageValue) / minCellSize);

        Debug.v("numOfCells: %d", numOfCells);

        return numOfCells;
    }
}
