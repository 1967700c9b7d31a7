/*
 * Lets a signed-in user type a query and send it to the server, together with the name, email and
 * mobile number cached from UserBean and a push token kept in shared preferences. A click on the
 * post button runs postQuery, which checks the message with validData, fills the shared jsonObject
 * field and then calls networkCall. networkCall sends that object as a JSON request and reads a
 * JSON array reply whose first element carries a status and a message. On status "1" a
 * non-cancelable alert appears, and its OK button pops the back stack to return to the screen that
 * opened this one.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostQueryHitFragment extends Fragment {
    EditText txtEmail, txtName, txtMessage, txtPhone;
    /**
     * Sender details are copied from UserBean when the view is created and stay null if the bean
     * is empty; msg is read again on every post.
     */
    String email, name, msg, phone;
    /**
     * Request body reused across posts; addProperty replaces a key that is already present, so a
     * second post overwrites the earlier values instead of adding duplicates.
     */
    JsonObject jsonObject = new JsonObject();
    UserBean user;

    TextView btnPost;

    /**
     * The hosting activity, saved in onCreateView and used later by the alert's OK button to reach
     * the fragment manager.
     */
    private FragmentActivity context;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_query_hit, null);
        initView(view);
        context = getActivity();

        user = UserBean.getInstance(context);
        // With an empty bean, name, email and phone stay null and are put into the request as they
        // are.
        if (!user.isEmpty()) {
            name = user.getName();
            email = user.getEmail();
            phone=user.getMobile();
        }

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postQuery();
            }
        });

        return view;
    }

    /**
     * Binds only the post button and the message box, because the sender details come from
     * UserBean rather than from input fields.
     */
    private void initView(View view) {
        btnPost = (TextView) view.findViewById(R.id.btnPost);
        txtMessage = (EditText) view.findViewById(R.id.txtMessage);

    }

    private void postQuery() {
        // The message is read on each click, so the latest text is the one that is validated and
        // sent.
        msg = txtMessage.getText().toString();
        if (validData()) {
            SharedPreferences pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            // An empty string is used when no push token has been stored under Common.Push_Token.
            String token = pref.getString(Common.Push_Token,"");
            jsonObject.addProperty("type", "post_query");
            jsonObject.addProperty("name", name);
            jsonObject.addProperty("mobile_no", phone);
            jsonObject.addProperty("token", token);
            Log.d("Post_Query_Token>>",token);
            jsonObject.addProperty("email", email);
            jsonObject.addProperty("query", msg);
            Log.d("JSON>>>>>>>>>>",jsonObject.toString());
            // networkCall is reached only after validation passes; a blank message stops at the
            // toast in validData.
            networkCall();

        }

    }

    /* DATA VALIDATION METHOD */
    private boolean validData() {
        Boolean validationStatus = false;

        // Only plain spaces are removed before the emptiness test: "   " becomes "" and fails,
        // while a message made only of tabs or newlines passes.
        if (msg.replaceAll(" ", "").equals("")) {
            Toast.makeText(getActivity(), "Please fill query.", Toast.LENGTH_SHORT).show();

        } else {
            validationStatus = true;
        }
        return validationStatus;
    }


    private void showAlert(String message) {
        // The dialog can't be closed by back or an outside touch, so OK is the only way out, and
        // it pops this fragment off the back stack.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        context.getSupportFragmentManager().popBackStack();
                    }


                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public void networkCall() {
        JSONObject js = null;
        try {
            // The Gson object is turned into an org.json object through its string form because
            // the request constructor takes a JSONObject; if parsing fails, js stays null.
            js = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a connection nothing is sent and no message appears, so the button seems to do
        // nothing.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // Outside touches don't close the dialog, so it stays until a response or an error
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("PostQueryHitFragment", "@@Requewst = " + js.toString());
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL_PROFILE, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        Log.e("PostQueryHitFragment", "@@Response = " + response.toString());
                        progressDialog.dismiss();
                        // The user may have left the screen before the reply came.
                        if (getActivity() == null)
                            return;

                        JSONArray js = response;
                        // Only the first element is read: status "1" means success, and any other
                        // status shows that element's message. An empty array makes
                        // getJSONObject(0) throw, and the catch below only logs it, so nothing is
                        // shown.
                        if (js.getJSONObject(0).getString("status").equals("1")) {
                            showAlert("Thank You for asking a query, we will respond to the same shortly. Please check the Query Box for answer in 24 hours.");
                        } else {
                            Toast.makeText(getActivity(), js.getJSONObject(0).getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();

                    // Only a TimeoutError shows a message; for every other error type the dialog
                    // is dismissed and nothing else happens.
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
            // Volley timeouts are in milliseconds, so an attempt may wait 50 seconds; the retry
            // count is only reported, since retry rethrows at once.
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


}
