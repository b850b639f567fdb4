/*
 * Sends a status update for one report to solicitudesAtendidas.php, with a two-option status
 * spinner, a required comment and a camera thumbnail. onCreate first reads the stored email from
 * the local servidores table. It then asks consultarServidor.php for the matching idServidor, and
 * the spinner is filled only once that reply arrives. The update button needs a non-empty comment
 * and posts server id, report id, status position, comment, citizen id and the photo as Base64
 * JPEG. A "registra" reply opens MainActivity. Camera and location permissions are checked on
 * start and again after any activity result with a request code other than 100.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestListener;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActualizarEstadoReporteActivity extends AppCompatActivity {
    private Button bttFoto,bttActualizar;
    private Spinner spnEstatus;
    private EditText edtComentarios;
    private TextView txtReporte;
    private ImageView imgFoto;
    /**
     * Order matters: the spinner reports a position, so "Pendiente" is sent as "0" and "Atendido"
     * as "1"; reordering or inserting entries changes the codes the server receives.
     */
    private String [] opcionesEstatus = {"Pendiente", "Atendido"};
    private Bitmap bitmap;
    /**
     * Email from the first local servidores row, filled by consultarRegistros and used as the
     * lookup key in consultarDatos; stays null when the table is empty.
     */
    private String correoSQL;
    /**
     * Set from the "idServidor" field of the consultarServidor.php reply and sent later as the
     * "servidor" form field.
     */
    private String idServidor;
    /**
     * Position of the chosen status as text; it stays null until consultarDatos has attached the
     * spinner listener after the server reply.
     */
    private String spnEstatusSeleccionado;
    private AdminSQLiteOpenHelper adminSQLiteOpenHelper;
    private  String idReporte,idCiudadano,estado;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_estado_reporte);
        // These keys match the extras put by InformeReporteActivity.intentActualizar.
        idCiudadano = getIntent().getStringExtra("idCiudadano");
        estado = getIntent().getStringExtra("status");
        idReporte= getIntent().getStringExtra("idReporte");
        txtReporte= findViewById(R.id.txtIdReporte);
        spnEstatus= findViewById(R.id.spnEstatus);
        edtComentarios= findViewById(R.id.edtComentarios);
        bttFoto= findViewById(R.id.bttTomarFoto);
        bttActualizar= findViewById(R.id.bttActualizarEstado);
        imgFoto= findViewById(R.id.imvFoto);
        SolicitarPermisos();

        // Must run before consultarDatos, because that call posts correoSQL; with the order
        // reversed the email sent would be null.
        consultarRegistros();

        bttFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TomarFoto();
                }catch (Exception e){
                    cargarDialogoRecomendacion();
                }

            }
        });
        bttActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty comment blocks the request and moves focus and the soft keyboard to the
                // comment box; no other field is checked before sending.
                if (edtComentarios.getText().toString().equals("")){
                    Toast.makeText(ActualizarEstadoReporteActivity.this,"Agrega un comentario",Toast.LENGTH_SHORT).show();
                    mostrarTeclado();
                }else{
                    cargarWebService();
                }
            }
        });
        consultarDatos();
    }

    private void consultarRegistros() {
        adminSQLiteOpenHelper=new AdminSQLiteOpenHelper(this);
        SQLiteDatabase BD= adminSQLiteOpenHelper.getWritableDatabase();
        // Only the first row is read. Index 4 is correo in the servidores column order
        // (idServidor, nombre, apePat, apeMat, correo, …).
        Cursor consulta=BD.rawQuery("SELECT * FROM servidores",null);
        if(consulta.moveToFirst()){
            correoSQL=consulta.getString(4);
            BD.close();
        }else{
            BD.close();
        }
        consulta.close();
    }

    private void consultarDatos() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("correo",correoSQL);
        // The reply arrives asynchronously through RequestManager. The report id and the spinner
        // adapter are set only inside onResponse, so both stay empty until the server answers.
        new RequestManager(ActualizarEstadoReporteActivity.this, Request.Method.POST, params, null, "servidor/consultarServidor.php", new RequestListener() {
            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError() {
                Toast.makeText(ActualizarEstadoReporteActivity.this, getText(R.string.msjErrorConexionServer), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // If the reply is not valid JSON, idServidor stays null but the rest of
                    // onResponse still runs, so the spinner is set up anyway.
                    idServidor = jsonObject.getString("idServidor");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("DATOS IMPORTANTES", "\nnombre: "+idServidor);
                txtReporte.setText(idReporte);
                spnEstatus.setAdapter(new ArrayAdapter<String>(ActualizarEstadoReporteActivity.this, R.layout.spinner_style, opcionesEstatus));

                spnEstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        //si hubo seleccion se guarda la posicion y se lleva al query
                        spnEstatusSeleccionado = String.valueOf(i);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });


    }

    private void SolicitarPermisos(){
        int camara= ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
        int localizacion=ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
        int localizacion2= ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
        // If any one of the three permissions is missing, the system request is made (only on API
        // 23 and up) and the explanatory dialog is shown.
        if(camara!= PackageManager.PERMISSION_GRANTED || localizacion!=PackageManager.PERMISSION_GRANTED || localizacion2!=PackageManager.PERMISSION_GRANTED){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},100);
            }
            cargarDialogoRecomendacion();
        }
    }
    private void cargarDialogoRecomendacion(){
        AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
        dialogo.setTitle("Permisos Desactivados");
        dialogo.setMessage("Debe aceptar los permisos para el correcto funcionamiento de la App");

        dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The positive button asks again only for the camera permission, using the same
                // request code 100.
                requestPermissions(new String[]{Manifest.permission.CAMERA},100);

            }
        });
        dialogo.show();

    }
    public void mostrarTeclado(){
        edtComentarios.requestFocus();
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtComentarios, InputMethodManager.SHOW_IMPLICIT);
    }

    //PROCESO PARA LLAMAR AL WEBSERVICE
    private void cargarWebService() {
        // The URL is built by plain concatenation, so the ip string resource has to end where
        // "servidor/..." can be appended directly.
        String ip=getString(R.string.ip);
        String url= ip+"servidor/solicitudesAtendidas.php?";
        Log.e("Url Registro",""+url);
        stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success is recognised only by the word "registra", with case and surrounding
                // whitespace ignored; any other body leaves the user here with no message.
                if(response.trim().equalsIgnoreCase("registra")){
                    Toast.makeText(ActualizarEstadoReporteActivity.this, "Actualizado con exito", Toast.LENGTH_SHORT).show();
                    Intent intent= new Intent(ActualizarEstadoReporteActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, network failures included, shows this photo reminder.
                Toast.makeText(ActualizarEstadoReporteActivity.this,"Debes de tomar una foto para continuar",Toast.LENGTH_SHORT).show();
                Log.e("ERROR", ""+error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String reporte=txtReporte.getText().toString();
                String comentarios=edtComentarios.getText().toString();
                String imagen=convertirImgString(bitmap);

                Map<String,String> parametros=new HashMap<>();
                parametros.put("servidor",idServidor);
                parametros.put("reporte",reporte);
                parametros.put("estatus",spnEstatusSeleccionado);
                parametros.put("comentarios",comentarios);
                parametros.put("ciudadano",idCiudadano);
                parametros.put("imagen",imagen);
                Log.e("Parametros",url+parametros);
                return parametros;

            }
        };
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
    }
    private String convertirImgString(Bitmap bitmap) {
        // The bitmap is encoded as JPEG at quality 100, then as Base64 with DEFAULT flags, which
        // adds line breaks; the result becomes the "imagen" form field.
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        //EL 100 ES LA CALIDAD DE LA IMAGEN, VA DE 1 A 100 SIENDO 100 LA MAYOR CALIDAD
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, array);

        byte[] imagenByte = array.toByteArray();
        return Base64.encodeToString(imagenByte, Base64.DEFAULT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 matches the camera intent in TomarFoto. With no output file given, the camera
        // returns a thumbnail bitmap under the "data" extra.
        if (requestCode == 100) {
            if (data != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
                imgFoto.setImageBitmap(bitmap);

            }
            // A cancelled capture gives null data, so any earlier photo is kept; the toast appears
            // only if no photo has been taken yet.
            if (bitmap == null) {
                Toast.makeText(this, "No se selecciono ninguna imagen", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other request code runs the permission check again.
            SolicitarPermisos();
        }
    }

    private void TomarFoto() {
        Intent captura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If launching the camera throws, the button's catch block shows the permissions dialog.
        startActivityForResult(captura, 100);

    }

}
