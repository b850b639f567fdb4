/*
 * Shows a fixed three-entry menu in a vertical RecyclerView and routes each tap by the entry's
 * display name. The about and general-information entries start their own activities. The
 * close-session entry empties the local servidores table and then returns to MainActivity. Whether
 * a session exists is decided once, while the view is built, by checking servidores for any row,
 * and cerrarSesion reads that stored flag to choose its message.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MenuFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Holds the entries in display order. Click positions index straight into it, so it must stay
     * unchanged once the adapter is built.
     */
    private ArrayList<ModeloMenu> listaMenu;
    private Intent intent;


    private AdminSQLiteOpenHelper conn;
    private SQLiteDatabase DB;
    private boolean sesion;
    private String opcion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        listaMenu = new ArrayList<>();

        recyclerView = view.findViewById(R.id.rcvOpciones);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The list is filled before the adapter is created, so the adapter starts with all three
        // entries. The session check also runs here, before any click can reach cerrarSesion.
        llenarListaMenu();
        verificarSesionActiva();
        final MenuAdapter adapter = new MenuAdapter(listaMenu);
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped row's adapter position picks the entry. Its name is compared with the
                // same literals used in llenarListaMenu, so renaming an entry there without
                // changing these comparisons leaves its tap doing nothing.
                opcion = listaMenu.get(recyclerView.getChildAdapterPosition(v)).getNombre();


                if (opcion.equals("Acerca")) {

                    acercaDe();

                } else if (opcion.equals("Informacion")) {

                    informacion();

                } else if (opcion.equals("Cerrar Sesión")) {

                    cerrarSesion();

                }

            }
        });


        return view;
    }



    private void acercaDe() {

        Intent intentAcercaDe = new Intent(getContext(), AcercaDeActivity.class);
        startActivity(intentAcercaDe);

    }

    private void informacion() {
        Intent intentInformacion = new Intent(getContext(), InformacionGeneralActivity.class);
        startActivity(intentInformacion);

    }

    /**
     * Sets sesion to true when servidores holds at least one row and to false when it is empty. No
     * column value is read.
     */
    private void verificarSesionActiva() {

        conn = new AdminSQLiteOpenHelper(getContext());
        DB = conn.getWritableDatabase();
        Cursor consulta = DB.rawQuery("SELECT * FROM servidores", null);

        if (consulta.moveToFirst()) {
            sesion = true;
            DB.close();
        } else {
            sesion = false;
            DB.close();
        }
        consulta.close();
    }


    private void cerrarSesion() {

        if (sesion == true) {

            conn = new AdminSQLiteOpenHelper(getContext());
            DB = conn.getWritableDatabase();
            // Removes every row, leaving the table in the state verificarSesionActiva reads as no
            // session.
            DB.execSQL("DELETE FROM 'servidores'");
            DB.close();
            Toast.makeText(getContext(), "Sesión cerrada", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "No has iniciado sesión", Toast.LENGTH_SHORT).show();
        }

        // Runs in both branches, so a close-session tap always ends in MainActivity after its
        // message.
        intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);

    }

    private void llenarListaMenu() {

        listaMenu.add(new ModeloMenu("Acerca", R.drawable.acera));
        listaMenu.add(new ModeloMenu("Informacion", R.drawable.informacion));
        listaMenu.add(new ModeloMenu("Cerrar Sesión", R.drawable.ic_baseline_close_24));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
