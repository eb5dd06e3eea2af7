/*
 * Sends one user review to a remote HTTP endpoint as a form POST. Building the object fires the
 * request at once: the constructor stores its four arguments in fields, and envioOpinion reads
 * them into the form fields Token, Mensaje, Estrellas and NombreApp. The call is queued on
 * OkHttp's own threads, so the constructor returns before any reply arrives, and the outcome only
 * goes to the log.
 */
package com.galsatra.servicios.clicktochat;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EnviarOpinion {

    private String tokenInterno;
    private String nombreApp;
    private int cantidadEstrellas;
    private String mensajeOpinion;

    /**
     * The target address comes from the "opiniones.url" system property. When that property is
     * unset, the built-in address is used.
     */
    private String urlPost = System.getProperty("opiniones.url", "https://reviews.example/opinionesapp/opinionsubida.php");

    public EnviarOpinion(String mensajeOpinion, int cantidadEstrellas, String tokenInterno, String nombreApp) {

        this.mensajeOpinion = mensajeOpinion;
        this.cantidadEstrellas = cantidadEstrellas;
        this.tokenInterno = tokenInterno;
        this.nombreApp = nombreApp;
        // The request starts from inside the constructor, so callers never need to keep the
        // object.
        envioOpinion();

    }

    private void envioOpinion(){

    OkHttpClient client = new OkHttpClient();

    // The star count is sent as decimal text, so 3 is posted as "3".
    RequestBody body = new FormBody.Builder()
            .add("Token", tokenInterno)
            .add("Mensaje", mensajeOpinion)
            .add("Estrellas", cantidadEstrellas + "")
            .add("NombreApp", nombreApp)
            .build();
    Request request = new Request.Builder()
            .url(urlPost)
            .post(body)
            .build();


        // With enqueue, both callbacks run on an OkHttp worker thread rather than the caller's
        // thread, so they touch only the log and never the UI.
        client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

            Log.e("ERROR CONEXION", e.toString());

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // Only a 2xx reply's body is read and logged; every reply is closed, and connection
            // failures are only logged, never retried or reported to the user.
            if (response.isSuccessful()) {

                final String responseResp = response.body().string();
                Log.e("Resp", responseResp);

            }
            response.close();
        }

    });
}



}
