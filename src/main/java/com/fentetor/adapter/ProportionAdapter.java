/*
 * Lists saved proportion entries by name and lets the user open, edit or delete each one. getView
 * builds a row for each JSONArray element and attaches listeners that capture that row's id.
 * Opening or editing finishes the hosting ProportionView, then starts the target screen with the
 * id under "pid". Deleting asks for confirmation, then posts the id and the stored user id through
 * NetworkClass with this adapter as the callback. result reports the outcome and, on success, sets
 * a flag in IConfiguration and calls the host's setAdapter.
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

import com.fentetor.ProportionEdit;
import com.fentetor.ProportionSingleView;
import com.fentetor.ProportionView;
import com.fentetor.R;
import com.fentetor.Utilites.IConfiguration;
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
public class ProportionAdapter extends BaseAdapter implements NetworkInterface {
    JSONArray arr;
    /**
     * The hosting screen: it serves as the Context for SharedClass and toasts, is finished before
     * navigating away, and has setAdapter called after a successful delete.
     */
    ProportionView main;
    /**
     * Set from the parent on every getView call; click handlers and result read whichever value
     * was stored last.
     */
    Context context;
    TextView txt_name,txt_id;
    ImageButton p_edit,p_delete;
    Dialog deleteDialog;
    /**
     * Filled from SharedClass only when a delete is confirmed, and "0" when no user id is stored.
     */
    String userid;
    public ProportionAdapter(ProportionView proportionView,JSONArray arr){
        this.arr = arr;
        this.main = proportionView;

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
        context = viewGroup.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.proportion_design,null);
        try {
            JSONObject obj = arr.getJSONObject(position);
            // Both keys are read before any view is looked up. A row missing sz_Name or
            // nm_ProportionID is therefore returned as a bare layout with no text and no
            // listeners.
            final String name = obj.getString("sz_Name");
            final String id = obj.getString("nm_ProportionID");
            txt_name = view.findViewById(R.id.txt_name);
            p_edit = view.findViewById(R.id.p_edit);
            p_delete = view.findViewById(R.id.p_delete);
            txt_name.setText(name);
            // The listeners capture the final local id rather than a field, so each row keeps its
            // own id even though the txt_name and button fields are overwritten by later rows.
            p_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The host is finished first, so pressing Back in the editor does not return to
                   // this list instance.
                   main.finish();
                    Intent intent  = new Intent(context,ProportionEdit.class);
                    intent.putExtra("pid",id);
                    context.startActivity(intent);
                }
            });
            p_delete.setOnClickListener(new View.OnClickListener() {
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
                            userid = sc.getData("userid","0");
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("pid", id);
                                jsonObject.put("userid", userid);
                                Log.d("json_send", jsonObject.toString());
                                // The payload passes through IConfiguration.convert under the name
                                // "details" before posting. The request is started with "0" as its
                                // first argument, and result acts only when page is 0.
                                String sent_data = IConfiguration.convert("details", jsonObject.toString());
                                new NetworkClass(ProportionAdapter.this).execute("0", IConfiguration.ip + "proportion_delete.php", sent_data);
                            } catch (Exception e) {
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
                    Intent intent  = new Intent(context,ProportionSingleView.class);
                    intent.putExtra("pid",id);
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
        // Pages other than 0 are ignored.
        if (page==0){
            try {
                // load_loader receives the context from the last getView call before the reply is
                // parsed. progress is dismissed on both the normal path and the exception path.
                IConfiguration.load_loader(context);
                JSONObject jsonObject = new JSONObject(outPut);
                String str_status = jsonObject.getString("status");
                if (str_status.equals("success")) {
                    // The shared flag is set to "changed" before main.setAdapter() runs. A "fail"
                    // status and any other status each show a toast and leave the list as it is.
                    IConfiguration.proportion_status="changed";
                    main.setAdapter();
                } else if (str_status.equals("fail")) {
                    Toast.makeText(main, "Try Again.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(main, "Please try after some time.", Toast.LENGTH_SHORT).show();
                }
                IConfiguration.progress.dismiss();
            } catch (Exception e) {
                IConfiguration.progress.dismiss();
                Toast.makeText(main, "Please try after some time.", Toast.LENGTH_SHORT).show();
                Log.d("json_error", e.toString());
            }

        }
    }
}
