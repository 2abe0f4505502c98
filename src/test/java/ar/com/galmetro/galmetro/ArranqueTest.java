/*
 * Checks the app's start-up path under Robolectric. The launcher intent is resolved through the
 * package manager to an activity class, which must be Principal with its six buttons, and its
 * config button must start Preferencias. Preferencias and Selector are then built and set up, so
 * the test also fails if either one throws while it is being created.
 */
package ar.com.galmetro.galmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android's start: the launcher intent opens Principal. The README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    @SuppressWarnings("unchecked")
    public void elLanzadorAbrePrincipalYConfigAbrePreferencias() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(lanzador, 0);
        // The activity comes from the manifest rather than being named here, so a launcher entry
        // that points elsewhere fails the next assertion. The cast is unchecked because forName
        // returns a wildcard class.
        Class<Activity> clase = (Class<Activity>) Class.forName(info.activityInfo.name);
        Activity principal = Robolectric.buildActivity(clase, lanzador).setup().get();

        assertEquals(Principal.class, principal.getClass());
        for (int id : new int[]{R.id.config, R.id.panico, R.id.cerrar, R.id.abrir, R.id.parcial, R.id.status}) {
            assertNotNull(principal.<ImageButton>findViewById(id));
        }
        principal.findViewById(R.id.config).performClick();
        Intent abierta = shadowOf(principal).getNextStartedActivity();
        assertEquals(Preferencias.class.getName(), abierta.getComponent().getClassName());
        Robolectric.buildActivity(Preferencias.class, abierta).setup();
        Robolectric.buildActivity(Selector.class).setup();
    }
}
