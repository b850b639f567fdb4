/*
 * Shows a filterable list of citizen reports from the server, but only after it confirms three
 * things: registered data exists on the device, a network is up and the account is validated.
 * onCreateView checks the local servidores table and starts a chain of calls: existeCorreo,
 * validacionCuenta, then verificarCambiosEnSpinner. That last step either rebuilds the category
 * spinner from SQLite or first downloads the categories through llenarSpiner and
 * llenarSpinnerSqlite. cargarSpinnerSqlite attaches listeners to both spinners, and each selection
 * stores the chosen category id or status in a field and calls cargarWebService, which rebuilds
 * the RecyclerView adapter. The version check writes cambiosNube and cambiosSqlite and the
 * category insert reads them, so the insert has to run after the check.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestListener;
import com.prinevex.visoratencionciudadanamxv005.webservice.RequestManager;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ListaReportesFragment extends Fragment {


    /**
     * Category entries behind spnTema; the spinner's position i is resolved with lista.get(i), so
     * this list and the spinner's adapter must stay in the same order.
     */
    private ArrayList<ModeloCategoria> lista;
    /**
     * Report rows shown by the RecyclerView; each query clears it and refills it from the server's
     * answer.
     */
    private List<ModeloListaReportes> atributosList;
    private RecyclerView rv;
    private Spinner spnTema, spnStatus;
    /**
     * The category-list version the server reports and the one stored in cambiosSpinner.
     * verificarCambiosEnSpinner sets both, and llenarSpinnerSqlite reads both when it writes the
     * new version.
     */
    private int cambiosNube, cambiosSqlite;
    /**
     * Category id sent as the cate parameter; it stays null until spnTema reports a selection.
     */
    private String tema;
    private AdminSQLiteOpenHelper adminSQLiteOpenHelper;
    private AsyncHttpClient cliente;
    private final int versionFiltro = 1;
    private JsonObjectRequest jsonObjectRequest;
    private RequestQueue request;
    private ImageView imgNoConexion, imgValidarReportar;
    private boolean coneInternet;
    private HashMap<String, String> _params = null;
    /**
     * Status filter sent with each query; it starts as the first option and is replaced by the
     * option text at whatever index is selected.
     */
    private String status = "Todos Los Reportes";
    private String[] spnOpcionesStatus = {"Todos Los Reportes", "Atendidos", "No Atendidos"};


    public ListaReportesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragment_lista_reportes, container, false);

        spnTema = vista.findViewById(R.id.spnTema);
        spnStatus = vista.findViewById(R.id.spnStatus);

        // The status spinner gets its fixed options here, but its listener is only attached later
        // in cargarSpinnerSqlite, after the categories have loaded.
        ArrayAdapter<String> adapterSpnStatus = new ArrayAdapter<String>(getContext(), R.layout.spinner_style, spnOpcionesStatus);
        spnStatus.setAdapter(adapterSpnStatus);

        imgNoConexion = vista.findViewById(R.id.imagenSinConexion);
        // INVISIBLE keeps the image's space in the layout, unlike the GONE used for the
        // account-validation image below.
        imgNoConexion.setVisibility(View.INVISIBLE);

        imgValidarReportar = vista.findViewById(R.id.validacionCuentaReportar);
        imgValidarReportar.setVisibility(View.GONE);

        atributosList = new ArrayList<>();
        lista = new ArrayList<ModeloCategoria>();
        cliente = new AsyncHttpClient();

        //Recycler view
        rv = vista.findViewById(R.id.idRecyclerImagen);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(true);

        atributosList.clear();

        // Shared Volley queue, used only by llenarSpiner; the other requests go through
        // RequestManager.
        request = VolleySingleton.getIntanciaVolley(getContext()).getRequestQueue();

        adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(getContext());
        SQLiteDatabase db = adminSQLiteOpenHelper.getWritableDatabase();
        Cursor c1 = db.rawQuery("SELECT * FROM servidores", null);
        // An empty servidores table means the user has not registered, so the registration
        // fragment replaces this one and goes on the back stack. checarConexionInternet still runs
        // afterwards; if online, existeCorreo then finds no correo row and sends nothing.
        if (!c1.moveToFirst()) {
            Toast.makeText(getContext(), "Debe registrar sus datos", Toast.LENGTH_SHORT).show();

            Fragment fragment = new RegistroDeDatosFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        c1.close();
        db.close();
        checarConexionInternet();

        return vista;
    }

    /**
     * Starts the account check with the first stored correo, but only when online; offline it
     * shows the no-connection image and a toast instead.
     */
    public void existeCorreo(boolean coneInternet) {
        if (coneInternet) {
            AdminSQLiteOpenHelper adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(getContext());
            SQLiteDatabase BD = adminSQLiteOpenHelper.getReadableDatabase();
            Cursor consulta = BD.rawQuery("SELECT correo FROM servidores", null);

            if (consulta.moveToFirst()) {
                String correo = consulta.getString(0);
                validacionCuenta(correo);
            }
            consulta.close();
            BD.close();
        } else {
            imgNoConexion.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), ("Verifique su conexión a internet"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the correo to the account-validity script. A statususer of 0 shows the validation
     * image, and when status is also 0 a toast asks the user to confirm the email. Any other
     * statususer moves on to the category version check. A reply that is not JSON, or that lacks
     * either key, is logged and ends the chain.
     */
    private void validacionCuenta(final String correo) {
        Log.d("PEDRO ", "correo  para el status : " + correo);
        HashMap<String, String> params = new HashMap<>();
        params.put("visor", "visor");
        params.put("correo", correo);
        // The method code 1 is the value of Volley's Request.Method.POST.
        new RequestManager(getContext(), 1, params, null, "servidor/vigenciaCuenta.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                Log.d("PEDRO ", "Aqui llego success");
                try {
                    JSONObject respuesta = new JSONObject(response);
                    int statusUser = respuesta.getInt("statususer");
                    int status = respuesta.getInt("status");

                    if (statusUser == 0) {
                        if (status == 0) {
                            Toast.makeText(getContext(), "Correo no validado, favor de revisar su bandeja de correo y validarlo", Toast.LENGTH_LONG).show();
                        }
                        imgValidarReportar.setVisibility(View.VISIBLE);
                    } else {
                        verificarCambiosEnSpinner();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    /**
     * Downloads all categories and passes the raw JSON array text to llenarSpinnerSqlite, with
     * spaces in the URL encoded as %20. The error listener is empty, so a failed request builds no
     * spinner and starts no report query.
     */
    private void llenarSpiner() {
        String urlServidor = getString(R.string.ip);
        String url = (urlServidor + "servidor/consultarCategorias.php").replaceAll(" ", "%20");
        Log.e("URL", "" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Pedro info", response);
                        llenarSpinnerSqlite(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return _params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Runs the same connectivity test as checarConexionInternetDos, but passes the result straight
     * to existeCorreo to start the loading chain.
     */
    private void checarConexionInternet() {
        boolean bandera = false;
        ConnectivityManager con = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = con.getActiveNetworkInfo();
        if ((ni != null) && (ni.isConnected())) {
            bandera = true;
        }
        existeCorreo(bandera);
    }


    /**
     * Returns true only when an active network exists and reports itself connected; the spinner
     * listeners call it before each query.
     */
    private boolean checarConexionInternetDos() {
        boolean bandera = false;
        ConnectivityManager con = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = con.getActiveNetworkInfo();
        if ((ni != null) && (ni.isConnected())) {
            bandera = true;
        }
        return bandera;
    }

    /**
     * Builds the category spinner from SQLite. The first entry is always a synthetic one with id
     * 15 and an all-categories label, followed by each stored row in query order. Setting the
     * adapter makes the spinner report its initial selection, which sets tema and starts the first
     * report query.
     */
    private void cargarSpinnerSqlite() {
        AdminSQLiteOpenHelper conn = new AdminSQLiteOpenHelper(getContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        ModeloCategoria cate = new ModeloCategoria();
        cate.setIdCategoria(15);
        cate.setCategoria("Todas Las Categorías");
        lista.add(cate);

        Cursor c = db.rawQuery("SELECT * FROM categorias", null);
        if (c != null) {
            // An empty table leaves only the first entry.
            while (c.moveToNext()) {
                cate = new ModeloCategoria();
                cate.setIdCategoria(c.getInt(c.getColumnIndex("idCategoria")));
                cate.setCategoria(c.getString(c.getColumnIndex("categoria")));
                lista.add(cate);
            }
            c.close();
            db.close();
            ArrayAdapter<ModeloCategoria> adapterCategorias = new ArrayAdapter<ModeloCategoria>(getContext(),
                    R.layout.spinner_style, lista);
            spnTema.setAdapter(adapterCategorias);
            // Each status selection stores the option text and queries again; offline it also
            // removes the category spinner's adapter and shows the no-connection image.
            spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    status = spnOpcionesStatus[i];
                    atributosList.clear();
                    coneInternet = checarConexionInternetDos();
                    if (coneInternet) {
                        cargarWebService();
                    } else {
                        spnTema.setAdapter(null);
                        imgNoConexion.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), ("Verifique su conexión a internet"), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Position i is looked up in lista, so selecting the first entry sends tema "15".
            spnTema.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ModeloCategoria categoria = lista.get(i);
                    tema = String.valueOf(categoria.getIdCategoria());
                    atributosList.clear();
                    coneInternet = checarConexionInternetDos();
                    if (coneInternet) {
                        cargarWebService();
                    } else {
                        spnTema.setAdapter(null);
                        imgNoConexion.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), ("Verifique su conexión a internet"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Inserts every downloaded category, stores the server's version and then rebuilds the
     * spinner. The old rows were already deleted by the version check, so no rows are duplicated.
     */
    private void llenarSpinnerSqlite(String response) {
        AdminSQLiteOpenHelper conn = new AdminSQLiteOpenHelper(getContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        try {
            // A body that is not a JSON array is logged and leaves both the version and the
            // spinner unchanged; if a later element fails, the rows inserted before it stay in the
            // table.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                int id = jsonArray.getJSONObject(i).getInt("idCategoria");
                String cat = jsonArray.getJSONObject(i).getString("categoria");
                String insertar = "INSERT INTO categorias(idCategoria, categoria) VALUES(?, ?)";
                db.execSQL(insertar, new Object[]{id, cat});
            }
            // The WHERE clause matches the version read in verificarCambiosEnSpinner, so the
            // stored version becomes the server's value only after every insert has succeeded.
            db.execSQL("UPDATE cambiosSpinner SET version =" + cambiosNube + " WHERE version = " + cambiosSqlite + ";");
            db.close();
            cargarSpinnerSqlite();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void verificarCambiosEnSpinner() {
        new RequestManager(getContext(), Request.Method.POST, null, null, "servidor/verificarCambiosSpinner.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                // control drives at most two passes. If cambiosSpinner is empty, the first pass
                // inserts a row and sets control to 1, so the loop repeats; the second pass finds
                // that row, sets control to 2 and exits. Example: on a fresh install with a server
                // version of 1, the row is seeded, the second pass reads 1, which equals 1, and
                // the spinner is built from the still-empty categories table.
                int control = 0;
                do {
                    cambiosNube = Integer.parseInt(response);
                    AdminSQLiteOpenHelper conn = new AdminSQLiteOpenHelper(getContext());
                    SQLiteDatabase db = conn.getWritableDatabase();
                    Cursor c = db.rawQuery("SELECT version FROM cambiosSpinner", null);
                    if (c != null) {
                        c.moveToFirst();
                        if (c.getCount() > 0) {
                            control = 2;

                            // If several rows exist, the last one read becomes cambiosSqlite.
                            do {
                                cambiosSqlite = c.getInt(c.getColumnIndex("version"));
                            } while (c.moveToNext());

                            if (cambiosSqlite == cambiosNube) {
                                cargarSpinnerSqlite();
                                Log.e("CAMBIOS TRUE", "TRUE");
                            } else {
                                // Example: local 1, server 3. The categories are wiped, and once
                                // llenarSpiner refills the table the stored version becomes 3; a
                                // failed download leaves 1, so the next check downloads again.
                                db.execSQL("DELETE FROM categorias");
                                Log.e("CAMBIOS ELSE", "ELSE");
                                llenarSpiner();
                            }
                        } else {
                            // Seeds the table with a row whose two values are both 1, so the next
                            // pass reads version 1.
                            String insertar = "INSERT INTO cambiosSpinner VALUES(" + 1 + "," + 1 + ")";
                            db.execSQL(insertar);
                            control = control + 1;
                        }
                    }
                    c.close();
                    db.close();
                } while (control <= 1);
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
     * Posts the current category id and status text, then rebuilds the RecyclerView from the
     * reply's usuario array. Each element's two image paths (attended and reported) are appended
     * to a fixed base address, with spaces encoded as %20. If usuario is missing the list comes
     * out empty. If any element lacks a field, control jumps to the catch, which dismisses the
     * dialog without setting an adapter, so the view keeps its previous rows.
     */
    private void cargarWebService() {
        Log.d("PEDRO", "VALORES POST PARA WEB SERVICE: CATEGORIA = " + tema + " STATUS = " + status);

        HashMap<String, String> params = new HashMap<>();
        params.put("cate", tema);
        params.put("status",status);

        // Each query has its own progress dialog, dismissed when that query answers.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Consultado Imagenes");
        dialog.show();
        new RequestManager(getContext(), Request.Method.POST, params, null, "servidor/consultarReportes.php", new RequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray json = jsonObj.optJSONArray("usuario");
                    // A later answer replaces the list, so a query still pending adds no duplicates.
                    atributosList.clear();
                    for (int i = 0; json != null && i < json.length(); i++) {

                        ModeloListaReportes modeloListaReportes = new ModeloListaReportes();
                        JSONObject jsonObject = json.getJSONObject(i);

                        modeloListaReportes.setIdReporte(jsonObject.getString("idReporte"));
                        String urlImg = jsonObject.getString("urlImagenAtendido");
                        String atendidoUrlImagen = "https://www.reportes.example/atencionCiudadana/principal/reportaBaches/" + urlImg;
                        atendidoUrlImagen = atendidoUrlImagen.replace(" ", "%20");
                        modeloListaReportes.setUrlImagenAtendida(atendidoUrlImagen);
                        modeloListaReportes.setDescripcion(jsonObject.getString("descripcion"));
                        String urlImgReporte = jsonObject.getString("url");
                        String reporteUrlImagen = "https://www.reportes.example/atencionCiudadana/principal/reportaBaches/" + urlImgReporte;
                        reporteUrlImagen = reporteUrlImagen.replace(" ", "%20");
                        modeloListaReportes.setUrl(reporteUrlImagen);
                        modeloListaReportes.setUbicacion(jsonObject.getString("ubicacion"));
                        modeloListaReportes.setFechaReporte(jsonObject.getString("fechaReporte"));
                        modeloListaReportes.setIdCiudadano(jsonObject.getString("idCiudadano"));
                        modeloListaReportes.setCategoria(jsonObject.getString("categoria"));
                        modeloListaReportes.setEstatus(jsonObject.getString("estatus"));
                        //Aqui se agregar el comentario del reporte
                        modeloListaReportes.setComentario(jsonObject.getString("comentarios"));
                        atributosList.add(modeloListaReportes);
                    }
                    dialog.dismiss();
                    // A new adapter is built each time instead of updating the old one, so the
                    // view shows exactly the list just filled.
                    ReportesAdapter adapter = new ReportesAdapter(atributosList, getActivity());
                    rv.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError() {
                atributosList.clear();
                Toast.makeText(getContext(), "No hay datos para mostrar", Toast.LENGTH_SHORT).show();
                System.out.println();
                dialog.dismiss();
            }

            @Override
            public void onTimeOut() {

            }
        });
    }
}
