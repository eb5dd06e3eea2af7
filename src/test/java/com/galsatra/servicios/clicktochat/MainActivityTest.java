/*
 * Robolectric tests of the main screen as the phone's launcher opens it. They check that its
 * fields, buttons and banner are shown, that each launch raises the "veces" count in the default
 * shared preferences, and that the tenth launch after an update asks for a rating. They also check
 * that the send button turns prefix, number and message into a WhatsApp URL, and that the country
 * list fills the prefix field. Every test opens the activity through abrir, and preferences
 * written by one launch are read by the next within the same test.
 */
package com.galsatra.servicios.clicktochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The assertions expect the activity to keep "veces", "resena" and "preguntar" in these
     * default preferences of the application.
     */
    private final Context contexto = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(contexto);

    /**
     * Resolves the launch intent from the manifest and asserts that it names MainActivity, so a
     * change of launcher activity fails here. setup() then takes the activity through create,
     * start, resume and visible.
     */
    private MainActivity abrir() {
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
    }

    /**
     * The id must belong to an EditText, or the cast throws ClassCastException.
     */
    private void escribir(MainActivity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    @Test
    public void launcherOpensMainScreenAndStartsTheCounter() {
        MainActivity actividad = abrir();

        for (int id : new int[] {R.id.editTextPrefijo, R.id.editTextNumero, R.id.editTextMensaje,
                R.id.botonPrefijo, R.id.botonEnviar, R.id.adView}) {
            assertTrue(actividad.findViewById(id).isShown());
        }
        // A first launch with empty preferences counts 1 and shows no dialog.
        assertEquals(1, preferencias.getInt("veces", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // Even with "resena" already true, a second launch still counts, from 1 to 2, and leaves
        // the flag set.
        preferencias.edit().putBoolean("resena", true).commit();
        abrir();
        assertEquals(2, preferencias.getInt("veces", 0));
        assertTrue(preferencias.getBoolean("resena", false));
    }

    @Test
    public void afterAnUpdateEachLaunchCountsAndTheTenthAsksForARating() {
        // Sets the package's last update time to 1 ms, the condition under which this test expects
        // the tenth launch to ask.
        shadowOf(contexto.getPackageManager()).getInternalMutablePackageInfo(contexto.getPackageName()).lastUpdateTime = 1;
        // Seeding 8 means the two launches below reach 9 (no dialog) and then 10 (the rating
        // dialog).
        preferencias.edit().putInt("veces", 8).commit();

        abrir();
        assertEquals(9, preferencias.getInt("veces", 0));
        assertNull(ShadowDialog.getLatestDialog());

        abrir();
        assertEquals(10, preferencias.getInt("veces", 0));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBarRB));
        // Once it has asked, the activity is expected to store "preguntar" as false.
        assertFalse(preferencias.getBoolean("preguntar", true));
    }

    @Test
    public void sendOpensWhatsAppChatWithPrefixNumberAndMessage() {
        MainActivity actividad = abrir();
        // Prefix "54" and number "1122334455" are joined into phone=541122334455; with the message
        // empty, no text parameter is added.
        escribir(actividad, R.id.editTextPrefijo, "54");
        escribir(actividad, R.id.editTextNumero, "1122334455");

        actividad.findViewById(R.id.botonEnviar).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=541122334455",
                shadowOf(actividad).getNextStartedActivity().getDataString());

        // The trailing newline is expected to be dropped and the space encoded as %20, not +,
        // giving text=hola%20mundo.
        escribir(actividad, R.id.editTextMensaje, "hola mundo\n");
        actividad.findViewById(R.id.botonEnviar).performClick();
        // getNextStartedActivity removes each intent as it reads it, so this sees the second send
        // and not the first.
        Intent chat = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=541122334455&text=hola%20mundo", chat.getDataString());
    }

    @Test
    public void sendWithoutNumberShowsToastAndStartsNothing() {
        MainActivity actividad = abrir();
        // A prefix with no number must show the agregarNroyPref toast and start no activity.
        escribir(actividad, R.id.editTextPrefijo, "54");

        actividad.findViewById(R.id.botonEnviar).performClick();

        assertEquals(contexto.getString(R.string.agregarNroyPref), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void prefixButtonListsCountriesAndFillsTheChosenCode() {
        MainActivity actividad = abrir();
        String[] paises = contexto.getResources().getStringArray(R.array.countries_code);

        actividad.findViewById(R.id.botonPrefijo).performClick();
        // The prefix button is expected to open an AlertDialog whose list has one row for each
        // countries_code entry.
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(paises.length, lista.getAdapter().getCount());
        int elegido = Arrays.asList(paises).indexOf("República Dominicana: +1 809");
        // The performItemClick arguments are (view, position, id), so position and id are both the
        // index of the chosen entry.
        lista.performItemClick(null, elegido, elegido);
        // The pick is handled on the main looper, so it is drained before the field is read.
        shadowOf(Looper.getMainLooper()).idle();

        // "República Dominicana: +1 809" is expected to fill "1809": the digits after '+' with the
        // space removed.
        assertEquals("1809", ((EditText) actividad.findViewById(R.id.editTextPrefijo)).getText().toString());
    }
}
