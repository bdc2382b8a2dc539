/*
 * Receives system callbacks for the resume widget. Updates and option changes go to
 * AppWidgetResumeUpdateService.schedule, which renders off the main thread. Enabling or disabling
 * the widget is reported to analytics with the widget type "resume".
 */
package com.qualadex.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;

import java.util.HashMap;

public class AppWidgetResumeProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Debug.v();

        // Passing the non-null newOptions sets the resize flag, so the job also logs a resize
        // event for this id.
        AppWidgetResumeUpdateService.schedule(context, new int[] { appWidgetId }, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_widget_type), context.getString(R.string.value_resume));

        Analytics analytics = Analytics.getInstance();
        // Runs when the last instance of this widget is removed from the home screen.
        analytics.trackEvent(R.string.event_removed_widget_from_home_screen, properties);
    }

    @Override
    public void onEnabled(Context context) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_widget_type), context.getString(R.string.value_resume));

        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(R.string.event_added_widget_to_home_screen, properties);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Debug.v("intent: %s", intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Debug.v();

        // Null extras leave the resize flag false, so a plain update is not counted as a resize.
        AppWidgetResumeUpdateService.schedule(context, appWidgetIds, null);
    }
}
