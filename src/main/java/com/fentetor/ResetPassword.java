/*
 * Lets a user set a new password for the username passed in the intent extras. The button handler
 * changepassword first checks connectivity, then runs validate, then shows the shared loader and
 * posts the new password with the username. result dismisses the loader and, on a "success"
 * status, asks the user to log in again and closes the screen. validate is what fills the str_
 * fields that changepassword sends, so it must run before the request is built.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity implements NetworkInterface {
    EditText ed_password, ed_cpassword;
    String str_ed_cpassword, str_ed_password,username;
    TextInputLayout layout_password, layout_cpassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        layout_password=findViewById(R.id.layout_password);
        layout_cpassword=findViewById(R.id.layout_cpassword);
        ed_password=findViewById(R.id.ed_password);
        ed_cpassword=findViewById(R.id.ed_cpassword);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Reset Password</small>"));
        // This plain title replaces the small HTML title set on the previous line.
        getSupportActionBar().setTitle("Reset Password ");
        username=getIntent().getExtras().getString("username");
        // Here the check only shows the retry dialog when offline; its return value is not used.
        IConfiguration.checkinternet(this,this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Trims both fields and stops at the first failing check, setting the error on that field's
     * layout and focusing it; each error is cleared once its check passes. For example, "abc" and
     * "abd" fail with "Please Enter Same Password."
     */
    public boolean validate() {
        str_ed_password=ed_password.getText().toString().trim();
        str_ed_cpassword=ed_cpassword.getText().toString().trim();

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
        }
        else if(!str_ed_cpassword.equals(str_ed_password)) {
            layout_cpassword.setError("Please Enter Same Password.");
            ed_cpassword.requestFocus();
            return false;
        }else {
            layout_cpassword.setError(null);
        }
        return true;
    }
    /**
     * Takes a View so it can serve as a click handler.
     */
    public void changepassword(View v)
    {
        if(IConfiguration.checkinternet(this,this))
        {
            // Besides checking the input, validate stores the trimmed password used below.
            if(!validate()){
                return;
            }
            IConfiguration.load_loader(this);
            try {
                JSONObject obj = new JSONObject();
                obj.put("str_ed_password", str_ed_password);
                obj.put("str_username", username);
                String msg = IConfiguration.convert("password_details", obj.toString());
                NetworkClass nc = new NetworkClass(this);
                nc.execute("0", IConfiguration.ip + "reset_password.php", msg);
            } catch (Exception e) {
                // The loader is dismissed here because no request was started, so result will not
                // be called to close it.
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }
        }
    }
    @Override
    public void result(String msg, int status) {
        Log.d("json_msg",msg);
        IConfiguration.progress.dismiss();
        if(IConfiguration.checkinternet(this,this)) {
            if (status == 0) {
                try {
                    JSONObject json = new JSONObject(msg);
                    // Any status other than "success", or a reply that is not valid JSON, leads to
                    // the retry toast.
                    if (json.getString("status").equals("success")) {
                        Toast.makeText(this,"Please Login Again.",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                    {
                            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
