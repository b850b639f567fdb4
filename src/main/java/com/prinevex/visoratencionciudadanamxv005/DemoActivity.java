/*
 * Splash screen that checks an account licence before entering the app. If the local servidores
 * table holds an email, it is posted to vigenciaCuenta.php and the returned fechaLicencia is
 * compared with today's date. An expired account gets a toast and the activity closes. Otherwise,
 * and whenever no email is stored, a five-second countdown fills the progress bar and then opens
 * MainActivity.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestListener;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends AppCompatActivity {
    //tiempo que aparecerá el splash
    public final static int milisegundos=5000;
    /**
     * Used only by max_progreso, which gives a bar maximum of 5 − 2 = 3.
     */
    public final static int segundos=5;
    private final SimpleDateFormat sdfWatchTime = new SimpleDateFormat("yyyy-MM-dd");
    private ProgressBar progreso;
    private String strFecha;
    private SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
    private Date date1 = null;
    private Date fechaExp = null;
    /**
     * Initial text that the server's fechaLicencia replaces before any comparison is made.
     */
    private String fechaExpe = "2023-02-28";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setContentView(R.layout.activity_demo);
        progreso=findViewById(R.id.progreso);
        progreso.setMax(max_progreso());

        existeRegistroCidadano();

    }

    private void existeRegistroCidadano(){
        AdminSQLiteOpenHelper adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(DemoActivity.this);
        SQLiteDatabase BD= adminSQLiteOpenHelper.getWritableDatabase();
        // Only the first stored email is checked. With no row, the licence check is skipped and
        // the countdown starts at once.
        Cursor consulta=BD.rawQuery("SELECT correo FROM servidores",null);
        if(consulta.moveToFirst()){
            String consulta2 = consulta.getString(0);
            Log.d("DEV lOGIN", "CONSULTA DE BD MOVIL = "+consulta2);

            fechaLicencia(consulta2);
            BD.close();
        }else{
            empezaranimacion();
            BD.close();
        }

    }

    private void fechaLicencia(String correo){
        //**************INICIO CONSUMO DE WEB SERVICES***************
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("visor","visor");
        params.put("correo",correo);

        // Posts a fixed "visor" marker together with the email. The timeout and error callbacks
        // are empty, so on those paths the countdown never starts and the activity stays open.
        new RequestManager(DemoActivity.this, Request.Method.POST, params, null, "servidor/vigenciaCuenta.php", new RequestListener() {
            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onResponse(String response) {
                Log.d("DEV", "aqui llego success");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    fechaExpe = jsonObject.getString("fechaLicencia");
                    strFecha = sdfWatchTime.format(new Date());
                    try {

                        // Both dates are parsed with the same day-only pattern; today is formatted
                        // and parsed again so its time of day is dropped before the comparison.
                        fechaExp = formatoDelTexto.parse(fechaExpe);
                        date1 = formatoDelTexto.parse(strFecha);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int compa = date1.compareTo(fechaExp);
                    Log.e("Vistaaaaaaaaa     ", String.valueOf(date1)+ "    " + String.valueOf(fechaExp) );
                    // compa ≥ 0 means today is on or after the expiry day, so the app already
                    // closes on the expiry day itself (compa = 0). The literal "0000-00-00"
                    // exempts an account from this check.
                    if (!fechaExpe.equals("0000-00-00") && (compa > 0 || compa == 0)) {
                        Toast.makeText(getApplicationContext(), "Aplicación Inactiva", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        empezaranimacion();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //**************FIN CONSUMO DE WEB SERVICES***************
    }

    public void empezaranimacion(){
        // 5000 ms countdown with a tick every 1000 ms. MainActivity opens from onFinish, and
        // finish() removes the splash from the back stack.
        new CountDownTimer(milisegundos, 1000) {
            public void onTick(long value_milis) {
                progreso.setProgress(establecer_progreso(value_milis));
            }
            public void onFinish() {
                Intent nuevoForm = new Intent(DemoActivity.this, MainActivity.class);
                startActivity(nuevoForm);
                finish();
            }
        }.start();
    }

    public int establecer_progreso(long miliseconds){
        // Elapsed whole seconds. With 4000 ms left it gives (5000 − 4000) / 1000 = 1; with 1000 ms
        // left it gives 4, which is above the bar's maximum of 3, so the bar is shown full.
        return (int) ((milisegundos - miliseconds) / 1000);
    }

    public int max_progreso(){
        return segundos-2;
    }
}
