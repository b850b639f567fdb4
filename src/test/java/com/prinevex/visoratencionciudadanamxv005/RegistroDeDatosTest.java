/*
 * Robolectric tests for the data screen opened from the opcDatos menu item: signing in, creating
 * an account, and viewing and editing the stored account. abrirDatos shows the screen and keeps
 * its root view in vista, and the other helpers look up field ids in that view, so they work only
 * after abrirDatos. Results that arrive later are awaited through Anfitrion.esperar on a toast or
 * a log tag, and the stored account is read back from the servidores table.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, register, and see and edit one's own data. */
@RunWith(RobolectricTestRunner.class)
public class RegistroDeDatosTest {

    private MainActivity main;
    private View vista;

    @Before
    public void preparar() throws Exception {
        Anfitrion.preparar();
    }

    private void abrirDatos() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.opcDatos);
        vista = InicioTest.fragmentoVisible(main).getView();
    }

    private void escribir(int id, String texto) {
        ((EditText) vista.findViewById(id)).setText(texto);
    }

    private CharSequence error(int id) {
        return ((EditText) vista.findViewById(id)).getError();
    }

    private Cursor cuentaGuardada() {
        Cursor cuenta = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT correo, telefono FROM servidores", null);
        // Returns null when no account is stored; otherwise returns the cursor already on the
        // first row, with column 0 the email and column 1 the phone.
        return cuenta.moveToFirst() ? cuenta : null;
    }

    private boolean avisa(String mensaje) throws InterruptedException {
        // showedToast checks every toast shown so far, not only the latest one, so a later toast
        // cannot hide the expected one.
        return Anfitrion.esperar(() -> ShadowToast.showedToast(mensaje));
    }

    private void iniciarSesion(String correoTel, String password) {
        abrirDatos();
        escribir(R.id.edtTelCorreo, correoTel);
        escribir(R.id.edtPassIni, password);
        vista.findViewById(R.id.btnIniSesion).performClick();
    }

    @Test
    public void iniciarSesionGuardaElPerfilYAbreLosReportes() throws Exception {
        // Signing in with the phone number rather than the email still stores the profile's email.
        iniciarSesion("5512345678", "bache2024");
        assertTrue(avisa("Bienvenido Laura"));
        assertEquals("laura.mendez@municipio.example", cuentaGuardada().getString(0));
        assertTrue(InicioTest.fragmentoVisible(main) instanceof ListaReportesFragment);
    }

    @Test
    public void unaContrasenaIncorrectaNoGuardaNada() throws Exception {
        // A rejected password must leave servidores empty, so a failed sign-in never counts as a
        // session.
        iniciarSesion("laura.mendez@municipio.example", "otra");
        assertTrue(avisa("Contraseña incorrecta"));
        assertNull(cuentaGuardada());
    }

    private void llenarFormulario(String correo) {
        abrirDatos();
        vista.findViewById(R.id.txtCrearCuenta).performClick();
        escribir(R.id.edtNombre, "Ana");
        escribir(R.id.edtApePat, "Torres");
        escribir(R.id.edtCorrEle, correo);
        escribir(R.id.edtPassRegis, "clave1");
        escribir(R.id.edtTel, "5511112222");
        vista.findViewById(R.id.bttGuardar).performClick();
    }

    @Test
    public void registrarGuardaLaCuentaYAbreLosReportes() throws Exception {
        llenarFormulario("ana.torres@municipio.example");
        assertTrue(avisa("Registro exitoso, confirme su correo desde su bandeja de entrada"));
        assertEquals("ana.torres@municipio.example", cuentaGuardada().getString(0));
        assertTrue(InicioTest.fragmentoVisible(main) instanceof ListaReportesFragment);
    }

    @Test
    public void unCorreoYaRegistradoBorraLaCuentaLocal() throws Exception {
        // The sign-up reply for this email reports a duplicate, and no local account is left
        // afterwards.
        llenarFormulario("jorge.salas@municipio.example");
        assertTrue(avisa("El correo ya está registrado"));
        assertNull(cuentaGuardada());
    }

    @Test
    public void elFormularioMarcaUnDatoObligatorioALaVez() {
        // The email has no dot after the @ and is the only bad field, so it alone gets the error.
        llenarFormulario("ana.torres@municipio");
        assertEquals("Dato Obligatorio", error(R.id.edtCorrEle));
        escribir(R.id.edtNombre, "");
        escribir(R.id.edtTel, "");
        vista.findViewById(R.id.bttGuardar).performClick();
        assertEquals("Dato Obligatorio", error(R.id.edtNombre));
        // Only the first empty field in form order is flagged: the name gets the error while the
        // phone, also empty, has none.
        assertNull(error(R.id.edtTel));
        assertNull(cuentaGuardada());
        vista.findViewById(R.id.bttCancelar).performClick();
        // Cancel empties the form fields.
        assertEquals("", ((EditText) vista.findViewById(R.id.edtCorrEle)).getText().toString());
    }

    /** Opens the stored account's data once the screen has its server id. */
    private void abrirDatosGuardados() throws InterruptedException {
        InicioTest.guardarCuenta();
        abrirDatos();
        assertTrue(Anfitrion.esperar(() -> !ShadowLog.getLogsForTag("DATOS IMPORTANTES").isEmpty()));
    }

    @Test
    public void losDatosPropiosSeVenYSeActualizan() throws Exception {
        abrirDatosGuardados();
        // scrDatosG is the read-only view of the stored data; bttActualizarG switches to the edit
        // form lnlDatosA, and bttCancelarA switches back.
        assertEquals(View.VISIBLE, vista.findViewById(R.id.scrDatosG).getVisibility());
        assertEquals("laura.mendez@municipio.example", ((TextView) vista.findViewById(R.id.txtCorrEleG)).getText().toString());
        vista.findViewById(R.id.bttActualizarG).performClick();
        assertEquals(View.VISIBLE, vista.findViewById(R.id.lnlDatosA).getVisibility());
        vista.findViewById(R.id.bttCancelarA).performClick();
        assertEquals(View.VISIBLE, vista.findViewById(R.id.scrDatosG).getVisibility());
        vista.findViewById(R.id.bttActualizarG).performClick();
        escribir(R.id.edtTelA, "5599990000");
        // Saving writes the new phone into column 1 of the stored row and then returns to the
        // reports list.
        vista.findViewById(R.id.bttActualizarA).performClick();
        assertTrue(avisa("Datos Actualizados"));
        assertEquals("5599990000", cuentaGuardada().getString(1));
        assertTrue(InicioTest.fragmentoVisible(main) instanceof ListaReportesFragment);
    }

    @Test
    public void editarSinTelefonoLoMarcaObligatorio() throws Exception {
        abrirDatosGuardados();
        vista.findViewById(R.id.bttActualizarG).performClick();
        escribir(R.id.edtTelA, "");
        vista.findViewById(R.id.bttActualizarA).performClick();
        assertEquals("Dato Obligatorio", error(R.id.edtTelA));
        // The empty phone is rejected before anything is saved, so the stored phone stays the
        // same.
        assertEquals("5512345678", cuentaGuardada().getString(1));
    }

    @Test
    public void editarSinConexionLoAvisa() throws Exception {
        abrirDatosGuardados();
        // With no active network, the connectivity check fails before the edit form is shown.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        vista.findViewById(R.id.bttActualizarG).performClick();
        assertEquals(View.VISIBLE, vista.findViewById(R.id.imagenSinConexion).getVisibility());
        assertEquals("Verifique su conexión a internet", ShadowToast.getTextOfLatestToast());
        // isShown also needs every parent to be visible, so this holds whether lnlDatosA or one of
        // its parents is hidden.
        assertFalse(vista.findViewById(R.id.lnlDatosA).isShown());
    }
}
