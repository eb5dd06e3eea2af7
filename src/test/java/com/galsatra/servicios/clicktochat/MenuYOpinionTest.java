package com.galsatra.servicios.clicktochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MenuYOpinionTest {

    /**
     * As a rule, the mock server is started before each test and shut down after it.
     */
    @Rule
    public final MockWebServer servidor = new MockWebServer();

    private MainActivity actividad;
    private SharedPreferences preferencias;

    @Before
    public void abrir() {
        // The property is set before the activity is built, and the assertions expect the
        // activity's posts to reach this address.
        System.setProperty("opiniones.url", servidor.url("/opinionesapp/opinionsubida.php").toString());
        actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        preferencias = PreferenceManager.getDefaultSharedPreferences(actividad);
    }

    /**
     * Opens the rating dialog from the menu, sets the stars and presses the positive button. It
     * returns the dialog shown after that, which for few stars is the opinion form; for many stars
     * the return value goes unused.
     */
    private AlertDialog calificar(int estrellas) {
        shadowOf(actividad).clickMenuItem(R.id.opinion);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) popup.findViewById(R.id.ratingBarRB)).setRating(estrellas);
        enviar(popup);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The press is followed by draining the main looper, so work the dialog posts has run before
     * the test asserts.
     */
    private void enviar(AlertDialog dialogo) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent off the queue; when none was started, getNextStartedActivity
     * gives null and this throws.
     */
    private String iniciada() {
        return shadowOf(actividad).getNextStartedActivity().getDataString();
    }

    /**
     * Waits up to 10 s for one request; on timeout takeRequest gives null and the test fails on
     * getBody.
     */
    private String opinionRecibida() throws InterruptedException {
        return servidor.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
    }

    @Test
    public void menuSharesOpensPrivacyPolicyAndAsksForARating() {
        shadowOf(actividad).clickMenuItem(R.id.redesSociales);
        // Sharing is expected to start a chooser whose EXTRA_INTENT is an ACTION_SEND carrying
        // text.
        Intent compartir = shadowOf(actividad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertNotNull(compartir.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(actividad).clickMenuItem(R.id.polPrivacidad);
        // The privacy item opens the URL held in the politicaPrivacidad string.
        assertEquals(actividad.getString(R.string.politicaPrivacidad), iniciada());

        shadowOf(actividad).clickMenuItem(R.id.opinion);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBarRB));
    }

    @Test
    public void rateItemIsHiddenOnceReviewed() {
        RoboMenu menu = new RoboMenu(actividad);
        actividad.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu is called again on the same menu, so the second call shows the
        // change made after "resena" is set.
        actividad.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.opinion).isVisible());

        preferencias.edit().putBoolean("resena", true).commit();
        actividad.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.opinion).isVisible());
    }

    @Test
    public void manyStarsOpenTheStorePageOrWithoutAStoreAppTheWebOne() {
        calificar(5);
        assertTrue(preferencias.getBoolean("resena", false));
        assertEquals("market://details?id=" + actividad.getPackageName(), iniciada());

        shadowOf(actividad.getApplication()).checkActivities(true);
        ComponentName navegador = new ComponentName("navegador", "navegador.Web");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(actividad.getPackageManager()).addActivityIfNotPresent(navegador);
        shadowOf(actividad.getPackageManager()).addIntentFilterForActivity(navegador, web);
        calificar(4);
        assertEquals("https://play.google.com/store/apps/details?id=" + actividad.getPackageName(), iniciada());
        // No opinion is posted for high ratings.
        assertEquals(0, servidor.getRequestCount());
    }

    @Test
    public void fewStarsOpenTheOpinionFormWhoseSendPostsTheOpinion() throws Exception {
        // The token stored under "Token" is sent as the first field of the form.
        preferencias.edit().putString("Token", "t0k3n").commit();
        AlertDialog formulario = calificar(2);
        ((EditText) formulario.findViewById(R.id.opinionET)).setText("muy lenta");

        enviar(formulario);

        assertTrue(preferencias.getBoolean("resena", false));
        // The expected body keeps the order Token, Mensaje, Estrellas, NombreApp, with spaces
        // encoded as %20.
        assertEquals("Token=t0k3n&Mensaje=muy%20lenta&Estrellas=2&NombreApp=Chat%20sin%20agendar", opinionRecibida());
    }

    @Test
    public void doneOnTheOpinionKeyboardPostsTheOpinion() throws Exception {
        // Zero stars also lead to the form; with no token stored, the body carries an empty
        // "Token=".
        EditText opinion = calificar(0).findViewById(R.id.opinionET);
        opinion.setText("no anda");

        // The keyboard's Done action on the opinion field must post just as the send button does.
        opinion.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(preferencias.getBoolean("resena", false));
        assertEquals("Token=&Mensaje=no%20anda&Estrellas=0&NombreApp=Chat%20sin%20agendar", opinionRecibida());
    }
}
