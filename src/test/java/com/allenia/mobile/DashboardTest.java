package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.alerts.AlertsActivity;
import com.allenia.mobile.modules.main.filter.date.FilterDatepickerFragment;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.util.CalendarHelper;
import com.allenia.opet.R;
import com.garrevo.common.dashboard.widgets.base.VDashboardWidget;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J5 dashboard and J6 date filter, against the stand-in fleet server. */
public class DashboardTest extends FleetAppTest {

    /** Widgets in the dashboard's order: status, summary, odometer, fuel, warnings. */
    static View widget(RootActivity root, int index) {
        // The adapter's items are the widgets themselves. Index 0 is status and 4 is warnings.
        GridView grid = root.dashboardFragment.getView().findViewById(R.id.gridWidgets);
        return ((VDashboardWidget) grid.getAdapter().getItem(index)).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static long summaryRequests() {
        // Cumulative count; tests compare it before and after an action.
        return server.requests().stream().filter(r -> r.endsWith("/rest/trip/summary/asset")).count();
    }

    static long alertCountRequests() {
        return server.requests().stream().filter(r -> r.endsWith("/rest/alert/assets/count")).count();
    }

    private static FilterDatepickerFragment openPicker(RootActivity root) {
        root.findViewById(R.id.filterButton).performClick();
        // Idling the main looper commits the dialog fragment so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (FilterDatepickerFragment) root.getSupportFragmentManager().findFragmentByTag("datePicker");
    }

    @Test
    public void dashboardShowsTheFleetFiguresAndAsksAgainOnPull() throws Exception {
        // Ten days hold every trip and alert of the data file.
        android.content.Intent intent = signIn(startLogin(), "demo", "demo123");
        // Set before the main screen opens, so the first summary already covers ten days.
        VUser.getInstance().getDashboardSummary().setStartDate(new DateTime().minusDays(10));
        RootActivity root = MainScreenTest.open(intent);
        waitFor("the asset info", () -> VUser.getInstance().isAssetInfoReady());

        SwipeRefreshLayout swipe = root.dashboardFragment.swipeRefresh;
        long before = summaryRequests();
        // The listener is fired for a refresh already started, and the wait below needs it to end.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the new summary", () -> summaryRequests() > before && !swipe.isRefreshing());

        View status = widget(root, 0);
        // Active, idle and inactive asset counts in that order.
        assertEquals("1 1 2", text(status, R.id.activeAssetValue) + " " + text(status, R.id.idleAssetValue)
                + " " + text(status, R.id.inactiveAssetValue));
        Resources resources = root.getResources();
        // The figures go through the same formatter, so the check does not depend on its text
        // layout.
        assertEquals(CalendarHelper.formatDurationMultiline(429, resources), text(widget(root, 1), R.id.activeTimeValue));
        assertEquals(CalendarHelper.formatDurationMultiline(62, resources), text(widget(root, 1), R.id.idleTimeValue));
        assertEquals("216", text(widget(root, 2), R.id.txtValue));
        assertEquals("27", text(widget(root, 3), R.id.txtValue));
        // The alert count comes from its own request and may arrive later.
        waitFor("the alert count", () -> "6".equals(text(widget(root, 4), R.id.txtValue)));
        // A cell the grid recycles from another position still shows the widget of its own position.
        GridView grid = root.dashboardFragment.getView().findViewById(R.id.gridWidgets);
        // Position 4 with a view from position 0 passed as convertView.
        assertSame(widget(root, 4), grid.getAdapter().getView(4, widget(root, 0), grid));

        widget(root, 4).performClick();
        assertEquals(AlertsActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        // A map click switches the pager to item 2.
        root.dashboardFragment.getMapFragment().googleMap.performMapClick(new LatLng(41.0, 29.0));
        assertEquals(2, ((ViewPager) root.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aClosedDashboardAsksForNoMoreAlertCounts() throws Exception {
        ActivityController<RootActivity> main = Robolectric.buildActivity(RootActivity.class, signIn(startLogin(), "demo", "demo123")).setup();
        waitFor("the fleet", () -> !main.get().summaryDialog.isShowing());
        // After destroy, notifying the summary's observers must send no new alert count request.
        main.pause().stop().destroy();
        drainAnswers();
        long before = alertCountRequests();
        VUser.getInstance().getDashboardSummary().notifyObservers();
        drainAnswers();
        assertEquals(before, alertCountRequests());
    }

    @Test
    public void chosenRangeAsksForItsSummary() {
        RootActivity root = MainScreenTest.openMainScreen();
        long before = summaryRequests();
        FilterDatepickerFragment picker = openPicker(root);
        picker.getView().findViewById(R.id.last_3_days).performClick();
        picker.getView().findViewById(R.id.filterOkButton).performClick();

        waitFor("the summary of three days", () -> summaryRequests() > before && !root.summaryDialog.isShowing());
        DateTime start = VUser.getInstance().getDashboardSummary().getStartDate();
        // "Last 3 days" counts today, so it starts two days back at midnight.
        assertEquals(new LocalDate().minusDays(2), start.toLocalDate());
        assertEquals(0, start.getMinuteOfDay());
        assertEquals(VUser.getInstance().getDashboardSummary().getDateRangeLabel(), text(widget(root, 2), R.id.txtDate));

        // Last week runs from Monday to Sunday of the week before this one.
        picker = openPicker(root);
        ToggleButton lastWeek = picker.getView().findViewById(R.id.last_week);
        lastWeek.performClick();
        // Joda's getDayOfWeek runs from 1 (Monday) to 7 (Sunday). On a Wednesday (3), subtracting
        // it lands on last Sunday, and Monday is six days before that.
        LocalDate sunday = new LocalDate().minusDays(new LocalDate().getDayOfWeek());
        assertEquals(sunday.minusDays(6), picker.getStartDate().toLocalDate());
        assertEquals(sunday, picker.getEndDate().toLocalDate());
        assertTrue(lastWeek.isChecked());
    }

    @Test
    public void endBeforeStartIsRefused() {
        RootActivity root = MainScreenTest.openMainScreen();
        DateTime start = VUser.getInstance().getDashboardSummary().getStartDate();
        long before = summaryRequests();
        FilterDatepickerFragment picker = openPicker(root);
        picker.setStartDate(new DateTime());
        // The end is two days before the start.
        picker.setEndDate(new DateTime().minusDays(2));
        ShadowToast.reset();
        picker.getView().findViewById(R.id.filterOkButton).performClick();
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.SELECT_VALID_DATES));
        // An end on the day before the start, fewer than 24 hours before it.
        picker.setStartDate(new LocalDate().toDateTime(new LocalTime(12, 0)));
        picker.setEndDate(picker.getStartDate().minusHours(13));
        ShadowToast.reset();
        picker.getView().findViewById(R.id.filterOkButton).performClick();
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.SELECT_VALID_DATES));
        // The dialog stays open, and neither the stored start nor the request count changes.
        assertTrue(picker.getDialog().isShowing());
        assertEquals(start, VUser.getInstance().getDashboardSummary().getStartDate());
        assertEquals(before, summaryRequests());
    }
}
