/*
 * Builds the daily study goal settings screen with two sections: a goal row showing the number of
 * questions, and a reminders section with an on/off switch and a reminder time row. onViewCreated
 * adds both sections to the layout's container. Each row reacts through a
 * ProfileSectionItem.ItemNotification callback that stores the new value through StudyGoalHelper,
 * refreshes the row's text and records an analytics event. mEnableReminders is shared by the
 * reminders builder, onResume and the time picker callback, so createRemindersSection must run
 * before the other two use it.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.qualadex.android.NotificationHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NumberPickerDialog;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class StudyGoalFragment extends BaseFragment {

    /**
     * Switch row for reminders. It is assigned in createRemindersSection, re-synced in onResume,
     * and read and set again by the reminder time callback after a time is saved.
     */
    private ProfileSectionItem mEnableReminders;

    public StudyGoalFragment() {
        // Empty view constructor.
    }

    @NonNull
    public static StudyGoalFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        final Bundle arguments = new Bundle();
        // The same argument key is used by the factory methods of the other fragments in this
        // package.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        final StudyGoalFragment fragment;
        fragment = new StudyGoalFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar title is fixed for this screen, so it is set once at creation rather than
        // per view.
        setToolbarTitle(getString(R.string.daily_study_goal));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_study_goal, container, false);

        return mView;
    }

    @Override
    public void onResume() {
        // The posted runnable re-reads the stored setting each time the screen resumes, so a value
        // changed while the screen was hidden shows on return. onViewCreated has already run by
        // this point, so mEnableReminders is set.
        super.onResume();

        // Keep the switch state in sync with the notification enabled value.
        mEnableReminders.post(
            () -> mEnableReminders.setSwitchState(StudyGoalHelper.isNotificationEnabled(mContext))
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The goal section is added first and the reminders section second. Building the reminders
        // section also assigns mEnableReminders.
        final ViewGroup sections = view.findViewById(R.id.sections);
        sections.addView(createGoalSection());
        sections.addView(createRemindersSection());
    }

    @NonNull
    private View createGoalSection() {
        final int studyGoal;
        // Read once when the section is built. The value becomes the row's description and the
        // picker's starting number.
        studyGoal = StudyGoalHelper.getUserStudyGoal(mContext);

        final ProfileSection section;
        section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.goal));

        final ProfileSectionItem item;
        item = new ProfileSectionItem(mContext);
        item.setText(getString(R.string.number_of_questions));
        item.setDescription(String.valueOf(studyGoal));
        // Only onItemSelected acts for this row; the switch and info callbacks do nothing.
        item.setNotification(new ProfileSectionItem.ItemNotification() {
                                 @Override
                                 public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                     // Opens a number picker with the stored goal as its start
                                     // value and the save label on its confirm button. The lambda
                                     // below is the confirm listener.
                                     new NumberPickerDialog(
                                         mContext,
                                         studyGoal,
                                         R.string.save_my_goal,
                                         (d, which) -> {
                                             // The cast relies on the listener being called with
                                             // the picker dialog itself, which exposes the chosen
                                             // number through getValue.
                                             final NumberPickerDialog dialog = (NumberPickerDialog) d;
                                             final int updatedGoal = dialog.getValue();

                                             // Show updated study goal.
                                             profileSectionItem.setDescription(String.valueOf(updatedGoal));

                                             // Update user's study goal preference.
                                             StudyGoalHelper.setUserStudyGoal(mContext, updatedGoal, true);

                                             // Track the study goal set.
                                             final HashMap<String, String> properties = new HashMap<>();
                                             // The property value is the goal as decimal text: a
                                             // goal of 25 is sent as "25".
                                             properties.put(getString(R.string.property_number_of_questions), String.valueOf(updatedGoal));
                                             Analytics.getInstance().trackEvent(R.string.event_set_study_goal, properties);

                                             // The dialog is closed only after the new goal is
                                             // saved and tracked.
                                             dialog.dismiss();
                                         }
                                     ).show();
                                 }

                                 @Override
                                 public void onSwitchSelected(boolean checked) {
                                     // No-op
                                 }

                                 @Override
                                 public void onInfoSelected() {
                                     // No-op
                                 }
                             },
                             true,
                             false,
                             false
        );

        section.addItem(item);

        return section;
    }

    @NonNull
    private View createRemindersSection() {
        final ProfileSection section;
        section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.study_goal_reminder));

        // Kept in a field rather than a local because onResume and the reminder time callback also
        // change this switch.
        mEnableReminders = new ProfileSectionItem(mContext);
        mEnableReminders.setText(getString(R.string.enable_reminders));

        // Set initial value of switch.
        mEnableReminders.setSwitchState(StudyGoalHelper.isNotificationEnabled(mContext));

        // For this row only the switch callback acts; tapping the row or its info does nothing.
        mEnableReminders.setNotification(new ProfileSectionItem.ItemNotification() {
                                             @Override
                                             public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                                 // No-op
                                             }

                                             @Override
                                             public void onSwitchSelected(boolean checked) {
                                                 // Turning reminders on while the study goal
                                                 // notification channel is disabled flips the switch
                                                 // back off and sends the user to the prompt. No
                                                 // toggle event is tracked in that case. The cast
                                                 // requires the hosting context to be an Activity.
                                                 if (checked && !NotificationHelper.isStudyGoalChannelEnabled(mContext)) {
                                                     mEnableReminders.setSwitchState(false);
                                                     StudyGoalHelper.promptUserToEnableNotifications((Activity) mContext);
                                                 } else {
                                                     // Track when enabled status changes.

                                                     final HashMap<String, String> properties = new HashMap<>();
                                                     // The property is "true" or "false", following the
                                                     // switch.
                                                     properties.put(getString(R.string.property_enabled), String.valueOf(checked));
                                                     Analytics.getInstance().trackEvent(R.string.event_toggled_study_goal_reminders, properties);
                                                 }

                                                 // This runs after either branch and stores the state
                                                 // the user chose.
                                                 StudyGoalHelper.setNotificationEnabled(mContext, checked);
                                             }

                                             @Override
                                             public void onInfoSelected() {
                                                 // No-op
                                             }
                                         },
                                         false,
                                         false,
                                         false,
                                         true
        );

        section.addItem(mEnableReminders);

        final ProfileSectionItem reminderTime;
        reminderTime = new ProfileSectionItem(mContext);
        reminderTime.setText(getString(R.string.reminder_time));
        // Shown in 12-hour form: a stored time of 18:30 reads "6:30 PM".
        reminderTime.setDescription(getFormattedReminderTime(StudyGoalHelper.getNotificationTime(mContext), false));
        reminderTime.setNotification(new ProfileSectionItem.ItemNotification() {
                                         @Override
                                         public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                             final Calendar notificationTime;
                                             // The picker opens at the stored hour of day (0 to
                                             // 23) and minute.
                                             notificationTime = StudyGoalHelper.getNotificationTime(mContext);

                                             final MaterialTimePicker picker = new MaterialTimePicker.Builder()
                                                 .setTheme(R.style.TimePicker)
                                                 .setTitleText(R.string.study_goal_reminder_time)
                                                 .setHour(notificationTime.get(Calendar.HOUR_OF_DAY))
                                                 .setMinute(notificationTime.get(Calendar.MINUTE))
                                                 .build();

                                             // Only the positive button saves. Cancelling or
                                             // dismissing the picker leaves the stored time and
                                             // the row unchanged.
                                             picker.addOnPositiveButtonClickListener(view -> {
                                                 // Save selected time.
                                                 StudyGoalHelper.setNotificationTime(mContext, picker.getHour(), picker.getMinute());

                                                 // Get updated notification time.
                                                 final Calendar gCal;
                                                 // The time is re-read from StudyGoalHelper instead
                                                 // of being built from the picker fields, so the row
                                                 // and the event show what was actually stored.
                                                 gCal = StudyGoalHelper.getNotificationTime(mContext);

                                                 // Update displayed value.
                                                 reminderTime.setDescription(getFormattedReminderTime(gCal, false));

                                                 // A running reminder is rescheduled for the new
                                                 // time. When reminders are off, picking a time
                                                 // switches them on instead of scheduling here.
                                                 if (mEnableReminders.isSwitchChecked()) {
                                                     // Schedule next reminder using updated time.
                                                     StudyGoalHelper.schedulePushNotification(mContext);
                                                 } else {
                                                     // Enable study goal reminders.
                                                     mEnableReminders.setSwitchState(true);
                                                 }

                                                 // Track value of new study goal reminder time.
                                                 final HashMap<String, String> properties = new HashMap<>();
                                                 // The event uses the 24-hour form, so 6:30 PM is
                                                 // sent as "18:30".
                                                 properties.put(getString(R.string.property_time), getFormattedReminderTime(gCal, true));
                                                 Analytics.getInstance().trackEvent(R.string.event_set_study_goal_reminder_time, properties);
                                             });

                                             // The picker is shown with no tag; nothing looks it
                                             // up later.
                                             picker.show(mFragmentManager, null);
                                         }

                                         @Override
                                         public void onSwitchSelected(boolean checked) {
                                             // No-op
                                         }

                                         @Override
                                         public void onInfoSelected() {
                                             // No-op
                                         }
                                     },
                                     true,
                                     false,
                                     false
        );

        section.addItem(reminderTime);

        return section;
    }

    @NonNull
    private String getFormattedReminderTime(@NonNull Calendar calendar, boolean is24Hour) {
        final String pattern;
        // "HH" gives hours 00 to 23; "h" gives 1 to 12 and "a" adds the AM/PM marker. So 09:05
        // becomes "09:05" or "9:05 AM".
        pattern = is24Hour ? "HH:mm" : "h:mm a";

        return DateFormatUtils.format(calendar, pattern);
    }

    /**
     * Nothing refreshes by id here; each row updates itself in its own callback.
     */
    @Override
    public void updateView(int id) {
        // No-op
    }

    @Override
    public void onClick(View v) {
        // No-op
    }

}
