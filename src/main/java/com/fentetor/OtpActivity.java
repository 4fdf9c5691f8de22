/*
 * Confirms the one-time password used for a password reset. The starting intent must carry a
 * "username" extra, which goes with both the OTP check (flag "0", check_otp.php) and the resend
 * request (flag "1", resend_otp.php). result() dismisses the loader and turns each status into
 * either opening ResetPassword or a message under the OTP field.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements NetworkInterface{
    String username,str_ed_otp;
    EditText ed_otp,ed_one,ed_two,ed_three,ed_four,ed_five,ed_six;
    TextInputLayout layout_otp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // getExtras() is null when the intent has no extras, so starting this screen without a
        // "username" throws here.
        username=getIntent().getExtras().getString("username");
        ed_otp=findViewById(R.id.ed_otp);
        layout_otp=findViewById(R.id.layout_otp);


        //---Back in Action Bar---
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>OTP Confirmation</small>"));

        IConfiguration.checkinternet(this,this);
    }

    /**
     * Accepts exactly six characters after trimming, so " 12345 " becomes five characters and
     * fails. It does not check that they are digits.
     */
    public boolean validate()
    {
        str_ed_otp=ed_otp.getText().toString().trim();
        if (str_ed_otp.isEmpty())
        {
            layout_otp.setError("Please Enter OTP.");
            ed_otp.requestFocus();
            return false;

        }
        if (str_ed_otp.length()!=6)
        {
            layout_otp.setError("Please Enter Proper OTP.");
            ed_otp.requestFocus();
            return false;

        }
        layout_otp.setError(null);
        return true;
    }
    /**
     * Click handler for submitting the code. The loader is shown before the try block, so the
     * catch can close it if building the request fails.
     */
    public void resetpassword(View view) {
        if (IConfiguration.checkinternet(this,this))
        {
            if(validate()==false)
            {
                return;
            }
            else
            {
                IConfiguration.load_loader(this);
                try
                {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("str_otp",str_ed_otp);
                    jsonObject.put("str_username",username);
                    Log.d("josn_otp",jsonObject.toString());

                    // The payload is wrapped under "otp_details", and the flag "0" routes the
                    // reply to the first branch of result().
                    String str_check_otp =IConfiguration.convert("otp_details",jsonObject.toString());
                    NetworkClass object=new NetworkClass(this);
                    object.execute("0",IConfiguration.ip+"check_otp.php",str_check_otp);

                }
                catch (Exception ex)
                {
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
    @Override
    public void result(String output,int resultflag)
    {
        IConfiguration.progress.dismiss();
        if (IConfiguration.checkinternet(this,this))
        {
            if (resultflag==0)
            {
                try {
                    JSONObject jsonObject=new JSONObject(output);
                    String str_status=jsonObject.getString("status");
                    // On success the username is passed on to ResetPassword. Finishing afterwards
                    // means the back button does not return to the OTP screen.
                    if (str_status.equals("success"))
                    {
                        Intent intent=new Intent(OtpActivity.this,ResetPassword.class);
                        intent.putExtra("username",username);
                        startActivity(intent);
                        finish();
                    }
                    else if (str_status.equals("blocked"))
                    {
                        layout_otp.setError("You try your maximum attempt. please try after one hour for reset your password.");
                    }
                    else
                    {
                        layout_otp.setError("Please Enter Correct OTP.");
                    }
                } catch (Exception e) {
                    // An unparsable reply or a missing "status" key ends up here.
                    e.printStackTrace();
                    layout_otp.setError("Please try again.");
                }
            }
            // Handles the reply to resendotp. Both outcomes are shown through the layout's error
            // text.
            if (resultflag==1)
            {
                try {
                    JSONObject jsonObject=new JSONObject(output);
                    String str_status=jsonObject.getString("status");
                    if (str_status.equals("success"))
                    {
                        layout_otp.setError("Please check your email id for otp. Pleas check spam folder also.");
                    }
                    else
                    {
                        layout_otp.setError("Please try again.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    layout_otp.setError("Please try again.");
                }

                IConfiguration.progress.dismiss();

            }

        }
    }

    /**
     * Sends the username under "user_details" with flag "1". Unlike resetpassword, it skips the
     * connection check and validation.
     */
    public void resendotp(View view) {

        IConfiguration.load_loader(this);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("username",username);
            String str_check_user =IConfiguration.convert("user_details",jsonObject.toString());
            NetworkClass object=new NetworkClass(this);
            object.execute("1",IConfiguration.ip+"resend_otp.php",str_check_user);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
