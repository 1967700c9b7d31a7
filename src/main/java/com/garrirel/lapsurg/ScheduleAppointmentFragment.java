/*
 * onCreateView binds the form, prefills name, e-mail and phone from the shared UserBean when it
 * holds a loaded profile, opens a date picker from the date field and sends on the submit button.
 * postAppointment runs validData, writes every field into the jsonObject field and calls
 * networkCall. networkCall converts that body to org.json and posts it through Volley behind a
 * progress dialog. A reply whose first element has status "1" shows a modal alert whose OK leaves
 * the screen. Any other status shows the server's message as a toast and keeps the form filled in.
 */
package com.garrirel.lapsurg;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment request form: name, e-mail, phone, a date and a message, sent to the profile
 * endpoint.
 */
public class ScheduleAppointmentFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    EditText txtName, txtEmail, txtPhone, txtMessage;
    TextView txtDate, btnSubmit;
    /**
     * Request body reused across submits. addProperty replaces the same keys, so a second submit
     * overwrites the first one's values instead of adding to them.
     */
    JsonObject jsonObject = new JsonObject();
    UserBean user;
    private FragmentActivity context;
    /**
     * Tag under which the picker is shown in the activity's fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_appointment, null);
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText("Schedule Appointment", false);
        txtName = (EditText) view.findViewById(R.id.txtName);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        txtMessage = (EditText) view.findViewById(R.id.txtMessage);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);

        user = UserBean.getInstance(context);
        // Only a loaded profile is copied in; with an empty one the fields start blank and the
        // user types them.
        if (!user.isEmpty()) {
            txtName.setText(user.getName());
            txtEmail.setText(user.getEmail());
            txtPhone.setText(user.getMobile());
        }

        // The picker starts on the day the view was created.
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setCloseOnSingleTapDay(true);
                // Shown through the activity's fragment manager. onDateSet below receives the
                // chosen date because this fragment was passed as the listener.
                datePickerDialog.show(context.getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAppointment();
            }
        });
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Calendar months are zero-based, hence the +1. There is no zero padding, so day 7, month
        // 0 and year y give "7-1-y".
        txtDate.setText(day + "-" + (month + 1) + "-" + year);
    }

    private void postAppointment() {
        // Nothing is written to the body or sent unless every check passes.
        if (validData()) {
            jsonObject.addProperty("type", "appointment");
            jsonObject.addProperty("name", txtName.getText().toString());
            // Only the e-mail is trimmed; the other fields go out exactly as typed.
            jsonObject.addProperty("email", txtEmail.getText().toString().trim());
            jsonObject.addProperty("mobile_no", txtPhone.getText().toString());
            // The date is sent in the d-M-y text form set by onDateSet.
            jsonObject.addProperty("date", txtDate.getText().toString());
            jsonObject.addProperty("message", txtMessage.getText().toString());
            networkCall();
        }
    }

    /**
     * Returns true only when all of these hold: name, e-mail, phone and message contain something
     * other than plain spaces, the date text is non-empty, and the trimmed e-mail matches the
     * address pattern. Only the first failing check's toast is shown.
     */
    private boolean validData() {
        Boolean ifValid = false;
        if (txtName.getText().toString().replaceAll(" ", "").equals("") || txtEmail.getText().toString().replaceAll(" ", "").equals("")
                || txtPhone.getText().toString().replaceAll(" ", "").equals("") || txtDate.getText().toString().equals("")
                || txtMessage.getText().toString().replaceAll(" ", "").equals("")) {
            Toast.makeText(context, "Please fill all the fields.", Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
            Toast.makeText(context, "Please enter valid email id.", Toast.LENGTH_SHORT).show();
        } else {
            ifValid = true;
        }
        return ifValid;
    }

    private void showAlert(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // Not cancelable, so the dialog can only be left through OK, which always pops the back
        // stack.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Back to the home screen that opened this form.
                        context.getSupportFragmentManager().popBackStack();
                    }
                });
        builder.create().show();
    }

    public void networkCall() {
        JSONObject js = null;
        try {
            js = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If no connection is reported, nothing is sent and no message is shown; the form stays
        // filled in.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("ScheduleAppointment", "@@Request = " + js.toString());
            JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL_PROFILE, js, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        progressDialog.dismiss();
                        // The reply is an array whose first object carries status and message. An
                        // empty array throws into the catch after the dialog has already closed.
                        JSONObject reply = response.getJSONObject(0);
                        if (reply.getString("status").equals("1")) {
                            showAlert(reply.getString("message"));
                        } else {
                            Toast.makeText(context, reply.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    // The dialog is closed for every error type; only a timeout is reported to the
                    // user.
                    progressDialog.dismiss();

                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(context, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // 50 s for the one attempt; a failure goes to the error listener.
            req.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to volley request queue
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
        }
    }
}
