/*
 * Robolectric tests of the push-message service and the notification it posts. Each message is
 * built as an intent with action com.google.firebase.MESSAGING_EVENT, the sender in "from" and the
 * data as string extras. It is then delivered to whichever service the manifest registers for that
 * action. The tests read the posted notifications back through the shadow of the
 * NotificationManager.
 */
package com.galsatra.servicios.clicktochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Context contexto = RuntimeEnvironment.getApplication();
    private final NotificationManager notificaciones =
            (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at
     * datos[i + 1]. The service class is looked up from the manifest's resolution of the intent,
     * then it is created and sent one start command with flags 0 and startId 1.
     */
    private void entregar(String... datos) throws Exception {
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(contexto.getPackageName())
                .putExtra("from", "/topics/clickchat");
        for (int i = 0; i < datos.length; i += 2) {
            mensaje.putExtra(datos[i], datos[i + 1]);
        }
        String servicio = contexto.getPackageManager().resolveService(mensaje, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(servicio).asSubclass(Service.class), mensaje).create().startCommand(0, 1);
    }

    @Test
    public void dataMessageShowsNotificationThatOpensMainActivity() throws Exception {
        // Both messages are expected to use MyService.NOTIFICATION_ID, so the second replaces the
        // first and only one notification remains.
        entregar("titulo", "Aviso", "message", "Chau", "valor1", "1");
        entregar("titulo", "Oferta", "message", "Hola", "valor1", "5");

        assertEquals(1, shadowOf(notificaciones).size());
        Notification notificacion = shadowOf(notificaciones).getNotification(MyService.NOTIFICATION_ID);
        assertEquals("Oferta", notificacion.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The expected text is message, a space, then valor1: "Hola" and "5" give "Hola 5".
        assertEquals("Hola 5", notificacion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, notificacion.getSmallIcon().getResId());
        assertTrue((notificacion.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, abre.getFlags());
    }

    @Test
    public void messageWithoutDataPostsNoNotificationAndAMissingKeyReadsEmpty() throws Exception {
        // A message with no data posts no notification.
        entregar();
        assertEquals(0, shadowOf(notificaciones).size());

        entregar("titulo", "Aviso", "message", "Hola");
        Notification notificacion = shadowOf(notificaciones).getNotification(MyService.NOTIFICATION_ID);
        assertEquals("Aviso", notificacion.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With valor1 missing, the text is trimmed before comparing, since it is expected to read
        // as "Hola" followed by an empty value.
        assertEquals("Hola", notificacion.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
    }
}
