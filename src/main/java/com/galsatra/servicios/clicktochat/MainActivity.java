/*
 * Main screen that builds a WhatsApp click-to-chat link from a country prefix, a phone number and
 * an optional message, then opens the link in the WhatsApp package. It also counts launches in the
 * default SharedPreferences and asks for a star rating whenever the stored count is a multiple of
 * ten. A rating of 4 or more opens the Play Store listing, and a lower one opens a text dialog
 * whose content is posted through EnviarOpinion. The "resena" flag is set once a review is given
 * either way, and it hides the rating menu entry. On creation the screen also subscribes to the
 * "clickchat" messaging topic and loads a banner ad.
 */
package com.galsatra.servicios.clicktochat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    /**
     * The message box is kept in a field and read by getMensaje. The prefix and number fields are
     * looked up again each time they are needed.
     */
    EditText mensajeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Subscribing to the topic means messages published to "clickchat" are delivered to this
        // app.
        FirebaseMessaging.getInstance().subscribeToTopic("clickchat");
        // The returned token is discarded. getToken further down reads "Token" from preferences,
        // not this value.
        FirebaseInstanceId.getInstance().getToken();


        mensajeET = findViewById(R.id.editTextMensaje);
        // The Done action, together with the plain-text raw input type on the next line, gives the
        // keyboard a Done key instead of a newline key.
        mensajeET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mensajeET.setRawInputType(InputType.TYPE_CLASS_TEXT);



        //INICIA PUBLICIDAD

        AdView adview = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);

        //FIN PUBLICIDAD


        //INICIALIZO PREFERENCES

        // Only the first launch after install initialises the preferences; "veces" is 0 until then.
        boolean primera = isFirstInstall(this) && getSharedInt("veces") == 0;

        // Every launch except the very first adds one to the stored count, so a stored 9 becomes
        // 10.
        if (!primera){
            int qV = getSharedInt("veces");
            qV = qV + 1;
            putSharedInt("veces", qV);
        } else {
            // Writes veces = 1 along with the default flags. isFirstInstall stays true until the
            // app is updated, so the veces check above is what keeps this step to a single run.
            putSharedPrefInicializa();
        }

        //FIN INICIALIZO PREFERENCES


        int veces = getSharedInt("veces");
        // Counts of 10, 20, 30 and so on arm the rating prompt. A count of 1 through 9 never does.
        if (veces % 10 == 0){
            putSharedBoolean("preguntar", true);
        }

        if (getSharedBoolean("preguntar")){
            muestraPopUp();
            // The flag is cleared right after the dialog is shown, so the next prompt waits until
            // the count reaches the next multiple of ten.
            putSharedBoolean("preguntar", false);
        }

    }

    //BOTON PARA ENVIAR MENSAJE

    public void clic(View v){

        String prefijo = getPref();
        String nro = getNro();
        String mensaje = getMensaje();

        // Both the prefix and the number are required. The message is optional.
        if (prefijo.isEmpty() || nro.isEmpty()){
            Toast.makeText(this, getResources().getString(R.string.agregarNroyPref), Toast.LENGTH_SHORT).show();

        } else {

            // The prefix and number are joined with no separator, so prefix "54" and number
            // "1122334455" give phone=541122334455.
            String urlWA = "https://api.whatsapp.com/send?phone=" + prefijo + nro;

            if (!mensaje.isEmpty()){
                // Line breaks are dropped and the rest is percent-encoded, spaces as %20.
                mensaje = replaceSp(mensaje);
                urlWA = urlWA + "&text=" + mensaje;
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            // Restricting the intent to the WhatsApp package makes the link open there rather than
            // in a browser.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(urlWA));
            startActivity(i);

        }

    }

    /**
     * Shows the country-code list as a dialog. The chosen entry is cleaned by limpiaCod and
     * written into the prefix field.
     */
    public void prefClic (View v){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.seleccionarCodigo));

        final String[] codigos = getResources().getStringArray(R.array.countries_code);

        adb.setItems(codigos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String codi = codigos[which];
                EditText pref = findViewById(R.id.editTextPrefijo);
                pref.setText(limpiaCod(codi));
            }
        });
        adb.show();
    }

    /**
     * Each entry must contain ": ". The part after the first separator is kept, with plus signs
     * and spaces removed, so "Name: +1 264" becomes "1264".
     */
    private String limpiaCod(String codigo){
        codigo = codigo.split(": ")[1].replace("+","").replace(" ","");
        return codigo;
    }

    private String getPref (){
        EditText prefNro = findViewById(R.id.editTextPrefijo);
        return prefNro.getText().toString();
    }

    private String getNro (){
        EditText nroET = findViewById(R.id.editTextNumero);
        return nroET.getText().toString();
    }

    private String getMensaje(){
        return mensajeET.getText().toString();
    }



    /**
     * Newlines are passed through encoding untouched and then deleted, so "Hola\nque tal" becomes
     * "Holaque%20tal".
     */
    private String replaceSp(String texto){
        texto = Uri.encode(texto, "\n");
        texto = texto.replace("\n", "");
        return texto;
    }

    //MENU Y OPCIONES



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.principal_menu, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the three known items are reported as handled here. Any other item is left to the
        // superclass.
        boolean regreso = true;

        switch (item.getItemId()) {


            case R.id.redesSociales:
                compartirRedes();
                break;
            case R.id.polPrivacidad:
                // The privacy-policy address comes from a string resource and opens in whatever
                // app handles a VIEW intent for it.
                navegarWeb(getResources().getString(R.string.politicaPrivacidad));
                break;


            case R.id.opinion:
                muestraPopUp();
                break;

            default:
                regreso = super.onOptionsItemSelected(item);
        }

        return regreso;

    }

    //PREPARACION DE LA BARRA PARA OCULTAR SI SE HA VOTADO

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem miOpinion  = menu.findItem(R.id.opinion);

        // A missing "resena" key reads as false, so the opinion item stays visible until a review
        // is recorded.
        Boolean reviewHecho = getSharedBoolean("resena");

        if (reviewHecho) {

            miOpinion.setVisible(false);

        }

        return true;

    }

    /**
     * Shows a rating dialog that can't be dismissed by tapping outside it. Cancel just closes it,
     * and Send passes the whole-star rating to revisaEstrellas.
     */
    public void muestraPopUp(){


        View alertLayout = getLayoutInflater().inflate(R.layout.popup_layout,null);

        //CREA DIALOGO EMERGENTE

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.titulopopuprating));
        alert.setView(alertLayout);
        alert.setCancelable(false);

        final RatingBar estrellitas = alertLayout.findViewById(R.id.ratingBarRB);

        alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.setPositiveButton(getResources().getString(R.string.enviar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The cast truncates, so a rating of 3.5 is treated as 3.
                int rating = (int) estrellitas.getRating();
                revisaEstrellas(rating);

            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();



    }

    //CONSIDERA OPCIONES SI DIO O NO FELEZIDAD

    public void navegarPlay(){

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object


        // The market: link is tried first. If no app handles it, ActivityNotFoundException
        // switches to the web listing.
        try {

            // The flag is written before the store opens, so the menu entry is hidden from the
            // next menu preparation on.
            putSharedBoolean("resena", true);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {

            putSharedBoolean("resena", true);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

        }



    }

    public void navegarOpinion(int estrellas){

        // The builder already carries the rating title and is non-cancelable. tecladoMasAlert adds
        // the text view and buttons, then shows the dialog.
        AlertDialog.Builder builder = generoPopUpOpinion();
        tecladoMasAlert(builder,estrellas);

    }

    public void revisaEstrellas(int cantEstrellas){

        // For example, 3 stars opens the text dialog while 4 or 5 goes to the store. A rating of 0
        // also goes to the text dialog.
        if(cantEstrellas<4){
            navegarOpinion(cantEstrellas);
        } else {
            navegarPlay();
        }

    }


    private AlertDialog.Builder generoPopUpOpinion (){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.titulopopuprating));
        alert.setCancelable(false);

        return alert;
    }

    /**
     * Both the Send button and the keyboard's Done key post the typed text with the star count and
     * mark "resena", and an empty text is posted too. Cancel does nothing beyond closing the
     * dialog.
     */
    private void tecladoMasAlert(AlertDialog.Builder alert, int estrellasQ){

        View alertLayout = getLayoutInflater().inflate(R.layout.opinion_layout,null);
        alert.setView(alertLayout);

        final EditText opinionET = alertLayout.findViewById(R.id.opinionET);

        alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });






        alert.setPositiveButton(getResources().getString(R.string.enviar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String mensaje = opinionET.getText().toString();

                    putSharedBoolean("resena", true);
                    new EnviarOpinion(mensaje, estrellasQ, getToken(), getResources().getString(R.string.app_name));

            }
        });

        // The dialog is created before the editor listener so that the Done handler can dismiss
        // it.
        final AlertDialog dialog = alert.create();


        opinionET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        opinionET.setRawInputType(InputType.TYPE_CLASS_TEXT);

        opinionET.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {


                // Pressing Done, the IME option set above, submits the same way as the Send button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try{


                        dialog.dismiss();

                        String mensaje = opinionET.getText().toString();

                        //evio al servidor
                        putSharedBoolean("resena", true);
                        // getToken returns an empty string when no "Token" preference is stored,
                        // and that empty value is what gets posted.
                        new EnviarOpinion(mensaje, estrellasQ, getToken(), getResources().getString(R.string.app_name));


                    } catch (Exception e) {

                    }
                }
                // Returning false leaves the editor's own handling of the action in place.
                return false;
            }
        });


        dialog.show();
    }


    /**
     * Shares a fixed piece of text through the system chooser, so the user can pick any app that
     * accepts plain text.
     */
    private void compartirRedes(){

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBodyText = "N\u00fameros Mayas";
        intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(intent, "Share with"));

    }

    private void navegarWeb(String web){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
    }







    //PREFERENCES


    private String getToken(){
        // Returns "" when the key is absent.
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("Token", "");
        return token;
    }

    /**
     * Writes the first-run defaults in one commit. commit writes synchronously, so the values are
     * in place before onCreate reads "veces" again.
     */
    private void putSharedPrefInicializa(){
        SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editoRecord = datos.edit();
        editoRecord.putBoolean ("firstTime", false);
        editoRecord.putInt ("creditos", 0);
        editoRecord.putInt ("veces", 1);
        editoRecord.putBoolean("resena", false);
        editoRecord.putBoolean("preguntar", false);
        editoRecord.commit();
    }

    private int getSharedInt(String key){
        // Absent keys read as 0. The first-run check in onCreate relies on this.
        int datos =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(key,0);
        return datos;
    }

    private String getSharedString(String key){
        // Returns "NO EXISTE" when the key is absent.
        String datos = PreferenceManager.getDefaultSharedPreferences(this).getString(key, "NO EXISTE");
        return datos;
    }

    private Boolean getSharedBoolean(String key){
        Boolean datos = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(key, false);
        return datos;
    }

    private void putSharedInt(String key, int valor){

        SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editoRecord = datos.edit();
        editoRecord.putInt (key, valor);
        editoRecord.commit();
    }

    private void putSharedString(String key, String valor){
        SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editoRecord = datos.edit();
        editoRecord.putString (key, valor);
        editoRecord.commit();
    }


    private void putSharedBoolean(String key, boolean valor){

        SharedPreferences datos = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editoRecord = datos.edit();
        editoRecord.putBoolean (key, valor);
        editoRecord.commit();

    }

    /**
     * True while the install time equals the last-update time, which means the app hasn't been
     * updated since it was installed. If the package lookup fails, the method reports false.
     */
    public static boolean isFirstInstall(Context context){
        boolean b = false;
        try
        {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            b = (firstInstallTime==lastUpdateTime);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    //FIN MANEJO DE SHARED

}
