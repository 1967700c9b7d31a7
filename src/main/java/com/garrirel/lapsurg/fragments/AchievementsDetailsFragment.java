/*
 * Fetches one achievement by its node id and shows its title and HTML description. onCreateView
 * builds a Gson request body from the "nid" argument and calls networkCall, which converts it to
 * an org.json object, shows a progress dialog and queues a JsonRequestCustomGetArray on the shared
 * Volley queue. The success listener fills the two TextViews, and both listeners dismiss the
 * dialog. No request is sent when the device reports no network connection.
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
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsDetailsFragment extends Fragment {
    private FragmentActivity context;
    TextView txtTitle, txtDescription;
    /**
     * Request body that networkCall reads, so it has to be filled before networkCall runs.
     */
    JsonObject jsonObject;
    String id;
    String name, email, date, phone, msg;
    /**
     * Set from the response array; after the loop they hold the values of its last element.
     */
    String nid, title, image_url, desc;
    ImageView img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.achievement_details_fragment,
                null);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        context = getActivity();
        jsonObject = new JsonObject();
        Log.e("details gopal", "fragemnte");
        Log.e("data",""+getArguments().getString("nid"));
        // A request is sent only when the argument bundle has entries; the body becomes
        // {"opcode":"gallery","type":"achievements_detail","nid":<id>}.
        if (!getArguments().isEmpty()) {
            id = getArguments().getString("nid");
            jsonObject.addProperty("opcode", "gallery");
            jsonObject.addProperty("type", "achievements_detail");
            jsonObject.addProperty("nid", id);
            networkCall();

        }
        return view;
    }


    public void networkCall() {
        JSONObject object = null;
        // The request class takes an org.json JSONObject, so the Gson object is turned into text
        // and parsed back, carrying its three properties across.
        try {
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no connection the method returns with no dialog, request or message, leaving the
        // views as inflated.
        if (CheckNetworkConnection.NetworkConnection(MyApplication
                .getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(
                    getActivity());
            // Tapping outside can't close the dialog, so it stays until one of the listeners
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("AchievementsDetailFragment","@@Request = "+object.toString());
            // Initialize a new JsonRequestCustomGetArray instance
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS,object , new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // toString(4) indents the array four spaces per level for the verbose log.
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        Log.e("AchievementsDetailFragment",
                                "@@Response = " + response.toString());
                        progressDialog.dismiss();

                        JSONArray jsArray = response;

                        // Each pass overwrites the fields, so with several elements only the last
                        // is shown; e.g. with two items, the second item's title ends up in
                        // txtTitle.
                        for (int i = 0; i < jsArray.length(); i++) {
                            nid = jsArray.getJSONObject(i).getString("nid");
                            title = jsArray.getJSONObject(i).getString("title");
                            image_url = jsArray.getJSONObject(i).getString("image");
                            desc = jsArray.getJSONObject(i).getString("description");
                        }
                        txtTitle.setText(title);
                        // The description arrives as HTML; Html.fromHtml turns its tags into
                        // styled text the TextView can show.
                        txtDescription.setText(Html.fromHtml(desc));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                    // Only a timeout shows a message to the user; every other error is just logged
                    // above and ends with the dialog dismissed.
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
            // Each attempt waits up to 50,000 ms (50 s). retry() rethrows, so Volley ends the
            // request on a retryable error. The returned count is only reported.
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
                public void retry(VolleyError error)
                        throws VolleyError {
                    throw error;
                }
            });

            // Adding request to request queue
            VolleySingleton.getInstance(MyApplication.getContext()).
                    addToRequestQueue(req);

        }
    }
}
