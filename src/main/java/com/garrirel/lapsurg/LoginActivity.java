/*
 * Signs a user in with e-mail and password, then registers the device for push messages before
 * opening the home screen. A tap on the login button checks connectivity, validates the fields,
 * fills the shared request object and posts it through the Volley queue. A successful
 * authentication stores the returned user id in the "MyPref" preferences. A second request then
 * sends that id with the saved push token and a device id. Only when that second response carries
 * a "status" key does the activity start HomeScreen and finish itself, so both calls must succeed
 * in that order.
 */
package com.garrirel.lapsurg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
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
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetObject;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	EditText txtEmail, txtPass;
	Button btnLogin;
	TextView btnForgotPass;
	/**
	 * Reused on every login attempt; addProperty replaces the existing "type", "email" and "pass"
	 * members, so a repeated attempt sends only the latest field values.
	 */
	JsonObject jsonObject = new JsonObject();
	/**
	 * Filled from the "uid" of a successful authenticate response and read by gotoHome; it stays
	 * empty until then.
	 */
	private String userID = "";
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ctx = this;

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPass = (EditText) findViewById(R.id.txtPass);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnForgotPass = (TextView) findViewById(R.id.btnFogotPass);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login starts only when Common.isConnected reports a connection; otherwise this
				// tap has no further effect here.
				if (Common.isConnected(ctx)) {
					doLogin();
				}
			}
		});

		btnForgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ForgotPasswordActivity without finishing this one, so Back returns to the
				// login screen.
				Intent in = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(in);
			}
		});
	}

	/**
	 * Validation runs first, so the request object is only filled and sent when both fields pass
	 * validData.
	 */
	private void doLogin() {
		if (validData()) {
			jsonObject.addProperty("type", "authenticate");
			jsonObject.addProperty("email", txtEmail.getText().toString());
			jsonObject.addProperty("pass", txtPass.getText().toString());
			networkCallDoLogin();
		}
	}

	/**
	 * Marks the session as a logged-in USER with the received id, then moves on to device
	 * registration; navigation to HomeScreen happens later, in that registration's response.
	 */
	private void gotoHome() {

		SharedPreferences prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LOGGED_IN", "True");
		editor.putString("USER_TYPE", "USER");
		editor.putString("USERID", userID);
		// commit writes synchronously, so these values are stored before the registration request
		// is built.
		editor.commit();
		sendUserIdWithTokenToServer(userID);
	}

	/**
	 * Spaces are stripped before the emptiness test, so a field of only spaces, e.g. "   ", counts
	 * as empty. The e-mail is trimmed before it is matched against Android's e-mail pattern. One
	 * toast is shown for the first failing check, and true is returned only when both checks pass.
	 */
	private boolean validData() {
		Boolean ifValid = false;
		if (txtEmail.getText().toString().replaceAll(" ", "").equals("") || txtPass.getText().toString().replaceAll(" ", "").equals("")) {
			Toast.makeText(getApplicationContext(), "Please fill all the fields.", Toast.LENGTH_SHORT).show();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
			Toast.makeText(getApplicationContext(), "Please enter valid email id.", Toast.LENGTH_SHORT).show();
			txtEmail.setFocusable(true);
		} else {
			ifValid = true;
		}
		return ifValid;
	}

	/**
	 * Builds the device_register payload from the stored push token, a device id from
	 * Common.getSomeDeviceId and the given user id.
	 */
	private void sendUserIdWithTokenToServer(String userid) {
		JsonObject registerJson = new JsonObject();
		SharedPreferences prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Falls back to an empty string when no push token has been saved under Common.Push_Token,
		// and the request is still sent.
		String token = prefs.getString(Common.Push_Token, "");
		registerJson.addProperty("type", "android");
		registerJson.addProperty("opcode", "device_register");
		String IMEI = Common.getSomeDeviceId(ctx);
		registerJson.addProperty("imei", IMEI);
		Log.d("IMEI_NUM_Login>>>", IMEI);
		registerJson.addProperty("token", token);
		Log.d("TokenSendOnLogIn>>>", token);
		registerJson.addProperty("uid", userid);
		Log.d("UIDSendOnLoginIn>>>", userid);
		networkCallSendUserIdWithTokenToServer(registerJson);

	}

	// Doing server Call.
	public void networkCallDoLogin() {

		// Copies the Gson request into an org.json JSONObject, the type the Volley request takes;
		// a parse failure is only printed and leaves object null.
		JSONObject object = null;
		try {
			object = new JSONObject(jsonObject.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// A second connectivity check, through CheckNetworkConnection; when it fails, no dialog or
		// request is created.
		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
			final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
			// The dialog cannot be closed by touching outside, so it stays up until the success or
			// error listener dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			// The request holds the password, so only the e-mail is logged
			Log.e("LoginActivity", "DoLogin - Request = " + object.optString("email"));

			JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL, object, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						VolleyLog.v("Response:%n %s", response.toString(4));
						Log.e("LoginActivity", "DoLogin - Response = " + response.toString());
						// Dismissed before parsing, so a JSONException thrown below still leaves
						// the dialog closed.
						progressDialog.dismiss();
						JSONObject js = response;
						// The flag is compared as the string "1"; any other value shows the
						// server's message and keeps the user on this screen. getString throws
						// when "authenticate", "message" or "uid" is absent, and the catch only
						// prints it.
						if (js.getString("authenticate").equals("1")) {
							Log.e("array","" + js.getString("authenticate"));
							Common.showToast(ctx, js.getString("message"));
							// userID must be set before gotoHome, which saves it to preferences
							// and sends it for device registration.
							userID = response.getString("uid");
							gotoHome();
						} else {
							Common.showToast(ctx, js.getString("message"));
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
					// Only a TimeoutError shows a toast; the other error types fall into empty
					// branches and just close the dialog.
					if (error instanceof NetworkError) {
					} else if (error instanceof ServerError) {
					} else if (error instanceof AuthFailureError) {
					} else if (error instanceof ParseError) {
					} else if (error instanceof NoConnectionError) {
					} else if (error instanceof TimeoutError) {
						Toast.makeText(LoginActivity.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
					}
				}
			});
			// Each attempt may wait 50000 ms, and retry rethrows the error, so Volley gives up
			// after the first failure instead of resending.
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

			// Adding request to request queue
			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
		}

	}
	
	/**
	 * Sends the device_register payload. A response containing a "status" key, whatever its value,
	 * opens HomeScreen with userType "Logged" and finishes this activity. A response without that
	 * key leaves the user on the login screen.
	 */
	public void networkCallSendUserIdWithTokenToServer(JsonObject registerJson) {

		JSONObject object = null;
		try {
			object = new JSONObject(registerJson.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {	
			final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();
			Log.e("LoginActivity", "SendUserIdWithTokenToServer - Request = " + object.toString());

			JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL, object, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						VolleyLog.v("Response:%n %s", response.toString(4));
						Log.e("LoginActivity", "SendUserIdWithTokenToServer - Response = " + response.toString());
						progressDialog.dismiss();
						if(response.has("status")){
							Intent in = new Intent(LoginActivity.this, HomeScreen.class);
							in.putExtra("userType", "Logged");
							startActivity(in);
							// Finishing removes the login screen from the back stack, so Back from
							// HomeScreen does not return to it.
							LoginActivity.this.finish();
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
					// Same handling as the login call: only a timeout is reported to the user.
					if (error instanceof NetworkError) {
					} else if (error instanceof ServerError) {
					} else if (error instanceof AuthFailureError) {
					} else if (error instanceof ParseError) {
					} else if (error instanceof NoConnectionError) {
					} else if (error instanceof TimeoutError) {
						Toast.makeText(LoginActivity.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
					}
				}
			});
			// Same single-attempt policy with a 50000 ms timeout as the login request.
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

			// Adding request to request queue
			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
		}

	}

}
