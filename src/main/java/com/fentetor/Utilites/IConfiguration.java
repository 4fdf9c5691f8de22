/*
 * Static helpers shared by the activities: the server base address, form encoding of a JSON
 * payload, a connectivity check with a retry dialog, a shared progress dialog, and a plan-expired
 * alert that logs the user out. progress is a single static field: load_loader assigns it and each
 * screen's result method dismisses it, so only the most recently created loader is tracked.
 * check_user posts through NetworkClass with tag 108 so the caller's result can tell that reply
 * apart.
 */
package com.fentetor.Utilites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fentetor.LoginActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class IConfiguration {
    /**
     * Base URL to which each screen appends a script name.
     */
    public static String ip="https://www.app-server.example/njhtrfgh47853695/";
    public static String site="http://www.recut-host.example";
    public static String defaultsettings_status="",proportion_status="";
    public static ProgressDialog progress;
    public static void check_user(String id,String userid,NetworkInterface anInterface)
    {
        try {
            JSONObject obj_user = new JSONObject();
            // The id argument is stored under "userid" and the userid argument under "id".
            obj_user.put("userid", id);
            obj_user.put("id", userid);
            String msg = IConfiguration.convert("user_details", obj_user.toString());
            NetworkClass nc = new NetworkClass(anInterface);
            nc.execute("108", IConfiguration.ip + "check_service.php", msg);
        }
        catch (Exception e)
        {
            Log.d("json_error", e.toString());
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must press Logout, which stores "fail" under
     * "login", closes the given activity and opens LoginActivity.
     */
    public static void call_alert(final Context context,final Activity activity)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Error");
        alertDialog.setMessage("Please renew your plan." + " It is expired" + " or " + "contcat to administration.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Logout",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedClass shared = new SharedClass(context);
                shared.addData("login", "fail");
                activity.finish();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        alertDialog.show();
    }
    /**
     * Returns null if encoding throws. Example: convert("details", "{\"a\":1}") returns
     * details=%7B%22a%22%3A1%7D.
     */
    public static String convert(String param_name,String param_value) {
        String result = null;
        try {
            result = URLEncoder.encode(param_name, "UTF-8") + "=" + URLEncoder.encode(param_value, "UTF-8");
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
        return result;
    }
    /**
     * Returns 0 for null or unparseable input, so a failed parse looks the same as a real zero.
     */
    public static double convertstr(String str) {
        double value = 0;
        try {
            value = Double.parseDouble(str);
        } catch (Exception e) {
        }
        return value;
    }
    /**
     * Only Wi-Fi and mobile networks count as connected; any other type, or no active network,
     * gives false.
     */
    public static Boolean getConnectivityStatusString(Context context)
    {
        Boolean status=false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork)
        {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                status=true;
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                status=true;
            else
            {
                status=false;
            }
        }
        else
        {
            status=false;
        }
        return status;
    }
    public static Boolean checkinternet(final Context context, final Activity activity) {
        Boolean status = getConnectivityStatusString(context);
        if(!status) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Check your internet connection and try again.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                            // Try Again restarts the activity with its original intent.
                            activity.startActivity(activity.getIntent());
                        }
                    });
            alertDialog.show();
        }
        return status;
    }
    public static void load_loader(Context context)
    {
        // Each call overwrites progress, so a later dismiss closes only the dialog created by the
        // most recent call.
        progress = new ProgressDialog(context);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
    }
}
