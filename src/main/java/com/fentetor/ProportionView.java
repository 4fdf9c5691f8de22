/*
 * Lists the user's proportion records. When the connection check passes, onCreate posts the stored
 * userid to proportion_view.php as request 0. result then copies each object of the returned array
 * into a new array and hands it to ProportionAdapter for the ListView. The add menu item replaces
 * this screen with ProportionForm.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;
import com.fentetor.adapter.ProportionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProportionView extends AppCompatActivity implements NetworkInterface {

    ListView lst;
    String userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proportion_view);

        lst=(ListView)findViewById(R.id.lst_view);

        // Without a connection, neither the loader nor the request starts, and userid stays null.
        if(IConfiguration.checkinternet(this,this)){

            IConfiguration.load_loader(this);
            userid=new SharedClass(this).getData("userid","0");
            setAdapter();
        }



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+"Proportion Detail"+"</small>"));
    }

    /**
     * Up only finishes here; the single-record screens come back by starting a new ProportionView
     * instead.
     */
    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_button_menu, menu);
        return true;

    }

    /**
     * Builds {"userid": ...}, wraps it with IConfiguration.convert under "details" and sends it
     * tagged "0". JSON errors are only logged, so the list stays empty.
     */
    public void setAdapter(){
        try{
            JSONObject obj=new JSONObject();
            obj.put("userid",userid);
            Log.d("json_send",obj.toString());

            String json_value= IConfiguration.convert("details",obj.toString());

            NetworkClass networkClass = new NetworkClass(this);
            networkClass.execute("0", IConfiguration.ip+"proportion_view.php", json_value);

        }
        catch (Exception e){
            Log.d("json_error",e.toString());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        if(id==R.id.action_add){
            Intent i=new Intent(ProportionView.this,ProportionForm.class);
            // The form is started before finish(), so this list is not left on the back stack
            // behind it.
            startActivity(i);
            finish();

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter is cleared before parsing, so a reply that fails to parse leaves the list empty
     * instead of showing stale rows. Each array element is copied in order into array1.
     */
    @Override
    public void result(String data, int requestId) {
        IConfiguration.progress.dismiss();
        if(IConfiguration.checkinternet(this,this)) {
            if (requestId == 0) {
                JSONArray array1 = new JSONArray();
                try {
                    lst.setAdapter(null);
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        array1.put(obj);

                    }
                    ProportionAdapter adapter = new ProportionAdapter(this, array1);
                    lst.setAdapter(adapter);
                } catch (Exception e) {
                    Log.d("json_error", e.toString());
                }
            }
        }
    }
}
