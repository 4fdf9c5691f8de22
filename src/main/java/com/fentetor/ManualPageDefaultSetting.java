/*
 * Lets the user view and change manual-page default settings. On create it fetches the saved
 * values for the stored user id and fills the text fields and dropdowns; a click handler checks
 * the fields and posts them back. Both requests go through NetworkClass with this activity as the
 * callback, and result() tells them apart by flag: the load is sent with "2" and the save with
 * "0". validate() copies the form into the str_ fields, so it must run before add_defaultsetting
 * builds its JSON. After a successful save the screen restarts and reloads the values from the
 * server.
 */
package com.fentetor;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualPageDefaultSetting extends AppCompatActivity implements NetworkInterface{

    String[] ar=null;
    Spinner  sp_lab,sp_lh,sp_star,sp_m_lh,sp_m_star;
    ArrayList<String> lab_list=null;

    String str_sp_lab,str_sp_cut;
    String str_lh,str_lh_text,str_star,str_star_text,str_m_lh,str_m_star,str_m_lh_text,str_m_star_text;
    String str_m_tab,str_m_cr,str_m_pav,str_m_gir;
    String str_m_tab_var,str_m_cr_var,str_m_pav_var,str_m_gir_var;
    String chk_veri_val,chk_ttg_val;
    EditText ed_m_tab_var,ed_m_cr_var,ed_m_pav_var,ed_m_gir_var,ed_sefty;
    EditText ed_m_sefty,ed_m_roundness;
    String str_sefty,str_m_sefty,str_m_roundness,userid;
    CheckBox chk_ttg,chk_veri;
    TextInputLayout layout_usersefty,layout_m_sefty,layout_manual_roundness;
    Spinner sp_manual_crown,sp_manual_gridel,sp_manual_pavillion,sp_manual_table;
    TextInputLayout layout_manual_crown,layout_manual_pavillion,layout_manual_table,layout_manual_gridle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call; otherwise every lookup below
        // returns null.
        setContentView(R.layout.activity_manual_page_default_setting);
        ed_m_tab_var=findViewById(R.id.ed_m_tab_var);
        ed_m_cr_var=findViewById(R.id.ed_m_cr_var);
        ed_m_pav_var=findViewById(R.id.ed_m_pav_var);
        ed_m_gir_var=findViewById(R.id.ed_m_gir_var);
        ed_m_roundness=findViewById(R.id.ed_m_roundness);
        ed_m_sefty=findViewById(R.id.ed_m_sefty);

        layout_m_sefty=findViewById(R.id.layout_m_sefty);
        layout_manual_roundness=findViewById(R.id.layout_manual_roundness);
        layout_manual_gridle=findViewById(R.id.layout_manual_gridle);
        layout_manual_pavillion=findViewById(R.id.layout_manual_pavillion);
        layout_manual_table=findViewById(R.id.layout_manual_table);
        layout_manual_crown=findViewById(R.id.layout_manual_crown);

        sp_m_lh=findViewById(R.id.sp_m_lh);
        // The drop-down width is given in raw pixels, so its physical size changes with screen
        // density.
        sp_m_lh.setDropDownWidth(200);
        sp_m_star=findViewById(R.id.sp_m_star);
        sp_m_star.setDropDownWidth(200);
        sp_manual_gridel=findViewById(R.id.sp_manual_gridel);
        sp_manual_gridel.setDropDownWidth(200);
        sp_manual_pavillion=findViewById(R.id.sp_manual_pavillion);
        sp_manual_pavillion.setDropDownWidth(200);
        sp_manual_crown=findViewById(R.id.sp_manual_crown);
        sp_manual_crown.setDropDownWidth(200);
        sp_manual_table=findViewById(R.id.sp_manual_table);
        sp_manual_table.setDropDownWidth(200);



        //---Back in Action Bar---
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The small tag makes the title render in a reduced text size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>Manual Page Settings</small>"));

        // userid falls back to "0" when SharedClass has none stored, and the requests are still
        // sent with that value. It is read even offline, as the form can be saved once the device
        // reconnects.
        userid=new SharedClass(this).getData("userid","0");
        // The saved values are fetched only when the check passes; otherwise the fields keep their
        // layout defaults.
        if (IConfiguration.checkinternet(this,this))
        {
            // The loader is shown before the request, and result() dismisses it when the reply
            // arrives.
            IConfiguration.load_loader(this);
            load_defaultsettings();

        }


    }

    /**
     * Builds {"userid": ...}, wraps it with convert under the key "details" and posts it to
     * defaultsettings_view.php. The flag "2" routes the reply to the loading branch of result(). A
     * JSON failure is only logged.
     */
    private void load_defaultsettings() {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userid",userid);
            Log.d("json_send",jsonObject.toString());
            String str_load_details= IConfiguration.convert("details",jsonObject.toString());
            NetworkClass object=new NetworkClass(this);
            object.execute("2",IConfiguration.ip+"defaultsettings_view.php",str_load_details);
        }
        catch (Exception ex)
        {
            Log.d("json_error",ex.toString());
        }
    }

    /**
     * Checks the fields in a fixed order: roundness, safety, table, crown, pavilion and girdle. It
     * stops at the first failure, shows the message on that field's layout, moves focus there and
     * returns false. Each field that passes has its error cleared, so old messages go away as the
     * user corrects them. The trimmed texts stay in the str_ fields for add_defaultsetting.
     */
    public boolean validate()
    {
        str_m_roundness=ed_m_roundness.getText().toString().trim();
        str_m_sefty=ed_m_sefty.getText().toString().trim();
        str_m_cr_var=ed_m_cr_var.getText().toString().trim();
        str_m_pav_var=ed_m_pav_var.getText().toString().trim();
        str_m_gir_var=ed_m_gir_var.getText().toString().trim();
        str_m_tab_var=ed_m_tab_var.getText().toString().trim();
        str_m_sefty=ed_m_sefty.getText().toString().trim();

        if (str_m_roundness.isEmpty())
        {
            layout_manual_roundness.setError("Please enter roundness.");
            ed_m_roundness.requestFocus();
            return false;
        }
        // Only values below 0 or above 3 are rejected, so both 0 and 3 pass.
        if (IConfiguration.convertstr(str_m_roundness)<0)
        {
            layout_manual_roundness.setError("Please enter value greater then 0.");
            ed_m_roundness.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_roundness)>3)
        {
            layout_manual_roundness.setError("Please enter value less then 3.");
            ed_m_roundness.requestFocus();
            return false;
        }


        // The roundness error is cleared only after all of its checks pass.
        layout_manual_roundness.setError(null);





        if (str_m_sefty.isEmpty())
        {
            layout_m_sefty.setError("Please enter sefty.");
            ed_m_sefty.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_sefty)<0)
        {
            layout_m_sefty.setError("Please enter value greater then 0.");
            ed_m_sefty.requestFocus();
            return false;
        }
        // The bounds are inclusive, so a safety of 0 or 100 passes.
        if (IConfiguration.convertstr(str_m_sefty)>100)
        {
            layout_m_sefty.setError("Please enter value less then 100.");
            ed_m_sefty.requestFocus();
            return false;
        }

        layout_m_sefty.setError(null);

        if (str_m_tab_var.isEmpty())
        {
            layout_manual_table.setError("Please enter table value.");
            ed_m_tab_var.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_tab_var)<0)
        {
            layout_manual_table.setError("Please enter value greater then 0.");
            ed_m_tab_var.requestFocus();
            return false;
        }
        // The table variation may be 0 to 0.4: 0.4 passes and 0.45 fails.
        if (IConfiguration.convertstr(str_m_tab_var)>0.4)
        {
            layout_manual_table.setError("Please enter value less then 0.4 .");
            ed_m_tab_var.requestFocus();
            return false;
        }

        layout_manual_table.setError(null);


        if (str_m_cr_var.isEmpty())
        {
            layout_manual_crown.setError("Please enter crown value.");
            ed_m_cr_var.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_cr_var)<0)
        {
            layout_manual_crown.setError("Please enter value greater then 0.");
            ed_m_cr_var.requestFocus();
            return false;
        }
        // The crown variation may be at most 0.2: 0.2 passes and 0.25 fails.
        if (IConfiguration.convertstr(str_m_cr_var)>0.2)
        {
            layout_manual_crown.setError("Please enter value less then 0.2.");
            ed_m_cr_var.requestFocus();
            return false;
        }

        layout_manual_crown.setError(null);


        if (str_m_pav_var.isEmpty())
        {
            layout_manual_pavillion.setError("Please enter pavillion value.");
            ed_m_pav_var.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_pav_var)<0)
        {
            layout_manual_pavillion.setError("Please enter value greater then 0.");
            ed_m_pav_var.requestFocus();
            return false;
        }
        // The pavilion variation has the tightest limit, 0.08: 0.08 passes and 0.09 fails.
        if (IConfiguration.convertstr(str_m_pav_var)>0.08)
        {
            layout_manual_pavillion.setError("Please enter value less then 0.08.");
            ed_m_pav_var.requestFocus();
            return false;
        }

        layout_manual_pavillion.setError(null);



        if (str_m_gir_var.isEmpty())
        {
            layout_manual_gridle.setError("Please enter gridle value.");
            ed_m_gir_var.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_gir_var)<0)
        {
            layout_manual_gridle.setError("Please enter value greater then 0.");
            ed_m_gir_var.requestFocus();
            return false;
        }
        // The girdle variation may be at most 0.2, the same limit as crown.
        if (IConfiguration.convertstr(str_m_gir_var)>0.2)
        {
            layout_manual_gridle.setError("Please enter value less then 0.2.");
            ed_m_gir_var.requestFocus();
            return false;
        }
        layout_manual_gridle.setError(null);




        if (str_m_sefty.isEmpty())
        {
            layout_m_sefty.setError("Please enter user sefty.");
            ed_m_sefty.requestFocus();
            return false;
        }
        if (IConfiguration.convertstr(str_m_sefty)<0)
        {
            layout_m_sefty.setError("Please enter value greater then 0.");
            ed_m_sefty.requestFocus();
            return false;
        }
        layout_m_sefty.setError(null);
        return true;
    }

    /**
     * Click handler for saving. It takes a View so it can be wired as a click callback. It does
     * nothing when offline or when validate() fails.
     */
    public void add_defaultsetting(View view) {

        if (IConfiguration.checkinternet(this,this))
        {
            if(validate()==false)
            {
                return;
            }
            else
            {
                // These value arrays are read by the spinner's selected position, so each must
                // list its entries in the same order as that spinner.
                String[] str_in_lo = this.getResources().getStringArray(R.array.lohalf_array_value);
                String[] str_in_star = this.getResources().getStringArray(R.array.star_array_value);

                try {
                    // If the position falls outside the value array, for example -1 with no
                    // selection or an array shorter than the spinner list, the catch below sets
                    // both codes to "0".
                    str_m_lh = str_in_lo[sp_m_lh.getSelectedItemPosition()];
                    str_m_star = str_in_star[sp_m_star.getSelectedItemPosition()];
                }
                catch (Exception ex)
                {
                    str_m_lh ="0";
                    str_m_star ="0";
                }
                // The JSON carries these displayed labels, not the codes looked up above.
                str_m_lh_text=sp_m_lh.getSelectedItem().toString();
                str_m_star_text=sp_m_star.getSelectedItem().toString();



                // The four dimension dropdowns send their displayed text exactly as shown.
                str_m_tab=sp_manual_table.getSelectedItem().toString();
                str_m_cr=sp_manual_crown.getSelectedItem().toString();
                str_m_pav=sp_manual_pavillion.getSelectedItem().toString();
                str_m_gir=sp_manual_gridel.getSelectedItem().toString();

                try
                {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("manual_cr",str_m_cr);
                    jsonObject.put("manual_pav",str_m_pav);
                    jsonObject.put("manual_gir",str_m_gir);
                    jsonObject.put("manual_tab",str_m_tab);

                    jsonObject.put("manual_cr_vari",str_m_cr_var);
                    jsonObject.put("manual_pav_vari",str_m_pav_var);
                    jsonObject.put("manual_gir_vari",str_m_gir_var);
                    jsonObject.put("manual_tab_vari",str_m_tab_var);

                    jsonObject.put("manual_lh_text",str_m_lh_text);
                    jsonObject.put("manual_star_text",str_m_star_text);
                    jsonObject.put("manual_roundness",str_m_roundness);
                    jsonObject.put("manual_sefty",str_m_sefty);
                    jsonObject.put("userid",userid);

                    // The payload is wrapped under "details", the same key the load request uses.
                    String str_manual_setting= IConfiguration.convert("details",jsonObject.toString());
                    NetworkClass object=new NetworkClass(this);
                    // The loader appears just before sending, so the catch below can dismiss it if
                    // building the request fails.
                    IConfiguration.load_loader(this);
                    object.execute("0",IConfiguration.ip+"manualpagedefaultsetting.php",str_manual_setting);

                }
                catch (Exception ex)
                {
                    // No request was sent, so result() will never run; the loader must be closed
                    // here.
                    IConfiguration.progress.dismiss();

                    Log.d("json_error",ex.toString());
                }
            }
        }



    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    /**
     * Handles both requests. The loader is dismissed first whatever the flag, and the reply is
     * processed only when the connection check passes.
     */
    @Override
    public void result(String output, int resultflag) {
        IConfiguration.progress.dismiss();
        if (IConfiguration.checkinternet(this,this))
        {
            if (resultflag==0)
            {
                try {
                    JSONObject jsonObject=new JSONObject(output);
                    // A missing "status" key throws and lands in the catch, which shows the same
                    // "Try Again." toast.
                    if (jsonObject.getString("status").equals("success"))
                    {
                        // Finishing and then starting the same intent creates a new screen, whose
                        // onCreate fetches the values just saved.
                        finish();
                        startActivity(getIntent());
                        // Records the change in IConfiguration.defaultsettings_status, where other
                        // code can read it.
                        IConfiguration.defaultsettings_status="changed";
                    }
                    else
                    {
                        Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                }
            }

            if (resultflag==2)
            {
                Log.d("load_Setting",output);
                try {
                    // The reply must be a JSON array. Each element overwrites the same fields, so
                    // with several rows the last one wins, and an empty array leaves the form
                    // untouched.
                    JSONArray jsonArray=new JSONArray(output);
                    for (int i=0;i< jsonArray.length(); i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        ed_m_tab_var.setText(jsonObject.getString("nm_ManualTableVariation"));
                        ed_m_pav_var.setText(jsonObject.getString("nm_ManualPavillionVariation"));
                        ed_m_gir_var.setText(jsonObject.getString("nm_ManualGridleVariation"));
                        ed_m_cr_var.setText(jsonObject.getString("nm_ManualCrownVariation"));
                        ed_m_sefty.setText(jsonObject.getString("nm_ManualSefty"));
                        ed_m_roundness.setText(jsonObject.getString("nm_ManualRoundness"));

                        // Matches the server value to a dropdown entry by text. A table value of
                        // "55" is tried as "055.0" and as "55.0". The loop does not stop, so the
                        // last matching index wins, and with no match the selection stays as it
                        // was.
                        String[] str_manualtable = this.getResources().getStringArray(R.array.manual_table);
                        for (int n = 0; n < str_manualtable.length; n++) {
                            if (str_manualtable[n].equals("0"+jsonObject.getString("nm_ManualTable")+".0") || str_manualtable[n].equals((jsonObject.getString("nm_ManualTable")+".0")))
                            {
                                sp_manual_table.setSelection(n);
                            }
                        }

                        String[] str_manualcrown = this.getResources().getStringArray(R.array.manual_crown);
                        for (int n = 0; n < str_manualcrown.length; n++) {
                            // A crown value of "34" matches an entry "34" or "34.0".
                            if (str_manualcrown[n].equals((jsonObject.getString("nm_ManualCrown")))  || str_manualcrown[n].equals((jsonObject.getString("nm_ManualCrown")+".0")))
                            {
                                sp_manual_crown.setSelection(n);
                            }
                        }

                        String[] str_manualgridle = this.getResources().getStringArray(R.array.manual_gridel);
                        for (int n = 0; n < str_manualgridle.length; n++) {
                            // Girdle allows four spellings: "3" matches "3", "3.0", "03.0" or
                            // "03".
                            if (str_manualgridle[n].equals((jsonObject.getString("nm_ManualGridle")))  || str_manualgridle[n].equals(jsonObject.getString("nm_ManualGridle")+".0") || str_manualgridle[n].equals("0"+jsonObject.getString("nm_ManualGridle")+".0") || str_manualgridle[n].equals("0"+jsonObject.getString("nm_ManualGridle")))
                            {
                                sp_manual_gridel.setSelection(n);
                            }
                        }

                        String[] str_manualpavillion = this.getResources().getStringArray(R.array.manual_pavillion);
                        for (int n = 0; n < str_manualpavillion.length; n++) {
                            if (str_manualpavillion[n].equals((jsonObject.getString("nm_ManualPavillion")))  || str_manualpavillion[n].equals((jsonObject.getString("nm_ManualPavillion")+".0")))
                            {
                                sp_manual_pavillion.setSelection(n);
                            }
                        }

                        String[] str_starsystem = this.getResources().getStringArray(R.array.star_array);
                        for (int n = 0; n < str_starsystem.length; n++) {
                            // Star and LH match only the value with ".0" appended, for example "2"
                            // becomes "2.0". They are compared against the display arrays, not the
                            // value arrays used when saving.
                            if (str_starsystem[n].equals((jsonObject.getString("nm_ManualStar")+".0")))
                            {
                                sp_m_star.setSelection(n);
                            }
                        }

                        String[] str_loHalf = this.getResources().getStringArray(R.array.lohalf_array);
                        for (int n = 0; n < str_loHalf.length; n++) {
                            if (str_loHalf[n].equals((jsonObject.getString("nm_ManualLH")+".0")))
                            {
                                sp_m_lh.setSelection(n);
                            }
                        }

                        // Places each cursor at the end of the filled text.
                        ed_m_tab_var.setSelection(ed_m_tab_var.getText().length());
                        ed_m_cr_var.setSelection(ed_m_cr_var.getText().length());
                        ed_m_pav_var.setSelection(ed_m_pav_var.getText().length());
                        ed_m_gir_var.setSelection(ed_m_gir_var.getText().length());
                        ed_m_roundness.setSelection(ed_m_roundness.getText().length());
                        ed_m_sefty.setSelection(ed_m_sefty.getText().length());

                    }

                }
                catch (Exception ex)
                {
                    // A missing key or a reply that is not an array stops the filling partway,
                    // leaving the fields set before it in place.
                    Log.d("json_error",ex.toString());
                }
            }
        }
    }
}
