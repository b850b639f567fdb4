/*
 * Robolectric tests for start-up: the two splash screens with and without a stored account, the
 * main options menu, and the menu screen's About, Information and Log out rows. Each test starts
 * from Anfitrion.preparar, stores a local account through AdminSQLiteOpenHelper when it needs one,
 * and checks toasts and the fragment in fragmentContainer. The static helpers here are also used
 * by the other test classes.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start with the licence check, the main screen and the menu. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void preparar() throws Exception {
        Anfitrion.preparar();
    }

    /**
     * Writes one account row through agregarServidor; the reports tests pass a different email to
     * reach the case of an account whose email is not validated.
     */
    static void guardarCuenta(String correo) {
        new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication()).agregarServidor("1", "Laura", "Méndez", "Ruiz",
                correo, "5512345678", "Obras Públicas");
    }

    static void guardarCuenta() {
        guardarCuenta("laura.mendez@municipio.example");
    }

    static Fragment fragmentoVisible(Activity main) {
        // Fragment transactions commit later on the main looper, so the looper is drained first;
        // otherwise the lookup would still find the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void sinCuentaLosSplashLlevanALaPantallaDeDatos() throws Exception {
        Activity splash = Robolectric.buildActivity(LoginProyectosActivity.class).setup().get();
        Activity demo = Anfitrion.abrirSiguiente(splash);
        assertTrue(splash.isFinishing());
        assertTrue(demo instanceof DemoActivity);
        Activity main = Anfitrion.abrirSiguiente(demo);
        assertTrue(fragmentoVisible(main) instanceof RegistroDeDatosFragment);
        assertEquals("Debe registrar sus datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conCuentaLaLicenciaVencidaCierraCadaSplash() throws Exception {
        guardarCuenta();
        // Both splash activities must behave the same way: with a stored account, the licence
        // check ends them with a toast and starts no other screen.
        for (Class<? extends Activity> clase : List.of(LoginProyectosActivity.class, DemoActivity.class)) {
            Activity splash = Robolectric.buildActivity(clase).setup().get();
            // Polls through Anfitrion.esperar instead of asserting at once, so a finish that comes
            // after setup returns still counts.
            assertTrue(Anfitrion.esperar(splash::isFinishing));
            assertEquals("Aplicación Inactiva", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void elMenuDeOpcionesAbreCadaPantalla() {
        guardarCuenta();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(fragmentoVisible(main) instanceof ListaReportesFragment);
        shadowOf(main).clickMenuItem(R.id.opcDatos);
        assertTrue(fragmentoVisible(main) instanceof RegistroDeDatosFragment);
        shadowOf(main).clickMenuItem(R.id.opcMenu);
        assertTrue(fragmentoVisible(main) instanceof MenuFragment);
        shadowOf(main).clickMenuItem(R.id.opcReportes);
        assertTrue(fragmentoVisible(main) instanceof ListaReportesFragment);
    }

    static RecyclerView abrirMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.opcMenu);
        // Returns the RecyclerView of the MenuFragment just shown; its context is the
        // MainActivity, which callers use to get the next started activity.
        return fragmentoVisible(main).getView().findViewById(R.id.rcvOpciones);
    }

    static String texto(Activity pantalla) {
        ViewGroup contenido = pantalla.findViewById(android.R.id.content);
        // Reads the first child of the layout root, so it relies on the layout starting with a
        // TextView inside a ViewGroup.
        return ((TextView) ((ViewGroup) contenido.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void elMenuAbreAcercaDeEInformacion() throws Exception {
        RecyclerView opciones = abrirMenu();
        Activity main = (Activity) opciones.getContext();
        // Three rows, clicked by position below: 0 opens About, 1 opens Information and 2 logs
        // out, so this order is fixed.
        assertEquals(3, opciones.getChildCount());
        assertEquals("Cerrar Sesión", ((TextView) opciones.getChildAt(2).findViewById(R.id.txtOpcion)).getText().toString());
        opciones.getChildAt(0).performClick();
        Activity acerca = Anfitrion.abrirSiguiente(main);
        assertTrue(acerca instanceof AcercaDeActivity);
        assertTrue(texto(acerca).contains("1.5"));
        opciones.getChildAt(1).performClick();
        Activity informacion = Anfitrion.abrirSiguiente(main);
        assertTrue(informacion instanceof InformacionGeneralActivity);
        assertEquals(main.getString(R.string.informacion_general), texto(informacion));
    }

    @Test
    public void cerrarSesionBorraLaCuentaGuardada() throws Exception {
        guardarCuenta();
        RecyclerView opciones = abrirMenu();
        opciones.getChildAt(2).performClick();
        assertEquals("Sesión cerrada", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // moveToFirst returning false means no rows are left in servidores.
        assertFalse(bd.rawQuery("SELECT * FROM servidores", null).moveToFirst());
        assertTrue(Anfitrion.abrirSiguiente((Activity) opciones.getContext()) instanceof MainActivity);
    }

    @Test
    public void cerrarSesionSinCuentaLoAvisa() throws Exception {
        RecyclerView opciones = abrirMenu();
        opciones.getChildAt(2).performClick();
        assertEquals("No has iniciado sesión", ShadowToast.getTextOfLatestToast());
        // Whether or not an account exists, logging out ends by starting MainActivity.
        assertTrue(Anfitrion.abrirSiguiente((Activity) opciones.getContext()) instanceof MainActivity);
    }
}
