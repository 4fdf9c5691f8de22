package com.fentetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.MCrypt;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;
import com.fentetor.adapter.RCCustomAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own NetworkInterface callback, drawer item listener, key listener for the
 * input boxes and spinner listener, so all of these events land in methods of this one instance
 * and share its fields.
 */
public class MainActivity extends AppCompatActivity implements NetworkInterface, NavigationView.OnNavigationItemSelectedListener, View.OnKeyListener, AdapterView.OnItemSelectedListener {


    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press while it
     * is still true sends the task to the background instead of showing the toast again.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * The plain ed_ boxes are bound once in onCreate, while the ed_m_ boxes belong to the manual
     * dialog and the ed_save_ boxes to the save dialog; those are rebound each time their dialog
     * is built, so they are null until that dialog has been opened at least once.
     */
    EditText ed_dmmin, ed_dmmax, ed_tab, ed_cr, ed_pav, ed_gir, ed_m_tab_var, ed_m_cr_var, ed_m_pav_var, ed_m_gir_var, ed_m_roundness, ed_m_sefty,
            ed_sefty, ed_save_name, ed_save_remark;
    TextView tv_report_name;

    /**
     * Output labels written only by calculate2(), each holding a formatted number followed by a
     * unit suffix such as " MM", " %" or " CT".
     */
    TextView tv_weight, tv_roundness_per, tv_height_per, tv_height_mm, tv_tab_per, tv_tab_mm, tv_cr_per, tv_cr_mm, tv_pav_per, tv_pav_mm,
            tv_gir_per, tv_gir_mm;



    /**
     * The layout_manual_ and layout_save_name fields are rebound from dialogs the same way as
     * their edit boxes, so setError on them only works after the matching dialog was opened.
     */
    TextInputLayout layout_dmmin, layout_dmmax, layout_table, layout_crown, layout_pavillion, layout_gridle, layout_manual_table, layout_manual_crown, layout_manual_pavillion,
            layout_manual_gridle, layout_manual_roundness, layout_manual_sefty, layout_save_name,layout_sefty;

    /**
     * The sp_m_ and sp_manual_ spinners live in the manual dialog and are looked up again by
     * manual_click on every open.
     */
    Spinner sp_star, sp_lh, sp_cut, sp_lab, sp_m_lh, sp_m_star, sp_manual_table, sp_manual_crown, sp_manual_pavillion, sp_manual_gridel;



    /**
     * lab_list holds the entries of the lab spinner: the static lab_cut_array items first, then
     * the names returned by the server; it is rebuilt on every flag 1 reply and stays null until
     * the first one arrives.
     */
    ArrayList<String> lab_list = null;
    String[] ar = null;


    /**
     * Only rid gets an initial empty string; android_id and userid start as null. rid names the
     * report being edited: empty means a new, unsaved stone, and it is replaced from the intent
     * extra, a flag 5 reply or a successful save.
     */
    String android_id,userid,rid = "";

    CheckBox chk_veri, chk_ttg;

    /**
     * Set to false when a flag 108 reply reports the status "inactivate"; nothing in this class
     * sets it to true.
     */
    Boolean  is_member;

    /**
     * Numeric copies of the str_ inputs, parsed by calculate2(); any text that does not parse
     * becomes 0 through convertstr.
     */
    double dm_min, dm_max, cr, pav, gir, tab, lh, star, lh_text, star_text;
    String str_dmmin, str_dmmax, str_cr, str_pav, str_gir, str_tab, str_lh, str_star, str_lh_text, str_star_text, str_sp_lab;

    /**
     * Manual-dialog values read by getdata_manual() and validate2(); they feed only the
     * submit_Manual() payload, never the local calculation.
     */
    String str_m_cr_var, str_m_pav_var, str_m_gir_var, str_m_tab_var, str_m_roundness, sefty_m;
    String str_m_lh, str_m_lh_text, str_m_star, str_m_star_text, str_m_cr, str_m_pav, str_m_gir, str_m_tab;

    /**
     * str_save_as_tokken is "1" when the next save must create a report under the name typed in
     * the save dialog and "0" when it updates the report in rid; a successful flag 2 reply resets
     * it to "0".
     */
    String str_save_name, str_remark, str_save_as_tokken = "";


    /**
     * Running row counter sent as c_no; it is incremented before each calculation request, rolled
     * back when building that request throws, and reset to the row count when a saved report's
     * rows are loaded.
     */
    int n = 0;

    double roundness = 0;
    /**
     * Latest computed figures, each rounded through String.format and parsed back, so the numbers
     * later put into request payloads match the text shown on screen.
     */
    double wei = 0, heightper = 0,tabper = 0,crper = 0, pavper = 0, girper = 0;

    String sefty;

    /**
     * Changelog dialog, reassigned each time that menu item is chosen.
     */
    private Dialog d;
    RecyclerView rc;

    /**
     * Numeric values indexed by the lh spinner's position, kept parallel to the spinner's
     * displayed entries; getdata() takes the value at the selected position.
     */
    String[] lh_values;

    /**
     * Numeric values indexed by the star spinner's position, used the same way as lh_values.
     */
    String[] star_values;

    ImageButton btn_img_submit, btn_img_saveas, btn_img_save, btn_img_manual, btn_img_new;
    TextView tv_img_submit, tv_img_saveas, tv_img_save, tv_img_manual, tv_img_new;

    /**
     * Rebuilt on every manual_click; submit_Manual() dismisses it once the manual fields pass
     * validation.
     */
    private Dialog manual_dialog;
    /**
     * Stays null until save() or save_as() first builds it, which is why submit_save() checks it
     * before dismissing.
     */
    private Dialog save_dialog;
    /**
     * Set to 1 after the first online onStart, so the lab list and defaults are loaded once per
     * activity instance rather than on every return to the screen.
     */
    int start_status = 0;

    /**
     * This activity's own progress dialog, shown only by load_loader() and dismissed at the top of
     * result(); the loader shown by IConfiguration.load_loader is a separate object.
     */
    ProgressDialog progress;

    ScrollView sv_view;

    /**
     * Binds the views, then, only when the device is online and the server answers, checks the
     * user, opens a saved report if one was passed in, and sets spinner defaults and listeners
     * before any server defaults arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Falls back to "0" as the user id when nothing is stored under "userid"; that value is
        // then sent in every request of this screen.
        SharedClass sc = new SharedClass(this);
        userid = sc.getData("userid", "0");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(this);




        // Fixes the screen to the device's natural orientation, so turning the device does not
        // recreate the activity and drop the rows, rid and dialog state that live only in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        //loader
        progress = new ProgressDialog(this);
        sv_view = findViewById(R.id.sv_view);
        //loader end

        tv_report_name = findViewById(R.id.tv_report_name);
        // Hidden until a report name is known, from a successful save in flag 2 or an opened
        // report in flag 5.
        tv_report_name.setVisibility(View.GONE);
        rc = findViewById(R.id.rc_view);
        // Nested scrolling is turned off so the list moves with the surrounding ScrollView, which
        // the flag 0 branch scrolls to the bottom after each new row.
        rc.setNestedScrollingEnabled(false);
        lh_values = getResources().getStringArray(R.array.lohalf_array_value);


        star_values = getResources().getStringArray(R.array.star_array_value);




        btn_img_manual = findViewById(R.id.btn_img_manual);
        btn_img_save = findViewById(R.id.btn_img_save);
        btn_img_submit = findViewById(R.id.btn_img_submit);
        btn_img_saveas = findViewById(R.id.btn_img_saveas);
        btn_img_new = findViewById(R.id.btn_img_new);
        tv_img_manual = findViewById(R.id.tv_img_manual);
        tv_img_save = findViewById(R.id.tv_img_save);
        tv_img_submit = findViewById(R.id.tv_img_submit);
        tv_img_saveas = findViewById(R.id.tv_img_saveas);
        tv_img_new = findViewById(R.id.tv_img_new);


        ed_dmmin = findViewById(R.id.ed_dmmin);
        // Places the cursor after any existing text; the same is done for each main input box.
        ed_dmmin.setSelection(ed_dmmin.length());
        ed_dmmax = findViewById(R.id.ed_dmmax);
        ed_dmmax.setSelection(ed_dmmax.length());
        ed_tab = findViewById(R.id.ed_tab);
        ed_tab.setSelection(ed_tab.length());
        ed_cr = findViewById(R.id.ed_cr);
        ed_cr.setSelection(ed_cr.length());
        ed_pav = findViewById(R.id.ed_pav);
        ed_pav.setSelection(ed_pav.length());
        ed_gir = findViewById(R.id.ed_gir);
        ed_gir.setSelection(ed_gir.length());


        layout_dmmin = findViewById(R.id.layout_dmmin);
        layout_dmmax = findViewById(R.id.layout_dmmax);
        layout_table = findViewById(R.id.layout_table);
        layout_crown = findViewById(R.id.layout_crown);
        layout_pavillion = findViewById(R.id.layout_pavillion);
        layout_gridle = findViewById(R.id.layout_gridle);
        layout_sefty = findViewById(R.id.layout_sefty);

        //calculate_tv
        tv_weight = findViewById(R.id.tv_weight);
        tv_roundness_per = findViewById(R.id.tv_roundness_per);
        tv_height_per = findViewById(R.id.tv_height_per);
        tv_height_mm = findViewById(R.id.tv_height_mm);
        tv_tab_per = findViewById(R.id.tv_tab_per);
        tv_tab_mm = findViewById(R.id.tv_tab_mm);
        tv_cr_per = findViewById(R.id.tv_cr_per);
        tv_cr_mm = findViewById(R.id.tv_cr_mm);
        tv_pav_per = findViewById(R.id.tv_pav_per);
        tv_pav_mm = findViewById(R.id.tv_pav_mm);
        tv_gir_per = findViewById(R.id.tv_gir_per);
        tv_gir_mm = findViewById(R.id.tv_gir_mm);

        chk_ttg = findViewById(R.id.chk_ttg);

        chk_veri = findViewById(R.id.chk_veri);

        ed_sefty = findViewById(R.id.ed_sefty);


        sp_lab = findViewById(R.id.sp_lab);
        sp_lh = findViewById(R.id.sp_lh);
        sp_star = findViewById(R.id.sp_star);




        // When checkinternet fails nothing below runs, so no user check, report load, spinner
        // defaults or listeners are set up here; onStart and onResume do their own check.
        if (!IConfiguration.checkinternet(this, this)) {
        } else {

            // IsReachable makes a blocking HTTP request with 10-second connect and read timeouts,
            // so this branch can hold up onCreate while the server is slow.
            if (IsReachable(this)) {

                // The device's ANDROID_ID is sent with userid to IConfiguration.check_user.
                android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                IConfiguration.check_user(userid, android_id, this);


                Bundle bun = getIntent().getExtras();
                if (bun != null) {
                    // getString returns the extra or null; newStone passes an empty string here so
                    // a restarted screen starts as a new stone.
                    rid = bun.getString("rid");
                }

                // Edit mode: two requests on the same payload, tag 5 to fill the main form from
                // the saved report and tag 6 to rebuild its rows, and the inputs are locked right
                // away, as after a submit.
                if (!rid.equals("")) {
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("rid", rid);
                        jobj.put("userid", userid);
                        String Json1 = IConfiguration.convert("details", jobj.toString());

                        NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
                        loadnetWork.execute("5", IConfiguration.ip + "report_edit.php", Json1);
                        new NetworkClass(MainActivity.this).execute("6", IConfiguration.ip + "report_edit2.php", Json1);
                        edittext_disable();

                    } catch (Exception e) {

                        Log.d("json_error", e.toString());
                    }

                }


                // Starting positions 12 and 5, applied before any reply; a flag 3 defaults reply
                // or a flag 5 report reply later moves them to their stored values.
                sp_lh.setSelection(12);
                sp_star.setSelection(5);


                // Defaults are also requested from onStart on the first start, so two flag 3
                // replies may arrive and each fills the same fields.
                load_defaultsettings();

                // Recalculates only once flag_spinner is 1, which the flag 1 reply sets, so
                // spinner setup before the lab list arrives does not trigger a calculation;
                // registerEditText(), run from load_lab, later replaces this listener with the
                // activity's own.
                sp_star.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (flag_spinner == 1)
                            calculate();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                sp_lh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (flag_spinner == 1)
                            calculate();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }else{
                // Shown when the device is online but the server does not answer 200; it cannot be
                // cancelled, and its only button finishes the activity.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Server is temporary under maintenance. Please try after sometime.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close Application",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                finish();

                            }
                        });
                alertDialog.show();

            }


        }



        Log.d("LIFE_CYCLE", "CREATE");





    }

    /**
     * Returns true only when a network is connected and an HTTP request to IConfiguration.site
     * answers with status 200; no network, any other status or an IOException returns false.
     */
    public static boolean IsReachable(Context context) {
        if (Build.VERSION.SDK_INT > 9) {
            // Relaxes StrictMode for the calling thread so this synchronous connection is allowed
            // on the main thread, where onCreate calls it; the relaxed policy stays in force for
            // that thread afterwards. StrictMode exists from API 9, hence the version check.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL(IConfiguration.site);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                // Each timeout is 10000 ms, so one failed check can take up to about 20 seconds.
                urlc.setConnectTimeout(10000);
                urlc.setReadTimeout(10000);
                urlc.connect();
                int code = urlc.getResponseCode();
                // The connection is closed before the status is examined; only the already-read
                // code decides the result.
                urlc.disconnect();
                if (code == 200) {
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reloads the lab list or the default settings only when another screen has set the shared
     * static status to "changed", then clears that status so the reload happens once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IConfiguration.checkinternet(this, this)) {
            // The shared loader shown here is dismissed at the end of this same method, not when
            // the reloaded data arrives.
            IConfiguration.load_loader(this);

            if (IConfiguration.proportion_status.equals("changed")) {
                load_lab();
                IConfiguration.proportion_status = "";

            }

            if (IConfiguration.defaultsettings_status.equals("changed")) {
                load_defaultsettings();
                IConfiguration.defaultsettings_status = "";

            }

            IConfiguration.progress.dismiss();

            Log.d("LIFE_CYCLE", "On Resume");
        }
    }

    /**
     * On the first online start loads the lab list and defaults and sets start_status, so later
     * stop and start cycles skip both.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (IConfiguration.checkinternet(this, this)) {
            IConfiguration.load_loader(this);

            if (start_status == 0)
            {
                load_lab();

                load_defaultsettings();
                start_status = 1;
            }

            Log.d("LIFE_CYCLE", "On Start");


            IConfiguration.progress.dismiss();

        }
    }

    /**
     * Requests the lab list with tag 1 and the user id, then routes key and spinner events to this
     * activity; the listener change happens at once, not when the reply arrives.
     */
    public void load_lab() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("userid", userid);

            Log.d("json_send", jobj.toString());
            String Json1 = IConfiguration.convert("details", jobj.toString());
            NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
            // The request URL is IConfiguration.ip followed by the endpoint name, the same pattern
            // every request in this class uses.
            loadnetWork.execute("1", IConfiguration.ip + "proportion_view.php", Json1);
            registerEditText();
        } catch (Exception e) {

            Log.d("json_error", e.toString());
        }
    }


    /**
     * After this runs, each key event in a main box calls onKey and each lh or star selection
     * calls onItemSelected; both recalculate whenever the device is online, with no flag_spinner
     * guard.
     */
    void registerEditText() {
        ed_dmmin.setOnKeyListener(this);
        ed_dmmax.setOnKeyListener(this);
        ed_cr.setOnKeyListener(this);
        ed_pav.setOnKeyListener(this);
        ed_gir.setOnKeyListener(this);
        ed_tab.setOnKeyListener(this);
        ed_sefty.setOnKeyListener(this);
        sp_star.setOnItemSelectedListener(this);
        sp_lh.setOnItemSelectedListener(this);
    }


    /**
     * Copies the main form into the str_ fields that calculate2() and the request payloads read;
     * the lh and star values come from the parallel value arrays, while their _text copies are the
     * spinners' displayed entries.
     */
    void getdata() {

        if (ed_dmmin.getText().toString() == "") {
            str_dmmin = "0";
        } else {
            str_dmmin = ed_dmmin.getText().toString();
        }

        if (ed_dmmax.getText().toString() == "") {
            str_dmmax = "0";
        } else {
            str_dmmax = ed_dmmax.getText().toString();
        }

        if (ed_cr.getText().toString() == "") {
            str_cr = "0";
        } else {
            str_cr = ed_cr.getText().toString();
        }

        if (ed_pav.getText().toString() == "") {
            str_pav = "0";
        } else {
            str_pav = ed_pav.getText().toString();
        }

        if (ed_gir.getText().toString() == "") {
            str_gir = "0";
        } else {
            str_gir = ed_gir.getText().toString();
        }

        if (ed_tab.getText().toString() == "") {
            str_tab = "0";
        } else {
            str_tab = ed_tab.getText().toString();
        }

        // An out-of-range position, such as -1 when nothing is selected, throws, so both spinner
        // values fall back to "0" together.
        try {
            str_lh = lh_values[sp_lh.getSelectedItemPosition()];
            str_star = star_values[sp_star.getSelectedItemPosition()];
        } catch (Exception e) {
            str_lh = "0";
            str_star = "0";
        }
        str_lh_text =  sp_lh.getSelectedItem().toString();
        str_star_text =  sp_star.getSelectedItem().toString();

    }

    /**
     * The lab name is "" while the spinner has no adapter or selection yet, which is the case
     * until the first flag 1 reply; the checkbox states are kept as Boolean objects and the safety
     * text is taken as typed.
     */
    void getdata2() {
        if (sp_lab != null && sp_lab.getSelectedItem() != null) {
            str_sp_lab = sp_lab.getSelectedItem().toString();
        } else {
            str_sp_lab = "";
        }
        chk_ttg_val = chk_ttg.isChecked();
        chk_veri_val = chk_veri.isChecked();
        sefty = ed_sefty.getText().toString();
    }


    /**
     * Reads the manual dialog, so it only works after manual_click has bound these views;
     * submit_Manual() is its only caller.
     */
    void getdata_manual() {
//m for mannual
        if (ed_m_cr_var.getText().toString() == "") {
            str_m_cr_var = "0";
        } else {
            str_m_cr_var = ed_m_cr_var.getText().toString();
        }
        if (ed_m_pav_var.getText().toString() == "") {
            str_m_pav_var = "0";
        } else {
            str_m_pav_var = ed_m_pav_var.getText().toString();
        }
        if (ed_m_gir_var.getText().toString() == "") {
            str_m_gir_var = "0";
        } else {
            str_m_gir_var = ed_m_gir_var.getText().toString();
        }
        if (ed_m_tab_var.getText().toString() == "") {
            str_m_tab_var = "0";
        } else {
            str_m_tab_var = ed_m_tab_var.getText().toString();
        }

        if (ed_m_roundness.getText().toString() == "") {
            str_m_roundness = "0";
        } else {
            str_m_roundness = ed_m_roundness.getText().toString();
        }

        if (ed_m_sefty.getText().toString() == "") {
            sefty_m = "0";
        } else {
            sefty_m = ed_m_sefty.getText().toString();
        }
        // Any failure in this block, such as an unselected spinner, resets all six values to "0",
        // not only the one that failed.
        try {
            str_m_lh = lh_values[sp_m_lh.getSelectedItemPosition()];
            str_m_star= star_values[sp_m_star.getSelectedItemPosition()];
            str_m_tab = sp_manual_table.getSelectedItem().toString();
            str_m_pav = sp_manual_pavillion.getSelectedItem().toString();
            str_m_cr = sp_manual_crown.getSelectedItem().toString();
            str_m_gir = sp_manual_gridel.getSelectedItem().toString();
        } catch (Exception e) {
            str_m_lh = "0";
            str_m_star = "0";
            str_m_tab = "0";
            str_m_pav = "0";
            str_m_cr = "0";
            str_m_gir = "0";
        }
        str_m_lh_text = sp_m_lh.getSelectedItem().toString();

        str_m_star_text =  sp_m_star.getSelectedItem().toString();

    }

    /**
     * Parses a string to double and returns 0 for null, empty or non-numeric input; for example
     * "6.4" gives 6.4 and "abc" gives 0.
     */
    double convertstr(String a) {
        double aa = 0;
        try {
            aa = Double.parseDouble(a);
        } catch (Exception e) {

        }
        return aa;
    }

    /**
     * Order matters: getdata() and getdata2() refresh the string fields that calculate2() parses,
     * so calling calculate2() alone would reuse the previous inputs.
     */
    void calculate() {
        getdata();
        getdata2();
        calculate2();
    }

    /**
     * hi_disp1 is the height in millimetres from the rounded height percent; hi_disp2 is that
     * height as a percent of the mean diameter. Both keep their last value between calls.
     */
    double hi_disp1 = 0,hi_disp2 = 0,heightmm = 0,tabmm = 0,crmm = 0,pavmm = 0,girmm = 0;
    /**
     * Each figure is computed, set to 0 if it is NaN, rounded with String.format and parsed back;
     * the rounded value feeds the next steps, so later figures build on displayed values. A 0/0,
     * for example with both diameters 0, is the NaN case these checks catch.
     */
    void calculate2() {

        dm_min = convertstr(str_dmmin);
        dm_max = convertstr(str_dmmax);
        cr = convertstr(str_cr);
        pav = convertstr(str_pav);
        gir = convertstr(str_gir);
        tab = convertstr(str_tab);
        lh = convertstr(str_lh);
        star = convertstr(str_star);
        lh_text = convertstr(str_lh_text);
        star_text = convertstr(str_star_text);




        //ROUNDNESS
        roundness = (((dm_max - dm_min) * 100) / dm_min);
        // Roundness is the spread of the diameters as a percent of the minimum: with dm_min 6.40
        // and dm_max 6.50 it is 0.10 × 100 / 6.40 = 1.5625, shown as 1.563.
        if (Double.isNaN(roundness)) {
            roundness = 0;
        }
        Log.d("TESTING_LOG", "Roundness = " + roundness);
        String ron = String.format("%.3f", roundness);
        // ron keeps the three-decimal text for the label; the field holds the parsed-back number.
        roundness = IConfiguration.convertstr(ron);
        Log.d("TESTING_LOG", "Roundness = " + roundness);
        //ROUNDNESS END

        //HEIGHT  PER


        heightper = ((((Math.tan(Math.toRadians(pav)) * 100) + ((Math.tan(Math.toRadians(cr))) * (100 - tab)) + (gir * 2)) / 2));
        // Height percent sums the pavilion term tan(pav) × 100, the crown term tan(cr) × (100 −
        // tab) and twice the girdle value, then halves the total. With pav 41, cr 34, tab 57 and
        // gir 3: 86.93 + 29.00 + 6 = 121.93, halved 60.966, rounded 60.97.
        if (Double.isNaN(heightper)) {
            heightper = 0;
        }
        Log.d("TESTING_LOG", "Height Per = " + heightper);
        heightper = IConfiguration.convertstr(String.format("%.2f",heightper));
        Log.d("TESTING_LOG", "Height Per = " + heightper);
        // Converts the rounded height percent to millimetres against dm_min: 60.97 × 6.40 / 100 =
        // 3.902.
        hi_disp1 = (heightper * dm_min)/100;



        //HEIGHT PER END
        hi_disp2 = ((2*100*hi_disp1 )/(dm_min + dm_max));

        // Rescales that height to the mean diameter: 2 × 100 × 3.902 / (6.40 + 6.50) = 60.50,
        // which is the figure shown as height percent.
        if(Double.isNaN(hi_disp2)) {
            hi_disp2 = 0;
        }
        // hipr is only used for the height percent label; heightper itself stays relative to
        // dm_min and is what submit() sends.
        String hipr = String.format("%.2f",hi_disp2);


        //HEIGHT MM
        heightmm = ((heightper * dm_min)/100);
        // Same product as hi_disp1, here rounded for display: 3.902 becomes 3.90.
        if(Double.isNaN(heightmm)) {
            heightmm = 0;
        }



        Log.d("TESTING_LOG", "Height MM = "+ heightmm);
        String hmm = String.format("%.2f",heightmm);
        heightmm = IConfiguration.convertstr(hmm);

        Log.d("TESTING_LOG", "Height MM = "+ heightmm);
        //HEIGHT MM END



        //TAB MM
        tabmm = (( dm_min *tab)/100);
        // Table width in millimetres as a share of dm_min: 6.40 × 57 / 100 = 3.648, shown as 3.65.
        if(Double.isNaN(tabmm)) {
            tabmm = 0;
        }

        Log.d("TESTING_LOG", "TAB MM = "+ tabmm);
        String tmm = String.format("%.2f",tabmm);
        tabmm = IConfiguration.convertstr(tmm);
        Log.d("TESTING_LOG", "TAB MM = "+ tabmm);
        //TAB MM END



        //TAB Per
        tabper = (tab);
        // Table percent is the input itself, only rounded to two decimals, for example 57 becomes
        // 57.00.
        if(Double.isNaN(tabper)) {
            tabper = 0;
        }
        Log.d("TESTING_LOG", "TAB Per = "+ tabper);
        String tpr = String.format("%.2f",tabper);
        tabper = IConfiguration.convertstr(tpr);
        Log.d("TESTING_LOG", "TAB Per = "+tabper);
        //TAB Per END


        //CR MM
        crmm = (((dm_min/2) * (Math.tan( Math.toRadians(cr))) )*((100-tab)/100) );

        // Crown height is the radius times tan(cr), reduced by the part of the diameter the table
        // covers: 3.20 × 0.6745 × 0.43 = 0.928, shown as 0.93.
        if(Double.isNaN(crmm)) {
            crmm = 0;
        }
        Log.d("TESTING_LOG", "CR MM = "+ crmm);
        String cmm = String.format("%.2f",crmm);
        crmm = IConfiguration.convertstr(cmm);
        Log.d("TESTING_LOG", "CR MM = "+crmm);
        //CR MM END

        //CR % PER
        crper = (crmm * (100)/ dm_min ) ;

        // Uses the rounded crown millimetres: 0.93 × 100 / 6.40 = 14.53.
        if(Double.isNaN(crper)) {
            crper = 0;
        }
        Log.d("TESTING_LOG", "CR Per = "+ crper);

        String cpr = String.format("%.2f",crper);
        crper = IConfiguration.convertstr(cpr);
        Log.d("TESTING_LOG", "CR Per = "+crper);
        //CR % PER END

        //PAV
        pavmm = (( dm_min/2)* (Math.tan( Math.toRadians(pav)) ));
        // Pavilion depth is the radius times tan(pav): 3.20 × 0.8693 = 2.782, shown as 2.78.
        if(Double.isNaN(pavmm)) {
            pavmm = 0;
        }

        Log.d("TESTING_LOG", "Pavmm = "+ pavmm);
        String pmm = String.format("%.2f",pavmm);
        pavmm = IConfiguration.convertstr(pmm);

        Log.d("TESTING_LOG", "Pavmm = "+ pavmm);
        //PAV END

        //PAV PER

        pavper =((pavmm * 100) / dm_min )   ;


        // Uses the rounded pavilion millimetres: 2.78 × 100 / 6.40 = 43.44.
        if(Double.isNaN(pavper)) {
            pavper = 0;
        }
        Log.d("TESTING_LOG", "Pav Per = "+ pavper);

        String ppr = String.format("%.2f",pavper);
        pavper = IConfiguration.convertstr(ppr);
        Log.d("TESTING_LOG", "Pav Per = "+pavper);
        //PAV PER END

        //GIR MM
        girmm = ((heightmm - pavmm - crmm) );

        // The girdle in millimetres is what is left of the rounded height after removing the
        // rounded pavilion and crown: 3.90 − 2.78 − 0.93 = 0.19.
        if(Double.isNaN(girmm)) {
            girmm =0;
        }
        Log.d("TESTING_LOG", "Gir MM = "+ girmm);

        String gmm = String.format("%.2f",girmm);
        girmm = IConfiguration.convertstr(gmm);
        Log.d("TESTING_LOG", "Gir MM = "+ girmm);
        //GIR MM End

        //GIR PER
        girper =(gir  ) ;
        // Girdle percent is the input value itself, rounded to two decimals.
        if(Double.isNaN(girper)) {
            girper = 0;
        }


        Log.d("TESTING_LOG", "Gir Per = "+ girper);


        String gpr = String.format("%.2f",girper);
        girper = IConfiguration.convertstr(gpr);
        Log.d("TESTING_LOG", "Gir Per = "+girper);
        //GIR PER END


        //WEIGHT
        double ipw = Math.pow((dm_min*dm_min), 0.5);
        // ipw is the square root of dm_min squared, which equals dm_min for the positive values
        // validate() accepts; pw cubes half of it, for example 3.20³ = 32.768.
        Log.d("TESTING_LOG", "IPW = "+ ipw);
        double pw = Math.pow((ipw/2),3);
        Log.d("TESTING_LOG", "PW = "+pw);

        // pavilion + crown + girdle volume, scaled to carats
        double equ1 = (((100 + lh) * 0.01755 * (22f / 7 * pw * Math.tan(Math.toRadians(pav)) / 3)) / 100)
                +
                (22f / 21 * pw * Math.tan(Math.toRadians(cr)) * (1 - ((Math.pow(tab,3)) / Math.pow(100,3))) * 0.01755 * (star + 100) / 100)
                +
                (pw * (22f / 350) * gir * 99.175 / 100 * 0.01755);



        // 22f / 7 is a float division, about 3.142857; 22f / 21 is a third of that and 22f / 350
        // is that value divided by 50. The pavilion term is scaled by (100 + lh) / 100, the crown
        // term by (star + 100) / 100 and by 1 − (tab / 100)³, and the girdle term grows linearly
        // with gir.
        Log.d("TESTING_LOG", "EQU1 = "+equ1);
        // The volume sum is raised by 0.3 percent and then by the roundness percent: an equ1 of
        // 1.000 with roundness 1.563 gives 1.003 × 1.01563 = 1.01868.
        wei = ((((equ1)+((equ1) * 0.003))*((100+roundness)/100)));

        if(Double.isNaN(wei)) {
            wei = 0;
        }
        Log.d("TESTING_LOG", "WEI = "+ wei);

        // Weight keeps three decimals, so 1.01868 is shown and stored as 1.019.
        String wt = String.format("%.3f",wei);
        wei = IConfiguration.convertstr(wt);


        Log.d("TESTING_LOG", "WEI = "+wei);


        //WEIGHT END



        tv_roundness_per.setText(ron + " %");
        // The labels show the formatted strings rather than the parsed-back numbers; the height
        // percent label shows hipr, the mean-diameter figure.
        tv_weight.setText(wt + " CT");
        tv_height_per.setText(hipr + " %");
        tv_height_mm.setText(hmm + " MM");
        tv_tab_mm.setText(tmm + " MM");
        tv_tab_per.setText(tpr + " %");
        tv_cr_mm.setText(cmm + " MM");
        tv_cr_per.setText(cpr + " %");
        tv_pav_mm.setText(pmm + " MM");
        tv_pav_per.setText(ppr + " %");
        tv_gir_mm.setText(gmm + " MM");
        tv_gir_per.setText(gpr + " %");

    }

    /**
     * Copied by getdata2() and by submit(); they stay null until one of those runs, and the save
     * methods read them after getdata2().
     */
    Boolean chk_ttg_val, chk_veri_val;

    /**
     * Uses the weight from the last calculate2(); above 0.90 it shows an alert that can open
     * MemberActivity and makes the four action buttons and their labels unclickable.
     */
    public void member_alert() {
        if (wei > 0.90) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Sorry you try to calculate diamond weight more then 0.90CT. Buy our membership now and get unlimited access of our services.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Become Member",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent in = new Intent(MainActivity.this, MemberActivity.class);
                            MainActivity.this.startActivity(in);
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
            // Nothing in this class makes these buttons clickable again; only a new activity
            // instance starts with them enabled.
            btn_img_manual.setClickable(false);
            btn_img_save.setClickable(false);
            btn_img_saveas.setClickable(false);
            btn_img_submit.setClickable(false);
            tv_img_manual.setClickable(false);
            tv_img_save.setClickable(false);
            tv_img_saveas.setClickable(false);
            tv_img_submit.setClickable(false);
        }
    }

    /**
     * 0 until the first flag 1 reply, then 1; it only gates the spinner listeners set in onCreate.
     */
    int flag_spinner = 0;

    /**
     * Re-reads the main boxes as trimmed text into the same str_ fields getdata() fills, then
     * stops at the first failing field, sets its error and moves focus there; fields checked
     * before the failure have their errors cleared, fields after it keep any old error.
     */
    public boolean validate() {

        str_dmmin = ed_dmmin.getText().toString().trim();
        str_dmmax = ed_dmmax.getText().toString().trim();
        str_cr = ed_cr.getText().toString().trim();
        str_pav = ed_pav.getText().toString().trim();
        str_gir = ed_gir.getText().toString().trim();
        str_tab = ed_tab.getText().toString().trim();
        sefty = ed_sefty.getText().toString().trim();


        if (str_dmmin.isEmpty()) {
            layout_dmmin.setError("Please enter minimum diameter.");
            ed_dmmin.requestFocus();
            return false;
        } else if (convertstr(str_dmmin) <= 0) {
            layout_dmmin.setError("Please enter value greater then 0.");
            ed_dmmin.requestFocus();
            return false;
        } else {
            layout_dmmin.setError(null);
        }

        if (str_dmmax.isEmpty()) {
            layout_dmmax.setError("Please enter maximum diameter.");
            ed_dmmax.requestFocus();
            return false;
        } else if (convertstr(str_dmmax) <= 0) {
            layout_dmmax.setError("Please enter value greater then 0.");
            ed_dmmax.requestFocus();
            return false;
        } else if (convertstr(str_dmmin) > convertstr(str_dmmax)) {

            layout_dmmax.setError("Please enter value greater then or equal to minimum diameter.");
            ed_dmmax.requestFocus();
            return false;
        } else {
            layout_dmmax.setError(null);
        }

        if (str_tab.isEmpty()) {
            layout_table.setError("Please enter table value.");
            ed_tab.requestFocus();
            return false;
        } else if (convertstr(str_tab) < 1) {
            layout_table.setError("Please enter value greater then 1.");
            ed_tab.requestFocus();
            return false;
        } else if (convertstr(str_tab) > 99) {
            layout_table.setError("Please enter value less then 99.");
            ed_tab.requestFocus();
            return false;
        } else {
            layout_table.setError(null);
        }

        if (str_cr.isEmpty()) {
            layout_crown.setError("Please enter crown value.");
            ed_cr.requestFocus();
            return false;
        } else if (convertstr(str_cr) < 1) {
            layout_crown.setError("Please enter value greater then 1.");
            ed_cr.requestFocus();
            return false;
        } else if (convertstr(str_cr) > 89) {
            layout_crown.setError("Please enter value less then 89.");
            ed_cr.requestFocus();
            return false;
        } else {
            layout_crown.setError(null);
        }

        if (str_pav.isEmpty()) {
            layout_pavillion.setError("Please enter pavillion value.");
            ed_pav.requestFocus();
            return false;
        } else if (convertstr(str_pav) < 1) {
            layout_pavillion.setError("Please enter value greater then 1.");
            ed_pav.requestFocus();
            return false;
        } else if (convertstr(str_pav) > 89) {
            layout_pavillion.setError("Please enter value less then 89.");
            ed_pav.requestFocus();
            return false;
        } else {
            layout_pavillion.setError(null);
        }

        if (str_gir.isEmpty()) {
            layout_gridle.setError("Please enter gridle value.");
            ed_gir.requestFocus();
            return false;
        } else if (convertstr(str_gir) < 1) {
            layout_gridle.setError("Please enter value greater then 1.");
            ed_gir.requestFocus();
            return false;
        } else if (convertstr(str_gir) > 100) {
            layout_gridle.setError("Please enter value less then 100.");
            ed_gir.requestFocus();
            return false;
        } else {
            layout_gridle.setError(null);
        }

//  sefty checking
        if (sefty.isEmpty()) {
            sefty = "0";
        } else if (convertstr(sefty) > 100) {
            layout_sefty.setError("Please enter value less then 100.");
            ed_sefty.requestFocus();
            return false;
        } else {
            layout_sefty.setError(null);
        }
        return true;
    }

    /**
     * Checks the manual dialog fields the same first-failure way: table variation 0 to 0.4, crown
     * and girdle variation 0 to 0.2, pavilion variation 0 to 0.08 and roundness 0 to 3, all
     * inclusive, with the bounds compared through IConfiguration.convertstr.
     */
    public boolean validate2() {

        str_m_cr_var = ed_m_cr_var.getText().toString().trim();
        str_m_pav_var = ed_m_pav_var.getText().toString().trim();
        str_m_gir_var = ed_m_gir_var.getText().toString().trim();
        str_m_tab_var = ed_m_tab_var.getText().toString().trim();
        str_m_roundness = ed_m_roundness.getText().toString().trim();
        sefty_m = ed_m_sefty.getText().toString().trim();


        if (str_m_tab_var.isEmpty()) {
            layout_manual_table.setError("Please enter table value.");
            ed_m_tab_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_tab_var) < 0) {
            layout_manual_table.setError("Please enter value greater then 0.");
            ed_m_tab_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_tab_var) > 0.4) {
            layout_manual_table.setError("Please enter value less then 0.4 .");
            ed_m_tab_var.requestFocus();
            return false;
        } else {
            layout_manual_table.setError(null);
        }

        if (str_m_cr_var.isEmpty()) {
            layout_manual_crown.setError("Please enter crown value.");
            ed_m_cr_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_cr_var) < 0) {
            layout_manual_crown.setError("Please enter value greater then 0.");
            ed_m_cr_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_cr_var) > 0.2) {
            layout_manual_crown.setError("Please enter value less then 0.2.");
            ed_m_cr_var.requestFocus();
            return false;
        } else {
            layout_manual_crown.setError(null);
        }

        if (str_m_pav_var.isEmpty()) {
            layout_manual_pavillion.setError("Please enter pavillion value.");
            ed_m_pav_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_pav_var) < 0) {
            layout_manual_pavillion.setError("Please enter value greater then 0.");
            ed_m_pav_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_pav_var) > 0.08) {
            layout_manual_pavillion.setError("Please enter value less then 0.08.");
            ed_m_pav_var.requestFocus();
            return false;
        } else {
            layout_manual_pavillion.setError(null);
        }

        if (str_m_gir_var.isEmpty()) {
            layout_manual_gridle.setError("Please enter gridle value.");
            ed_m_gir_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_gir_var) < 0) {
            layout_manual_gridle.setError("Please enter value greater then 0.");
            ed_m_gir_var.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_gir_var) > 0.2) {
            layout_manual_gridle.setError("Please enter value less then 0.2.");
            ed_m_gir_var.requestFocus();
            return false;
        } else {
            layout_manual_gridle.setError(null);
        }

        if (str_m_roundness.isEmpty()) {
            layout_manual_roundness.setError("Please enter roundness.");
            ed_m_roundness.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_roundness) < 0) {
            layout_manual_roundness.setError("Please enter value greater then 0.");
            ed_m_roundness.requestFocus();
            return false;
        } else if (IConfiguration.convertstr(str_m_roundness) > 3) {
            layout_manual_roundness.setError("Please enter value less then 3.");
            ed_m_roundness.requestFocus();
            return false;
        } else {
            layout_manual_roundness.setError(null);
        }

        //  sefty checking
        if (sefty_m.isEmpty()) {
            sefty_m = "0";
        } else if (convertstr(sefty_m) > 100) {
            layout_manual_sefty.setError("Please enter value less then 100.");
            ed_m_sefty.requestFocus();
            return false;
        } else {
            layout_manual_sefty.setError(null);
        }


        return true;
    }

    /**
     * Only the report name is required; the remark may be empty and is sent as typed after
     * trimming.
     */
    public boolean validate3() {

        str_save_name = ed_save_name.getText().toString().trim();
        str_remark = ed_save_remark.getText().toString().trim();

        if (str_save_name.isEmpty()) {
            layout_save_name.setError("Please enter table variation value.");
            ed_save_name.requestFocus();
            return false;
        } else {
            layout_save_name.setError(null);
        }
        return true;
    }


    /**
     * Click handler for the submit button; runs calculate() before validate(), so the labels
     * refresh even when validation then fails and the request is not sent.
     */
    public void submit(View view) {
        if (IConfiguration.checkinternet(this, this)) {
            calculate();
            if (!validate()) {
                return;
            }
            // Locking the stone inputs after the first accepted submit means every row added to
            // arr shares the same diameters and angles; the lab spinner, checkboxes and safety box
            // stay editable.
            edittext_disable();
            chk_ttg_val = chk_ttg.isChecked();
            chk_veri_val = chk_veri.isChecked();

            n++;
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("dm_min", str_dmmin);
                jobj.put("dm_max", str_dmmax);
                jobj.put("cr", str_cr);
                jobj.put("pav", str_pav);
                jobj.put("gir", str_gir);
                jobj.put("tab", str_tab);
                jobj.put("lh", str_lh);
                jobj.put("star", str_star);
                jobj.put("lh_text", str_lh_text);
                jobj.put("star_text", str_star_text);

                // The chk_ttg state goes out under the key "chk_ttd"; Boolean values are sent as
                // the strings "true" or "false".
                jobj.put("chk_ttd", chk_ttg_val + "");
                jobj.put("chk_veri", chk_veri_val + "");
                jobj.put("sefty", sefty + "");
                jobj.put("sp_lab", str_sp_lab);
                jobj.put("weight", wei + "");
                jobj.put("roundness", roundness + "");
                jobj.put("heightper", heightper + "");
                // c_no is sent as a string here, while submit_Manual() puts n as a number.
                jobj.put("c_no", n + "");
                jobj.put("userid", userid);

                Log.d("json_send", jobj.toString());
                String Json1 = IConfiguration.convert("details", jobj.toString());
                NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
                // The shared loader is shown just before the request; result() dismisses it when
                // the reply arrives.
                IConfiguration.load_loader(this);
                loadnetWork.execute("0", IConfiguration.ip + "calculate.php", Json1);
            } catch (Exception e) {
                // Undoes the increment so the next row gets the same c_no when building the
                // payload fails.
                n--;
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }
        }
    }

    /**
     * Runs when the manual dialog's submit button is pressed, after addData() has stored the
     * dialog state.
     */
    public void submit_Manual() {


        if (IConfiguration.checkinternet(this, this)) {
            calculate();
            // The manual dialog stays open while its own fields are invalid and closes once they
            // pass, even if the main form check that follows fails.
            if (!validate2()) {
                return;
            } else {
                manual_dialog.dismiss();
            }

            if (!validate()) {
                return;
            }
            // These run after the validators, so the payload carries the raw box text rather than
            // the trimmed copies the validators stored, and getdata_manual() likewise replaces
            // validate2()'s manual strings.
            getdata();
            getdata2();
            getdata_manual();

            edittext_disable();


            n++;
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("dm_min", str_dmmin);
                jobj.put("dm_max", str_dmmax);
                jobj.put("cr", str_cr);
                jobj.put("cr_m", str_m_cr);

                jobj.put("cr_m_var", str_m_cr_var);

                jobj.put("pav", str_pav);
                jobj.put("pav_m", str_m_pav);

                jobj.put("pav_m_var", str_m_pav_var);

                jobj.put("gir", str_gir);
                jobj.put("gir_m", str_m_gir);

                jobj.put("gir_m_var", str_m_gir_var);

                jobj.put("tab", str_tab);
                jobj.put("tab_m", str_m_tab);

                jobj.put("tab_m_var", str_m_tab_var);

                jobj.put("lh", str_lh);
                jobj.put("lh_m", str_m_lh);

                jobj.put("star", str_star);
                jobj.put("star_m", str_m_star);

                jobj.put("lh_text", str_lh_text);
                jobj.put("lh_text_m", str_m_lh_text);

                jobj.put("star_text", str_star_text);
                jobj.put("star_text_m", str_m_star_text);

                jobj.put("roundness_m", str_m_roundness);

                jobj.put("sefty_m", sefty_m);

                // Number values are put directly here, unlike the string forms used by submit().
                jobj.put("c_no", n);
                jobj.put("weight", wei);
                jobj.put("roundness", roundness);
                jobj.put("heightper", heightper);
                Log.d("json_send", jobj.toString());
                String Json1 = IConfiguration.convert("details", jobj.toString());
                NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
                IConfiguration.load_loader(this);
                // Sent with tag "0", the same tag as submit(), so the reply is appended as a row
                // in the same list.
                loadnetWork.execute("0", IConfiguration.ip + "manual_cal.php", Json1);


            } catch (Exception e) {
                n--;

                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }

        }
    }

    /**
     * Saves the current stone with its rows; with an empty rid it needs a name from the save
     * dialog and creates a report, otherwise it updates the report in rid with blank name and
     * remark.
     */
    public void submit_save() {

        if (IConfiguration.checkinternet(this, this)) {

            calculate();

            if (rid.equals("")) {
                str_save_as_tokken = "1";
                if (!validate3()) {
                    return;
                }
            } else {
                str_save_as_tokken = "0";
                str_save_name = "";
                str_remark = "";
            }

            if (!validate()) {
                // save_dialog may be null when updating, because save_click() calls this method
                // directly without building the dialog.
                if (save_dialog != null)
                    save_dialog.dismiss();
                return;
            }
            // Refreshes the string fields and checkbox values after validation, so the payload
            // matches the form at the moment of saving.
            getdata();
            getdata2();



            try {
                JSONObject jobj = new JSONObject();
                jobj.put("dm_min", str_dmmin);
                jobj.put("dm_max", str_dmmax);
                jobj.put("cr", str_cr);
                jobj.put("pav", str_pav);
                jobj.put("gir", str_gir);
                jobj.put("tab", str_tab);
                jobj.put("lh", str_lh);
                jobj.put("star", str_star);
                jobj.put("lh_text", str_lh_text);
                jobj.put("star_text", str_star_text);
                jobj.put("sefty", sefty);
                jobj.put("str_save_name", str_save_name);
                jobj.put("userid", userid);
                jobj.put("remark", str_remark);
                jobj.put("rid", rid);
                jobj.put("str_save_as_tokken", str_save_as_tokken);
                jobj.put("weight", wei);
                jobj.put("roundness", roundness);
                // Saving sends hi_disp2, the height relative to the mean diameter, whereas
                // submit() sends heightper, relative to dm_min.
                jobj.put("heightper", hi_disp2);
                jobj.put("heightmm", heightmm);
                jobj.put("variation", chk_veri_val);
                jobj.put("tabletdgood", chk_ttg_val);
                jobj.put("str_sp_lab", str_sp_lab);
                // arr carries every row shown in the list, so the report is saved together with
                // all calculations made for this stone.
                jobj.put("arr", arr);
                jobj.put("share_status", share_status);


                Log.d("json_save_click", jobj.toString());
                // Report payloads are wrapped under "report_details" instead of "details" and go
                // out with tag "2", handled by the flag 2 branch.
                String Json1 = IConfiguration.convert("report_details", jobj.toString());
                NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
                IConfiguration.load_loader(this);
                loadnetWork.execute("2", IConfiguration.ip + "report.php", Json1);


            } catch (Exception e) {
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }

        }
    }


    /**
     * Always creates a new report: the token is forced to "1" and a name is required even when rid
     * already points to a saved report, whose id is still sent.
     */
    public void submit_saveas() {

        if (IConfiguration.checkinternet(this, this)) {

            str_save_as_tokken = "1";

            calculate();

            if (!validate3()) {
                return;
            }


            if (!validate()) {
                // save_dialog is set here, since only the buttons of the dialog built by save_as()
                // call this method.
                save_dialog.dismiss();
                return;
            }
            getdata();
            getdata2();



            try {
                JSONObject jobj = new JSONObject();
                jobj.put("dm_min", str_dmmin);
                jobj.put("dm_max", str_dmmax);
                jobj.put("cr", str_cr);
                jobj.put("pav", str_pav);
                jobj.put("gir", str_gir);
                jobj.put("tab", str_tab);
                jobj.put("lh", str_lh);
                jobj.put("star", str_star);
                jobj.put("lh_text", str_lh_text);
                jobj.put("star_text", str_star_text);
                jobj.put("sefty", sefty);
                jobj.put("str_save_name", str_save_name);
                jobj.put("userid", userid);
                jobj.put("remark", str_remark);
                jobj.put("rid", rid);
                jobj.put("str_save_as_tokken", str_save_as_tokken);
                jobj.put("share_status", share_status);
                jobj.put("weight", wei);
                jobj.put("roundness", roundness);
                jobj.put("heightper", hi_disp2);
                jobj.put("heightmm", heightmm);
                jobj.put("variation", chk_veri_val);
                jobj.put("tabletdgood", chk_ttg_val);
                jobj.put("str_sp_lab", str_sp_lab);
                jobj.put("arr", arr);

                Log.d("json_save_click", jobj.toString());
                String Json1 = IConfiguration.convert("report_details", jobj.toString());
                NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
                IConfiguration.load_loader(this);
                loadnetWork.execute("2", IConfiguration.ip + "report.php", Json1);

            } catch (Exception e) {
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }

        }
    }

    /**
     * Shows this activity's own progress dialog, not the shared IConfiguration loader; result()
     * dismisses both.
     */
    public void load_loader() {
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Listener installed by registerEditText(); recalculates on every lh or star selection while
     * online, including selections made in code by setSelection.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(IConfiguration.checkinternet(this,this))
        {
            calculate();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first, and only a back press with the drawer closed counts
        // towards leaving.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if(doubleBackToExitPressedOnce){

                // moveTaskToBack keeps the activity alive in the background instead of finishing
                // it, so rows and fields are still there on return.
                moveTaskToBack(true);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();

        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrates for 100 ms on the first press, alongside the toast.
        v2.vibrate(100);

            // Clears the flag after 2000 ms, so the second press must come within two seconds of
            // the first.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Passes the current rid, which is empty for an unsaved stone.
        if (id == R.id.nav_report_folder) {
            Intent in = new Intent(MainActivity.this, ReportView.class);
            in.putExtra("rid",rid);
            startActivity(in);
        }
        else if(id ==  R.id.nav_update)
        {
            // Tries the store app through the market: scheme and falls back to the web page when
            // no activity handles that scheme.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The flags keep the store screen out of this task's history and let it open as a
            // separate document.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        else if(id ==  R.id.nav_profile)
        {
            Intent in = new Intent(MainActivity.this,ProfileActivity.class);
            startActivity(in);
        }
        else if(id ==  R.id.nav_changelog)
        {
            // A new non-cancelable changelog dialog is built on each choice; only its close button
            // dismisses it.
            d = new Dialog(MainActivity.this);
            d.setContentView(R.layout.changelog_design);
            d.setCancelable(false);
            Button btnClose = d.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();

                }
            });
            d.show();
        }
        else if(id == R.id.nav_appinfo)
        {
            Intent in = new Intent(MainActivity.this,AboutAppActivity.class);
            startActivity(in);
        }

        // Every item, handled or not, is passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen for the chosen drawer item; logout marks the stored login as "fail",
     * finishes this activity and opens LoginActivity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            startActivity(new Intent(MainActivity.this,AboutActivity.class));
        }
        else if (id == R.id.nav_parameter)
        {
            startActivity(new Intent(MainActivity.this,ProportionView.class));
        }
        else if (id == R.id.nav_report)
        {
            Intent in = new Intent(MainActivity.this,ReportView.class);
            in.putExtra("rid",rid);
            startActivity(in);
        }
        else if (id == R.id.nav_faq)
        {
            startActivity(new Intent(MainActivity.this,FAQ.class));
        }
        else if (id == R.id.nav_default)
        {
            startActivity(new Intent(MainActivity.this,DefaultActivity.class));
        }
        else if (id == R.id.nav_bmember)
        {
            startActivity(new Intent(MainActivity.this,MemberActivity.class));
        }

        else if (id == R.id.nav_share) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Infinity");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"\nInfinity Recut Application most usedful application for diamond manufacturing.\n\nDownload now it now and make your work more easier. \n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n");
                // Any failure while starting the share chooser is caught and ignored, so the
                // drawer still closes.
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            } catch (Exception e) {

            }
        }
        else if (id == R.id.nav_rate)
        {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        else if (id == R.id.nav_policy)
        {
            startActivity(new Intent(MainActivity.this,PrivacyPolicy.class));
        }

        else if (id == R.id.nav_youtube)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.youtube.com/channel/CHANNEL_ID"));
            startActivity(intent);
        }

        else if (id == R.id.nav_logout)
        {
            SharedClass sc = new SharedClass(MainActivity.this);
            sc.addData("login","fail");
            finish();
            startActivity(new Intent(MainActivity.this,LoginActivity.class));
        }



        // The drawer closes after any item, and returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Recalculates on every key event in a main box, both key down and key up, while online;
     * returning false lets the box handle the key itself.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (IConfiguration.checkinternet(this, this)) {
            calculate();
        }
        return false;
    }

    /**
     * Handles every network reply, branching on its flag; when the connectivity check fails the
     * reply is dropped and neither progress dialog is dismissed.
     */
    @Override
    public void result(String result, int flag) {
        if (IConfiguration.checkinternet(this, this)) {
            progress.dismiss();

            // A status of "inactivate" clears is_member and hands off to
            // IConfiguration.call_alert; any other status is ignored.
            if (flag == 108) {

                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if(status.equals("inactivate"))
                    {
                        is_member = false;
                        IConfiguration.call_alert(this,this);
                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }

            // A calculation reply is a single JSON object appended to arr; a reply that does not
            // parse is logged and no row is added.
            if (flag == 0) {
                Log.d("json_custom_adapter",result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    arr.put(jobj);



                    // A new layout manager and adapter over the whole arr are set on every reply,
                    // so the list always shows all rows so far.
                    rc.setLayoutManager(new LinearLayoutManager(this));
                    RCCustomAdapter adapt = new RCCustomAdapter(arr);
                    rc.setAdapter(adapt);

                    // Scrolls the outer ScrollView to its bottom so the newest row is visible.
                    sv_view.fullScroll(ScrollView.FOCUS_DOWN);

                } catch (Exception e) {

                    Log.d("json_error", e.toString());
                }


            }
            if (flag == 1) {
                Log.d("json_load_lab", result);
                // The list is rebuilt from the static array on each reply, so server names never
                // pile up across reloads; if the reply does not parse, only the static entries are
                // shown.
                ar = getResources().getStringArray(R.array.lab_cut_array);
                lab_list = new ArrayList<String>();
                for (String s : ar) {
                    lab_list.add(s);
                }

                try {
                    JSONArray Jarray = new JSONArray(result);
                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject jobj = Jarray.getJSONObject(i);
                        lab_list.add(jobj.getString("sz_Name"));
                        Log.d("json_array", jobj.getString("sz_Name"));
                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lab_list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_lab.setAdapter(dataAdapter);
                // From here on the spinner listeners set in onCreate start recalculating.
                flag_spinner = 1;
            }

            if (flag == 2) {
                Log.d("json_save_data",str_save_as_tokken);

                try {
                    JSONObject jobj = new JSONObject(result);

                    // Every reply must contain report_name; if it is missing, getString throws and
                    // the catch shows "Try Again." even for a duplicate.
                    String report_name = jobj.getString("report_name");

                    if (jobj.getString("msg_status").equals("success")) {
                        // Only a create save came from the dialog, so only then is it dismissed
                        // and the token reset; an update save had no dialog open.
                        if(str_save_as_tokken.equals("1"))
                        {
                            str_save_as_tokken="0";

                            save_dialog.dismiss();
                        }

                        tv_report_name.setText("NAME : " + report_name.toUpperCase());
                        tv_report_name.setVisibility(View.VISIBLE);

                        // A server share_status of "1" opens a share chooser with a link that
                        // carries the report id encrypted by MCrypt and written as hex.
                        if (jobj.getString("share_status").equals("1")) {
                            MCrypt mcrypt = new MCrypt();
                            /* Encrypt */


                            String encrypted = "";
                            try {
                                // If encryption fails, encrypted stays empty and the link is still
                                // shared.
                                encrypted = MCrypt.bytesToHex(mcrypt.encrypt(jobj.getString("report_id")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reset so the next save does not share unless the Share button is
                            // pressed again.
                            share_status = 0;

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Infinity Report");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, report_name + ".pdf" + "\n\nPlease check INFINITY report to estimate the weight of this diamond using these parameters.\n\n" + "click on link now. \n" + "https://www.recut-host.example/infinity_report/report.php?rid=" + encrypted + " \n");
                            startActivity(Intent.createChooser(sendIntent, "choose one"));
                        }

                        // From now on save_click() skips the name dialog and updates this report.
                        rid = jobj.getString("report_id");



                    } else if (jobj.getString("msg_status").equals("duplicate")) {
                        // The name must be unique; the save dialog stays open with the error so
                        // another name can be entered.
                        layout_save_name.setError("Same name already exist please enter another name.");
                        ed_save_name.requestFocus();

                    } else {
                        Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                }


            }
            // Each object in the array overwrites the same fields, so with several objects the
            // last one wins.
            if (flag == 3) {
                Log.d("json_load_setting", result);

                try {
                    JSONArray jarr = new JSONArray(result);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);

                        ed_sefty.setText(jobj.getString("nm_Sefty"));
                        ed_sefty.setSelection(ed_sefty.length());
                        String starr[] = getResources().getStringArray(R.array.star_array);
                        for (int j = 0; j < starr.length; j++) {

                            // The stored value gets ".0" added before comparing with the displayed
                            // entries, so a stored "50" selects the entry "50.0"; no match leaves
                            // the spinner where it was.
                            if (starr[j].equals(jobj.getString("nm_Star") + ".0")) {
                                sp_star.setSelection(j);

                            }
                        }
                        String lhh[] = getResources().getStringArray(R.array.lohalf_array);
                        for (int j = 0; j < lhh.length; j++) {

                            if ((lhh[j].equals(jobj.getString("nm_LH") + ".0"))) {
                                sp_lh.setSelection(j);

                            }
                        }
                        // The lab is matched by exact name against lab_list, which is filled by
                        // the flag 1 branch.
                        for (int j = 0; j < lab_list.size(); j++) {

                            if (lab_list.get(j).equals(jobj.getString("sz_Lab"))) {
                                sp_lab.setSelection(j);

                            }
                        }

                        // Only the exact string "true" checks the box; any other value unchecks
                        // it.
                        if (jobj.getString("sz_TTD").equals("true")) {
                            chk_ttg.setChecked(true);
                        } else {
                            chk_ttg.setChecked(false);
                        }


                        if (jobj.getString("sz_Veriation").equals("true")) {
                            chk_veri.setChecked(true);
                        } else {
                            chk_veri.setChecked(false);
                        }

                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }


            }
            // Fills the manual dialog, so it relies on manual_click having bound those views;
            // manual_click is what requests it with tag "4".
            if (flag == 4) {
                Log.d("json_load_manualsetting", result);

                try {
                    JSONArray jarr = new JSONArray(result);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        ed_m_tab_var.setText(jobj.getString("nm_ManualTableVariation"));
                        ed_m_pav_var.setText(jobj.getString("nm_ManualPavillionVariation"));
                        ed_m_gir_var.setText(jobj.getString("nm_ManualGridleVariation"));
                        ed_m_cr_var.setText(jobj.getString("nm_ManualCrownVariation"));
                        ed_m_sefty.setText(jobj.getString("nm_ManualSefty"));
                        ed_m_roundness.setText(jobj.getString("nm_ManualRoundness"));
                        String str[] = getResources().getStringArray(R.array.manual_table);
                        for (int j = 0; j < str.length; j++) {
                            // Accepts the stored value with ".0" added, with or without a leading
                            // "0": for a stored "5" the entries "05.0" and "5.0" both match.
                            if ((str[j].equals("0" + jobj.getString("nm_ManualTable")+ ".0")) || str[j].equals(jobj.getString("nm_ManualTable") + ".0")) {
                                sp_manual_table.setSelection(j);

                            }
                        }

                        String str_cr[] = getResources().getStringArray(R.array.manual_crown);
                        for (int j = 0; j < str_cr.length; j++) {
                            // Crown matches the stored value as is or with ".0" added.
                            if ((str_cr[j].equals(jobj.getString("nm_ManualCrown"))) || str_cr[j].equals(jobj.getString("nm_ManualCrown") + ".0")) {
                                sp_manual_crown.setSelection(j);
                            }
                        }
                        String str_gir[] = getResources().getStringArray(R.array.manual_gridel);
                        for (int j = 0; j < str_gir.length; j++) {
                            // Girdle matches four forms: for a stored "5" these are "5", "5.0",
                            // "05.0" and "05".
                            if ((str_gir[j].equals(jobj.getString("nm_ManualGridle")))|| str_gir[j].equals(jobj.getString("nm_ManualGridle") + ".0")|| str_gir[j].equals("0" + jobj.getString("nm_ManualGridle")+ ".0")|| str_gir[j].equals("0" + jobj.getString("nm_ManualGridle"))) {
                                sp_manual_gridel.setSelection(j);

                            }
                        }
                        String str_pav[] = getResources().getStringArray(R.array.manual_pavillion);
                        for (int j = 0; j < str_pav.length; j++) {
                            if ((str_pav[j].equals(jobj.getString("nm_ManualPavillion")))|| str_pav[j].equals(jobj.getString("nm_ManualPavillion") + ".0")) {
                                sp_manual_pavillion.setSelection(j);

                            }
                        }

                        String str_star[] = getResources().getStringArray(R.array.star_array);
                        for (int j = 0; j < str_star.length; j++) {
                            // Star and lh in the manual dialog use the same ".0" rule as the main
                            // spinners in flag 3.
                            if ((str_star[j].equals(jobj.getString("nm_ManualStar")+ ".0"))) {
                                sp_m_star.setSelection(j);

                            }
                        }

                        String str_lh[] = getResources().getStringArray(R.array.lohalf_array);
                        for (int j = 0; j < str_lh.length; j++) {
                            if ((str_lh[j].equals(jobj.getString("nm_ManualLH")+ ".0"))) {
                                sp_m_lh.setSelection(j);

                            }
                        }

                        // Puts the cursor at the end of each filled manual box.
                        ed_m_tab_var.setSelection(ed_m_tab_var.length());
                        ed_m_cr_var.setSelection(ed_m_cr_var.length());
                        ed_m_pav_var.setSelection(ed_m_pav_var.length());
                        ed_m_gir_var.setSelection(ed_m_gir_var.length());
                        ed_m_roundness.setSelection(ed_m_roundness.length());
                        ed_m_sefty.setSelection(ed_m_sefty.length());



                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }


            }
            // Fills the main form from a saved report, including rid and the name label, then
            // refreshes the figures.
            if (flag == 5) {

                try {
                    JSONArray jarr = new JSONArray(result);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        rid = jobj.getString("nm_SaveDataID");
                        tv_report_name.setText("NAME : " + jobj.getString("sz_Name").toUpperCase());
                        tv_report_name.setVisibility(View.VISIBLE);
                        ed_dmmin.setText(jobj.getString("nm_DMMin"));
                        ed_dmmax.setText(jobj.getString("nm_DMMax"));
                        ed_tab.setText(jobj.getString("nm_Table"));
                        ed_cr.setText(jobj.getString("nm_Crown"));
                        ed_pav.setText(jobj.getString("nm_Pavillion"));
                        ed_gir.setText(jobj.getString("nm_Girdle"));

                        // The spinner position is derived from the stored value in steps of 5: a
                        // star value of 50 gives (50 − 30) / 5 = 4, and the cast truncates, so 52
                        // also gives 4.
                        double s_pos = (IConfiguration.convertstr(jobj.getString("nm_Star")) - 30.0) / 5.0;
                        sp_star.setSelection((int) s_pos);
                        // The lh position uses a base of 20: a stored 80 gives (80 − 20) / 5 = 12.
                        double lh_pos = (IConfiguration.convertstr(jobj.getString("nm_LowerHalf")) - 20.0) / 5.0;
                        sp_lh.setSelection((int) lh_pos);

                        // Calls getdata() and calculate2() but not getdata2(), so lab and checkbox
                        // values are not re-read here.
                        getdata();
                        calculate2();

                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }
            // Rebuilds the row list from the rows of a saved report, copying each stored column
            // into the same keys a calculation row uses.
            if (flag == 6) {

                try {
                    Log.d("json_load_report", result);
                    JSONArray jarr = new JSONArray(result);

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        JSONObject jj = new JSONObject();
                        jj.put("dm_min", jobj.getString("nm_DMMin"));
                        jj.put("dm_max", jobj.getString("nm_DMMax"));
                        jj.put("cr", jobj.getString("nm_Crown"));
                        jj.put("pav", jobj.getString("nm_Pavillion"));
                        jj.put("gir", jobj.getString("nm_Girdle"));
                        jj.put("tab", jobj.getString("nm_Table"));
                        jj.put("lh_text", jobj.getString("nm_LowerHalf"));
                        jj.put("star_text", jobj.getString("nm_Star"));
                        jj.put("roundness", jobj.getString("nm_RoundnessPer"));
                        jj.put("heightper", jobj.getString("nm_HeightPer"));
                        jj.put("heightmm", jobj.getString("nm_HeightMM"));
                        jj.put("weight", jobj.getString("nm_WeightCT"));
                        jj.put("sefty", jobj.getString("nm_Sefty"));
                        // Rows are renumbered from 1 in reply order instead of keeping a stored
                        // number.
                        jj.put("c_no", i + 1);
                        jj.put("cut", jobj.getString("sz_Cut"));
                        jj.put("lab", jobj.getString("sz_Lab"));
                        jj.put("variation", jobj.getString("sz_Variation"));
                        jj.put("tabletdgood", jobj.getString("sz_TableTDGood"));
                        jj.put("proportion", jobj.getString("sz_Proportion"));
                        // Leaves n at the number of rows loaded, so with three rows the next
                        // submit sends c_no 4.
                        n = i + 1;


                        arr.put(jj);

                    }

                    rc.setLayoutManager(new LinearLayoutManager(this));
                    RCCustomAdapter adapt = new RCCustomAdapter(arr);
                    rc.setAdapter(adapt);

                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }

            // Dismisses the shared loader after every handled reply, whatever the flag.
            IConfiguration.progress.dismiss();
        }
    }
    /**
     * Requests the user's default settings with tag "3", which the flag 3 branch applies to the
     * main form.
     */
    public void load_defaultsettings() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("userid", userid);

            Log.d("json_send", jobj.toString());
            String Json1 = IConfiguration.convert("details", jobj.toString());
            NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
            loadnetWork.execute("3", IConfiguration.ip + "defaultsettings_view.php", Json1);

        } catch (Exception e) {

            Log.d("json_error", e.toString());
        }
    }


    /**
     * Same endpoint and payload as load_defaultsettings() but tag "4", so the reply fills the
     * manual dialog instead of the main form.
     */
    public void load_defaultsettings_manual() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("userid", userid);

            Log.d("json_send", jobj.toString());
            String Json1 = IConfiguration.convert("details", jobj.toString());
            NetworkClass loadnetWork = new NetworkClass(MainActivity.this);
            loadnetWork.execute("4", IConfiguration.ip + "defaultsettings_view.php", Json1);

        } catch (Exception e) {

            Log.d("json_error", e.toString());
        }
    }

    /**
     * Rows shown in the list and sent with every save; rows are only ever appended, and a new
     * stone starts from an empty array in a new activity instance.
     */
    JSONArray arr = new JSONArray();



    /**
     * Starts a fresh stone by finishing this activity and starting a new instance with an empty
     * rid, which clears rows, counters and locked inputs.
     */
    public void newStone()
    {
        IConfiguration.load_loader(this);
        finish();
        Intent in = new Intent(MainActivity.this,MainActivity.class);
        // Both overridePendingTransition calls and the no-animation flag suppress the switch
        // animation, so the restart looks like a reset of the same screen.
        MainActivity.this.overridePendingTransition(0, 0);
        in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        in.putExtra("rid", "");
        startActivity(in);
        IConfiguration.progress.dismiss();

    }

    /**
     * Holds the manual dialog's state between openings, spinner positions stored as strings and
     * box text as typed.
     */
    Map<String,String> map = new HashMap<>();

    /**
     * Stores the current manual dialog state; the close and submit buttons call it before setting
     * flag to true.
     */
    void addData()
    {
        map.put("sp_manual_table",sp_manual_table.getSelectedItemPosition()+"");
        map.put("ed_m_tab_var",ed_m_tab_var.getText().toString());
        map.put("sp_manual_crown",sp_manual_crown.getSelectedItemPosition()+"");
        map.put("ed_m_cr_var",ed_m_cr_var.getText().toString());
        map.put("sp_manual_pavillion",sp_manual_pavillion.getSelectedItemPosition()+"");
        map.put("ed_m_pav_var",ed_m_pav_var.getText().toString());
        map.put("sp_manual_gridel",sp_manual_gridel.getSelectedItemPosition()+"");
        map.put("ed_m_gir_var",ed_m_gir_var.getText().toString());
        map.put("ed_m_roundness",ed_m_roundness.getText().toString());
        map.put("ed_m_sefty",ed_m_sefty.getText().toString());
        map.put("sp_m_star",sp_m_star.getSelectedItemPosition()+"");
        map.put("sp_m_lh",sp_m_lh.getSelectedItemPosition()+"");
    }

    /**
     * Restores the stored manual state; it relies on addData() having stored every key, since each
     * spinner position is parsed back with Integer.parseInt.
     */
    void setData()
    {
        sp_manual_table.setSelection(Integer.parseInt(map.get("sp_manual_table")));
        ed_m_tab_var.setText(map.get("ed_m_tab_var"));
        sp_manual_crown.setSelection(Integer.parseInt(map.get("sp_manual_crown")));
        ed_m_cr_var.setText(map.get("ed_m_cr_var"));
        sp_manual_pavillion.setSelection(Integer.parseInt(map.get("sp_manual_pavillion")));
        ed_m_pav_var.setText(map.get("ed_m_pav_var"));
        sp_manual_gridel.setSelection(Integer.parseInt(map.get("sp_manual_gridel")));
        ed_m_gir_var.setText(map.get("ed_m_gir_var"));
        ed_m_roundness.setText(map.get("ed_m_roundness"));
        ed_m_sefty.setText(map.get("ed_m_sefty"));
        sp_m_star.setSelection(Integer.parseInt(map.get("sp_m_star")));
        sp_m_lh.setSelection(Integer.parseInt(map.get("sp_m_lh")));
    }

    /**
     * True once the manual dialog has been closed or submitted, after which reopening restores the
     * stored state instead of fetching defaults.
     */
    boolean flag = false;


    /**
     * Builds a new manual dialog on every click, rebinding all manual fields to its views, then
     * fills them from stored state or server defaults.
     */
    public void manual_click(View v)
    {

        if (IConfiguration.checkinternet(this, this)) {
            IConfiguration.load_loader(this);
        manual_dialog = new Dialog(MainActivity.this);
        manual_dialog.setContentView(R.layout.manual_design);
        manual_dialog.setTitle("Manual Parameters");
        manual_dialog.setCancelable(false);
        Button btnClose = manual_dialog.findViewById(R.id.btnClose);
        Button btnSubmit = manual_dialog.findViewById(R.id.btnSubmit);

        sp_manual_table = manual_dialog.findViewById(R.id.sp_manual_table);
        // Position 57 is only a starting value; restored state or a flag 4 reply may move it.
        sp_manual_table.setSelection(57);
        layout_manual_table = manual_dialog.findViewById(R.id.layout_manual_table);
        layout_manual_crown = manual_dialog.findViewById(R.id.layout_manual_crown);
        layout_manual_pavillion = manual_dialog.findViewById(R.id.layout_manual_pavillion);
        layout_manual_gridle = manual_dialog.findViewById(R.id.layout_manual_gridle);
        layout_manual_roundness = manual_dialog.findViewById(R.id.layout_manual_roundness);
        layout_manual_sefty = manual_dialog.findViewById(R.id.layout_manual_sefty);
        ed_m_tab_var = manual_dialog.findViewById(R.id.ed_m_tab_var);
        sp_manual_crown = manual_dialog.findViewById(R.id.sp_manual_crown);
        ed_m_cr_var = manual_dialog.findViewById(R.id.ed_m_cr_var);
        sp_manual_pavillion = manual_dialog.findViewById(R.id.sp_manual_pavillion);
        ed_m_pav_var = manual_dialog.findViewById(R.id.ed_m_pav_var);
        sp_manual_gridel = manual_dialog.findViewById(R.id.sp_manual_gridel);
        ed_m_gir_var = manual_dialog.findViewById(R.id.ed_m_gir_var);
        ed_m_roundness = manual_dialog.findViewById(R.id.ed_m_roundness);
        ed_m_sefty = manual_dialog.findViewById(R.id.ed_m_sefty);
        sp_m_star = manual_dialog.findViewById(R.id.sp_m_star);

        sp_m_lh = manual_dialog.findViewById(R.id.sp_m_lh);

        // The first opening fetches defaults with tag "4"; later openings show what was last
        // entered.
        if(flag)
        {
            setData();
        }
        else {
            load_defaultsettings_manual();
        }


        // Closing keeps the entered values for the next opening.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manual_dialog.dismiss();
                addData();
                flag = true;

            }
        });
        // Stores the state before submitting, so a failed validation still keeps what was entered
        // for the next opening.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addData();
                flag = true;
                submit_Manual();
            }
        });
        manual_dialog.show();
            // Dismisses the shared loader right after showing the dialog; the flag 4 reply, if
            // any, dismisses it again.
            IConfiguration.progress.dismiss();
    }
    }

    /**
     * Save button handler: with no rid the name dialog opens first, otherwise the current report
     * is updated at once.
     */
    public void save_click(View view) {
        if (IConfiguration.checkinternet(this, this)) {
            if (rid.equals("")) {
                Log.d("SAVE_CLIEKC","rid null");
                save();
            } else {

                Log.d("SAVE_CLIEKC","rid not null");

                submit_save();
            }
        }
    }

    /**
     * 1 when the save dialog's Share button was used; sent with the save request and cleared when
     * a share link is built.
     */
    int share_status = 0;
    /**
     * Builds the name dialog for a first save; Save and Share both call submit_save(), differing
     * only in share_status.
     */
    public void save() {
        save_dialog = new Dialog(MainActivity.this);
        save_dialog.setContentView(R.layout.save_design);
        save_dialog.setTitle("Save Report Name");
        save_dialog.setCancelable(false);

        Button btnClose = save_dialog.findViewById(R.id.btnClose);
        Button btnSubmit = save_dialog.findViewById(R.id.btnSubmit);
        Button btnShare = save_dialog.findViewById(R.id.btnShare);

        layout_save_name = save_dialog.findViewById(R.id.layout_save_name);
        ed_save_name = save_dialog.findViewById(R.id.ed_save_name);
        ed_save_remark = save_dialog.findViewById(R.id.ed_save_remark);


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_dialog.dismiss();

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_status = 0;
                submit_save();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_status = 1;
                submit_save();
                Log.d("TOAST","share");
            }
        });
        save_dialog.show();
    }


    /**
     * Same dialog as save(), but its buttons call submit_saveas(), so a new report is created even
     * when one is already open.
     */
    public void save_as(View view)
    {
        if (IConfiguration.checkinternet(this, this)) {
            save_dialog = new Dialog(MainActivity.this);
            save_dialog.setContentView(R.layout.save_design);
            save_dialog.setTitle("Save Report Name");
            save_dialog.setCancelable(false);

            Button btnClose = save_dialog.findViewById(R.id.btnClose);
            Button btnSubmit = save_dialog.findViewById(R.id.btnSubmit);
            Button btnShare = save_dialog.findViewById(R.id.btnShare);

            layout_save_name = save_dialog.findViewById(R.id.layout_save_name);
            ed_save_name = save_dialog.findViewById(R.id.ed_save_name);
            ed_save_remark = save_dialog.findViewById(R.id.ed_save_remark);


            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save_dialog.dismiss();

                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share_status = 0;
                    submit_saveas();
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share_status = 1;
                    submit_saveas();

                }
            });


            save_dialog.show();
        }
    }
    public void new_diamond(View view)
    {
        newStone();
    }
    /**
     * Locks the main boxes, their layouts and the lh and star spinners; nothing in this class
     * enables them again.
     */
    public void edittext_disable()
    {
        ed_dmmax.setEnabled(false);
        layout_dmmax.setEnabled(false);
        ed_dmmin.setEnabled(false);
        layout_dmmin.setEnabled(false);
        ed_tab.setEnabled(false);
        layout_table.setEnabled(false);
        ed_pav.setEnabled(false);
        layout_pavillion.setEnabled(false);
        ed_gir.setEnabled(false);
        layout_gridle.setEnabled(false);
        ed_cr.setEnabled(false);
        layout_crown.setEnabled(false);
        sp_lh.setEnabled(false);
        sp_star.setEnabled(false);
    }
}
