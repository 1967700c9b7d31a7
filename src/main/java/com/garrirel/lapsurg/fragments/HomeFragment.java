/*
 * Shows the app's home screen: a grid of buttons that open content screens, external social pages
 * or a profile, plus a header with the user's name and profile picture. onCreateView reads the
 * user type and id from the "MyPref" shared preferences. For a registered user whose singleton
 * UserBean is still empty, it fetches the profile from the server with a Volley request. The
 * response fills that UserBean, sets the name label and loads the picture with Picasso into a
 * static bitmap cache that later views reuse. onClick swaps the chosen screen into
 * R.id.homeContainer on the back stack, and onResume restores the activity's call button that
 * those screens hide.
 */
package com.garrirel.lapsurg.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garrirel.lapsurg.AboutUsFragment;
import com.garrirel.lapsurg.CreateProfileActivity;
import com.garrirel.lapsurg.Fonts;
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.ScheduleAppointmentFragment;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.constants.Constants;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.CircleImageView;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.util.ProfileFragmentScreen;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetArray;
import com.garrirel.lapsurg.volley.VolleySingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{


    /**
     * Preferences file "MyPref", read once per view creation for USER_TYPE, USERID and IMAGE_URL.
     */
    private SharedPreferences prefs;
    /**
     * "GUEST" unless the preference says otherwise; onClick gates the ask-the-doctor and profile
     * actions on an exact match with "USER".
     */
    String USERTYPE = "";
    TextView homeProfileNameTextView;
    Fonts font;
    private UserBean user;
    /**
     * Sent as "uid" in the profile request; it is "no" when the preference is absent.
     */
    private String USERID;
    /**
     * Host activity, captured in onCreateView; onStart casts it to OnFragmentChange, so the host
     * must implement that interface.
     */
    private FragmentActivity context;
    CircleImageView drawerProfilePic;
    /**
     * Static, so it outlives this fragment and later HomeFragment views show the picture without a
     * new download. It stays null until a profile fetch delivers a bitmap.
     */
    public static Bitmap USER__PROFILE_IMAGE=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's own layout params are not applied
        // against the container.
        View view = inflater.inflate(R.layout.home_fragment,null);
        drawerProfilePic=(CircleImageView)view.findViewById(R.id.drawerProfilePic);
        view.findViewById(R.id.aboutUsButton).setOnClickListener(this);
        view.findViewById(R.id.bariatricAndMetabolicSurgeryButton).setOnClickListener(this);
        view.findViewById(R.id.bmiCalculatorButton).setOnClickListener(this);
        view.findViewById(R.id.facebookLinkButton).setOnClickListener(this);
        view.findViewById(R.id.youTubeButton).setOnClickListener(this);
        view.findViewById(R.id.twitterLinkButton).setOnClickListener(this);
        view.findViewById(R.id.gmailLinkButton).setOnClickListener(this);
        view.findViewById(R.id.lapSurgeryButton).setOnClickListener(this);
        view.findViewById(R.id.homeScheduleButton).setOnClickListener(this);
        view.findViewById(R.id.askTheDoctorButton).setOnClickListener(this);
        view.findViewById(R.id.newsAndHealthTipsButton).setOnClickListener(this);
        view.findViewById(R.id.patientsSpeekButton).setOnClickListener(this);
        homeProfileNameTextView=(TextView)view.findViewById(R.id.homeProfileNameTextView);
        homeProfileNameTextView.setOnClickListener(this);
        drawerProfilePic.setOnClickListener(this);
        // Set after the listeners are wired but before Fonts, UserBean and preferences, all of
        // which need a Context.
        context=getActivity();
        font=Fonts.getInstance(context);
        initFonts(view);
        user=UserBean.getInstance(context);
        Log.e("updated",Constants.updated);
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing preference counts as a guest, which takes the "Create your profile" branch
        // below.
        USERTYPE = prefs.getString("USER_TYPE", "GUEST");
        USERID = prefs.getString("USERID", "no");
        String Image_url = prefs.getString("IMAGE_URL","no");

        // Compares ignoring case, while the onClick checks use equals and need exactly "USER".
        if(USERTYPE.equalsIgnoreCase("USER")){
            // An empty singleton means no profile has been loaded in this process yet. The fetch
            // fills the name label asynchronously, so it stays blank until the response arrives.
            if(user.isEmpty()) {
                Log.e("USER PROFILE","kdkk");
                getPropfileDetails();
            }else{
                homeProfileNameTextView.setText( user.getName());
            }
        }else{
            homeProfileNameTextView.setText( "Create your profile");
        }

        // The picture comes only from the static cache, never from the URL directly. With a URL
        // but no cached bitmap yet, the camera placeholder shows until a fetch's Picasso callback
        // replaces it.
        if(user.getImage_url().equals("")){
            drawerProfilePic.setImageResource(R.drawable.camera);
        }else {
            if (USER__PROFILE_IMAGE!=null){
                drawerProfilePic.setImageBitmap(USER__PROFILE_IMAGE);
            }else {
                drawerProfilePic.setImageResource(R.drawable.camera);
            }
        }
        return view;
    }

    /**
     * Builds the request body {"type":"view_profile","uid":USERID} and hands it on; the server
     * picks the operation from "type".
     */
    private void getPropfileDetails() {

        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("type", "view_profile");
        jsonobject.addProperty("uid", USERID);
        Log.e("HIT id", "hit " +USERID);

        networkCallGetProfileDetails(jsonobject);
    }


    /**
     * Applies the shared semi-bold typeface to the eight button captions and the name label; every
     * id must exist in home_fragment or the cast call fails with a NullPointerException.
     */
    private void initFonts(View view) {
        Typeface semi = font.getSemiBold();
        ((TextView)view.findViewById(R.id.txt1)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt2)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt3)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt4)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt5)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt6)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt7)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.txt8)).setTypeface(semi);
        ((TextView)view.findViewById(R.id.homeProfileNameTextView)).setTypeface(semi);
    }

    /**
     * Runs on every start, including when returning from the back stack, so the header title is
     * reset after a child screen changes it.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((OnFragmentChange)context).setHeaderText("Max LapSurg",false);
    }

    /**
     * Dispatches on the clicked view's id. Most content screens are opened only when
     * Common.isConnected reports a connection, and nothing happens otherwise. Each replaces
     * homeContainer and is added to the back stack so Back returns here.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.aboutUsButton){
            if(Common.isConnected(context)) {
                AboutUsFragment usFragment = new AboutUsFragment();
                context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, usFragment).addToBackStack(HomeFragment.this.toString()).commit();
                // Hides the activity's call button while the child screen is shown; onResume makes
                // it visible again when this fragment returns.
                getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);

            }
        }
        else if(v.getId()==R.id.facebookLinkButton) {
            Uri uri = Uri.parse("https://www.facebook.com/ExampleDoctor");
            // ACTION_VIEW with an https URI lets the system pick a browser or matching app;
            // startActivity throws ActivityNotFoundException if nothing can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if(v.getId()==R.id.twitterLinkButton) {
            Uri uri = Uri.parse("https://twitter.com/ExampleDoctor");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if(v.getId()==R.id.youTubeButton) {
            Uri uri = Uri.parse("https://www.youtube.com/user/ExampleDoctor");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if(v.getId()==R.id.gmailLinkButton) {
            Uri uri = Uri.parse("https://plus.google.com/+ExampleDoctor/posts");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if(v.getId()==R.id.bariatricAndMetabolicSurgeryButton){
            BariatricSurgeryFragment f=new BariatricSurgeryFragment();
            context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer,f).addToBackStack(f.toString()).commit();
            getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
        }
        else if(v.getId()==R.id.bmiCalculatorButton){
            BmiCalculatorFragment bmiCalculatorFragment= new BmiCalculatorFragment();
            context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer,bmiCalculatorFragment).addToBackStack(HomeFragment.this.toString()).commit();
            getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
        }
        else if(v.getId()== R.id.lapSurgeryButton){
            LapSurgeriesFragment fragment=new LapSurgeriesFragment();
            context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer,fragment).addToBackStack(this.toString()).commit();
            getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
        }else if(v.getId()==R.id.homeScheduleButton){
            if(Common.isConnected(context)) {
                ScheduleAppointmentFragment fragment = new ScheduleAppointmentFragment();
                context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(HomeFragment.this.toString()).commit();
                getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
            }
        }else if(v.getId()==R.id.askTheDoctorButton){
            // Guests get a toast, are sent to CreateProfileActivity, and the host activity is
            // finished so Back does not return to this screen.
            if (USERTYPE.equals("USER")) {
                if (Common.isConnected(context)) {
                    PostQueryMain fragment = new PostQueryMain();
                    context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(HomeFragment.this.toString()).commit();
                    getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
                }
            }else {
                Common.showToast(context, "Please create your account first.");
                context.startActivity(new Intent(getActivity(), CreateProfileActivity.class));
                context.finish();
            }
        }
        else if(v.getId()==R.id.newsAndHealthTipsButton){
            if(Common.isConnected(context)) {
                NewsHealthTipsFragment fragment = new NewsHealthTipsFragment();
                context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(HomeFragment.this.toString()).commit();

            }
        }
        else if(v.getId()==R.id.patientsSpeekButton){
            if(Common.isConnected(context)) {
                context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, new TestimonialFragment()).addToBackStack(HomeFragment.this.toString()).commit();
                getActivity().findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);
            }
        }else if(v.getId()==R.id.homeProfileNameTextView|| v.getId()==R.id.drawerProfilePic){
            // Created before the user-type check, so it is built even when the guest branch
            // discards it.
            ProfileFragmentScreen fragment=new ProfileFragmentScreen();
            if (USERTYPE.equals("USER")) {
                context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(HomeFragment.this.toString()).commit();
            }else {
                Common.showToast(context, "Please create your account first.");
                context.startActivity(new Intent(getActivity(), CreateProfileActivity.class));
                context.finish();
            }
        }
    }

    /**
     * Pairs with the hiding done in onClick: whenever this fragment comes back to the foreground
     * the call button is visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.btnCall).setVisibility(View.VISIBLE);
    }

    /**
     * Requests the profile and, on success, copies the first array element into the UserBean
     * singleton, updates the header and starts the picture download. If CheckNetworkConnection
     * reports no network, nothing is sent and no dialog appears.
     */
    public void networkCallGetProfileDetails(JsonObject json) {
        JSONObject object = null;
        try {
            // Round-trips through the JSON string because the request class takes an org.json
            // JSONObject, while the caller builds a Gson JsonObject.
            object = new JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            // Not dismissable by touching outside, so it stays up until the response or error
            // callback dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            Log.e("HomeFragment", "GetProfileDetails - Request = " + object.toString());
            // Posts the body to API.APP_URL and expects a JSON array in reply; both callbacks run
            // on the main thread, so they may touch views directly.
            final JsonRequestCustomGetArray req = new JsonRequestCustomGetArray(API.APP_URL, object, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {
                    try {
                        // toString(4) pretty-prints with a four-space indent and can itself throw
                        // JSONException, which the catch below handles.
                        VolleyLog.v("Response:%n %s", response.toString(4));
                        Log.e("HomeFragment", "GetProfileDetails - Response = " + response.toString());
                        // Dismissed before parsing, so a JSONException from a missing key still
                        // leaves no dialog on screen.
                        progressDialog.dismiss();
                        JSONArray jsArray = response;
                        // Only element 0 is read. Each getString throws JSONException for a
                        // missing key, which stops the copy part-way and leaves isEmpty unchanged,
                        // so the next onCreateView fetches again.
                        user.setUid(jsArray.getJSONObject(0).getString("uid"));
                        homeProfileNameTextView.setText(jsArray.getJSONObject(0).getString("full_name"));
                        Log.e("user 2 data==", user.getName() + "");
                        user.setName(jsArray.getJSONObject(0).getString("full_name"));
                        user.setEmail(jsArray.getJSONObject(0).getString("e-mail"));
                        user.setGender(jsArray.getJSONObject(0).getString("gender"));
                        user.setMobile(jsArray.getJSONObject(0).getString("mobile_no"));
                        user.setUserType(jsArray.getJSONObject(0).getString("user_type"));
                        user.setPateintType(jsArray.getJSONObject(0).getString("patient_type"));
                        user.setAddress(jsArray.getJSONObject(0).getString("address"));
                        user.setExistingMaxPateint(jsArray.getJSONObject(0).getString("existing_max_patient"));
                        user.setUhidNo(jsArray.getJSONObject(0).getString("uhid_no"));
                        user.setDiseaseHistory(jsArray.getJSONObject(0).getString("disease_history"));
                        user.setImage_url(jsArray.getJSONObject(0).getString("medium_image"));
                        user.setDob(jsArray.getJSONObject(0).getString("dob"));
                        user.setDos(jsArray.getJSONObject(0).getString("date_of_surgery"));
                        // Marks the singleton as loaded; later onCreateView calls show
                        // user.getName() directly and skip the network call.
                        user.setIsEmpty(false);


                        if (user.getImage_url().equals("")) {
                            drawerProfilePic.setImageResource(R.drawable.camera);
                            Log.e("image blank", "hhh");
                        } else {
                            // Downloads the medium-size image asynchronously. The Target callback
                            // fills the header view, the static cache and the UserBean, so other
                            // screens can reuse the bitmap.
                            Picasso.with(context)
                                    .load(user.getImage_url())
                                    .into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                            if (bitmap != null) {
                                                drawerProfilePic.setImageBitmap(bitmap);
                                                USER__PROFILE_IMAGE=bitmap;
                                                user.setUserImage(bitmap);
                                                user.setHasImage(true);
                                            }
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // VolleyError.getMessage() may be null; the message is only logged.
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();

                    // Only a timeout is reported to the user; other errors are ignored
                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                        // Uses the application context, so the toast does not depend on this
                        // fragment still being attached.
                        Toast.makeText(MyApplication.getContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Volley reads the timeout in milliseconds, so each attempt may wait 50 seconds.
            // Because retry rethrows the error, a failed attempt goes straight to the error
            // listener with no second try.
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

            // Added to the shared app-wide request queue; the request is sent asynchronously and
            // this method returns at once.
            VolleySingleton.getInstance(MyApplication.getContext()).
                    addToRequestQueue(req);
        }
    }


}
