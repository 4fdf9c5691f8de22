/*
 * Logs a user in and also skips login when a session is already stored. onCreate reads the "login"
 * flag from SharedClass and goes straight to MainActivity when it is "success". Otherwise submit
 * validates the fields and sends the email, the password and the device's ANDROID_ID as JSON. On
 * success, result stores "login" and "userid", which later screens read back. Other handlers open
 * the password-recovery and membership screens.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements NetworkInterface {
    EditText email, pass;
    TextInputLayout layout_username, layout_password;
    /**
     * Sent with every login as "id"; a "missmatch" status in result shows the unregistered-device
     * message.
     */
    String android_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        layout_username = (TextInputLayout) findViewById(R.id.layout_username);
        layout_password = (TextInputLayout) findViewById(R.id.layout_password);
        email = (EditText) findViewById(R.id.email);
        // Places the cursor at the end of any prefilled text.
        email.setSelection(email.length());
        pass = (EditText) findViewById(R.id.pass);
        pass.setSelection(pass.length());

        //Check login status
        getSupportActionBar().hide();
        String loginstatus = new SharedClass(LoginActivity.this).getData("login", "fail");
        // movetonext finishes the activity, but onCreate still runs to the end, so the
        // connectivity check and the ANDROID_ID lookup happen on this path too.
        if (loginstatus.equals("success")) {
            movetonext();
        }

        IConfiguration.checkinternet(LoginActivity.this, LoginActivity.this);

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void submit(View view) {
        Boolean CheckNetwork = IConfiguration.checkinternet(LoginActivity.this, LoginActivity.this);
        if (CheckNetwork) {
            if(!validate()){
                return;
            }
            IConfiguration.load_loader(LoginActivity.this);
            // The raw text is sent, because validate trims only to test for emptiness; "a@b " is
            // posted with its trailing space.
            String usernamedata = email.getText().toString();
            String passworddata = pass.getText().toString();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", usernamedata);
                jsonObject.put("pass", passworddata);
                jsonObject.put("id", android_id);
                String s = IConfiguration.convert("user_details", jsonObject.toString());
                NetworkClass networkClass = new NetworkClass(LoginActivity.this);
                // result handles only i equal to 0, which matches the "0" given here.
                networkClass.execute("0", IConfiguration.ip + "login.php", s);
            }catch(Exception e){
                IConfiguration.progress.dismiss();
                Log.d("json_error", e.toString());
            }
        }
    }

    /**
     * Stops at the first empty field, user name before password, showing the message on its layout
     * and focusing the field; fields that pass have their error cleared.
     */
    public boolean validate() {
        String UserNameInput = email.getText().toString().trim();
        String UserPasswordInput = pass.getText().toString().trim();

        if (UserNameInput.isEmpty()) {
            layout_username.setError("Please Enter User Name.");
            email.requestFocus();
            return false;
        } else {
            layout_username.setError(null);
        }

        if (UserPasswordInput.isEmpty()) {
            layout_password.setError("Please Enter Password.");
            pass.requestFocus();
            return false;
        } else {
            layout_password.setError(null);
        }

        return true;
    }

    /**
     * Finishing keeps the login screen off the back stack, so going back from MainActivity does
     * not return here.
     */
    void movetonext() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void result(String s, int i) {
        IConfiguration.progress.dismiss();
        Boolean CheckNetwork = IConfiguration.checkinternet(LoginActivity.this, LoginActivity.this);
        if (CheckNetwork) {
            if (i == 0) {
                Log.d("json_loginsss", "" + s);
                String userid;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // "userid" is read before "status", so a reply without it throws and lands in
                    // the catch with no message shown, whatever the status.
                    userid = jsonObject.getString("userid");
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        SharedClass sc = new SharedClass(LoginActivity.this);
                        // These two keys are what onCreate here and ChangePassword read back on
                        // later launches.
                        sc.addData("login", "success");
                        sc.addData("userid", userid);
                        movetonext();
                    }
                    else if(status.equals("missmatch")){
                        layout_password.setError("Sorry this is not registered device. please login with registered device.");
                        pass.requestFocus();
                    }
                    else {
                        layout_password.setError("Please, enter correct username or passwrod.");
                        pass.requestFocus();
                    }
                } catch (JSONException e) {
                    Log.d("json_login_error", e.toString());
                }
            }
        }
    }

    public void lbl_forget(View view) {
        Boolean CheckNetwork = IConfiguration.checkinternet(LoginActivity.this, LoginActivity.this);
        if (CheckNetwork){
            // Recovery opens only when online; become_member below starts its screen with no such
            // check.
            startActivity(new Intent(LoginActivity.this, ForgetPassword.class));
        }
    }
    public void become_member(View view) {
        startActivity(new Intent(LoginActivity.this, MemberActivity.class));
    }
}
