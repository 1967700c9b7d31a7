/*
 * Runs the app's main screen, which swaps one fragment container (homeContainer) between content
 * fragments and adds a right-side navigation drawer, a call button and a call dialog. onCreate
 * installs HomeFragment and then does one of two things: it routes a push payload from the launch
 * intent's "TYPE" extra to a matching fragment or dialog, or it asks the server whether a live
 * chat is running. To join a chat, chat_operation checks the stored user type, getStatusChat posts
 * a status request, a "1" status leads to createSessionForChat's register request, and a "1" reply
 * to that opens ChatForumFragment. The "MyPref" preferences hold the shared login flag, user type,
 * user id and push token.
 */
package com.garrirel.lapsurg;

import static android.Manifest.permission.CALL_PHONE;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.fragments.ChatForumFragment;
import com.garrirel.lapsurg.fragments.EventsPagerFragment;
import com.garrirel.lapsurg.fragments.GallerypicsFragment;
import com.garrirel.lapsurg.fragments.HomeFragment;
import com.garrirel.lapsurg.fragments.NewsHealthTipsFragment;
import com.garrirel.lapsurg.fragments.PostQueryMain;
import com.garrirel.lapsurg.fragments.PressReleaseFragment;
import com.garrirel.lapsurg.fragments.PushNotificationsList;
import com.garrirel.lapsurg.fragments.TestimonialFragment;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.ChatSingleTon;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.util.ProfileFragmentScreen;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetObject;
import com.garrirel.lapsurg.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends FragmentActivity implements OnFragmentChange {

	private ListView drawerList;
	public static boolean isShow = false;
	/**
	 * Never reassigned in this class, so MenuAdapter.getView draws only row 0 in the semibold face
	 * and every other row in the regular face.
	 */
	private int selectedItem = 0;
	private DrawerLayout drawerLayout;
	private TextView headerTxt;
	private Fonts fonts;
	private SharedPreferences prefs;
	private TelephonyManager tel;
	/**
	 * Window for the double back press on HomeFragment: a second press within this many
	 * milliseconds of the first exits.
	 */
	private final static int TIME_INTERVAL = 2000;// in millis
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * after launch always shows the toast and never exits.
	 */
	private long mBackPressed;
	/**
	 * Matched in onRequestPermissionsResult to place the pending call once CALL_PHONE is granted.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * The "tel:" URI picked in the call dialog. It is kept in a field because, when permission has
	 * to be requested first, the call is placed later from onRequestPermissionsResult.
	 */
	private String PHONE_No;
	/**
	 * Set to this activity in onCreate. requestPermission casts it to Activity, so it must not be
	 * swapped for the application context.
	 */
	Context context;
	/**
	 * Re-read from "MyPref" each time it is needed, with "GUEST" as the default when no value is
	 * stored.
	 */
	private String USERTYPE;
	UserBean user;

	ChatSingleTon _singleTonChatFields;

	/**
	 * Filled in onCreate from Common.getSomeDeviceId. It is sent in the chat register request and
	 * passed to ChatForumFragment as the "imei" argument.
	 */
	private String IMEI = null;

	/**
	 * btnCall is shown on the home view, and each drawer or push route to another section hides
	 * it.
	 */
	RelativeLayout btnCall, quitBtn;

	/**
	 * Shared by every show* dialog method: each one reassigns alertDialog just before showing, and
	 * its button listener dismisses through this field.
	 */
	AlertDialog.Builder alertDialogBuilder;
	private AlertDialog alertDialog;

	/**
	 * OnFragmentChange callback that lets fragments set the drawer header text. The boolean
	 * argument is ignored.
	 */
	@Override
	public void setHeaderText(String msg, boolean res) {
		headerTxt.setText(msg);
	}

	/**
	 * Forwards the result only when the fragment now in homeContainer is a ProfileFragmentScreen;
	 * no other fragment gets it from here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("called ", "called onActivityResult in main");
		Fragment ff = getSupportFragmentManager().findFragmentById(R.id.homeContainer);
		if (ff instanceof ProfileFragmentScreen)
			((ProfileFragmentScreen) ff).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		context = HomeScreen.this;
		_singleTonChatFields = ChatSingleTon.getInstance(this);
		// HomeFragment is committed first. A pushed fragment then replaces it with addToBackStack,
		// so popping that entry brings the home view back.
		HomeFragment homeFragment = new HomeFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, homeFragment).commit();
		user = UserBean.getInstance(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawerListView);
		headerTxt = (TextView) findViewById(R.id.drawerHeaderTextView);
		fonts = Fonts.getInstance(this);
		headerTxt.setTypeface(fonts.getSemiBold());
		btnCall = (RelativeLayout) findViewById(R.id.btnCall);
		quitBtn = (RelativeLayout) findViewById(R.id.btn_quit);
		quitBtn.setVisibility(View.INVISIBLE);

		// Must be set before any chat request, because createSessionForChat and the register
		// response both read this field.
		IMEI = Common.getSomeDeviceId(HomeScreen.this);
		Log.d("IMEI_NUM_Home>>>", IMEI);

		// Only a launch with no "TYPE" extra checks for a live chat. A "TYPE" value outside "1" to
		// "9" leaves HomeFragment showing and does nothing more.
		if (getIntent().hasExtra("TYPE")) {

			String type_push = getIntent().getExtras().getString("TYPE", "");
			String message = getIntent().getExtras().getString("Message", "");
			String nid = getIntent().getExtras().getString("NID", "");

			// Type "1" shows the intent's "Message" text in a dialog over the home view, without
			// changing fragments.
			if (type_push.equals("1")) {

				showDialogForNotificationt(message);

			} else if (type_push.equals("2")) {

				prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
				USERTYPE = prefs.getString("USER_TYPE", "GUEST");

				if (USERTYPE.equals("USER")) {
					if (Common.isConnected(context)) {
						PostQueryMain fragment = new PostQueryMain();
						getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
						findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
					}
				}
			} else if (type_push.equals("3")) {

				chat_operation();

			} else if (type_push.equals("4")) {

				if (Common.isConnected(getApplicationContext())) {
					EventsPagerFragment fragment = new EventsPagerFragment();
					Bundle args = new Bundle();
					args.putString("NID", nid);
					fragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
					btnCall.setVisibility(View.INVISIBLE);
					quitBtn.setVisibility(View.INVISIBLE);
				}
			} else if (type_push.equals("5")) {

				if (Common.isConnected(getApplicationContext())) {
					headerTxt.setText("Press Coverage");
					PressReleaseFragment fragment = new PressReleaseFragment();
					Bundle args = new Bundle();
					args.putString("NID", nid);
					fragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
					btnCall.setVisibility(View.INVISIBLE);
					quitBtn.setVisibility(View.INVISIBLE);
				}
			} else if (type_push.equals("6")) {

				if (Common.isConnected(context)) {
					NewsHealthTipsFragment fragment = new NewsHealthTipsFragment();
					Bundle args = new Bundle();
					args.putString("NID", nid);
					args.putString("PUSH_TYPE", "HealthTips");
					fragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
				}
			} else if (type_push.equals("7")) {

				if (Common.isConnected(context)) {
					NewsHealthTipsFragment fragment = new NewsHealthTipsFragment();
					Bundle args = new Bundle();
					args.putString("NID", nid);
					args.putString("PUSH_TYPE", "News");
					fragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
				}
			} else if (type_push.equals("8")) {

				if (Common.isConnected(getApplicationContext())) {
					headerTxt.setText("Gallery");
					GallerypicsFragment fragment = new GallerypicsFragment();
					Bundle args = new Bundle();
					args.putString("NID", nid);
					fragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
					btnCall.setVisibility(View.INVISIBLE);
					quitBtn.setVisibility(View.INVISIBLE);
				}
			} else if (type_push.equals("9")) {

				if (Common.isConnected(context)) {
					TestimonialFragment fragment = new TestimonialFragment();
					Bundle args = new Bundle();
					args.putString("NID", nid);
					fragment.setArguments(args);
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
					btnCall.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			isChatAvailable();
		}

		JSONObject jsonObjectBB = new JSONObject();
		try {
			jsonObjectBB.put("status", false);
			Log.e("check var ", "" + jsonObjectBB.get("status").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The call button opens the three-entry call dialog; the permission check happens only
		// when an entry is tapped.
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showCallDialog();
			}
		});

		// The drawer array must hold exactly seven entries: arr[6] is read here, and MenuAdapter
		// uses each row position to index its seven-element icons array.
		String[] arr = getResources().getStringArray(R.array.drawerArray);
		Log.e("last element index", "" + arr.length);
		Log.e("last element index", "" + arr[6]);
		// Building the adapter also marks FIRST_TIME as "false" and, when logged out, relabels the
		// last row "Signup".
		drawerList.setAdapter(new MenuAdapter(getResources().getStringArray(R.array.drawerArray)));
		findViewById(R.id.drawerIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer opens from the right; every closeDrawer and isDrawerOpen call in this
				// class uses the same Gravity.RIGHT.
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Any drawer selection marks chat inactive first, even one that then fails the
				// connection check and navigates nowhere.
				ChatSingleTon.setActive(false);

				// The back stack is cleared first, so back from this HomeFragment takes the
				// double-press exit path. It replaces the home that the pop restores.
				if (position == 0) {
					headerTxt.setText("Max LapSurg");
					clearBackStack();
					getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new HomeFragment()).commit();
					btnCall.setVisibility(View.VISIBLE);
					quitBtn.setVisibility(View.INVISIBLE);

				} else if (position == 1) {
					// Positions 1 to 3 and 5 navigate only when connected. When offline, a tap
					// just closes the drawer and leaves the current fragment and header as they
					// are.
					if (Common.isConnected(getApplicationContext())) {
						headerTxt.setText("Gallery");
						getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new GallerypicsFragment()).addToBackStack(toString()).commit();
						btnCall.setVisibility(View.INVISIBLE);
						quitBtn.setVisibility(View.INVISIBLE);
					}
				} else if (position == 2) {

					if (Common.isConnected(getApplicationContext())) {
						headerTxt.setText("Press Coverage");
						getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new PressReleaseFragment()).addToBackStack(toString()).commit();
						btnCall.setVisibility(View.INVISIBLE);
						quitBtn.setVisibility(View.INVISIBLE);
					}

				} else if (position == 3) {

					if (Common.isConnected(getApplicationContext())) {
						EventsPagerFragment fragment = new EventsPagerFragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
						btnCall.setVisibility(View.INVISIBLE);
						quitBtn.setVisibility(View.INVISIBLE);
					}

				} else if (position == 4) {

					// Position 4 runs the same chat flow as push type "3", including the redirect
					// and finish() for guests.
					chat_operation();

				} else if (position == 5) {
					if (Common.isConnected(getApplicationContext())) {
						headerTxt.setText("Notification Inbox");
						PushNotificationsList fragment = new PushNotificationsList();
						getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();
						btnCall.setVisibility(View.INVISIBLE);
						quitBtn.setVisibility(View.INVISIBLE);
					}

				}

				else if (position == 6) {
					quitBtn.setVisibility(View.INVISIBLE);
					SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
					String loged_in = prefs.getString("LOGGED_IN", "false");
					if (loged_in.equals("false")) {

						startActivity(new Intent(getApplicationContext(), CreateProfileActivity.class));
					} else {
						Editor edit = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
						edit.putString("LOGGED_IN", "false");
						edit.putString("USER_TYPE", "GUEST");
						edit.putString("USERID", "");
						edit.putString("IMAGE_URL", "no");
						// commit() writes the reset synchronously, before CreateProfileActivity is
						// started.
						edit.commit();
						user.clearUserBean();
						startActivity(new Intent(HomeScreen.this, CreateProfileActivity.class));
						finish();
					}
				}
				// Runs for every position, so the drawer closes even when nothing was navigated
				// to.
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
		});
	}

	/**
	 * Matches "USER" case-insensitively. Any other stored type, including the "GUEST" default,
	 * gets a toast, is sent to CreateProfileActivity, and this activity finishes.
	 */
	private void chat_operation() {
		USERTYPE = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("USER_TYPE", "GUEST");
		if (USERTYPE.equalsIgnoreCase("USER")) {

			getStatusChat();

		} else {
			Common.showToast(context, "Please create your account first.");
			startActivity(new Intent(this, CreateProfileActivity.class));
			finish();
		}
	}

	/**
	 * Sends the same "chat"/"status" request as getStatusChat. Its response is used only to
	 * announce a running chat; it never joins one.
	 */
	private void isChatAvailable() {

		if (Common.isConnected(HomeScreen.this)) {

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("type", "chat");
			jsonObject.addProperty("opcode", "status");
			networkCallIsChatAvailable(jsonObject);
		}
	}

	/**
	 * Fills the no-chat dialog from the status response. When status is "2", only the message
	 * stays visible; any other status, for example "0", also shows the title, date and start and
	 * end times.
	 */
	private void showDialogForNoChat(String chat_message, String chat_title, String chat_date, String chat_start_time, String chat_end_time, String status) {
		View promptsView = LayoutInflater.from(HomeScreen.this).inflate(R.layout.nochat_dialog, null);
		TextView message = (TextView) promptsView.findViewById(R.id.no_chat_message);
		message.setText(chat_message);

		TextView title = (TextView) promptsView.findViewById(R.id.no_chat_title);
		title.setText("Title: " + chat_title);

		TextView date_tv = (TextView) promptsView.findViewById(R.id.no_chat_date);
		date_tv.setText("Date: " + chat_date);

		TextView start_time = (TextView) promptsView.findViewById(R.id.no_chat_start_time);
		start_time.setText("Start time: " + chat_start_time);

		TextView endtime = (TextView) promptsView.findViewById(R.id.no_chat_end_time);
		endtime.setText("End time: " + chat_end_time);

		LinearLayout start_end_time_layout = (LinearLayout) promptsView.findViewById(R.id.start_end_chat_time);

		if (status.equals("2")) {

			title.setVisibility(View.GONE);
			date_tv.setVisibility(View.GONE);
			start_end_time_layout.setVisibility(View.GONE);
		}

		alertDialogBuilder = new AlertDialog.Builder(HomeScreen.this);

		alertDialogBuilder.setView(promptsView);

		Button btnCancel = (Button) promptsView.findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Announces a live chat; the layout is static and takes no values from the response.
	 */
	private void showDialogForChat() {
		View promptsView = LayoutInflater.from(HomeScreen.this).inflate(R.layout.live_chat_dialog, null);
		alertDialogBuilder = new AlertDialog.Builder(HomeScreen.this);

		alertDialogBuilder.setView(promptsView);

		Button btnCancel = (Button) promptsView.findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Shows the text of a type "1" push in a dialog that cannot be dismissed by touching outside
	 * it.
	 */
	private void showDialogForNotificationt(String message) {

		View promptsView = LayoutInflater.from(HomeScreen.this).inflate(R.layout.notification_dialog, null);
		TextView notification_text = (TextView) promptsView.findViewById(R.id.notification_message);
		notification_text.setText(message);

		alertDialogBuilder = new AlertDialog.Builder(HomeScreen.this);

		alertDialogBuilder.setView(promptsView);

		Button btnCancel = (Button) promptsView.findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Does nothing when offline; otherwise it hands the status request to
	 * networkCallGetStatusChat, whose reply decides between joining and the no-chat dialog.
	 */
	private void getStatusChat() {

		if (Common.isConnected(HomeScreen.this)) {

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("type", "chat");
			jsonObject.addProperty("opcode", "status");
			networkCallGetStatusChat(jsonObject);
		}

	}

	/**
	 * Builds the register request from the stored user id (default "no"), the device id and the
	 * push token (default ""). This method also sets the prefs field, which the register response
	 * listener reads again for the token.
	 */
	public void createSessionForChat(String chat_id) {

		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

		String uid = prefs.getString("USERID", "no");

		String token = prefs.getString(Common.Push_Token, "");

		JsonObject jsonObject1 = new JsonObject();
		jsonObject1.addProperty("type", "chat");
		jsonObject1.addProperty("opcode", "register");
		jsonObject1.addProperty("uid", uid);
		jsonObject1.addProperty("imei", IMEI);

		Log.d("Create_Chat_IMEI>>>", IMEI);

		jsonObject1.addProperty("chat_id", chat_id);
		jsonObject1.addProperty("token", token);

		networkCallCreateSessionForChat(jsonObject1, chat_id);
	}

	/**
	 * Each of the three entries stores its tel: URI in PHONE_No before checking permission. If
	 * CALL_PHONE is missing, the request result callback later dials the same stored number.
	 */
	private void showCallDialog() {

		View promptsView = LayoutInflater.from(HomeScreen.this.getApplicationContext()).inflate(R.layout.call_dialog, null);

		alertDialogBuilder = new AlertDialog.Builder(HomeScreen.this);

		alertDialogBuilder.setView(promptsView);

		TextView btnCallA = (TextView) promptsView.findViewById(R.id.btnCallA);
		TextView btnCallB = (TextView) promptsView.findViewById(R.id.btnCallB);
		TextView btnCallC = (TextView) promptsView.findViewById(R.id.btnCallC);
		Button btnCancel = (Button) promptsView.findViewById(R.id.btnCancel);

		btnCallA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PHONE_No = "tel:" + "+910000000001";

				if (checkPermission()) {

					call_phone_intent(PHONE_No);

				} else if (!checkPermission()) {

					requestPermission();
				}
			}
		});
		btnCallB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PHONE_No = "tel:" + "+910000000002";

				if (checkPermission()) {

					call_phone_intent(PHONE_No);

				} else if (!checkPermission()) {

					requestPermission();
				}
			}
		});
		btnCallC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PHONE_No = "tel:" + "+910000000003";

				if (checkPermission()) {

					call_phone_intent(PHONE_No);

				} else if (!checkPermission()) {

					requestPermission();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private void clearBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, so a
		// transaction committed right after it runs on the emptied stack.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * In order: hides the quit button, marks chat inactive, then either closes an open drawer or
	 * goes on to handle navigation.
	 */
	@Override
	public void onBackPressed() {
		quitBtn.setVisibility(View.INVISIBLE);
		ChatSingleTon.setActive(false);
		Log.e("child count", "" + getSupportFragmentManager().getBackStackEntryCount());
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.homeContainer);
			if (fragment instanceof HomeFragment) {
				// For example, a first press at 10000 ms compares 0 + 2000 with 10000, so it shows
				// the toast and stores 10000. A press at 11500 sees 12000 > 11500 and exits. A
				// press at 12500 would instead show the toast again.
				if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
					super.onBackPressed();
				} else {
					Toast.makeText(this, "Tap back button in order to exit", Toast.LENGTH_SHORT).show();
					mBackPressed = System.currentTimeMillis();
				}
			} else {
				// Any fragment other than HomeFragment pops one back-stack entry instead of
				// leaving the activity.
				getSupportFragmentManager().popBackStack();
			}
		}

	}

	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(context, CALL_PHONE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * When the system says a rationale should be shown, only a toast appears and no request is
	 * made, so that tap places no call.
	 */
	private void requestPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, CALL_PHONE)) {
			Toast.makeText(context, "Get Phone Call permission. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions((Activity) context, new String[] { CALL_PHONE }, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE:
			// Only CALL_PHONE is requested, so grantResults[0] is its result. An empty array, as
			// on a cancelled request, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				call_phone_intent(PHONE_No);
			} else {
				Toast.makeText(context, "Allow permission ", Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	/**
	 * Permission is checked again here, and the method returns silently if it is missing.
	 * ACTION_CALL places the call directly instead of opening the dialer.
	 */
	private void call_phone_intent(String phone) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(phone));

		if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		} else {
			startActivity(callIntent);
		}
	}

	/**
	 * Draws the drawer rows. icons is parallel to the label array, so position n gets the nth
	 * drawable and the nth label.
	 */
	class MenuAdapter extends BaseAdapter {
		private ViewHolder holder;
		/**
		 * Initialized when the adapter is constructed, so it reads "MyPref" at that moment.
		 */
		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		private int[] icons = { R.drawable.home, R.drawable.gallery_menu, R.drawable.press, R.drawable.events, R.drawable.chat, R.drawable.notifiaction_menu, R.drawable.logout };
		private String[] mItems;

		MenuAdapter(String[] mItems) {
			this.mItems = mItems;
			// The constructor writes the passed label array in place, so the array given to the
			// adapter, not the resource itself, carries the "Signup" label.
			prefs.edit().putString("FIRST_TIME", "false").commit();
			if (prefs.getString("LOGGED_IN", "false").equals("false"))
				mItems[mItems.length - 1] = "Signup";
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the view's tag. The holder field
		 * is reassigned on each call and is not tied to any one row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_item, parent, false);
				holder.img = (ImageView) convertView.findViewById(R.id.drawerImageView);
				holder.drawerItemTxt = (TextView) convertView.findViewById(R.id.drawerItemTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == selectedItem) {
				holder.drawerItemTxt.setTypeface(fonts.getSemiBold());
			} else {
				holder.drawerItemTxt.setTypeface(fonts.getRegular());
			}
			holder.img.setImageResource(icons[position]);
			holder.drawerItemTxt.setText(mItems[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView drawerItemTxt;
		}
	}

	/**
	 * The Gson object is turned into an org.json JSONObject by a round trip through its string
	 * form. The request is sent only when CheckNetworkConnection reports a connection; otherwise
	 * nothing happens and no message is shown.
	 */
	public void networkCallCreateSessionForChat(JsonObject jsonObject1, final String chat_id) {

		JSONObject object = null;

		try {
			object = new JSONObject(jsonObject1.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(HomeScreen.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();

			Log.e("HomeScreen", "CreateSessionForChat - Request = " + object.toString());

			JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL, object, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						VolleyLog.v("Response:%n %s", response.toString(4));
						Log.e("HomeScreen", "CreateSessionForChat - Response = " + response.toString());
						// The progress dialog is dismissed before parsing, so a malformed reply
						// still clears it and is only logged.
						progressDialog.dismiss();

						JSONObject jsonObject = response;

						// Only a "status" of "1" opens the chat; any other status or a missing key
						// dismisses the progress dialog and nothing else happens.
						if (jsonObject.has("status")) {
							if (jsonObject.getString("status").equals("1")) {

								Bundle b = new Bundle();
								b.putString("imei", "" + IMEI);
								b.putString("chat_id", "" + chat_id);
								// Reads the prefs field that createSessionForChat set just before
								// sending this request.
								String token = prefs.getString(Common.Push_Token, "");
								b.putString("token", "" + token);
								Fragment fragment = new ChatForumFragment();
								fragment.setArguments(b);
								// toString() here belongs to the anonymous listener. No shown code
								// looks up back-stack entries by name; clearBackStack pops with a
								// null name.
								getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(toString()).commit();

								Log.e("You are inside chat", "chat");
							}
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
					// Only a TimeoutError gets a user message. The other error types just dismiss
					// the progress dialog.
					if (error instanceof NetworkError) {

					} else if (error instanceof ServerError) {

					} else if (error instanceof AuthFailureError) {

					} else if (error instanceof ParseError) {

					} else if (error instanceof NoConnectionError) {

					} else if (error instanceof TimeoutError) {
						Toast.makeText(HomeScreen.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();

					}
				}
			});

			// retry() rethrows, so Volley makes one attempt with a 50-second timeout and then goes
			// straight to the error listener.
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
			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
		}
	}

	/**
	 * The reply is a JSONArray and only its first element is read. An empty array throws
	 * JSONException, which is caught and logged after the progress dialog is dismissed.
	 */
	public void networkCallGetStatusChat(JsonObject jsonObject) {
		JSONObject object = null;

		try {
			object = new JSONObject(jsonObject.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(HomeScreen.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();

			Log.e("HomeScreen", "GetStatusChat - Request = " + object.toString());

			JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL, object, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					try {
						VolleyLog.v("Response:%n %s", response.toString(4));
						Log.e("HomeScreen", "GetStatusChat - Response = " + response.toString());
						progressDialog.dismiss();

						JSONArray jsArray = response;

						// Status "1" starts a second request, the register call, with the returned
						// chat_id. Any other status reads the message, title, date and times, and
						// a missing key throws before the dialog is shown.
						if (jsArray.getJSONObject(0).has("status")) {
							if (jsArray.getJSONObject(0).getString("status").equalsIgnoreCase("1")) {

								String chat_id = jsArray.getJSONObject(0).getString("chat_id");
								createSessionForChat(chat_id);

							} else {

								String status = jsArray.getJSONObject(0).getString("status");
								String chat_message = jsArray.getJSONObject(0).getString("message");

								String chat_title = jsArray.getJSONObject(0).getString("chat_title");
								String chat_date = jsArray.getJSONObject(0).getString("chat_date");
								String chat_start_time = jsArray.getJSONObject(0).getString("chat_start_time");
								String chat_end_time = jsArray.getJSONObject(0).getString("chat_end_time");

								showDialogForNoChat(chat_message, chat_title, chat_date, chat_start_time, chat_end_time, status);
							}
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
					if (error instanceof NetworkError) {

					} else if (error instanceof ServerError) {

					} else if (error instanceof AuthFailureError) {

					} else if (error instanceof ParseError) {

					} else if (error instanceof NoConnectionError) {

					} else if (error instanceof TimeoutError) {
						Toast.makeText(HomeScreen.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();

					}
				}
			});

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
			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
		}
	}

	/**
	 * Shares the status request format with networkCallGetStatusChat. Here a "1" status only shows
	 * the live-chat dialog, and any other status is ignored without a message.
	 */
	public void networkCallIsChatAvailable(JsonObject jsonObject) {
		JSONObject object = null;

		try {
			object = new JSONObject(jsonObject.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

			final ProgressDialog progressDialog = new ProgressDialog(HomeScreen.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Please wait..");
			progressDialog.show();

			Log.e("HomeScreen", "IsChatAvailable - Request = " + object.toString());

			JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL, object, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					try {
						VolleyLog.v("Response:%n %s", response.toString(4));
						Log.e("HomeScreen", "IsChatAvailable - Response = " + response.toString());
						progressDialog.dismiss();

						JSONArray jsArray = response;

						if (jsArray.getJSONObject(0).has("status")) {
							if (jsArray.getJSONObject(0).getString("status").equalsIgnoreCase("1")) {

								showDialogForChat();
							}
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
					if (error instanceof NetworkError) {

					} else if (error instanceof ServerError) {

					} else if (error instanceof AuthFailureError) {

					} else if (error instanceof ParseError) {

					} else if (error instanceof NoConnectionError) {

					} else if (error instanceof TimeoutError) {
						Toast.makeText(HomeScreen.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();

					}
				}
			});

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
			VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
		}
	}
}
