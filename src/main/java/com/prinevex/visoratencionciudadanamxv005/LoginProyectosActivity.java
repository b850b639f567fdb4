/*
 * Acts as a splash screen that decides whether the app may open. It reads the first registered
 * correo from SQLite; without one it runs the five-second progress animation at once. With one, it
 * asks the server for the account's licence date and animates only if that date is still ahead of
 * today or is the all-zero placeholder. When the animation ends it opens DemoActivity and finishes
 * itself; an expired licence shows a toast and finishes without navigating.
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

import com.prinevex.visoratencionciudadanamxv005.webservice.RequestListener;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProyectosActivity extends AppCompatActivity {

    public static final int segundos = 5;          // duracion en segundos
    public static final int milisegundos = segundos * 1000;   // duracion en milisegundos
    private ProgressBar progreso;
    private String strFecha;
    /**
     * Both formats use the same pattern, so today's date is formatted and then parsed again, which
     * drops the time of day before comparing.
     */
    private final SimpleDateFormat sdfWatchTime = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
    private Date date1 = null;
    private Date fechaExp = null;
    /**
     * Initial licence value; the server's fechaLicencia overwrites it before any comparison.
     */
    private String fechaExpe = "2029-12-31";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setContentView(R.layout.activity_login_proyectos);

        progreso = findViewById(R.id.progreso);
        // The bar's maximum of 3 is smaller than the 5 seconds the timer counts, so the bar is
        // full before the countdown ends.
        progreso.setMax(max_progreso());

        existeRegistroCidadano();

    }

    /**
     * The stored correo decides the path: with a row, the animation waits for the licence answer;
     * with none, it starts immediately.
     */
    private void existeRegistroCidadano(){
        AdminSQLiteOpenHelper adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(this);
        SQLiteDatabase BD = adminSQLiteOpenHelper.getWritableDatabase();
        Cursor consulta = BD.rawQuery("SELECT correo FROM servidores", null);
        if (consulta.moveToFirst()) {
            String correo = consulta.getString(0);
            Log.d("PEDRO lOGIN","CONSULTA DE BD MOVIL = "+correo);

            fechaLicencia(correo);
            BD.close();
        }else{
           empezaranimacion();
            BD.close();
        }
    }
    private void fechaLicencia(final String correo){
        HashMap<String, String> params = new HashMap<>();
        params.put("visor", "visor");
        params.put("correo", correo);
        new RequestManager(this, 1, params, null, "servidor/vigenciaCuenta.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                Log.d("PEDRO", "aqui llego success");
                try {
                    JSONObject object = new JSONObject(response);
                    fechaExpe = object.getString("fechaLicencia");
                    strFecha = sdfWatchTime.format(new Date());

                    try {
                        fechaExp = formatoDelTexto.parse(fechaExpe);
                        date1 = formatoDelTexto.parse(strFecha);

                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    // compa is negative only when today is before the expiry date; a date equal to
                    // or after it closes the app. The placeholder check runs first, so that value
                    // opens the app whatever compa is.
                    int compa = date1.compareTo(fechaExp);
                    Log.e("Vistaaaaaaaaa     ", date1 + "    " + fechaExp);
                    if (fechaExpe.equals("0000-00-00")) {
                        empezaranimacion();
                    } else if (compa > 0 || compa == 0) {
                        Toast.makeText(getApplicationContext(), "Aplicación Inactiva", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        empezaranimacion();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onTimeOut() {

            }
        });
    }


    public void empezaranimacion() {
        // Ticks once per second for five seconds; onFinish finishes this activity after starting
        // DemoActivity, so Back does not return to the splash.
        new CountDownTimer(milisegundos, 1000) {

            public void onTick(long millisUntilFinished) {
                progreso.setProgress(establecer_progreso(millisUntilFinished));
            }

            public void onFinish() {
                Intent nuevoForm = new Intent(LoginProyectosActivity.this,DemoActivity.class);
                startActivity(nuevoForm);
                finish();
            }
        }.start();
    }

    /**
     * Turns the remaining time into elapsed whole seconds. For example, 3500 ms left gives (5000 -
     * 3500) / 1000 = 1; at 1000 ms left it gives 4, which the ProgressBar caps at its maximum of
     * 3.
     */
    public int establecer_progreso(long miliseconds) {
        return (int) ((milisegundos - miliseconds) / 1000);
    }

    // retorna la cantidad maxima del progreso
    public int max_progreso() {
        return 3;
    }

}
