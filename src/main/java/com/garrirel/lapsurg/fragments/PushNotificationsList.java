/*
 * Fetches the notification list and shows it. onCreateView fills the Gson request body with opcode
 * "notification" and type "list". networkCall then converts that body to an org.json object, posts
 * it to API.APP_URL through the app-wide Volley queue, and hands the returned array to a
 * NotificationListAdapter. A progress dialog covers the request and is dismissed on both the
 * success path and the error path.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.NotificationListAdapter;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification inbox: the server's notifications, newest first as the server sends them.
 */
public class PushNotificationsList extends Fragment {
    ListView list;
    NotificationListAdapter custAdapter;

    /**
     * Request body; addProperty replaces an existing member, so setting the same keys again on a
     * recreated view leaves one copy of each.
     */
    JsonObject jsonObject = new JsonObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the gallery list layout; only R.id.list1 is looked up.
        View view = inflater.inflate(R.layout.gallery_list_fragment, null);
        ((OnFragmentChange) getActivity()).setHeaderText("Notification Inbox", false);
        // Looked up before networkCall so the response listener has a list to fill.
        list = (ListView) view.findViewById(R.id.list1);

        jsonObject.addProperty("opcode", "notification");
        jsonObject.addProperty("type", "list");

        networkCall();
        return view;
    }

    public void networkCall() {
        JSONObject js = null;
        try {
            // Round-trip through text because the Volley request takes an org.json JSONObject
            // while the body is built with Gson.
            js = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline, nothing is sent and nothing is shown: no dialog, no message, and the list stays
        // empty.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            // Kept local and final so both listeners can dismiss the same dialog.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("PushNotificationsList", "@@Request = " + js.toString());

            // Volley delivers both callbacks on the main thread, so the listeners can touch the
            // list and the dialog directly.
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.e("PushNotificationsList", "@@Response = " + response.toString());
                    progressDialog.dismiss();
                    // The adapter reads "posted_date" and "message" straight from the array.
                    custAdapter = new NotificationListAdapter(getActivity(), response);
                    // Each response makes a new adapter, replacing any earlier one.
                    list.setAdapter(custAdapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                    // Only a timeout is shown to the user.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(MyApplication.getContext(), "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // 50 s for the one attempt; a failure goes to the error listener.
            req.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
        }
    }
}
