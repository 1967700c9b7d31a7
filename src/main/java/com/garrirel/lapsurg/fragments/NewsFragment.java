/*
 * Fetches the news list from the health tips endpoint and shows it in a ListView. Tapping an entry
 * opens NewsDetailsFragment through the parent NewsHealthTipsFragment. onCreateView builds a
 * "news_list" request and calls networkCall. Its response listener fills newsList, binds the
 * adapter, runs handle_push and then installs the click listener. Both handle_push and the click
 * listener read newsList, so they only act after a reply has filled it. The parent fragment must
 * be a NewsHealthTipsFragment, because both paths cast getParentFragment() to it.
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
import com.garrirel.lapsurg.adapter.NewsListAdapter;
import com.garrirel.lapsurg.bean.NewsBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    NewsListAdapter custAdapter;
    ListView list;
    String title, description, image, nid;
    /**
     * Reused across calls; addProperty replaces the same keys, so repeating the request does not
     * grow the body.
     */
    JsonObject jsonObject = new JsonObject();
    /**
     * Starts empty in each onCreateView and is filled only by the response listener. Adapter
     * positions and list indexes refer to the same entries.
     */
    private ArrayList<NewsBean> newsList;
    private FragmentActivity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.news_fragment, null);
        context = getActivity();

        list = (ListView) view.findViewById(R.id.list1);

        // Rebuilding the list here keeps a recreated view from showing entries twice.
        newsList = new ArrayList<NewsBean>();

        jsonObject.addProperty("opcode", "max_news");
        jsonObject.addProperty("type", "news_list");

        networkCall();
        return view;
    }

    /**
     * Opens the details screen for the entry whose id equals the "NID" argument (note the
     * upper-case key). An absent key becomes "", which matches no entry unless an id is empty.
     * Every matching entry triggers a screen change.
     */
    public void handle_push() {
        //handle push notification
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            String newsId = mBundle.getString("NID", "");
            for (int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i).getId().equals(newsId)) {
                    NewsDetailsFragment htd = new NewsDetailsFragment();
                    Bundle bun = new Bundle();
                    // Passes the same four keys as the click listener below, under the lower-case
                    // "nid" key that NewsDetailsFragment reads.
                    bun.putString("nid", newsList.get(i).getId());
                    bun.putString("title", newsList.get(i).getTitle());
                    bun.putString("image", newsList.get(i).getImage());
                    bun.putString("description", newsList.get(i).getDescription());
                    ((NewsHealthTipsFragment) getParentFragment()).changefr(bun, htd);
                }
            }
        }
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

        // Without a connection no request is made, and the list stays empty with no message.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

            final ProgressDialog progressDialog = new ProgressDialog(
                    getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("NewsFragment", "@@Request = " + jsoObject.toString());

            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(
                    API.HEALTHTIPS, jsoObject,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            try {

                                VolleyLog.v("Response:%n %s",
                                        response.toString(4));
                                Log.e("NewsFragment", "@@Response = " + response.toString());

                                progressDialog.dismiss();
                                // The user may have left the screen before the reply came.
                                if (getActivity() == null)
                                    return;

                                JSONArray jsArray = response;

                                for (int i = 0; i < jsArray.length(); i++) {

                                    // Each reply element must have all four keys. A missing key
                                    // throws JSONException, which the catch below only prints, so
                                    // the adapter is not set.
                                    newsList.add(new NewsBean(jsArray
                                            .getJSONObject(i).getString("nid"),
                                            jsArray.getJSONObject(i).getString(
                                                    "title"), jsArray
                                            .getJSONObject(i)
                                            .getString("image"), jsArray
                                            .getJSONObject(i).getString(
                                                    "description")));

                                }

                                Log.e("dev data list size", newsList.size()
                                        + "");
                                custAdapter = new NewsListAdapter(getActivity(),
                                        newsList);
                                list.setAdapter(custAdapter);

                                // Called only after the adapter is set, so a push-driven jump sees
                                // the full list.
                                handle_push();

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> a,
                                                            View v, int i, long id) {
                                        NewsDetailsFragment htd = new NewsDetailsFragment();
                                        Bundle bun = new Bundle();
                                        // i is the tapped position, which indexes newsList
                                        // directly because the adapter was built from that list.
                                        bun.putString("nid", newsList.get(i)
                                                .getId());
                                        bun.putString("title", newsList.get(i)
                                                .getTitle());
                                        bun.putString("image", newsList.get(i)
                                                .getImage());
                                        bun.putString("description", newsList
                                                .get(i).getDescription());

                                        ((NewsHealthTipsFragment) getParentFragment()).changefr(bun, htd);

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
                    // Only a timeout shows a toast; other error kinds just dismiss the dialog.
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

            // The timeout is 50000 ms (50 seconds). retry rethrows, so a failed request is not
            // repeated and goes to the error listener.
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

            // The request runs on the shared Volley queue; both listeners are called later, after
            // onCreateView has returned.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);

        }
    }
}
