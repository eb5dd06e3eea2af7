package com.galsatra.servicios.clicktochat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the app from the manifest's launcher intent, as the phone's launcher does, under
 * Robolectric; prints the texts and hints that the main screen shows and saves it as
 * target/pantalla.png. Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line then fails. This is the same intent the phone's launcher would use.
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the decor view has a size. createBitmap below
        // throws on a zero width or height.
        View pantalla = Robolectric.buildActivity(clase, lanzador).setup().get().getWindow().getDecorView();

        mostrar(pantalla);

        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // The path is relative to the working directory. FileOutputStream throws if target does
        // not exist there.
        try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla guardada en target/pantalla.png");
    }

    /**
     * Walks the tree depth first in child order. EditText and Button are TextViews, so they are
     * printed too.
     */
    private void mostrar(View vista) {
        // isShown is false when the view or any ancestor is hidden, so the texts of hidden groups
        // are left out.
        if (vista instanceof TextView && vista.isShown()) {
            TextView texto = (TextView) vista;
            System.out.println(vista.getClass().getSimpleName() + ": \"" + texto.getText() + "\""
                    + (texto.getHint() != null ? " (" + texto.getHint() + ")" : ""));
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
