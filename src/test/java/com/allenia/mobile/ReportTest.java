package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.tab.reports.ReportActivity;
import com.allenia.mobile.modules.tab.reports.PdfDisplayActivity;
import com.allenia.opet.R;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** J16 reports: the report form gives the report URL, the report page shows and is shared. */
@Config(shadows = ReportTest.ShadowPackageMonitor.class)
public class ReportTest extends FleetAppTest {

    /** Robolectric's package manager cannot take a package monitor (ShareActionProvider registers one). */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        /**
         * Left empty, so registration never reaches the package manager and building
         * ShareActionProvider does not fail.
         */
        @Implementation
        protected void register(Context context, UserHandle user, Handler handler) {
        }
    }

    /**
     * The signed-in main screen. openReportTab sets it.
     */
    private RootActivity root;
    /**
     * Root view of the report fragment. Every form control is looked up from it.
     */
    private View form;

    /** Opens the report tab of a signed-in main screen, with the vehicles loaded and none chosen. */
    private void openReportTab() {
        root = Robolectric.buildActivity(RootActivity.class, signIn(startLogin(), "demo", "demo123")).setup().get();
        // The demo account has four vehicles and they arrive asynchronously, so wait for all of
        // them before clearing the choice.
        waitFor("the vehicles", () -> VUser.getInstance().getAssetNames().size() == 4);
        // Clear both the chosen vehicles and the single selected asset, so the form starts with no
        // vehicle at all.
        VUser.getInstance().clearSelectedAssets();
        VUser.getInstance().setSelectedAsset(null);
        // Index 3 is the report tab.
        root.setCurrentTab(3);
        form = root.reportFragment.getView();
    }

    /**
     * type is a row position in the report type dialog's list.
     */
    private void chooseType(int type) {
        form.findViewById(R.id.reportRow).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        shadowOf(types).performItemClick(type);
    }

    private void pickDate(int row, LocalDate date) {
        form.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0 and Joda from 1, so month 3 in LocalDate is 2 here.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Run the date-set callback on the main looper so the form holds the date before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the report button and returns the report screen's intent, or null when none opens. */
    private Intent findReports() {
        // Drain activities already started, for example by sign-in, so the one read next is the
        // one this button starts.
        while (shadowOf(root).getNextStartedActivity() != null) { }
        form.findViewById(R.id.findReports).performClick();
        // Null when the button starts nothing, as with no vehicle chosen.
        return shadowOf(root).getNextStartedActivity();
    }

    @Test
    public void chosenTypeVehiclesAndDatesGiveTheReportWhichIsShownAndShared() throws Exception {
        openReportTab();
        chooseType(1);
        LocalDate start = LocalDate.now().minusDays(5);
        LocalDate end = start.plusDays(4);
        pickDate(R.id.startDateRow, start);
        pickDate(R.id.endDateRow, end);
        form.findViewById(R.id.chooseVehicles).performClick();
        ExpandableListView list = form.findViewById(R.id.reportExpandable);
        assertEquals(View.VISIBLE, form.findViewById(R.id.expandableLayout).getVisibility());
        // Group order is not fixed. Find the IST group's position and tap the group itself, which
        // chooses its two vehicles.
        int ist = list.getExpandableListAdapter().getGroup(0).equals("IST") ? 0 : 1;
        list.performItemClick(null, ist, ist);

        Intent report = findReports();
        Uri url = Uri.parse(report.getStringExtra("Url"));
        // Only the path is compared here. The query is checked parameter by parameter below.
        assertEquals(server.url() + "/report-generator/output", url.buildUpon().clearQuery().build().toString());
        assertEquals("vt_trip_report.rptdesign", url.getQueryParameter("__report"));
        // Compared as sets, since the order of vehicles in the URL is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("34ABC12", "34DEF34")), new HashSet<>(url.getQueryParameters("rpAssetIdentity")));
        // The start date is sent from the start of its day and the end date up to 23:59. With
        // start five days ago and end four days later, the range covers five whole days.
        assertEquals(start + " 00:00:00.0", url.getQueryParameter("rpStartDate"));
        assertEquals(end + " 23:59:00.0", url.getQueryParameter("rpFinishDate"));

        PdfDisplayActivity pdf = Robolectric.buildActivity(PdfDisplayActivity.class, report).setup().get();
        // The web view loads exactly the URL the form built.
        assertEquals(url.toString(), shadowOf((android.webkit.WebView) pdf.findViewById(R.id.pdfView)).getLastLoadedUrl());
        pdf.findViewById(R.id.downloadButton).performClick();
        // The download finishes asynchronously. Wait until the share intent is started.
        waitFor("the share offer", () -> shadowOf(pdf).peekNextStartedActivity() != null);
        Intent share = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is looked up in the app's files folder by the URI's last path segment.
        // It holds the downloaded page.
        String page = new String(Files.readAllBytes(new File(pdf.getFilesDir(), shared.getLastPathSegment()).toPath()), "UTF-8");
        assertTrue(page.contains("vt_trip_report.rptdesign") && page.contains("34ABC12") && page.contains("34DEF34"));
        // The page shows the range as dd.MM.yyyy HH:mm on both ends.
        assertTrue(page.contains(start.toString("dd.MM.yyyy") + " 00:00 - " + end.toString("dd.MM.yyyy") + " 23:59"));
        // The vehicle outside the chosen group is not in the report.
        assertFalse(page.contains("06GHI56"));
    }

    @Test
    public void noVehicleOpensNoReportAndWholeDayTypesSendDatesOnly() {
        openReportTab();
        // No vehicle chosen yet, so the button opens nothing.
        assertNull(findReports());

        chooseType(3);
        ExpandableListView list = form.findViewById(R.id.reportExpandable);
        // Expand the group so a child row exists, then click its first vehicle through its flat
        // list position.
        list.expandGroup(0);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Uri url = Uri.parse(findReports().getStringExtra("Url"));
        assertEquals("vt_daily_summary_report.rptdesign", url.getQueryParameter("__report"));
        // The plate row's text starts with the plate, and only that first word is sent.
        assertEquals(Arrays.asList(((TextView) row.findViewById(R.id.plateTextView)).getText().toString().split(" ")[0]),
                url.getQueryParameters("rpAssetIdentity"));
        // This type sends dates only, as yyyy-MM-dd with no time part.
        assertTrue(url.getQueryParameter("rpStartDate").matches("\\d{4}-\\d\\d-\\d\\d")
                && url.getQueryParameter("rpFinishDate").matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void theVehicleScreensReportOpensAtOnceForThatVehicle() {
        signIn(startLogin(), "demo", "demo123");
        VUser.getInstance().loadData();
        waitFor("the vehicles", () -> VUser.getInstance().getAssetByName("06GHI56") != null);
        // Select one vehicle, as its vehicle screen does before opening reports.
        VUser.getInstance().setSelectedAsset(VUser.getInstance().getAssetByName("06GHI56"));
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        Button report = activity.findViewById(R.id.chooseVehicles);
        // With one vehicle already selected, the vehicles button reads GET_REPORT and opens that
        // vehicle's report directly.
        assertEquals(activity.getString(R.string.GET_REPORT), report.getText().toString());
        report.performClick();
        Uri url = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));
        assertEquals(Arrays.asList("06GHI56"), url.getQueryParameters("rpAssetIdentity"));
    }

    /** The report screen for a report of this session (Base64 as the report form sends it). */
    private static PdfDisplayActivity reportScreen(String session) {
        // Base64.DEFAULT wraps lines and ends with a newline. The report form encodes the session
        // the same way.
        String url = Uri.parse(server.url() + "/report-generator/output").buildUpon()
                .appendQueryParameter("rpSs", Base64.encodeToString(session.getBytes(), Base64.DEFAULT))
                .appendQueryParameter("rpStartDate", LocalDate.now().toString())
                .appendQueryParameter("rpFinishDate", LocalDate.now().toString()).build().toString();
        return Robolectric.buildActivity(PdfDisplayActivity.class, new Intent().putExtra("Url", url)).setup().get();
    }

    @Test
    public void shareWithNoAppToTakeTheReportSaysSo() {
        signIn(startLogin(), "demo", "demo123");
        // Starting an activity that no installed app can handle now throws, as on a device with no
        // share target.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Use the session stored by sign-in so the download succeeds and only the share can fail.
        PdfDisplayActivity pdf = reportScreen(SharedPreferenceManager.getPreferences(RuntimeEnvironment.getApplication(), "data_sc_pref").getString("session", ""));
        // Clear earlier toasts so that only this click's toast is matched.
        ShadowToast.reset();
        pdf.findViewById(R.id.downloadButton).performClick();
        waitForToast(pdf.getString(R.string.PDF_SHARE_APP_DOES_NOT_EXISTS));
    }

    @Test
    public void aReportThatCannotBeDownloadedOrSavedIsNotSharedButSaysSo() throws Exception {
        // Without a session the report generator refuses the download.
        PdfDisplayActivity pdf = reportScreen("");
        ShadowToast.reset();
        pdf.findViewById(R.id.downloadButton).performClick();
        waitForToast(pdf.getString(R.string.UNKNOWN_ERROR));
        assertNull(shadowOf(pdf).getNextStartedActivity());

        // No files folder to save it in.
        File files = pdf.getFilesDir();
        // Empty the folder first, since File.delete fails on a non-empty directory.
        for (File file : files.listFiles()) {
            file.delete();
        }
        // Put a plain file where the folder was, so saving the report there fails.
        assertTrue(files.delete() && files.createNewFile());
        ShadowToast.reset();
        pdf.findViewById(R.id.downloadButton).performClick();
        waitForToast(pdf.getString(R.string.UNKNOWN_ERROR));
        assertNull(shadowOf(pdf).getNextStartedActivity());
    }

    private static void pressBack(ReportActivity activity) {
        // Send a full press, down then up, because the back key is acted on at key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backFirstClosesTheVehicleListThenLeavesTheReportForm() {
        signIn(startLogin(), "demo", "demo123");
        VUser.getInstance().loadData();
        waitFor("the vehicles", () -> VUser.getInstance().getAssetNames().size() == 4);
        // Several vehicles and none picked, as when the vehicle screen below has been closed.
        VUser.getInstance().setSelectedAsset(null);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        activity.findViewById(R.id.chooseVehicles).performClick();
        pressBack(activity);
        // The first back only closes the vehicle list. The form shows again and the activity stays
        // open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reportLayout).getVisibility());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
