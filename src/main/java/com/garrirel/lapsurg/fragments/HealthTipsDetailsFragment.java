/*
 * Shows the detail entries of one health tip. onCreateView reads the "nid" argument and stores it
 * with a fixed opcode and type in a Gson object. It then calls networkCall, which turns that
 * object into an org.json request body, shows a progress dialog and queues a Volley request. On
 * success the first reply element's "details" array becomes beans bound to the list through
 * HealthTipsDetailsAdapter. On failure the dialog is dismissed, and only a timeout shows the user
 * a message.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.garrirel.lapsurg.adapter.HealthTipsDetailsAdapter;
import com.garrirel.lapsurg.bean.HealthTipsBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsDetailsFragment extends Fragment{

    ImageView img;
    private String htmlString = "";
    HealthTipsDetailsAdapter custAdapter;
    ListView list;
    private FragmentActivity context;
    /**
     * Request parameters filled by onCreateView and read by networkCall, which serializes whatever
     * the object holds when it runs, so the properties must be set before the call.
     */
    JsonObject jsonObject = new JsonObject();
    /**
     * Rows for the adapter; created in onCreateView only when arguments are present, and filled by
     * the success callback.
     */
    private ArrayList<HealthTipsBean> healthTipsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.healthtips_details_fragment, null);

        context = getActivity();

        list = view.findViewById(R.id.list1);

        Log.e("data",""+getArguments().getString("nid"));
        // The request is only sent when the caller supplied arguments; with an empty bundle the
        // list stays blank.
        if(!getArguments().isEmpty()){

            String nid = getArguments().getString("nid");

            healthTipsList = new ArrayList<>();

            jsonObject.addProperty("opcode","health_tips");
            jsonObject.addProperty("type","tips_detail");
            jsonObject.addProperty("nid",nid);
            networkCall();

        }

        return view;
    }

    public void networkCall(){

        JSONObject object = null;
        try {
            // The Gson object is round-tripped through its JSON text because the request class
            // takes an org.json JSONObject.
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connection the method returns silently: no dialog, no request and no message.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // Touching outside does not close the dialog, so it stays until one of the two
            // callbacks dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            Log.e("HealthTipsDetailFragment", "@@Request = " + object.toString());
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, object,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("HealthTipsDetailFragment", "@@Response = " + response.toString());
                                progressDialog.dismiss();

                                JSONArray jsArray = response;
                                // Only the first reply element is read. For example,
                                // [{"details":[{"sub_title":"A","image":"a.png"},{"sub_title":"B","image":"b.png"}]}]
                                // yields two rows, A and B. A missing key throws JSONException,
                                // which is caught below and leaves the list unbound.
                                JSONArray detail_array = jsArray.getJSONObject(0).getJSONArray("details");
                                for (int i=0; i < detail_array.length() ; i++) {

                                    // The first and last bean fields are left empty; only the sub
                                    // title and image are taken from each entry.
                                    healthTipsList.add(new HealthTipsBean("",detail_array.getJSONObject(i).getString("sub_title"),detail_array.getJSONObject(i).getString("image"),""));
                                    Log.d("Title & Image", detail_array.getJSONObject(i).getString("sub_title") + "--" + detail_array.getJSONObject(i).getString("image"));

                                }

                                // The adapter is built over the whole list after the loop, so all
                                // rows appear together.
                                custAdapter = new HealthTipsDetailsAdapter(getActivity(),healthTipsList);
                                list.setAdapter(custAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                    // Every error type except TimeoutError ends here with nothing beyond the log
                    // line above.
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

            req.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Volley timeouts are in milliseconds, so the request may wait 50 seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing at once hands the first failure straight to the error listener,
                    // with no further attempt.
                    throw error;
                }
            });

            // The request goes onto the queue held by VolleySingleton; its callbacks run later on
            // the main thread, after onCreateView has returned.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);


        }
    }
}
