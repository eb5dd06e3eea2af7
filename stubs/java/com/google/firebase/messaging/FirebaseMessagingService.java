// Stand-in for Firebase Cloud Messaging's service (not served here). A message reaches the service
// as the host delivers one: an intent (action com.google.firebase.MESSAGING_EVENT) with the sender
// under "from" and the data as string extras, handed on to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from")) {
                data.put(key, extras.getString(key));
            }
        }
        onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
