/*
 * Lists saved reports by name, grouped under date headers, with share, edit, delete and open
 * actions on each row. getView builds each row from its JSONArray element and compares that
 * element's date with the element above it to decide whether the row shows a header. Listeners
 * capture the row's id. Opening and editing finish the hosting ReportView before starting the next
 * screen; sharing sends an encrypted id inside a text link; deleting posts through NetworkClass
 * with this adapter as the callback. result turns the server's status into a setAdapter call or a
 * toast.
 */
package com.fentetor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fentetor.MainActivity;
import com.fentetor.R;
import com.fentetor.ReportSingleView;
import com.fentetor.ReportView;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.MCrypt;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkInterface so the delete request can report back to this adapter through
 * result.
 */
public class ReportAdapter extends BaseAdapter implements NetworkInterface {
    JSONArray arr;
    /**
     * The hosting screen: it starts the share chooser, is finished before navigating away, and has
     * setAdapter called after a successful delete.
     */
    ReportView main;
    Context context;
    TextView txt_name,txt_date;
    ImageButton r_edit,r_delete,r_share;
    Dialog deleteDialog;
    String userid;
    /**
     * old_date holds the date of the row above the one being built, or "" for the first row, as
     * the list may build its rows more than once and in any order.
     */
    String old_date = "",new_date = "";
    /**
     * The id of the report the host was opened with. Its row hides the delete button, and the id
     * is forwarded when any report is opened.
     */
    String report_id = "";
    public ReportAdapter(ReportView reportView,JSONArray arr,String report_id){
        this.arr = arr;
        this.main = reportView;
        this.report_id= report_id;
    }
    @Override
    public int getCount() {
        return arr.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // context is refreshed from the parent each time a row is built, and the listeners and
        // dialogs use the latest value.
        context = viewGroup.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.report_design,null);
        try {
            JSONObject obj = arr.getJSONObject(position);
            final String name = obj.getString("sz_Name");
            String str_date = obj.getString("sz_Date");
            final String rid = obj.getString("nm_SaveDataID");
            txt_name = view.findViewById(R.id.txt_name);
            txt_date = view.findViewById(R.id.txt_date);
            r_edit = view.findViewById(R.id.r_edit);
            r_delete = view.findViewById(R.id.r_delete);
            r_share = view.findViewById(R.id.r_share);
            txt_name.setText(name);
            // sz_Date is expected as three dash-separated parts, which are reordered
            // last/middle/first, so "A-B-C" is shown as "C/B/A". Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, which the JSONException handler below does not
            // catch.
            String []date = str_date.split("-");
            new_date = date[2]+"/"+date[1]+"/"+date[0];
            // The previous element is reread from arr rather than remembered, so the header choice
            // does not depend on the order in which rows are built. Position 0 has no element
            // above it and gets "".
            String []above = position == 0 ? null : arr.getJSONObject(position - 1).getString("sz_Date").split("-");
            old_date = above == null ? "" : above[2]+"/"+above[1]+"/"+above[0];

            // The date header is only shown on the first row of each date.
            if (old_date.equals("")){
                old_date = new_date;
                txt_date.setText(old_date);
            }else{
                if (old_date.equals(new_date)){
                    old_date = new_date;
                    // GONE, unlike INVISIBLE, also removes the header's space, so same-date rows
                    // sit directly under the first one.
                    txt_date.setVisibility(View.GONE);
                }else{
                    old_date = new_date;
                    txt_date.setText(old_date);
                }
            }
            if (report_id.equals(rid)){
                // INVISIBLE keeps the button's space, so this row stays aligned with the others.
                r_delete.setVisibility(View.INVISIBLE);
            }

            r_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MCrypt mc = new MCrypt();
                    String encrypted = "";
                    try {
                         // If encryption throws, encrypted stays "" and the link is still shared
                         // with an empty rid value.
                         encrypted = MCrypt.bytesToHex(mc.encrypt(rid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Infinity Report");
                    // The message is the report name with a .pdf suffix, then a fixed explanation,
                    // then the link carrying the hex-encoded encrypted id as its rid parameter.
                    String link = name+".pdf\n\nPlease check INFINITY report to estimate the weight of this diamond using these parameters.\n\nclick on link now. \n";
                    link = link+"https://www.gemreports.example/infinity_report/report.php?rid="+encrypted+" \n";
                    share.putExtra(Intent.EXTRA_TEXT, link);
                    // createChooser lets the user pick any app that accepts plain text, and the
                    // host activity launches it.
                    main.startActivity(Intent.createChooser(share, "choose one"));

                }
            });
            r_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host is finished before MainActivity starts with rid, so Back from there
                    // does not return to this list instance.
                    main.finish();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("rid",rid);
                    context.startActivity(intent);
                }
            });
            r_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alb;
                    alb = new AlertDialog.Builder(context);
                    alb.setTitle("Delete Confirmation");
                    alb.setMessage("Are you sure want to delete this record?");
                    // The No button only closes the dialog; nothing is sent.
                    alb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedClass sc = new SharedClass(main);
                            // The user id is read at confirmation time and defaults to "0" when
                            // none is stored.
                            userid = sc.getData("userid","0");
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("rid", rid);
                                jsonObject.put("userid", userid);
                                Log.d("json_send", jsonObject.toString());
                                String sent_data = IConfiguration.convert("details", jsonObject.toString());
                                // The request is started with "0" as its first argument; result
                                // ignores every page except 0.
                                new NetworkClass(ReportAdapter.this).execute("0", IConfiguration.ip + "report_delete.php", sent_data);
                            } catch (Exception e) {
                                // A failure while building or starting the request is only logged;
                                // no toast is shown.
                                Log.d("json_error", e.toString());
                            }
                        }
                    });
                    alb.create().show();
                }
            });
            txt_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    main.finish();
                    Intent intent  = new Intent(context,ReportSingleView.class);
                    intent.putExtra("rid",rid);
                    // Both the row's rid and the host's report_id are passed on under those same
                    // key names.
                    intent.putExtra("report_id",report_id);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;

    }

    @Override
    public void result(String outPut, int page) {
        if (page==0){
            try {
                JSONObject jsonObject = new JSONObject(outPut);
                String str_status = jsonObject.getString("status");
                // On "success" the host's setAdapter runs. "fail" and any other status only show a
                // toast and leave the list unchanged.
                if (str_status.equals("success")) {
                     main.setAdapter();
                } else if (str_status.equals("fail")) {
                    Toast.makeText(main, "Try Again.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(main, "Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A missing or non-JSON reply, or one without a status key, gets the generic
                // message too.
                Toast.makeText(main, "Please try after some time.", Toast.LENGTH_SHORT).show();
                Log.d("json_error", e.toString());
            }

        }
    }
}
