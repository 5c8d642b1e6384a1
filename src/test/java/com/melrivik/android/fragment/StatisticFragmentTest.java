/*
 * Checks the statistics tab against days written into the user's store before the fragment is
 * shown. The @Before method signs in a new user and stores two days with storeDay: today and three
 * days back. It pulls them with pullBlocking, then commits the fragment into a bare
 * FragmentActivity, keeping the host and the root view in fields. The tests poll the view because
 * the figures arrive asynchronously. They read the line chart's data through reflection, follow
 * the points container to PointsActivity, and drive the calendar reminder dialog.
 */
package com.melrivik.android.fragment;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SignedIn.idle;
import static com.melrivik.android.sync.UserDataStoreTest.storeDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.tabs.TabLayout;
import com.contrarywind.view.WheelView;
import com.melrivik.android.R;
import com.melrivik.android.SignedIn;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.sync.UserDataStoreTest;
import com.melrivik.android.activity.PointsActivity;
import com.melrivik.android.widget.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The statistics tab over the user's store: today's figures, the 30-day chart, the points page and the calendar reminder. */
@RunWith(RobolectricTestRunner.class)
public class StatisticFragmentTest {
    /**
     * Milliseconds per day, 24 × 3,600,000 = 86,400,000; the second stored day is dated 3 × DAY
     * before now.
     */
    private static final long DAY = 24 * 3600000L;
    private FragmentActivity host;
    private View view;

    @Before
    public void showTab() throws Exception {
        String userId = SignedIn.newUser();
        long now = System.currentTimeMillis();
        // Today's row. Its 7 is expected as dailyKnowledgeNum and as the chart's last point, and
        // its 88 as dailyBestMatchScore.
        storeDay(userId, now, 7, 150, 88);
        // Three days before today, with 4. When index 29 is today, this lands at chart index 26.
        storeDay(userId, now - 3 * DAY, 4, 60, 70);
        // The pull must succeed before the tab is built, so the tab's first load already sees both
        // days.
        assertTrue(UserDataStore.getInstance().pullBlocking());
        // MainActivity's tab tags are hidden strings, all "": its statistics tab shows the home tab again, so the tab is hosted here
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatisticFragment fragment = StatisticFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.requireView();
    }

    @Test
    public void showsTodayAndTheStoredDaysInTheThirtyDayChart() throws Exception {
        await(() -> "7".equals(text(R.id.dailyKnowledgeNum)));
        assertEquals("88", text(R.id.dailyBestMatchScore));
        assertEquals("3", text(R.id.dailyLearnDuration));
        assertEquals("3", text(R.id.dailyTotalLearnDuration));

        // Selecting the second tab switches the chart view to the line chart that the next lines
        // wait for.
        ChartView chart = view.findViewById(R.id.knowledge_chart_view);
        ((TabLayout) chart.findViewById(R.id.switch_section)).getTabAt(1).select();
        Chart<?> line = chart.findViewById(R.id.line_chart);
        await(() -> line.getVisibility() == View.VISIBLE);
        // The entries are read from the chart's private mData field, which stays null until data
        // has been set.
        java.lang.reflect.Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        // The checked IllegalAccessException is rethrown as an AssertionError because the polled
        // lambda cannot throw it.
        await(() -> {
            try {
                return data.get(line) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        LineData days = (LineData) data.get(line);
        assertEquals(30, days.getEntryCount());
        for (int i = 0; i < 30; i++) {
            // Thirty days, oldest first: index 29 is today (7), index 26 is 29 − 3 (4), and every
            // other day is 0. The zero delta demands an exact float match.
            float expected = i == 29 ? 7 : i == 26 ? 4 : 0;
            assertEquals(expected, days.getDataSets().get(0).getEntryForIndex(i).getY(), 0);
        }
    }

    @Test
    public void pointsOpenFromTheTabButTheirHistoryIsBlocked() throws Exception {
        // blocked by hidden strings: every points query first builds an index named "", which cloudant refuses
        await(() -> "0".equals(text(R.id.points)));
        // Tapping the gold container starts PointsActivity from the host; the recorded intent is
        // then used to build that activity.
        view.findViewById(R.id.gold_container).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PointsActivity.class.getName(), next.getComponent().getClassName());
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, next).setup().get();
        TextView total = points.findViewById(R.id.points);
        await(() -> "0".equals(total.getText().toString()));
        // Both the page's total and its history list are expected empty: the total reads "0" and
        // the adapter has no rows.
        assertEquals(0, ((RecyclerView) points.findViewById(R.id.rcv)).getAdapter().getItemCount());
    }

    @Test
    public void aCalendarReminderStopsAtTheHiddenHourFormat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both calendar permissions are granted before the click. The dialog is then looked up by
        // its tag once the looper is idle.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        view.findViewById(R.id.show_calendar_setting).performClick();
        idle();
        CalendarRemindFragment remind = (CalendarRemindFragment) host.getSupportFragmentManager().findFragmentByTag(CalendarRemindFragment.TAG_DIALOG);
        // The hour and minute wheels are expected to start at positions 19 and 30.
        assertEquals(19, ((WheelView) remind.requireView().findViewById(R.id.section_hour)).getCurrentItem());
        assertEquals(30, ((WheelView) remind.requireView().findViewById(R.id.section_minute)).getCurrentItem());

        // blocked by hidden strings: the wheels' items are String.format("", hour) = "", which parseInt refuses before ReminderDb
        remind.requireView().findViewById(R.id.remind).performClick();
        idle();
        // After the remind click, the dialog is either being removed or already detached, and no
        // toast has been shown.
        assertTrue(remind.isRemoving() || !remind.isAdded());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Reads a TextView under the tab's root view by id; the tests compare the result with expected
     * strings.
     */
    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
