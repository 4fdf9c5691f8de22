/*
 * Shows one proportion record fetched by its pid and lets the user edit or delete it. onCreate
 * reads pid from the intent and the stored userid, then posts both to proportion_edit.php as
 * request 0, and result fills the labels from that reply. The delete confirmation posts the same
 * payload to proportion_delete.php as request 1, and a "success" reply reopens ProportionView. Up,
 * Back, edit and a successful delete all finish this screen and start the next one themselves.
 */
package com.fentetor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network replies come back through the NetworkInterface result callback, and the tag passed to
 * NetworkClass.execute decides which branch handles each reply.
 */
public class ProportionSingleView extends AppCompatActivity implements NetworkInterface {

    TextView lbl_name,lbl_tab_start_range,lbl_tab_end_range,lbl_tab_variation,lbl_cr_start_range,lbl_cr_end_range,lbl_cr_variation,lbl_pav_start_range,lbl_pav_end_range,lbl_pav_variation,lbl_gir_start_range,lbl_gir_end_range,lbl_gir_variation;
    TextView lbl_star_start_range,lbl_star_end_range,lbl_star_variation,lbl_lh_start_range,lbl_lh_end_range,lbl_lh_variation,lbl_roundness,lbl_lab,lbl_cut;
    /**
     * pid names the record shown and is sent with every request; userid falls back to "0" when
     * none is stored.
     */
    String pid,userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proportion_single_view);
        IConfiguration.load_loader(this);
        // The intent must carry a "pid" extra; the edit menu and the delete request reuse it.
        pid=getIntent().getExtras().getString("pid");
        userid=new SharedClass(this).getData("userid","0");

        lbl_name=findViewById(R.id.lbl_name);

        lbl_tab_start_range=findViewById(R.id.lbl_tab_start_range);
        lbl_tab_end_range=findViewById(R.id.lbl_tab_end_range);
        lbl_tab_variation=findViewById(R.id.lbl_tab_variation);

        lbl_cr_start_range=findViewById(R.id.lbl_cr_start_range);
        lbl_cr_end_range=findViewById(R.id.lbl_cr_end_range);
        lbl_cr_variation=findViewById(R.id.lbl_cr_variation);

        lbl_pav_start_range=findViewById(R.id.lbl_pav_start_range);
        lbl_pav_end_range=findViewById(R.id.lbl_pav_end_range);
        lbl_pav_variation=findViewById(R.id.lbl_pav_variation);

        lbl_gir_start_range=findViewById(R.id.lbl_gir_start_range);
        lbl_gir_end_range=findViewById(R.id.lbl_gir_end_range);
        lbl_gir_variation=findViewById(R.id.lbl_gir_variation);

        lbl_star_start_range=findViewById(R.id.lbl_star_start_range);
        lbl_star_end_range=findViewById(R.id.lbl_star_end_range);

        lbl_lh_start_range=findViewById(R.id.lbl_lh_start_range);
        lbl_lh_end_range=findViewById(R.id.lbl_lh_end_range);

        lbl_roundness=findViewById(R.id.lbl_roundness);
        lbl_lab=findViewById(R.id.lbl_lab);
        lbl_cut=findViewById(R.id.lbl_cut);
        

        // The request goes out only when checkinternet passes; otherwise nothing is fetched and
        // the labels stay as inflated.
        if(IConfiguration.checkinternet(this,this)){
            try {
                JSONObject obj=new JSONObject();
                obj.put("pid",pid);
                obj.put("userid",userid);

                // The JSON text is wrapped by IConfiguration.convert under the "details" name
                // before sending; the delete request builds its payload the same way.
                String json_value=IConfiguration.convert("details",obj.toString());

                NetworkClass networkClass = new NetworkClass(this);
                // Tag "0" pairs with the requestId 0 branch in result, where the labels are
                // filled.
                networkClass.execute("0", IConfiguration.ip+"proportion_edit.php", json_value);
            }
            catch (Exception e){
                Log.d("json_error",e.toString());
            }
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+"Single Proportion Detail"+"</small>"));
    }

    /**
     * Up does not only finish: it starts a fresh ProportionView after finishing, so the list runs
     * its own onCreate and loads again from the server.
     */
    @Override
    public boolean onSupportNavigateUp(){
        IConfiguration.load_loader(this);
        finish();
        startActivity(new Intent(this,ProportionView.class));
        IConfiguration.progress.dismiss();
        return true;
    }

    /**
     * Back mirrors Up and skips the default handling, reopening ProportionView explicitly.
     */
    @Override
    public void onBackPressed(){
        IConfiguration.load_loader(this);
        finish();
        startActivity(new Intent(this,ProportionView.class));
        IConfiguration.progress.dismiss();

    }

    /**
     * Runs for both requests. The shared IConfiguration.progress dialog is dismissed first, and
     * the reply is used only if the connection check passes again.
     */
    @Override
    public void result(String data, int requestId) {
        IConfiguration.progress.dismiss();
        if(IConfiguration.checkinternet(this,this)) {
            if (requestId == 0) {
                try {
                    // The reply is a JSON array of records. Every object overwrites the same
                    // labels, so with several objects the last one's values remain, and an empty
                    // array changes nothing. A missing key throws inside the try, which leaves the
                    // labels already set and shows "Try Again."
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        lbl_name.setText(obj.getString("sz_Name"));

                        lbl_roundness.setText(obj.getString("nm_Roundness"));

                        lbl_tab_start_range.setText(obj.getString("nm_TableStartRange"));
                        lbl_tab_end_range.setText(obj.getString("nm_TableEndRange"));
                        lbl_tab_variation.setText(obj.getString("nm_TableVariation"));

                        lbl_cr_start_range.setText(obj.getString("nm_CrownStartRange"));
                        lbl_cr_end_range.setText(obj.getString("nm_CrownEndRange"));
                        lbl_cr_variation.setText(obj.getString("nm_CrownVariation"));

                        lbl_pav_start_range.setText(obj.getString("nm_PavillionStartRange"));
                        lbl_pav_end_range.setText(obj.getString("nm_PavillionEndRange"));
                        lbl_pav_variation.setText(obj.getString("nm_PavillionVariation"));

                        lbl_gir_start_range.setText(obj.getString("nm_GirdleStartRange"));
                        lbl_gir_end_range.setText(obj.getString("nm_GirdleEndRange"));
                        lbl_gir_variation.setText(obj.getString("nm_GirdleVariation"));

                        lbl_star_start_range.setText(obj.getString("nm_StarStartRange"));
                        lbl_star_end_range.setText(obj.getString("nm_StarEndRange"));

                        lbl_lh_start_range.setText(obj.getString("nm_LowerHalfStartRange"));
                        lbl_lh_end_range.setText(obj.getString("nm_LowerHalfEndRange"));

                        lbl_lab.setText(obj.getString("sz_CrtificateType"));
                        lbl_cut.setText(obj.getString("sz_Cut"));

                    }

                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                    Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                }
            }
            // Reply to the delete request, {"status": ...} as the list's delete reads it. A reply
            // that can't be read throws inside the try and asks to retry. Any status other than
            // "success" or "fail" is ignored.
            if(requestId==1){
                try {
                    String status = new JSONObject(data).getString("status");
                    if(status.equals("success")){
                        finish();
                        Intent i = new Intent(this, ProportionView.class);
                        // The flag is set before startActivity, so the value is already in place
                        // when ProportionView is created.
                        IConfiguration.proportion_status="changed";
                        startActivity(i);

                    }else if(status.equals("fail")){
                        Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    Log.d("json_error", ex.toString());
                    Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_page_menu, menu);
        return true;

    }

    /**
     * Edit finishes this screen and opens ProportionEdit with the same pid. Delete only opens a
     * confirmation dialog, and the network call happens in its Yes handler. Both paths still fall
     * through to the superclass, which returns its default for the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if (id == R.id.action_edit) {
            finish();
            Intent i = new Intent(this, ProportionEdit.class);
            i.putExtra("pid",pid);
            startActivity(i);
        } else if (id == R.id.action_delete) {

            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle("Delete Confirmation");

            builder.setMessage("Are you sure want to delete this record?");
            // "No" has an empty handler, so the dialog closes and nothing is sent.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("pid",pid);
                        obj.put("userid",userid);
                        // This is the same payload as the load in onCreate, sent as request 1 to
                        // proportion_delete.php. No connection check is made here before sending.
                        String json_value=IConfiguration.convert("details",obj.toString());

                        NetworkClass networkClass = new NetworkClass(ProportionSingleView.this);
                        networkClass.execute("1", IConfiguration.ip+"proportion_delete.php", json_value);
                    }
                    catch (Exception e){
                        Log.d("json_error",e.toString());
                    }

                }
            });
            AlertDialog alert= builder.create();
            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }
}
