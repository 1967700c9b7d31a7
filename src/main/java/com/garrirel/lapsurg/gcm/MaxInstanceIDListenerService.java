package com.garrirel.lapsurg.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Re-registers with the app server whenever the Instance ID token changes, including when it is
 * first generated, by starting RegistrationIntentService.
 */
public class MaxInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MaxInstanceIDLS";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
