/*
 * Shows the list of health tip titles and opens a tip's details, either when a row is tapped or
 * when the fragment was started with a tip id. onCreateView sets up a "tips_list" request and
 * calls networkCall, which shows a progress dialog and queues a Volley request. The success
 * callback turns each array element into a bean holding its nid and title, binds the list, calls
 * handle_push and installs the click listener. Both paths build a HealthTipsDetailsFragment with a
 * "nid" argument and pass it to the parent's changefr. This means the fragment must be hosted
 * inside a NewsHealthTipsFragment.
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
import android.widget.AdapterView;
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
import com.garrirel.lapsurg.adapter.HealthTipsListAdapter;
import com.garrirel.lapsurg.bean.HealthTipsBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsFragment extends Fragment {


    ListView list;
    String title, image, description;
    HealthTipsListAdapter custAdapter;
    String nid;
    private FragmentActivity context;
    /**
     * Request parameters; set in onCreateView before networkCall serializes them.
     */
    JsonObject jsonObject = new JsonObject();
    /**
     * Filled only by the success callback and read by the click listener to map a tapped position
     * back to its tip id; each onCreateView starts it empty.
     */
    private ArrayList<HealthTipsBean> healthTipsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.healthandtips_fragment, null);

        context = getActivity();

        list = view.findViewById(R.id.list1);

        healthTipsList = new ArrayList<>();

        jsonObject.addProperty("opcode", "health_tips");
        jsonObject.addProperty("type", "tips_list");

        // The request starts before the view is returned, so the list is bound only once the reply
        // arrives.
        networkCall();


        return view;
    }

    /**
     * Opens the detail screen for the tip id passed in the arguments under "NID". The id is
     * re-keyed as "nid", the key HealthTipsDetailsFragment reads. When arguments exist but hold no
     * "NID", an empty id is passed on.
     */
    public void handle_push(){
        Bundle args = getArguments();
        // With no arguments the fragment just shows the list.
        if (args != null) {

            String nid = args.getString("NID", "");
            HealthTipsDetailsFragment htd = new HealthTipsDetailsFragment();
            Bundle args1 = new Bundle();
            args1.putString("nid", nid);


            // The parent must be a NewsHealthTipsFragment, which performs the actual screen change
            // through changefr.
            NewsHealthTipsFragment parentFrag = (NewsHealthTipsFragment) getParentFragment();
            parentFrag.changefr(args1,htd);

        }
    }

    public void networkCall() {

        JSONObject object = null;
        try {
            // The Gson object is round-tripped through its JSON text because the request class
            // takes an org.json JSONObject.
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connection nothing happens: no dialog, no request and no message.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, object,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("GalleryPicsFragment", "@@Response = " + response.toString());
                                progressDialog.dismiss();
                                // The user may have left the screen before the reply came.
                                if (getActivity() == null)
                                    return;

                                JSONArray jsArray = response;
                                // Example reply
                                // [{"nid":"7","title":"Diet"},{"nid":"9","title":"Sleep"}] gives
                                // two rows, and tapping position 1 later opens tip "9". A missing
                                // "nid" or "title" in any element throws JSONException, which
                                // skips the binding, handle_push and the click listener.
                                for (int i = 0; i < jsArray.length(); i++) {

                                    healthTipsList.add(new HealthTipsBean(jsArray.getJSONObject(i).getString("nid"),
                                            jsArray.getJSONObject(i).getString("title"), "", ""));

                                }

                                // The adapter is built over the whole list after the loop, so all
                                // rows appear together.
                                custAdapter = new HealthTipsListAdapter(getActivity(), healthTipsList);
                                list.setAdapter(custAdapter);

                                // Called only after a successful load, so an id passed in the
                                // arguments is opened once the list exists; if the load fails, it
                                // is never opened.
                                handle_push();

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        HealthTipsDetailsFragment htd = new HealthTipsDetailsFragment();
                                        Bundle args = new Bundle();
                                        // The position indexes healthTipsList directly, which
                                        // matches the rows because the adapter was built over this
                                        // same list.
                                        args.putString("nid", healthTipsList.get(position).getId());

                                        NewsHealthTipsFragment parentFrag = (NewsHealthTipsFragment) getParentFragment();
                                        parentFrag.changefr(args, htd);


                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                    // Only TimeoutError gives the user a message; other errors are only logged.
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
            // the main thread.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);


        }
    }
}
