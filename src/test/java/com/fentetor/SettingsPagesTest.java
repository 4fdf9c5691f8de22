/*
 * Robolectric tests of the settings pages and the outside links. The main and manual default pages
 * are driven through their field checks, saved, and reopened to read the saved values back, and a
 * paused MainActivity is restarted to show that it picks up the new main defaults. Other tests
 * read each WebView's last loaded URL online and offline, and read the intents that drawer and
 * menu items start. Every test runs after paidUser, and relies on helpers from AppTest such as
 * open, click, type, await, next and offline.
 */
package com.fentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 21 to 24: main and manual page defaults, the pages, and the outside intents. */
public class SettingsPagesTest extends AppTest {
    /**
     * Runs before each test with user "1" and 30. In StartLoginTest a 0 in that place brings up
     * the renew-plan dialog on MainActivity, while 30 does not.
     */
    @Before
    public void paidUser() throws Exception {
        loggedIn("1", 30);
    }

    /**
     * assertEquals against a String passes only when the selected item is itself an equal String,
     * so the spinners must hold entries like "60.0" as strings.
     */
    static Object selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem();
    }

    /**
     * Casts without a check, so the id must name a CheckBox.
     */
    static boolean checked(Activity activity, int box) {
        return ((CheckBox) activity.findViewById(box)).isChecked();
    }

    @Test
    public void mainPageDefaults() throws Exception {
        // Added before anything opens, so the lab spinner lists it after ALL, which gives the
        // count of 2 awaited below.
        addProportion("Premium");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for MainActivity to set flag_spinner to 1 before pausing and stopping it. The
        // controller is restarted at the end to check the saved defaults there.
        await(() -> main.flag_spinner == 1);
        controller.pause().stop();

        DefaultActivity defaults = open(DefaultActivity.class);
        click(defaults, "Main Page Settings");
        MainPageDefaultSetting settings = next(defaults, MainPageDefaultSetting.class);
        Spinner lab = settings.findViewById(R.id.sp_lab);
        // The lab list fills after the page opens, so its count is polled rather than read once.
        await(() -> lab.getCount() == 2);
        assertEquals("ALL", lab.getItemAtPosition(0));
        assertEquals("Premium", lab.getItemAtPosition(1));

        // Save is pressed first with the safety field empty and then with 101, and each message
        // shows on layout_usersefty.
        click(settings, "Save");
        assertEquals("Please enter user sefty.", error(settings, R.id.layout_usersefty));
        type(settings, R.id.ed_sefty, "101");
        click(settings, "Save");
        assertEquals("Please enter value less then 100.", error(settings, R.id.layout_usersefty));

        // Selections are made by index: index 6 of sp_star and index 11 of sp_lh come back after
        // the reload as "60.0" and "75.0".
        type(settings, R.id.ed_sefty, "7");
        ((Spinner) settings.findViewById(R.id.sp_star)).setSelection(6);
        ((Spinner) settings.findViewById(R.id.sp_lh)).setSelection(11);
        lab.setSelection(1);
        ((CheckBox) settings.findViewById(R.id.chk_ttg)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_veri)).setChecked(true);
        click(settings, "Save");
        // A valid save finishes the page, and reloaded is the new MainPageDefaultSetting that next
        // takes from it.
        await(settings::isFinishing);
        MainPageDefaultSetting reloaded = next(settings, MainPageDefaultSetting.class);
        // Waiting for Premium on the lab spinner covers the asynchronous load, and the other
        // fields are read directly after it.
        await(() -> "Premium".equals(selected(reloaded, R.id.sp_lab)));
        assertEquals("60.0", selected(reloaded, R.id.sp_star));
        assertEquals("75.0", selected(reloaded, R.id.sp_lh));
        assertTrue(checked(reloaded, R.id.chk_ttg) && checked(reloaded, R.id.chk_veri));
        assertEquals("7", text(reloaded, R.id.ed_sefty));

        // The restarted MainActivity has to show the new defaults, so it must reload them when it
        // comes back, not only when it is created.
        controller.restart().resume();
        await(() -> "Premium".equals(selected(main, R.id.sp_lab)));
        assertEquals("60.0", selected(main, R.id.sp_star));
        assertEquals("75.0", selected(main, R.id.sp_lh));
        assertTrue(checked(main, R.id.chk_ttg) && checked(main, R.id.chk_veri));
        assertEquals("7", text(main, R.id.ed_sefty));

        // Opened offline, so no lab list; saved once back online, for this user, with the first lab entry.
        offline();
        MainPageDefaultSetting unloaded = open(MainPageDefaultSetting.class);
        online();
        type(unloaded, R.id.ed_sefty, "9");
        click(unloaded, "Save");
        await(unloaded::isFinishing);
        MainPageDefaultSetting saved = next(unloaded, MainPageDefaultSetting.class);
        // Waiting for "9" shows that the reopened page has read the newly saved row.
        await(() -> "9".equals(text(saved, R.id.ed_sefty)));
        assertEquals("ALL", selected(saved, R.id.sp_lab));

        // Ends by pressing Save while the server is down, expecting "Try Again.".
        tapWithServerDown(saved, "Save", "Try Again.");
    }

    @Test
    public void manualPageDefaults() throws Exception {
        ManualPageDefaultSetting settings = open(ManualPageDefaultSetting.class);
        // Each case fills the six fields with one value out of range. Columns 6 and 7 name the
        // error layout and its message. For example, the first case has a roundness of 4 where
        // values must be less than 3, so layout_manual_roundness shows its message.
        String[][] cases = {{"4", "5", "0.4", "0.2", "0.08", "0.2", "layout_manual_roundness", "Please enter value less then 3."},
                {"1", "", "0.4", "0.2", "0.08", "0.2", "layout_m_sefty", "Please enter sefty."},
                {"1", "101", "0.4", "0.2", "0.08", "0.2", "layout_m_sefty", "Please enter value less then 100."},
                {"1", "5", "0.41", "0.2", "0.08", "0.2", "layout_manual_table", "Please enter value less then 0.4 ."},
                {"1", "5", "0.4", "0.3", "0.08", "0.2", "layout_manual_crown", "Please enter value less then 0.2."},
                {"1", "5", "0.4", "0.2", "0.09", "0.2", "layout_manual_pavillion", "Please enter value less then 0.08."},
                {"1", "5", "0.4", "0.2", "0.08", "-1", "layout_manual_gridle", "Please enter value greater then 0."}};
        // The order matches columns 0 to 5 of each case: roundness, safety, then the table, crown,
        // pavilion and girdle variations.
        int[] fields = {R.id.ed_m_roundness, R.id.ed_m_sefty, R.id.ed_m_tab_var, R.id.ed_m_cr_var, R.id.ed_m_pav_var, R.id.ed_m_gir_var};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) type(settings, fields[i], c[i]);
            click(settings, "Save");
            // The cases hold layout names rather than R.id constants, so each id is looked up by
            // name at run time.
            assertEquals(c[7], error(settings, settings.getResources().getIdentifier(c[6], "id", settings.getPackageName())));
            // A failed check must keep the page open, so the next case can type into the same
            // fields.
            assertFalse(settings.isFinishing());
        }
        // MainScreenTest.manualDefaults sets up the manual defaults that the reopened page is
        // checked against below.
        MainScreenTest.manualDefaults();
        ManualPageDefaultSetting reloaded = open(ManualPageDefaultSetting.class);
        // A pavilion variation of 0.08 is awaited as the sign that the saved row has loaded.
        await(() -> "0.08".equals(text(reloaded, R.id.ed_m_pav_var)));
        assertEquals("57.0", selected(reloaded, R.id.sp_manual_table));
        assertEquals("34.5", selected(reloaded, R.id.sp_manual_crown));
        assertEquals("40.8", selected(reloaded, R.id.sp_manual_pavillion));
        assertEquals("3.0", selected(reloaded, R.id.sp_manual_gridel));
        assertEquals("60.0", selected(reloaded, R.id.sp_m_star));
        assertEquals("75.0", selected(reloaded, R.id.sp_m_lh));
        assertEquals("1", text(reloaded, R.id.ed_m_roundness));

        // Opened offline; saved once back online, for this user.
        offline();
        ManualPageDefaultSetting unloaded = open(ManualPageDefaultSetting.class);
        online();
        // Each value is in the same field order and inside the limits the cases above test: 2 < 3,
        // 6 < 100, 0.3 ≤ 0.4, 0.1 ≤ 0.2, 0.05 ≤ 0.08 and 0.1 > 0.
        String[] typed = {"2", "6", "0.3", "0.1", "0.05", "0.1"};
        for (int i = 0; i < fields.length; i++) type(unloaded, fields[i], typed[i]);
        click(unloaded, "Save");
        await(unloaded::isFinishing);
        ManualPageDefaultSetting saved = next(unloaded, ManualPageDefaultSetting.class);
        await(() -> "0.05".equals(text(saved, R.id.ed_m_pav_var)));
        assertEquals("2", text(saved, R.id.ed_m_roundness));

        tapWithServerDown(saved, "Save", "Try Again.");
    }

    /**
     * Robolectric's WebView shadow records the last URL passed to loadUrl, so null means the page
     * loaded nothing.
     */
    static String url(Activity page, int webView) {
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadTheirUrlsAndNothingOffline() {
        // Each page loads its fixed address as soon as it opens.
        assertEquals("https://www.gemstore.example/", url(open(AboutActivity.class), R.id.wvabout));
        assertEquals("https://www.gemstore.example/gemstore/faq", url(open(FAQ.class), R.id.wvfaq));
        assertEquals("https://www.memberportal.example/site/policy", url(open(PrivacyPolicy.class), R.id.wvpolicy));
        assertEquals("https://www.memberportal.example/site/registration", url(open(MemberActivity.class), R.id.wvmember));

        AboutAppActivity info = open(AboutAppActivity.class);
        // The contact button hands its address to a VIEW intent instead of loading it inside the
        // app.
        click(info, "Contact us");
        Intent contact = started(info);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("https://www.appmaker.example/", contact.getDataString());

        MainActivity main = MainScreenTest.main();
        // The changelog menu item shows a dialog that MainScreenTest.latest returns, and its Close
        // button must dismiss it.
        shadowOf(main).clickMenuItem(R.id.nav_changelog);
        Dialog changelog = MainScreenTest.latest();
        assertTrue(changelog.isShowing());
        click(changelog.getWindow().getDecorView(), "Close");
        assertFalse(changelog.isShowing());

        // Offline, no page loads its URL, and the About page also brings up the connection dialog.
        offline();
        assertNull(url(open(AboutActivity.class), R.id.wvabout));
        assertNotNull(dialog("Check your internet connection and try again."));
        assertNull(url(open(FAQ.class), R.id.wvfaq));
        assertNull(url(open(PrivacyPolicy.class), R.id.wvpolicy));
        assertNull(url(open(MemberActivity.class), R.id.wvmember));
    }

    /**
     * Fires a drawer item through the NavigationView's menu, then returns the intent that started
     * reports for main.
     */
    static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return started(main);
    }

    @Test
    public void outsideIntents() {
        MainActivity main = MainScreenTest.main();
        Intent share = drawer(main, R.id.nav_share);
        // Share goes through a chooser, so the send intent carrying the store link sits in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.fentetor"));

        assertEquals("market://details?id=com.fentetor", drawer(main, R.id.nav_rate).getDataString());
        // The update item is clicked as an options menu item, not through the drawer, yet it opens
        // the same market link as rate.
        shadowOf(main).clickMenuItem(R.id.nav_update);
        assertEquals("market://details?id=com.fentetor", started(main).getDataString());
        assertEquals("https://www.youtube.com/channel/CHANNEL_ID", drawer(main, R.id.nav_youtube).getDataString());

        // No app takes market links here, only a browser takes the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.fentetor"));
        // Only this browser resolves the http store page. With checkActivities(true), Robolectric
        // makes startActivity fail for any intent that no activity resolves, such as the market
        // link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Rate and update both fall back to the web address once the market intent finds no
        // activity.
        assertEquals(web.getDataString(), drawer(main, R.id.nav_rate).getDataString());
        shadowOf(main).clickMenuItem(R.id.nav_update);
        assertEquals(web.getDataString(), started(main).getDataString());
    }
}
