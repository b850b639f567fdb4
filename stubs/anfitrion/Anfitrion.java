/*
 * The host's part of running the app under Robolectric, which stands in for the device: what the
 * system would do for the app and Robolectric leaves undone. Used by the start (IniciarApp) and the
 * tests: the stand-in server up with fresh data, Picasso's content provider, the device's
 * ANDROID_ID, running the main looper while answers arrive, and opening an activity the app starts.
 */
package anfitrion;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorReportes;

import static org.robolectric.Shadows.shadowOf;

public final class Anfitrion {

    private Anfitrion() {
    }

    public static void preparar() throws Exception {
        ServidorReportes.iniciar();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f2c9a1e7b3d4c60");
        }
    }

    /**
     * Runs the main looper until the condition holds or about ten seconds of real time pass (the
     * clock that the app sees runs ahead); tells whether it held.
     */
    public static boolean esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int vuelta = 0; vuelta < 500 && !condicion.getAsBoolean(); vuelta++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condicion.getAsBoolean();
    }

    /** Opens the activity that the given one started, once it has, as the system would. */
    public static Activity abrirSiguiente(Activity actual) throws Exception {
        esperar(() -> shadowOf(actual).peekNextStartedActivity() != null);
        Intent intent = shadowOf(actual).getNextStartedActivity();
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }
}
