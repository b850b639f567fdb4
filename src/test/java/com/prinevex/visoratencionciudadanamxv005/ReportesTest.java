/*
 * Robolectric tests for the reports list that MainActivity shows first, its status and category
 * spinners, and the detail, full-size photo and status-update screens opened from a card.
 * abrirLista stores an account, starts MainActivity and keeps the list's root view and
 * RecyclerView in fields that the other helpers read. Replies arrive later, so checks poll with
 * Anfitrion.esperar. The email passed in selects the case: one account sees six reports, another
 * is refused as not validated.
 */
package com.prinevex.visoratencionciudadanamxv005;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports list with its filters, a report's detail, its full-size photo and its status update. */
@RunWith(RobolectricTestRunner.class)
public class ReportesTest {

    private MainActivity main;
    private View vista;
    /**
     * Reassigned when a test comes back to a new MainActivity, because views of the old one no
     * longer update.
     */
    private RecyclerView tarjetas;

    @Before
    public void preparar() throws Exception {
        Anfitrion.preparar();
    }

    private void abrirLista(String correo) {
        InicioTest.guardarCuenta(correo);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        vista = InicioTest.fragmentoVisible(main).getView();
        tarjetas = vista.findViewById(R.id.idRecyclerImagen);
    }

    /** Waits for the cards of exactly these reports, in this order. */
    private boolean muestra(String... reportes) throws InterruptedException {
        return Anfitrion.esperar(() -> {
            // The adapter count must match exactly and at least one card must be laid out; a null
            // adapter means the list was never loaded.
            if (tarjetas.getAdapter() == null || tarjetas.getAdapter().getItemCount() != reportes.length
                    || tarjetas.getChildCount() == 0) {
                return false;
            }
            // Only laid-out cards are compared: if three fit on screen, only 101, 102 and 103 are
            // checked for order, and the count check covers the rest.
            for (int i = 0; i < reportes.length && i < tarjetas.getChildCount(); i++) {
                if (!texto(tarjetas.getChildAt(i), R.id.txtIdReporte).equals(reportes[i])) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Lets the filters' changes take effect, then waits until every report query has answered. */
    private static boolean respondio() throws InterruptedException {
        // Pending spinner callbacks run first, so the queries they start have opened their dialogs
        // before the wait looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return Anfitrion.esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static String texto(View tarjeta, int id) {
        return ((TextView) tarjeta.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows a photo of the stand-in's (64 pixels wide), not the app's art. */
    private static boolean muestraFoto(ImageView imagen) throws InterruptedException {
        // The drawable's class is checked first, so the cast below never fails on a vector or
        // colour drawable.
        return Anfitrion.esperar(() -> imagen.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void laListaMuestraUnaTarjetaPorReporte() throws Exception {
        abrirLista("laura.mendez@municipio.example");
        // With the default filters all six reports appear in this order.
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        Spinner temas = vista.findViewById(R.id.spnTema);
        // Five entries: the all-categories item at position 0, followed by four categories.
        assertEquals(5, temas.getCount());
        assertEquals("Todas Las Categorías", temas.getItemAtPosition(0).toString());
        assertEquals("Fugas de agua", temas.getItemAtPosition(4).toString());
        View tarjeta = tarjetas.getChildAt(0);
        assertEquals("Baches", texto(tarjeta, R.id.txtCategoriacard));
        assertEquals("Bache profundo frente a la escuela", texto(tarjeta, R.id.txtDescripcion));
        assertEquals("Av. Juárez 120", texto(tarjeta, R.id.txtUbicacion));
        assertEquals("31", texto(tarjeta, R.id.txtIdCiudadano));
        // A pending report's card hides the solution block; the filter test sees the block visible
        // on attended cards.
        assertEquals(View.GONE, tarjeta.findViewById(R.id.lnrSolucion).getVisibility());
        assertTrue(muestraFoto(tarjeta.findViewById(R.id.imvFoto)));
        // Scrolling down and back binds reused cards to other reports; none keeps the photos of
        // the report that it showed before.
        Map<View, String> antes = new HashMap<>();
        // Twelve steps of 300 pixels down and then twelve back up, so cards are recycled in both
        // directions.
        for (int paso = 0; paso < 24; paso++) {
            for (int i = 0; i < tarjetas.getChildCount(); i++) {
                antes.put(tarjetas.getChildAt(i), texto(tarjetas.getChildAt(i), R.id.txtIdReporte));
                // Each card's photo must be loaded before the scroll, so an empty image after
                // rebinding shows a reset, not a load still in progress.
                assertTrue(muestraFoto(tarjetas.getChildAt(i).findViewById(R.id.imvFoto)));
            }
            tarjetas.scrollBy(0, paso < 12 ? 300 : -300);
            for (int i = 0; i < tarjetas.getChildCount(); i++) {
                View otra = tarjetas.getChildAt(i);
                // Only a view still attached but now showing another report id was rebound; both
                // its report photo and its attended photo must be empty right after binding.
                if (antes.containsKey(otra) && !texto(otra, R.id.txtIdReporte).equals(antes.get(otra))) {
                    assertNull(((ImageView) otra.findViewById(R.id.imvFoto)).getDrawable());
                    assertNull(((ImageView) otra.findViewById(R.id.imvFotoAA)).getDrawable());
                }
            }
        }
    }

    @Test
    public void losFiltrosDejanSoloLosReportesQueCoinciden() throws Exception {
        abrirLista("laura.mendez@municipio.example");
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        // Counted before any filter changes, so the final check catches threads that each change
        // leaves running.
        int hilos = Thread.activeCount();
        ((Spinner) vista.findViewById(R.id.spnStatus)).setSelection(1);
        // Status position 1 keeps only the attended reports.
        assertTrue(muestra("103", "105"));
        View tarjeta = tarjetas.getChildAt(0);
        assertEquals("Atendido", texto(tarjeta, R.id.txtEstatuscard));
        assertEquals(View.VISIBLE, tarjeta.findViewById(R.id.lnrSolucion).getVisibility());
        assertEquals("Se recogió la basura", texto(tarjeta, R.id.txtSolucion));
        assertTrue(muestraFoto(tarjeta.findViewById(R.id.imvFotoAA)));
        ((Spinner) vista.findViewById(R.id.spnTema)).setSelection(4);
        // The two filters together leave the one attended report in category position 4.
        assertTrue(muestra("105"));
        ((Spinner) vista.findViewById(R.id.spnTema)).setSelection(2);
        assertTrue(respondio());
        // Category 2 has no attended report, so the adapter is empty rather than null; respondio
        // is used because muestra needs a laid-out card.
        assertEquals(0, tarjetas.getAdapter().getItemCount());
        // Allows at most four more threads than before the three filter changes.
        assertTrue(Thread.activeCount() < hilos + 5);
    }

    @Test
    public void dosFiltrosCambiadosALaVezMuestranCadaReporteUnaVez() throws Exception {
        abrirLista("laura.mendez@municipio.example");
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        ((Spinner) vista.findViewById(R.id.spnTema)).setSelection(4);
        ((Spinner) vista.findViewById(R.id.spnStatus)).setSelection(1);
        // Two selections in a row can start two queries; the test waits for both to answer, then
        // checks that 105 appears once and nothing else does.
        assertTrue(respondio());
        assertTrue(muestra("105"));
    }

    @Test
    public void conLasVersionesIgualesLeeLasCategoriasGuardadas() throws Exception {
        AdminSQLiteOpenHelper bd = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication());
        bd.agregarFiltro(2, "Alumbrado");
        SQLiteDatabase escritura = bd.getWritableDatabase();
        // Making the stored version equal to the one the list checks makes it read categories from
        // the local table instead of fetching them.
        escritura.execSQL("UPDATE cambiosSpinner SET version = ?", new Object[]{2});
        escritura.close();
        abrirLista("laura.mendez@municipio.example");
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        Spinner temas = vista.findViewById(R.id.spnTema);
        // Only the all-categories item plus the one stored category, not the five entries seen
        // otherwise.
        assertEquals(2, temas.getCount());
        assertEquals("Alumbrado", temas.getItemAtPosition(1).toString());
    }

    @Test
    public void conLasVersionesIgualesYSinCategoriasGuardadasMuestraTodos() throws Exception {
        SQLiteDatabase escritura = new AdminSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        escritura.execSQL("UPDATE cambiosSpinner SET version = ?", new Object[]{2});
        escritura.close();
        abrirLista("laura.mendez@municipio.example");
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        // With no stored categories, only the all-categories item remains.
        assertEquals(1, ((Spinner) vista.findViewById(R.id.spnTema)).getCount());
    }

    @Test
    public void unCorreoNoValidadoNoVeLaLista() throws Exception {
        abrirLista("jorge.salas@municipio.example");
        // The validation notice appears only after a reply, so it is polled.
        assertTrue(Anfitrion.esperar(() -> vista.findViewById(R.id.validacionCuentaReportar).getVisibility() == View.VISIBLE));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Correo no validado"));
        // No adapter is ever set, so this account's list stays unloaded.
        assertNull(tarjetas.getAdapter());
    }

    @Test
    public void sinConexionLoAvisa() {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the activity starts, so the check during setup fails at
        // once and no wait is needed.
        shadowOf(red).setActiveNetworkInfo(null);
        abrirLista("laura.mendez@municipio.example");
        assertEquals(View.VISIBLE, vista.findViewById(R.id.imagenSinConexion).getVisibility());
        assertEquals("Verifique su conexión a internet", ShadowToast.getTextOfLatestToast());
    }

    private Activity abrirDetalle() throws Exception {
        abrirLista("laura.mendez@municipio.example");
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        tarjetas.getChildAt(0).findViewById(R.id.lnrCardView).performClick();
        // Tapping lnrCardView, not the card root, opens that report's detail.
        return Anfitrion.abrirSiguiente(main);
    }

    @Test
    public void tocarUnaTarjetaAbreElDetalle() throws Exception {
        Activity detalle = abrirDetalle();
        assertTrue(detalle instanceof InformeReporteActivity);
        // Views are looked up through the decor view because texto takes a View.
        assertEquals("101", texto(detalle.getWindow().getDecorView(), R.id.txtIdReporte));
        assertEquals("Bache profundo frente a la escuela", texto(detalle.getWindow().getDecorView(), R.id.txtDescripcionR));
        assertEquals("Av. Juárez 120", texto(detalle.getWindow().getDecorView(), R.id.txtUbicacionR));
        assertEquals("2026-11-02", texto(detalle.getWindow().getDecorView(), R.id.txtFechaR));
        assertEquals("Pendiente", texto(detalle.getWindow().getDecorView(), R.id.txtEstatusR));
        assertTrue(muestraFoto(detalle.findViewById(R.id.imageViewFoto)));
        ((Spinner) vista.findViewById(R.id.spnStatus)).setSelection(1);
        // The list fragment stays alive behind the detail, so its spinner can still be changed and
        // its cards tapped again.
        assertTrue(muestra("103", "105"));
        tarjetas.getChildAt(0).findViewById(R.id.lnrCardView).performClick();
        Activity atendido = Anfitrion.abrirSiguiente(main);
        assertEquals("103", texto(atendido.getWindow().getDecorView(), R.id.txtIdReporte));
        assertEquals("Atendido", texto(atendido.getWindow().getDecorView(), R.id.txtEstatusR));
    }

    @Test
    public void tocarLaFotoDelDetalleLaMuestraCompleta() throws Exception {
        Activity detalle = abrirDetalle();
        detalle.findViewById(R.id.imageViewFoto).performClick();
        Activity foto = Anfitrion.abrirSiguiente(detalle);
        assertTrue(foto instanceof MostrarImagenActivity);
        assertTrue(muestraFoto(foto.findViewById(R.id.imvFotoTamanoNormal)));
    }

    private Activity abrirActualizacion(boolean conPermisos) throws Exception {
        if (conPermisos) {
            // Granting before the detail opens lets the update screen start with camera and
            // location allowed; without the grant it shows the Permisos Desactivados dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        Activity detalle = abrirDetalle();
        detalle.findViewById(R.id.bttEditar).performClick();
        Activity actualizar = Anfitrion.abrirSiguiente(detalle);
        // The update screen fills in the report id later, so the id is awaited before the screen
        // is used.
        assertTrue(Anfitrion.esperar(() -> "101".equals(((TextView) actualizar.findViewById(R.id.txtIdReporte)).getText().toString())));
        return actualizar;
    }

    @Test
    public void marcarAtendidoConComentarioYFotoActualizaLaLista() throws Exception {
        Activity actualizar = abrirActualizacion(true);
        actualizar.findViewById(R.id.bttTomarFoto).performClick();
        // peek leaves the intent queued, and receiveResult needs that same intent to route the
        // result back to the request.
        Intent camara = shadowOf(actualizar).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // The camera result carries a Bitmap under the data extra, as ACTION_IMAGE_CAPTURE returns
        // it when no output URI is given; its 64-pixel width lets muestraFoto recognise it on the
        // card later.
        Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(actualizar).receiveResult(camara, Activity.RESULT_OK, foto);
        ((Spinner) actualizar.findViewById(R.id.spnEstatus)).setSelection(1);
        ((EditText) actualizar.findViewById(R.id.edtComentarios)).setText("Se rellenó el bache");
        // Status position 1 is Atendido, as the card shows afterwards.
        actualizar.findViewById(R.id.bttActualizarEstado).performClick();
        assertTrue(Anfitrion.esperar(() -> "Actualizado con exito".equals(ShadowToast.getTextOfLatestToast())));
        // Success starts a new MainActivity, so the fields are rebound to its views.
        main = (MainActivity) Anfitrion.abrirSiguiente(actualizar);
        vista = InicioTest.fragmentoVisible(main).getView();
        tarjetas = vista.findViewById(R.id.idRecyclerImagen);
        assertTrue(muestra("101", "102", "103", "104", "105", "106"));
        View tarjeta = tarjetas.getChildAt(0);
        assertEquals("Atendido", texto(tarjeta, R.id.txtEstatuscard));
        assertEquals("Se rellenó el bache", texto(tarjeta, R.id.txtSolucion));
        // The photo taken above becomes the card's attended photo.
        assertTrue(muestraFoto(tarjeta.findViewById(R.id.imvFotoAA)));
    }

    @Test
    public void sinComentarioNiPermisosNoSeEnviaNada() throws Exception {
        Activity actualizar = abrirActualizacion(false);
        // Without granted permissions, the update screen opens this alert as soon as it starts.
        assertEquals("Permisos Desactivados", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        actualizar.findViewById(R.id.bttActualizarEstado).performClick();
        assertEquals("Agrega un comentario", ShadowToast.getTextOfLatestToast());
        // Expects esperar to time out, showing that no second toast follows the first.
        assertFalse(Anfitrion.esperar(() -> ShadowToast.shownToastCount() > 1));
    }

    @Test
    public void sinFotoPideTomarla() throws Exception {
        Activity actualizar = abrirActualizacion(true);
        ((EditText) actualizar.findViewById(R.id.edtComentarios)).setText("Se rellenó el bache");
        actualizar.findViewById(R.id.bttActualizarEstado).performClick();
        assertTrue(Anfitrion.esperar(() -> "Debes de tomar una foto para continuar".equals(ShadowToast.getTextOfLatestToast())));
        // No next activity means nothing was started after the missing-photo toast.
        assertNull(shadowOf(actualizar).getNextStartedActivity());
    }
}
