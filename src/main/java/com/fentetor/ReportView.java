/*
 * Shows a searchable list of report entries fetched from the server for the stored user id.
 * onCreate reads rid from the intent extras and userid from preferences, then, if a network is
 * available, shows the shared loader and posts the request. The result callback dismisses the
 * loader and parses the reply into two parallel arrays: the full objects go into arr and their
 * sz_Name strings into list. A ReportAdapter is then bound to those objects. The search box
 * filters by matching names in list and taking the same index from arr, so both arrays must keep
 * the same order and length.
 */
package com.fentetor;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;
import com.fentetor.adapter.ReportAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportView extends AppCompatActivity implements NetworkInterface {
    /**
     * arr holds each report object and list holds that object's sz_Name at the same index; the
     * search filter relies on this pairing.
     */
    JSONArray arr,list;
    String rid,userid;
    ListView listView;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view);
        Bundle b=getIntent().getExtras();
        rid=b.getString("rid");
        SharedClass shared=new SharedClass(this);
        // "0" is used when no userid has been stored yet.
        userid=shared.getData("userid","0");
        listView=findViewById(R.id.lst_view);
        listView.setTextFilterEnabled(true);
        // Starts empty so the search listener can loop over it before any response arrives.
        list=new JSONArray();
        // The request goes out only when connected; otherwise checkinternet has already shown its
        // retry dialog.
        if(IConfiguration.checkinternet(this,this)) {
            IConfiguration.load_loader(this);
            setAdapter();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Report Detail</small>"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    @Override
    public void onBackPressed() {
        // While the search field has focus, a back press only makes it unfocusable instead of
        // leaving the screen.
        if (!searchView.hasFocus()) {
            super.onBackPressed();
        } else {
            searchView.setFocusable(false);
        }
    }
    public void setAdapter()
    {
        try {
            JSONObject obj = new JSONObject();
            // Only userid is sent to the server; rid is passed to the adapter instead.
            obj.put("userid", userid);
            Log.d("json_send", obj.toString());
            // convert produces a form-encoded body of the shape details=<url-encoded JSON>.
            String msg = IConfiguration.convert("details", obj.toString());
            NetworkClass nc = new NetworkClass(this);
            // The "0" tag comes back as status in result, and 0 is the only status result handles.
            nc.execute("0", IConfiguration.ip + "report_view.php", msg);
        }
        catch(Exception e)
        {
            Log.d("json_error",e.toString());
        }
    }
    @Override
    public void result(String msg, int status) {
        // The loader is dismissed first because a failed request also ends up here, with a null
        // msg.
        IConfiguration.progress.dismiss();
        if(IConfiguration.checkinternet(this,this)) {
            if (status == 0) {
                // Both arrays are rebuilt from scratch so rows from an earlier response are not
                // mixed with new ones.
                arr = new JSONArray();
                list = new JSONArray();
                Log.d("josn_report",msg);
                try {
                    // Clearing the adapter first leaves the list empty if the parsing below
                    // throws.
                    listView.setAdapter(null);
                    JSONArray arr_msg = new JSONArray(msg);
                    for (int i = 0; i < arr_msg.length(); i++) {
                        JSONObject obj = arr_msg.getJSONObject(i);
                        // getString throws when sz_Name is missing, which ends the loop and leaves
                        // no adapter bound.
                        String name = obj.getString("sz_Name");
                        arr.put(obj);
                        list.put(name);
                    }
                    ReportAdapter ra = new ReportAdapter(this, arr,rid);
                    listView.setAdapter(ra);
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu,menu);
        MenuItem item=menu.findItem(R.id.nav_search);
        searchView=(SearchView) item.getActionView();
        searchView.setFocusable(false);
        searchView.setQueryHint("Search");
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ReportAdapter ra;
                JSONArray arr_msg = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    try {
                        // Case-insensitive substring match: "lab" matches "Lab Report", and an
                        // empty query matches every name, restoring the full list.
                        if (list.getString(i).toLowerCase().contains(newText.toLowerCase())) {
                            arr_msg.put(arr.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A fresh adapter over the matching subset is built on every keystroke.
                ra = new ReportAdapter(ReportView.this, arr_msg,rid);
                listView.setAdapter(ra);
                return true;
            }
        });
        return true;
    }
}
