/*
 * Shows a grid of gallery items fetched from the server; a tap opens an image in
 * GalleryPicDetailsFragment or any other item type in YoutubeActivity. onCreateView first stores
 * an Apache HTTP connection setup in fields, then builds the request body and calls networkCall.
 * networkCall queues a Volley request behind a modal progress dialog. The response callback, and
 * the Handler for what == 1, parse rows into galleryList, bind a new adapter and call handle_push.
 * handle_push opens the item whose nid matches an NID argument, and the host activity must
 * implement OnFragmentChange.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.garrirel.lapsurg.YoutubeActivity;
import com.garrirel.lapsurg.adapter.GalleryGridAdapter;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.GalleryGridBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GallerypicsFragment extends Fragment {
    GridView list;
    String nid, title, description;
    String image;
    /**
     * Request body; addProperty replaces keys, so re-creating the view keeps one opcode and one
     * type.
     */
    JsonObject jsonObject = new JsonObject();
    private FragmentActivity context;
    GalleryGridAdapter custAdapter;
    /**
     * Shared by the response callback, the Handler, the tap listener and handle_push; replaced by
     * a new empty list in each onCreateView.
     */
    private ArrayList<GalleryGridBean> galleryList;

    /**
     * These three are filled by setup and hold the pooled client configuration and a context that
     * carries credentials.
     */
    private HttpParams params;
    private ClientConnectionManager clientConnectionManager;
    private HttpContext httpcontext;

    /**
     * Created without a Looper argument, so it runs on the thread that builds this fragment. Only
     * what == 1 is handled, and msg.obj must then be a JSONArray. Any exception, including a
     * failed cast, is caught and printed. Rows are appended to galleryList, the same list the
     * network response fills.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    JSONArray jsArray = (JSONArray) msg.obj;

                    Log.e("gallery_array", "" + jsArray.toString());
                    for (int i = 0; i < jsArray.length(); i++) {
                        galleryList.add(new GalleryGridBean
                                (jsArray.getJSONObject(i).getString("type"),
                                        jsArray.getJSONObject(i).getString("nid"),
                                        jsArray.getJSONObject(i).getString("title"),
                                        jsArray.getJSONObject(i).getString("image"),
                                        jsArray.getJSONObject(i).getString("video_url"),
                                        jsArray.getJSONObject(i).getString("thumbnail_path")));
                    }

                    // The adapter is built over the whole list, so rows appended by earlier
                    // messages or responses stay in the grid alongside the new ones.
                    custAdapter = new GalleryGridAdapter(getActivity(), galleryList);
                    list.setAdapter(custAdapter);
                    // No tap listener is set on this path; it is attached only in the network
                    // response callback.
                    handle_push();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_grid_fragment, null);
        context = getActivity();

        ((OnFragmentChange) context).setHeaderText("Gallery", false);

        // Runs on each view creation and replaces the three HTTP fields with fresh objects.
        setup();
        list = view.findViewById(R.id.gridview1);
        // Must exist before networkCall so the response callback has a list to append to.
        galleryList = new ArrayList<GalleryGridBean>();

        // The gallery request goes to the same endpoint as events; the opcode and type select
        // gallery images.
        jsonObject.addProperty("opcode", "gallery");
        jsonObject.addProperty("type", "gallery_images");
        Log.e("GallerypicsFragment", "jsonObject = " + jsonObject);

        networkCall();
        return view;
    }

    /**
     * Converts the Gson body to a JSONObject for the request class; when no connection is
     * reported, nothing is queued and no dialog appears.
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
                                // Dismissed first, so the dialog closes even when the fragment is
                                // gone and the rest is skipped.
                                progressDialog.dismiss();
                                // The user may have left the screen before the reply came.
                                if (getActivity() == null)
                                    return;
                                JSONArray jsArray = response;
                                // Each row must have all six keys as strings. A missing key throws
                                // JSONException, which stops the loop and skips binding, so rows
                                // parsed before it stay in galleryList without being shown.
                                for (int i = 0; i < jsArray.length(); i++) {
                                    galleryList.add(new GalleryGridBean
                                            (jsArray.getJSONObject(i).getString("type"),
                                                    jsArray.getJSONObject(i).getString("nid"),
                                                    jsArray.getJSONObject(i).getString("title"),
                                                    jsArray.getJSONObject(i).getString("image"),
                                                    jsArray.getJSONObject(i).getString("video_url"),
                                                    jsArray.getJSONObject(i).getString("thumbnail_path")));
                                }

                                custAdapter = new GalleryGridAdapter(getActivity(), galleryList);
                                list.setAdapter(custAdapter);
                                // Called before the tap listener is attached; it reads the
                                // arguments, not the listener, so this order does not change which
                                // item it opens.
                                handle_push();
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int mPosition, long arg3) {
                                        // Only the exact type image goes to the picture screen;
                                        // every other type, including an unknown one, is sent to
                                        // YoutubeActivity.
                                        if (galleryList.get(mPosition).getType().equals("image")) {
                                            GalleryPicDetailsFragment htd = new GalleryPicDetailsFragment();
                                            Bundle args = new Bundle();
                                            args.putString("nid", galleryList.get(mPosition).getNid());
                                            // The title key carries the bean's image title, which
                                            // the details screen uses as its heading.
                                            args.putString("title", galleryList.get(mPosition).getImage_title());
                                            args.putString("image", galleryList.get(mPosition).getImage());
                                            htd.setArguments(args);
                                            // add keeps the grid under the details, and the back
                                            // stack entry lets Back return to it. Here this is the
                                            // anonymous listener, whose string names the entry.
                                            context.getSupportFragmentManager().beginTransaction()
                                                    .add(R.id.homeContainer, htd)
                                                    .addToBackStack(this.toString()).commit();
                                        } else {
                                            // The activity receives a single bundle under the
                                            // extra data, holding nid, thumbnail_path and video.
                                            Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                                            Bundle args = new Bundle();
                                            args.putString("nid", galleryList.get(mPosition).getNid());
                                            args.putString("thumbnail_path", galleryList.get(mPosition).getThumbnail_path());
                                            args.putString("video", galleryList.get(mPosition).getVideo());
                                            intent.putExtra("data", args);
                                            startActivity(intent);
                                        }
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

            // The timeout is read in milliseconds, so an attempt may wait 50 seconds. retry
            // rethrows at once, so no attempt is repeated and a failure goes straight to the error
            // listener.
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
            // The singleton queue runs the request off the main thread and calls both listeners
            // back on it.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
        }
    }

    /**
     * Looks up the item whose nid equals the NID argument and opens it exactly as a tap would: the
     * picture screen for type image, YoutubeActivity otherwise. Every match opens its own screen,
     * and without arguments nothing happens. Since it runs after each response or handler message,
     * a matching item opens again each time rows arrive.
     */
    public void handle_push() {
        Bundle bb = getArguments();
        if (bb != null) {
            String nid = bb.getString("NID", "");
            for (int i = 0; i < galleryList.size(); i++) {
                if (galleryList.get(i).getNid().equals(nid)) {
                    if (galleryList.get(i).getType().equals("image")) {
                        GalleryPicDetailsFragment htd = new GalleryPicDetailsFragment();
                        Bundle args = new Bundle();
                        args.putString("nid", galleryList.get(i).getNid());
                        args.putString("title", galleryList.get(i).getImage_title());
                        args.putString("image", galleryList.get(i).getImage());
                        htd.setArguments(args);
                        context.getSupportFragmentManager().beginTransaction()
                                .add(R.id.homeContainer, htd)
                                .addToBackStack(this.toString()).commit();
                    } else {
                        Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                        Bundle args = new Bundle();
                        args.putString("nid", galleryList.get(i).getNid());
                        args.putString("thumbnail_path", galleryList.get(i).getThumbnail_path());
                        args.putString("video", galleryList.get(i).getVideo());
                        intent.putExtra("data", args);
                        startActivity(intent);
                    }

                }
            }
        }
    }

    /**
     * Builds an Apache HTTP client configuration and stores it in params, clientConnectionManager
     * and httpcontext; nothing here opens a connection.
     */
    private void setup() {

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain sockets serve http on port 80, and the default SSL factory serves https on port
        // 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        params = new BasicHttpParams();
        // One connection in total and one per route, so requests through this manager would run
        // one at a time.
        params.setParameter("http.conn-manager.max-total", 1);
        params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
        // With expect-continue off, request bodies are sent without first waiting for a 100
        // Continue reply.
        params.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf8");

        // The credentials are bound to one host on any port, since -1 in AuthScope matches any
        // port.
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(new AuthScope("example.com", -1),
                new UsernamePasswordCredentials("UserNameHere", "UserPasswordHere"));

        // The thread-safe manager pools connections under the limits set in params.
        clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpcontext = new BasicHttpContext();
        // The client reads credentials from this context attribute when a server asks for
        // authentication.
        httpcontext.setAttribute("http.auth.credentials-provider", credentialsProvider);


    }
}
