/*
 * Lists the user's full vitals history. onCreateView reads the user id from the "MyPref"
 * preferences, fills the same vitals_details list request body that the main vitals screen uses,
 * and calls networkCall, which posts it through the shared Volley queue. Each element of the reply
 * becomes a MyVitalsBean in myVitalsList. Once every element is parsed, a MyVitalsListAdapter over
 * that list is set on the ListView.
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
import android.widget.ListView;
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
import com.garrirel.lapsurg.adapter.MyVitalsListAdapter;
import com.garrirel.lapsurg.bean.MyVitalsBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVitalsHistoryFragment extends Fragment {

	private SharedPreferences prefs;
	private FragmentActivity context;
	private ArrayList<MyVitalsBean> myVitalsList;
	ListView list;
	Bundle data;
	
	/**
	 * Request body; because addProperty replaces existing keys, a re-created view still sends a
	 * single user_id.
	 */
	JsonObject jsonObject = new JsonObject();
	MyVitalsListAdapter custAdapter;
	MyVitalsBean bean;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reuses the health-and-tips layout, of which only the list1 ListView is used here.
		View view = inflater.inflate(R.layout.healthandtips_fragment, null);
	
		list = (ListView) view.findViewById(R.id.list1);
		
		context = getActivity();
		prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Falls back to "no" when no user id is stored, and that value is sent as user_id.
		String uid = prefs.getString("USERID", "no");
		// A new empty list for each created view, so records from an earlier visit are not shown
		// twice.
		myVitalsList = new ArrayList<MyVitalsBean>();
		
		jsonObject.addProperty("opcode", "vitals_details");
		jsonObject.addProperty("type", "list");
		jsonObject.addProperty("user_id", uid);
	    
		networkCall();
		
		return view;

	}

	
	/**
	 * Does nothing when there is no connection. Otherwise it shows a progress dialog that either
	 * listener dismisses, then queues the request.
	 */
	public void networkCall() {

		JSONObject object = null;
		try {
			// Converts the Gson body to org.json through its string form, because the request
			// class takes an org.json object.
			object = new JSONObject(jsonObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			Log.e("MyVitalsHistoryFragment", "@@Requewst = "+object.toString());
			JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL, object,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							try {
								VolleyLog.v("Response:%n %s", response.toString(4));
								Log.e("MyVitalsHistoryFragment", "@@Response = "+response.toString());
								progressDialog.dismiss();
								JSONArray jsArray = response;
								// Every element is parsed as a record and needs all eleven keys. A
								// missing key throws, ends parsing in the catch and leaves the
								// ListView with no adapter.
								for (int i = 0; i < jsArray.length(); i++)
								{
									myVitalsList.add(new MyVitalsBean(
										jsArray.getJSONObject(i).getString("height"),
										jsArray.getJSONObject(i).getString("weight"),
										jsArray.getJSONObject(i).getString("bp"),
										jsArray.getJSONObject(i).getString("medic_history"),
										jsArray.getJSONObject(i).getString("hba1c"),
										jsArray.getJSONObject(i).getString("waist"),
										jsArray.getJSONObject(i).getString("sleep_apn_hist"),
										jsArray.getJSONObject(i).getString("sug_fasting"),
										jsArray.getJSONObject(i).getString("sug_pp"),
										jsArray.getJSONObject(i).getString("bmi"),
										jsArray.getJSONObject(i).getString("date")));
									Log.e("inside==", ""+myVitalsList.size());
								}
								
								Log.e("outside==", ""+myVitalsList.size());
								// The adapter is built once, after the loop, over the fully filled
								// list, so rows appear in reply order.
								custAdapter = new MyVitalsListAdapter(getActivity(),myVitalsList);
								list.setAdapter(custAdapter);
								Log.e("tester==", ""+myVitalsList.size());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());
							progressDialog.dismiss();
							// Only a timeout shows a message; all other error types just close the
							// dialog.
							if (error instanceof NetworkError) {
							} else if (error instanceof ServerError) {
							} else if (error instanceof AuthFailureError) {
							} else if (error instanceof ParseError) {
							} else if (error instanceof NoConnectionError) {
							} else if (error instanceof TimeoutError) {
								Toast.makeText(MyApplication.getContext(),
										"Oops. Timeout error!",
										Toast.LENGTH_LONG).show();
							}
						}
					});
			// Allows 50000 ms per attempt. Since retry rethrows, a failed attempt is not repeated,
			// whatever retry count is reported.
			RetryPolicy policy = new RetryPolicy() {
				@Override
				public int getCurrentTimeout() {
					return 50000;
				}

				@Override
				public int getCurrentRetryCount() {
					return 50000;
				}

				@Override
				public void retry(VolleyError error)
						throws VolleyError {
					throw error;
				}
			};

			req.setRetryPolicy(policy);
			// Adding request to request queue
			VolleySingleton.getInstance(
					MyApplication.getContext())
					.addToRequestQueue(req);

 }
	}

}
