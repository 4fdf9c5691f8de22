/*
 * Exercises the main calculation screen for user 1 with an active plan against the local test
 * server. Most tests build on shared helpers: main() opens the screen and waits for flag_spinner
 * to reach 1, stone() types six measurements with a key event after each, and submitted() adds one
 * submitted row. Save, Save As and Share go through a dialog taken as the latest shown one. Their
 * effect is checked both on the screen and in server.reports. The expected figures in the
 * live-calculation test come from working the formula by hand.
 */
package com.fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentetor.Utilites.MCrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 to 16: live calculation, submit, manual, save, save as, share, new stone. */
public class MainScreenTest extends AppTest {
    /**
     * Runs before each test, so every test here starts as user 1 with 30 plan days.
     */
    @Before
    public void paidUser() throws Exception {
        loggedIn("1", 30);
    }

    /**
     * Returns only once flag_spinner is 1, so no test types into the screen before it sets that
     * flag. The other test classes reuse it for the same reason.
     */
    static MainActivity main() {
        MainActivity main = open(MainActivity.class);
        await(() -> main.flag_spinner == 1);
        return main;
    }

    /**
     * Holds minimum diameter, maximum diameter, table, crown angle, pavilion angle and girdle, in
     * the order stone() types them. The hand calculation in liveCalculationFollowsTheFormula works
     * from these values.
     */
    static final String[] DEMO = {"6.40", "6.45", "57", "34.5", "40.8", "3"};

    /** A main screen with the demo stone typed and submitted once. */
    static MainActivity submitted() {
        MainActivity main = main();
        stone(main, DEMO);
        click(main, "Submit");
        await(() -> rowCount(main) == 1);
        return main;
    }

    /** Types min / max diameter, table, crown, pavilion and girdle, each followed by a key press. */
    static void stone(MainActivity main, String... values) {
        // Values are matched to ids by index, so callers must pass at least six values, or
        // values[i] throws. A seventh value, like the safety column in submitValidatesEachField's
        // cases, is ignored here.
        int[] ids = {R.id.ed_dmmin, R.id.ed_dmmax, R.id.ed_tab, R.id.ed_cr, R.id.ed_pav, R.id.ed_gir};
        for (int i = 0; i < ids.length; i++) {
            TextView field = main.findViewById(ids[i]);
            field.setText(values[i]);
            // Sends a key-up after each value, as typing would. The tests expect the results to
            // update after stone() with no further step.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        }
    }

    /** The result list, laid out. */
    static RecyclerView rows(MainActivity main) {
        return laidOut(main.findViewById(R.id.rc_view));
    }

    /**
     * Returns 0 while no adapter is set, so await(() -> rowCount(main) == 1) can poll before the
     * first reply arrives.
     */
    static int rowCount(MainActivity main) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) main.findViewById(R.id.rc_view)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void liveCalculationFollowsTheFormula() throws Exception {
        MainActivity main = main();
        stone(main, DEMO);
        // By hand, star 55.0 and lower half 80.0 (volume changes 0):
        // roundness (6.45 - 6.40) * 100 / 6.40 = 0.781; height % (tan 40.8 * 100 + tan 34.5 * 43 + 3 * 2) / 2 = 60.94,
        // height mm 60.94 * 6.40 / 100 = 3.90, shown height % 2 * 100 * 3.90016 / (6.40 + 6.45) = 60.70;
        // table mm 6.40 * 57 / 100 = 3.65; crown mm 3.20 * tan 34.5 * 0.43 = 0.95 (14.84 %);
        // pavilion mm 3.20 * tan 40.8 = 2.76 (43.125 %); girdle mm 3.90 - 2.76 - 0.95 = 0.19;
        // weight, with pw = 3.2^3 = 32.768: pavilion 0.01755 * pi * pw * tan 40.8 / 3 = 0.51977,
        // crown 1.0476 * pw * tan 34.5 * (1 - 0.57^3) * 0.01755 = 0.33496, girdle pw * 0.062857 * 3 * 0.99175 * 0.01755
        // = 0.10756; (0.96229 * 1.003) * 1.00781 = 0.975.
        String[][] expected = {{"0.975 CT", "0.781 %", "60.70 %", "3.90 MM", "57.00 %", "3.65 MM", "14.84 %", "0.95 MM",
                "43.13 %", "2.76 MM", "3.00 %", "0.19 MM"}};
        int[] ids = {R.id.tv_weight, R.id.tv_roundness_per, R.id.tv_height_per, R.id.tv_height_mm, R.id.tv_tab_per, R.id.tv_tab_mm,
                R.id.tv_cr_per, R.id.tv_cr_mm, R.id.tv_pav_per, R.id.tv_pav_mm, R.id.tv_gir_per, R.id.tv_gir_mm};
        // Compares each result field with the hand-worked row above. The pavilion's 43.125 % is
        // expected rounded to 43.13 %, and the girdle percentage shows the typed 3 as 3.00 %.
        for (int i = 0; i < ids.length; i++) assertEquals(expected[0][i], text(main, ids[i]));

        // Star 70.0 takes 1.5 % off the crown volume; lower half 20.0 adds 6 % to the pavilion volume.
        ((Spinner) main.findViewById(R.id.sp_star)).setSelection(8);
        // Awaited, not read at once, because a Spinner reports a new selection to its listener
        // through the main looper and not during setSelection.
        await(() -> text(main, R.id.tv_weight).equals("0.970 CT"));
        ((Spinner) main.findViewById(R.id.sp_star)).setSelection(5);
        ((Spinner) main.findViewById(R.id.sp_lh)).setSelection(0);
        // Changes the star and lower-half selections together, so only their combined effect on
        // the weight is checked.
        await(() -> text(main, R.id.tv_weight).equals("1.007 CT"));
    }

    @Test
    public void submitValidatesEachField() throws Exception {
        MainActivity main = main();
        // Each row holds the six stone values, the safety value, the id name of the layout
        // expected to show the error, and the message. Each case differs from the demo stone in
        // one input; for example, the second case raises the minimum diameter to 6.50, which puts
        // the maximum of 6.45 below it.
        String[][] cases = {
                {"", "6.45", "57", "34.5", "40.8", "3", "", "layout_dmmin", "Please enter minimum diameter."},
                {"6.50", "6.45", "57", "34.5", "40.8", "3", "", "layout_dmmax", "Please enter value greater then or equal to minimum diameter."},
                {"6.40", "6.45", "100", "34.5", "40.8", "3", "", "layout_table", "Please enter value less then 99."},
                {"6.40", "6.45", "57", "0.5", "40.8", "3", "", "layout_crown", "Please enter value greater then 1."},
                {"6.40", "6.45", "57", "34.5", "90", "3", "", "layout_pavillion", "Please enter value less then 89."},
                {"6.40", "6.45", "57", "34.5", "40.8", "", "", "layout_gridle", "Please enter gridle value."},
                {"6.40", "6.45", "57", "34.5", "40.8", "3", "101", "layout_sefty", "Please enter value less then 100."}};
        for (String[] c : cases) {
            // The same screen is reused for every case. stone() overwrites all six fields and the
            // safety field is set each time, so nothing carries over from the previous case.
            stone(main, c);
            ((EditText) main.findViewById(R.id.ed_sefty)).setText(c[6]);
            click(main, "Submit");
            // Looks up the layout by name at run time because the cases are strings. A misspelt
            // name yields 0, findViewById then returns null, and error() fails.
            int layout = main.getResources().getIdentifier(c[7], "id", main.getPackageName());
            assertEquals(c[8], error(main, layout));
            // A rejected submit must leave the inputs enabled, unlike the accepted submit in the
            // next test.
            assertTrue(main.findViewById(R.id.ed_dmmin).isEnabled());
        }
    }

    /**
     * With Premium added, the first row is expected to carry its name, cut EX and lab GIA, since
     * table 57 lies in Premium's 55 to 60 range. The weight and height match the live figures.
     */
    @Test
    public void submitAddsTheServersRowAndLocksInputs() throws Exception {
        addProportion("Premium");
        MainActivity main = submitted();
        View row = rows(main).getChildAt(0);
        assertEquals("Premium.", text(row, R.id.lbl_proportion));
        assertEquals("EX.", text(row, R.id.lbl_cut));
        assertEquals("GIA.", text(row, R.id.lbl_lab));
        assertEquals("0.975", text(row, R.id.lbl_weight));
        assertEquals("3.90", text(row, R.id.lbl_heightmm));
        // After an accepted submit the inputs are expected to be locked, spinners included.
        assertFalse(main.findViewById(R.id.ed_dmmin).isEnabled());
        assertFalse(main.findViewById(R.id.sp_star).isEnabled());

        // A stone that fits none of the user's proportions.
        ((EditText) main.findViewById(R.id.ed_tab)).setText("62");
        // Resubmits with only the table changed to 62, which is outside Premium's range. setText
        // still works on the disabled field because it does not go through user input.
        click(main, "Submit");
        await(() -> rowCount(main) == 2);
        View second = rows(main).getChildAt(1);
        // A stone that matches no proportion shows "-" as its proportion, and the second row is
        // numbered 2.
        assertEquals("-.", text(second, R.id.lbl_proportion));
        assertEquals("2.", text(second, R.id.lbl_no));
    }

    /**
     * Stores manual defaults through ManualPageDefaultSetting. manualParameters later expects the
     * chosen spinner positions to read back as table 57.0 and pavilion 40.8, and the 0.4 table
     * variation to become the limit that the Manual dialog enforces.
     */
    static void manualDefaults() {
        ManualPageDefaultSetting settings = open(ManualPageDefaultSetting.class);
        type(settings, R.id.ed_m_tab_var, "0.4");
        type(settings, R.id.ed_m_cr_var, "0.2");
        type(settings, R.id.ed_m_pav_var, "0.08");
        type(settings, R.id.ed_m_gir_var, "0.2");
        type(settings, R.id.ed_m_roundness, "1");
        type(settings, R.id.ed_m_sefty, "5");
        ((Spinner) settings.findViewById(R.id.sp_manual_table)).setSelection(56);
        ((Spinner) settings.findViewById(R.id.sp_manual_crown)).setSelection(19);
        ((Spinner) settings.findViewById(R.id.sp_manual_pavillion)).setSelection(54);
        ((Spinner) settings.findViewById(R.id.sp_manual_gridel)).setSelection(4);
        ((Spinner) settings.findViewById(R.id.sp_m_star)).setSelection(6);
        ((Spinner) settings.findViewById(R.id.sp_m_lh)).setSelection(11);
        click(settings, "Save");
        // Waits for the settings screen to finish, so the defaults are stored before the main
        // screen opens.
        await(settings::isFinishing);
    }

    @Test
    public void manualParameters() throws Exception {
        manualDefaults();
        MainActivity main = main();
        stone(main, DEMO);
        click(main, "Manual");
        // Takes the latest shown dialog, so no other dialog may appear between the Manual tap and
        // this call.
        Dialog manual = latest();
        // Waits for the stored pavilion variation instead of reading at once, so the check does
        // not depend on when the dialog fills its fields.
        await(() -> text(manual.getWindow().getDecorView(), R.id.ed_m_pav_var).equals("0.08"));
        Spinner table = manual.findViewById(R.id.sp_manual_table);
        assertEquals("57.0", table.getSelectedItem());
        assertEquals("40.8", ((Spinner) manual.findViewById(R.id.sp_manual_pavillion)).getSelectedItem());

        ((EditText) manual.findViewById(R.id.ed_m_roundness)).setText("2");
        // Close hides the dialog, but the roundness typed before it must show again when the
        // dialog is reopened.
        click(manual.getWindow().getDecorView(), "Close");
        assertFalse(manual.isShowing());
        click(main, "Manual");
        Dialog again = latest();
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.ed_m_roundness));

        ((EditText) again.findViewById(R.id.ed_m_tab_var)).setText("0.5");
        // A table variation of 0.5 is above the stored 0.4. Submit must show an error and leave
        // the dialog open.
        click(again.getWindow().getDecorView(), "Submit");
        assertEquals("Please enter value less then 0.4 .", error(again.getWindow().getDecorView(), R.id.layout_manual_table));
        assertTrue(again.isShowing());

        ((EditText) again.findViewById(R.id.ed_m_tab_var)).setText("0.4");
        // A valid submit closes the dialog and adds a row labelled MANUAL that carries the stored
        // safety value of 5.
        click(again.getWindow().getDecorView(), "Submit");
        assertFalse(again.isShowing());
        await(() -> rowCount(main) == 1);
        View row = rows(main).getChildAt(0);
        assertEquals("MANUAL.", text(row, R.id.lbl_proportion));
        assertEquals("5", text(row, R.id.lbl_sefty));
    }

    /**
     * Opens the dialog behind the given main-screen button and fills its name field. The caller
     * chooses which of the dialog's buttons to tap.
     */
    static Dialog saveDialog(MainActivity main, String button, String name) {
        click(main, button);
        Dialog save = latest();
        ((EditText) save.findViewById(R.id.ed_save_name)).setText(name);
        return save;
    }

    /** Saves the typed stone under a new name through the Save dialog and waits for it to close. */
    static void saved(MainActivity main, String name) {
        Dialog save = saveDialog(main, "Save", name);
        click(save.getWindow().getDecorView(), "Save");
        await(() -> !save.isShowing());
    }

    @Test
    public void saveAndSaveAgain() throws Exception {
        MainActivity main = submitted();

        // An empty name must be rejected inside the dialog before any request is made.
        Dialog save = saveDialog(main, "Save", "");
        click(save.getWindow().getDecorView(), "Save");
        assertEquals("Please enter table variation value.", error(save.getWindow().getDecorView(), R.id.layout_save_name));
        ((EditText) save.findViewById(R.id.ed_save_name)).setText("First");
        click(save.getWindow().getDecorView(), "Save");
        await(() -> !save.isShowing());
        // A successful first save closes the dialog, shows the name in upper case and creates
        // exactly one server record.
        assertEquals("NAME : FIRST", text(main, R.id.tv_report_name));
        assertEquals(1, server.reports.size());

        // A second Save on an already named report updates it. After a failed try with the server
        // down, the new girdle value 3.5 reaches the same record, and the record count and first
        // name stay unchanged.
        stone(main, "6.40", "6.45", "57", "34.5", "40.8", "3.5");
        tapWithServerDown(main, "Save", "Try Again.");
        click(main, "Save");
        await(() -> server.reports.get(0).optString("nm_Girdle").equals("3.5"));
        assertEquals(1, server.reports.size());
        assertEquals("First", server.reports.get(0).getString("sz_Name"));

        // A separate screen with no saved report tries the existing name. The duplicate error
        // appears and no record is added.
        MainActivity other = main();
        stone(other, DEMO);
        Dialog duplicate = saveDialog(other, "Save", "First");
        click(duplicate.getWindow().getDecorView(), "Save");
        await(() -> "Same name already exist please enter another name.".equals(error(duplicate.getWindow().getDecorView(), R.id.layout_save_name)));
        assertEquals(1, server.reports.size());
    }

    /**
     * Save As after a first Save creates a second record and moves the screen to it. The name
     * label switches to SECOND, and main.rid equals the new record's nm_SaveDataID.
     */
    @Test
    public void saveAsMakesASecondReport() throws Exception {
        MainActivity main = main();
        stone(main, DEMO);
        saved(main, "First");
        Dialog saveAs = saveDialog(main, "Save As", "Second");
        click(saveAs.getWindow().getDecorView(), "Save");
        await(() -> text(main, R.id.tv_report_name).equals("NAME : SECOND"));
        assertEquals(2, server.reports.size());
        assertEquals(main.rid, server.reports.get(1).getString("nm_SaveDataID"));
    }

    /**
     * Share from the save dialog is expected to save and then start a chooser. The wrapped send
     * intent's text begins with the name plus ".pdf" and contains the report link built from the
     * saved id.
     */
    @Test
    public void shareSendsTheReportLink() throws Exception {
        MainActivity main = main();
        stone(main, DEMO);
        Dialog save = saveDialog(main, "Save", "Shared");
        click(save.getWindow().getDecorView(), "Share");
        Intent[] chooser = new Intent[1];
        // Assigns through a one-element array because a lambda may only capture effectively final
        // locals. started() takes the intent off Robolectric's queue, so the array keeps the one
        // that ended the wait.
        await(() -> (chooser[0] = started(main)) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String id = server.reports.get(0).getString("nm_SaveDataID");
        // Builds the expected link with the same MCrypt encrypt and hex steps, so the test checks
        // that the right id is used and not a fixed cipher text.
        String link = "report.php?rid=" + MCrypt.bytesToHex(new MCrypt().encrypt(id));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Shared.pdf"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    /**
     * New finishes the screen and starts another with an empty rid. The fresh screen has empty,
     * enabled inputs, no rows and no renew-plan dialog.
     */
    @Test
    public void newStoneOpensAFreshScreen() throws Exception {
        MainActivity main = submitted();
        click(main, "New");
        assertTrue(main.isFinishing());
        Intent intent = started(main);
        assertEquals("", intent.getStringExtra("rid"));
        MainActivity fresh = open(MainActivity.class, intent);
        await(() -> fresh.flag_spinner == 1);
        assertEquals("", text(fresh, R.id.ed_dmmin));
        assertTrue(fresh.findViewById(R.id.ed_dmmin).isEnabled());
        assertEquals(0, rowCount(fresh));
        assertNull(dialog("Please renew your plan."));
    }
}
