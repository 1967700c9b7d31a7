/*
 * Shows a one-message alert on the given activity; its OK button has no listener, so tapping it
 * only dismisses the dialog.
 */
package com.garrirel.lapsurg.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Alert shown by PostInitRequest when there is no network connection.
 */
public class Popup {

    public void DisplayNetworkErrorPopup(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("No Internet Connection").setPositiveButton("OK", null).show();
    }
}
