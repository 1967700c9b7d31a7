/*
 * Lists the team by requesting team_list data and opens a member's detail screen when a row is
 * tapped. onCreateView resets the list, fills the request body and calls networkCall, which shows
 * a progress dialog and queues a Volley request. On success, each array element becomes a
 * HealthTipsBean in doctorList and a DoctorListAdapter over that list is attached. A row click
 * packs the chosen bean's fields into a Bundle for MaxTeamDetailsFragment. Navigation goes through
 * the parent fragment, so this fragment must be nested in an AboutUsFragment.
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
import com.garrirel.lapsurg.AboutUsFragment;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.DoctorListAdapter;
import com.garrirel.lapsurg.bean.HealthTipsBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaxTeamFragment extends Fragment {

    String nid, description ,image ,title;
    ListView list;
    DoctorListAdapter custAdapter;
    private FragmentActivity context;
    /**
     * Backs the adapter, and click positions index into it, so row order follows response order.
     */
    private ArrayList<HealthTipsBean> doctorList;
    /**
     * Created with the fragment, so it outlives a recreated view. addProperty on an existing key
     * replaces the value, so a second onCreateView does not add the keys twice.
     */
    JsonObject jsonObject = new JsonObject();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.healthandtips_fragment, null);
        context = getActivity();
        list = (ListView) view.findViewById(R.id.list1);
        // A new list each time the view is created, so rows from an earlier response are not
        // repeated.
        doctorList=new ArrayList<>();



        // opcode and type select the team listing. MaxTeamDetailsFragment sends the same opcode
        // with type doctor_detail plus an nid.
        jsonObject.addProperty("opcode", "doctors_team");
        jsonObject.addProperty("type", "team_list");

       networkCall();
        return view;
    }
    public void networkCall(){
        JSONObject object = null;
        try {
            // The same string round-trip as in the detail fragment, because the request takes an
            // org.json JSONObject.
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a connection nothing is requested and the list stays empty.
        if( CheckNetworkConnection.NetworkConnection(MyApplication.getContext()) ) {


            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show() ;



            Log.e("MaxTeamFragment", "@@Requewst = " + object.toString() );


            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, object,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("MaxTeamFragment", "@@Response = " + response.toString() );
                                // Dismissed before parsing, so a malformed element still closes
                                // the dialog.
                                progressDialog.dismiss();
                                JSONArray jsArray = response;

                                // Each element needs nid, name, doctors_image and
                                // short_description. A missing key throws JSONException, which
                                // skips the adapter setup below and leaves the ListView empty even
                                // if some beans were added.
                                for (int i = 0; i < jsArray.length(); i++) {
                                    doctorList.add(new HealthTipsBean( jsArray.getJSONObject(i).getString("nid"), jsArray.getJSONObject(i).getString("name"),
                                            jsArray.getJSONObject(i).getString("doctors_image"), jsArray.getJSONObject(i).getString("short_description")));

                                }

                                // The adapter and the click listener are set only after the whole
                                // array has been parsed.
                                custAdapter = new DoctorListAdapter(getActivity(), doctorList);
                                list.setAdapter(custAdapter);

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Log.e("hioiiii","jdf");
                                        // The parent fragment is cast to AboutUsFragment and its
                                        // changefr shows htd with args. The cast throws
                                        // ClassCastException under any other parent.
                                        MaxTeamDetailsFragment htd = new MaxTeamDetailsFragment();
                                        Bundle args = new Bundle();
                                        // MaxTeamDetailsFragment reads only "nid" and fetches
                                        // title, image and descriptions from the server again. The
                                        // other three keys are not read there.
                                        args.putString("nid", doctorList.get(position).getId());
                                        args.putString("title", doctorList.get(position).getTitle());
                                        args.putString("image", doctorList.get(position).getImage());
                                        args.putString("description", doctorList.get(position).getDescription());
                                        ((AboutUsFragment) getParentFragment()).changefr(args, htd);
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
                    if ( error instanceof NetworkError) {
                    } else if ( error instanceof ServerError) {
                    } else if ( error instanceof AuthFailureError) {
                    } else if ( error instanceof ParseError) {
                    } else if ( error instanceof NoConnectionError) {
                    } else if ( error instanceof TimeoutError) {
                        // Only timeouts show a toast. The other error types just close the dialog.
                        Toast.makeText(MyApplication.getContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                }
            });



            // A 50000 ms timeout, and retry throws the error again, so the request is sent only
            // once.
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
            // Volley delivers the listeners on the main thread, so they can change the dialog and
            // the ListView directly.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);


        }
    }
}
