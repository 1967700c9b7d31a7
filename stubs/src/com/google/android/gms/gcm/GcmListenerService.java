/*
 * Stand-in for Google Play services' GCM listener (play-services-gcm is not served by any
 * registry this project reaches). It receives nothing by itself: a message is handed to the
 * service by starting it with an Intent whose extras are the message's data and whose "from"
 * extra names the sender; onMessageReceived then gets them as GCM would deliver them.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String from = data.getString("from", "");
        data.remove("from");
        // Called on the main thread here, while Play services calls onMessageReceived on a
        // background thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("GcmListenerService is started, not bound");
    }
}
