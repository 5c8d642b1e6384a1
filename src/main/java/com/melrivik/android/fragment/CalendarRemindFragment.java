/*
 * Dialog that lets the user pick a daily reminder time on cyclic hour and minute wheels and writes
 * it as a calendar reminder. show() stores a boolean flag in the arguments and shows the dialog,
 * and onViewCreated fills both wheels. The Remind button asks for the calendar permission group,
 * whose answer goes to a PermissionRequestCallback bound to this fragment. The Cancel button
 * dismisses the dialog and, if the flag is set, opens an information dialog. addCalendarEvent
 * turns the selected wheel indices back into numbers by parsing the label lists that feed the
 * wheel adapters.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.contrarywind.view.WheelView;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.adapter.ListWheelAdapter;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.ReminderDb;
import com.melrivik.android.utils.Strings;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarRemindFragment extends BaseDialogFragment {
    public static final String ARG_FLAG_PRIMARY = Strings.unscramble("");
    public static final String TAG_DIALOG = WidgetPinHelper.xorDecode("");
    public static final String ARG_FLAG_SECONDARY = Strings.unscramble("");
    public static final String TAG_PICKER = WidgetPinHelper.xorDecode("");
    private WheelView hourWheel;
    /**
     * The index from hourWheel.getCurrentItem indexes this list directly, so it must match the
     * adapter's contents.
     */
    private final List<String> hourItems = new ArrayList();
    private WheelView minuteWheel;
    private final List<String> minuteItems = new ArrayList();

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    public int getLayoutId() {
        return R.layout.fragment_calendar_layout;
    }

    /**
     * By default, the information dialog is shown when the user cancels.
     */
    public static void show(FragmentActivity fragmentActivity) {
        show(fragmentActivity, true);
    }

    /**
     * The flag is kept in the arguments Bundle, so it survives the fragment being recreated.
     */
    public static void show(FragmentActivity fragmentActivity, boolean showTipOnCancel) {
        CalendarRemindFragment calendarRemindFragment = new CalendarRemindFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(Strings.unscramble(""), showTipOnCancel);
        calendarRemindFragment.setArguments(bundle);
        calendarRemindFragment.show(fragmentActivity.getSupportFragmentManager(), WidgetPinHelper.xorDecode(""));
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected boolean isTouchOutsideDismissible() {
        return false;
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected int getDialogWidth() {
        // The dialog takes 76.8% of the screen width; for example, a 1080 px screen gives (int)
        // 829.44 = 829 px.
        return (int) (CommonUtils.getScreenWidth() * 0.768d);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.hourWheel = view.findViewById(R.id.section_hour);
        this.minuteWheel = view.findViewById(R.id.section_minute);
        view.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
        view.findViewById(R.id.remind).setOnClickListener(v -> onRemindClick(v));
        setupWheels();
        EventReporter.sendBaseSignal();
    }

    private void onCancelClick(View view) {
        Tracker.onClick(view);
        showNoCalendarDialog();
    }

    private void onRemindClick(View view) {
        Tracker.onClick(view);
        requestCalendarPermission();
    }

    /**
     * This dialog is dismissed first. The follow-up dialog has only a confirm button and is shown
     * on the activity's fragment manager, not as a child of this dialog.
     */
    private void showNoCalendarDialog() {
        dismissAllowingStateLoss();
        // When there are no arguments, which happens if the fragment was not created through
        // show(), no information dialog appears.
        if (getArguments() != null && getArguments().getBoolean(Strings.unscramble(""))) {
            CommonDialogFragment.newInstance().setTitle(App.getContext().getString(R.string.calendar_remind_no_calendar_title)).setDesc(App.getContext().getString(R.string.calendar_remind_no_calendar_desc)).setShowCancel(false).setConfirmText(App.getContext().getString(R.string.i_know_hint)).showSafely(requireActivity().getSupportFragmentManager());
        }
    }

    final void requestCalendarPermission() {
        // The permission result is delivered to PermissionRequestCallback, which holds this
        // fragment.
        XXPermissions.with(this).permission(Permission.Group.CALENDAR).request(new PermissionRequestCallback(this));
    }

    /**
     * Builds today's date with the given hour and minute, with seconds and milliseconds set to
     * zero. The date fields come from Calendar.getInstance. For example, (19, 30) gives
     * 19:30:00.000 today. Because Calendar is lenient by default, hour 24 rolls over to 00:00 on
     * the next day.
     */
    public static long toTimeMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    final void addCalendarEvent() {
        try {
            // The labels must parse as integers. If one does not, the NumberFormatException is
            // caught below and the dialog is still dismissed.
            long timeMillis = toTimeMillis(Integer.parseInt(this.hourItems.get(this.hourWheel.getCurrentItem())), Integer.parseInt(this.minuteItems.get(this.minuteWheel.getCurrentItem())));
            // Removal always happens before the add, whether or not the add later succeeds.
            ReminderDb.removeReminders(App.getContext(), Strings.unscramble(""));
            // If the add fails, a toast is shown and the method returns without dismissing, so the
            // dialog stays open for another try.
            if (!ReminderDb.addReminder(App.getContext(), WidgetPinHelper.xorDecode(""), Strings.unscramble(""), WidgetPinHelper.xorDecode(""), timeMillis, 0)) {
                ToastUtils.showToastRes(R.string.calendar_add_calendar_failure);
                return;
            }
            EventReporter.sendEmptySignal();
            ToastUtils.showToastRes(R.string.calendar_add_calendar_success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissAllowingStateLoss();
    }

    private void setupWheels() {
        this.hourWheel.setCyclic(true);
        this.hourItems.clear();
        // Hours run from 1 to 24, not 0 to 23, so index i holds hour i + 1.
        for (int i = 1; i <= 24; i++) {
            this.hourItems.add(String.format(Strings.unscramble(""), Integer.valueOf(i)));
        }
        this.hourWheel.setAdapter(new ListWheelAdapter<>(this.hourItems));
        // Index 19 is hour 20, which is the starting selection.
        this.hourWheel.setCurrentItem(19);
        styleWheel(this.hourWheel);
        this.minuteWheel.setCyclic(true);
        this.minuteItems.clear();
        // Minutes run from 0 to 59, so each index equals its minute value.
        for (int i2 = 0; i2 <= 59; i2++) {
            this.minuteItems.add(String.format(WidgetPinHelper.xorDecode(""), Integer.valueOf(i2)));
        }
        this.minuteWheel.setAdapter(new ListWheelAdapter<>(this.minuteItems));
        // Index 30 selects minute 30, so the default time is 20:30.
        this.minuteWheel.setCurrentItem(30);
        styleWheel(this.minuteWheel);
    }

    private void styleWheel(WheelView wheelView) {
        // Colour 0 is fully transparent, which hides the divider lines.
        wheelView.setDividerColor(0);
        wheelView.setTextXOffset(0);
        wheelView.setTextColorCenter(ContextCompat.getColor(App.getContext(), R.color.text_highlight_6));
        wheelView.setItemsVisibleCount(5);
    }
}
