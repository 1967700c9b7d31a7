/*
 * Stand-in for Google Play services' Instance ID listener (play-services-gcm is not served).
 * Starting the service stands for a token refresh: it calls onTokenRefresh.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start whatever the Intent holds, unlike Play services.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("InstanceIDListenerService is started, not bound");
    }
}
