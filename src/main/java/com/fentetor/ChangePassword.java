/*
 * Lets a logged-in user change their password: validate checks three fields, changepassword puts
 * the old and new values and the stored user id into JSON and sends it, and result reacts to the
 * server's status. validate must run first because it fills the str_ed_* fields that the request
 * reads. The user id comes from SharedClass under "userid", the key LoginActivity writes on a
 * successful login. A loader is shown before sending and dismissed when the reply arrives.
 */
package com.fentetor;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements NetworkInterface {
    EditText ed_oldpassword, ed_password, ed_cpassword;
    TextInputLayout layout_oldpassword, layout_password, layout_cpassword;
    /**
     * The str_ed_* fields hold the trimmed inputs captured by validate; userid falls back to "0"
     * when nothing was stored.
     */
    String userid, str_ed_oldpassword, str_ed_password, str_ed_cpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        layout_oldpassword = (TextInputLayout) findViewById(R.id.layout_oldpassword);
        layout_password = (TextInputLayout) findViewById(R.id.layout_password);
        layout_cpassword = (TextInputLayout) findViewById(R.id.layout_cpassword);
        ed_oldpassword = (EditText) findViewById(R.id.ed_oldpassword);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_cpassword = (EditText) findViewById(R.id.ed_cpassword);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Change Password</small>"));

        IConfiguration.checkinternet(ChangePassword.this, ChangePassword.this);

        userid = new SharedClass(this).getData("userid", "0");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, putting the message on that
     * field's layout and focusing it, while errors on fields already passed are cleared. For
     * example, old "abc", new "x1" and confirm "x2" pass the empty checks and fail at the match
     * check with "Please Enter Same Password.".
     */
    public boolean validate() {
        str_ed_oldpassword = ed_oldpassword.getText().toString().trim();
        str_ed_password = ed_password.getText().toString().trim();
        str_ed_cpassword = ed_cpassword.getText().toString().trim();

        if (str_ed_oldpassword.isEmpty()) {
            layout_oldpassword.setError("Please Enter Old Password.");
            ed_oldpassword.requestFocus();
            return false;
        } else {
            layout_oldpassword.setError(null);
        }

        if (str_ed_password.isEmpty()) {
            layout_password.setError("Please Enter Password.");
            ed_password.requestFocus();
            return false;
        } else {
            layout_password.setError(null);
        }

        if (str_ed_cpassword.isEmpty()) {
            layout_cpassword.setError("Please Enter Confirm Password.");
            ed_cpassword.requestFocus();
            return false;
        } else {
            // The comparison uses the trimmed strings, so "pw " and "pw" count as equal.
            if (!str_ed_cpassword.equals(str_ed_password)) {
                layout_cpassword.setError("Please Enter Same Password.");
                ed_cpassword.requestFocus();
                return false;
            } else {
                layout_cpassword.setError(null);
            }
        }
        return true;
    }

    public void changepassword(View view) {
        Boolean CheckNetwork = IConfiguration.checkinternet(ChangePassword.this, ChangePassword.this);
        if (CheckNetwork) {
            if(!validate()){
                return;
            }
            // The loader is dismissed either in result or in the catch below if building the
            // request throws.
            IConfiguration.load_loader(ChangePassword.this);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("str_ed_oldpassword", str_ed_oldpassword);
                jsonObject.put("str_ed_password", str_ed_password);
                jsonObject.put("str_userid", userid);
                String s = IConfiguration.convert("password_details", jsonObject.toString());
                NetworkClass networkClass = new NetworkClass(ChangePassword.this);
                // result acts only when i is 0, which matches the "0" passed here first.
                networkClass.execute("0", IConfiguration.ip + "change_password.php", s);
            }catch(Exception e){
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }
        }
    }

    @Override
    public void result(String s, int i) {
        // Dismissed before the connectivity check, so the loader is taken down even when the reply
        // is then ignored.
        IConfiguration.progress.dismiss();
        Boolean CheckNetwork = IConfiguration.checkinternet(ChangePassword.this, ChangePassword.this);
        if (CheckNetwork) {
            if (i == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    if(status.equals("success")) {
                        Toast.makeText(ChangePassword.this, "Your password is changed.", Toast.LENGTH_SHORT).show();
                    }else if(status.equals("wrong")){
                        layout_oldpassword.setError("Please Enter Correct Old Password.");
                        ed_oldpassword.requestFocus();
                    }
                    else {
                        Toast.makeText(ChangePassword.this, "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
