/*
 * The app's start (README): Robolectric, its host here, launches the manifest's launcher activity
 * with the stand-in server up, opens each screen the app goes on to, and prints what each one
 * shows. Run as `mvn -B test -Dtest=IniciarApp`; the test suite leaves it out.
 */
package anfitrion;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevex.visoratencionciudadanamxv005.LoginProyectosActivity;
import com.prinevex.visoratencionciudadanamxv005.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Anfitrion.preparar();
        Activity pantalla = Robolectric.buildActivity(LoginProyectosActivity.class).setup().get();
        mostrar(pantalla);
        while (!(pantalla instanceof MainActivity)) {
            Activity actual = pantalla;
            Anfitrion.esperar(() -> actual.isFinishing() || shadowOf(actual).peekNextStartedActivity() != null);
            if (shadowOf(actual).peekNextStartedActivity() == null) {
                System.out.println("La aplicación se cerró: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            pantalla = Anfitrion.abrirSiguiente(actual);
            mostrar(pantalla);
        }
    }

    private static void mostrar(Activity pantalla) {
        System.out.println("== " + pantalla.getClass().getSimpleName() + ": " + pantalla.getTitle());
        textos(pantalla.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   aviso: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void textos(View vista) {
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            CharSequence visible = texto.getText().length() > 0 ? texto.getText() : texto.getHint();
            if (visible != null && visible.length() > 0) {
                System.out.println("   " + visible);
            }
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
