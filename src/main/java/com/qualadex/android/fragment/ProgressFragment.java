/*
 * Shows a study-progress screen with three parts: a bar chart of questions answered per day over a
 * week, a month or a year; lifetime stats; and a list of categories. Two loaders feed it. One
 * returns a map from formatted date to answer count, kept in mQuestionCounts. The other returns a
 * category holder for the adapter and the performance section. Both results reach the screen
 * through updateView. The chart's state is the filter type plus mCalendarRangeStart:
 * setSelectedFilterType resets the start to the current period, changeDateRange shifts it, and
 * both end in refreshChartData, which rebuilds the bars, labels, limit lines and title. On resume,
 * a non-cancelable modal appears when the Progress feature is neither purchased nor flagged
 * unlocked.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class ProgressFragment extends BaseProgressFragment {

    /**
     * Bundle key for the parent category; newInstance writes it and onCreate reads it back into
     * mParentCategoryInfo.
     */
    private static final String ARGS_CATEGORY_INFO = "args_category_info";

    /**
     * Loader ids that onCreateLoader, onLoadFinished and updateView all switch on. Any other id
     * falls through to the superclass, so these must not collide with ids handled there.
     */
    private static final int LOADER_PROGRESS = 30;
    private static final int LOADER_METRICS = 31;

    /**
     * Days of the month whose x-axis labels stay visible in month view. The formatter adds 1 to
     * the zero-based bar index, so index 0 shows day 1 and index 29 shows day 30, while a 31st bar
     * gets no label.
     */
    private static final int[] MONTH_FILTER_DATES = {1, 7, 14, 21, 28, 30};

    private BarChart mBarChart;
    private BarDataSet mBarDataSet;
    private CustomDialogFragment mCustomDialogFragment;
    private ProgressAdapter mAdapter;
    /**
     * Answer counts keyed by the string from QuestionsAnsweredCountState.getFormattedDate. The
     * whole map is replaced when the metrics loader finishes. It starts empty, so the chart draws
     * zero bars until data arrives.
     */
    private HashMap<String, Integer> mQuestionCounts = new HashMap<>();
    /**
     * First day of the displayed period. refreshChartData iterates over a clone so this value
     * stays put, and changeDateRange moves it by whole periods.
     */
    private Calendar mCalendarRangeStart;

    /**
     * Holds one of the FilterType constants; it selects both the range arithmetic and the chart
     * layout.
     */
    private int mSelectedFilterType;
    /**
     * Read once in onCreate. A value of zero or less means no goal: no goal limit line is drawn,
     * the days-goal-met view is not inflated, and no days are counted.
     */
    private int mStudyGoal;
    /**
     * Highest single-day count in the whole map, set by updateLifeTimeStats before each chart
     * rebuild and drawn as a limit line.
     */
    private Integer mMostAnsweredValue = 0;

    /**
     * These stay null unless the metrics stub is inflated in onViewCreated; mDaysGoalMet
     * additionally needs a positive study goal.
     */
    private TextView mDateRange;
    private TextView mRangeTotal;
    private TextView mRangeLabel;
    private TextView mMostAnswered;
    private TextView mMostAnsweredDate;
    private TextView mDaysGoalMet;

    /**
     * Appends one bar for the day in cal, plus its x-axis label. The bar's x value is the current
     * list size, so bars are numbered 0, 1, 2 and the label list index matches. The day's epoch
     * millis is stored as the entry data for the marker and the selection listener. Week labels
     * are the first letter of the weekday name, for example "M"; other views use the day of the
     * month. Returns the day's count so callers can sum the range total. cal is not advanced here.
     */
    private int addBarEntryAsDate(@NonNull final Calendar cal, @NonNull final ArrayList<BarEntry> barEntries,
                                          @NonNull final ArrayList<String> chartLabels, final int type) {
        final String formattedDate;
        if (type == FilterType.WEEK) {
            chartLabels.add(DateFormatUtils.format(cal, "EEE").substring(0, 1));
        } else {
            chartLabels.add(DateFormatUtils.format(cal, "d"));
        }

        formattedDate = QuestionsAnsweredCountState.getFormattedDate(cal);

        final int total = getDateQuestionCount(formattedDate);

        barEntries.add(new BarEntry(barEntries.size(), total, cal.getTimeInMillis()));

        return total;
    }

    /**
     * Moves the shown period one week, month or year forward or back, then redraws.
     * setSelectedFilterType already aligned the start to a Monday, the 1st or the 1st of January,
     * and adding whole periods keeps that alignment. For example, a month start on the 1st moved
     * back one month is still on the 1st.
     */
    private void changeDateRange(final boolean isNext) {
        int multiplier = 1;

        HashMap<String, String> eventParams = new HashMap<>();
        final String propertyPeriodType = getString(R.string.property_period_type);

        if (!isNext) {
            multiplier = -1;
        }

        // There is no default case: an unknown filter leaves the range and the period-type
        // parameter unchanged, but the event is still tracked and the chart is still refreshed.
        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                mCalendarRangeStart.add(Calendar.DATE, (7 * multiplier));
                eventParams.put(propertyPeriodType, getString(R.string.value_week));
                break;
            case FilterType.MONTH:
                mCalendarRangeStart.add(Calendar.MONTH, (1 * multiplier));
                eventParams.put(propertyPeriodType, getString(R.string.value_month));
                break;
            case FilterType.YEAR:
                mCalendarRangeStart.add(Calendar.YEAR, (1 * multiplier));
                eventParams.put(propertyPeriodType, getString(R.string.value_year));
                break;
        }

        Debug.v("New range start date: %s", mCalendarRangeStart.getTime());

        int eventId = isNext ? R.string.event_selected_next_time_period : R.string.event_selected_previous_time_period;
        Analytics.getInstance().trackEvent(eventId, eventParams);

        refreshChartData();
    }

    /**
     * Dates missing from the map count as zero, so days with no activity still get a bar, just
     * with no height.
     */
    private int getDateQuestionCount(@NonNull final String date) {
        final Integer questionCountAnswered = mQuestionCounts.get(date);
        Debug.v("Date: %s; Count: %s", date, questionCountAnswered);
        return questionCountAnswered != null ? questionCountAnswered : 0;
    }

    /**
     * Builds the fragment with its arguments. A null parent category marks the top-level screen,
     * and onViewCreated needs that to build the metrics chart.
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset fragmentNavigationItemAsset, @Nullable CategoryInfo parentCategoryInfo) {
        Debug.v(parentCategoryInfo);

        final ProgressFragment fragment = new ProgressFragment();
        final Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", fragmentNavigationItemAsset);
        args.putParcelable(ARGS_CATEGORY_INFO, parentCategoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the chart for the current filter and range start. Lifetime stats are refreshed
     * first so mMostAnsweredValue is current before its limit line is placed. It returns early
     * when setupChart never ran; the metric text views are bound under the same condition, so this
     * also keeps them from being used while null.
     */
    private void refreshChartData() {
        String chartTitle = null;
        String chartRangeLabel = null;
        Calendar date;
        final ArrayList<BarEntry> barEntries = new ArrayList<>();
        final ArrayList<String> chartLabels = new ArrayList<>();
        int count = 0;
        // Stays -1 when today falls outside the displayed range; otherwise it becomes the index of
        // today's bar so that bar can be pre-highlighted.
        int barEntryIndex = -1;
        int chartTotal = 0;

        if (mBarChart == null) {
            Debug.v("Chart not set up");
            return;
        }

        updateLifeTimeStats();

        date = (Calendar) mCalendarRangeStart.clone();
        final Calendar currentDate = Calendar.getInstance();

        // Clears any highlight left from an earlier range, so no stale bar stays selected after
        // the data changes.
        mBarChart.highlightValues(null);

        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                // The week title starts with the first day's month and day. The full date of the
                // seventh day is appended on the last pass (i == 6), before date is advanced past
                // it.
                chartTitle = DateFormatUtils.format(date, "MMM d - ");

                for (int i = 0; i < 7; i++) {
                    if (i == 6) {
                        chartTitle += DateFormatUtils.format(date, "MMM d, yyyy");
                    }

                    if (DateUtils.isSameDay(currentDate, date)) {
                        barEntryIndex = barEntries.size();
                    }

                    count = addBarEntryAsDate(date, barEntries, chartLabels, mSelectedFilterType);
                    chartTotal += count;
                    date.add(Calendar.DATE, 1);
                }

                chartRangeLabel = getString(R.string.week);
                break;
            case FilterType.MONTH:
                // Walks day by day from the 1st until adding a day rolls over to the next month's
                // 1st, giving 28 to 31 bars. The title is set on the first pass, because the range
                // start is always the 1st.
                do {
                    if (date.get(Calendar.DATE) == 1) {
                        chartTitle = DateFormatUtils.format(date, "MMM yyyy");
                    }

                    if (DateUtils.isSameDay(currentDate, date)) {
                        barEntryIndex = barEntries.size();
                    }

                    count = addBarEntryAsDate(date, barEntries, chartLabels, mSelectedFilterType);
                    chartTotal += count;
                    date.add(Calendar.DATE, 1);
                } while(date.get(Calendar.DATE) != 1);

                chartRangeLabel = getString(R.string.month);
                break;
            case FilterType.YEAR:
                // Year view has one bar per month. The inner loop sums each day's count and emits
                // the bar when the next day is the 1st. The outer loop stops when the month wraps
                // back to January, giving 12 bars. The title is set on the January pass.
                do {
                    if (date.get(Calendar.MONTH) == 0) {
                        chartTitle = DateFormatUtils.format(date, "yyyy");
                    }

                    chartLabels.add(DateFormatUtils.format(date, "MMM").substring(0, 1));

                    count = 0;
                    do {
                        // The index is taken before the month's bar is added, so when today is in
                        // this month the highlight lands on that month's bar.
                        if (DateUtils.isSameDay(currentDate, date)) {
                            barEntryIndex = barEntries.size();
                        }

                        final String formattedDate = QuestionsAnsweredCountState.getFormattedDate(date);
                        count += getDateQuestionCount(formattedDate);
                        // The timestamp is captured before advancing, so the bar's data is the
                        // month's last day rather than the next month's 1st. The marker and
                        // selection listener then show the correct month.
                        final long timeStamp = date.getTimeInMillis();
                        date.add(Calendar.DATE, 1);

                        if (date.get(Calendar.DATE) == 1) {
                            chartTotal += count;
                            barEntries.add(new BarEntry(barEntries.size(), count, timeStamp));
                            break;
                        }
                    } while(true);
                } while(date.get(Calendar.MONTH) != 0);

                chartRangeLabel = getString(R.string.year);
                break;
            // An unknown filter leaves the title and range label null and produces an empty chart.
            default:
                break;
        }

        mDateRange.setText(chartTitle);
        mRangeTotal.setText(String.valueOf(chartTotal));
        mRangeLabel.setText(getString(R.string.questions_answered_this_x, chartRangeLabel));

        // One data set is reused across refreshes, so the styling from setupChart is kept and only
        // the values change.
        mBarDataSet.setValues(barEntries);

        BarData barData = new BarData(mBarDataSet);
        barData.setBarWidth(0.65f);

        final YAxis rightAxis = mBarChart.getAxis(YAxis.AxisDependency.RIGHT);
        // Zero when every bar is zero or there are no bars; in that case the fixed maximum below
        // gives the empty chart a visible scale.
        final float axisMax = mBarDataSet.getYMax();

        if (axisMax != 0) {
            rightAxis.resetAxisMaximum();
        } else {
            // Default axis maximum when there is no data
            rightAxis.setAxisMaximum(25);
        }

        // Limit lines are added on every refresh, so the old ones are removed first to stop them
        // piling up.
        rightAxis.removeAllLimitLines();

        // Year bars are monthly totals, while the most-answered and goal values are per day, so
        // the lines are drawn only for week and month views.
        if (mSelectedFilterType != FilterType.YEAR) {
            // Add most answered limit line
            LimitLine ll = new LimitLine(mMostAnsweredValue);
            ll.setLineWidth(1);
            ll.setLineColor(ContextCompat.getColor(mContext, R.color.mastery_dark_grey));
            rightAxis.addLimitLine(ll);

            // Add goal limit line if a goal exists
            if (mStudyGoal > 0) {
                ll = new LimitLine(mStudyGoal);
                ll.setLineWidth(1);
                ll.setLineColor(ContextCompat.getColor(mContext, R.color.accent_three));
                rightAxis.addLimitLine(ll);
            }

            // When every bar is lower than a limit line, the axis is raised so the line stays
            // visible, with the same percentage headroom as spaceTop. For example, a limit of 40
            // with spaceTop 20 gives 40 + 0.4 * 20 = 48.
            final float maxLimitValue = Math.max(mMostAnsweredValue, mStudyGoal);

            if (axisMax < maxLimitValue) {
                float newAxisMax = maxLimitValue + ((maxLimitValue / 100) * rightAxis.getSpaceTop());
                rightAxis.setAxisMaximum(newAxisMax);
            }
        }

        // A new formatter is set on each refresh so it uses this refresh's chartLabels. In month
        // view only indices whose day (index + 1) is in MONTH_FILTER_DATES get a label: index 6
        // shows "7", index 7 shows nothing. Indices past the end of the list also return an empty
        // string.
        mBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (mSelectedFilterType == FilterType.MONTH
                        && !ArrayUtils.contains(MONTH_FILTER_DATES, ((int) value) + 1)) {
                    return "";
                } else {
                    return ((int) value) < chartLabels.size() ? chartLabels.get((int) value) : "";
                }
            }
        });

        mBarChart.setData(barData);

        // Bar x values equal their indices, so today's index works as the x value. Passing false
        // keeps this automatic highlight from calling the selection listener and firing a tap
        // event.
        if (barEntryIndex != -1) {
            mBarChart.highlightValue(barEntryIndex, 0, false);
        }

        mBarChart.invalidate();
    }

    /**
     * Resets the range start to the period containing today: this week's Monday, this month's 1st,
     * or the 1st of January this year. It then tracks the toggle and redraws. The Today button
     * calls it with the current filter to jump back to the present period.
     */
    private void setSelectedFilterType(final int filterType) {
        mSelectedFilterType = filterType;
        mCalendarRangeStart = Calendar.getInstance();
        HashMap<String, String> eventParams = new HashMap<>();
        final String propertyPeriodType = getString(R.string.property_period_type);

        switch (filterType) {
            case FilterType.WEEK:
                // The first day of the week is set to Monday before setting DAY_OF_WEEK, so today
                // resolves to the Monday of its own week whatever the locale's default. On a
                // Sunday that is six days earlier.
                mCalendarRangeStart.setFirstDayOfWeek(Calendar.MONDAY);
                mCalendarRangeStart.set(Calendar.DAY_OF_WEEK, mCalendarRangeStart.getFirstDayOfWeek());
                eventParams.put(propertyPeriodType, getString(R.string.value_week));
                break;
            case FilterType.MONTH:
                mCalendarRangeStart.set(Calendar.DATE, 1);
                eventParams.put(propertyPeriodType, getString(R.string.value_month));
                break;
            case FilterType.YEAR:
                mCalendarRangeStart.set(Calendar.DAY_OF_YEAR, 1);
                eventParams.put(propertyPeriodType, getString(R.string.value_year));
                break;
        }

        Debug.v("Selected filter: %s; Range start date: %s", mSelectedFilterType, mCalendarRangeStart.getTime());

        Analytics.getInstance().trackEvent(R.string.event_toggled_questions_answered_time_period, eventParams);

        refreshChartData();
    }

    /**
     * Finds the chart, styles it once, and attaches the selection listener and custom marker. It
     * then creates the shared data set and finally selects week view, which runs the first
     * refreshChartData; mBarDataSet must exist before that call.
     */
    private void setupChart() {
        final int textTertiaryColor = ContextCompat.getColor(mContext, R.color.text_tertiary);
        final int primaryColor = ContextCompat.getColor(mContext, R.color.primary);
        // 255 * 0.15 = 38.25, truncated to an alpha of 38, so grid lines are a faint version of
        // the tertiary text colour.
        final int gridLineColor = ColorUtils.setAlphaComponent(textTertiaryColor, (int) (255 * 0.15f));

        mBarChart = mView.findViewById(R.id.stats_chart);
        mBarChart.setFitBars(true);
        mBarChart.setDrawValueAboveBar(false);

        // Disable left axis
        mBarChart.getAxis(YAxis.AxisDependency.LEFT).setEnabled(false);

        // Disable legend
        mBarChart.getLegend().setEnabled(false);

        // Disable description text
        mBarChart.getDescription().setEnabled(false);

        mBarChart.setPinchZoom(true);
        // Dragging across the chart does not move the highlight; only taps select a bar.
        mBarChart.setHighlightPerDragEnabled(false);
        mBarChart.setMinOffset(0);
        mBarChart.setExtraTopOffset(getResources().getDimension(R.dimen.global_padding_small));
        mBarChart.setExtraBottomOffset(getResources().getDimension(R.dimen.global_padding_small));

        // Tracks a tapped-period event using the epoch millis stored with each bar. In year view
        // the date is cut to its first seven characters, which is the year-month part of the
        // yyyy-MM-dd form that updateLifeTimeStats parses. Nothing is tracked when mContext is
        // null.
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                final String selectedDate = QuestionsAnsweredCountState.getFormattedDate((long) entry.getData());
                Debug.v("Selected date: %s", selectedDate);

                if (mContext != null) {
                    HashMap<String, String> eventParams = new HashMap<>();
                    final String propertyPeriodType = mContext.getString(R.string.property_period_type);
                    final String propertyDate = mContext.getString(R.string.property_date);

                    switch (mSelectedFilterType) {
                        case FilterType.WEEK:
                            eventParams.put(propertyPeriodType, mContext.getString(R.string.value_week));
                            eventParams.put(propertyDate, selectedDate);
                            break;
                        case FilterType.MONTH:
                            eventParams.put(propertyPeriodType, mContext.getString(R.string.value_month));
                            eventParams.put(propertyDate, selectedDate);
                            break;
                        case FilterType.YEAR:
                            eventParams.put(propertyPeriodType, mContext.getString(R.string.value_year));
                            eventParams.put(propertyDate, selectedDate.substring(0, 7));
                            break;
                    }

                    Analytics.getInstance().trackEvent(R.string.event_tapped_time_period, eventParams);
                }
            }

            @Override
            public void onNothingSelected() {
                // Empty method body is necessary to be used with the OnChartValueSelectedListener
            }
        });

        // The marker is a bubble with the bar's count and date, plus a pole view added in
        // refreshContent that reaches down toward the bar.
        mBarChart.setMarker(new MarkerView(mContext, R.layout.chart_marker_view) {
            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                float offsetX = getMeasuredWidth() / 2f;
                float offsetY = (float) -posY;

                if (offsetX > posX) {
                    offsetX = posX;
                } else if (posX - offsetX + getMeasuredWidth() > mBarChart.getWidth()) {
                    offsetX = (posX - offsetX + getMeasuredWidth()) - mBarChart.getWidth() + offsetX;
                }

                return new MPPointF(-offsetX, offsetY);
            }

            @Override
            public void refreshContent(Entry entry, Highlight highlight) {
                final Context context = getContext();
                final View descriptionHolder = findViewById(R.id.description_holder);
                final TextView tvDescriptionNumber = findViewById(R.id.description_number);
                final TextView tvDescriptionDate = findViewById(R.id.description_date);
                final View existingPole = findViewById(R.id.marker_pole);
                final String date;

                // Bar values are whole counts, so the float y is shown as an integer.
                tvDescriptionNumber.setText(String.valueOf((int) entry.getY()));

                switch (mSelectedFilterType) {
                    case FilterType.WEEK:
                    case FilterType.MONTH:
                        date = DateFormatUtils.format((long) entry.getData(), "MMM dd, yyyy");
                        break;
                    case FilterType.YEAR:
                        date = DateFormatUtils.format((long) entry.getData(), "MMM, yyyy");
                        break;
                    default:
                        date = null;
                        break;
                }

                tvDescriptionDate.setText(context.getString(R.string.x_questions_date, date));

                // Measured with unspecified specs so the bubble takes its natural size; the offset
                // below depends on the measured width.
                measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                MPPointF offset = getOffsetForDrawingAtPoint(highlight.getDrawX(), highlight.getDrawY());

                // Create the pole
                if (existingPole != null) {
                    removeView(existingPole);
                }

                final View polo = LayoutInflater.from(context).inflate(R.layout.chart_marker_pole, this, false);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) polo.getLayoutParams();
                // The pole's height is the bar's drawn y minus the description holder's height.
                // The bubble sits at the chart top, so this spans from below the bubble toward the
                // bar.
                layoutParams.height = (int) highlight.getDrawY() - descriptionHolder.getHeight();
                // -offset.x is the bar's x inside the marker. Subtracting half of the xxsmall
                // padding dimension shifts the pole left by that half.
                layoutParams.leftMargin = (int) -offset.x - (context.getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall) / 2);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.description_holder);
                addView(polo);

                super.refreshContent(entry, highlight);
            }
        });

        // This semi-bold font is applied to the labels of both visible axes.
        Typeface typefaceBold = ResourcesCompat.getFont(mContext, R.font.open_sans_semi_bold);

        // Set up X axis visuals
        final XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0.15f);
        xAxis.setSpaceMax(0.15f);
        xAxis.setYOffset(getResources().getDimension(R.dimen.global_padding_xsmall));
        // Granularity 1 gives at most one label per bar index, and 31 labels covers the longest
        // month. The value formatter then blanks out the labels that are not wanted.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(31);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(textTertiaryColor);
        xAxis.setTypeface(typefaceBold);

        // Set up right Y axis visuals
        final YAxis rightAxis = mBarChart.getAxis(YAxis.AxisDependency.RIGHT);
        rightAxis.setXOffset(getResources().getDimension(R.dimen.global_padding_xsmall));
        // Percent headroom above the tallest bar; refreshChartData also uses it when raising the
        // maximum for limit lines.
        rightAxis.setSpaceTop(20f);
        // Counts are never negative, so the axis is fixed at 0 instead of fitting to the data.
        rightAxis.setAxisMinimum(0f);
        rightAxis.setGranularity(1f);
        rightAxis.setLabelCount(5);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(textTertiaryColor);
        rightAxis.setTypeface(typefaceBold);
        rightAxis.setGridColor(gridLineColor);
        rightAxis.setGridLineWidth(1f);

        // Set up the data set
        mBarDataSet = new BarDataSet(new ArrayList<>(), "");
        mBarDataSet.setColor(primaryColor);
        mBarDataSet.setHighLightColor(primaryColor);
        mBarDataSet.setDrawValues(false);
        mBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Initialize the calendar start date for the week
        setSelectedFilterType(FilterType.WEEK);
    }

    /**
     * Scans every day's count to find the single busiest day and, when a goal exists, how many
     * days met it (count >= goal). The best entry is seeded with today and 0, so with no data, or
     * all zeros, the view shows 0 and today's date. The comparison is strictly greater, so a tie
     * keeps whichever entry came first in the HashMap's unordered iteration.
     */
    private void updateLifeTimeStats() {
        int daysGoalMetCount = 0;
        Map.Entry<String, Integer> mostAnsweredDate = new AbstractMap.SimpleEntry<>(QuestionsAnsweredCountState
                .getFormattedDate(System.currentTimeMillis()), 0);

        for (Map.Entry<String, Integer> entry : mQuestionCounts.entrySet()) {
            final int count = entry.getValue();

            if (count > mostAnsweredDate.getValue()) {
                mostAnsweredDate = entry;
            }

            if (mStudyGoal > 0 && count >= mStudyGoal) {
                daysGoalMetCount++;
            }
        }

        mMostAnsweredValue = mostAnsweredDate.getValue();
        mMostAnswered.setText(mMostAnsweredValue.toString());
        // On a parse failure the error is printed and the date text keeps its previous value; the
        // count above has already been updated.
        try {
            final String formattedDate = mostAnsweredDate.getKey();
            final Date date = DateUtils.parseDate(formattedDate, "yyyy-MM-dd");
            mMostAnsweredDate.setText(DateFormatUtils.format(date, "MMM d, yyyy"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when no goal view was inflated; the goal count itself is 0 when there is no goal.
        if (mDaysGoalMet != null) {
            mDaysGoalMet.setText(String.valueOf(daysGoalMetCount));
        }
    }

    /**
     * The superclass handles the click first. Next and previous shift the range, Today re-selects
     * the current filter to return to the present period, and the three period buttons switch the
     * filter. Each of these paths ends in a chart refresh.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_next:
                changeDateRange(true);
                break;
            case R.id.btn_previous:
                changeDateRange(false);
                break;
            case R.id.btn_today:
                setSelectedFilterType(mSelectedFilterType);
                break;
            case R.id.week:
                setSelectedFilterType(FilterType.WEEK);
                break;
            case R.id.month:
                setSelectedFilterType(FilterType.MONTH);
                break;
            case R.id.year:
                setSelectedFilterType(FilterType.YEAR);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Tracking
        Analytics.getInstance().trackEvent(R.string.event_viewed_my_progress);

        // Arguments
        final Bundle arguments = getArguments();

        if (arguments != null) {
            mParentCategoryInfo = arguments.getParcelable(ARGS_CATEGORY_INFO);
        }

        mStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
        mAdapter = new ProgressAdapter(mContext, mNavigationItemAsset, mFragmentManager);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_PROGRESS:
                return new CategoriesLoader(
                        mContext,
                        mNavigationItemAsset,
                        null,
                        false,
                        "flashcard_categories",
                        "flashcards",
                        "flashcard_quickstart");
            case LOADER_METRICS:
                return new UserMetricsLoader(mContext);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mView, which setupChart and setUpPerformanceSection search for their
        // views.
        return mView = inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int loaderId = loader.getId();
        Debug.v("loaderId: %d", loaderId);

        switch (loaderId) {
            case LOADER_PROGRESS:
                mCategoryInfoHolder = (CategoryInfoHolder) data;
                updateView(LOADER_PROGRESS);
                break;
            case LOADER_METRICS:
                mQuestionCounts = (HashMap<String, Integer>) data;
                updateView(LOADER_METRICS);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        if (mCustomDialogFragment != null) {
            mCustomDialogFragment.dismiss();
            mCustomDialogFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        if (mCustomDialogFragment == null
                && !PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedFeatures.contains("Progress")
                && !mNavigationItemAsset.getExtraBundle().getBoolean("key_extra_item_unlocked")) {
            int dialogIcon = R.drawable.ic_daily_progress;
            int dialogIconSize = R.dimen.dialog_ic_daily_progress_height;
            int dialogTitle = R.string.ready_for_your_exam;
            int dialogSubTitle = R.string.start_a_free_trial_to_unlock_performance;
            int dialogTitleSize = R.dimen.dialog_title_size_large;

            mCustomDialogFragment = new CustomDialogFragment.Builder(mContext)
                    .setIcon(dialogIcon)
                    .setIconHeight(dialogIconSize)
                    .setTitle(dialogTitle)
                    .setTitleSize(dialogTitleSize)
                    .setSubTitle(dialogSubTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.start_your_free_trial), true, R.color.mastery_orange, (dialog, which) -> {
                        FragmentFactory.showUpgradeScreen(
                                mContext,
                                mContext.getString(R.string.property_upgrade_screen_source_locked_progress_modal),
                                String.valueOf(mNavigationItemAsset.getId()));
                    })
                    .setNeutralButton(R.string.not_right_now, (dialog, which) -> {
                        ((Activity) mContext).onBackPressed();
                        Analytics.getInstance().trackEvent(R.string.event_dismissed_locked_progress_modal);
                    })
                    .create();

            mCustomDialogFragment.show();

            Analytics.getInstance().trackEvent(R.string.event_viewed_locked_progress_modal);
        }

        setToolbarTitle(mParentCategoryInfo != null ? mParentCategoryInfo.getName() : getString(R.string.my_progress));

        updateView(LOADER_PROGRESS);
        updateView(LOADER_METRICS);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loaders start here and are destroyed in onStop, so each visible session starts them
        // anew.
        mLoaderManager.initLoader(LOADER_PROGRESS, null, this);
        mLoaderManager.initLoader(LOADER_METRICS, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mLoaderManager.destroyLoader(LOADER_PROGRESS);
        mLoaderManager.destroyLoader(LOADER_METRICS);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mParentCategoryInfo == null
                && !mNavigationItemAsset.getNavigationDestination().equalsIgnoreCase("progress_grouping")) {
            View metricsView = ((ViewStub) view.findViewById(R.id.progress_metrics)).inflate();

            RadioButton btnWeek = metricsView.findViewById(R.id.week);
            btnWeek.setChecked(true);
            btnWeek.setOnClickListener(this);

            View btnMonth = metricsView.findViewById(R.id.month);
            btnMonth.setOnClickListener(this);

            View btnYear = metricsView.findViewById(R.id.year);
            btnYear.setOnClickListener(this);

            mDateRange = metricsView.findViewById(R.id.date_range);

            View btnPrevious = metricsView.findViewById(R.id.btn_previous);
            btnPrevious.setOnClickListener(this);

            View btnToday = metricsView.findViewById(R.id.btn_today);
            btnToday.setOnClickListener(this);

            View btnNext = metricsView.findViewById(R.id.btn_next);
            btnNext.setOnClickListener(this);

            View statHolder1 = metricsView.findViewById(R.id.range_total_holder);
            statHolder1.setBackgroundResource(R.drawable.bg_progress_metrics_stat_1);
            mRangeTotal = statHolder1.findViewById(R.id.total);
            mRangeLabel = statHolder1.findViewById(R.id.label);

            View statHolder2 = metricsView.findViewById(R.id.most_answered_holder);
            statHolder2.setBackgroundResource(R.drawable.bg_progress_metrics_stat_2);
            View infoHolder2 = statHolder2.findViewById(R.id.additional_info_holder);
            infoHolder2.setVisibility(View.VISIBLE);
            TextView tvStat2Label = statHolder2.findViewById(R.id.label);
            tvStat2Label.setText(R.string.most_answered_in_one_day);
            mMostAnswered = statHolder2.findViewById(R.id.total);
            mMostAnsweredDate = statHolder2.findViewById(R.id.additional_info);

            if (mStudyGoal > 0) {
                View daysGoalStubHolder = ((ViewStub) view.findViewById(R.id.days_goal_met_holder)).inflate();
                daysGoalStubHolder.setBackgroundResource(R.drawable.bg_progress_metrics_stat_3);
                mDaysGoalMet = daysGoalStubHolder.findViewById(R.id.total);
                TextView tvLabelGoalDays = daysGoalStubHolder.findViewById(R.id.label);
                tvLabelGoalDays.setText(R.string.days_goal_was_met);
            }

            // Must come after the stat views are bound, because setupChart ends in
            // refreshChartData, which writes to them.
            setupChart();
        }

        setUpPerformanceSection();

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    void setUpPerformanceSection() {
        super.setUpPerformanceSection();

        mOverallPerformance = mView.findViewById(R.id.overall_performance);
        mOverallPerformance.setVisibility(View.VISIBLE);
        mOverallPerformance.setOnClickListener(v -> {
            NavigationItemAsset informationAsset = new NavigationItemAsset();
            informationAsset.getExtraBundle().putString("key_toolbar_title", getString(R.string.performance));
            informationAsset.getExtraBundle().putString("key_content", getString(R.string.performance_info_dialog));
            FragmentFactory.commitFragment(mFragmentManager, InformationFragment.newInstance(informationAsset));

            Analytics.getInstance().trackEvent(R.string.event_viewed_informational_progress_modal);
        });

        mUniqueQuestionsAnswered = mView.findViewById(R.id.unique_questions_answered);
        mQuestionsTotal = mView.findViewById(R.id.questions_total);

        mView.findViewById(R.id.unique_questions_holder).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.lbl_unique_questions_answered).setVisibility(View.VISIBLE);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_PROGRESS:
                updatePerformanceSection();

                if (mAdapter != null && mCategoryInfoHolder != null) {
                    mAdapter.updateData(mCategoryInfoHolder.categoryInfoList);
                }
              break;
            case LOADER_METRICS:
                refreshChartData();
                break;
        }
    }

    /**
     * Source-only int constants for the three chart periods; the code only compares them in
     * switches and never stores them elsewhere.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface FilterType {
        int WEEK = 0;
        int MONTH = 1;
        int YEAR = 2;
    }
}
