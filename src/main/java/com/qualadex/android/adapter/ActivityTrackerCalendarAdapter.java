/*
 * Backs a RecyclerView date strip where each cell shows a day, whether questions were answered
 * that day, and a selection marker. The list is kept newest first. The constructor fills 14 days
 * ending with this week's Sunday, and loadPreviousWeek appends older days. Answer counts arrive
 * through updateCalendar, keyed by QuestionsAnsweredCountState's date format. Until that call
 * getItemCount reports 0, so bind never reads a null map. Selection lives in each DateViewModel,
 * and setSelectedDatePosition keeps at most one day selected and reports it through the callback.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ActivityTrackerCalendarAdapter extends RecyclerView.Adapter<ActivityTrackerCalendarAdapter.DateHolder> {

    private final Context mContext;
    /**
     * Serves two purposes: it is the number of cells that share the parent's width, and the number
     * of days each loadPreviousWeek call appends.
     */
    private final int mCalendarDateGroupSize;
    private final LayoutInflater mLayoutInflater;
    /**
     * Ordered newest first, so index 0 is the latest day and higher positions are earlier days.
     */
    private final ArrayList<DateViewModel> mDateViewModels = new ArrayList<>();
    @ColorInt private final int mDailyStudyGoalCompleteTextColor;
    @ColorInt private final int mDailyStudyGoalIncompleteTextColor;

    /**
     * Maps a formatted date to its answer count. It is null until updateCalendar is called.
     */
    private HashMap<String, Integer> mQuestionAnsweredCounts;

    private SelectionUpdatedCallback mSelectionUpdatedCallback;

    class DateHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView dayOfWeek;
        private final TextView date;
        private final View selectedIndicator;

        DateHolder(View view, ViewGroup parent) {
            super(view);

            // Each cell gets an equal share of the parent width by integer division. For example,
            // 700 px with a group size of 7 gives 100 px per cell.
            int size = parent.getWidth() / mCalendarDateGroupSize;
            view.getLayoutParams().width = size;

            dayOfWeek = view.findViewById(R.id.day_of_week);
            date = view.findViewById(R.id.date);
            selectedIndicator = view.findViewById(R.id.selected_indicator);
        }

        @Override
        public void bind() {
            final int position = getBindingAdapterPosition();
            final DateViewModel dateViewModel = mDateViewModels.get(position);
            final String dateString = QuestionsAnsweredCountState.getFormattedDate(
                dateViewModel.dateTimestamp);

            Integer count = mQuestionAnsweredCounts.get(dateString);
            // Pattern "E" gives a short weekday name, and only its first letter is shown.
            dayOfWeek.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "E").substring(0,1));
            date.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "d"));

            if (dateViewModel.isSelected) {
                date.setTypeface(date.getTypeface(), Typeface.BOLD);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                date.setTypeface(date.getTypeface(), Typeface.NORMAL);
                selectedIndicator.setVisibility(View.INVISIBLE);
            }

            // A day with answers is bolded and circled even when it is not selected, which
            // overrides the normal typeface set just above.
            if (null != count && count > 0) {
                date.setTypeface(date.getTypeface(), Typeface.BOLD);
                date.setTextColor(mDailyStudyGoalCompleteTextColor);
                date.setBackgroundResource(R.drawable.bg_positive_circle);
            } else {
                date.setTextColor(mDailyStudyGoalIncompleteTextColor);
                date.setBackgroundResource(0);
            }

            // Positions below today's index are later days, because the list is newest first, so
            // they are disabled and faded. If today is not in the list, getTodayPosition returns
            // NO_POSITION, which is -1, and no cell is disabled.
            if (position < getTodayPosition()) {
                itemView.setEnabled(false);
                date.setAlpha(0.4f);
            } else {
                itemView.setEnabled(true);
                date.setAlpha(1.0f);
            }

            itemView.setOnClickListener(view -> {
                setSelectedDatePosition(position);

                if (null != mSelectionUpdatedCallback) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }

                HashMap<String, String> map = new HashMap<>();
                // Position minus today's position, so earlier days give positive numbers. For
                // example, with today at 3, tapping position 5 records "2".
                map.put(mContext.getString(R.string.property_days_from_current_date),
                    String.valueOf(position - getTodayPosition()));
                map.put(mContext.getString(R.string.property_date_viewed),
                    dateString);
                Analytics.getInstance().trackEvent(R.string.event_viewed_progress_in_today_widget, map);
            });
        }
    }

    private static class DateViewModel {

        long dateTimestamp;
        boolean isSelected;

        DateViewModel(long dateTimestamp) {
            this.dateTimestamp = dateTimestamp;
        }
    }

    public ActivityTrackerCalendarAdapter(@NonNull Context context, int calendarDateCount) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mCalendarDateGroupSize = calendarDateCount;

        // Calendar represents the default starting display state
        Calendar calendar = Calendar.getInstance();
        // Set start of week, monday
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // Move to the Sunday ending this week, then one day past it, so previous days can be added from here
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        long currentTimestamp = calendar.getTimeInMillis();
        // Builds 14 days stepping back from next Monday. For example, if next Monday is the 15th,
        // the entries run from the 14th down to the 1st.
        addPreviousXDaysTimestamps(currentTimestamp, 14);

        // The callback is not set yet at this point, so this initial selection notifies no one.
        setSelectedDatePosition(getTodayPosition());

        mDailyStudyGoalCompleteTextColor = ContextCompat.getColor(mContext, R.color.white);
        mDailyStudyGoalIncompleteTextColor = ContextCompat.getColor(mContext, R.color.black);
    }

    private void addPreviousXDaysTimestamps(long currentTimestamp, int amount) {
        for (int i = 0; i < amount; i++) {
            // The compound assignment subtracts before storing, so the first entry is one day
            // before the given timestamp and each later entry is one more day back.
            mDateViewModels.add(new DateViewModel(currentTimestamp -= DateUtils.DAY_IN_MILLIS));
        }
    }

    /**
     * Linear scan for the entry that falls on today. Returns NO_POSITION when no entry does.
     */
    private int getTodayPosition() {
        for (int i = 0, j = mDateViewModels.size(); i < j; i++) {
            if (DateUtils.isToday(mDateViewModels.get(i).dateTimestamp)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Marks only the given index as selected, notifies the callback for it, and clears any other
     * selected entry. Passing NO_POSITION clears every selection and selects nothing.
     */
    private void setSelectedDatePosition(int selectedDatePosition) {
        for (int i = 0, j = mDateViewModels.size(); i < j; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);
            if (i == selectedDatePosition) {
                dateViewModel.isSelected = true;
                notifyItemChanged(i);

                if (null != mSelectionUpdatedCallback) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }
            } else {
                if (dateViewModel.isSelected) {
                    dateViewModel.isSelected = false;
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return null != mQuestionAnsweredCounts ? mDateViewModels.size() : 0;
    }

    @NonNull
    @Override
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.today_calendar_date,
            parent, false);
        return new DateHolder(view, parent);
    }

    /**
     * Add in one group of previous 'days' at a time.
     */
    public void loadPreviousWeek() {
        int count = mDateViewModels.size();
        // The oldest day is the last entry. The constructor guarantees the list is never empty
        // when this is read.
        long currentTimestamp = mDateViewModels.get(count - 1).dateTimestamp;
        addPreviousXDaysTimestamps(currentTimestamp, mCalendarDateGroupSize);
        // Reports the new days as inserted at the end. For example, with 14 existing days and a
        // group size of 7, positions 14 to 20 are inserted.
        notifyItemRangeInserted(count, mCalendarDateGroupSize);
    }

    /**
     * Reset back to the current day on the calendar
     */
    public void resetCalendar() {
        setSelectedDatePosition(getTodayPosition());
    }

    public void setSelectionUpdatedCallback(@NonNull SelectionUpdatedCallback selectionUpdatedCallback) {
        mSelectionUpdatedCallback = selectionUpdatedCallback;
    }

    /**
     * Updates the calendar with new information. The data should include all dates not just what
     * has changed to avoid losing dates set previously.
     */
    public void updateCalendar(@NonNull HashMap<String, Integer> dates) {
        mQuestionAnsweredCounts = dates;
        // Any cell's count may change and the item count goes from 0 to the full list on the first
        // call, so everything is rebound.
        notifyDataSetChanged();
    }

    public interface SelectionUpdatedCallback {
        void updatedSelectionTimestamp(long timestamp);
    }
}
