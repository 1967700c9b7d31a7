/*
 * Shows a form of the user's vitals, pre-filled from the fragment arguments, and posts the edited
 * values to the profile endpoint. onCreateView binds the views, reads the stored user id and fills
 * the boxes. The Update button runs postVitals, which checks that no field is blank, adds every
 * field and a computed BMI to the shared jsonObject, and then calls networkCall. networkCall sends
 * the body with Volley. On a status of "1" it closes the screen by popping the back stack.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVitalsUpdateFragment extends Fragment {
	/**
	 * Set from getActivity() in onCreateView, then used for preferences, the header callback and
	 * the fragment manager.
	 */
	private FragmentActivity context;
	EditText txtHeight, txtWeight, txtBP, txtHbA1c, txtSugarFasting,txtMediHistory, txtSugarPP, txtWaistCir;
	Button btnUpdate;
	String name, date, phone, email, msg;
	/**
	 * Read from the "USERID" preference; when the key is absent the literal "no" is sent as the
	 * uid.
	 */
	private String uid;
	private UserBean userbean;

	private SharedPreferences prefs;
	RadioButton radioSleepNo, radioSleepYes;

	Bundle bun = new Bundle();
	/**
	 * Reused on every Update press; addProperty replaces an existing key, so a second press
	 * overwrites the earlier values instead of adding to them.
	 */
	JsonObject jsonObject = new JsonObject();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.myvital_update_fragment, null);

		initView(view);
		context = getActivity();

		prefs = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
		uid = prefs.getString("USERID", "no");
		
		bun = getArguments();

		// Boxes are pre-filled only when the caller passed values; otherwise the form starts
		// empty.
		if (!bun.isEmpty()) {
			setValueInBoxes();
		}

		((OnFragmentChange) context).setHeaderText("My Vitals", false);

		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postVitals();
			}
		});
		return view;
	}

	/**
	 * Copies the argument strings into the boxes. Note that the history text comes from the key
	 * "medicHistory", while the other keys match the box names.
	 */
	private void setValueInBoxes() {

		userbean = UserBean.getInstance(context);

		txtHeight.setText(bun.getString("txtHeight"));
		txtWeight.setText(bun.getString("txtWeight"));
		txtBP.setText(bun.getString("txtBP"));
		txtHbA1c.setText(bun.getString("txtHbA1c"));
		txtSugarFasting.setText(bun.getString("txtSugarFasting"));
		txtMediHistory.setText(bun.getString("medicHistory"));
		txtSugarPP.setText(bun.getString("txtSugarPP"));
		txtWaistCir.setText(bun.getString("txtWaistCir"));

		// The match ignores case, so "yes" or "YES" selects Yes. Any other value selects No, which
		// leaves exactly one of the two buttons checked.
		if (bun.getString("txtSleepApnea").equalsIgnoreCase("Yes")) {
			radioSleepYes.setChecked(true);
			radioSleepNo.setChecked(false);
		} else {
			radioSleepNo.setChecked(true);
			radioSleepYes.setChecked(false);
		}
	}


	/**
	 * Must run before any other method touches the view fields, since they are all null until
	 * bound here.
	 */
	private void initView(View view) {

		txtHeight = (EditText) view.findViewById(R.id.txtHeight);
		txtWeight = (EditText) view.findViewById(R.id.txtWeight);
		txtBP = (EditText) view.findViewById(R.id.txtBP);
		txtHbA1c = (EditText) view.findViewById(R.id.txtHbA1c);
		txtSugarFasting = (EditText) view.findViewById(R.id.txtSugarFasting);
		txtMediHistory = (EditText) view.findViewById(R.id.txtMediHistory);
		txtSugarPP = (EditText) view.findViewById(R.id.txtSugarPP);
		txtWaistCir = (EditText) view.findViewById(R.id.txtWaistCir);
		btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
		radioSleepNo=(RadioButton)view.findViewById(R.id.radioSleepNo);
		radioSleepYes=(RadioButton)view.findViewById(R.id.radioSleepYes);
	}

	

	/**
	 * Runs only after validData passes. It fills jsonObject in place and hands it to networkCall,
	 * which reads the same field.
	 */
	private void postVitals() {
		if (validData()) {
			jsonObject.addProperty("type", "vitals");
			jsonObject.addProperty("uid", uid);
			jsonObject.addProperty("height", txtHeight.getText().toString());
			jsonObject.addProperty("weight", txtWeight.getText().toString());
			jsonObject.addProperty("bp", txtBP.getText().toString());
			jsonObject.addProperty("medic_history", txtMediHistory.getText().toString());
			jsonObject.addProperty("hba1c", txtHbA1c.getText().toString());
			jsonObject.addProperty("waist", txtWaistCir.getText().toString());
			jsonObject.addProperty("sug_fasting", txtSugarFasting.getText().toString());
			jsonObject.addProperty("sug_pp", txtSugarPP.getText().toString());
			// Both fields may hold decimals; spaces are stripped as in validData, which only checks
			// that they are not blank.
			float height=Float.valueOf(txtHeight.getText().toString().replaceAll(" ", ""));
			float weight=Float.valueOf(txtWeight.getText().toString().replaceAll(" ", ""));
			// Height is converted to metres before squaring. For example, height 65 and weight 70
			// give h = 65 × 0.0254 = 1.651, h² ≈ 2.7258 and bmi ≈ 70 / 2.7258 ≈ 25.68.
			float h;
			// height is treated as inches (1) rather than centimetres
			int radioselected=1;
			if(radioselected==1){
				h=height*0.0254F;
			}else{
				h=height*0.01F;
			}
			float result=weight/(h*h);
			
			// Added as a number property, unlike the other fields, which are sent as raw text.
			jsonObject.addProperty("bmi", result);
			// The value sent is the radio button's displayed label, so changing that label in the
			// layout changes what the server receives.
			if(radioSleepYes.isChecked())
				jsonObject.addProperty("sleep_apn_hist", radioSleepYes.getText().toString());
			else
				jsonObject.addProperty("sleep_apn_hist", radioSleepNo.getText().toString());

			networkCall();
		}

	}

	
	/**
	 * Spaces are removed before each emptiness check, so a box that holds only spaces counts as
	 * empty and triggers the toast.
	 */
	private boolean validData() {
		Boolean state = false;
		if (txtWeight.getText().toString().replaceAll(" ", "").equals("") || txtHeight.getText().toString().replaceAll(" ", "").equals("")
				|| txtBP.getText().toString().replaceAll(" ", "").equals("") || txtHbA1c.getText().toString().replaceAll(" ", "").equals("")
				|| txtWaistCir.getText().toString().replaceAll(" ", "").equals("") || txtSugarFasting.getText().toString().replaceAll(" ", "").equals("")
				|| txtSugarPP.getText().toString().replaceAll(" ", "").equals("") || txtMediHistory.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(getActivity(), "Please fill all the fields.", Toast.LENGTH_SHORT).show();
		}else{
			state = true;
		}
		return state;
	}
	
	public void networkCall() {
		JSONObject jsoObject = null;
		try {
			// Converts the Gson object to an org.json JSONObject through its text form, because
			// the request constructor takes a JSONObject.
			jsoObject = new JSONObject(jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Without a connection nothing is sent and no message is shown.
		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");

			progressDialog.show();
			Log.e("MyVitalsUpdateFragment", "@@Requewst = " + jsoObject.toString());
			JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(
					API.APP_URL_PROFILE, jsoObject,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {

							try {
								
								VolleyLog.v("Response:%n %s",
										response.toString(4));
								
								Log.e("MyVitalsUpdateFragment", "@@Response = " + response.toString());

								progressDialog.dismiss();
								// The user may have left the screen before the reply came.
								if (getActivity() == null)
									return;

								JSONArray js = response;
								// Only the first element of the reply array is read; "1" in its
								// status field means the save succeeded.
								if (js.getJSONObject(0).getString("status").equals("1")) {


									Toast.makeText(getActivity(),
											"Thank you!", Toast.LENGTH_SHORT)
											.show();
									// Returns to the previous screen once the save is confirmed.
									context.getSupportFragmentManager().popBackStack();
								} else {

									Log.e("problem dev", js.getJSONObject(0)
											.getString("message") + "");
									Toast.makeText(getActivity(),
											"Sorry try again.",
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());
							progressDialog.dismiss();
							// Only a timeout produces visible feedback; the other error kinds are
							// matched but do nothing beyond the log and dismissing the dialog.
							if (error instanceof NetworkError) {
							} else if (error instanceof ServerError) {
							} else if (error instanceof AuthFailureError) {
							} else if (error instanceof ParseError) {
							} else if (error instanceof NoConnectionError) {
							} else if (error instanceof TimeoutError) {
								// The application context is used because the activity may already
								// be gone.
								Toast.makeText(MyApplication.getContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
							}
						}
					});


			// The timeout is 50000 ms (50 seconds). Because retry rethrows the error, the first
			// failure goes straight to the error listener instead of being retried.
			req.setRetryPolicy(new RetryPolicy() {

				@Override
				public int getCurrentTimeout() {
					return 50000;
				}

				@Override
				public int getCurrentRetryCount() {
					return 50000;
				}

				@Override
				public void retry(VolleyError error) throws VolleyError {
					throw error;
				}
			});

			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);

		}
	}
}
