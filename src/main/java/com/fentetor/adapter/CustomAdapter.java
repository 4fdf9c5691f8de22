/*
 * Shows one read-only card for each element of a JSONArray of measurement records. For each
 * position, getView inflates a fresh card, then set points the shared label fields at that card's
 * TextViews, then parseObject copies the record's strings into them. Because the fields are
 * shared, set must run before parseObject on the same view. A record that fails to parse is only
 * logged, and its card is returned with the layout's default texts.
 */
package com.fentetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentetor.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomAdapter extends BaseAdapter {
    /**
     * These label fields hold the views of the card most recently built by getView. They are
     * rebound on every call, so at any moment they refer to a single card.
     */
    TextView lbl_dm_max, lbl_dm_min, lbl_weight, lbl_tab, lbl_cr, lbl_pav, lbl_gir;
    TextView lbl_star, lbl_lh, lbl_height, lbl_heightmm, lbl_roundness, lbl_sefty, lbl_no;
    TextView lbl_proportion,lbl_cut,lbl_lab,lbl_tabletdgood,lbl_variation;
    /**
     * Holds the backing records by reference; list position i shows element i.
     */
    JSONArray arr;
    public CustomAdapter(JSONArray arr){
        this.arr = arr;
    }
    @Override
    public int getCount() {
        return arr.length();
    }

    @Override
    public Object getItem(int i) {
        // No row object is exposed, so every position yields null.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        // A new card is inflated on every call instead of reusing the view argument. Inflating
        // with a null parent means the root's layout_ attributes from the XML are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.custome_adapter, null);
        set(view);
        // Any exception, such as a JSONException for a missing index or key, is only logged, so
        // getView still returns the inflated card.
        try {
            JSONObject obj = arr.getJSONObject(position);
            parseObject(obj);
        }catch (Exception e){
            Log.d("error in custom",e.toString());
        }
        return view;
    }

    void set(View v){
        lbl_dm_max = v.findViewById(R.id.lbl_dm_max);
        lbl_dm_min = v.findViewById(R.id.lbl_dm_min);
        lbl_weight = v.findViewById(R.id.lbl_weight);
        lbl_tab = v.findViewById(R.id.lbl_tab);
        lbl_cr = v.findViewById(R.id.lbl_cr);
        lbl_pav = v.findViewById(R.id.lbl_pav);
        lbl_gir = v.findViewById(R.id.lbl_gir);
        lbl_star = v.findViewById(R.id.lbl_star);
        lbl_lh = v.findViewById(R.id.lbl_lh);
        lbl_height = v.findViewById(R.id.lbl_height);
        lbl_heightmm = v.findViewById(R.id.lbl_heightmm);
        lbl_roundness = v.findViewById(R.id.lbl_roundness);
        lbl_sefty = v.findViewById(R.id.lbl_sefty);
        lbl_no = v.findViewById(R.id.lbl_no);
        lbl_proportion = v.findViewById(R.id.lbl_proportion);
        lbl_cut = v.findViewById(R.id.lbl_cut);
        lbl_lab = v.findViewById(R.id.lbl_lab);
        lbl_tabletdgood = v.findViewById(R.id.lbl_tabletdgood);
        lbl_variation = v.findViewById(R.id.lbl_variation);

    }
    /**
     * Every field is read before any label is written. getString throws JSONException for an
     * absent key, so a record missing any key leaves the whole card at its layout defaults.
     */
    void parseObject(JSONObject obj) throws Exception{
        String dm_min = obj.getString("dm_min");
        String dm_max = obj.getString("dm_max");
        String tab = obj.getString("tab");
        String cr = obj.getString("cr");
        String pav = obj.getString("pav");
        String gir = obj.getString("gir");
        String lh = obj.getString("lh_text");
        String star = obj.getString("star_text");

        String weight = obj.getString("weight");
        String roundness = obj.getString("roundness");
        String heightPer = obj.getString("heightper");
        String height = obj.getString("heightmm");
        String sefty = obj.getString("sefty");
        String no = obj.getString("c_no");
        String proportion = obj.getString("proportion");
        String lab = obj.getString("lab");
        String cut = obj.getString("cut");
        String tabletdgood = obj.getString("tabletdgood");
        String variation = obj.getString("variation");
        // Only the exact string "1" maps to YES; "0", "", "true" or any other value gives NO. For
        // example, tabletdgood "1" is shown as "YES.".
        String str_TabletdGood = "NO";
        if (tabletdgood.equals("1"))
            str_TabletdGood = "YES";

        String str_variation = "NO";
        if (variation.equals("1"))
            str_variation = "YES";

        lbl_dm_min.setText(dm_min);
        lbl_dm_max.setText(dm_max);
        lbl_tab.setText(tab);
        lbl_cr.setText(cr);
        lbl_pav.setText(pav);
        lbl_gir.setText(gir);
        lbl_lh.setText(lh);
        lbl_star.setText(star);
        lbl_weight.setText(weight);
        lbl_roundness.setText(roundness);
        lbl_height.setText(heightPer);
        lbl_heightmm.setText(height);
        lbl_sefty.setText(sefty);
        // The last six labels get a trailing period: c_no "12" is shown as "12.", and a NO flag as
        // "NO.".
        lbl_no.setText(no+".");
        lbl_proportion.setText(proportion+".");
        lbl_cut.setText(cut+".");
        lbl_lab.setText(lab+".");
        lbl_tabletdgood.setText(str_TabletdGood+".");
        lbl_variation.setText(str_variation+".");
    }

}
