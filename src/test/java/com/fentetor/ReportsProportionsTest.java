/*
 * Covers the saved-report and proportion screens for user 1 with an active plan. Reports are
 * created through MainScreenTest's helpers, and proportions through AppTest.addProportion, both on
 * the local test server. Lists are ListViews read after laidOut, and row actions are found by id
 * inside the row at a position. Each delete is confirmed through yes() and is first tried with the
 * server unreachable to check the retry message. Screens reached by a tap are opened from the
 * intent they started, so every step works on the same server state.
 */
package com.fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.MCrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 to 20: reports list, row actions and detail; proportions list, add, open, edit, delete. */
public class ReportsProportionsTest extends AppTest {
    @Before
    public void paidUser() throws Exception {
        loggedIn("1", 30);
    }

    /** Saves the typed stone, with one submitted row, as a new report; returns its id. */
    String saveReport(String name, String date) throws Exception {
        // Each call opens a new main screen and submits the demo stone, so every report has one
        // row.
        MainActivity main = MainScreenTest.submitted();
        MainScreenTest.saved(main, name);
        // Then sets the date directly on the newest server record, so the list tests control order
        // and date headers.
        server.reports.get(server.reports.size() - 1).put("sz_Date", date);
        // Returns main.rid, the saved report's id, which later screens receive as rid or
        // report_id.
        return main.rid;
    }

    /**
     * openRid is passed as the rid extra. reportRowActions expects the row whose id matches it to
     * have its delete button hidden.
     */
    static ReportView reports(String openRid) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReportView.class).putExtra("rid", openRid);
        ReportView view = open(ReportView.class, intent);
        // Waits until the list has an adapter, which these tests treat as the sign that the reply
        // arrived.
        await(() -> ((ListView) view.findViewById(R.id.lst_view)).getAdapter() != null);
        return view;
    }

    static View row(Activity activity, int i) {
        return laidOut((ListView) activity.findViewById(R.id.lst_view)).getChildAt(i);
    }

    static int count(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lst_view)).getAdapter().getCount();
    }

    /**
     * Reads the menu from the toolbar used as the action bar, which holds items such as nav_search
     * and the detail actions.
     */
    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Expands the search item first so its SearchView is live. setQuery with submit false filters
     * as typing would, without submitting.
     */
    static void search(ReportView view, String text) {
        MenuItem item = menu(view).findItem(R.id.nav_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    /**
     * Waits for the delete confirmation and presses its positive button. Every delete in this
     * class asks the same question.
     */
    static void yes() {
        press(awaitDialog("Are you sure want to delete this record?"), DialogInterface.BUTTON_POSITIVE);
    }

    /** Confirms a delete while the server is down, so that no reply comes; the screen asks to try again. */
    void deleteWithServerDown(Runnable tap, String message) throws Exception {
        serverDown();
        tap.run();
        yes();
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Restores the address only after the toast, so the request started by the confirmation
        // still goes to the closed port.
        serverUp();
    }

    @Test
    public void reportsListShowsDateHeadersAndSearches() throws Exception {
        saveReport("Alpha", "2026-12-01");
        saveReport("Alphabet", "2026-12-15");
        ReportView view = reports("");
        // The later report is expected first, with its date shown day first. The second row keeps
        // its own header because its date differs.
        assertEquals("Alphabet", text(row(view, 0), R.id.txt_name));
        assertEquals("15/12/2026", text(row(view, 0), R.id.txt_date));
        assertEquals("Alpha", text(row(view, 1), R.id.txt_name));
        assertEquals("01/12/2026", text(row(view, 1), R.id.txt_date));
        assertEquals(View.VISIBLE, row(view, 1).findViewById(R.id.txt_date).getVisibility());

        // Search is expected to match any part of the name regardless of case: "bet" keeps one row
        // and "alp" keeps both.
        search(view, "bet");
        assertEquals(1, count(view));
        assertEquals("Alphabet", text(row(view, 0), R.id.txt_name));
        search(view, "alp");
        assertEquals(2, count(view));

        // One date: only the first row has the header, however often the list builds its rows.
        server.reports.get(0).put("sz_Date", "2026-12-15");
        ReportView oneDate = reports("");
        assertEquals(View.VISIBLE, row(oneDate, 0).findViewById(R.id.txt_date).getVisibility());
        assertEquals(View.GONE, row(oneDate, 1).findViewById(R.id.txt_date).getVisibility());

        // Offline, opening the list must leave the shared progress dialog hidden and not stuck
        // showing.
        offline();
        open(ReportView.class, new Intent(oneDate, ReportView.class).putExtra("rid", ""));
        assertFalse(IConfiguration.progress.isShowing());
    }

    @Test
    public void reportRowActions() throws Exception {
        String alpha = saveReport("Alpha", "2026-12-01");
        String beta = saveReport("Beta", "2026-12-15");
        ReportView view = reports(alpha);
        // With the latest date first, row 0 is Beta and row 1 is Alpha. Alpha is the report passed
        // as open, so its delete is hidden.
        assertEquals(View.INVISIBLE, row(view, 1).findViewById(R.id.r_delete).getVisibility());

        row(view, 0).findViewById(R.id.r_share).performClick();
        Intent send = started(view).getParcelableExtra(Intent.EXTRA_INTENT);
        // Share on a row builds the link from that row's own id, here Beta's.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("report.php?rid=" + MCrypt.bytesToHex(new MCrypt().encrypt(beta))));

        // Tapping the name opens the detail screen with the row's id as rid and the open report as
        // report_id.
        row(view, 0).findViewById(R.id.txt_name).performClick();
        Intent detail = started(view);
        assertEquals(ReportSingleView.class.getName(), detail.getComponent().getClassName());
        assertEquals(beta, detail.getStringExtra("rid"));
        assertEquals(alpha, detail.getStringExtra("report_id"));

        ReportView list = reports(alpha);
        // Edit on Alpha's row finishes the list and opens the main screen loaded with Alpha: its
        // one row, name, typed values, star 55.0 and locked inputs.
        row(list, 1).findViewById(R.id.r_edit).performClick();
        assertTrue(list.isFinishing());
        MainActivity edit = next(list, MainActivity.class);
        await(() -> MainScreenTest.rowCount(edit) == 1);
        assertEquals("NAME : ALPHA", text(edit, R.id.tv_report_name));
        assertEquals("6.45", text(edit, R.id.ed_dmmax));
        assertEquals("55.0", ((Spinner) edit.findViewById(R.id.sp_star)).getSelectedItem());
        assertFalse(edit.findViewById(R.id.ed_dmmax).isEnabled());
        // A loaded report still checks the safety field on Save, and 101 is rejected before any
        // request.
        type(edit, R.id.ed_sefty, "101");
        click(edit, "Save");
        assertEquals("Please enter value less then 100.", error(edit, R.id.layout_sefty));

        ReportView again = reports("");
        // After the failed try, the real delete of row 0 (Beta) leaves one row and one server
        // record. A later search still finds Alpha in the shortened list.
        deleteWithServerDown(() -> row(again, 0).findViewById(R.id.r_delete).performClick(), "Please try after some time.");
        row(again, 0).findViewById(R.id.r_delete).performClick();
        yes();
        await(() -> count(again) == 1);
        assertEquals(1, server.reports.size());
        search(again, "alp");
        assertEquals(1, count(again));
        assertEquals("Alpha", text(row(again, 0), R.id.txt_name));
    }

    /**
     * rid is the report to show and openRid is the report open on the main screen. reportDetail
     * expects the delete action to be hidden when the two are equal.
     */
    static ReportSingleView detail(String rid, String openRid) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReportSingleView.class)
                .putExtra("rid", rid).putExtra("report_id", openRid);
        ReportSingleView view = open(ReportSingleView.class, intent);
        await(() -> ((RecyclerView) view.findViewById(R.id.rc_view)).getAdapter() != null);
        return view;
    }

    @Test
    public void reportDetail() throws Exception {
        String alpha = saveReport("Alpha", "2026-12-01");
        ReportSingleView view = detail(alpha, "");
        View root = view.getWindow().getDecorView();
        // The detail shows the saved header values and the weight from the submitted row. Its rows
        // are numbered from 1.
        assertEquals("Alpha", text(root, R.id.lblname));
        assertEquals("01/12/2026", text(root, R.id.lbldate));
        assertEquals("6.40", text(root, R.id.lbldmmin));
        assertEquals("55.0", text(root, R.id.lblstar));
        assertEquals("0.975", text(root, R.id.tv_weight));
        View first = laidOut((RecyclerView) view.findViewById(R.id.rc_view)).getChildAt(0);
        assertEquals("1.", text(first, R.id.lbl_no));
        assertEquals("80.0", text(first, R.id.lbl_lh));

        // Menu actions are clicked through the shadow. Share again builds the link from the
        // encrypted id, and edit starts MainActivity with the same rid.
        shadowOf(view).clickMenuItem(R.id.action_share);
        Intent send = started(view).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alpha.pdf"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("rid=" + MCrypt.bytesToHex(new MCrypt().encrypt(alpha))));
        shadowOf(view).clickMenuItem(R.id.action_edit);
        Intent edit = started(view);
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(alpha, edit.getStringExtra("rid"));

        // Delete is hidden when the shown report is also the open one, and visible otherwise.
        assertFalse(menu(detail(alpha, alpha)).findItem(R.id.action_delete).isVisible());
        ReportSingleView other = detail(alpha, "");
        assertTrue(menu(other).findItem(R.id.action_delete).isVisible());
        deleteWithServerDown(() -> shadowOf(other).clickMenuItem(R.id.action_delete), "Try Again.");
        // A delete that gets no reply must leave the detail screen open.
        assertFalse(other.isFinishing());
        // The real delete finishes the detail and starts the list with an empty rid. With the only
        // report gone, both the list and the server are empty.
        shadowOf(other).clickMenuItem(R.id.action_delete);
        yes();
        await(other::isFinishing);
        ReportView list = next(other, ReportView.class);
        assertEquals("", list.getIntent().getStringExtra("rid"));
        await(() -> ((ListView) list.findViewById(R.id.lst_view)).getAdapter() != null);
        assertEquals(0, count(list));
        assertTrue(server.reports.isEmpty());
    }

    static ProportionView proportions() {
        ProportionView view = open(ProportionView.class);
        await(() -> ((ListView) view.findViewById(R.id.lst_view)).getAdapter() != null);
        return view;
    }

    @Test
    public void proportionsListAndAdd() throws Exception {
        addProportion("Premium");
        ProportionView view = proportions();
        assertEquals("Premium", text(row(view, 0), R.id.txt_name));
        shadowOf(view).clickMenuItem(R.id.action_add);
        ProportionForm form = next(view, ProportionForm.class);

        // An empty name is rejected first.
        click(form, "Add Proportion");
        assertEquals("Enter proportion name.", error(form, R.id.layout_pro_name));
        type(form, R.id.ed_pro_name, "Second");
        // Table variation 0.5 and roundness 0.9 each break their limit. Both errors are expected
        // together from a single tap.
        type(form, R.id.ed_pro_table_variation, "0.5");
        type(form, R.id.ed_pro_roundness, "0.9");
        click(form, "Add Proportion");
        assertEquals("Enter value between 0 to 0.4", error(form, R.id.layout_pro_table_variation));
        assertEquals("Enter roundness less then 0.8", error(form, R.id.layout_pro_roundness));
        ((Spinner) form.findViewById(R.id.sp_pro_cut)).setSelection(2);
        type(form, R.id.ed_pro_table_variation, "0.4");
        type(form, R.id.ed_pro_name, "premium");
        click(form, "Add Proportion");
        await(() -> "Same name already exist please enter another name.".equals(error(form, R.id.layout_pro_name)));
        assertEquals(1, server.proportions.size());
        // With the cut at position 2, the same roundness of 0.9 no longer raises an error.
        assertNull(error(form, R.id.layout_pro_roundness));

        type(form, R.id.ed_pro_name, "Second");
        // A new name sent with the server down keeps the form open with a retry toast.
        tapWithServerDown(form, "Add Proportion", "Try Again.");
    }

    @Test
    public void proportionOpenEditAndDelete() throws Exception {
        addProportion("Premium");
        ProportionView view = proportions();
        // Tapping a row's name opens the single view from the started intent. It shows Premium's
        // preset ranges, cut and lab.
        row(view, 0).findViewById(R.id.txt_name).performClick();
        ProportionSingleView single = next(view, ProportionSingleView.class);
        View root = single.getWindow().getDecorView();
        await(() -> text(root, R.id.lbl_name).equals("Premium"));
        assertEquals("55", text(root, R.id.lbl_tab_start_range));
        assertEquals("45.0", text(root, R.id.lbl_pav_end_range));
        assertEquals("EX", text(root, R.id.lbl_cut));
        assertEquals("GIA", text(root, R.id.lbl_lab));

        shadowOf(single).clickMenuItem(R.id.action_edit);
        ProportionEdit edit = next(single, ProportionEdit.class);
        Spinner pavStart = edit.findViewById(R.id.sp_pro_pav_start);
        // Waits for the name before reading the spinners, so the checks run only once the editor
        // shows the stored proportion. Each range is expected at its preset value.
        await(() -> "Premium".equals(text(edit, R.id.ed_pro_name)));
        assertEquals("55", ((Spinner) edit.findViewById(R.id.sp_pro_table_start)).getSelectedItem());
        assertEquals("37.0", ((Spinner) edit.findViewById(R.id.sp_pro_crown_end)).getSelectedItem());
        assertEquals("40.0", pavStart.getSelectedItem());
        assertEquals("4.5", ((Spinner) edit.findViewById(R.id.sp_pro_gridle_end)).getSelectedItem());
        assertEquals("45.0", ((Spinner) edit.findViewById(R.id.sp_pro_star_start)).getSelectedItem());
        assertEquals("80.0", ((Spinner) edit.findViewById(R.id.sp_pro_lh_end)).getSelectedItem());
        // Pavilion-start position 54 and lab position 1 are read back as 40.8 and IGI when the
        // editor is reopened from the list.
        pavStart.setSelection(54);
        ((Spinner) edit.findViewById(R.id.sp_pro_lab)).setSelection(1);
        // Updating finishes the editor, sets proportion_status to "changed" and starts the
        // proportion list.
        click(edit, "Update Proportion");
        await(edit::isFinishing);
        assertEquals("changed", IConfiguration.proportion_status);

        ProportionView list = next(edit, ProportionView.class);
        await(() -> ((ListView) list.findViewById(R.id.lst_view)).getAdapter() != null);
        row(list, 0).findViewById(R.id.p_edit).performClick();
        ProportionEdit reopened = next(list, ProportionEdit.class);
        await(() -> "40.8".equals(((Spinner) reopened.findViewById(R.id.sp_pro_pav_start)).getSelectedItem()));
        assertEquals("IGI", ((Spinner) reopened.findViewById(R.id.sp_pro_lab)).getSelectedItem());

        addProportion("Second");
        ProportionView both = proportions();
        // With two proportions, the failed delete must not leave the shared progress dialog
        // showing. The real delete of row 0 leaves Second.
        deleteWithServerDown(() -> row(both, 0).findViewById(R.id.p_delete).performClick(), "Please try after some time.");
        assertFalse(IConfiguration.progress.isShowing());
        row(both, 0).findViewById(R.id.p_delete).performClick();
        yes();
        await(() -> count(both) == 1);
        assertEquals("Second", text(row(both, 0), R.id.txt_name));

        row(both, 0).findViewById(R.id.txt_name).performClick();
        ProportionSingleView last = next(both, ProportionSingleView.class);
        await(() -> text(last, R.id.lbl_name).equals("Second"));
        // Deleting from the single view is also tried first without a reply. The real delete then
        // finishes the screen, starts the list, and leaves the server with no proportions.
        deleteWithServerDown(() -> shadowOf(last).clickMenuItem(R.id.action_delete), "Try Again.");
        shadowOf(last).clickMenuItem(R.id.action_delete);
        yes();
        await(last::isFinishing);
        assertEquals(ProportionView.class.getName(), started(last).getComponent().getClassName());
        assertTrue(server.proportions.isEmpty());
    }

    /**
     * Uses a controller instead of open() so the same MainActivity can be paused, stopped and
     * restarted.
     */
    @Test
    public void mainScreenLabListFollowsProportionChanges() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        await(() -> main.flag_spinner == 1);
        Spinner lab = main.findViewById(R.id.sp_lab);
        // Starts with one lab entry. A proportion added while the screen is stopped must appear as
        // the second entry after restart, and proportion_status must be back to empty afterwards.
        assertEquals(1, lab.getCount());
        controller.pause().stop();
        addProportion("Premium");
        controller.restart().resume();
        await(() -> lab.getCount() == 2);
        assertEquals("Premium", lab.getItemAtPosition(1));
        assertEquals("", IConfiguration.proportion_status);
    }
}
