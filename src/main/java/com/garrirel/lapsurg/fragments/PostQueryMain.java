/*
 * Shows the queries the current user has posted, with their answers, and offers a button that
 * opens PostQueryHitFragment. Each time the view is created it sets the activity's header through
 * OnFragmentChange. If the user has an email, it builds a list request in the jsonObject field and
 * calls networkCall. networkCall sends that request, turns each element of the returned array into
 * a QueryBean, binds a new QueryListAdapter to the list, and shows the empty-state layout when the
 * array has no elements. The hosting activity must implement OnFragmentChange, because it is cast
 * to that type.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.adapter.QueryListAdapter;
import com.garrirel.lapsurg.bean.QueryBean;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostQueryMain extends Fragment implements View.OnClickListener {
    ListView list;

    /**
     * Created anew on each view creation when an email is present, so reloading after a return to
     * this screen does not duplicate entries; it stays null when the email is empty.
     */
    private ArrayList<QueryBean> queryList;
    QueryListAdapter custAdapter;

    /**
     * Request body; the same endpoint is also called with a different opcode in
     * PressReleaseFragment, and repeated view creations overwrite the same keys here.
     */
    JsonObject jsonObject = new JsonObject();
    UserBean user;
    private FragmentActivity context;
    private ImageView postQueryBtn;
    /**
     * Empty-state layout, made visible only when the server returns an empty array.
     */
    LinearLayout no_query_msg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.post_query_main, null);
        // context is set first because the header call, the user lookup and the later progress
        // dialog all use it.
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText(getResources().getString(R.string.post_query), true);
        list = (ListView) view.findViewById(R.id.list1);
        postQueryBtn = (ImageView) view.findViewById(R.id.postQueryButton);
        no_query_msg = (LinearLayout) view.findViewById(R.id.no_query);
        user = UserBean.getInstance(context);

        postQueryBtn.setOnClickListener(this);
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String email = user.getEmail();
        Log.e("email", email + "");
        // Without an email no request is made, so the list and the empty-state layout keep their
        // layout defaults.
        if (!email.equals("")) {
            queryList = new ArrayList<QueryBean>();
            Log.e("email", email + "");


            jsonObject.addProperty("opcode", "posted_querys");
            jsonObject.addProperty("type", "list");
            jsonObject.addProperty("email", email);

            networkCall();
        }
        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postQueryButton:
                Fragment fragment = new PostQueryHitFragment();
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                // replace swaps this screen out, and addToBackStack lets the query screen's
                // popBackStack come back here; since replace removes this view, coming back runs
                // onCreateView again and reloads the list.
                fragmentManager.beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(this.toString()).commit();


                break;
        }
    }

    public void networkCall() {
        JSONObject js = null;
        try {
            // The Gson object is turned into an org.json object through its string form for the
            // request constructor; on a parse failure js stays null.
            js = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a connection no request is sent and no feedback is given.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();


            Log.e("PostQueryMain", "Request = " + js.toString());

            // The list request goes to API.HEALTHTIPS, and the reply is a JSON array with one
            // object per posted query.
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        Log.e("PostQueryMain", "Response = " + response.toString());
                        progressDialog.dismiss();

                        JSONArray jsArray = response;

                        // Visibility is set from the array size before any parsing, so an empty
                        // reply leaves the list blank and shows the empty-state message.
                        if (jsArray.length() == 0) {
                            no_query_msg.setVisibility(View.VISIBLE);
                        } else {
                            no_query_msg.setVisibility(View.GONE);
                        }
                        // Each element needs string nid, query and answer values; a missing key
                        // throws, skips the adapter step below and leaves the list as it was.
                        for (int i = 0; i < jsArray.length(); i++) {
                            queryList.add(new QueryBean(jsArray.getJSONObject(i).getString("nid"), jsArray.getJSONObject(i).getString("query"),
                                    jsArray.getJSONObject(i).getString("answer")));
                        }

                        // A new adapter is built on every response instead of notifying an
                        // existing one.
                        custAdapter = new QueryListAdapter(getActivity(), queryList);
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

                    // Only a TimeoutError shows a toast; every other error type just dismisses the
                    // dialog.
                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(context, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Each attempt may wait 50 seconds in Volley's millisecond timeouts; the reported
            // retry count has no effect, because retry rethrows at once.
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
                    // Give up instead of retrying forever, so the error listener is reached
                    throw error;
                }
            });
            // Adding request to volley request queue
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
        }
    }


}
