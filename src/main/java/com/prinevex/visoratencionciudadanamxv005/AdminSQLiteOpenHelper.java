package com.prinevex.visoratencionciudadanamxv005;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store holding the signed-in server user, the categories and a spinner version counter.
 */
public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

    //NOMBRE Y VERSION DE LA BASE DE DATOS LOCAL
    private static final String NOMBRE_BD= "servidores";
    /**
     * Raising this runs onUpgrade on existing installs.
     */
    public static final  int VERSION_BD = 2;

    //TABLAS PARA LA BASE DE DATOS LOCAL
    public static final String TablaServidores = "CREATE TABLE servidores(idServidor text PRIMARY KEY, nombre text not null, apePat text not null,apeMat text not null, correo text not null, telefono text not null, area text)";
    public static final String TablaCategorias = "CREATE TABLE categorias(idCategoria Integer PRIMARY KEY, categoria text not null)";
    public static final String TablaControlCambios = "CREATE TABLE cambiosSpinner(id Integer PRIMARY KEY, version Integer not null)";

    /**
     * Seeds the single control row with id 1 and version 1.
     */
    public static final String InsertControlCambios = "INSERT INTO cambiosSpinner VALUES(1,1)";


    public AdminSQLiteOpenHelper(Context context) {
        super(context,NOMBRE_BD, null,VERSION_BD);
    }

    @Override
    public void onCreate(SQLiteDatabase BD) {
        //PARA CREAR LA TABLA
        BD.execSQL(TablaServidores);
        BD.execSQL(TablaCategorias);
        BD.execSQL(TablaControlCambios);
        BD.execSQL(InsertControlCambios);

    }

    @Override
    public void onUpgrade(SQLiteDatabase BD, int oldVersion, int newVersion) {
        //PARA ACTUALIZAR LAS TABLAS ELIMINANDO LA ANTERIOR
        BD.execSQL("DROP TABLE IF EXISTS servidores");
        BD.execSQL(TablaServidores);
    }

    //MÉTODO PARA AGREGAR UN SERVIDOR
    public void agregarServidor(String idServidor,String nombre,String apePat,String apeMat,String correo,String telefono,String area){
        //USAMOS LA BD YA CON PERMISO DE ESCRITURA
        SQLiteDatabase bd=this.getWritableDatabase();
        if(bd!=null){
            // idServidor is the primary key, so a repeated id makes execSQL throw. String.valueOf
            // turns a null argument into the text "null", which passes the not null columns.
            bd.execSQL("INSERT INTO servidores VALUES(?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(idServidor),String.valueOf(nombre),String.valueOf(apePat),String.valueOf(apeMat),
                            String.valueOf(correo),String.valueOf(telefono),String.valueOf(area)});
            bd.close();
        }
    }
    public void editarServidor(String idServidor,String telefono,String area){
        //USAMOS LA BD YA CON PERMISO DE ESCRITURA
        SQLiteDatabase bd=this.getWritableDatabase();
        if(bd!=null){
            // An unknown idServidor updates no rows and raises no error.
            bd.execSQL("UPDATE servidores SET telefono=?,area=? WHERE idServidor =?",
                    new Object[]{String.valueOf(telefono),String.valueOf(area),String.valueOf(idServidor)});
            bd.close();
        }
    }
    public void agregarFiltro(int idCategoria,String categoria){
        //USAMOS LA BD YA CON PERMISO DE ESCRITURA
        SQLiteDatabase bd=this.getWritableDatabase();
        if(bd!=null){
            bd.execSQL("INSERT INTO categorias VALUES(?,?)",
                    new Object[]{idCategoria,String.valueOf(categoria)});
            bd.close();
        }
    }
}
