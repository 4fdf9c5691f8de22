/*
 * Shows the signed-in user's profile and offers password change and logout from its menu. onCreate
 * reads the stored userid and, when the connectivity check passes, posts it to profile_view.php
 * through NetworkClass. The reply comes back through result, the NetworkInterface callback, which
 * fills the five text views. The menu either opens ChangePassword, or marks the stored login as
 * "fail" and moves to LoginActivity.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements NetworkInterface {
    TextView tv_name,tv_status,tv_rem_days,tv_mobileno,tv_emailid;
    String userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_status=(TextView)findViewById(R.id.tv_status);
        tv_rem_days=(TextView)findViewById(R.id.tv_rem_days);
        tv_mobileno=(TextView)findViewById(R.id.tv_mobileno);
        tv_emailid=(TextView)findViewById(R.id.tv_emailid);
        // userid falls back to "0" when nothing is stored under that key, and "0" is then sent as
        // the id.
        userid = new SharedClass(ProfileActivity.this).getData("userid", "0");
        if (IConfiguration.checkinternet(ProfileActivity.this, this)) {
            IConfiguration.load_loader(ProfileActivity.this);
            try {

                JSONObject json = new JSONObject();
                json.put("userid", userid);
                Log.d("json_send", json.toString());
                String jsonString = IConfiguration.convert("details", json.toString());
                NetworkClass nc = new NetworkClass(ProfileActivity.this);
                // The first argument, "0", is the same value that result tests as flag before it
                // reads the profile fields.
                nc.execute("0", IConfiguration.ip + "profile_view.php", jsonString);
            } catch (Exception e) {
                Log.d("json_error", e.toString());
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void result(String result, int flag) {
        // The shared progress is dismissed before the connectivity check, so it closes even when
        // that check fails and nothing else below runs.
        IConfiguration.progress.dismiss();
        if (IConfiguration.checkinternet(ProfileActivity.this, this)) {
            JSONArray array = new JSONArray();
            Log.d("profile_json", result);
            if (flag == 0) {
                try {
                    // A missing key throws at that getString. Text views set before it keep their
                    // new text and later ones keep what they had: with no email_id, for example,
                    // name and mobile change but remaining days and status do not.
                    JSONObject res = new JSONObject(result);
                    tv_name.setText(res.getString("name"));
                    tv_mobileno.setText(res.getString("mobile_no"));
                    tv_emailid.setText(res.getString("email_id"));
                    tv_rem_days.setText(res.getString("remaining_days"));
                    // Only the exact string "0" means not active; "5", "-1" or even "00" all show
                    // ACTIVE.
                    if(res.getString("remaining_days").equals("0"))
                    {
                        tv_status.setText("NOT ACTIVE");
                    }
                    else {
                        tv_status.setText("ACTIVE");
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("josn_report", result);
                JSONArray jArray;
                try {
                    jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject new_json = jArray.getJSONObject(i);
                        array.put(new_json);
                    }
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.nav_changepassword:
                Intent change_pp= new Intent(ProfileActivity.this, ChangePassword.class);
                startActivity(change_pp);
                break;
                case R.id.nav_logout:
                // Logout only overwrites the stored login value with "fail", and userid stays
                // stored. finish comes before startActivity and LoginActivity still launches,
                // because finish only schedules this activity's removal.
                SharedClass sh = new SharedClass(ProfileActivity.this);
                sh.addData("login", "fail");
                finish();
                Intent i = new Intent(ProfileActivity.this, LoginActivity.class);
                startActivity(i);
                break;
        }
        // Both handled items break out to here, so the return value always comes from the
        // superclass, for handled and unhandled items alike.
        return super.onOptionsItemSelected(item);
    }
}
