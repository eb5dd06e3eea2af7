/*
 * Receives Firebase Cloud Messaging messages and turns a data payload into a notification.
 * onMessageReceived reads three data keys and hands them to mostrarNotificacion, which posts them
 * under one fixed ID, so each new notification replaces the one before it. Tapping the
 * notification starts MainActivity in a fresh task. A message with an empty data map only has its
 * sender logged.
 */
package com.galsatra.servicios.clicktochat;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyService extends FirebaseMessagingService {

    /**
     * All notifications share this ID, so only the latest one is ever shown.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String tag = "Firebase Prueba";

        Log.e(tag, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            // A missing "titulo", "message" or "valor1" key reads as an empty string.
            String midataTitulo=remoteMessage.getData().containsKey("titulo") ? remoteMessage.getData().get ("titulo") : "";
            String midata=remoteMessage.getData().containsKey("message") ? remoteMessage.getData().get ("message") : "";
            String midataValor1=remoteMessage.getData().containsKey("valor1") ? remoteMessage.getData().get ("valor1") : "";
            mostrarNotificacion(midataTitulo, midata,midataValor1);
            Log.e(tag, "Message data payload: " + remoteMessage.getData());

        }
    }

    private void mostrarNotificacion(String title, String body,String valor1) {

        Intent notifyIntent = new Intent(this, MainActivity.class);

        // Clearing the task makes MainActivity the only activity in its task when the notification
        // is tapped.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes it
        // on each notification.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The body and valor1 are joined by one space, so "Hola" and "5" give "Hola 5". An empty
        // valor1 leaves a trailing space.
        String cuerpo = String.format("%s %s",body,valor1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(cuerpo)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(soundUri)
                .setContentIntent(notifyPendingIntent);

        builder.setContentIntent(notifyPendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        Log.e("AVISO:","ESTOY EN BUILD");
    }
}
