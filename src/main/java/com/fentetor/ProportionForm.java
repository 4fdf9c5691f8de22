/*
 * Android form screen that collects a proportion profile and posts it to the server. The profile
 * holds start and end range spinners for table, crown, pav, gridle, star and lh, variation fields,
 * cut, lab, roundness and a name. onCreate binds the widgets and presets their defaults.
 * add_proportion checks connectivity and then calls validate, which copies every widget value into
 * the str_ fields. It then builds a JSON body from those fields and sends it with NetworkClass.
 * The reply arrives in result, which dismisses the loader and either returns to ProportionView or
 * shows an error, so the str_ fields are only current after validate has run.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fentetor.Utilites.IConfiguration;
import com.fentetor.Utilites.NetworkClass;
import com.fentetor.Utilites.NetworkInterface;
import com.fentetor.Utilites.SharedClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkInterface so that NetworkClass can hand the server reply back through result
 * with the request id passed to execute.
 */
public class ProportionForm extends AppCompatActivity implements NetworkInterface {
	/**
	 * Paired start/end spinners for each measurement, plus the cut and lab pickers; their selected
	 * item text is what gets sent, not the index.
	 */
	Spinner sp_pro_table_start,sp_pro_table_end,sp_pro_crown_start,sp_pro_crown_end,sp_pro_pav_start,sp_pro_pav_end,sp_pro_gridle_start,sp_pro_gridle_end,sp_pro_star_start,sp_pro_star_end,sp_pro_lh_start,sp_pro_lh_end,sp_pro_cut,sp_pro_lab;
	EditText ed_pro_table_start_range,ed_pro_table_end_range,ed_pro_table_variation,ed_pro_crown_start_range,ed_pro_crown_end_range,ed_pro_crown_variation,ed_pro_pav_start_range,ed_pro_pav_end_range,ed_pro_pav_variation,ed_pro_gridle_start_range,ed_pro_gridle_end_range,ed_pro_gridle_variation,ed_pro_star_start_range,ed_pro_star_end_range,ed_pro_star_variation,ed_pro_lh_start_range,ed_pro_lh_end_range,ed_pro_lh_variation,ed_pro_name,ed_pro_roundness;
	TextInputLayout layout_pro_table_variation,layout_pro_crown_variation,layout_pro_pav_variation,layout_pro_gridle_variation,layout_pro_name,layout_pro_roundness,layout_pro_table_start_range,layout_pro_table_end_range,layout_pro_crown_start_range,layout_pro_crown_end_range,layout_pro_pav_start_range,layout_pro_pav_end_range,layout_pro_gridle_start_range,layout_pro_gridle_end_range,layout_pro_star_start_range,layout_pro_star_end_range,layout_pro_star_variation,layout_pro_lh_start_range,layout_pro_lh_end_range,layout_pro_lh_variation;
	/**
	 * Snapshot of the form as strings, filled by validate just before sending; userid is read once
	 * in onCreate.
	 */
	String str_pro_table_start_range, str_pro_table_end_range, str_pro_table_variation, str_pro_crown_start_range, str_pro_crown_end_range, str_pro_crown_variation, str_pro_pav_start_range, str_pro_pav_end_range, str_pro_pav_variation, str_pro_gridle_start_range, str_pro_gridle_end_range,str_pro_gridle_variation,str_pro_star_start_range,str_pro_star_end_range,str_pro_star_variation,str_pro_lh_start_range,str_pro_lh_end_range,str_pro_lh_variation,str_pro_name,str_pro_roundness,str_pro_cut,str_pro_lab,userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proportion_form);
		ed_pro_name=findViewById(R.id.ed_pro_name);
		// Moves the cursor to the end of whatever text the name field holds when the layout is
		// inflated.
		ed_pro_name.setSelection(ed_pro_name.length());
		sp_pro_table_start=findViewById(R.id.sp_pro_table_start);
		// Preselects the item at index 54 in this spinner's entry list; each later setSelection on
		// a spinner likewise picks a default by position, so reordering the entries in the layout
		// changes which value is preselected.
		sp_pro_table_start.setSelection(54);
		sp_pro_table_end=findViewById(R.id.sp_pro_table_end);
		sp_pro_table_end.setSelection(59);
		sp_pro_crown_start=findViewById(R.id.sp_pro_crown_start);
		sp_pro_crown_start.setSelection(10);
		sp_pro_crown_end=findViewById(R.id.sp_pro_crown_end);
		sp_pro_crown_end.setSelection(24);
		sp_pro_pav_start=findViewById(R.id.sp_pro_pav_start);
		sp_pro_pav_start.setSelection(50);
		sp_pro_pav_end=findViewById(R.id.sp_pro_pav_end);
		sp_pro_pav_end.setSelection(75);
		sp_pro_gridle_start=findViewById(R.id.sp_pro_gridle_start);
		sp_pro_gridle_start.setSelection(3);
		sp_pro_gridle_end=findViewById(R.id.sp_pro_gridle_end);
		sp_pro_gridle_end.setSelection(7);
		sp_pro_star_start=findViewById(R.id.sp_pro_star_start);
		sp_pro_star_start.setSelection(3);
		sp_pro_star_end=findViewById(R.id.sp_pro_star_end);
		sp_pro_star_end.setSelection(5);
		sp_pro_lh_start=findViewById(R.id.sp_pro_lh_start);
		sp_pro_lh_start.setSelection(10);
		sp_pro_lh_end=findViewById(R.id.sp_pro_lh_end);
		sp_pro_lh_end.setSelection(12);
		ed_pro_table_variation=findViewById(R.id.ed_pro_table_variation);
		// Each default variation equals the upper bound validate accepts (0.40, 0.20, 0.08, 0.20),
		// and the bounds are inclusive, so an untouched form passes.
		ed_pro_table_variation.setText("0.40");
		ed_pro_crown_variation=findViewById(R.id.ed_pro_crown_variation);
		ed_pro_crown_variation.setText("0.20");
		ed_pro_pav_variation=findViewById(R.id.ed_pro_pav_variation);
		ed_pro_pav_variation.setText("0.08");
		ed_pro_gridle_variation=findViewById(R.id.ed_pro_gridle_variation);
		ed_pro_gridle_variation.setText("0.20");
		ed_pro_roundness=findViewById(R.id.ed_pro_roundness);
		ed_pro_roundness.setSelection(ed_pro_roundness.length());
		// 0.8 is exactly the EX roundness limit in validate, so the default passes for EX and for
		// every other cut.
		ed_pro_roundness.setText("0.8");
		layout_pro_table_variation=findViewById(R.id.layout_pro_table_variation);
		layout_pro_crown_variation=findViewById(R.id.layout_pro_crown_variation);
		layout_pro_pav_variation=findViewById(R.id.layout_pro_pav_variation);
		layout_pro_gridle_variation=findViewById(R.id.layout_pro_gridle_variation);
		layout_pro_name=findViewById(R.id.layout_pro_name);
		layout_pro_roundness=findViewById(R.id.layout_pro_roundness);
		sp_pro_cut=findViewById(R.id.sp_pro_cut);
		sp_pro_lab=findViewById(R.id.sp_pro_lab);
	    SharedClass sc=new SharedClass(ProportionForm.this);
	    // Falls back to "0" when no user id has been stored, and that value is sent as is.
	    userid=sc.getData("userid","0");
	    // The boolean result is ignored here, whereas add_proportion and result use it to gate
	    // their work.
	    IConfiguration.checkinternet(this,ProportionForm.this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Html.fromHtml turns the small tag into a reduced-size span in the action bar title.
		getSupportActionBar().setTitle(Html.fromHtml("<small>Proportion</small>"));
    }
	
   
	
	/**
	 * Order matters: validate must run before the JSON is built because it is what fills the str_
	 * fields, and the loader is shown only after validation passes so that a rejected form never
	 * leaves it up.
	 */
	public void add_proportion(View v)
	{
		if(IConfiguration.checkinternet(this,ProportionForm.this))
		{
			if(!validate())
			{
				return;
			}
			IConfiguration.load_loader(ProportionForm.this);
			// Keys repeat the field names, so renaming a key here changes what proportion.php
			// receives.
			JSONObject fsub=new JSONObject();	
			try {
				fsub.put("str_pro_name",str_pro_name);
				fsub.put("str_pro_table_start_range",str_pro_table_start_range);
				fsub.put("str_pro_table_end_range",str_pro_table_end_range);
				fsub.put("str_pro_table_variation",str_pro_table_variation);
				fsub.put("str_pro_crown_start_range",str_pro_crown_start_range);
				fsub.put("str_pro_crown_end_range",str_pro_crown_end_range);
				fsub.put("str_pro_crown_variation",str_pro_crown_variation);
				fsub.put("str_pro_pav_start_range",str_pro_pav_start_range);
				fsub.put("str_pro_pav_end_range",str_pro_pav_end_range);
				fsub.put("str_pro_pav_variation",str_pro_pav_variation);
				fsub.put("str_pro_gridle_start_range",str_pro_gridle_start_range);
				fsub.put("str_pro_gridle_end_range",str_pro_gridle_end_range);
				fsub.put("str_pro_gridle_variation",str_pro_gridle_variation);
				fsub.put("str_pro_star_start_range",str_pro_star_start_range);
				fsub.put("str_pro_star_end_range",str_pro_star_end_range);
				fsub.put("str_pro_lh_start_range",str_pro_lh_start_range);
				fsub.put("str_pro_lh_end_range",str_pro_lh_end_range);
				fsub.put("str_pro_cut", str_pro_cut);
				fsub.put("str_pro_lab",str_pro_lab);
				fsub.put("str_pro_roundness", str_pro_roundness);
				fsub.put("userid",userid);
				Log.d("json_send",fsub.toString());
                // The JSON text is passed to IConfiguration.convert under the name
                // proportion_details to form the request parameter.
                String param = IConfiguration.convert("proportion_details", fsub.toString());
                // The first argument "0" is the request id that result() checks for, so a change
                // here has to be matched there.
                NetworkClass nc = new NetworkClass(ProportionForm.this);
                // IConfiguration.ip is concatenated straight onto the script name, so it must
                // already end with any separator the URL needs.
                nc.execute("0", IConfiguration.ip + "proportion.php", param);
			}
			catch(Exception e)
			{
				// Dismisses the loader shown above when building or sending the request throws,
				// since result will then never be called to do it.
				IConfiguration.progress.dismiss();
			}
			
		}
	}

	
	
		/**
		 * Reads every widget first, then checks each group in screen order without stopping at the
		 * first failure, so all invalid fields show errors at once. count is only a 0/1 flag; once
		 * set, later failures still get an error but not focus. For example, with crown empty and
		 * pav at 0.1, both show errors, crown keeps focus, and false is returned.
		 */
		public boolean validate()
		{
			int count=0;
			str_pro_table_start_range=sp_pro_table_start.getSelectedItem().toString();
			str_pro_table_end_range=sp_pro_table_end.getSelectedItem().toString();
			str_pro_table_variation=ed_pro_table_variation.getText().toString().trim();
			str_pro_crown_start_range=sp_pro_crown_start.getSelectedItem().toString();
			str_pro_crown_end_range=sp_pro_crown_end.getSelectedItem().toString();
			str_pro_crown_variation=ed_pro_crown_variation.getText().toString().trim();
			str_pro_pav_start_range=sp_pro_pav_start.getSelectedItem().toString();
			str_pro_pav_end_range=sp_pro_pav_end.getSelectedItem().toString();
			str_pro_pav_variation=ed_pro_pav_variation.getText().toString().trim();
			str_pro_gridle_start_range=sp_pro_gridle_start.getSelectedItem().toString();
			str_pro_gridle_end_range=sp_pro_gridle_end.getSelectedItem().toString();
			str_pro_gridle_variation=ed_pro_gridle_variation.getText().toString().trim();
			str_pro_star_start_range=sp_pro_star_start.getSelectedItem().toString();
			str_pro_star_end_range=sp_pro_star_end.getSelectedItem().toString();
			str_pro_lh_start_range=sp_pro_lh_start.getSelectedItem().toString();
			str_pro_lh_end_range=sp_pro_lh_end.getSelectedItem().toString();
			str_pro_name=ed_pro_name.getText().toString().trim();
			str_pro_roundness=ed_pro_roundness.getText().toString().trim();
			str_pro_cut=sp_pro_cut.getSelectedItem().toString();
			str_pro_lab=sp_pro_lab.getSelectedItem().toString();

			// Empty is checked first so that convertstr only ever sees non-empty text.
			if(str_pro_table_variation.isEmpty())
			{
				layout_pro_table_variation.setError("Enter table variation value.");
				count=1;
				ed_pro_table_variation.requestFocus();
			}

			else if(IConfiguration.convertstr(str_pro_table_variation) < 0)
			{
				layout_pro_table_variation.setError("Enter value between 0 to 0.4");
				ed_pro_table_variation.requestFocus();
				count = 1;
			}

			else if(IConfiguration.convertstr(str_pro_table_variation) > 0.40)
			{
				layout_pro_table_variation.setError("Enter value between 0 to 0.4");
				ed_pro_table_variation.requestFocus();
				count=1;
			}
			else
			{
				// Clearing the error on success removes a message left from an earlier failed
				// attempt.
				layout_pro_table_variation.setError(null);
			}

			if(str_pro_crown_variation.isEmpty())
			{
				layout_pro_crown_variation.setError("Enter crown variation value.");
				// Takes focus only if no earlier field has failed, keeping the cursor on the first
				// problem.
				if(count!=1)
				{
					ed_pro_crown_variation.requestFocus();
				}
				count=1;
			}

			else if(IConfiguration.convertstr(str_pro_crown_variation) < 0)
			{
				layout_pro_crown_variation.setError("Enter value between 0 to 0.2");
				if(count!=1)
				{
					ed_pro_crown_variation.requestFocus();
				}
				count = 1;
			}

			else if(IConfiguration.convertstr(str_pro_crown_variation) > 0.20)
			{
				layout_pro_crown_variation.setError("Enter value between 0 to 0.2");
				if(count!=1)
				{
					ed_pro_crown_variation.requestFocus();
				}
				count=1;
			}
			else
			{
				layout_pro_crown_variation.setError(null);
			}

			if(str_pro_pav_variation.isEmpty())
			{
				layout_pro_pav_variation.setError("Enter pav variation value.");
				if(count!=1)
				{
					ed_pro_pav_variation.requestFocus();
				}
				count=1;
			}

			else if(IConfiguration.convertstr(str_pro_pav_variation) < 0)
			{
				layout_pro_pav_variation.setError("Enter value between 0 to 0.08");
				if(count!=1)
				{
					ed_pro_pav_variation.requestFocus();
				}
				count = 1;
			}

			else if(IConfiguration.convertstr(str_pro_pav_variation) > 0.08)
			{
				layout_pro_pav_variation.setError("Enter value between 0 to 0.08");
				if(count!=1)
				{
					ed_pro_pav_variation.requestFocus();
				}
				count=1;
			}
			else
			{
				layout_pro_pav_variation.setError(null);
			}

			if(str_pro_gridle_variation.isEmpty())
			{
				layout_pro_gridle_variation.setError("Enter gridle variation value.");
				if(count!=1)
				{
					ed_pro_gridle_variation.requestFocus();
				}
				count=1;
			}

			else if(IConfiguration.convertstr(str_pro_gridle_variation) < 0)
			{
				layout_pro_gridle_variation.setError("Enter value between 0 to 0.2");
				if(count!=1)
				{
					ed_pro_gridle_variation.requestFocus();
				}
				count = 1;
			}

			else if(IConfiguration.convertstr(str_pro_gridle_variation) > 0.20)
			{
				layout_pro_gridle_variation.setError("Enter value between 0 to 0.2");
				if(count!=1)
				{
					ed_pro_gridle_variation.requestFocus();
				}
				count=1;
			}
			else
			{
				layout_pro_gridle_variation.setError(null);
			}

			// The name has no format check here; uniqueness is reported by the server as
			// "duplicate" in result.
			if(str_pro_name.isEmpty())
			{
				layout_pro_name.setError("Enter proportion name.");
				if(count!=1)
				{
					ed_pro_name.requestFocus();
				}
				count=1;
			}
			else
			{
				layout_pro_name.setError(null);
			}

			if(str_pro_roundness.isEmpty())
			{
				layout_pro_roundness.setError("Enter roundness.");
				if(count!=1)
				{
					ed_pro_roundness.requestFocus();
				}
				count=1;
			}
			else
			{
				// The roundness ceiling depends on the selected cut text: EX allows up to 0.80, VG
				// up to 1.15, and any other cut has no limit. No lower bound is applied to any
				// cut. For example, 1.0 passes with VG but fails with EX.
				if(str_pro_cut.equals("EX"))
				{
					if(IConfiguration.convertstr(str_pro_roundness) > 0.80)
					{
						layout_pro_roundness.setError("Enter roundness less then 0.8");
						if(count!=1)
						{
							ed_pro_roundness.requestFocus();
						}
						count=1;
					}
					else
					{
						layout_pro_roundness.setError(null);
					}
				}
				else if(str_pro_cut.equals("VG"))
				{
					if(IConfiguration.convertstr(str_pro_roundness) > 1.15)
					{
						layout_pro_roundness.setError("Enter roundness less then 1.15");
						if(count!=1)
						{
							ed_pro_roundness.requestFocus();
						}
						count=1;
					}
					else
					{
						layout_pro_roundness.setError(null);
					}
				}
				else
				{
					layout_pro_roundness.setError(null);
				}

			}

			// True only when no check above set the flag.
			if(count==1)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	
	
	
	@Override
	public boolean onSupportNavigateUp()
	{
		// Up navigation starts ProportionView afresh and finishes this screen instead of popping
		// the back stack; returning true marks the event as handled.
		Intent i=new Intent(ProportionForm.this,ProportionView.class);
		startActivity(i);
		finish();
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		// Back does the same without calling super, so the default back behaviour is replaced
		// rather than added to.
		Intent i=new Intent(ProportionForm.this,ProportionView.class);
		startActivity(i);
		finish();
	}

	@Override
	public void result(String json_data, int request_id)
	{
		Log.d("json_insert",json_data);
		// Dismisses the loader before anything else, so it closes even when connectivity fails
		// below and the reply is ignored.
		IConfiguration.progress.dismiss();
		if(IConfiguration.checkinternet(ProportionForm.this,ProportionForm.this))
		{
			// Only request id 0, the one add_proportion sends, is handled; a reply with any other
			// id is dropped.
			if(request_id==0)
			{
				try
				{
					JSONObject jobj1 = new JSONObject(json_data);
					String status=jobj1.getString("status");
					if(status.equals("success"))
					{
						Intent i=new Intent(ProportionForm.this,ProportionView.class);
						startActivity(i);
						// The static flag is set to "changed" only on a successful save, alongside
						// opening ProportionView.
						IConfiguration.proportion_status="changed";
						finish();
					}
					else if(status.equals("duplicate"))
					{
						// A duplicate name keeps the user on the form with the entered values
						// intact so that only the name needs changing.
						layout_pro_name.setError("Same name already exist please enter another name.");
						ed_pro_name.requestFocus();
					}

					else
					{
						// Any status other than "success" or "duplicate" gets a generic retry
						// message, as does a reply that is missing or not valid JSON, or has no
						// "status".
						Toast.makeText(ProportionForm.this,"Try Again.",Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					// Reached when the reply cannot be parsed or lacks "status", giving the same
					// retry message as an unknown status.
					e.printStackTrace();
					Toast.makeText(ProportionForm.this,"Try Again.",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
