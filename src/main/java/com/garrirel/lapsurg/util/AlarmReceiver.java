/*
 * Reacts to a broadcast by playing the alarm ringtone, or the notification sound when no alarm
 * sound is set. It then posts an "Appointment Reminder" notification whose text is the intent's
 * "Title" extra, and tapping it opens HomeScreen.
 */
package com.garrirel.lapsurg.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.garrirel.lapsurg.HomeScreen;
import com.garrirel.lapsurg.R;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // getDefaultUri can return null when the device has no default alarm sound, so the
        // notification sound is used in that case.
        if (notification == null) notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();

        // Null when the broadcast carries no "Title" extra, which leaves the notification without
        // body text.
        String reminder_message = intent.getStringExtra("Title");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("Appointment Reminder")
                        .setContentText(reminder_message);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, HomeScreen.class), PendingIntent.FLAG_ONE_SHOT);

        mBuilder.setContentIntent(contentIntent);
        RingtoneManager ringMan = new RingtoneManager(context);
        ringMan.stopPreviousRingtone();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 1 makes a later reminder replace an earlier one still shown, and keeps
        // reminders apart from push notifications, which use ID 0.
        int mNotificationId = 1;
// Builds the notification and issues it.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }
}
