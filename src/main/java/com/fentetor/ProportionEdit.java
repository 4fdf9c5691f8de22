/*
 * Loads one saved proportion record by its pid, shows it in spinners and text fields, checks the
 * edits and posts them back. onCreate sends pid to proportion_edit.php with request tag "0", and
 * result with flag 0 maps each returned number to a spinner position and fills the text fields.
 * update_proportion runs validate, which copies every widget into the str_ fields, and then sends
 * those fields with tag "1" to proportion_update.php. result with flag 1 reads the returned
 * status. Leaving by back, by up or by a successful save each starts ProportionView and finishes
 * this screen.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProportionEdit extends AppCompatActivity implements NetworkInterface {
    Spinner sp_pro_table_start,sp_pro_table_end,sp_pro_crown_start,sp_pro_crown_end,sp_pro_pav_start,sp_pro_pav_end,
            sp_pro_gridle_start,sp_pro_gridle_end,sp_pro_star_start,sp_pro_star_end,sp_pro_lh_start,sp_pro_lh_end,sp_pro_cut,sp_pro_lab;
    EditText ed_pro_name,ed_pro_table_variation,ed_pro_crown_variation,ed_pro_pav_variation,ed_pro_gridle_variation,ed_pro_roundness;
    /**
     * validate is the only place these are written, and update_proportion reads them right after
     * it returns, so they hold the form as it was when save was last tapped.
     */
    String str_pro_table_start_range,str_pro_table_end_range,str_pro_table_variation,str_pro_crown_start_range,str_pro_crown_end_range,str_pro_crown_variation,str_pro_pav_start_range,str_pro_pav_end_range,str_pro_pav_variation,
            str_pro_gridle_start_range,str_pro_gridle_end_range,str_pro_gridle_variation,str_pro_star_start_range,str_pro_star_end_range,str_pro_star_variation,
            str_pro_lh_start_range,str_pro_lh_end_range,str_pro_lh_variation,str_pro_cut,str_pro_lab,str_pro_roundness,str_pro_name,str_pid;
    JSONArray arr = new JSONArray();
    TextInputLayout layout_pro_table_start_range,layout_pro_table_end_range,layout_pro_table_variation,layout_pro_crown_start_range,layout_pro_crown_end_range,
            layout_pro_crown_variation,layout_pro_pav_start_range,layout_pro_pav_end_range,layout_pro_pav_variation,
            layout_pro_gridle_start_range,layout_pro_gridle_end_range,layout_pro_gridle_variation,layout_pro_star_start_range,layout_pro_star_end_range,layout_pro_star_variation,
            layout_pro_lh_start_range,layout_pro_lh_end_range,layout_pro_lh_variation,layout_pro_name,layout_pro_roundness;
    /**
     * pid comes from the launching intent and identifies the record both when loading and when
     * saving.
     */
    String userid,pid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proportion_edit);
        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so this screen has to be started with an Intent
        // that carries extras, normally including "pid".
        pid = extras.getString("pid");
        SharedClass sh=new SharedClass(ProportionEdit.this);
        userid = sh.getData("userid","0");
        ed_pro_name=(EditText)findViewById(R.id.ed_pro_name);
        // At this point the field holds only the layout's own text, because the server values
        // arrive later in result; the cursor goes to the end of that text.
        ed_pro_name.setSelection(ed_pro_name.length());
        sp_pro_table_start=(Spinner)findViewById(R.id.sp_pro_table_start);
        sp_pro_table_end=(Spinner)findViewById(R.id.sp_pro_table_end);
        ed_pro_table_variation=(EditText) findViewById(R.id.ed_pro_table_variation);
        sp_pro_crown_start=(Spinner)findViewById(R.id.sp_pro_crown_start);
        sp_pro_crown_end = (Spinner) findViewById(R.id.sp_pro_crown_end);
        ed_pro_crown_variation=(EditText) findViewById(R.id.ed_pro_crown_variation);
        sp_pro_pav_start = (Spinner) findViewById(R.id.sp_pro_pav_start);
        sp_pro_pav_end=(Spinner)findViewById(R.id.sp_pro_pav_end);
        ed_pro_pav_variation=(EditText)findViewById(R.id.ed_pro_pav_variation);
        sp_pro_gridle_start=(Spinner)findViewById(R.id.sp_pro_gridle_start);
        sp_pro_gridle_end=(Spinner)findViewById(R.id.sp_pro_gridle_end);
        ed_pro_gridle_variation=(EditText)findViewById(R.id.ed_pro_gridle_variation);
        sp_pro_star_start = (Spinner) findViewById(R.id.sp_pro_star_start);
        sp_pro_star_end = (Spinner) findViewById(R.id.sp_pro_star_end);
        sp_pro_lh_start=(Spinner)findViewById(R.id.sp_pro_lh_start);
        sp_pro_lh_end=(Spinner)findViewById(R.id.sp_pro_lh_end);
        ed_pro_roundness=(EditText)findViewById(R.id.ed_pro_roundness);
        layout_pro_table_variation=(TextInputLayout)findViewById(R.id.layout_pro_table_variation);
        layout_pro_crown_variation=(TextInputLayout)findViewById(R.id.layout_pro_crown_variation);
        layout_pro_pav_variation=(TextInputLayout)findViewById(R.id.layout_pro_pav_variation);
        layout_pro_gridle_variation=(TextInputLayout)findViewById(R.id.layout_pro_gridle_variation);
        layout_pro_name=(TextInputLayout)findViewById(R.id.layout_pro_name);
        layout_pro_roundness=(TextInputLayout)findViewById(R.id.layout_pro_roundness);
        sp_pro_cut=(Spinner)findViewById(R.id.sp_pro_cut);
        sp_pro_lab=(Spinner)findViewById(R.id.sp_pro_lab);
        if (IConfiguration.checkinternet(ProportionEdit.this, this))
        {
            IConfiguration.load_loader(ProportionEdit.this);
            try {
                JSONObject json = new JSONObject();
                // Only pid is sent to load the record; userid is added only when saving.
                json.put("pid",pid);
                Log.d("json_send", json.toString());
                String jsonString = IConfiguration.convert("details", json.toString());
                NetworkClass nc = new NetworkClass(ProportionEdit.this);
                // Tag "0" is the value result checks as flag to fill the form from this reply.
                nc.execute("0", IConfiguration.ip + "proportion_edit.php", jsonString);
            } catch (Exception e) {
                Log.d("json_error", e.toString());
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The <small> tag renders the title text in a smaller size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+"Proportion Change"+"</small>"));
    }

    @Override
    public void onBackPressed() {
        // Back opens a new ProportionView instead of relying on whatever lies under this screen,
        // then finishes this one; onSupportNavigateUp does the same.
        Intent i = new Intent(ProportionEdit.this,ProportionView.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent i = new Intent(ProportionEdit.this,ProportionView.class);
        startActivity(i);
        finish();
        return true;
    }

    @Override
    public void result(String result, int flag)
    {
        // Dismissed before the connectivity check, so the progress closes on every reply, even
        // when nothing else below runs.
        IConfiguration.progress.dismiss();
        if (IConfiguration.checkinternet(ProportionEdit.this, this)) {
            Log.d("retuen",result);
            try {
                // The two flag tests are separate ifs, but flag is a single int, so at most one of
                // the two blocks runs.
                if(flag==1)
                {
                    JSONObject json = new JSONObject(result);
                    String s = json.getString("status");
                    // Only "success" leaves the screen and records "changed" in the shared
                    // IConfiguration.proportion_status. "fail" asks the user to try again and any
                    // other status shows the later message; both keep the form as entered.
                    if(s.equals("success")){
                        Intent i = new Intent(ProportionEdit.this,ProportionView.class);
                        startActivity(i);
                        IConfiguration.proportion_status="changed";
                        finish();
               }
               else if(s.equals("fail"))
               {
                     Toast.makeText(ProportionEdit.this,"Try Again.",Toast.LENGTH_SHORT).show();
               }
                    else {
                        Toast.makeText(ProportionEdit.this,"Please try after some time.",Toast.LENGTH_SHORT).show();
                    }
                }
                if(flag==0) {
                    // The reply is read as an array and each object in it overwrites the whole
                    // form. With several objects the last one shows, and an empty array leaves the
                    // form as laid out.
                    JSONArray jArr = new JSONArray(result);
                    for (int i = 0; i < jArr.length(); i++)
                    {
                        JSONObject details = jArr.getJSONObject(i);
                        // Name and roundness are copied as text, unlike the ranges, which become
                        // spinner positions.
                        ed_pro_name.setText(details.getString("sz_Name"));
                        ed_pro_roundness.setText(details.getString("nm_Roundness"));
                        // Table positions come from the whole part of the value minus 1: 57.4
                        // gives 56. This lands on the right entry only if the table entries start
                        // at 1 in steps of 1.
                        double s_tab = IConfiguration.convertstr(details.getString("nm_TableStartRange"));
                        int s_table_val = (int) s_tab;
                        sp_pro_table_start.setSelection(s_table_val - 1);
                        double e_tab = IConfiguration.convertstr(details.getString("nm_TableEndRange"));
                        int e_table_val = (int) e_tab;
                        sp_pro_table_end.setSelection(e_table_val - 1);
                        ed_pro_table_variation.setText(details.getString("nm_TableVariation"));
                        double s_crw = IConfiguration.convertstr(details.getString("nm_CrownStartRange"));
                        // Crown positions count 0.5 steps from 25: 34.5 gives (34.5 - 25) / 0.5 =
                        // 19. Halves are exact in binary, so truncating is enough here, and a
                        // value between steps, such as 34.7, falls to the step below, 19.
                        int s_crw_val = (int) ((s_crw - 25) / 0.5);
                        sp_pro_crown_start.setSelection(s_crw_val);
                        double e_crw = IConfiguration.convertstr(details.getString("nm_CrownEndRange"));
                        int e_crw_val = (int) ((e_crw - 25) / 0.5);
                        sp_pro_crown_end.setSelection(e_crw_val);
                        ed_pro_crown_variation.setText(details.getString("nm_CrownVariation"));
                        double s_pav = IConfiguration.convertstr(details.getString("nm_PavillionStartRange"));
                        // The pavilion index assumes entries start at 30 and step by 0.2. For
                        // example, 32.0 gives 10. It is rounded, as 0.2 steps are inexact in
                        // binary and truncating put 40.8 on 40.6.
                        int s_pav_val = (int) Math.round((s_pav - 30) / 0.2);
                        sp_pro_pav_start.setSelection(s_pav_val);
                        double e_pav = IConfiguration.convertstr(details.getString("nm_PavillionEndRange"));
                        // Uses the same rounded formula as the start value; 40.8 gives 54.
                        int e_pav_val = (int) Math.round((e_pav - 30) / 0.2);
                        sp_pro_pav_end.setSelection(e_pav_val);
                        ed_pro_pav_variation.setText(details.getString("nm_PavillionVariation"));
                        double s_gir = IConfiguration.convertstr(details.getString("nm_GirdleStartRange"));
                        // Girdle positions count 0.5 steps from 1: 3.5 gives 5, and 3.7 also gives
                        // 5 because the cast drops the 0.4.
                        int s_gir_val = (int) ((s_gir - 1) / 0.5);
                        sp_pro_gridle_start.setSelection(s_gir_val);
                        double e_gir = IConfiguration.convertstr(details.getString("nm_GirdleEndRange"));
                        int e_gir_val = (int) ((e_gir - 1) / 0.5);
                        sp_pro_gridle_end.setSelection(e_gir_val);
                        ed_pro_gridle_variation.setText(details.getString("nm_GirdleVariation"));
                        double s_star = IConfiguration.convertstr(details.getString("nm_StarStartRange"));
                        // Star positions count 5-unit steps from 30: 50 gives 4, and 52 also gives
                        // 4 because the cast drops the 0.4.
                        int s_star_val = (int) ((s_star - 30) / 5);
                        sp_pro_star_start.setSelection(s_star_val);
                        double e_star = IConfiguration.convertstr(details.getString("nm_StarEndRange"));
                        int e_star_val = (int) ((e_star - 30) / 5);
                        sp_pro_star_end.setSelection(e_star_val);
                        double s_lh = IConfiguration.convertstr(details.getString("nm_LowerHalfStartRange"));
                        // Lower-half positions count 5-unit steps from 20: 80 gives 12.
                        int s_lh_val = (int) ((s_lh - 20) / 5);
                        sp_pro_lh_start.setSelection(s_lh_val);
                        double e_lh = IConfiguration.convertstr(details.getString("nm_LowerHalfEndRange"));
                        int e_lh_val = (int) ((e_lh - 20) / 5);
                        sp_pro_lh_end.setSelection(e_lh_val);
                        // Both codes are trimmed before comparing, so a value padded with spaces
                        // still matches.
                        String lab = details.getString("sz_CrtificateType").trim();
                        String cut = details.getString("sz_Cut").trim();
                        // Any certificate type other than GIA or IGI, including an empty one,
                        // selects the third entry.
                        if (lab.equals("GIA")) {
                            sp_pro_lab.setSelection(0);
                        } else if (lab.equals("IGI")) {
                            sp_pro_lab.setSelection(1);
                        } else {
                            sp_pro_lab.setSelection(2);
                        }
                        // EX, VG and GD take the first three positions, and every other cut string
                        // selects the fourth.
                        if (cut.equals("EX")) {
                            sp_pro_cut.setSelection(0);
                        } else if (cut.equals("VG")) {
                            sp_pro_cut.setSelection(1);
                        } else if (cut.equals("GD")) {
                            sp_pro_cut.setSelection(2);
                        } else {
                            sp_pro_cut.setSelection(3);
                        }
                    }
                }
                } catch (Exception e) {
                // Any parse or missing-key error stops here. For flag 0, fields set before the
                // failing key keep their new values and the rest stay as they were.
                Log.d("json_error", e.toString());
            }
        }
    }

    public void update_proportion(View view) {
        if (IConfiguration.checkinternet(ProportionEdit.this, this)) {
            // When validate fails, nothing is sent and no progress is shown; the errors it set
            // stay on the fields.
            if(validate()){
            Log.d("JSONDATA", "IN");
            // The progress is shown before the try so that the catch can dismiss it when building
            // the request fails and no reply will come to close it.
            IConfiguration.load_loader(ProportionEdit.this);
            try {
                JSONObject json = new JSONObject();
                json.put("pid",pid);
                json.put("str_pro_name", str_pro_name);
                json.put("str_pro_table_start_range", str_pro_table_start_range);
                json.put("str_pro_table_end_range", str_pro_table_end_range);
                json.put("str_pro_table_variation", str_pro_table_variation);
                json.put("str_pro_crown_start_range", str_pro_crown_start_range);
                json.put("str_pro_crown_end_range", str_pro_crown_end_range);
                json.put("str_pro_crown_variation", str_pro_crown_variation);
                json.put("str_pro_pav_start_range", str_pro_pav_start_range);
                json.put("str_pro_pav_end_range", str_pro_pav_end_range);
                json.put("str_pro_pav_variation", str_pro_pav_variation);
                json.put("str_pro_gridle_start_range", str_pro_gridle_start_range);
                json.put("str_pro_gridle_end_range", str_pro_gridle_end_range);
                json.put("str_pro_gridle_variation", str_pro_gridle_variation);
                json.put("str_pro_star_start_range", str_pro_star_start_range);
                json.put("str_pro_star_end_range", str_pro_star_end_range);
                json.put("str_pro_star_variation", str_pro_star_variation);
                json.put("str_pro_lh_start_range", str_pro_lh_start_range);
                json.put("str_pro_lh_end_range", str_pro_lh_end_range);
                json.put("str_pro_lh_variation", str_pro_lh_variation);
                json.put("str_pro_cut", str_pro_cut);
                json.put("str_pro_lab", str_pro_lab);
                json.put("str_pro_roundness", str_pro_roundness);
                json.put("userid", userid);
                Log.d("json_send", json.toString());
                // The update travels under the key "proportion_details", where loading used
                // "details".
                String jsonString = IConfiguration.convert("proportion_details", json.toString());
                NetworkClass nc = new NetworkClass(ProportionEdit.this);
                // Tag "1" is the value result checks as flag to read the save status.
                nc.execute("1", IConfiguration.ip + "proportion_update.php", jsonString);
            } catch (Exception e) {
                IConfiguration.progress.dismiss();
            }
        }
    }
    }

    public boolean validate()
    {
        // Every widget is read into the str_ fields before any check, because update_proportion
        // sends those fields, not the widgets. Spinner values go as their displayed text, and text
        // fields are trimmed.
        str_pro_table_start_range =  sp_pro_table_start.getSelectedItem().toString();
        str_pro_table_end_range =  sp_pro_table_end.getSelectedItem().toString();
        str_pro_table_variation = ed_pro_table_variation.getText().toString().trim();
        str_pro_crown_start_range = sp_pro_crown_start.getSelectedItem().toString();
        str_pro_crown_end_range = sp_pro_crown_end.getSelectedItem().toString();
        str_pro_crown_variation = ed_pro_crown_variation.getText().toString().trim();
        str_pro_pav_start_range = sp_pro_pav_start.getSelectedItem().toString();
        str_pro_pav_end_range = sp_pro_pav_end.getSelectedItem().toString();
        str_pro_pav_variation = ed_pro_pav_variation.getText().toString().trim();
        str_pro_gridle_start_range = sp_pro_gridle_start.getSelectedItem().toString();
        str_pro_gridle_end_range = sp_pro_gridle_end.getSelectedItem().toString();
        str_pro_gridle_variation = ed_pro_gridle_variation.getText().toString().trim();
        str_pro_star_start_range = sp_pro_star_start.getSelectedItem().toString();
        str_pro_star_end_range = sp_pro_star_end.getSelectedItem().toString();
        str_pro_lh_start_range = sp_pro_lh_start.getSelectedItem().toString();
        str_pro_lh_end_range = sp_pro_lh_end.getSelectedItem().toString();
        str_pro_name=ed_pro_name.getText().toString().trim();
        str_pro_roundness=ed_pro_roundness.getText().toString().trim();
        str_pro_cut=sp_pro_cut.getSelectedItem().toString();
        str_pro_lab=sp_pro_lab.getSelectedItem().toString();
        // res turns true at the first invalid field; only that field gets focus
        boolean res=false;
        // Each variation check accepts values from 0 up to its limit, both ends included; for
        // table, 0.4 passes and 0.41 fails. An empty field is reported before any number is read.
        if (str_pro_table_variation.isEmpty()) {
            res = true;
            layout_pro_table_variation.setError("Enter table variation value.");
            ed_pro_table_variation.requestFocus();
        }
        else if(IConfiguration.convertstr(str_pro_table_variation)<0.0)
        {
            res = true;
            layout_pro_table_variation.setError("Enter value between 0 to 0.4");
            ed_pro_table_variation.requestFocus();
        }
        else if(IConfiguration.convertstr(str_pro_table_variation)>0.4)
        {
            res = true;
            layout_pro_table_variation.setError("Enter value between 0 to 0.4");
            ed_pro_table_variation.requestFocus();
        }
        else {
            // Every checked field either sets or clears its error on each call, so a message from
            // an earlier tap disappears once that field is fixed.
            layout_pro_table_variation.setError(null);
        }
        if (str_pro_crown_variation.isEmpty()) {
            layout_pro_crown_variation.setError("Enter crown variation value.");
            // res is tested before it is set to true, which is why, in each of these blocks, the
            // focus request comes before the assignment.
            if(res!=true)
                ed_pro_crown_variation.requestFocus();
            res = true;
        }
        else if(IConfiguration.convertstr(str_pro_crown_variation)<0.0)
        {
            layout_pro_crown_variation.setError("Enter value between 0 to 0.2");
            if(res!=true)
                ed_pro_crown_variation.requestFocus();
            res = true;
        }
        else if(IConfiguration.convertstr(str_pro_crown_variation)>0.2)
        {
            layout_pro_crown_variation.setError("Enter value between 0 to 0.2");
            if(res!=true)
                ed_pro_crown_variation.requestFocus();
            res = true;
        }
        else {
            layout_pro_crown_variation.setError(null);
        }
        // Pavilion variation has the tightest limit, 0.08: 0.08 passes and 0.09 fails.
        if (str_pro_pav_variation.isEmpty()) {
            layout_pro_pav_variation.setError("Enter pav variation value.");
            if(res!=true)
                ed_pro_pav_variation.requestFocus();
            res = true;
        }
        else if(IConfiguration.convertstr(str_pro_pav_variation)<0.0)
        {
            layout_pro_pav_variation.setError("Enter value between 0 to 0.08");
            if(res!=true)
                ed_pro_pav_variation.requestFocus();
            res = true;
        }
        else if(IConfiguration.convertstr(str_pro_pav_variation)>0.08)
        {
            layout_pro_pav_variation.setError("Enter value between 0 to 0.08");
            if(res!=true)
                ed_pro_pav_variation.requestFocus();
            res = true;
        }
        else {
            layout_pro_pav_variation.setError(null);
        }
        if (str_pro_gridle_variation.isEmpty()) {
            layout_pro_gridle_variation.setError("Enter gridle variation value.");
            if(res!=true)
                ed_pro_gridle_variation.requestFocus();
            res = true;
        }
        else if(IConfiguration.convertstr(str_pro_gridle_variation)<0.0)
        {
            layout_pro_gridle_variation.setError("Enter value between 0 to 0.2");
            if(res!=true)
                ed_pro_gridle_variation.requestFocus();
            res = true;
        }
        else if(IConfiguration.convertstr(str_pro_gridle_variation)>0.2)
        {
            layout_pro_gridle_variation.setError("Enter value between 0 to 0.2");
            if(res!=true)
                ed_pro_gridle_variation.requestFocus();
            res = true;
        }
        else {
            layout_pro_gridle_variation.setError(null);
        }
        // Name has only an emptiness check; any non-blank text passes.
        if(str_pro_name.isEmpty()){
            layout_pro_name.setError("Enter proportion name.");
            if(res!=true)
                ed_pro_name.requestFocus();
            res=true;
        }
        else {
            layout_pro_name.setError(null);
        }
        // The roundness ceiling depends on the selected cut: EX allows up to 0.8 and VG up to
        // 1.15, both inclusive, while GD and every other cut accept any non-empty value. For
        // example, 1.0 passes under VG but fails under EX.
        if(str_pro_roundness.isEmpty()){
            layout_pro_roundness.setError("Enter roundness.");
            if(res!=true)
                ed_pro_roundness.requestFocus();
            res=true;
        }
        else if(str_pro_cut.equals("EX")){
            if(IConfiguration.convertstr(str_pro_roundness)>0.8){
                layout_pro_roundness.setError("Enter roundness less then 0.8");
                if(res!=true)
                    ed_pro_roundness.requestFocus();
                res=true;
            }
            else {
                layout_pro_roundness.setError(null);
            }
        }
        else if(str_pro_cut.equals("VG")){
            if(IConfiguration.convertstr(str_pro_roundness)>1.15){
                layout_pro_roundness.setError("Enter roundness less then 1.15");
                if(res!=true)
                    ed_pro_roundness.requestFocus();
                res=true;
            }
            else {
                layout_pro_roundness.setError(null);
            }
        }
        else {
            layout_pro_roundness.setError(null);
        }
        // res records whether any check failed, so the result is its opposite: true only when
        // every checked field passed.
        if(res!=true)
        {
            return true;
        }
        else {
            return false;
        }

        }
    }
