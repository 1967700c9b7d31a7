/*
 * Collects sign-up details, checks them, and posts them as JSON to the profile endpoint through
 * Volley. When the server answers with status "1", the returned message and uid are stored in
 * fields and an AsyncTask uploads the chosen profile picture as a multipart POST. If no picture
 * was chosen, the task skips the upload. Every outcome of that task then calls gotoHome, which
 * writes the login state to the "MyPref" preferences and registers the push token with the uid;
 * HomeScreen opens when that registration answers. The picture comes from the camera or the
 * gallery through a permission check and onActivityResult, and is kept in userPicBitmp, which the
 * upload task reads. Listeners on the patient radio and the disease checkboxes keep the form
 * consistent: patient-only fields are enabled only for patients, and "none" never stays checked
 * together with a disease.
 */
package com.garrirel.lapsurg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garrirel.lapsurg.constants.Constants;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetObject;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button wired in onCreate, dispatched by view id in onClick,
 * and as the date callback for the single date picker that fills txtDOS.
 */
public class CreateProfileActivity extends AppCompatActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Request code for the camera intent, matched in onActivityResult; the gallery pick uses the
     * literal 2 in both grantPermissions and onActivityResult, so the two values must stay
     * different.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    /**
     * The same tag is used to show the picker, to find it again after the activity is recreated,
     * and to filter calls in onDateSet, so all three must agree.
     */
    public static final String DATEPICKER_TAG2 = "datepicker2";

    /**
     * The same preferences file is also opened by the literal "MyPref" in gotoHome and
     * sendUserIdWithTokenToServer; renaming it in one place only would split guest, login and
     * push-token state across two files.
     */
    public static final String MY_PREFS_NAME = "MyPref";
    View view;
    /**
     * Opened in onCreate and used only by the skip button; gotoHome opens its own editor on the
     * same file.
     */
    SharedPreferences.Editor editor;


    Context ctx;

    //view
    EditText txtName, txtEmail, txtPhone, txtUHID, txtDOB;
    TextView txtDOS, privacy_policy_tv;
    /**
     * radioYes and radioNo are bound in initView to the existing-patient yes/no buttons, not to a
     * generic yes/no question.
     */
    RadioButton radioYes, radioNo, radioPatient, radioNotAPatient, radioBariatricPatient, radioOtherPatient, radioMale, radioFemale;
    CheckBox radioDiseaseDiabetes, radioDiseaseHypertension, radioDiseaseOther, radioDiseaseNone;
    private EditText txtPass, txtCnfPass;
    EditText txtAddress;

    Calendar calendar2;

    /**
     * Request body for the profile call, built by createProfile and read by
     * networkCallSubmitAction. It is a field, so a second submit reuses it, and each addProperty
     * replaces the earlier value under the same key.
     */
    JsonObject jsonObject = new JsonObject();

    JSONArray disease_history_array;

    // Image Variable
    private String userID = "";
    ImageView drawerProfilePic;
    String picturePath;

    /**
     * Filled by createProfile on each submit; for a non-patient all four are set to empty strings
     * so the request still carries every key.
     */
    String patientType, dob, dos, address;

    /**
     * Set from "medium_image" only when the upload answers with status "1"; otherwise it stays
     * empty and gotoHome stores an empty IMAGE_URL.
     */
    private String USER_IMAGE_PATH = "";

    /**
     * Server message from the successful profile response, shown later as a toast by gotoHome.
     */
    private String MSG = "";
    private ProgressBar uploadProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every widget with
        // findViewById.
        setContentView(R.layout.create_profile);

        editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        ctx = CreateProfileActivity.this;
        // Must run before the listener code below, which dereferences the fields this call
        // assigns.
        initView(view);

        /*RadioGroup Code Start*/
        // Patient Type Check Change Listener
        radioPatient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "patient" enables the patient-only inputs and shows the extra section
                // and the required-field star; unchecking disables them and hides the section. The
                // same toggle is repeated below for the initial state.
                if (isChecked) {
                    findViewById(R.id.rg1).setEnabled(true);
                    findViewById(R.id.radioBariatric).setEnabled(true);
                    findViewById(R.id.radioOther).setEnabled(true);
                    findViewById(R.id.radioExistingMaxPateintNo).setEnabled(true);
                    findViewById(R.id.radioExistingMaxPateintYes).setEnabled(true);
                    findViewById(R.id.btnDate).setEnabled(true);
                    findViewById(R.id.txtDOB).setEnabled(true);
                    findViewById(R.id.txtDOS).setEnabled(true);
                    findViewById(R.id.txtAddress).setEnabled(true);
                    findViewById(R.id.txtUHID).setEnabled(true);
                    findViewById(R.id.star1).setVisibility(View.VISIBLE);
                    findViewById(R.id.reliaveLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rg1).setEnabled(false);
                    findViewById(R.id.radioBariatric).setEnabled(false);
                    findViewById(R.id.radioOther).setEnabled(false);
                    findViewById(R.id.radioExistingMaxPateintNo).setEnabled(false);
                    findViewById(R.id.radioExistingMaxPateintYes).setEnabled(false);
                    findViewById(R.id.btnDate).setEnabled(false);
                    findViewById(R.id.txtDOB).setEnabled(false);
                    findViewById(R.id.txtDOS).setEnabled(false);
                    findViewById(R.id.txtAddress).setEnabled(false);
                    findViewById(R.id.txtUHID).setEnabled(false);
                    findViewById(R.id.reliaveLayout).setVisibility(View.GONE);
                    findViewById(R.id.star1).setVisibility(View.INVISIBLE);
                }
            }

        });
        // Patient Type Default
        if (radioPatient.isChecked()) {
            // The change listener fires only when the checked state changes, so this block applies
            // the state that matches whichever patient radio the layout checks at start.
            findViewById(R.id.rg1).setEnabled(true);
            findViewById(R.id.radioBariatric).setEnabled(true);
            findViewById(R.id.radioOther).setEnabled(true);
            findViewById(R.id.radioExistingMaxPateintNo).setEnabled(true);
            findViewById(R.id.radioExistingMaxPateintYes).setEnabled(true);
            findViewById(R.id.btnDate).setEnabled(true);
            findViewById(R.id.txtDOB).setEnabled(true);
            findViewById(R.id.txtDOS).setEnabled(true);
            findViewById(R.id.txtAddress).setEnabled(true);
            findViewById(R.id.txtUHID).setEnabled(true);
            findViewById(R.id.reliaveLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.star1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rg1).setEnabled(false);
            findViewById(R.id.radioBariatric).setEnabled(false);
            findViewById(R.id.radioOther).setEnabled(false);
            findViewById(R.id.btnDate).setEnabled(false);
            findViewById(R.id.radioExistingMaxPateintNo).setEnabled(false);
            findViewById(R.id.radioExistingMaxPateintYes).setEnabled(false);
            findViewById(R.id.txtDOB).setEnabled(false);
            findViewById(R.id.txtDOS).setEnabled(false);
            findViewById(R.id.txtAddress).setEnabled(false);
            findViewById(R.id.txtUHID).setEnabled(false);
            findViewById(R.id.reliaveLayout).setVisibility(View.GONE);
            findViewById(R.id.star1).setVisibility(View.INVISIBLE);
        }
        /*RadioGroup Code End*/

        /*CheckBox Code Start*/
        // No Radio Disease  Listener
        radioDiseaseNone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "none" unchecks the three diseases. Each setChecked(false) also fires
                // that box's own listener, which only swaps its icon. The drawables are set by
                // hand on every path because these boxes show custom check and uncheck images.
                if (isChecked) {
                    radioDiseaseDiabetes.setChecked(false);
                    radioDiseaseHypertension.setChecked(false);
                    radioDiseaseOther.setChecked(false);
                    radioDiseaseNone.setButtonDrawable(R.drawable.check);
                    radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
                    radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
                    radioDiseaseOther.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);

                }
            }
        });
        // Diabetes Radio Disease Listener
        radioDiseaseDiabetes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking any disease unchecks "none", whose listener then shows its uncheck
                // icon. For example, with "none" checked, tapping Diabetes leaves only Diabetes
                // checked, and createProfile then sends only its code.
                if (isChecked) {
                    radioDiseaseNone.setChecked(false);
                    radioDiseaseDiabetes.setButtonDrawable(R.drawable.check);
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);

                }
            }
        });
        // Hypertension Radio Disease Listener
        radioDiseaseHypertension.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioDiseaseNone.setChecked(false);
                    radioDiseaseHypertension.setButtonDrawable(R.drawable.check);
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);

                }
            }
        });
        // Other Radio Disease Listener
        radioDiseaseOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioDiseaseNone.setChecked(false);
                    radioDiseaseOther.setButtonDrawable(R.drawable.check);
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseOther.setButtonDrawable(R.drawable.uncheck);

                }
            }
        });
        // Default Disease Radio Button
        if (radioDiseaseNone.isChecked()) {
            // Initial state when the layout starts with "none" checked: the other boxes are
            // cleared and all four icons are set to match.
            radioDiseaseDiabetes.setChecked(false);
            radioDiseaseHypertension.setChecked(false);
            radioDiseaseOther.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.check);
            radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseOther.setButtonDrawable(R.drawable.uncheck);
        }
        // Default to None when no disease is checked
        if (!radioDiseaseDiabetes.isChecked() && !radioDiseaseHypertension.isChecked() && !radioDiseaseOther.isChecked()) {
            // Reached when no disease is checked. setChecked(true) fires the "none" listener only
            // if "none" was unchecked before; if the block above already handled it, the state
            // does not change and the icons are set here directly.
            radioDiseaseNone.setChecked(true);
            radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseOther.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseNone.setButtonDrawable(R.drawable.check);
        } else {
            // Reached only when at least one disease starts checked. If "none" had also been
            // checked, the block above would have cleared the diseases, so "none" must have been
            // unchecked already and is only given its uncheck icon.
            if (radioDiseaseDiabetes.isChecked()) {
                radioDiseaseDiabetes.setButtonDrawable(R.drawable.check);
            }
            if (radioDiseaseHypertension.isChecked()) {
                radioDiseaseHypertension.setButtonDrawable(R.drawable.check);
            }
            if (radioDiseaseOther.isChecked()) {
                radioDiseaseOther.setButtonDrawable(R.drawable.check);
            }
            radioDiseaseNone.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
        }
        /*CheckBox Code End*/

        // Click Listener
        findViewById(R.id.btnSkip).setOnClickListener(this);
        // These views all route to onClick, which switches on the view id.
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnExist).setOnClickListener(this);
        drawerProfilePic.setOnClickListener(this);
        privacy_policy_tv.setOnClickListener(this);


        /*CalenderStart*/
        calendar2 = Calendar.getInstance();
        // One picker instance, created with the date at creation time, serves both txtDOS and the
        // date button.
        final DatePickerDialog datePickerDialog2 = DatePickerDialog.newInstance(this, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), false);
        View.OnClickListener openDatePicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a second tap from showing the picker twice; once closed, with a date or
                // without, it opens again. showNow adds it at once, before another tap.
                if (!datePickerDialog2.isAdded()) {
                    // The upper bound comes from calendar2, captured once in onCreate, so the
                    // range ends at the year the screen was opened.
                    datePickerDialog2.setYearRange(1950, calendar2.get(Calendar.YEAR));
                    datePickerDialog2.setCloseOnSingleTapDay(true);
                    datePickerDialog2.showNow(getSupportFragmentManager(), DATEPICKER_TAG2);
                }
            }
        };
        // Tapping the surgery-date text and tapping the date button open the same picker.
        txtDOS.setOnClickListener(openDatePicker);
        findViewById(R.id.btnDate).setOnClickListener(openDatePicker);


        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the picker under its tag, and this
            // rebinds its callback to the current activity so onDateSet still updates this screen.
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG2);
            if (dpd != null) {

                dpd.setOnDateSetListener(this);
            }
        }
        /*CalenderEnd*/
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_profile, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // initView
    private void initView(View view) {
        // Binds every widget field to its layout id. The progress bar is created in code, not
        // looked up in the layout.
        drawerProfilePic = (ImageView) findViewById(R.id.drawerProfilePic);
        txtName = (EditText) findViewById(R.id.txtName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtUHID = (EditText) findViewById(R.id.txtUHID);
        txtDOB = (EditText) findViewById(R.id.txtDOB);
        txtDOS = (TextView) findViewById(R.id.txtDOS);
        txtCnfPass = (EditText) findViewById(R.id.txtCnfPass);
        radioYes = (RadioButton) findViewById(R.id.radioExistingMaxPateintYes);
        radioNo = (RadioButton) findViewById(R.id.radioExistingMaxPateintNo);
        radioPatient = (RadioButton) findViewById(R.id.radioPatient);
        radioNotAPatient = (RadioButton) findViewById(R.id.radioNotPatient);
        radioBariatricPatient = (RadioButton) findViewById(R.id.radioBariatric);
        radioOtherPatient = (RadioButton) findViewById(R.id.radioOther);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        radioDiseaseDiabetes = (CheckBox) findViewById(R.id.radioDiseaseDiabetes);
        radioDiseaseHypertension = (CheckBox) findViewById(R.id.radioDiseaseHypertension);
        radioDiseaseOther = (CheckBox) findViewById(R.id.radioDiseaseOther);
        radioDiseaseNone = (CheckBox) findViewById(R.id.radioDiseaseNone);
        uploadProgressBar = new ProgressBar(this);
        privacy_policy_tv = (TextView) findViewById(R.id.view_privacy_policy_tv);
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the ids registered in onCreate; any other view falls through
        // with no action.
        switch (view.getId()) {
            case R.id.drawerProfilePic: {
                // select Image
                selectImage();
                break;
            }
            case R.id.btnSubmit: {
                // submit action
                Log.e("btnSubmit ", "create profile clicked");
                // Connectivity is tested here with Common.isConnected and again inside
                // networkCallSubmitAction with CheckNetworkConnection; if the second test fails,
                // the request is not sent.
                if (Common.isConnected(CreateProfileActivity.this))
                    createProfile();
                else
                    Common.showToast(CreateProfileActivity.this, "No Internet Connection");
                break;
            }
            case R.id.btnExist: {
                // goto LoginActivity
                Intent in = new Intent(CreateProfileActivity.this, LoginActivity.class);
                startActivity(in);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // does not return here.
                finish();
                break;
            }
            case R.id.btnSkip: {
                // goto HomeScreen
                editor.putString("LOGGED_IN", "false");
                editor.putString("USER_TYPE", "GUEST");
                editor.putString("FIRST_TIME", "false");
                // commit writes synchronously, so HomeScreen, started next, already sees the guest
                // values.
                editor.commit();
                Intent in = new Intent(CreateProfileActivity.this, HomeScreen.class);
                startActivity(in);
                finish();
                break;
            }
            case R.id.view_privacy_policy_tv: {
                // goto PrivacyPolicyActivity
                Intent in = new Intent(CreateProfileActivity.this, PrivacyPolicyActivity.class);
                startActivity(in);
                break;
            }
        }
    }

    // To Navigate User to Home-Screen Activity class
    private void gotoHome() {
        // Called from every branch of the upload task's result handling. It stores the login state
        // and starts the device registration; the move to HomeScreen happens only when that
        // registration answers.
        showToast(MSG);
        // This local editor shadows the field but writes to the same "MyPref" file.
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putString("LOGGED_IN", "True");
        editor.putString("USER_TYPE", "USER");
        editor.putString("USER_NAME", txtName.getText().toString());
        editor.putString("EMAILID", txtEmail.getText().toString());
        editor.putString("IMAGE_URL", USER_IMAGE_PATH);
        editor.putString("USERID", userID);
        editor.commit();
        sendUserIdWithTokenToServer(userID);
    }

    // To Open/call Camera-App to take photo
    private void openCamera() {
        // With no output URI, the camera app returns a small bitmap in the "data" extra, which
        // onActivityResult reads.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);
        startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
    }

    // User Select Image From Camera or Gallery if not selected
    private void selectImage() {
        // Choices are matched by their label text in the click handler, so a changed label must
        // also be changed in the comparisons below.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The item index selects the label in options. Camera and gallery both go through
                // the permission check before anything opens.
                if (options[item].equals("Take Photo")) {
                    grantPermissions("Camera");
                } else if (options[item].equals("Choose from Gallery")) {
                    grantPermissions("Gallery");
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // Code to create user profile
    private void createProfile() {
        // validData shows its own toast on the first failing check; on failure nothing is built or
        // sent.
        if (validData()) {
            String gender = "",
                    existing_max_user = "";

            // check gender
            if (radioMale.isChecked()) {
                // Female is used both for the female radio and when neither gender radio is
                // checked.
                gender = "male";
            } else if (radioFemale.isChecked()) {
                gender = "female";
            } else {
                gender = "female";
            }

            String userType;
            // Check Patient Type
            if (radioPatient.isChecked()) {
                // Address, birth date and surgery date are read only for a patient; any patient
                // not marked bariatric is sent as "other".
                userType = "patient";
                if (radioBariatricPatient.isChecked()) {
                    patientType = "bariatric";
                } else {
                    patientType = "other";
                }
                address = txtAddress.getText().toString();
                dob = txtDOB.getText().toString();
                dos = (txtDOS.getText().toString());
            } else {
                userType = "not_a_patient";
                patientType = "";
                address = "";
                dob = "";
                dos = "";
            }


            // Check Existing Patient

            if (radioYes.isChecked()) {
                // A checked yes radio sends "3"; anything else, including neither radio checked,
                // sends "4".
                existing_max_user = "3";
            } else {
                existing_max_user = "4";
            }


            // "None" alone gives the single code "5". Otherwise codes are added in a fixed order:
            // Diabetes "1", Hypertension "2", Other "6". If the user unchecks "none" and checks
            // nothing else, the list stays empty and the request carries an empty array.
            List<String> disease_history_list = new ArrayList<>();
            // Check Disease
            if (radioDiseaseNone.isChecked()) {
                disease_history_list.add("5");

            } else {
                if (radioDiseaseDiabetes.isChecked()) {
                    disease_history_list.add("1");
                }
                if (radioDiseaseHypertension.isChecked()) {
                    disease_history_list.add("2");
                }
                if (radioDiseaseOther.isChecked()) {
                    disease_history_list.add("6");
                }
            }

            // A local array that shadows the field of the same name. Each code is parsed as JSON,
            // so "1" becomes the number 1; with Diabetes and Other checked the request carries
            // [1,6], not ["1","6"].
            JsonArray disease_history_array = new JsonArray();
            for (String diseaseCode : disease_history_list) {
                // parse and add to jsonaray
                Gson gson = new Gson();
                JsonElement element = gson.fromJson(diseaseCode, JsonElement.class);
               disease_history_array.add(element);
            }
            // JSON for request
            jsonObject.addProperty("type", "profile");
            // The uid is sent empty because the server assigns it and returns it in the response
            // as "uid".
            jsonObject.addProperty("uid", "");
            jsonObject.addProperty("password", txtPass.getText().toString());
            jsonObject.addProperty("full_name", txtName.getText().toString());
            jsonObject.addProperty("user_email", txtEmail.getText().toString());
            jsonObject.addProperty("user_gender", gender);
            jsonObject.addProperty("mobile_no", txtPhone.getText().toString());
            jsonObject.addProperty("user_type", userType);
            jsonObject.addProperty("patient_type", patientType);
            jsonObject.addProperty("existing_patient", existing_max_user);
            jsonObject.addProperty("uhid_no", txtUHID.getText().toString());
            jsonObject.addProperty("dob", dob);
            jsonObject.addProperty("date_of_surgery", dos);
            jsonObject.addProperty("address", address);
            jsonObject.add("disease_history", disease_history_array);


            // Only the disease array is logged, so the password in the body does not reach the
            // log.
            Log.d("Disease>>>>>>>>>>>", disease_history_array.toString());


            // networkCall
            networkCallSubmitAction();

        }
    }

    // Validate User Data
    private boolean validData() {

        // The first check requires every field to be non-empty after removing spaces, so "   "
        // counts as empty. Only space characters are removed. The email must match the pattern
        // after trimming, and the phone must match Patterns.PHONE and have at least 10 characters.
        // For example, "12345" is rejected by the length check. The password and its confirmation
        // must be equal, character for character. Only the first failing check reports.
        Boolean ifValid = false;
        if (!txtName.getText().toString().replaceAll(" ", "").equals("") &&
                !txtEmail.getText().toString().replaceAll(" ", "").equals("") &&
                !txtPhone.getText().toString().replaceAll(" ", "").equals("") &&
                !txtPass.getText().toString().replaceAll(" ", "").equals("") &&
                !txtCnfPass.getText().toString().replaceAll(" ", "").equals("")) {

            // Check Validation of Email id
            if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
                // The email is trimmed only for this check; createProfile sends the untrimmed
                // text.
                Toast.makeText(getApplicationContext(), "Please enter valid email id.", Toast.LENGTH_SHORT).show();
                txtEmail.setFocusable(true);
            }
            // Check Validtion Mobile no
            else if (!Patterns.PHONE.matcher(txtPhone.getText().toString()).matches()) {
                Toast.makeText(getApplicationContext(), "Please enter valid phone.", Toast.LENGTH_SHORT).show();
                txtPhone.setFocusable(true);
            } else if (txtPhone.getText().toString().length() < 10) {
                Toast.makeText(getApplicationContext(), "Please enter valid phone.", Toast.LENGTH_SHORT).show();
                txtPhone.setFocusable(true);
            } else if (!txtPass.getText().toString().equals(txtCnfPass.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Confirm password does not match.", Toast.LENGTH_SHORT).show();
                txtCnfPass.setFocusable(true);
            } else {
                // Reached only after every check above has passed.
                ifValid = true;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please fill all required fields.", Toast.LENGTH_SHORT).show();
        }
        return ifValid;
    }

    // *************************************** CALENDER CALL BACK ***********************************//
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // Events from any other tag are ignored.
        if (datePickerDialog.getTag().equals(DATEPICKER_TAG2)) {
            Log.e("date", "" + year);
            // monthOfYear is zero-based, hence the +1, and no zero padding is added: dayOfMonth 5
            // and monthOfYear 2 give 5-3- followed by the year. createProfile sends this text as
            // date_of_surgery.
            txtDOS.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        }
    }

    // *************************************** IMAGE UPLOAD *****************************************//
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // The superclass gets the result first, before this screen handles the camera and gallery
        // codes.
        super.onActivityResult(requestCode, responseCode, data);

        // Cleared only for a new picture: a cancelled pick keeps the one chosen before.
        if (responseCode == RESULT_OK) {
            // From here on a gallery result that cannot be read leaves userPicBitmp null, so no
            // picture is uploaded even if the image view still shows an earlier one.
            userPicBitmp = null;
            // for Camera

            if (requestCode == TAKE_PHOTO_CODE) {
                // This is the thumbnail from the "data" extra that the capture intent returns.
                userPicBitmp = (Bitmap) data.getExtras().get("data");
                if (userPicBitmp != null) {
                    drawerProfilePic.setImageBitmap(userPicBitmp);
                    // A copy is written to the root of external storage. The upload does not read
                    // this file; it encodes userPicBitmp again. PNG is lossless, so the quality
                    // value 40 is ignored.
                    String path = Environment
                            .getExternalStorageDirectory() + "/maxlap.png";
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    userPicBitmp.compress(Bitmap.CompressFormat.PNG, 40, bytes);

                    File f = new File(path);
                    try {
                        // createNewFile returns false for an existing file, but the exists check
                        // still passes, so an earlier copy is overwritten.
                        f.createNewFile();
                        if (f.exists()) {
                            FileOutputStream fo = new FileOutputStream(f);
                            fo.write(bytes.toByteArray());
                            fo.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Reached when the camera returned no bitmap; the previous picture has already
                    // been cleared above.
                    Log.e("image save problem", "could not save");
                }
            } else if (requestCode == 2) {
                // for Gallery
                Uri selectedImage = data.getData();
                // The MediaStore DATA column gives a file path, which setImageBitmap decodes. Any
                // failure here, such as a null cursor, is caught and only logged.
                String[] filePath = {MediaStore.Images.Media.DATA};
                try {
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    // This local shadows the field of the same name; the field is not updated.
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    // sending image path and imageview in below methods
                    setImageBitmap(picturePath, drawerProfilePic);
                    Log.e("path image from gallery", "" + picturePath);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    // To show Toast
    public void showToast(String msg) {
        // Uses the application context, so the toast does not depend on this activity still being
        // shown.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the upload task's background thread, after the profile response has set userID. It
     * encodes userPicBitmp, posts it with the opcode and uid as a multipart form, and joins the
     * response lines with no separator. Any failure is logged and whatever was read, often
     * nothing, is returned, so the caller's catch does not see it.
     */
    public String executeMultipartPost() throws Exception {
        StringBuilder s = new StringBuilder();
        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            userPicBitmp.compress(Bitmap.CompressFormat.PNG, 40, bos);
            byte[] data = bos.toByteArray();

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(
                    Constants.PIC_UPLOAD_URL);

            ByteArrayBody bab = new ByteArrayBody(data, "image/png",
                    "profile.png");
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("image_upload_file", bab);
            reqEntity.addPart("opcode", new StringBody("profile_picture"));
            // Empty if this runs before a successful profile response has set userID.
            reqEntity.addPart("uid", new StringBody("" + userID));

            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            // Releases the client's connections after the full body has been read.
            httpClient.getConnectionManager().shutdown();
            Log.e("Response: ", "" + s);
        } catch (Exception e) {
            // handle exception here
            Log.e(e.getClass().getName(), "" + e.getMessage());
        }
        // Returns an empty string when nothing was read, which onPostExecute treats as a blank
        // response.
        return "" + s.toString();
    }

    /**
     * Builds the device-registration body from the push token saved under Common.Push_Token, which
     * is empty if none was ever saved, together with the device id and the new uid, then sends it.
     */
    private void sendUserIdWithTokenToServer(String userid) {
        SharedPreferences prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String token = prefs.getString(Common.Push_Token, "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "android");
        jsonObject.addProperty("opcode", "device_register");
        String IMEI = Common.getSomeDeviceId(ctx);
        jsonObject.addProperty("imei", IMEI);
        Log.d("IMEI_NUM_SIGNUP>>>", IMEI);
        jsonObject.addProperty("token", token);
        Log.d("TokenSendOnSignUp>>>", token);
        jsonObject.addProperty("uid", userid);
        Log.d("UIDSendOnSignUp>>>", userid);

        networkCallsendUserIdWithTokenToServer(jsonObject);
    }

    // NEtwork Call on submit
    public void networkCallSubmitAction() {
        // The request class takes an org.json object, so the Gson tree is converted through its
        // string form. If parsing fails, object stays null and is still passed to the request.
        JSONObject object = null;

        try {
            object = new JSONObject(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If this check reports no connection, nothing is sent and no dialog is shown.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

            // Both the response and the error listener dismiss this dialog, so it closes on either
            // outcome.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            // The request body holds the password, so it is not logged
            Log.e("CreateProfileActivity", "SubmitAction - Request sent");

            JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL_PROFILE, object,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("CreateProfileActivity", "SubmitAction - Response = " + response.toString());

                                // The dialog is dismissed before parsing, so a missing "status"
                                // key, which makes getString throw, still leaves the screen
                                // usable.
                                progressDialog.dismiss();
                                JSONObject js = response;
                                // Status "1" stores the message and uid and starts the upload, "2"
                                // shows the server's message, and any other status shows a generic
                                // retry toast.
                                if (js.getString("status").equals("1")) {
                                    MSG = js.getString("message");
                                    userID = js.getString("uid");
                                    // The task starts even when no picture was chosen; it then
                                    // sends nothing, returns an empty string, and still reaches
                                    // gotoHome.
                                    new UploadFileToServer().execute();
                                } else if (js.getString("status").equals("2")) {
                                    showToast(js.getString("message"));
                                } else {
                                    showToast("Try Again.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: ", error.getMessage());
                            // Hide Progressbar
                            progressDialog.dismiss();

                            // Only a timeout shows a message; every other error type just closes
                            // the dialog.
                            if (error instanceof NetworkError) {

                            } else if (error instanceof ServerError) {

                            } else if (error instanceof AuthFailureError) {

                            } else if (error instanceof ParseError) {

                            } else if (error instanceof NoConnectionError) {

                            } else if (error instanceof TimeoutError) {
                                Toast.makeText(CreateProfileActivity.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            // Each attempt may wait 50000 ms (50 s). retry() rethrows, so a failed attempt is not
            // sent again and the error listener is reached. The returned retry count is only
            // reported.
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
            // Queued on the shared request queue; the listeners run on the main thread when it
            // completes.
            VolleySingleton.getInstance(MyApplication.getContext()).addToRequestQueue(req);
        }
    }


    // NEtwork Call sendUserIdWithTokenToServer
    public void networkCallsendUserIdWithTokenToServer(JsonObject jsonObject) {

        JSONObject object = null;

        try {
            // Same conversion as in the profile call: a parse failure leaves object null.
            object = new JSONObject(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            Log.e("CreateProfileActivity", "SendUserIdWithToken - Request = " + object.toString());

            JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL, object,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("CreateProfileActivity", "SendUserIdWithToken - Response = " + response.toString());

                                progressDialog.dismiss();
                                // Navigation depends only on the presence of "status", not its
                                // value; a response without it leaves the user on this screen with
                                // the dialog closed.
                                if (response.has("status")) {
                                    Intent in = new Intent(CreateProfileActivity.this, HomeScreen.class);
                                    // This extra tells HomeScreen that the user is logged in; the
                                    // skip path starts HomeScreen without it.
                                    in.putExtra("userType", "Logged");
                                    startActivity(in);
                                    // Finishing removes the sign-up screen, so Back from
                                    // HomeScreen does not return to it.
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: ", error.getMessage());
                            // Hide Progressbar
                            progressDialog.dismiss();

                            if (error instanceof NetworkError) {

                            } else if (error instanceof ServerError) {

                            } else if (error instanceof AuthFailureError) {

                            } else if (error instanceof ParseError) {

                            } else if (error instanceof NoConnectionError) {

                            } else if (error instanceof TimeoutError) {
                                Toast.makeText(CreateProfileActivity.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            // Same policy as the profile request: a 50 s timeout, and retry() rethrows.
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


    // IMAGE UPLOAD CODE #START
    // this code is for setting the image
    private Bitmap userPicBitmp;

    /**
     * Uploads userPicBitmp off the main thread once the profile exists, then hands control to
     * gotoHome on every outcome. The bitmap is set by the camera result or by setImageBitmap and
     * cleared at the start of each successful pick.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work starts; it is made
            // non-cancelable so the user cannot dismiss it while the upload runs.
            dialog = new ProgressDialog(CreateProfileActivity.this);
            dialog.setMessage("Please wait...");
            dialog.show();
            dialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";
            // Without a picture no request is made and the empty result leads straight to
            // gotoHome.
            if (userPicBitmp != null) {
                try {
                    response = executeMultipartPost();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Response", "Response from server: " + result);
            dialog.dismiss();
            if (result != null && result != "") {
                Log.e("json2", result);
                try {
                    JSONObject js = new JSONObject(result);
                    // The status is compared as text, ignoring case, so either a numeric 1 or the
                    // string "1" counts as success and sets USER_IMAGE_PATH.
                    if (js.get("status").toString().equalsIgnoreCase("1")) {
                        USER_IMAGE_PATH = js.getString("medium_image");
                        gotoHome();
                    } else {
                        showToast("Error in image upload");
                        // A failed upload still completes sign-up; the user is only told that the
                        // picture did not upload.
                        gotoHome();
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is treated like a failed upload: sign-up goes on
                    // without an image URL.
                    gotoHome();
                    e.printStackTrace();
                }
            } else {
                Log.e("blank response", "no image response");
                gotoHome();
            }
            Log.e("here", "here");
        }
    }

    // Request storage and camera permissions, then open camera or gallery
    public void grantPermissions(String source) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // permissions are granted; granted plus denied gives -1 and takes the request path.
        int permissionCheck = ContextCompat.checkSelfPermission(CreateProfileActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheck += ContextCompat.checkSelfPermission(CreateProfileActivity.this,
                Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Both branches request the same two permissions with code 10. This method opens the
            // camera or gallery only on its granted branch, so after granting, the user must pick
            // the source again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(CreateProfileActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(CreateProfileActivity.this,
                    Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(
                        CreateProfileActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 10);

            } else {
                ActivityCompat.requestPermissions(CreateProfileActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 10
                );
            }
        } else {

            // "Camera" opens the capture intent; any other source opens the gallery picker with
            // request code 2, which onActivityResult matches.
            if (source.equals("Camera")) {
                openCamera();
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        }
    }

    public void setImageBitmap(String picturePath, ImageView profileImage) {
        // decodeFile returns null for a path it cannot decode; userPicBitmp then stays null and
        // the image view is cleared, so no picture is uploaded.
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        userPicBitmp = bitmap;
        profileImage.setImageBitmap(bitmap);
    }

//IMAGE UPLOAD CODE #END
}
