/*
 * Drives the Preferencias screen through clicks on a Robolectric activity and then checks the
 * Centrales table directly; the screen browses, adds, modifies, deletes and saves centrals, and
 * the Selector screen lists them. Rows are seeded with PrincipalTest.agregar, the screen is opened
 * with abrir, and centrales dumps the table in name order so each test compares a single string.
 * The last column marks the current central as S or N.
 */
package ar.com.galmetro.galmetro;

import static ar.com.galmetro.galmetro.PrincipalTest.agregar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasTest {

    /**
     * The intent may be null for a plain launch. Idling the main looper runs work posted during
     * setup, so the fields already show the first central when the test reads them.
     */
    private static Preferencias abrir(Intent intent) {
        Preferencias preferencias = Robolectric.buildActivity(Preferencias.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preferencias;
    }

    private static void pulsar(Activity pantalla, int boton) {
        pantalla.findViewById(boton).performClick();
    }

    private static void escribir(Activity pantalla, int campo, String texto) {
        ((EditText) pantalla.findViewById(campo)).setText(texto);
    }

    private static String texto(Activity pantalla, int campo) {
        return ((TextView) pantalla.findViewById(campo)).getText().toString();
    }

    /** Picks a model in Marca as a user does; its listener runs once the main looper idles. */
    private static void elegirModelo(Activity pantalla, int posicion) {
        ((Spinner) pantalla.findViewById(R.id.Marca)).setSelection(posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every central by name, its columns after the id. */
    private static String centrales() {
        // Columns 1 to 6 are read and the id at column 0 is skipped. Each value is followed by a
        // comma and the sixth by a semicolon, so one row reads like "Casa,111,7,1234,GALMETRO
        // NT,N;". Ordering by name keeps the string independent of insertion order, and an empty
        // table gives "".
        StringBuilder todas = new StringBuilder();
        try (SQLiteDatabase bd = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor fila = bd.rawQuery("Select * from Centrales order by cen_nombre", null)) {
            while (fila.moveToNext()) {
                for (int i = 1; i < 7; i++) {
                    todas.append(fila.getString(i)).append(i < 6 ? "," : ";");
                }
            }
        }
        return todas.toString();
    }

    @Test
    public void lasFlechasRecorrenPorNombreYMarcanLaActual() {
        // Oficina is inserted first, yet the screen opens on Casa because browsing follows name
        // order. Casa is marked N, so the current-central label starts hidden.
        agregar("Oficina", "222", "2", "GALMETRO CR800", "S");
        agregar("Casa", "111", "1", "GALMETRO A28", "N");
        Preferencias preferencias = abrir(null);
        View actual = preferencias.findViewById(R.id.lblSel);
        assertEquals("Casa", texto(preferencias, R.id.Nombre));
        assertEquals(View.INVISIBLE, actual.getVisibility());

        pulsar(preferencias, R.id.derecha);
        assertEquals("Oficina", texto(preferencias, R.id.Nombre));
        assertEquals("222", texto(preferencias, R.id.SIM));
        // Position 4 of Marca holds GALMETRO CR800, Oficina's model. The label shows because
        // Oficina is marked S.
        assertEquals(4, ((Spinner) preferencias.findViewById(R.id.Marca)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, actual.getVisibility());

        pulsar(preferencias, R.id.izquierda);
        assertEquals("Casa", texto(preferencias, R.id.Nombre));
    }

    @Test
    public void nuevoGuardaLaCentralSinHacerlaActual() {
        Preferencias preferencias = abrir(null);
        pulsar(preferencias, R.id.cmdAgrega);
        escribir(preferencias, R.id.Nombre, "Casa");
        escribir(preferencias, R.id.SIM, "111");
        escribir(preferencias, R.id.ID, "7");
        escribir(preferencias, R.id.Pass, "1234");
        // Position 3 is GALMETRO NT, as the stored row confirms. Its listener runs only once the
        // looper idles, which is why elegirModelo is used here.
        elegirModelo(preferencias, 3);
        pulsar(preferencias, R.id.cmdGuardarC);

        // A new central is stored with N, so adding one does not change which central is current.
        assertEquals("Casa,111,7,1234,GALMETRO NT,N;", centrales());
        assertEquals("Configuración Guardada", ShadowToast.getTextOfLatestToast());
        assertTrue(preferencias.isFinishing());
    }

    @Test
    public void modificarReescribeLaCentralMostrada() {
        agregar("Casa", "111", "1", "GALMETRO A28", "S");
        Preferencias preferencias = abrir(null);
        pulsar(preferencias, R.id.cmdModif);
        escribir(preferencias, R.id.Nombre, "Quinta");
        escribir(preferencias, R.id.SIM, "999");
        elegirModelo(preferencias, 5);
        pulsar(preferencias, R.id.cmdGuardarC);

        // Name, SIM and model change, while the ID field 1, the password 1234 and the S mark stay
        // as they were.
        assertEquals("Quinta,999,1,1234,GALMETRO T123,S;", centrales());
    }

    @Test
    public void borrarQuitaLaCentralDelNombre() {
        agregar("Casa", "111", "1", "GALMETRO A28", "S");
        agregar("Oficina", "222", "2", "GALMETRO CR800", "N");
        Preferencias preferencias = abrir(null);
        // Deletion goes by the text in the name field rather than by the central on show. Typing
        // Oficina while Casa is displayed therefore removes Oficina.
        escribir(preferencias, R.id.Nombre, "Oficina");
        pulsar(preferencias, R.id.cmdBorra);

        assertEquals("Casa,111,1,1234,GALMETRO A28,S;", centrales());
    }

    @Test
    public void guardarHaceActualLaMostradaYPrincipalLaUsa() {
        agregar("Casa", "111", "1", "GALMETRO A28", "S");
        agregar("Oficina", "222", "2", "GALMETRO CR800", "N");
        Principal principal = PrincipalTest.abrir();
        pulsar(principal, R.id.config);
        Preferencias preferencias = abrir(shadowOf(principal).getNextStartedActivity());
        pulsar(preferencias, R.id.derecha);
        // Saving from the browsing view rewrites both rows: the shown Oficina becomes S and Casa
        // drops to N.
        pulsar(preferencias, R.id.cmdGuardarC);
        assertEquals("Casa,111,1,1234,GALMETRO A28,N;Oficina,222,2,1234,GALMETRO CR800,S;", centrales());

        Intent retorno = shadowOf(preferencias).getNextStartedActivity();
        assertEquals(Principal.class.getName(), retorno.getComponent().getClassName());
        // The restarted Principal picks up the new current central, so its cerrar button sends to
        // Oficina's SIM, 222.
        pulsar(Robolectric.buildActivity(Principal.class, retorno).setup().get(), R.id.cerrar);
        assertEquals("222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void guardarNoFallaFueraDeLosExtremosNiSinCentrales() {
        // Saving with an empty table, and again from modify mode with nothing shown, must not
        // throw, and the screen still closes.
        pulsar(abrir(null), R.id.cmdGuardarC);
        Preferencias preferencias = abrir(null);
        pulsar(preferencias, R.id.cmdModif);
        pulsar(preferencias, R.id.cmdGuardarC);
        assertTrue(preferencias.isFinishing());

        agregar("Casa", "111", "1", "GALMETRO A28", "N");
        preferencias = abrir(null);
        // Pressing the left arrow on the first central leaves it in place, so the save that
        // follows marks Casa current.
        pulsar(preferencias, R.id.izquierda);
        pulsar(preferencias, R.id.cmdGuardarC);
        assertEquals("Casa,111,1,1234,GALMETRO A28,S;", centrales());
    }

    @Test
    public void cancelarVuelveDeNuevoYCierraAlRecorrer() {
        agregar("Casa", "111", "1", "GALMETRO A28", "S");
        Preferencias preferencias = abrir(null);
        pulsar(preferencias, R.id.cmdAgrega);
        // Add mode hides the left arrow. The first cancel returns to browsing without closing the
        // screen; only a second cancel, from browsing, finishes the activity, and the table is
        // left as seeded.
        assertEquals(View.INVISIBLE, preferencias.findViewById(R.id.izquierda).getVisibility());
        pulsar(preferencias, R.id.cmdCancel);
        assertFalse(preferencias.isFinishing());
        assertEquals(View.VISIBLE, preferencias.findViewById(R.id.izquierda).getVisibility());

        pulsar(preferencias, R.id.cmdCancel);
        assertTrue(preferencias.isFinishing());
        assertEquals("Casa,111,1,1234,GALMETRO A28,S;", centrales());
    }

    @Test
    public void selectorListaLosNombresEnOrden() {
        // The rows go in out of name order, so the adapter's positions 0 and 1 prove that the list
        // is sorted by name.
        agregar("Oficina", "222", "2", "GALMETRO CR800", "N");
        agregar("Casa", "111", "1", "GALMETRO A28", "S");
        ListView lista = Robolectric.buildActivity(Selector.class).setup().get().findViewById(R.id.listaC);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Casa", ((TextView) lista.getAdapter().getView(0, null, lista)).getText().toString());
        assertEquals("Oficina", ((TextView) lista.getAdapter().getView(1, null, lista)).getText().toString());
    }
}
