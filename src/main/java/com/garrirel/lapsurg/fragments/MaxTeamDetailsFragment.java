/*
 * Fetches one team member's details by nid and shows them as an HTML page in a WebView.
 * onCreateView reads "nid" from the arguments, builds a Gson request body with opcode doctors_team
 * and type doctor_detail, and calls networkCall. networkCall converts the body to org.json, shows
 * a progress dialog and queues a Volley request. The success listener copies fields from the
 * returned array into this fragment and calls showOnWeb, which builds the markup and loads it. The
 * error listener closes the dialog and shows a toast only for timeouts.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.util.CustomImageVIew;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaxTeamDetailsFragment extends Fragment {

    /**
     * Filled by the response listener and read by showOnWeb. title and image_url are still null if
     * the array was empty, which is why showOnWeb replaces a null with "".
     */
    String image_url, title, date, desc, shortdesc, id;
    String nid, name, email, phone, msg;
    CustomImageVIew img;
    private FragmentActivity context;
    /**
     * Grows each time showOnWeb runs. It starts empty only when the fragment is constructed.
     */
    private String htmlString = "";
    WebView webView;
    JsonObject jsonObject;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.press_details_fragment, null);
        webView = (WebView) view.findViewById(R.id.lapWebView);
        context = getActivity();
        jsonObject = new JsonObject();
        Log.e("details sam", "fragemnte");
        Log.e("data", "" + getArguments().getString("nid"));
        // The request is built and sent only when the arguments bundle has at least one entry.
        // Otherwise the WebView stays blank.
        if (!getArguments().isEmpty()) {

            id = getArguments().getString("nid");



            // These keys form the request body. opcode and type select the member-detail query,
            // and nid names the member picked in MaxTeamFragment's list.
            jsonObject.addProperty("opcode", "doctors_team");
            jsonObject.addProperty("type", "doctor_detail");
            jsonObject.addProperty("nid", id);

           networkCall();
        }
        return view;
    }

    /**
     * Needs webView, which onCreateView assigns. It is called only from the success listener,
     * after that.
     */
    public void showOnWeb() {
        shortdesc = Common.filterString(shortdesc);
        desc = Common.filterString(desc);

        // Title and image URL are HTML-escaped because they go inside markup and an attribute.
        // shortdesc and desc only pass through Common.filterString and are inserted as markup.
        htmlString = htmlString + "<center><h1 style=\"font-size:60px;margin-top:50px;\">" + TextUtils.htmlEncode(title == null ? "" : title) + "</h1></center>";

        htmlString = htmlString + "<img align=\"left\" hspace=\"50\" src=\"" + TextUtils.htmlEncode(image_url == null ? "" : image_url) + "\" />";
        htmlString = htmlString + "<font size=8><p>" + shortdesc+"</p><br/>";
        htmlString = htmlString + "<p>" + desc + "</p></font><br/>";
        // JavaScript is enabled for the loaded page. A wide viewport with overview mode scales the
        // page to the screen width, and pinch zoom works while the on-screen zoom buttons stay
        // hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.loadData(htmlString, "text/html", "UTF-8");
        Log.e("html string", htmlString);
    }
    public void networkCall(){
        JSONObject object = null;
        try {
            // The request constructor takes an org.json JSONObject, so the Gson body is turned
            // into a string and parsed again.
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the connectivity check fails, no dialog is shown and no request is sent.
        if( CheckNetworkConnection.NetworkConnection(MyApplication.getContext()) ) {


            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // Both listeners dismiss the dialog, so it closes on success, on parse failure and on
            // network error.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show() ;



            Log.e("MaxTeamDetailsFragment", "@@Requewst = " + object.toString() );


            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.HEALTHTIPS, object,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("MaxTeamDetailsFragment", "@@Response = " + response.toString() );
                                // Dismissed before parsing, so a JSONException below still closes
                                // the dialog.
                                progressDialog.dismiss();
                                JSONArray jsArray = response;


                                // Each element overwrites the same fields, so only the last
                                // element is shown. With two elements, the second member's name
                                // becomes the title.
                                for (int i = 0; i < jsArray.length(); i++) {
                                    nid = jsArray.getJSONObject(i).getString("nid");
                                    title = jsArray.getJSONObject(i).getString("name");
                                    image_url = jsArray.getJSONObject(i).getString("doctors_image");
                                    shortdesc = jsArray.getJSONObject(i).getString("short_description");
                                    desc = jsArray.getJSONObject(i).getString("long_description");
                                }
                                showOnWeb();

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
                        Toast.makeText(MyApplication.getContext(),"Oops. Timeout error!",Toast.LENGTH_LONG).show();
                    }
                }
            });



            // The timeout is 50000 ms. retry throws the error again, so Volley does not resend the
            // request whatever retry count is returned.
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
            // Volley delivers both listeners on the main thread, so they can change the dialog and
            // WebView directly.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);


        }
    }
}
