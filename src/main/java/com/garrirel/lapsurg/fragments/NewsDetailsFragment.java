/*
 * Loads a single news item by the "nid" argument and shows its title, description and picture.
 * onCreateView binds the views, builds a "news_detail" request and calls networkCall. networkCall
 * posts the request to the health tips endpoint. Its response listener fills the text views from
 * the reply and loads the picture into the image view with Picasso.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsFragment extends Fragment {
	private FragmentActivity context;
	TextView txtTitle, txtDescription;
	ImageView img;
	String title, desc, image_url,id,nid;
	/**
	 * Created fresh in each onCreateView, so a request never carries keys from an earlier view.
	 */
	JsonObject jsonObject;
	String name, date, phone, email, msg;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_details_fragment, null);
		
		txtTitle= (TextView) view.findViewById(R.id.txtTitle);
		txtDescription= (TextView) view.findViewById(R.id.txtDescription);
		img=(ImageView)view.findViewById(R.id.img);
		
		context = getActivity();

		jsonObject=new JsonObject();
		Log.e("details dev","fragemnte");
		// Appending "" makes a missing "nid" print as "null" rather than passing null to the
		// logger.
		Log.e("data",getArguments().getString("nid")+"");
		// The request is made only when arguments are present; otherwise the screen stays blank.
		if(!(getArguments().isEmpty())){

			id=getArguments().getString("nid");
			jsonObject.addProperty("opcode", "max_news");
			jsonObject.addProperty("type", "news_detail");
			jsonObject.addProperty("nid", id);
			networkCall();
		}
		

		return view;
	}
	
	public void networkCall() {
		JSONObject jsoObject = null;
		try {
			// Converts the Gson object to an org.json JSONObject through its text form, as the
			// request constructor requires.
			jsoObject = new JSONObject(jsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Without a connection no request is sent and the fields stay empty.
		if (CheckNetworkConnection.NetworkConnection(MyApplication
				.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			Log.e("NewsDetailFragment", "@@Request = " + jsoObject.toString());
			JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(
					API.HEALTHTIPS, jsoObject,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {

							try {

								VolleyLog.v("Response:%n %s",
										response.toString(4));
								Log.e("NewsDetailFragment", "@@Response = " + response.toString());

								progressDialog.dismiss();
								// The user may have left the screen before the reply came.
								if (getActivity() == null)
									return;

								JSONArray jsArray = response;

								// Each element overwrites the same fields, so when the reply holds
								// several entries, the last one is shown.
								for (int i = 0; i < jsArray.length(); i++) {

									nid = jsArray.getJSONObject(i).getString(
											"nid");
									title = jsArray.getJSONObject(i).getString(
											"title");
									image_url=jsArray.getJSONObject(i).getString("image");
									desc=jsArray.getJSONObject(i).getString("description");

								}

								// The picture comes from the "image" argument passed in by the
								// caller, not from image_url read above. bg is shown until the
								// load finishes.
								Picasso.with(getActivity())
										.load(getArguments().getString("image"))
										.placeholder(R.drawable.bg).into(img, new Callback() {
									@Override
									public void onSuccess() {
									}

									@Override
									public void onError() {
									}
								});

								txtTitle.setText(title);
								// The description goes through Common.filterString and is then
								// rendered as HTML, so markup in the reply shows as formatting.
								txtDescription.setText(Html.fromHtml(Common.filterString(desc)));

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());
							progressDialog.dismiss();
							// Only a timeout shows a toast; the other error kinds just dismiss the
							// dialog.
							if (error instanceof NetworkError) {
							} else if (error instanceof ServerError) {
							} else if (error instanceof AuthFailureError) {
							} else if (error instanceof ParseError) {
							} else if (error instanceof NoConnectionError) {
							} else if (error instanceof TimeoutError) {
								Toast.makeText(MyApplication.getContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
							}
						}
					});

			// The timeout is 50000 ms. Since retry rethrows, the first failure is final and
			// reaches the error listener.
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
