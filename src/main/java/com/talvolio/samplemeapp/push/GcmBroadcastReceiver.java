/*
 * Turns each incoming push message into a system notification. The text under the "message" key
 * becomes both the short and expanded body, and tapping the notification opens the landing
 * activity. A static counter gives each message its own notification id, so a new message appears
 * alongside earlier ones instead of replacing them.
 */
package com.talvolio.samplemeapp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.activity.SMLandingActivity;

public class GcmBroadcastReceiver extends GcmListenerService {

    /**
     * The next id to post; it is read and then incremented on each message, so the first posts as
     * 1 and the second as 2, until the process restarts.
     */
    public static int NOTIFICATION_ID = 1;

	@Override
	public void onMessageReceived(String from, Bundle data) {

         String message="";
        // A missing bundle or missing key leaves the body as an empty string, never null.
        if(data!=null&&data.getString("message")!=null) {

            message=	data.getString("message");
        }

        Intent intent=new Intent(this,SMLandingActivity.class);
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                                      .setSmallIcon(R.mipmap.ic_launcher)
                                      .setAutoCancel(true)
                                      .setContentTitle("SampleMe")
                                      .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                      .setContentText(message)
                                      .setContentIntent(pendingIntent)
                                      .setDefaults(Notification.DEFAULT_SOUND |
                                                    Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
	}
}
