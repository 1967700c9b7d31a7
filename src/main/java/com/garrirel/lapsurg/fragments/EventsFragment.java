/*
 * Shows a list of events fetched from the server and opens a details screen for the event the user
 * taps. onCreateView picks the event type from the position argument, fills the request body and
 * calls networkCall. networkCall posts the request through the shared Volley queue while a modal
 * progress dialog covers the screen. The response callback parses each row into an EventsBean in
 * EventsList, binds the adapter and sets the tap listener. For positions other than 1 it then
 * calls handle_push, which opens details for the row whose nid matches an NID argument, and the
 * host activity must implement OnFragmentChange.
 */
package com.garrirel.lapsurg.fragments;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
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
import com.garrirel.lapsurg.adapter.EventsListAdapter;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.EventsBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment {
    ListView list;
    String nid, title, description;
    String image;
    /**
     * Request body, built in onCreateView as a Gson object and turned into an org.json JSONObject
     * in networkCall because the request class takes that type.
     */
    JsonObject jsonObject = new JsonObject();
    private FragmentActivity context;
    EventsListAdapter custAdapter;
    /**
     * Rows of the current response, replaced by a new empty list in each onCreateView; the tap
     * listener and handle_push index into it by the same positions the adapter shows.
     */
    private ArrayList<EventsBean> EventsList;
    /**
     * Stays empty when pos is neither 0 nor 1, so the request then carries an empty type.
     */
    String eventType = "";
    ProgressBar pb;
    Bundle bb = new Bundle();
    /**
     * 0 asks for current events and 1 for all events; the value also decides whether handle_push
     * runs after parsing.
     */
    int pos;

    /**
     * Used by the framework when it restores the fragment; pos then comes from the saved arguments
     * read in onCreateView.
     */
    public EventsFragment() {

    }

    /**
     * pos is kept in the arguments too. A fragment re-created by the framework goes through the
     * no-argument constructor and gets its arguments back, so it requests the same list.
     */
    @SuppressLint("ValidFragment")
    public EventsFragment(int position) {
        this.pos = position;
        bb.putInt("pos", position);
        setArguments(bb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_fragment, null);
        context = getActivity();
        list = view.findViewById(R.id.list1);
        pb = view.findViewById(R.id.progress);
        // The inline bar is kept hidden; progress is shown with a ProgressDialog in networkCall
        // instead.
        pb.setVisibility(View.GONE);
        // A fresh list each time the view is built, so a re-created view does not keep rows from
        // an earlier response.
        EventsList = new ArrayList<EventsBean>();

        ((OnFragmentChange) context).setHeaderText("Events", false);
        // Arguments take priority over the field, so a restored fragment, whose field is back at
        // 0, still requests the list it was created for. Example: created with 1 and later
        // restored, the arguments give 1 and the type is all_events.
        if (getArguments() != null)
            pos = getArguments().getInt("pos", pos);
        if (pos == 0) {
            eventType = "current";
        } else if (pos == 1) {
            eventType = "all_events";
        }
        // addProperty replaces an existing key, so building the view again leaves one opcode and
        // one type rather than duplicates.
        jsonObject.addProperty("opcode", "calendar");
        jsonObject.addProperty("type", eventType);

        networkCall();
        return view;
    }

    /**
     * Copies the Gson body into a JSONObject, and only when a connection is reported shows a modal
     * dialog and queues the request; with no connection nothing is sent and nothing is shown.
     */
    public void networkCall() {
        JSONObject object = null;
        try {
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // The dialog is dismissed only by the response or error listener, so one of them must
            // run to release the screen.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            Log.e("EventsFragment", "Request = " + object.toString());

            // Posted to the same endpoint constant the gallery screen uses; the opcode and type in
            // the body select the data.
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, object,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("EventsFragment", "Response = " + response.toString());
                                // Dismissed before parsing, so a parse failure below still closes
                                // the dialog.
                                progressDialog.dismiss();
                                JSONArray jsArray = response;
                                // Both branches build the same beans; they differ only in that
                                // positions other than 1 also run handle_push afterwards.
                                if (pos == 1) {
                                    for (int i = 0; i < jsArray.length(); i++) {
                                        ArrayList<String> imageList = new ArrayList<>();
                                        // event_images holds a JSON array encoded as a string, so
                                        // it is read with getString and parsed again. A value that
                                        // is not an array string throws JSONException, which ends
                                        // the whole loop and skips the adapter setup below.
                                        JSONArray jsImageArray = new JSONArray(jsArray.getJSONObject(i).getString("event_images"));
                                        for (int j = 0; j < jsImageArray.length(); j++) {
                                            imageList.add(jsImageArray.getString(j));
                                        }
                                        EventsBean bean=new EventsBean(jsArray.getJSONObject(i).getString("nid"),
                                                jsArray.getJSONObject(i).getString("event_title"),
                                                jsArray.getJSONObject(i).getString("event_details"),
                                                jsArray.getJSONObject(i).getString("event_start_date"),
                                                jsArray.getJSONObject(i).getString("event_end_date"));
                                        bean.setImageList(imageList);
                                        EventsList.add(bean
                                        );
                                    }
                                } else {
                                    for (int i = 0; i < jsArray.length(); i++) {
                                        ArrayList<String> imageList = new ArrayList<>();
                                        JSONArray jsImageArray = new JSONArray(jsArray.getJSONObject(i).getString("event_images"));
                                        for (int j = 0; j < jsImageArray.length(); j++) {
                                            imageList.add(jsImageArray.getString(j));
                                        }
                                        EventsBean bean=new EventsBean(jsArray.getJSONObject(i).getString("nid"),
                                                jsArray.getJSONObject(i).getString("event_title"),
                                                jsArray.getJSONObject(i).getString("event_details"),
                                                jsArray.getJSONObject(i).getString("event_start_date"),
                                                jsArray.getJSONObject(i).getString("event_end_date"));
                                        bean.setImageList(imageList);
                                        EventsList.add(bean
                                        );
                                    }
                                    // Runs after every row has been added, so a push target
                                    // anywhere in the response can be found.
                                    handle_push();
                                }

                                // A new adapter per response over the same list object that the
                                // tap listener below reads.
                                custAdapter = new EventsListAdapter(getActivity(), EventsList);
                                list.setAdapter(custAdapter);

                                // mPosition indexes EventsList directly, matching the adapter
                                // built over that same list.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int mPosition, long arg3) {
                                        EventDetailsFragment htd = new EventDetailsFragment();
                                        Bundle args = new Bundle();
                                        args.putString("nid", EventsList.get(mPosition).getNid());
                                        args.putString("title", EventsList.get(mPosition).getEvent_title());
                                        args.putStringArrayList("imageList", EventsList.get(mPosition).getImageList());
                                        args.putString("description", EventsList.get(mPosition).getEvent_details());
                                        // Only the start date is passed, under the key date; the
                                        // end date stays in the bean.
                                        args.putString("date", EventsList.get(mPosition).getEvent_start_date());
                                        htd.setArguments(args);
                                        // add rather than replace keeps this list under the
                                        // details screen, and the back stack entry lets Back
                                        // remove the details. Here this is the anonymous listener,
                                        // so its string names the entry.
                                        context.getSupportFragmentManager().beginTransaction()
                                                .add(R.id.homeContainer, htd)
                                                .addToBackStack(this.toString()).commit();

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
                    // Only a timeout produces a message; the other listed error kinds and any
                    // unlisted ones just close the dialog.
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

            // Volley reads the timeout in milliseconds, so an attempt may wait 50 seconds. retry
            // rethrows at once, so a failed attempt is never repeated and goes straight to the
            // error listener whatever the retry count says.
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

            // The singleton queue sends the request off the main thread and delivers both
            // listeners back on it.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);

        }
    }
    /**
     * Opens details for any row whose nid equals the NID argument, using the same bundle a tap
     * builds. Each match commits its own transaction, so two rows with one nid would stack two
     * detail screens. Without arguments it does nothing.
     */
    public void handle_push() {
            Bundle bun=getArguments();
        if(bun!=null) {
            String nid = bun.getString("NID", "");
            for (int i = 0; i < EventsList.size(); i++) {
                if (EventsList.get(i).getNid().equals(nid)) {
                    EventDetailsFragment htd = new EventDetailsFragment();
                    Bundle args = new Bundle();
                    args.putString("nid", EventsList.get(i).getNid());
                    args.putString("title",EventsList.get(i).getEvent_title());
                    args.putStringArrayList("imageList", EventsList.get(i).getImageList());
                    args.putString("description", EventsList.get(i).getEvent_details());
                    args.putString("date", EventsList.get(i).getEvent_start_date());
                    htd.setArguments(args);
                    context.getSupportFragmentManager().beginTransaction()
                            .add(R.id.homeContainer, htd)
                            .addToBackStack(this.toString()).commit();

                }
            }
        }
    }
}
