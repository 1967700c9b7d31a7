/*
 * Handles incoming push messages by copying the "message", "type" and "type_nid" values of the
 * bundle into fields, then either reloading the chat history or posting a system notification. The
 * choice rests on ChatSingleTon's static active flag, which is set outside this class. On the
 * reload path it builds a {"type":"chat","opcode":"view_all"} body, sends it through Volley to the
 * profile endpoint, and swaps the shared list view's adapter for one built from the returned
 * array. On the notification path the three values travel as extras to HomeScreen. The fields are
 * overwritten by every message and read afterwards by whichever path runs.
 */
package com.garrirel.lapsurg.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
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
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.HomeScreen;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.ChatListAdapter;
import com.garrirel.lapsurg.bean.ChatBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.ChatSingleTon;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaxGcmListnerService extends GcmListenerService {

    private static final String TAG = "MaxGcmListnerSer";
    /**
     * Written by onMessageReceived and read by handlle_notification, so each message overwrites
     * the last; Bundle.getString returns null for an absent key, so any of these extras can be
     * null.
     */
    String message = null, type = null, nid = null;
    /**
     * Set to the application context in refreshChatHistoryList and used later by the Volley
     * callbacks to build the adapter and show the timeout toast.
     */
    Context ctx;
    ChatSingleTon _singleTonChatFields;
    /**
     * Replaced with a fresh list on each successful reply, never appended to across replies.
     */
    private ArrayList<ChatBean> chatList = new ArrayList<>();

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("Bundle----:", data.toString());
        message = data.getString("message");
        Log.d(TAG, "Message1---: " + message);

        type = data.getString("type");
        Log.d(TAG, "TYPE---: " + type);

        nid = data.getString("type_nid");
        Log.d(TAG, "NID---: " + nid);

        // While the flag is true, a message only reloads the list and never produces a system
        // notification.
        if (ChatSingleTon.isActive()) {
            Log.e("chat his", "open");
            refreshChatHistoryList();
        } else {
            handlle_notification();
        }

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
    }

    private void handlle_notification() {
        Intent intent = new Intent(this, HomeScreen.class);
        intent.putExtra("Message", message);
        intent.putExtra("TYPE", type);
        intent.putExtra("NID", nid);

        // Required because the activity is started from a service context, which has no task of
        // its own to launch into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendNotification(message, intent);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, Intent intent) {
        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives an
        // untapped one the newest message's extras.
        PendingIntent intentAcknowledge = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification plays the default notification sound, and setAutoCancel removes it from
        // the shade once it is tapped.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Max-cms Notification")
                .setContentText(message)
                .setSubText("please click to ok")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(intentAcknowledge);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new push replace the one still shown instead of stacking;
        // AlarmReceiver uses ID 1, so reminders stay separate from these.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        Log.d("Push Message", "" + message);


    }

    private void refreshChatHistoryList() {
        ctx = MyApplication.getContext();
        // With no connection nothing is sent and the list keeps its current contents.
        if (Common.isConnected(ctx)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "chat");
            jsonObject.addProperty("opcode", "view_all");
            networkCall(jsonObject);
        }
    }

    /**
     * The Gson object is round-tripped through its string form because the request class takes an
     * org.json JSONObject.
     */
    public void networkCall(JsonObject jsonObject) {
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the wifi/mobile state check, which returns true when given a null context.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            Log.e("MaxGcmListenerService", "@@Requewst = " + jsonObject1.toString());
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL_PROFILE, jsonObject1,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("MaxGcmListenerService", "@@Response = " + response.toString());
                                JSONArray jsArray = response;
                                // The reply holds the whole history, so the list starts anew.
                                chatList = new ArrayList<>();
                                // Each element must have string keys nid, user_name,
                                // submitted_time and question; a missing key throws JSONException,
                                // which ends the loop before the adapter is replaced, so the old
                                // list stays on screen. For example, a reply of 3 objects yields 3
                                // ChatBeans, each built with 2 as the last argument.
                                for (int i = 0; i < jsArray.length(); i++) {
                                    chatList.add(new ChatBean(jsArray.getJSONObject(i).getString("nid")
                                            , jsArray.getJSONObject(i).getString("user_name"),
                                            jsArray.getJSONObject(i).getString("submitted_time"),
                                            jsArray.getJSONObject(i).getString("question"), 2));
                                }
                                // Volley delivers this callback on the main thread, which is what
                                // lets the list view be touched here; getListView() must return a
                                // non-null view whenever the active flag is true.
                                ChatSingleTon.getListView().setAdapter(null);
                                ChatListAdapter custAdapter = new ChatListAdapter(ctx, chatList);
                                ChatSingleTon.getListView().setAdapter(custAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    // Of the error types, only a timeout is shown to the user; all errors are
                    // logged by the line above.
                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {

                    } else if (error instanceof AuthFailureError) {

                    } else if (error instanceof ParseError) {

                    } else if (error instanceof NoConnectionError) {

                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(ctx, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Each attempt may take 50000 ms. Because retry rethrows, the first failure goes
            // straight to the error listener, and the reported retry count of 50000 never causes a
            // repeat.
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

            // Adding request to volley request queue
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
        }

    }


}
