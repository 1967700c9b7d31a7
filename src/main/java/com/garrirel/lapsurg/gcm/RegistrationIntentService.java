/*
 * Runs on the IntentService worker thread and fetches a GCM token for SENDER_ID. It stores the
 * token, then records in the default preferences under SENT_TOKEN_TO_SERVER whether that
 * succeeded. On both success and IOException it broadcasts REGISTRATION_COMPLETE locally, so a
 * listener must read the flag to tell the two outcomes apart.
 */
package com.garrirel.lapsurg.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.util.QuickstartPreferences;

import java.io.IOException;

/**
 * Gets the push token and keeps it in "MyPref" under Common.Push_Token, where sign-up, login,
 * chat and queries read it to send it to the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /** The GCM sender the clinic's pushes come from. */
    private static final String SENDER_ID = "lapsurg";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks on the network, which is why it runs here and not on the main
            // thread.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, "GCM");
            Log.i(TAG, "GCM Registration Token: " + token);
            // commit writes synchronously, so the token is stored before the broadcast below; on
            // failure this line is skipped and any earlier token stays.
            getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString(Common.Push_Token, token).commit();
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (IOException e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
