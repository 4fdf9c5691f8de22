/*
 * A RecyclerView version of the measurement-record list, where each JSONArray element is bound
 * into a card inflated from the same layout CustomAdapter uses. onCreateViewHolder inflates a card
 * and wraps it in MyHolder, whose constructor already points the shared label fields at it.
 * onBindViewHolder then points the fields at the holder being bound, and parseObject copies the
 * record's strings into them. Since the fields are shared across all holders, this set-then-parse
 * order within one bind is what keeps each record on its own card.
 */
package com.fentetor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentetor.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCCustomAdapter extends RecyclerView.Adapter<RCCustomAdapter.MyHolder> {
    TextView lbl_dm_max, lbl_dm_min, lbl_weight, lbl_tab, lbl_cr, lbl_pav, lbl_gir;
    TextView lbl_star, lbl_lh, lbl_height, lbl_heightmm, lbl_roundness, lbl_sefty, lbl_no;
    TextView lbl_proportion,lbl_cut,lbl_lab,lbl_tabletdgood,lbl_variation;
    /**
     * The parent's context from the latest onCreateViewHolder call.
     */
    Context context;
    int i;
    JSONArray arr;
    public RCCustomAdapter(JSONArray arr){
        this.arr = arr;

    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
         context = viewGroup.getContext();
        // The card is inflated without a parent, so the root's layout_ attributes from the XML are
        // not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custome_adapter, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder viewHolder, int position) {
        // The label fields are shared, so point them at this holder's views first.
        set(viewHolder.itemView);
        try {
            // A missing index or key is only logged. parseObject reads all keys before writing, so
            // a recycled holder keeps the text it showed for its previous position.
            JSONObject obj = arr.getJSONObject(position);
            parseObject(obj);
        }catch (Exception e){
            Log.d("error in custom",e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Logs the count on every call, and RecyclerView may call this several times per layout
        // pass.
        Log.d("rc_view",""+arr.length());
        return arr.length();
    }

    /**
     * An inner, non-static class so its constructor can call the adapter's set method. It adds no
     * fields and relies on itemView.
     */
    public class MyHolder extends RecyclerView.ViewHolder{
        MyHolder(@NonNull View view) {
            super(view);
            set(view);
        }
    }
    /**
     * Rebinds all nineteen label fields to the views inside v. findViewById returns null for an id
     * absent from the layout, and parseObject's setText would then throw an exception that
     * onBindViewHolder logs.
     */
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
     * Uses the same mapping as the list adapter: all keys are read first and then written, and the
     * flags show YES only for the exact string "1".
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
        // Suffix example: c_no "7" and variation "0" are shown as "7." and "NO.".
        lbl_no.setText(no+".");
        lbl_proportion.setText(proportion+".");
        lbl_cut.setText(cut+".");
        lbl_lab.setText(lab+".");
        lbl_tabletdgood.setText(str_TabletdGood+".");
        lbl_variation.setText(str_variation+".");
    }



}
