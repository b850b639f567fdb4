/*
 * Handles an account through a remote service: logging in, registering, and updating phone and
 * area, while mirroring the account in the local servidores table. onCreateView binds the views in
 * cargarDatos, then consultarRegistros reads the first local row into the *SQL fields, shows the
 * saved-data panel and requests the cloud id. Registration (validarDatos) and update
 * (validarDatosActualizar) both fill the shared fields nombre to area and call guardarDatos, whose
 * reply goes to respuestaRegistro. A successful login or registration writes the local row with id
 * "1" and replaces this fragment with ListaReportesFragment. Panels inside one layout are switched
 * by changing their visibility.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestListener;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestManager;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroDeDatosFragment extends Fragment {

    //RequestQueue object.
    RequestQueue requestQueue;
    /**
     * Inflated view kept so cargarDatos can look up every widget. It is assigned before
     * cargarDatos runs.
     */
    View root;

    /**
     * Server-side id for the saved account. It stays empty until consultarServidorNube's reply
     * arrives, and guardarDatos sends whatever value it holds at that moment.
     */
    private String idServidorNube = "";
    /**
     * Copy of the first local servidores row, columns 0 to 6, set by consultarRegistros. The
     * display and update panels are refilled from these fields rather than by querying again.
     */
    private String idServidorSQL, nombreSQL, apePatSQL, apeMatSQL, correoSQL, telefonoSQL, areaSQL;

    /**
     * Created in consultarRegistros. iniciarSesion and respuestaRegistro use it, so that call has
     * to come first.
     */
    AdminSQLiteOpenHelper adminSQLiteOpenHelper;


    /**
     * Values shared across methods: a validator fills them, guardarDatos sends them, and
     * respuestaRegistro stores the same values locally when the service accepts. idAndroid is set
     * in cargarDatos.
     */
    private String nombre = "", apePat = "", apeMat = "", correo = "", tel = "", area = "", idAndroid, passRegis = "";

    private EditText edtNombre, edtApePat, edtApeMat, edtCorreo, edtPassRegis, edtTel, edtArea;

    private ImageView imgSinInternet;
    private ProgressDialog progressDialog;
    private TextView txtServidor, txtResultado;
    private Button bttGuardar, bttCancelar, bttCancelarA, bttActualizarA;
    private ScrollView scrDatos;
    private LinearLayout lnrBotonesR, lnrBotonesA;

    private AsyncHttpClient cliente;

    private ScrollView scrDatosG;
    private LinearLayout lnlDatos;
    private TextView txtIdServidor, txtNombre, txtApePat, txtApeMat, txtCorreo, txtTelefono, txtArea;
    private EditText edtCorreoTel, edtPassIni;
    private Button bttActualizar, btnIniSec;
    private TextView txtCrearCuenta;
    private ScrollView scrIniSesion;

    private LinearLayout lnlDatosA;
    private TextView txtServidorA;
    private TextView edtNombreA;
    private TextView edtApePatA;
    private TextView edtApeMatA;
    private TextView edtCorreoA;
    private EditText edtTelA;
    private EditText edtAreaA;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_registro_de_datos, container, false);
        // Every widget must be found here before consultarRegistros changes panel visibility and
        // before the listeners below are attached.
        cargarDatos();

        consultarRegistros();


        btnIniSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iniciarSesion();

            }
        });

        txtCrearCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the login panel for the registration form within the same layout.
                scrIniSesion.setVisibility(View.GONE);
                scrDatos.setVisibility(View.VISIBLE);
            }
        });

        bttGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    validarDatos();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });


        bttCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling registration clears the form and still moves on to the reports list.
                limpiarCampos();
                fragmentoReportes();
            }
        });


        bttActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, shows the form scroll view with its registration block and buttons
                // swapped for the update block and buttons, then copies the cached row into it.
                // When offline, the data panel is hidden and the no-connection image is shown
                // instead.
                if (checarConexionInternet()) {

                    scrDatosG.setVisibility(View.GONE);
                    lnrBotonesR.setVisibility(View.GONE);
                    scrDatos.setVisibility(View.VISIBLE);
                    lnlDatos.setVisibility(View.GONE);
                    lnlDatosA.setVisibility(View.VISIBLE);
                    lnrBotonesA.setVisibility(View.VISIBLE);
                    llenarDatosActualizar();

                } else {

                    scrDatosG.setVisibility(View.GONE);
                    imgSinInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Verifique su conexión a internet", Toast.LENGTH_SHORT).show();

                }
            }
        });

        bttCancelarA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scrDatos.setVisibility(View.GONE);
                scrDatosG.setVisibility(View.VISIBLE);

                // Refills the read-only panel from the cached row. Anything typed in the update
                // form is not carried over.
                llenarConRegistros();

            }
        });


        bttActualizarA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checarConexionInternet()) {
                    try {
                        validarDatosActualizar();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    imgSinInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Verifique su conexión a internet", Toast.LENGTH_SHORT).show();

                }
            }
        });

        return root;
    }

    /**
     * Posts the typed email or phone, the password and the device id to the login endpoint. The
     * service's mensaje is shown whatever codigo it returns. Only codigo 1 reads the account
     * fields, stores them locally under id "1" and opens the reports list. A reply missing any of
     * these keys ends in the JSONException catch with nothing saved.
     */
    private void iniciarSesion() {


        String correo = edtCorreoTel.getText().toString();
        String contraseña = edtPassIni.getText().toString();
        HashMap<String, String> _params = new HashMap<>();

        _params.put("correotel", correo);
        _params.put("password", contraseña);
        _params.put("visor","visor");
        _params.put("idAndroid",idAndroid);
        new RequestManager(getContext(), Request.Method.POST, _params, null, "servidor/iniciarSesion.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String mensaje = object.getString("mensaje");
                    int codigo = object.getInt("codigo");

                    Toast.makeText(getContext(), mensaje, Toast.LENGTH_SHORT).show();

                    if (codigo == 1) {
                        String nombre = object.getString("nombre");
                        String apePat = object.getString("apePat");
                        String apeMat = object.getString("apeMat");
                        String correo = object.getString("correo");
                        String telefono = object.getString("telefono");
                        String area = object.getString("area");

                        adminSQLiteOpenHelper.agregarServidor("1", nombre, apePat, apeMat, correo, telefono, area);
                        fragmentoReportes();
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

    /**
     * Replaces whatever fills fragmentContainer with a new reports list and records the change on
     * the back stack, so Back returns to this fragment. The fragment must be attached, because
     * getActivity() supplies the manager.
     */
    private void fragmentoReportes() {
        Fragment fragment = new ListaReportesFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction
                .addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Only phone and area are checked. guardarDatos also sends the saved name, surnames and email;
     * the password is not kept locally, so it goes as it stands from the last validarDatos call,
     * an empty string by default. The local row is updated through editarServidor once the server
     * accepts.
     */
    private void validarDatosActualizar() throws UnsupportedEncodingException {

        if (edtAreaA.getText().toString().equals("")) {
            edtAreaA.setError("Dato Obligatorio");
        } else if (edtTelA.getText().toString().equals(""))

        {
            edtTelA.setError("Dato Obligatorio");

        } else if (!edtTelA.getText().toString().equals(""))

        {
            tel = edtTelA.getText().toString();
            area = edtAreaA.getText().toString();
            nombre = nombreSQL;
            apePat = apePatSQL;
            apeMat = apeMatSQL;
            correo = correoSQL;
            guardarDatos();

        }

    }

    /**
     * Copies the cached row into the update panel. Name, surnames and email are TextViews here, so
     * only phone and area can be edited.
     */
    private void llenarDatosActualizar() {
        txtServidorA.setText(idServidorSQL);
        edtNombreA.setText(nombreSQL);
        edtApePatA.setText(apePatSQL);
        edtApeMatA.setText(apeMatSQL);
        edtCorreoA.setText(correoSQL);
        edtTelA.setText(telefonoSQL);
        edtAreaA.setText(areaSQL);
    }


    private void llenarConRegistros() {
        txtIdServidor.setText(idServidorSQL);
        txtNombre.setText(nombreSQL);
        txtApePat.setText(apePatSQL);
        txtApeMat.setText(apeMatSQL);
        txtCorreo.setText(correoSQL);
        txtTelefono.setText(telefonoSQL);
        txtArea.setText(areaSQL);
    }

    private boolean validarEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pa = Pattern.compile(emailPattern);
        Matcher ma = pa.matcher(email);
        return ma.matches();
    }

    /**
     * Reads all seven inputs into the shared fields, then checks them in a fixed order and marks
     * only the first failure: name, first surname, email present, email format, password, phone.
     * Second surname and area may be empty. For example, a valid email with both password and
     * phone empty flags only edtPassRegis.
     */
    private void validarDatos() throws UnsupportedEncodingException {

        nombre = edtNombre.getText().toString();
        apePat = edtApePat.getText().toString();
        apeMat = edtApeMat.getText().toString();
        correo = edtCorreo.getText().toString();
        passRegis = edtPassRegis.getText().toString();
        tel = edtTel.getText().toString();
        area = edtArea.getText().toString();


        if (nombre.equals("")) {
            edtNombre.setError("Dato Obligatorio");
        } else if (apePat.equals("")) {
            edtApePat.setError("Dato Obligatorio");
        } else if (correo.equals("")) {
            edtCorreo.setError("Dato Obligatorio");
        } else if (validarEmail(correo) == false) {
            // A malformed address gets the same message as an empty one.
            edtCorreo.setError("Dato Obligatorio");
        } else if (passRegis.equals("")) {
            edtPassRegis.setError("Dato Obligatorio");
        } else if (tel.equals("")) {
            edtTel.setError("Dato Obligatorio");
        } else if (!edtNombre.getText().toString().equals("") && !edtApePat.getText().toString().equals("") && !correo.equals("") && !passRegis.equals("") && !tel.equals("")) {

            // The dialog stays up until respuestaRegistro dismisses it, although touching outside
            // it closes it early.
            progressDialog.setTitle("Guardando...");
            progressDialog.setMessage("Espere mientras se registran sus datos...");
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();


            // The row is saved locally by respuestaRegistro, once the server returns success with
            // id 1.
            guardarDatos();
        }
    }

    /**
     * Sends the shared fields, the cloud id and the device id in one POST, used by both
     * registration and update. The reply is handed to respuestaRegistro, while a connection error
     * only shows a toast.
     */
    private void guardarDatos() {
        HashMap<String, String> params = new HashMap<>();
        params.put("idServidor", idServidorNube);
        params.put("idAndroid", idAndroid);
        params.put("nombre", nombre);
        params.put("apePat", apePat);
        params.put("apeMat", apeMat);
        params.put("email", correo);
        params.put("password", passRegis);
        params.put("telefono", tel);
        params.put("area", area);

        Log.d("PRUEBA", "IDSERVIDORPUBLICO al Guardar datos=" + idServidorNube);
        //poner el metodo y la url del servidor que sea correspondiente
        new RequestManager(getContext(), Request.Method.POST, params, null, "servidor/confirmarEmailServidor.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                Log.d("PRUEBA", "GUARDAR DATOS  aqui llego succes");
                respuestaRegistro(response);
            }

            @Override
            public void onError() {
                Toast.makeText(getContext(), getString(R.string.msjErrorConexionServer), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTimeOut() {

            }
        });
    }


    private void respuestaRegistro(String respuesta) {
        try {

            // Both "success" and "validar" are read before the dialog is dismissed. If either key
            // is missing, the exception skips the dismiss. When success is true, id 1 saves the
            // account locally and opens the reports list, and any other id clears the local table.
            // When it is false, validar 1 means the update was accepted and is saved locally.
            JSONObject ja = new JSONObject(respuesta);
            Boolean success = ja.getBoolean("success");
            int validar = ja.getInt("validar");
            progressDialog.dismiss();
            if (success) {

                String mensaje = ja.getString("mensaje");
                int codigo = ja.getInt("id");
                Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
                if (codigo == 1) {
                    // Stores the values validarDatos collected, not values echoed back by the
                    // service.
                    adminSQLiteOpenHelper.agregarServidor("1", nombre, apePat, apeMat, correo, tel, area);
                    fragmentoReportes();

                } else {
                    // With a non-1 id the table ends up empty, which consultarRegistros later
                    // treats as no saved account.
                    SQLiteDatabase db = adminSQLiteOpenHelper.getWritableDatabase();
                    db.execSQL("DELETE FROM 'servidores'");
                    db.close();
                }


            } else {
                if (validar == 1) {
                    // Only phone and area change, and the row is found by idServidorSQL, which
                    // consultarRegistros set.
                    adminSQLiteOpenHelper.editarServidor(idServidorSQL, tel, area);
                    Toast.makeText(getContext(), "Datos Actualizados", Toast.LENGTH_SHORT).show();
                    fragmentoReportes();

                } else {
                    Toast.makeText(getContext(), "Error al registrar", Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads only the first row. With a row, the saved-data panel replaces the form, the cache
     * fields are set, the cloud id is requested and the read-only views are filled. With no row,
     * the layout keeps its default panel visibility.
     */
    private void consultarRegistros() {

        SQLiteDatabase BD;

        adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(getContext());
        BD = adminSQLiteOpenHelper.getWritableDatabase();
        Cursor consulta = BD.rawQuery("SELECT * FROM servidores", null);

        if (consulta.moveToFirst()) {

            scrDatos.setVisibility(View.GONE);
            scrDatosG.setVisibility(View.VISIBLE);


            // These indexes depend on the servidores column order matching the field order here.
            idServidorSQL = consulta.getString(0);
            nombreSQL = consulta.getString(1);
            apePatSQL = consulta.getString(2);
            apeMatSQL = consulta.getString(3);
            correoSQL = consulta.getString(4);
            telefonoSQL = consulta.getString(5);
            areaSQL = consulta.getString(6);

            // Returns at once, and idServidorNube is set later when the reply arrives.
            consultarServidorNube();

            llenarConRegistros();

            BD.close();
        } else {
            BD.close();
        }
        consulta.close();
    }

    /**
     * Looks up the service's record by the saved email. A reply containing idServidor replaces
     * idServidorNube, and a reply without it leaves the previous value in place.
     */
    private void consultarServidorNube() {

        HashMap<String, String> params = new HashMap<>();

        params.put("correo", correoSQL);

        //poner el metodo y la url del servidor que sea correspondiente
        new RequestManager(getContext(), Request.Method.POST, params, null, "servidor/consultarServidor.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                Log.d("PRUEBA", "CONSULTAR SERVIDOR PUBLICO  aqui llego succes");

                try {
                    JSONObject jsonObject = new JSONObject(response);


                    idServidorNube = jsonObject.getString("idServidor");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("DATOS IMPORTANTES", "\n" +
                        "nombre: " + idServidorNube);
            }

            @Override
            public void onError() {
                Toast.makeText(getContext(), getString(R.string.msjErrorConexionServer), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onTimeOut() {

            }
        });
    }

    private void cargarDatos() {
        progressDialog = new ProgressDialog(getContext());
        // ANDROID_ID identifies this device in the login and registration requests.
        idAndroid = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        imgSinInternet = root.findViewById(R.id.imagenSinConexion);
        // Starts hidden and is shown by the update buttons when there is no connection.
        imgSinInternet.setVisibility(View.GONE);
        scrDatos = root.findViewById(R.id.scrDatos);

        txtServidor = root.findViewById(R.id.txtServidor);
        edtNombre = root.findViewById(R.id.edtNombre);
        edtApePat = root.findViewById(R.id.edtApePat);
        edtApeMat = root.findViewById(R.id.edtApeMat);
        edtCorreo = root.findViewById(R.id.edtCorrEle);
        edtPassRegis = root.findViewById(R.id.edtPassRegis);
        edtTel = root.findViewById(R.id.edtTel);
        edtArea = root.findViewById(R.id.edtArea);


        txtResultado = root.findViewById(R.id.txtRegistro);

        bttCancelar = root.findViewById(R.id.bttCancelar);
        bttGuardar = root.findViewById(R.id.bttGuardar);

        lnrBotonesR = root.findViewById(R.id.lnrBotonesR);
        lnrBotonesA = root.findViewById(R.id.lnrBotonesA);
        bttCancelarA = root.findViewById(R.id.bttCancelarA);
        bttActualizarA = root.findViewById(R.id.bttActualizarA);

        cliente = new AsyncHttpClient();
        scrDatosG = root.findViewById(R.id.scrDatosG);
        txtIdServidor = root.findViewById(R.id.txtIdServidorG);
        txtNombre = root.findViewById(R.id.txtNombreG);
        txtApePat = root.findViewById(R.id.txtApePatG);
        txtApeMat = root.findViewById(R.id.txtApeMatG);
        txtCorreo = root.findViewById(R.id.txtCorrEleG);
        txtTelefono = root.findViewById(R.id.txtTelG);
        txtArea = root.findViewById(R.id.txtAreaG);

        bttActualizar = root.findViewById(R.id.bttActualizarG);

        scrIniSesion = root.findViewById(R.id.scrIniciarSecion);
        btnIniSec = root.findViewById(R.id.btnIniSesion);
        txtCrearCuenta = root.findViewById(R.id.txtCrearCuenta);
        edtCorreoTel = root.findViewById(R.id.edtTelCorreo);
        edtPassIni = root.findViewById(R.id.edtPassIni);

        lnlDatos = root.findViewById(R.id.lnlDatos);
        lnlDatosA = root.findViewById(R.id.lnlDatosA);


        txtServidorA = root.findViewById(R.id.txtServidorA);
        edtNombreA = root.findViewById(R.id.edtNombreA);
        edtApePatA = root.findViewById(R.id.edtApePatA);
        edtApeMatA = root.findViewById(R.id.edtApeMatA);
        edtCorreoA = root.findViewById(R.id.edtCorrEleA);
        edtTelA = root.findViewById(R.id.edtTelA);
        edtAreaA = root.findViewById(R.id.edtAreaA);
    }


    /**
     * Clears only the registration form, leaving the login fields and the update panel as they
     * are.
     */
    private void limpiarCampos() {

        edtNombre.setText("");
        edtApePat.setText("");
        edtApeMat.setText("");
        edtCorreo.setText("");
        edtPassRegis.setText("");
        edtTel.setText("");
        edtArea.setText("");

    }

    /**
     * Returns true only when an active network exists and reports itself as connected. A null
     * NetworkInfo means there is no active network.
     */
    private boolean checarConexionInternet() {
        boolean bandera = true;

        ConnectivityManager con = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = con.getActiveNetworkInfo();
        // Si no hay interfaces de red activadas
        if (networkInfo == null || !networkInfo.isConnected()) {
            bandera = false;
        }
        return bandera;
    }

}
