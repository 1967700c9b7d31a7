/*
 * Sends a password-reset request for an e-mail address. The Send button runs Common.isConnected
 * and validData, builds a Gson body of type forgot_password with the trimmed address, and passes
 * it to networkCallForgotPassword. That method converts the body to org.json, shows a progress
 * dialog and queues a Volley request whose reply is one JSON object. The reply's status decides
 * whether the screen closes.
 */
package com.garrirel.lapsurg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetObject;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {
	EditText txtEmail;
	Button btnSend;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// Kept so the anonymous listeners below can reach the activity.
		ctx = this;

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// && short-circuits, so validData and its toasts run only when a connection is
				// reported.
				if (Common.isConnected(ctx) && validData()) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("type", "forgot_password");
					jsonObject.addProperty("email", txtEmail.getText().toString().trim());
					networkCallForgotPassword(jsonObject);
				}
			}
		});
	}

	// The same checks and messages as LoginActivity's e-mail field.
	private boolean validData() {
		// Only plain spaces are removed. "   " becomes "" and is rejected here, while a tab-only
		// entry passes this check and is rejected by the pattern below.
		if (txtEmail.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(getApplicationContext(), "Please fill all the fields.", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Trimmed, so surrounding whitespace does not fail the match; the same trimmed text is
		// what gets sent.
		if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
			Toast.makeText(getApplicationContext(), "Please enter valid email id.", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void networkCallForgotPassword(JsonObject jsonObject) {
		JSONObject object = null;
		try {
			object = new JSONObject(jsonObject.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// Checked again with a different helper; if it reports no connection, nothing is sent and
		// no message appears.
		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
			final ProgressDialog progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			Log.e("ForgotPasswordActivity", "ForgotPassword - Request = " + object.toString());

			JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL, object, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						Log.e("ForgotPasswordActivity", "ForgotPassword - Response = " + response.toString());
						progressDialog.dismiss();
						// The server's message is shown either way; "1" means the mail went out.
						Common.showToast(ctx, response.getString("message"));
						// Any status other than "1", or a missing key that throws into the catch,
						// leaves the screen open so the address can be corrected.
						if (response.getString("status").equals("1")) {
							finish();
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.e("Error: ", error.getMessage());
					progressDialog.dismiss();
					// Only a timeout gets a toast; other failures just close the dialog.
					if (error instanceof TimeoutError) {
						Toast.makeText(ForgotPasswordActivity.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
					}
				}
			});
			// A 50 s timeout, as the other screens use; a failed attempt is not sent again.
			// 50 s for the one attempt; a failure goes to the error listener.
			req.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Adding request to request queue
			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
		}
	}
}
