/*
 * Starts account recovery: submit validates the username and posts it as JSON, then result moves
 * to OtpActivity on a "success" status and marks the field otherwise. validate stores the trimmed
 * name in UserNameInput, which result later passes to OtpActivity as the "username" extra, so
 * validate must run before the request. need_help opens the FAQ screen only when online.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity implements NetworkInterface {
    TextInputLayout layout_username;
    EditText username;
    String UserNameInput;
    TextView lbl_incorrectusername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        layout_username = (TextInputLayout) findViewById(R.id.layout_username);
        username = (EditText) findViewById(R.id.username);
        IConfiguration.checkinternet(ForgetPassword.this, ForgetPassword.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Find Your Account</small>"));
    }

    public void submit(View view) {
        Boolean CheckNetwork = IConfiguration.checkinternet(ForgetPassword.this, ForgetPassword.this);
        if (CheckNetwork) {
            if(!validate()){
                return;
            }
            IConfiguration.load_loader(ForgetPassword.this);
            // The untrimmed text is sent to the server, while the trimmed copy from validate is
            // what goes to OtpActivity.
            String usernamedata = username.getText().toString();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", usernamedata);
                String s = IConfiguration.convert("user_details", jsonObject.toString());
                NetworkClass networkClass = new NetworkClass(ForgetPassword.this);
                // result acts only when i is 0, which matches the "0" passed here.
                networkClass.execute("0", IConfiguration.ip + "forget_password.php", s);
            }catch(Exception e){}
        }
    }

    public void need_help(View view) {
        Boolean CheckNetwork = IConfiguration.checkinternet(ForgetPassword.this, ForgetPassword.this);
        if (CheckNetwork){
            startActivity(new Intent(ForgetPassword.this, FAQ.class));
        }
    }

    /**
     * Returns false, with a message and focus on the field, for an empty or all-whitespace name.
     */
    public boolean validate() {
        UserNameInput = username.getText().toString().trim();
        if (UserNameInput.isEmpty()) {
            layout_username.setError("Please Enter User Name.");
            username.requestFocus();
            return false;
        } else {
            layout_username.setError(null);
        }
        return true;
    }

    @Override
    public void result(String s, int i) {
        Boolean CheckNetwork = IConfiguration.checkinternet(ForgetPassword.this, ForgetPassword.this);
        if (CheckNetwork) {
            if (i == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        Intent intent = new Intent(ForgetPassword.this, OtpActivity.class);
                        intent.putExtra("username", UserNameInput);
                        startActivity(intent);
                        // Finishing here removes this screen, so going back from the OTP screen
                        // skips it.
                        finish();
                    } else {
                        layout_username.setError("Please, enter correct username or emailid.");
                        username.requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Dismissed last, after any navigation or error marking, whatever the connectivity or the
        // value of i.
        IConfiguration.progress.dismiss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
