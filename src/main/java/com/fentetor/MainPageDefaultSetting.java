/*
 * Loads a user's saved main-page defaults from the server into a form, and posts the edited form
 * back. When online, onCreate shows a loader and starts two requests through NetworkClass. Tag "1"
 * fetches lab names and tag "2" fetches the stored settings. add_defaultsetting validates the form
 * and saves it as tag "0". Every reply comes back through result, keyed by the tag given as the
 * first execute argument. The tag 2 handler reads lab_list, which only the tag 1 handler builds,
 * so the stored lab can only be matched after the lab list has been shown.
 */
package com.fentetor;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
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

public class MainPageDefaultSetting extends AppCompatActivity implements NetworkInterface {

    String userid ;
    TextInputLayout layout_usersefty;
    EditText ed_sefty;
    Spinner sp_star,sp_lh,sp_lab;
    String str_sefty,str_star,str_lh,str_sp_lab,str_star_text,str_lh_text;
    CheckBox chk_ttg,chk_veri;
    String chk_ttg_val,chk_veri_val;
    /**
     * ar holds the fixed lab_cut_array entries. lab_list holds those entries followed by the
     * server's lab names, and its index order is the sp_lab adapter's position order.
     */
    String ar[]=null;
    ArrayList<String> lab_list=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page_default_setting);
        ed_sefty=findViewById(R.id.ed_sefty);
        layout_usersefty=findViewById(R.id.layout_usersefty);
        sp_star=findViewById(R.id.sp_star);
        sp_star.setDropDownWidth(200);
        sp_lh=findViewById(R.id.sp_lh);
        sp_lh.setDropDownWidth(200);
        sp_lab=findViewById(R.id.sp_lab);
        chk_ttg=findViewById(R.id.chk_ttg);
        chk_veri=findViewById(R.id.chk_veri);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Main Page Settings</small>"));
        SharedClass sh=new SharedClass(this);
        // Falls back to "0" when no userid has been stored. It is read even offline, as the form
        // can be saved once the device reconnects.
        userid=sh.getData("userid","0");
        if(IConfiguration.checkinternet(MainPageDefaultSetting.this,this)) {
            IConfiguration.load_loader(this);
            load_labdetails();
            load_defaultsettings();
        }
    }

    /**
     * Sends {"userid": ...}, passed through IConfiguration.convert under the name "details", with
     * tag "1". A JSON build failure is only logged, so no lab request goes out.
     */
    private void load_labdetails() {
        try {
            JSONObject json = new JSONObject();
            json.put("userid",userid);
            Log.d("json_send", json.toString());
            String entitydata = IConfiguration.convert("details", json.toString());
            new NetworkClass(MainPageDefaultSetting.this).execute("1", IConfiguration.ip+"proportion_view.php",entitydata);

        }
        catch(Exception e)
        {
            Log.d("json_error", e.toString());
        }
    }
    /**
     * Same request shape as load_labdetails, but to the settings endpoint with tag "2", so the
     * reply fills the form in result.
     */
    private void load_defaultsettings() {
        try {
            JSONObject json = new JSONObject();
            json.put("userid",userid);
            Log.d("json_send", json.toString());
            String entitydata = IConfiguration.convert("details", json.toString());
            new NetworkClass(MainPageDefaultSetting.this).execute("2", IConfiguration.ip+"defaultsettings_view.php",entitydata);

        }
        catch(Exception e)
        {
            Log.d("json_error", e.toString());
        }
    }
    /**
     * Stores the trimmed safety text in str_sefty, which add_defaultsetting sends. The converted
     * value must lie in 0..100 inclusive: "0" and "100" pass, "101" and "-1" fail. Each failure
     * sets an error on the layout and focuses the field; success clears the error.
     */
    public boolean validate()
    {


        str_sefty=ed_sefty.getText().toString().trim();
        if(str_sefty.isEmpty()) {
            layout_usersefty.setError("Please enter user sefty.");
            ed_sefty.requestFocus();
            return false;
        }
        else if(IConfiguration.convertstr(str_sefty)<0)
        {
            layout_usersefty.setError("Please enter value greater then 0.");
            ed_sefty.requestFocus();
            return false;
        }
        else if(IConfiguration.convertstr(str_sefty)>100)
        {
            layout_usersefty.setError("Please enter value less then 100.");
            ed_sefty.requestFocus();
            return false;
        }

        else
        {
            layout_usersefty.setError(null);
        }
        return true;
    }
    /**
     * Does nothing when offline or when validate fails; otherwise builds and posts the form as tag
     * "0".
     */
    public void add_defaultsetting(View v)
    {
        if(IConfiguration.checkinternet(MainPageDefaultSetting.this,this))
        {
            if(!validate())
            {
                return;
            }
            final String[] lohalf_code = getResources().getStringArray(R.array.lohalf_array_value);
            final String[] star_code = getResources().getStringArray(R.array.star_array_value);
            try {


                // The value arrays are indexed by the display spinner's position. An out-of-range
                // position, such as -1 with nothing selected, lands in the catch and sets both
                // codes to "0".
                str_lh = lohalf_code[sp_lh.getSelectedItemPosition()];
                str_star = star_code[sp_star.getSelectedItemPosition()];

            }
            catch (Exception e)
            {
                str_lh="0";
                str_star="0";
            }
            // The visible spinner texts, not the codes above, are what go into the request.
            str_lh_text=sp_lh.getSelectedItem().toString();
            str_star_text=sp_star.getSelectedItem().toString();

            // Until the lab list is shown the spinner is empty; its first fixed entry is sent then,
            // as a failed lab list shows only the fixed entries.
            str_sp_lab=sp_lab.getSelectedItem()==null ? getResources().getStringArray(R.array.lab_cut_array)[0] : sp_lab.getSelectedItem().toString();

            // Checkbox states go as the strings "true"/"false", the same form that the tag 2
            // handler compares sz_TTD and sz_Veriation against.
            if(chk_ttg.isChecked())
            {
                chk_ttg_val="true";
            }
            else  {
                chk_ttg_val="false";
            }

            if(chk_veri.isChecked())
            {
                chk_veri_val="true";
            }
            else  {
                chk_veri_val="false";
            }

            try {
                JSONObject json = new JSONObject();
                json.put("lh_text", str_lh_text);
                json.put("star_text", str_star_text);
                // The server key chk_ttd carries the chk_ttg checkbox state.
                json.put("chk_ttd", chk_ttg_val);
                json.put("chk_veri", chk_veri_val);
                json.put("sefty", str_sefty);
                json.put("sp_lab",str_sp_lab);
                json.put("userid",userid);
                String entitydata = IConfiguration.convert("details", json.toString());
                NetworkClass nc = new NetworkClass(MainPageDefaultSetting.this);
                // The loader is shown just before execute and is dismissed in result when tag "0"
                // answers.
                IConfiguration.load_loader(this);
                nc.execute("0", IConfiguration.ip+"mainpagedefaultsetting.php",entitydata);

            }
            catch(Exception e)
            {
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen; returning true marks the event handled.
        finish();
        return true;
    }

    @Override
    public void result(String result, int network_msg) {
        // onCreate starts two requests behind a single loader. NetworkClass runs them in order, so
        // the lab list ("1") comes first and the loader stays until the saved settings arrive.
        if (network_msg != 1) IConfiguration.progress.dismiss();
        // When offline, the reply is ignored, though for tags 0 and 2 the loader has already been
        // dismissed above.
        if(IConfiguration.checkinternet(MainPageDefaultSetting.this,this)) {
            if (network_msg == 0) {
                try {

                    JSONObject jo = new JSONObject(result);
                    // On success the activity finishes and restarts with its own intent, so the
                    // form reloads from the server. defaultsettings_status is set to "changed" for
                    // other code reading IConfiguration. Any other status, or an unparsable reply,
                    // shows "Try Again."
                    if (jo.getString("status").equals("success")) {
                        finish();
                        startActivity(getIntent());
                        IConfiguration.defaultsettings_status="changed";
                    }
                    else
                    {
                        Toast.makeText(MainPageDefaultSetting.this,"Try Again.",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainPageDefaultSetting.this,"Try Again.",Toast.LENGTH_SHORT).show();

                }
            }
            else if (network_msg == 1) {
                // Fixed entries come first, then each sz_Name in reply order. For example, fixed
                // A,B and server X,Y give positions 0..3 as A,B,X,Y. If the reply is not a JSON
                // array, the spinner still gets the fixed entries.
                ar = getResources().getStringArray(R.array.lab_cut_array);
                lab_list=new ArrayList<String>();
                for(String data:ar)
                {
                    lab_list.add(data);
                }
                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        lab_list.add(jsonObject.getString("sz_Name"));
                        Log.d("json_array", jsonObject.getString("sz_Name"));
                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }

                ArrayAdapter<String> labadapter = new ArrayAdapter<>(MainPageDefaultSetting.this, android.R.layout.simple_spinner_item, lab_list);
                labadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_lab.setAdapter(labadapter);
            }
            else if (network_msg == 2) {
                Log.d("load_Setting",result);

                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        // Each array element overwrites the form, so with several rows the last
                        // row's values stay.
                        ed_sefty.setText(jsonObject.getString("nm_Sefty"));

                       final String star_list[] = getResources().getStringArray(R.array.star_array);
                        for (int j = 0; j < star_list.length; j++) {
                            // The stored number has ".0" appended before it is compared with the
                            // display array, so a stored "3" matches an entry "3.0". With no
                            // match, the current selection is kept.
                            if (star_list[j].equals(jsonObject.getString("nm_Star")+".0")) {
                                sp_star.setSelection(j);
                            }
                        }

                        final String lohalf_list[] = getResources().getStringArray(R.array.lohalf_array);
                        for (int j = 0; j < lohalf_list.length; j++) {
                            // Same ".0" matching as the star spinner, against lohalf_array.
                            if (lohalf_list[j].equals(jsonObject.getString("nm_LH")+".0")) {
                                sp_lh.setSelection(j);
                            }
                        }

                        // The stored lab is matched by exact name. The match's index in lab_list
                        // is the adapter position for setSelection.
                        for (int k=0;k<lab_list.size();k++)
                        {
                            if(lab_list.get(k).equals(jsonObject.getString("sz_Lab")))
                            {
                                sp_lab.setSelection(k);
                            }
                        }

                        // Only the exact string "true" checks the box; any other value unchecks
                        // it.
                        if(jsonObject.getString("sz_TTD").equals("true"))
                        {
                            chk_ttg.setChecked(true);
                        }
                        else {
                            chk_ttg.setChecked(false);
                        }

                        if(jsonObject.getString("sz_Veriation").equals("true"))
                        {
                            chk_veri.setChecked(true);
                        }
                        else {
                            chk_veri.setChecked(false);
                        }

                        // Moves the cursor to the end of the restored safety text.
                        ed_sefty.setSelection(ed_sefty.length());

                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }

            }
        }
    }
}
