/*
 * Loads the testimonials and plays a chosen one. onCreateView sets the Gson body to opcode
 * "gallery" and type "testimonial_list", and networkCall posts it to API.HEALTHTIPS through the
 * shared Volley queue. The response listener turns each array element into a TestimonialBean,
 * binds the list, then runs handle_push and sets the click listener, so a push can open its video
 * only after the data has arrived. Both paths end in playVideo.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.YoutubeActivity;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.adapter.TestimonialAdapter;
import com.garrirel.lapsurg.bean.TestimonialBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the patients' testimonials. A tap, or a matching "NID" argument, plays that one's video
 * in YoutubeActivity.
 */
public class TestimonialFragment extends Fragment {
    ListView list;
    TestimonialAdapter custAdapter;
    /**
     * Request body; addProperty replaces existing members, so a recreated view does not stack
     * duplicate keys.
     */
    JsonObject jsonObject = new JsonObject();
    private FragmentActivity context;
    private ArrayList<TestimonialBean> testimonialList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_list_fragment, null);
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText("Patients Speak", false);
        list = view.findViewById(R.id.list1);
        // A new, empty list for each created view, filled by the response listener.
        testimonialList = new ArrayList<TestimonialBean>();

        jsonObject.addProperty("opcode", "gallery");
        jsonObject.addProperty("type", "testimonial_list");

        networkCall();
        return view;
    }

    public void networkCall() {
        JSONObject object = null;
        try {
            // Round-trip through text because the Volley request takes an org.json JSONObject
            // while the body is built with Gson.
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline, nothing is sent and no dialog or message appears; the list stays empty and a
        // push's NID is not acted on.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, object, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        Log.e("TestimonialFragment", "Response = " + response.toString());
                        // Dismissed before parsing, so a JSONException below still leaves the
                        // dialog closed.
                        progressDialog.dismiss();
                        JSONArray jsArray = response;
                        for (int i = 0; i < jsArray.length(); i++) {
                            // All six keys must be present; a missing one throws JSONException,
                            // which skips the adapter, handle_push and the click listener, though
                            // beans already added stay in the list.
                            testimonialList.add(new TestimonialBean(jsArray.getJSONObject(i).getString("nid"),
                                    jsArray.getJSONObject(i).getString("title"),
                                    jsArray.getJSONObject(i).getString("image"),
                                    jsArray.getJSONObject(i).getString("thumbnail_path"),
                                    jsArray.getJSONObject(i).getString("customer_name"),
                                    jsArray.getJSONObject(i).getString("video")));
                        }

                        // The adapter gets the same list that clicks and handle_push index into,
                        // so positions match rows.
                        custAdapter = new TestimonialAdapter(getActivity(), testimonialList);
                        list.setAdapter(custAdapter);
                        // Run only after the list is bound; before the response testimonialList is
                        // empty and nothing could match.
                        handle_push();
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                playVideo(testimonialList.get(position));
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

    /**
     * Plays the video of the testimonial whose nid equals the "NID" argument.
     */
    public void handle_push() {
        // Arguments come from whoever opened this screen; without them nothing plays.
        Bundle push = getArguments();
        if (push != null) {
            String nid = push.getString("NID", "");
            // Every matching entry starts its own activity, so duplicate nids in the response
            // would open the video more than once.
            for (int i = 0; i < testimonialList.size(); i++) {
                if (testimonialList.get(i).getId().equals(nid)) {
                    playVideo(testimonialList.get(i));
                }
            }
        }
    }

    /**
     * Sends the same "data" bundle as the gallery does for a video.
     */
    private void playVideo(TestimonialBean testimonial) {
        // The keys are lower-case "nid", "thumbnail_path" and "video", nested in the "data" extra
        // rather than put as top-level extras.
        Intent intent = new Intent(getActivity(), YoutubeActivity.class);
        Bundle args = new Bundle();
        args.putString("nid", testimonial.getId());
        args.putString("thumbnail_path", testimonial.getThumbnail_path());
        args.putString("video", testimonial.getVideo());
        intent.putExtra("data", args);
        startActivity(intent);
    }
}
