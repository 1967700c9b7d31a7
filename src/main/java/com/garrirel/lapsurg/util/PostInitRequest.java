/*
 * Posts a JSON body to a URL on a background thread and hands the parsed JSON array to a Handler
 * as a Message whose what is the caller's code. Both getJsonObject overloads check connectivity
 * first and, when offline, show a network-error popup instead of sending; the first overload also
 * makes a progress bar visible. OpenHttpConnection performs the blocking POST, keeping a session
 * cookie in a static field shared by all instances, and turns any failure into a one-element array
 * holding "ERROR". getJSON_String reads the response body into the string that gets parsed.
 */
package com.garrirel.lapsurg.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInitRequest {
    private Dialog loading_ring;
    /**
     * Being static, one cookie is shared by every instance and request: the latest Set-Cookie
     * value received is sent on each later request, and null means none has arrived yet.
     */
    public static String cookie=null;
    ProgressDialog pDialog;

    /**
     * msg.obj reaches the handler as a JSONArray; a failed request arrives as ["ERROR"] instead of
     * data, so the receiving code has to check for that one-element array.
     */
    public void getJsonObject(final String url, final JSONObject jsonObject, final Activity activity, final Handler handler, final int msgwhat, ProgressBar pbar) {

        if (CheckNetworkConnection.NetworkConnection(activity)) {
            // Made visible on the calling thread before the worker starts, so this method must be
            // called on the UI thread.
            pbar.setVisibility(View.VISIBLE);
            // The network call runs on a separate thread because Android throws
            // NetworkOnMainThreadException for network I/O on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    HttpConnectionParams.setConnectionTimeout(new DefaultHttpClient().getParams(), 50000);
                    try {
                        JSONArray response = OpenHttpConnection(url, jsonObject);
                        if (response != null) {
                            System.gc();
                            Log.e("response", "" + response);
                            Message msg = new Message();
                            msg.obj = response;
                            msg.what = msgwhat;
                            // The Handler runs handleMessage on its own looper's thread, so the
                            // result is processed there rather than on this worker.
                            handler.sendMessage(msg);
                            if (loading_ring != null)
                                loading_ring.dismiss();
                        }
                    } catch (Exception e) {
                        if (loading_ring != null)
                            loading_ring.dismiss();
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            Popup display = new Popup();
            display.DisplayNetworkErrorPopup(activity);
        }

    }


    /**
     * Same flow as the overload above, without a progress bar.
     */
    public void getJsonObject(final String url, final JSONObject jsonObject, final Activity activity, final Handler handler, final int msgwhat) {

        if (CheckNetworkConnection.NetworkConnection(activity)) {

            new Thread(new Runnable() {
                public void run() {
                    HttpConnectionParams.setConnectionTimeout(new DefaultHttpClient().getParams(), 50000);
                    try {
                        JSONArray response = OpenHttpConnection(url, jsonObject);
                        if (response != null) {
                            System.gc();
                            Log.e("response", "" + response);
                            Message msg = new Message();
                            msg.obj = response;
                            msg.what = msgwhat;
                            handler.sendMessage(msg);
                            if (loading_ring != null)
                                loading_ring.dismiss();
                        }
                    } catch (Exception e) {
                        if (loading_ring != null)
                            loading_ring.dismiss();
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            Popup display = new Popup();
            display.DisplayNetworkErrorPopup(activity);
        }

    }

    /**
     * Blocking call that must run off the main thread. A body of "[{...}]" returns that array. A
     * body holding a JSON object makes the JSONArray constructor throw JSONException, which the
     * last catch turns into ["ERROR"].
     */
    public JSONArray OpenHttpConnection(final String url, JSONObject jsonObject) throws JSONException {
        JSONArray responseJson = null;

        HttpClient httpclient = new DefaultHttpClient();
        // 50000 ms limits only establishing the connection, not waiting for the reply.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 50000);

        HttpPost httppost;

        try {

            httppost = new HttpPost(url);
            httppost.setHeader("Content-type", "application/json; charset=utf-8");

            // The body is the JSON text encoded as UTF-8.
            StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(se);

            // Sending the stored cookie lets the server treat this request as part of the same
            // session.
            if (cookie != null)
                httppost.setHeader("Cookie", cookie);

            HttpResponse httpResponse = httpclient.execute(httppost);

            // Only the first Set-Cookie header is kept, and its whole value replaces the stored
            // cookie.
            if (httpResponse.getFirstHeader("Set-Cookie") != null)
                cookie = httpResponse.getFirstHeader("Set-Cookie").getValue();

            if (httpResponse != null) {

                InputStream inputStream = httpResponse.getEntity().getContent();
                responseJson = new JSONArray(getJSON_String(inputStream));
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        } catch (NullPointerException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        } catch (NoHttpResponseException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        } catch (Exception e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        }
        // Closes the connection, and with it the response stream.
        httpclient.getConnectionManager().shutdown();

        return responseJson;
    }

    /**
     * This function coverts the inputstream into string
     *
     * @param iStream
     * @return String
     */

    private String getJSON_String(InputStream iStream) {

        StringBuffer sb = new StringBuffer();
        // Reads up to 1024 chars at a time; a 2500-char body might arrive as 1024, 1024 and 452
        // chars before read returns -1.
        char[] data = new char[1024];
        // No charset is given, so the platform default applies, which is UTF-8 on Android.
        InputStreamReader isReader = new InputStreamReader(iStream);
        try {
            int current;// unit of 1024 data
            while ((current = isReader.read(data, 0, 1024)) != -1) {
                sb.append(data, 0, current);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("Debug", "Received Response:  " + sb.toString());
        return new String(sb);

    }
}
