/*
 * Shows one saved report, with its measurements, remark and date at the top and a list of related
 * rows below, and offers edit, share and delete. onCreate reads rid and report_id from the intent
 * and sends the same {rid, userid} payload twice. Request 0 to report_edit.php fills the header
 * labels, and request 1 to report_edit2.php fills the RecyclerView. Delete posts to
 * report_delete.php as request 2. Leaving by Up, Back or a successful delete reopens ReportView
 * with report_id passed under "rid".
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.MCrypt;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;
import com.fentetor.adapter.RCCustomAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * result handles three request tags: 0 for the header, 1 for the row list and 2 for delete.
 */
public class ReportSingleView extends AppCompatActivity implements NetworkInterface {

    TextView lbldmmin, lbldmmax, lbltab, lblcrown, lblpav, lblgir, lblstar, lbllh, tv_height_per, tv_height_mm, tv_roundness_per, tv_weight, lblremark, lbldate, lblname;

    TextView lblproportion,lblcut,lbllab,lblvariation,lbltabletdgood,lblusersefty;

    TextView lbl_name,lbl_tab_start_range,lbl_tab_end_range,lbl_tab_variation,lbl_cr_start_range,lbl_cr_end_range,lbl_cr_variation,lbl_pav_start_range,lbl_pav_end_range,lbl_pav_variation,lbl_gir_start_range,lbl_gir_end_range,lbl_gir_variation;
    TextView lbl_star_start_range,lbl_star_end_range,lbl_star_variation,lbl_lh_start_range,lbl_lh_end_range,lbl_lh_variation,lbl_roundness,lbl_lab,lbl_cut;
    RecyclerView rc;
    /**
     * rid is the report being shown. report_id goes back to ReportView and is compared with rid to
     * decide whether delete is offered. Its "" initial value is replaced by the intent extra in
     * onCreate.
     */
    String rid,report_id="",userid;
    /**
     * Rows built from request 1 accumulate here for the life of the screen. The array is never
     * cleared, so a second reply tagged 1 would append to the earlier rows.
     */
    JSONArray arr2 = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_single_view);
        IConfiguration.load_loader(this);

        Bundle extra = getIntent().getExtras();
        rid = extra.getString("rid");
        report_id = extra.getString("report_id");

        userid=new SharedClass(this).getData("userid","0");

        lbldmmin = (TextView) findViewById(R.id.lbldmmin);
        lbldmmax = (TextView) findViewById(R.id.lbldmmax);
        lbltab = (TextView) findViewById(R.id.lbltab);
        lblcrown = (TextView) findViewById(R.id.lblcrown);
        lblpav = (TextView) findViewById(R.id.lblpav);
        lblgir = (TextView) findViewById(R.id.lblgir);
        lblstar = (TextView) findViewById(R.id.lblstar);
        lbllh = (TextView) findViewById(R.id.lbllh);
        tv_height_per = (TextView) findViewById(R.id.tv_height_per);
        tv_height_mm = (TextView) findViewById(R.id.tv_height_mm);
        tv_roundness_per = (TextView) findViewById(R.id.tv_roundness_per);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        lblremark = (TextView) findViewById(R.id.lblremark);
        lbldate = (TextView) findViewById(R.id.lbldate);
        lblname = (TextView) findViewById(R.id.lblname);

        rc = (RecyclerView)findViewById(R.id.rc_view);
        rc.setNestedScrollingEnabled(false);

        // Both requests go out only when the connection check passes.
        if (IConfiguration.checkinternet(this, this)) {
            try {

                JSONObject obj=new JSONObject();
                obj.put("rid",rid);
                obj.put("userid",userid);
                // One payload serves both requests, since each endpoint receives the same rid and
                // userid.
                String json_value = IConfiguration.convert("details",obj.toString());
                NetworkClass networkClass = new NetworkClass(this);
                networkClass.execute("0", IConfiguration.ip+"report_edit.php", json_value);

                NetworkClass networkClass1 = new NetworkClass(this);
                // This request is fired right after request 0 without waiting for it; result tells
                // the two replies apart by requestId.
                networkClass1.execute("1", IConfiguration.ip+"report_edit2.php", json_value);

            } catch (Exception e) {
                Log.d("json_error", e.toString());
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + "Single Report Detail" + "</small>"));
    }

    /**
     * Up finishes this screen and starts ReportView afresh. IConfiguration.progress is dismissed
     * once the new activity has been requested.
     */
    @Override
    public boolean onSupportNavigateUp() {
        IConfiguration.load_loader(this);
        finish();
        Intent i = new Intent(this, ReportView.class);
        // ReportView receives report_id under the "rid" key, as it does after a delete.
        i.putExtra("rid", report_id);
        startActivity(i);
        IConfiguration.progress.dismiss();
        return true;
    }

    /**
     * Back does the same as Up, replacing the default handling with an explicit restart of
     * ReportView.
     */
    @Override
    public void onBackPressed() {
        IConfiguration.load_loader(this);
        finish();
        Intent i = new Intent(this, ReportView.class);
        i.putExtra("rid", report_id);
        startActivity(i);
        IConfiguration.progress.dismiss();
    }

    /**
     * Delete is hidden when the two ids passed in are equal. For example, rid "7" with report_id
     * "7" hides it, while report_id "3" keeps it. Edit and share stay visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_page_menu, menu);
        MenuItem item = menu.findItem(R.id.action_delete);
        if (report_id.equals(rid)) {
            item.setVisible(false);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Edit finishes this screen and opens MainActivity with this rid.
        if (id == R.id.action_edit) {
            finish();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("rid",rid);
            startActivity(i);

        } else if (id == R.id.action_share) {
            // The id placed in the share text is the hex form of mcrypt.encrypt(rid). If
            // encryption throws, the trace is printed and sharing still goes ahead with encrypted
            // left at its initial value.
            MCrypt mcrypt = new MCrypt();
            String encrypted = "";
            try {
                encrypted = MCrypt.bytesToHex(mcrypt.encrypt(rid));
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Infinity Report");
            // The message starts with the name label's current text plus ".pdf", so it shows
            // whatever request 0 has filled in by then.
            shareIntent.putExtra(Intent.EXTRA_TEXT, lblname.getText() + ".pdf" +
                    "\n\nPlease check INFINITY report to estimate the weight of this diamond using these parameters.\n\nclick on link now. \n" +
                    "https://www.reports.example/infinity_report/report.php?rid=" + encrypted + " \n");
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } else if (id == R.id.action_delete) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete Confirmation");

            builder.setMessage("Are you sure want to delete this record?");
            // "No" only closes the dialog.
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
                        obj.put("rid",rid);
                        obj.put("userid",userid);
                        String json_value=IConfiguration.convert("details",obj.toString());
                        NetworkClass networkClass = new NetworkClass(ReportSingleView.this);
                        // Tag "2" routes the reply to the delete branch of result; the payload has
                        // the same shape as the load requests.
                        networkClass.execute("2", IConfiguration.ip+"report_delete.php", json_value);
                    }
                    catch (Exception e){
                        Log.d("json_error",e.toString());
                    }

                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The progress dialog is dismissed at the end, after any branch has run. This happens on every
     * call, including when the connection check fails.
     */
    @Override
    public void result(String data, int requestId) {
        if (IConfiguration.checkinternet(this, this)) {
            if (requestId == 0) {
                try {
                    // Every object overwrites the same labels, so the last one wins, and an empty
                    // array leaves them unchanged. A missing key stops the filling at that field
                    // and is only logged.
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        lbldmmin.setText(obj.getString("nm_DMMin"));
                        lbldmmax.setText(obj.getString("nm_DMMax"));
                        lbltab.setText(obj.getString("nm_Table"));
                        lblcrown.setText(obj.getString("nm_Crown"));
                        lblpav.setText(obj.getString("nm_Pavillion"));
                        lblgir.setText(obj.getString("nm_Girdle"));
                        lblstar.setText(obj.getString("nm_Star"));
                        lbllh.setText(obj.getString("nm_LowerHalf"));
                        tv_height_per.setText(obj.getString("nm_HeightPer"));
                        tv_height_mm.setText(obj.getString("nm_HeightMM"));
                        tv_roundness_per.setText(obj.getString("nm_RoundnessPer"));
                        tv_weight.setText(obj.getString("nm_WeightCT"));
                        lblremark.setText(obj.getString("sz_Remark"));
                        lblname.setText(obj.getString("sz_Name"));
                        String date = obj.getString("sz_Date");
                        // sz_Date is split on "-" and the parts are shown in reverse order joined
                        // by "/", so "10-20-30" shows as "30/20/10". With fewer than three parts,
                        // arr[2] throws, the error is caught below, and the date label stays
                        // unchanged.
                        String[] arr = date.split("-");
                        String d = arr[2] + "/" + arr[1] + "/" + arr[0];
                        lbldate.setText(d);

                    }

                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }

            if (requestId == 1) {
                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        // c_no is the 1-based position of the row, so the third object gets 3.
                        int count = i + 1;
                        JSONObject obj = array.getJSONObject(i);

                        // Server keys are renamed to the shorter keys handed to RCCustomAdapter;
                        // for example, nm_Crown becomes "cr" and nm_Star becomes "star_text".
                        JSONObject obj1 = new JSONObject();
                        obj1.put("dm_min", obj.getString("nm_DMMin"));
                        obj1.put("dm_max", obj.getString("nm_DMMax"));
                        obj1.put("cr", obj.getString("nm_Crown"));
                        obj1.put("pav", obj.getString("nm_Pavillion"));
                        obj1.put("gir", obj.getString("nm_Girdle"));
                        obj1.put("tab", obj.getString("nm_Table"));
                        obj1.put("lh_text", obj.getString("nm_LowerHalf"));
                        obj1.put("star_text", obj.getString("nm_Star"));
                        obj1.put("roundness", obj.getString("nm_RoundnessPer"));
                        obj1.put("heightper", obj.getString("nm_HeightPer"));
                        obj1.put("heightmm", obj.getString("nm_HeightMM"));
                        obj1.put("weight", obj.getString("nm_WeightCT"));
                        obj1.put("sefty", obj.getString("nm_Sefty"));
                        obj1.put("c_no", count);

                        obj1.put("cut", obj.getString("sz_Cut"));
                        obj1.put("lab", obj.getString("sz_Lab"));
                        obj1.put("variation", obj.getString("sz_Variation"));
                        obj1.put("tabletdgood", obj.getString("sz_TableTDGood"));
                        obj1.put("proportion", obj.getString("sz_Proportion"));


                        arr2.put(obj1);

                        // The layout manager and adapter are recreated on each pass over the
                        // growing arr2, so after the last pass the list holds every row. An empty
                        // array leaves the RecyclerView without an adapter. A missing key stops
                        // the loop, and rows added before it stay shown.
                        rc.setLayoutManager(new LinearLayoutManager(this));
                        RCCustomAdapter adapter = new RCCustomAdapter(arr2);
                        rc.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }

            // The delete reply is {"status": ...}, as the list's delete reads it. On "success"
            // ReportView opens with report_id, as Back does. Any status other than "success" or
            // "fail" is ignored.
            if (requestId == 2) {
                try {
                    String status = new JSONObject(data).getString("status");
                    if (status.equals("success")) {
                        finish();
                        Intent i = new Intent(this, ReportView.class);
                        i.putExtra("rid", report_id);
                        startActivity(i);
                    } else if (status.equals("fail")) {
                        Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    Log.d("json_error", ex.toString());
                    Toast.makeText(this, "Try Again.", Toast.LENGTH_SHORT).show();
                }
            }

        }
        IConfiguration.progress.dismiss();
    }
}
