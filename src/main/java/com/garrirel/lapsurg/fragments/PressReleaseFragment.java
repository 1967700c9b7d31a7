/*
 * Loads a list of press releases from the server each time the view is created and shows them in a
 * list. networkCall parses each returned element into a PressReleaseBean, whose image list comes
 * from a JSON array held in the element's image field, and then binds the adapter. Once the list
 * is built, handle_push opens the detail screen for an item whose id matches the NID argument.
 * Tapping a row opens the same detail screen; both paths pass the item's fields in a Bundle
 * through changefr, which adds the detail fragment over this one.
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
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.adapter.PressReleaseAdapter;
import com.garrirel.lapsurg.bean.PressReleaseBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PressReleaseFragment extends Fragment {
    ListView list;

    /**
     * Filled only by the response handler; the click listener and handle_push both index into it.
     */
    private ArrayList<PressReleaseBean> pressReleaseList;
    PressReleaseAdapter custAdapter;

    /**
     * Request body; opcode and type ask the shared endpoint for the press release list.
     */
    JsonObject jsonObject = new JsonObject();
    private boolean isPaused = true;



    private FragmentActivity context;

    String title, image, description, nid;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The gallery list layout is reused, and only its list1 ListView is looked up.
        View view = inflater.inflate(R.layout.gallery_list_fragment, null);
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText("Press Coverage", false);
        list = (ListView) view.findViewById(R.id.list1);
        // A new list for each view creation keeps a reload from appending copies of the earlier
        // entries.
        pressReleaseList = new ArrayList<PressReleaseBean>();

        jsonObject.addProperty("opcode", "gallery");
        jsonObject.addProperty("type", "press_release_list");

        // Runs on every view creation, so the list is fetched again each time the view is rebuilt.
        networkCall();

        return view;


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
        // Without a connection no request is sent and the list stays empty with no message.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            // Sent to API.HEALTHTIPS, the endpoint PostQueryMain also uses, with the opcode and
            // type above selecting press releases.
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        progressDialog.dismiss();

                        JSONArray jsArray = response;

                        Log.e("PressReleaseFragment", "Response = " + jsArray.toString());
                        for (int i = 0; i < jsArray.length(); i++) {
                            ArrayList<String> images = new ArrayList<String>();
                            // The image field is read as a string and parsed as its own JSON
                            // array: a value like ["a.jpg","b.jpg"] gives a two-item list. Text
                            // that isn't an array throws and stops parsing of all remaining
                            // elements.
                            JSONArray sub_js = new JSONArray(jsArray.getJSONObject(i).getString("image"));
                            for (int j = 0; j < sub_js.length(); j++) {
                                images.add(sub_js.getString(j));
                            }

                            // Constructor order is nid, title, images, description,
                            // thumbnail_path; all four text keys must be present, or a
                            // JSONException ends the loop before the adapter is set.
                            pressReleaseList.add(new PressReleaseBean(jsArray.getJSONObject(i).getString("nid"),
                                    jsArray.getJSONObject(i).getString("title"), images, jsArray.getJSONObject(i).getString("description"),
                                    jsArray.getJSONObject(i).getString("thumbnail_path")));
                        }

                        custAdapter = new PressReleaseAdapter(getActivity(), pressReleaseList);
                        list.setAdapter(custAdapter);
                        // Called only after pressReleaseList is filled, because it searches that
                        // list.
                        handle_push();
                        // The listener is set only after a full parse, and position maps straight
                        // to an index in pressReleaseList because the adapter was built from that
                        // list.
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                PressReleaseDetailsFragment htd = new PressReleaseDetailsFragment();
                                Bundle bundle = new Bundle();
                                // handle_push builds a Bundle with the same keys, so both paths
                                // open the detail screen with the same data.
                                bundle.putString("nid", pressReleaseList.get(position).getId());
                                bundle.putString("title", pressReleaseList.get(position).getTitle());
                                bundle.putStringArrayList("imageList", pressReleaseList.get(position).getImageList());
                                bundle.putString("description", pressReleaseList.get(position).getDescription());
                                bundle.putString("thumbnail_path", pressReleaseList.get(position).getThumbnail_path());
                                changefr(bundle, htd);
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

                    // Only a TimeoutError shows a toast; every other error type just dismisses the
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

    public void handle_push() {
        Bundle push = this.getArguments();
        if (push != null) {
            // Missing arguments skip the search, and a missing NID key becomes "", which matches
            // only an item whose id is empty.
            String value = push.getString("NID", "");
            // The whole list is scanned and each matching item opens a detail screen; with ids
            // "7", "42", "9" and NID "42", only the second item matches and one detail screen is
            // added.
            for (int i = 0; i < pressReleaseList.size(); i++) {
                if (pressReleaseList.get(i).getId().equals(value)) {
                    PressReleaseDetailsFragment htd = new PressReleaseDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("nid", pressReleaseList.get(i).getId());
                    bundle.putString("title", pressReleaseList.get(i).getTitle());
                    bundle.putStringArrayList("imageList", pressReleaseList.get(i).getImageList());
                    bundle.putString("description", pressReleaseList.get(i).getDescription());
                    bundle.putString("thumbnail_path", pressReleaseList.get(i).getThumbnail_path());
                    changefr(bundle, htd);
                }
            }
        }
    }

    /**
     * add keeps this list fragment and its view beneath the detail screen instead of replacing it,
     * and addToBackStack makes back remove only the detail; the back-stack entry takes this
     * fragment's toString as its name.
     */
    public void changefr(Bundle bundle, Fragment obj) {
        obj.setArguments(bundle);
        context.getSupportFragmentManager().beginTransaction()
                .add(R.id.homeContainer, obj)
                .addToBackStack(this.toString())
                .commit();

    }
}
