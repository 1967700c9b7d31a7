/*
 * Shows the signed-in user's stored profile in a form, lets them pick a new picture, and saves
 * both to a server. onCreateView fills the widgets from the UserBean singleton and wires them. The
 * save button runs createProfile, which validates the input, fills the jsonObject field and calls
 * networkCall to post it with Volley. When the server accepts the profile, the reply handler
 * writes the form back into UserBean. If onActivityResult picked a picture (isChange),
 * UploadFileToServer then posts it as multipart through executeMultipartPost and stores the
 * returned image URL. userPicBitmp, isChange, MSG and the patient values set in createProfile are
 * shared by these steps, so createProfile must run before networkCall.
 */
package com.garrirel.lapsurg.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.garrirel.lapsurg.MyApplication;
import com.garrirel.lapsurg.PrivacyPolicyActivity;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;
import com.garrirel.lapsurg.bean.UserBean;
import com.garrirel.lapsurg.constants.Constants;
import com.garrirel.lapsurg.util.API;
import com.garrirel.lapsurg.util.CheckNetworkConnection;
import com.garrirel.lapsurg.util.CircleImageView;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.util.ProfileFragmentScreen;
import com.garrirel.lapsurg.volley.JsonRequestCustomGetObject;
import com.garrirel.lapsurg.volley.VolleySingleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the surgery date picker reports straight back to onDateSet.
 */
public class ProfileFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    View view;
    Button btnSave;
    EditText txtName, txtPhone, txtUHID, txtEmail, txtAddress;
    TextView txtDOS;
    EditText txtDOB;
    /**
     * Holds the date when the view is built; it seeds the picker's start date and the top of its
     * year range.
     */
    private Calendar calendar2;
    /**
     * These values are computed in createProfile. dob, dos, address and patientType are read again
     * in the save reply to update the stored user, so saving as not a patient also stores them as
     * empty strings.
     */
    String name, mobile, uhidNo, dos, dieseaseHistory, address, dob, email, existingPatient, patientType, userType, gender;
    LinearLayout layLinear;
    RadioButton radioBariatricPatient, radioOtherPatient, radioYes, radioNo, radioPatient, radioNotAPatient, radioMale,
            radioFemale;
    CheckBox radioDiseaseDiabetes, radioDiseaseHypertension, radioDiseaseOthers, radioDiseaseNone;
    SharedPreferences.Editor editor;
    /**
     * Camera request code. It equals PERMISSION_REQUEST_CODE, but the two never clash: one comes
     * back through onActivityResult and the other through onRequestPermissionsResult.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    UserBean user;
    private FragmentActivity context;
    private CircleImageView drawerProfilePic;
    String picturePath;
    /**
     * The picture taken or picked in onActivityResult. executeMultipartPost uploads it, and the
     * upload handler then stores it in the user and in HomeFragment's cache.
     */
    private Bitmap userPicBitmp;
    /**
     * Set once a picture is decoded. After a successful profile save it decides whether
     * UploadFileToServer runs or the success toast shows at once.
     */
    private boolean isChange = false;
    /**
     * Server path of the uploaded image, taken from the upload reply's medium_image key.
     */
    private String USER_IMAGE_PATH;
    /**
     * Request body built by createProfile. Because it is a field, each save overwrites the same
     * keys rather than starting from an empty object.
     */
    JsonObject jsonObject = new JsonObject();
    /**
     * The picker is shown under this tag; onDateSet and the restore step in onCreateView both find
     * it by this tag.
     */
    public static final String DATEPICKER_TAG2 = "datepicker2";
    TextView privacy_policy_tv;
    /**
     * Message from the last accepted profile save. UploadFileToServer shows it after the picture
     * upload ends.
     */
    private String MSG = "";

    // Storage permission request code.
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Open Camera
     */
    private void openCamera() {
        // The camera path also requires the storage permission. Without it, no camera is launched
        // and the permission is requested instead.
        if (checkPermission()) {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("return-data", true);
            // Started from the host activity with TAKE_PHOTO_CODE; the camera returns a bitmap in
            // the result's "data" extra, which onActivityResult reads.
            context.startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
        } else if (!checkPermission()) {
            requestPermission();
        }
    }

    /***
     * Select Image from Camera or Gallery.
     */
    private void selectImage() {
        // onClick matches the choices by their text, so renaming a label here means changing the
        // matching comparison as well.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    openCamera();
                } else if (items[item].equals("Choose from Gallery")) {
                    if (checkPermission()) {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 2 marks a gallery pick; onActivityResult and
                        // onRequestPermissionsResult use the same literal.
                        context.startActivityForResult(intent, 2);
                    } else if (!checkPermission()) {
                        requestPermission();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, null);
        // Widgets are bound first, because every listener and setText call below uses the fields
        // initView fills.
        initView(view);

        // Kept for the toasts, dialogs, permission checks and launches below. The cast on the next
        // line needs the host activity to implement OnFragmentChange.
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText("Profile", false);

        // The call button lives in the host activity's layout, not in this fragment's view, so it
        // is found through the activity.
        context.findViewById(R.id.btnCall).setVisibility(View.INVISIBLE);

        // Shared user record: the form is filled from it here and written back in the save reply.
        user = UserBean.getInstance(context);

        // An empty stored image URL shows the camera icon. Otherwise the bitmap cached in
        // HomeFragment is used, falling back to the icon when that cache is null.
        if(user.getImage_url().equals("")){
            drawerProfilePic.setImageResource(R.drawable.camera);
        }else {
            if (HomeFragment.USER__PROFILE_IMAGE != null) {
                drawerProfilePic.setImageBitmap(HomeFragment.USER__PROFILE_IMAGE);
            } else {
                drawerProfilePic.setImageResource(R.drawable.camera);
            }
        }

        drawerProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Method to get data from Gallery and Camera.
                selectImage();
            }
        });

        calendar2 = Calendar.getInstance();
        // A single picker instance serves every tap and opens on the current date.
        final DatePickerDialog datePickerDialog2 = DatePickerDialog.newInstance(
                ProfileFragment.this,
                calendar2.get(Calendar.YEAR),
                calendar2.get(Calendar.MONTH),
                calendar2.get(Calendar.DAY_OF_MONTH),
                false
        );

        txtDOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard stops the picker being shown twice on quick taps; once closed, with
                // a date or without, it opens again. showNow adds it at once, before another tap.
                if (!datePickerDialog2.isAdded()) {
                    // Years run from 1950 to the current year, so no later year can be picked.
                    datePickerDialog2.setYearRange(1950, calendar2.get(Calendar.YEAR));
                    datePickerDialog2.setCloseOnSingleTapDay(true);
                    datePickerDialog2.showNow(getActivity().getSupportFragmentManager(), DATEPICKER_TAG2);
                }
            }
        });

        // After recreation the fragment manager restores the picker that was showing. Its listener
        // is set again so that a date picked then reaches this new fragment instance.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG2);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
        layLinear = (LinearLayout) view.findViewById(R.id.layLinear);
        // layLinear holds the patient-only inputs. It is looked up just above, so it exists before
        // this listener can fire.
        radioPatient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layLinear.setVisibility(View.VISIBLE);
                } else {
                    layLinear.setVisibility(View.GONE);
                }
            }
        });
        // The four disease boxes work as None against the rest. Checking None unchecks the other
        // three, whose own listeners also swap their drawables; checking any other box unchecks
        // None. The tick drawables are set by hand to mirror each checked state.
        radioDiseaseNone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    radioDiseaseDiabetes.setChecked(false);
                    radioDiseaseHypertension.setChecked(false);
                    radioDiseaseOthers.setChecked(false);
                    radioDiseaseNone.setButtonDrawable(R.drawable.check);
                    radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
                    radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
                    radioDiseaseOthers.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
                }
            }
        });

        // Each named disease follows the same rule: checking it clears None.
        radioDiseaseDiabetes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioDiseaseNone.setChecked(false);
                    radioDiseaseDiabetes.setButtonDrawable(R.drawable.check);
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
                }
            }
        });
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

        radioDiseaseOthers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioDiseaseNone.setChecked(false);
                    radioDiseaseOthers.setButtonDrawable(R.drawable.check);
                    radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
                } else {
                    radioDiseaseOthers.setButtonDrawable(R.drawable.uncheck);
                }
            }
        });

        // Sets the starting state from the layout's checked values, before the stored history is
        // applied below. The listeners are already attached, so these setChecked calls fire them
        // too.
        if (radioDiseaseNone.isChecked()) {
            radioDiseaseDiabetes.setChecked(false);
            radioDiseaseHypertension.setChecked(false);
            radioDiseaseOthers.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.check);
            radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseOthers.setButtonDrawable(R.drawable.uncheck);
        }
        // For example, with all three named boxes unchecked in the layout, None ends up checked
        // with the tick. If Diabetes is checked, Diabetes gets the tick and None is cleared.
        if (!radioDiseaseDiabetes.isChecked() && !radioDiseaseHypertension.isChecked() && !radioDiseaseOthers.isChecked()) {
            radioDiseaseNone.setChecked(true);
            radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseOthers.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseNone.setButtonDrawable(R.drawable.check);
        } else {

            if (radioDiseaseDiabetes.isChecked()) {
                radioDiseaseDiabetes.setButtonDrawable(R.drawable.check);
            }
            if (radioDiseaseHypertension.isChecked()) {
                radioDiseaseHypertension.setButtonDrawable(R.drawable.check);
            }
            if (radioDiseaseOthers.isChecked()) {
                radioDiseaseOthers.setButtonDrawable(R.drawable.check);
            }

            radioDiseaseNone.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
        }


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a connection according to Common.isConnected; networkCall checks
                // again with its own helper before sending.
                if (Common.isConnected(context)) {
                    Log.e("sam submit","clicked");
                    createProfile();
                } else {
                    Common.showToast(context, "No Internet Connection");
                }
                Log.e("Save", "clicked");
            }
        });
        // Fill the form from the stored user data
        txtName.setText(user.getName());
        txtPhone.setText(user.getMobile());
        txtEmail.setText(user.getEmail());
        txtUHID.setText(user.getUhidNo());
        txtAddress.setText(user.getAddress());
        try {
            txtDOB.setText(user.getDob());
            txtDOS.setText(user.getDos());
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Any gender other than Male (ignoring case) shows Female, including an empty value.
        if (user.getGender().equalsIgnoreCase("Male")) {
            radioMale.setChecked(true);
        } else {
            radioFemale.setChecked(true);
        }
        // The save reply stores Patient while the server is sent patient, so this check ignores
        // case.
        if (user.getUserType().equalsIgnoreCase("patient")) {
            radioPatient.setChecked(true);
            layLinear.setVisibility(View.VISIBLE);
        } else {
            radioNotAPatient.setChecked(true);
            layLinear.setVisibility(View.GONE);
        }

        if (user.getPateintType().equalsIgnoreCase("bariatric")) {
            radioBariatricPatient.setChecked(true);
        } else {
            radioOtherPatient.setChecked(true);
        }

        // Operated is the text form written by the save reply; any other value selects No.
        if (user.getExistingMaxPateint().equalsIgnoreCase("Operated")) {
            radioYes.setChecked(true);
        } else {
            radioNo.setChecked(true);
        }
        //------Extract from Array Disease History Array
        List<String> diseases_list = Arrays.asList(user.getDiseaseHistory().split("\\s*,\\s*"));

        // The stored history is a comma list as written by sets_diseases_data_in_user. The split
        // trims spaces around commas, so "Diabetes, Others" gives Diabetes and Others. An empty
        // history yields one empty item that matches nothing, which leaves the defaults set above.
        if (diseases_list.contains("Hypertension")) {
            radioDiseaseHypertension.setChecked(true);
            radioDiseaseHypertension.setButtonDrawable(R.drawable.check);
            radioDiseaseNone.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
        }
        if (diseases_list.contains("Diabetes")) {
            radioDiseaseDiabetes.setChecked(true);
            radioDiseaseDiabetes.setButtonDrawable(R.drawable.check);
            radioDiseaseNone.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
        }
        if (diseases_list.contains("Others")) {
            radioDiseaseOthers.setChecked(true);
            radioDiseaseOthers.setButtonDrawable(R.drawable.check);
            radioDiseaseNone.setChecked(false);
            radioDiseaseNone.setButtonDrawable(R.drawable.uncheck);
        }
        // None is checked last, so a stored None wins over any named disease in the same list.
        if (diseases_list.contains("None")) {
            radioDiseaseNone.setChecked(true);
            radioDiseaseNone.setButtonDrawable(R.drawable.check);
            radioDiseaseDiabetes.setChecked(false);
            radioDiseaseHypertension.setChecked(false);
            radioDiseaseOthers.setChecked(false);
            radioDiseaseDiabetes.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseHypertension.setButtonDrawable(R.drawable.uncheck);
            radioDiseaseOthers.setButtonDrawable(R.drawable.uncheck);
        }
        // for view_privacy_policy_tv
        privacy_policy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Initialize all views.
     */
    private void initView(View view) {

        btnSave = (Button) view.findViewById(R.id.btnSave);

        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        drawerProfilePic = (CircleImageView) view.findViewById(R.id.drawerProfilePic);

        txtName = (EditText) view.findViewById(R.id.txtName);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        txtUHID = (EditText) view.findViewById(R.id.txtUHID);
        txtDOB = (EditText) view.findViewById(R.id.txtDOB);

        txtDOS = (TextView) view.findViewById(R.id.txtDOS);
        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        radioYes = (RadioButton) view.findViewById(R.id.radioExistingMaxPateintYes);
        radioNo = (RadioButton) view.findViewById(R.id.radioExistingMaxPateintNo);
        radioPatient = (RadioButton) view.findViewById(R.id.radioPatient);
        radioNotAPatient = (RadioButton) view.findViewById(R.id.radioNotPatient);
        radioBariatricPatient = (RadioButton) view.findViewById(R.id.radioBariatric);
        radioOtherPatient = (RadioButton) view.findViewById(R.id.radioOther);
        radioMale = (RadioButton) view.findViewById(R.id.radioMale);
        radioFemale = (RadioButton) view.findViewById(R.id.radioFemale);
        // The disease boxes keep radio-style ids but are CheckBoxes, so several can be checked at
        // once.
        radioDiseaseDiabetes = (CheckBox) view.findViewById(R.id.radioDiseaseDiabetes);
        radioDiseaseHypertension = (CheckBox) view.findViewById(R.id.radioDiseaseHypertension);
        radioDiseaseOthers = (CheckBox) view.findViewById(R.id.radioDiseaseOther);
        radioDiseaseNone = (CheckBox) view.findViewById(R.id.radioDiseaseNone);

        privacy_policy_tv = (TextView) view.findViewById(R.id.view_privacy_policy_tv);
    }


    private void createProfile() {

        // Nothing is built or sent when validation fails; validData has already shown the reason.
        if (validData()) {
            Log.e("sam validdata", "clicked");
            // As per server "5" stands for None.
            if (radioMale.isChecked()) {
                gender = "male";
            } else if (radioFemale.isChecked()) {
                gender = "female";
            } else {
                // With neither gender checked, female is sent.
                gender = "female";
            }
            // Address, birth date and surgery date are read only for patients. A non-patient sends
            // empty strings for these and for patientType.
            if (radioPatient.isChecked()) {
                userType = "patient";

                if (radioBariatricPatient.isChecked()) {
                    patientType = "bariatric";
                } else {
                    patientType = "other";
                }
                address = txtAddress.getText().toString();
                dob = txtDOB.getText().toString();
                dos = txtDOS.getText().toString();

            } else {
                userType = "not_a_patient";
                patientType = "";
                address = "";
                dob = "";
                dos = "";
            }
            // This is sent as a code, while the local copy in networkCall keeps the text form.
            if (radioYes.isChecked()) {
                existingPatient = "3";
            } else {
                existingPatient = "4";
            }

            // Disease codes: when None is checked, only 5 is sent and the other boxes are ignored.
            // Otherwise Diabetes sends 1, Hypertension 2 and Others 6, in that order. With every
            // box unchecked, the list and so the array are empty.
            List<String> disease_history_list = new ArrayList<>();
            if (radioDiseaseNone.isChecked()) {
                disease_history_list.add("5");
            } else {

                if (radioDiseaseDiabetes.isChecked()) {
                    disease_history_list.add("1");
                }
                if (radioDiseaseHypertension.isChecked()) {
                    disease_history_list.add("2");
                }
                if (radioDiseaseOthers.isChecked()) {
                    disease_history_list.add("6");
                }
            }
            // Parsing string to JSONArray and it into final JSON.
            JsonArray disease_history_array = new JsonArray();

            // Each code string is parsed as JSON, so the array holds numbers rather than strings:
            // Diabetes plus Others gives [1,6].
            for (String disease : disease_history_list) {
                Gson gson = new Gson();
                JsonElement element = gson.fromJson(disease, JsonElement.class);
                disease_history_array.add(element);
            }
            // Read again so that the uid comes from the current shared record.
            user = UserBean.getInstance(context);
            jsonObject.addProperty("type", "profile");
            jsonObject.addProperty("uid", user.getUid());
            jsonObject.addProperty("full_name", txtName.getText().toString());
            jsonObject.addProperty("user_email", txtEmail.getText().toString());
            jsonObject.addProperty("user_gender", gender);
            jsonObject.addProperty("mobile_no", txtPhone.getText().toString());
            jsonObject.addProperty("user_type", userType);
            jsonObject.addProperty("patient_type", patientType);
            jsonObject.addProperty("existing_patient", existingPatient);
            jsonObject.addProperty("uhid_no", txtUHID.getText().toString());
            jsonObject.addProperty("dob", dob);
            jsonObject.addProperty("date_of_surgery", dos);
            jsonObject.addProperty("address", address);
            jsonObject.add("disease_history", disease_history_array);
            Log.d("userid", user.getUid());
            Log.d("Update_profile_json", jsonObject.toString());

            // networkCall reads the jsonObject field filled above, so it must run after these
            // addProperty calls.
            networkCall();
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast. The blank
     * test removes only spaces, so a field of spaces counts as empty. The phone must match
     * Patterns.PHONE and also be at least 10 characters long, separators included: 12345678 fits
     * the pattern but fails the length check.
     */
    private boolean validData() {
        Boolean ifValid = false;
        if (txtName.getText().toString().replaceAll(" ", "").equals("") || txtEmail.getText().toString().replaceAll(" ", "").equals("") || txtPhone.getText().toString().replaceAll(" ", "").equals("")) {
            Toast.makeText(context, "Please fill all the fields.", Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
            Toast.makeText(context, "Please enter valid email id.", Toast.LENGTH_SHORT).show();
            txtEmail.setFocusable(true);
        } else if (!Patterns.PHONE.matcher(txtPhone.getText().toString()).matches()) {
            Toast.makeText(context, "Please enter valid phone.", Toast.LENGTH_SHORT).show();
            txtPhone.setFocusable(true);
        } else if (txtPhone.getText().toString().length() < 10) {
            Toast.makeText(context, "Please enter valid phone.", Toast.LENGTH_SHORT).show();
            txtPhone.setFocusable(true);
        } else {
            ifValid = true;
        }
        return ifValid;
    }

    public void showToast(String msg) {
        // Uses the activity kept in context, so it needs onCreateView to have run first.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int month, int day) {

        // Only the surgery date picker's tag is handled. The picker's month is zero-based, hence
        // the +1, and nothing is zero-padded: 5 March 2020 arrives as month 2 and shows as
        // 5-3-2020.
        if (datePickerDialog.getTag().equals(DATEPICKER_TAG2)) {
            Log.e("date", "" + year);
            txtDOS.setText(day + "-" + (month + 1) + "-" + year);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Cleared only for a new picture, so a cancelled pick keeps the one chosen before.
        // UploadFileToServer skips the upload whenever it is null.
        if (responseCode == FragmentActivity.RESULT_OK) {
            userPicBitmp = null;
            // Camera result: the bitmap is taken straight from the intent extras.
            if (requestCode == TAKE_PHOTO_CODE) {
                userPicBitmp = (Bitmap) data.getExtras().get("data");
                if (userPicBitmp != null) {

                    drawerProfilePic.setImageBitmap(userPicBitmp);
                    Constants.profile =  userPicBitmp;
                    // Compress image to PNG
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    userPicBitmp.compress(Bitmap.CompressFormat.PNG, 40, bytes);
                    // Marks the picture for upload after the next accepted profile save; it is not
                    // uploaded here.
                    isChange = true;
                } else {
                    Log.e("image save problem", "could not save");
                }

            } else if (requestCode == 2) {
                // Gallery result: the file path is read from the media store's DATA column and
                // decoded from disk. Any failure, such as a null cursor, is caught below and only
                // logged, which leaves userPicBitmp null and the earlier picture on screen.
                try {
                    Uri selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = context.getContentResolver().query(selectedImage,
                            filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    picturePath = c.getString(columnIndex);
                    c.close();
                    // decodeFile returns null for a path it cannot decode, and that case takes the
                    // logging branch.
                    userPicBitmp = (BitmapFactory.decodeFile(picturePath));
                    if (userPicBitmp != null) {
                        drawerProfilePic.setImageBitmap(userPicBitmp);
                        Constants.profile =  userPicBitmp;
                        // Compress image to PNG
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        userPicBitmp.compress(Bitmap.CompressFormat.PNG, 40, bytes);
                        isChange = true;
                    } else {
                        Log.e("image save problem", "could not save");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Posts userPicBitmp as a PNG in a multipart request with opcode and uid text parts, and
     * returns the whole reply body. Any failure is logged and swallowed, so the caller gets
     * whatever was read so far, often an empty string. The call blocks, so it runs from
     * UploadFileToServer's background step.
     */
    public String executeMultipartPost() throws Exception {
        StringBuilder s = new StringBuilder();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 40 has no effect here.
            userPicBitmp.compress(Bitmap.CompressFormat.PNG, 40, bos);
            byte[] data_temp = bos.toByteArray();

            // A new client is created for each upload and shut down after the reply is read.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(
                    Constants.PIC_UPLOAD_URL);
            // The server receives the bytes under the part name image_upload_file with the file
            // name profile.png.
            ByteArrayBody bab = new ByteArrayBody(data_temp, "image/png",
                    "profile.png");
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("image_upload_file", bab);
            reqEntity.addPart("opcode", new StringBody("profile_picture"));
            reqEntity.addPart("uid", new StringBody(user.getUid()));
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));

            String sResponse;
            // Line breaks are dropped as the lines are appended.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            httpClient.getConnectionManager().shutdown();

            Log.e("Response: ", "" + s);

        } catch (Exception e) {
            Log.e(e.getClass().getName(), "" + e.getMessage());

        }
        return "" + s.toString();
    }


    /**
     * Runs after an accepted profile save when isChange is set. A blocking dialog stays up while
     * executeMultipartPost runs off the main thread. onPostExecute then parses the JSON reply and,
     * on status 1, stores the new image in the user record and the home screen's cache.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Built on the activity kept in context, and dismissed in onPostExecute before the
            // reply is examined.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait...");
            dialog.show();
            dialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String UPLOAD_RESPONSE = "";
            if (userPicBitmp != null) {
                try {
                    UPLOAD_RESPONSE = executeMultipartPost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return UPLOAD_RESPONSE;
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.e("Response", "Response from server: " + result);
            dialog.dismiss();
            // An empty or unparsable reply ends in the error toast.
            if (result != null && result != "") {
                Log.e("json2", result);
                try {
                    JSONObject js = new JSONObject(result);
                    Log.e("array image status", "" + js.getInt("status"));
                    // The status is compared as text, so a numeric 1 and a string "1" both count
                    // as success.
                    if (js.get("status").toString().equalsIgnoreCase("1")) {
                        Constants.updated = "true";
                        // A status-1 reply must carry medium_image; otherwise getString throws and
                        // the error toast is shown.
                        USER_IMAGE_PATH = js.getString("medium_image");
                        //storing the image_url
                        user.setImage_url(USER_IMAGE_PATH);
                        // The same bitmap goes into the user record and into HomeFragment's static
                        // cache, which onCreateView reads the next time this screen opens.
                        user.setUserImage(userPicBitmp);
                        HomeFragment.USER__PROFILE_IMAGE = userPicBitmp;
                        // The user may have left the profile before the upload ended.
                        if (getParentFragment() != null) {
                            ((ProfileFragmentScreen) getParentFragment()).forUserRefresh(userPicBitmp);
                            ((ProfileFragmentScreen) getParentFragment()).forUserRefreshName(txtName.getText().toString(), user.getGender());
                        }
                    }
                    else {
                        showToast("Error in image upload");
                    }
                } catch (JSONException e) {
                    showToast("Error in image upload");
                    e.printStackTrace();
                }
            } else {
                showToast("Error in image upload");
            }
            // MSG is the profile save message held back by networkCall. It shows after the upload
            // toast, whatever the upload result.
            showToast(MSG);
        }
    }

    /**
     * network call
     */
    public void networkCall() {
        JSONObject object = null;
        try {
            // The Gson body is converted to an org.json object through its text, because the
            // Volley request takes a JSONObject.
            object = new JSONObject(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When this check reports no connection, nothing is sent and nothing is shown.
        if (CheckNetworkConnection.NetworkConnection(MyApplication.getContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            Log.e("ProfileFragment", "@@Requewst = " + object.toString());

            // Text fields are read again when the reply arrives, rather than taken from the body
            // that was sent.
            JsonRequestCustomGetObject req = new JsonRequestCustomGetObject(API.APP_URL_PROFILE, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // toString(4) pretty-prints the reply with a four-space indent for
                                // the verbose log.
                                VolleyLog.v("Response:%n %s", response.toString(4));
                                Log.e("ProfileFragment", "@@Response = " + response.toString());

                                // To dismiss the dialog
                                progressDialog.dismiss();
                                JSONObject js = response;
                                // The profile call treats status "0" as success. The picture
                                // upload (UploadFileToServer) treats "1" as success, so the two
                                // checks must not be unified.
                                if (js.getString("status").equals("0")) {
                                    MSG = js.getString("message");

                                    // With a new picture, the success toast waits for the upload;
                                    // otherwise it shows now.
                                    if (isChange) {
                                        new UploadFileToServer().execute();
                                    } else {
                                        showToast(MSG);

                                    }
                                    // From here the accepted values go into the shared user as
                                    // text forms (Male, Patient, Operated) that onCreateView reads
                                    // back, rather than as the codes that were sent.
                                    user.setName(txtName.getText().toString());
                                    if (radioMale.isChecked())
                                        user.setGender("Male");
                                    else
                                        user.setGender("Female");
                                    user.setMobile(txtPhone.getText().toString());
                                    user.setEmail(txtEmail.getText().toString());
                                    if (radioPatient.isChecked()){
                                        user.setUserType("Patient");
                                    }else{
                                        user.setUserType("Not a Patient");
                                    }
                                    // This keeps the lowercase value sent to the server
                                    // ("bariatric", "other" or ""), which the check in onCreateView matches
                                    // case-insensitively.
                                    user.setPateintType(patientType);
                                    if (radioYes.isChecked())
                                        user.setExistingMaxPateint("Operated");
                                    else
                                        user.setExistingMaxPateint("Non Operated");
                                    user.setUhidNo(txtUHID.getText().toString());
                                    // dob and dos are the values computed in createProfile, and
                                    // are empty for a non-patient.
                                    user.setDob(dob);
                                    user.setDos(dos);
                                    // The names mirror the codes sent: None alone, or any of
                                    // Diabetes, Hypertension and Others in that order.
                                    // sets_diseases_data_in_user joins them.
                                    List<String> disease_array_list = new ArrayList<>();
                                    if (radioDiseaseNone.isChecked()) {
                                        disease_array_list.add("None");
                                    } else {
                                        if (radioDiseaseDiabetes.isChecked()) {
                                            disease_array_list.add("Diabetes");
                                        }
                                        if (radioDiseaseHypertension.isChecked()) {
                                            disease_array_list.add("Hypertension");
                                        }
                                        if (radioDiseaseOthers.isChecked()) {
                                            disease_array_list.add("Others");
                                        }
                                    }
                                    sets_diseases_data_in_user(disease_array_list);
                                    user.setAddress(address);
                                    // When an upload runs, its handler refreshes the parent
                                    // instead, with the picture as well as the name.
                                    if (!isChange && getParentFragment() != null) {

                                        ( (ProfileFragmentScreen) getParentFragment()).forUserRefreshName(txtName.getText().toString(), user.getGender());
                                    }
                                } else if (js.getString("status").equals("2")) {
                                    // Status 2 carries a server message for the user; any other
                                    // status shows a generic retry toast.
                                    showToast(js.getString("message"));
                                } else {
                                    showToast("Try Again.");
                                }

                            } catch (JSONException e) {
                                // A missing status or message key lands here and is only logged.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    progressDialog.dismiss();
                    // Only a timeout is reported to the user; the other error kinds are logged
                    // through VolleyLog, and the dialog is closed.
                    if (error instanceof NetworkError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(MyApplication.getContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Fixed 50 s timeout; retry() gives up at once
            req.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    // This count is only reported. Whether another attempt is made is decided by
                    // retry(), which rethrows.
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
     * Stores the given diseases in the user as a comma separated string.
     */
    public void sets_diseases_data_in_user(List<String> disease_array_list) {
        String message = null;
        // An empty list leaves the stored history unchanged. This happens when every disease box
        // is unchecked.
        if (disease_array_list.size() > 0) {
            // Names are joined with a comma and space, so Diabetes and Hypertension become
            // "Diabetes, Hypertension", the form that onCreateView splits.
            for (int i = 0; i < disease_array_list.size(); i++) {

                if (i == 0) {
                    message = disease_array_list.get(i);
                } else {
                    message = message + ", " + disease_array_list.get(i);
                }

            }
            user.setDiseaseHistory(message);
        }


    }
    // Checks the storage permission.
    private boolean checkPermission() {
        // The storage write permission gates both the camera path and the gallery path.
        int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // When Android says a rationale should be shown, only the toast appears and no request is
        // made. Otherwise the fragment's own requestPermissions is used, so the answer comes back
        // to this fragment's onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(context, "Get Accounts permission allows us to access External storage  account. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {

            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Permission Request Callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // A grant opens the gallery picker, whichever menu choice asked for the
                // permission; a denial closes the host activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    context.startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(context, "Allow permission ", Toast.LENGTH_LONG).show();
                    context.finish();
                }
                break;
        }
    }
}
