/*
 * Static helpers used across screens. The progress helpers share one static dialog: showing a new
 * one first dismisses the old one, and hideProgress dismisses it and clears the reference. Only
 * one dialog is therefore tracked at a time.
 */
package com.garrirel.lapsurg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.UUID;

/**
 * Small helpers shared by the screens: connection check, toasts, alerts, the progress dialog,
 * the device id and text formatting.
 */
public class Common {

    /** Key of the push token in the "MyPref" preferences. */
    public static final String Push_Token = "PUSH_TOKEN";

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * The single tracked dialog; it holds the Context it was made with until hideProgress clears
     * it.
     */
    private static ProgressDialog progressDialog;

    /** True when wifi or mobile data is connected; shows nothing. */
    public static boolean isConnected(Context context) {
        return CheckNetworkConnection.NetworkConnection(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showProgress(Context context) {
        showProgressDialog(context, "Please wait..");
    }

    public static void showLoading(Context context) {
        showProgressDialog(context, "Loading...");
    }

    private static void showProgressDialog(Context context, String message) {
        hideProgress(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * context is not used; the call acts on whatever dialog is tracked, and does nothing but clear
     * the reference when none is showing.
     */
    public static void hideProgress(Context context) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * The device's ANDROID_ID, or where it has none an id made once and kept in "MyPref".
     */
    public static String getSomeDeviceId(Context context) {
        // ANDROID_ID is used whenever the system returns one; only a null falls back to the stored
        // id.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null)
            return id;
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        id = prefs.getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // Saved once, so later calls without ANDROID_ID return the same UUID.
            prefs.edit().putString("DEVICE_ID", id).commit();
        }
        return id;
    }

    /** Server text made ready for HTML: null becomes "", line breaks become <br/>. */
    public static String filterString(String text) {
        if (text == null)
            return "";
        // "\r\n" is replaced first so a Windows line end becomes one <br/>; replacing "\n" first
        // would leave a stray "\r". For example, "a\r\nb" gives "a<br/>b".
        return text.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /** Month 1 to 12 as its short name, "Jan" to "Dec". */
    public static String getMonthInString(int month) {
        // month must be 1 to 12; 3 gives MONTHS[2], "Mar", while 0 or 13 throws
        // ArrayIndexOutOfBoundsException.
        return MONTHS[month - 1];
    }

    public static void hideSoftKeyBoard(Context context) {
        // context must be an Activity; with no focused view nothing happens.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
