/*
 * The chat screen. onCreateView reads chat_id from the arguments, which must be present, wires
 * Send to postMessage and calls loadMessages. loadMessages and postMessage each build a Gson body
 * of type chat with their own opcode and give networkCall a listener. networkCall converts the
 * body, shows a progress dialog, posts to the profile endpoint and forwards the reply array. A
 * successful post clears the box and reloads the whole list, so the list is always rebuilt from
 * the server rather than appended to. onResume and onPause share the ListView with ChatSingleTon
 * only while the fragment is in front.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.garrirel.lapsurg.adapter.ChatListAdapter;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.ChatBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.ChatSingleTon;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live chat: the chat's messages, oldest first, and a box to send one. While it is shown,
 * ChatSingleTon is active and holds its list, so a push reloads the list instead of notifying.
 */
public class ChatForumFragment extends Fragment {

    ListView list;
    EditText txtMessage;
    ChatListAdapter custAdapter;
    /**
     * Replaced by a new list on every load, never appended to.
     */
    private ArrayList<ChatBean> chatList;
    private FragmentActivity context;
    /**
     * Sent with every post; "" when the arguments bundle has no chat_id key.
     */
    private String chat_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_forum_fragment, null);
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText("Live Chat", false);
        list = (ListView) view.findViewById(R.id.list1);
        txtMessage = (EditText) view.findViewById(R.id.txtMessage);
        // Set by HomeScreen after the register call; the post request needs it.
        chat_id = getArguments().getString("chat_id", "");

        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMessage();
            }
        });

        // Runs each time the view is created.
        loadMessages();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MaxGcmListnerService reloads this list while chat is active.
        ChatSingleTon.setListView(list);
        // The list is handed over before the active flag is raised, so whenever the flag is true a
        // list is in place.
        ChatSingleTon.setActive(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reverse order of onResume: the flag drops before the list is cleared.
        ChatSingleTon.setActive(false);
        ChatSingleTon.setListView(null);
    }

    private void loadMessages() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "chat");
        jsonObject.addProperty("opcode", "view_all");
        networkCall(jsonObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsArray) {
                try {
                    // A new list per reply, so the previous adapter's data is left untouched while
                    // the new adapter is built.
                    chatList = new ArrayList<ChatBean>();
                    // A missing key throws into the catch before setAdapter, so the list keeps
                    // showing the previous messages.
                    for (int i = 0; i < jsArray.length(); i++) {
                        // Type 2, as the push reload gives: ChatListAdapter puts a message on the
                        // right when its user_name is the signed-in user's e-mail.
                        chatList.add(new ChatBean(jsArray.getJSONObject(i).getString("nid"),
                                jsArray.getJSONObject(i).getString("user_name"),
                                jsArray.getJSONObject(i).getString("submitted_time"),
                                jsArray.getJSONObject(i).getString("question"), 2));
                    }
                    custAdapter = new ChatListAdapter(context, chatList);
                    // A new adapter replaces the old one rather than being notified of changes.
                    list.setAdapter(custAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postMessage() {
        String question = txtMessage.getText().toString();
        // A blank or whitespace-only message shows a toast and sends nothing; otherwise the text
        // goes out untrimmed.
        if (question.trim().isEmpty()) {
            Toast.makeText(context, "Please type a message.", Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "chat");
        jsonObject.addProperty("opcode", "post");
        // The stored user id, or the literal "no" when none has been saved under USERID.
        jsonObject.addProperty("uid", context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("USERID", "no"));
        jsonObject.addProperty("chat_id", chat_id);
        jsonObject.addProperty("question", question);
        networkCall(jsonObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsArray) {
                try {
                    // Status "1" means posted; any other status shows the server's message and
                    // keeps the typed text in the box.
                    if (jsArray.getJSONObject(0).getString("status").equals("1")) {
                        txtMessage.setText("");
                        // Reloading rather than inserting locally means the list shows the
                        // server's copy, order and times of each message.
                        loadMessages();
                    } else {
                        Toast.makeText(context, jsArray.getJSONObject(0).getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one request to the profile endpoint and hands the reply to the listener once the
     * progress dialog is closed.
     */
    public void networkCall(JsonObject jsonObject, final Response.Listener<JSONArray> listener) {
        JSONObject js = null;
        try {
            js = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline, no request is made and the listener is never called, so a message being posted
        // stays in the box.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("ChatForumFragment", "@@Request = " + js.toString());

            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL_PROFILE, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.e("ChatForumFragment", "@@Response = " + response.toString());
                    progressDialog.dismiss();
                    // The dialog is closed before the listener runs, so a post followed by its
                    // reload shows one dialog at a time rather than two stacked.
                    listener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    // The caller's listener is not called on failure, so loadMessages leaves the
                    // list as it was and postMessage leaves the text in the box.
                    progressDialog.dismiss();
                    // Only a timeout is shown to the user.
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
}
