/*
 * Builds the about-us screen in onCreateView. It sets the header through the host activity, mounts
 * the team fragment in a child container, puts the request body in the jsonObject field and calls
 * networkCall. networkCall sends that body through Volley behind a progress dialog. Its success
 * listener fills achievementsList, binds an AchievementsAdapter to it and installs the click
 * handler, which hands the tapped item's nid to changefr. Because of that order, the list stays
 * empty until the reply arrives.
 */
package com.garrirel.lapsurg;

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

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.adapter.AchievementsAdapter;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.AchievementsBean;
import com.garrirel.lapsurg.fragments.AchievementsDetailsFragment;
import com.garrirel.lapsurg.fragments.MaxTeamFragment;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * About us: the team (MaxTeamFragment as a child) above the achievements list.
 */
public class AboutUsFragment extends Fragment {
    ListView list;
    private ArrayList<AchievementsBean> achievementsList;
    AchievementsAdapter custAdapter;
    /**
     * The request body, built in onCreateView. addProperty replaces a key that is already present,
     * so a re-created view still sends just the two properties.
     */
    JsonObject jsonObject = new JsonObject();
    private FragmentActivity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.about_us_fragment, null);
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText("About Us", false);
        // The child fragment manager ties the team fragment to this fragment's lifetime, and
        // replace keeps a second view creation from stacking a second copy.
        getChildFragmentManager().beginTransaction().replace(R.id.teamContainer, new MaxTeamFragment()).commit();
        list = (ListView) view.findViewById(R.id.achievementsList);
        // A fresh list per view creation, so a second request does not append to entries from an
        // earlier one.
        achievementsList = new ArrayList<AchievementsBean>();

        jsonObject.addProperty("opcode", "gallery");
        jsonObject.addProperty("type", "achievements_list");

        networkCall();

        return view;
    }

    public void networkCall() {
        JSONObject js = null;
        try {
            // The request class takes an org.json object, so the Gson body is rebuilt from its
            // JSON text.
            js = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline, nothing is sent and nothing is shown: no dialog, no message, and the list stays
        // empty.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        progressDialog.dismiss();

                        JSONArray jsArray = response;

                        Log.e("AboutUsFragment", "Response = " + jsArray.toString());
                        // Each element needs nid, title, description and thumbnail_path. getString
                        // throws on a missing key, control jumps to the catch and the adapter
                        // below is never set, so even items parsed before it are not shown.
                        for (int i = 0; i < jsArray.length(); i++) {
                            achievementsList.add(new AchievementsBean(jsArray.getJSONObject(i).getString("nid"),
                                    jsArray.getJSONObject(i).getString("title"), jsArray.getJSONObject(i).getString("description"),
                                    jsArray.getJSONObject(i).getString("thumbnail_path")));
                        }

                        custAdapter = new AchievementsAdapter(getActivity(), achievementsList);
                        list.setAdapter(custAdapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                // The click position indexes achievementsList directly, the same
                                // list the adapter was built from.
                                bundle.putString("nid", achievementsList.get(position).getNid());
                                changefr(bundle, new AchievementsDetailsFragment());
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

                    // Only a timeout produces a toast; other failures just close the dialog.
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

    public void changefr(Bundle bundle, Fragment obj) {
        obj.setArguments(bundle);
        // add rather than replace keeps this fragment and its view under the details screen, so
        // Back returns to it without re-running onCreateView or the request. The back-stack entry
        // is named after this fragment's toString.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.homeContainer, obj).addToBackStack(this.toString()).commit();
    }
}
