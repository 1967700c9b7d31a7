/*
 * Shows a menu of bariatric surgery topics, plus a call button that opens a dialog with three
 * phone numbers. Every topic button opens the same AboutObesityFragment in the home container, and
 * only the integer "type" argument differs between them. Each number option first stores its tel:
 * URI in PHONE_No. It then dials at once if CALL_PHONE is already granted, or asks for the
 * permission. In the second case onRequestPermissionsResult reads PHONE_No back to place the call.
 * The host activity must implement OnFragmentChange, because onCreateView casts it to set the
 * header.
 */
package com.garrirel.lapsurg.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.lapsurg.Fonts;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.adapter.OnFragmentChange;

/**
 * Acts as the shared click listener for the seven topic views; the call button has its own
 * listener so it never reaches the topic mapping.
 */
public class BariatricSurgeryFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView; the permission helpers and onClick use it, so they rely on the view
     * having been created first.
     */
    private FragmentActivity context;
    private Fonts fonts;
    FrameLayout call_btn;
    AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    /**
     * Last chosen tel: URI, shared between the dialog listeners and the permission callback; null
     * until a number option is tapped.
     */
    private String PHONE_No;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's CALL_PHONE
     * request.
     */
    private final static  int  PERMISSION_REQUEST_CODE=1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bariatric_surgery_fragment, null);
        context = getActivity();
        ((OnFragmentChange) context).setHeaderText(getResources().getString(R.string.bm_surgeries),true);
        // All seven topic views route to onClick below, which tells them apart by view id.
        view.findViewById(R.id.aboutObedityButton).setOnClickListener(this);
        view.findViewById(R.id.gBypassSurgery).setOnClickListener(this);
        view.findViewById(R.id.gSupport).setOnClickListener(this);
        view.findViewById(R.id.gSleeveSurgery).setOnClickListener(this);
        view.findViewById(R.id.faq).setOnClickListener(this);
        view.findViewById(R.id.gFacility).setOnClickListener(this);
        view.findViewById(R.id.gweight_regain).setOnClickListener(this);
        fonts = Fonts.getInstance(context);
        initFonts(view);
        call_btn=(FrameLayout)view.findViewById(R.id.Call_button);
        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });


        return view;
    }

    private void initFonts(View view) {


        Typeface semibold = fonts.getSemiBold();

        ((TextView)view.findViewById(R.id.baristricFAQS)).setTypeface(semibold);
        ((TextView)view.findViewById(R.id.GastricSleeveSurgeryTxt)).setTypeface(semibold);
        ((TextView)view.findViewById(R.id.GastricBypassSurgeryTxt)).setTypeface(semibold);
        ((TextView)view.findViewById(R.id.AboutObedityTxt)).setTypeface(semibold);
        ((TextView)view.findViewById(R.id.FaciltiesTxt)).setTypeface(semibold);
        ((TextView)view.findViewById(R.id.SupportText)).setTypeface(semibold);
        ((TextView)view.findViewById(R.id.WeightRegainText)).setTypeface(semibold);


    }

    @Override
    public void onClick(View v) {
        // One destination fragment serves every topic; the Bundle argument is the only thing that
        // changes.
        Fragment fragment = new AboutObesityFragment();
        Bundle bundle = new Bundle();
        // Only the seven topic views are registered with this listener, so exactly one branch sets
        // "type": for example, the bypass view stores 2 and the weight-regain view stores 7.
        if (v.getId() == R.id.aboutObedityButton) {
            bundle.putInt("type", 1);
        }
        else if (v.getId() == R.id.gBypassSurgery)
        {
            bundle.putInt("type", 2);
        }
        else if (v.getId() == R.id.gFacility)
        {
            bundle.putInt("type", 6);
        }
        else if (v.getId() == R.id.gSleeveSurgery)
        {
            bundle.putInt("type", 3);
        }
        else if (v.getId() == R.id.faq)
        {
            bundle.putInt("type", 4);
        }

        else if (v.getId() == R.id.gSupport)
        {
            bundle.putInt("type", 5);
        }
        else if (v.getId() == R.id.gweight_regain)
        {
            bundle.putInt("type", 7);
        }
        fragment.setArguments(bundle);
        // Replaces the current content of homeContainer and adds the transaction to the back
        // stack, named by this fragment's toString(), so Back returns to this menu.
        context.getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(this.toString()).commit();
    }


    private void showCallDialog() {
        LayoutInflater li = LayoutInflater.from(getActivity().getApplicationContext());
        View promptsView = li.inflate(R.layout.call_dialog, null);

        // The dialog is built on the activity, while its content view is inflated through the
        // application context.
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);

        final TextView btnCallA = (TextView) promptsView.findViewById(R.id.btnCallA);
        final TextView btnCallB = (TextView) promptsView.findViewById(R.id.btnCallB);
        final TextView btnCallC = (TextView) promptsView.findViewById(R.id.btnCallC);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btnCancel);

        btnCallA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is stored before the permission check so that a grant arriving later
                // in onRequestPermissionsResult dials the same number.
                PHONE_No = "tel:+15550100001";
                if (checkPermission()) {
                    call_phone_intent(PHONE_No);
                } else {
                    if (!checkPermission()) {
                        requestPermission();
                    }

                }
            }
        });
        btnCallB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PHONE_No = "tel:+15550100002";
                if (checkPermission()) {
                    call_phone_intent(PHONE_No);
                } else {
                    if (!checkPermission()) {
                        requestPermission();
                    }

                }
            }
        });
        btnCallC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PHONE_No = "tel:+15550100003";

                if (checkPermission()) {
                    call_phone_intent(PHONE_No);
                } else {
                    if (!checkPermission()) {
                        requestPermission();
                    }

                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned below before show(), so it is set by the time this
                // button can be tapped.
                alertDialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();
        // Taps outside the dialog do not close it; the cancel button dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }
    private boolean checkPermission() {

        // Returns true only when CALL_PHONE is currently granted.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }

    }
    private void requestPermission() {

        // When the system says a rationale should be shown, only a toast appears and no request is
        // made, so no call is placed on this path.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {

            Toast.makeText(context, "Get Phone Call permission. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

        } else {

            // The request is made through this fragment, so the result comes back to its own
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as from an interrupted request, counts as a denial.
                boolean Calls = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (Calls) {
                    // Dials whichever number was tapped last in the dialog.
                    call_phone_intent(PHONE_No);
                } else {
                    Toast.makeText(context, "Allow permission ", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void call_phone_intent(String ph_no) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(ph_no));
        // Checked again so that ACTION_CALL is started only with the permission held; otherwise
        // the method returns without doing anything.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        startActivity(callIntent);
    }
}
