/*
 * Fetches resume data for the given context from AppWidgetResumeHelper on a background thread. The
 * bundle is only logged and nothing is cached; each onStartLoading calls forceLoad, so every start
 * reloads.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;

/**
 * Returns a {@link AppWidgetResumeHelper.ResumeData}.
 */
public class ResumeLoader extends AsyncTaskLoader<AppWidgetResumeHelper.ResumeData> {

    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
        forceLoad();
    }

    @Override
    public AppWidgetResumeHelper.ResumeData loadInBackground() {
        Debug.v();
        return AppWidgetResumeHelper.getResumeData(getContext());
    }
}
