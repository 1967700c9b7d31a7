/*
 * Shows the user's latest vitals, a profile header and a BMI bar chart drawn by a local HTML page
 * inside a WebView. onCreateView binds the views, starts loading the chart page, reads the user id
 * from the "MyPref" preferences and builds a request body; networkCall then posts that body
 * through the shared Volley queue. On a reply with records, the records fill myVitalsList.
 * getDataForChart turns up to seven of them into labels and BMI values, createJsonDataForChart
 * wraps these as one dataset, and ShowWebView passes the result to the page after a delay. The
 * first record is also shown in the text fields and kept in bean, which onClick hands to the
 * update screen; onClick can also open the history screen.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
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
import com.jjoe64.graphview.GraphView;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.bean.MyVitalsBean;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.CircleImageView;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVitalsFragment extends Fragment implements View.OnClickListener {

	TextView txtHeight, txtWeight, btnHistory, btnUpdate, txtBloodSugar, txtBP,
			txtBMI, txtHbA1c, txtWaistCir, txtSleepApnea, txtSugarFasting, dateTextView,
			txtSugarPP, noRecrd;

	private CircleImageView drawerProfilePic;

	private TextView username, detailTextView;

	UserBean user;

	GraphView graph;

	private WebView webview;
	private SharedPreferences prefs;
	private String uid;
	private FragmentActivity context;

	/**
	 * Request body in Gson form; onCreateView sets its three properties and networkCall converts
	 * it to org.json. Because addProperty replaces an existing key, a re-created view still sends
	 * one copy of each key.
	 */
	JsonObject jsonObject = new JsonObject();
	/**
	 * Records from the latest reply, in server order, with index 0 treated as the current reading.
	 * It is recreated empty in each onCreateView, so a rebuilt view does not append to old data.
	 */
	private ArrayList<MyVitalsBean> myVitalsList;
	/**
	 * First record of the last successful load; it stays null until then, and onClick handles that
	 * case.
	 */
	MyVitalsBean bean;

	/**
	 * Refreshes the header picture from the bitmap shared through HomeFragment and falls back to
	 * the camera drawable when none is held. drawerProfilePic must already be bound by
	 * onCreateView.
	 */
	public void changedetails(Bitmap image) {

		if (HomeFragment.USER__PROFILE_IMAGE != null)
			drawerProfilePic.setImageBitmap(HomeFragment.USER__PROFILE_IMAGE);
		else
			drawerProfilePic.setImageResource(R.drawable.camera);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.myvitals_fragment, null);

		// Binds the fields that setMyVitalsValues later writes to, and wires both buttons.
		initView(view);

		webview = (WebView) view.findViewById(R.id.webview);
		// The chart page is driven by script, so JavaScript must be enabled for the later
		// javascript: call in ShowWebView to run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());

		// render the chart page in software
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

		// Loads the page from the app's assets; the page has to define a chartData function that
		// takes the chart JSON as a string.
		webview.loadUrl("file:///android_asset/graph/animation_bar_25.html");

		noRecrd = (TextView) view.findViewById(R.id.noRecord);

		context = getActivity();
		user = UserBean.getInstance(context);
		prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Falls back to "no" when no user id is stored, and that value is then sent as user_id
		// unchanged.
		this.uid = prefs.getString("USERID", "no");

		// get user details and set
		drawerProfilePic = (CircleImageView) view
				.findViewById(R.id.drawerProfilePic);
		username = (TextView) view.findViewById(R.id.nameTextView);
		detailTextView = (TextView) view.findViewById(R.id.detailTextView);

		username.setText(user.getName());
		String details = user.getGender();
		detailTextView.setText(details);
		// An empty image URL shows the camera placeholder. Otherwise the shared bitmap is used if
		// HomeFragment holds one, and the view keeps its layout default if it does not.
		if (user.getImage_url().equals(""))
			drawerProfilePic.setImageResource(R.drawable.camera);
		else {
			if (HomeFragment.USER__PROFILE_IMAGE != null)
				drawerProfilePic.setImageBitmap(HomeFragment.USER__PROFILE_IMAGE);
		}
		myVitalsList = new ArrayList<MyVitalsBean>();
		jsonObject.addProperty("opcode", "vitals_details");
		jsonObject.addProperty("type", "list");
		jsonObject.addProperty("user_id", uid);

		// Starts the load only after the body holds opcode, type and user_id; Volley delivers the
		// reply later on the main thread.
		networkCall();

		return view;
	}

	public void createNoGraph() {

	}

	/**
	 * Builds parallel label and BMI lists from myVitalsList and passes them to
	 * createJsonDataForChart. Each date needs a two-digit day at characters 0–1 and a two-digit
	 * month at characters 3–4: a value starting "07", a separator, then "11" gives the label "7 "
	 * followed by Common.getMonthInString(11). Each bmi must be a whole-number string, because
	 * Integer.parseInt throws on anything else.
	 */
	public void getDataForChart() {
		ArrayList<String> dateList = new ArrayList<>();
		ArrayList<String> bmiList = new ArrayList<>();
		// Every list size other than exactly one, including empty, goes through the loop; an empty
		// list yields empty labels and data.
		if (myVitalsList == null || myVitalsList.isEmpty()
				|| myVitalsList.size() != 1) {
			// several vital records: chart at most the first seven
			int size = myVitalsList.size();
			Log.e("vital available", size + "");
			// With ten records only indices 0 to 6 are charted, which are the first seven in reply
			// order.
			if (size > 7)
				size = 7;
			for (int i = 0; i < size; i++) {
				int date = Integer.parseInt(myVitalsList.get(i).getDate()
						.substring(0, 2));
				int month = Integer.parseInt(myVitalsList.get(i).getDate()
						.substring(3, 5));
				String monthInStr = Common.getMonthInString(month);
				dateList.add(date + " " + monthInStr);
				Log.e("Month", date + "");
				// Parsing and then re-stringing drops leading zeros, so "025" becomes "25".
				int bmi = Integer.parseInt(myVitalsList.get(i).getBmi());
				bmiList.add(bmi + "");

			}
		} else {
			// only one vital record
			int size = myVitalsList.size();
			Log.e("vital available", size + "");
			int date = Integer.parseInt(myVitalsList.get(0).getDate()
					.substring(0, 2));
			int month = Integer.parseInt(myVitalsList.get(0).getDate()
					.substring(3, 5));
			String monthInStr = Common.getMonthInString(month);
			dateList.add(date + " " + monthInStr);
			Log.e("Month", month + "");
			int bmi = Integer.parseInt(myVitalsList.get(0).getBmi());
			bmiList.add(bmi + "");
			Log.e(String.valueOf(date), String.valueOf(bmi));
		}
		createJsonDataForChart(dateList, bmiList);

	}

	/**
	 * Makes the WebView visible and assembles an object of the form {labels:[...],
	 * datasets:[{colours, data, title "BMI"}]}. Index i of dateList is paired with index i of
	 * bmiList, so both lists must have the same length.
	 */
	private void createJsonDataForChart(ArrayList<String> dateList,
			ArrayList<String> bmiList) {
		webview.setVisibility(View.VISIBLE);

		JSONArray jsLabels = new JSONArray();
		for (int i = 0; i < dateList.size(); i++) {
			jsLabels.put(dateList.get(i));

		}
		Log.e("date object", jsLabels.toString() + "");

		JSONArray jsBmi = new JSONArray();

		for (int i = 0; i < bmiList.size(); i++) {
			// BMI values go into the data array as numbers rather than strings.
			jsBmi.put(Integer.parseInt(bmiList.get(i)));
		}
		Log.e("bmi object", jsLabels.toString() + "");
		JSONArray JsArraydataSets = new JSONArray();

		JSONObject datasetsObject = new JSONObject();

		try {
			datasetsObject.put("fillColor", "#479888");
			datasetsObject.put("strokeColor", "rgba(0,0,0,0.5)");
			datasetsObject.put("pointColor", "rgba(255,0,0,0.5)");
			datasetsObject.put("pointstrokeColor", "rgba(0,0,0,0.5)");
			datasetsObject.put("data", jsBmi);
			datasetsObject.put("title", "BMI");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsArraydataSets.put(datasetsObject);
		JSONObject jsObjectGraph = new JSONObject();

		try {
			jsObjectGraph.put("labels", jsLabels);
			jsObjectGraph.put("datasets", JsArraydataSets);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("JSON OBJECT", jsObjectGraph.toString());

		ShowWebView(jsObjectGraph);

	}

	/**
	 * Waits 3500 ms so the asset page has time to load, then calls its chartData function with the
	 * JSON text wrapped in single quotes inside a javascript: URL.
	 */
	private void ShowWebView(final JSONObject jsObjectGraph) {

		// new Handler() binds to the current thread's Looper, which is the main thread where the
		// Volley reply arrives, so the WebView is touched from the UI thread.
		final Handler handler = new Handler();
		// give the chart page time to load before passing the data
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				webview.loadUrl("javascript:chartData('"
						+ jsObjectGraph.toString() + "')");

			}
		}, 3500);
	}

	/**
	 * Binds the vitals text fields and registers this fragment as the click listener for the
	 * update and history buttons; onClick tells the two apart by view id.
	 */
	private void initView(View view) {
		txtHeight = (TextView) view.findViewById(R.id.txtHeight);
		txtWeight = (TextView) view.findViewById(R.id.txtWeight);
		txtBloodSugar = (TextView) view.findViewById(R.id.txtBloodSugar);
		txtBP = (TextView) view.findViewById(R.id.txtBP);
		txtBMI = (TextView) view.findViewById(R.id.txtBMI);
		txtHbA1c = (TextView) view.findViewById(R.id.txtHbA1c);
		dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		txtWaistCir = (TextView) view.findViewById(R.id.txtWaistCir);
		txtSleepApnea = (TextView) view.findViewById(R.id.txtSleepApnea);
		txtSugarFasting = (TextView) view.findViewById(R.id.txtSugarFasting);
		txtSugarPP = (TextView) view.findViewById(R.id.txtSugarPP);
		btnHistory = (TextView) view.findViewById(R.id.btnHistory);
		btnUpdate = (TextView) view.findViewById(R.id.btnUpdate);

		btnUpdate.setOnClickListener(this);
		btnHistory.setOnClickListener(this);

	}

	/**
	 * Copies one record into the text fields. The blood sugar field is always cleared, while
	 * fasting and post-meal sugar each get their own field. Any exception is printed, and the
	 * fields not yet set keep their earlier text.
	 */
	private void setMyVitalsValues(MyVitalsBean obj) {
		try {
			Log.e("data obj", obj.getHeight() + "");
			txtHeight.setText(obj.getHeight());
			txtWeight.setText(obj.getWeight());
			txtBP.setText(obj.getBp());
			txtHbA1c.setText(obj.getHba1c());
			txtBMI.setText(obj.getBmi());
			txtSleepApnea.setText(obj.getSleep_apn_hist());
			txtSugarFasting.setText(obj.getSug_fasting());
			txtSugarPP.setText(obj.getSug_pp());
			txtWaistCir.setText(obj.getWaist());
			dateTextView.setText(obj.getDate());
			txtBloodSugar.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update opens MyVitalsUpdateFragment with the current record's values, stored under keys
	 * named after this screen's fields plus medicHistory. History opens MyVitalsHistoryFragment.
	 * Both replace homeContainer and are pushed on the back stack, so Back returns here and
	 * onCreateView reloads the data.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnUpdate) {
			Log.e("click", "update");
			MyVitalsUpdateFragment homeFragment = new MyVitalsUpdateFragment();
			Bundle data = new Bundle();
			// pass the latest vitals to the update screen
			if (bean == null) {
				bean = new MyVitalsBean();
			}
			data.putString("txtHeight", bean.getHeight());
			data.putString("medicHistory", bean.getMedic_history());
			data.putString("txtWeight", bean.getWeight());
			data.putString("txtBP", bean.getBp());
			data.putString("txtHbA1c", bean.getHba1c());
			data.putString("txtBMI", bean.getBmi());
			data.putString("txtSleepApnea", bean.getSleep_apn_hist());
			data.putString("txtSugarFasting", bean.getSug_fasting());
			data.putString("txtSugarPP", bean.getSug_pp());
			data.putString("txtWaistCir", bean.getWaist());
			homeFragment.setArguments(data);

			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.homeContainer, homeFragment)
					.addToBackStack(toString()).commit();

		} else if (v.getId() == R.id.btnHistory) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.homeContainer, new MyVitalsHistoryFragment())
					.addToBackStack(toString()).commit();
		}

	}

	public void changedetailsName(String name, String gender) {
		Calendar.getInstance();
		username.setText(name);
		detailTextView.setText(gender);
	}

	public void hh() {

	}

	/**
	 * Posts the request body when a connection is available; when offline it returns with no
	 * dialog, request or message. The progress dialog is dismissed in both the success listener
	 * and the error listener.
	 */
	public void networkCall() {

		JSONObject object = null;
		try {
			// Round-trips the Gson body through its string form because the request class takes an
			// org.json object.
			object = new JSONObject(jsonObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (CheckNetworkConnection
				.NetworkConnection(MyApplication.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			Log.e("MyVitalsFragment", "@@Requewst = " + object.toString());
			JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(
					API.APP_URL, object,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							try {
								VolleyLog.v("Response:%n %s",
										response.toString(4));
								Log.e("MyVitalsFragment", "@@Response = "
										+ response.toString());
								progressDialog.dismiss();
								JSONArray jsArray = response;
								// An empty array leaves the screen unchanged, and a first element
								// carrying "status" shows the no-record label instead of data.
								if (jsArray.length() > 0) {
									JSONObject object = jsArray
											.getJSONObject(0);
									// a "status" entry means there are no records
									if (object.has("status")) {
										noRecrd.setVisibility(View.VISIBLE);
									} else {
										// Each element must carry all eleven keys, because
										// getString throws on a missing one. The catch below then
										// skips charting and display, while the records added so
										// far stay in the list.
										for (int i = 0; i < jsArray.length(); i++) {
											myVitalsList.add(new MyVitalsBean(
													jsArray.getJSONObject(i)
															.getString(
																	"height"),
													jsArray.getJSONObject(i)
															.getString(
																	"weight"),
													jsArray.getJSONObject(i)
															.getString("bp"),
													jsArray.getJSONObject(i)
															.getString(
																	"medic_history"),
													jsArray.getJSONObject(i)
															.getString(
																	"hba1c"),
													jsArray.getJSONObject(i)
															.getString("waist"),
													jsArray.getJSONObject(i)
															.getString(
																	"sleep_apn_hist"),
													jsArray.getJSONObject(i)
															.getString(
																	"sug_fasting"),
													jsArray.getJSONObject(i)
															.getString("sug_pp"),
													jsArray.getJSONObject(i)
															.getString("bmi"),
													jsArray.getJSONObject(i)
															.getString("date")));
										}
										Log.e("size of list",
												String.valueOf(myVitalsList
														.size()));
										// Draws the chart first, then fills the text fields from
										// record 0, which is also kept in bean for onClick.
										getDataForChart();
										setMyVitalsValues(myVitalsList.get(0));
										bean = myVitalsList.get(0);
									}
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
							// Only a timeout produces a visible message; every other error type
							// just closes the dialog.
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
			// Each attempt may wait 50000 ms. Because retry rethrows the error, Volley stops after
			// the first failure, and the 50000 retry count is only reported, never used.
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
				public void retry(VolleyError error) throws VolleyError {
					throw error;
				}
			};

			req.setRetryPolicy(policy);
			// Adding request to request queue
			VolleySingleton.getInstance(MyApplication.getContext())
					.addToRequestQueue(req);

		}
	}

}
