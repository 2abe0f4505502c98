/*
 * Checks what Principal's buttons send, its panic datagram and how it shows incoming SMS, all
 * under Robolectric. Each test seeds the Centrales table with agregar, whose last argument S or N
 * marks the current central, and then opens Principal with abrir. Outgoing texts are read back
 * from the shadow SmsManager and notices from the latest toast. Incoming messages are built as raw
 * PDUs and broadcast with the SMS_RECEIVED action, which ReceptorSMS forwards to the Principal
 * that is open.
 */
package ar.com.galmetro.galmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /** Stores a central as Preferencias does. */
    static void agregar(String nombre, String sim, String usuario, String modelo, String ultimo) {
        // Every row gets the password 1234, which is why most of the expected command texts
        // contain 1234.
        ContentValues fila = new ContentValues();
        fila.put(DBHelper.NOMBRE, nombre);
        fila.put(DBHelper.SIM, sim);
        fila.put(DBHelper.USUARIO, usuario);
        fila.put(DBHelper.PASSWORD, "1234");
        fila.put(DBHelper.MODELO, modelo);
        fila.put("cen_ultimo", ultimo);
        // The database is opened and closed for each insert, so it is closed again before the
        // activity under test reads the table.
        try (SQLiteDatabase bd = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            bd.insert(DBHelper.TABLA, null, fila);
        }
    }

    static Principal abrir() {
        return Robolectric.buildActivity(Principal.class).setup().get();
    }

    /** Presses a button of a Principal on the current X610 central and checks the SMS and the toast. */
    private static void enviar(int boton, String texto, String aviso) {
        agregar("Casa", "1155", "77", "GALMETRO X610", "S");
        // Each call adds the X610 central and opens a fresh Principal. The expected texts are the
        // X610 commands prefixed with the password 1234.
        abrir().findViewById(boton).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1155", sms.getDestinationAddress());
        assertEquals(texto, sms.getText());
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activarMandaActivar() {
        enviar(R.id.cerrar, "1234ap", "Activando sistema de Alarma");
    }

    @Test
    public void desactivarMandaDesactivar() {
        enviar(R.id.abrir, "1234dp", "Desactivando sistema de Alarma");
    }

    @Test
    public void parcialMandaLaClaveConActivarp() {
        enviar(R.id.parcial, "1234activarp", "Activando sistema parcial de Alarma");
    }

    @Test
    public void estadoMandaEstado() {
        enviar(R.id.status, "1234es", "Consultando sistema de Alarma");
    }

    @Test
    public void cadaModeloArmaSusTextos() {
        // Each row holds a model, then the expected Activar, Desactivar and Estado fields, then
        // the text the parcial button sends. An unknown model leaves the three fields null, yet
        // parcial still sends "1234activarp". CR800 wraps its parcial text in asterisks, as it
        // does its other commands.
        String[][] casos = {
                {"GALMETRO A28", "1234armar", "1234desarmar", "1234estado", "1234activarp"},
                {"GALMETRO X610", "1234ap", "1234dp", "1234es", "1234activarp"},
                {"GALMETRO A310", "1234activar", "1234desactivar", "1234estado", "1234activarp"},
                {"GALMETRO NT", "x#2828#0:2", "x#2828#0:2", "info#7764#", "1234activarp"},
                {"GALMETRO CR800", "*1234ara*", "*1234dar*", "*1234sts*", "*1234arn*"},
                {"GALMETRO T123", "1234activar", "1234desactivar", "1234estado", "1234activarp"},
                {"OTRO", null, null, null, "1234activarp"}};
        for (String[] caso : casos) {
            // Emptying the table first leaves a single central, so the Principal opened next can
            // only use this row's model; the model name is the assertion message, so a failure
            // names the row.
            try (SQLiteDatabase bd = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
                bd.delete(DBHelper.TABLA, null, null);
            }
            agregar("Casa", "1155", "77", caso[0], "S");
            Principal principal = abrir();
            assertEquals(caso[0], caso[1], principal.Activar);
            assertEquals(caso[0], caso[2], principal.Desactivar);
            assertEquals(caso[0], caso[3], principal.Estado);
            principal.findViewById(R.id.parcial).performClick();
            assertEquals(caso[0], caso[4], shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        }
    }

    @Test
    public void sinCentralActualCadaBotonDaSuError() {
        // Stored with N, the only central is not current.
        agregar("Casa", "1155", "77", "GALMETRO X610", "N");
        Principal principal = abrir();
        // Clearing after opening means the final assertNull sees only what the four clicks could
        // have sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        int[] botones = {R.id.cerrar, R.id.abrir, R.id.parcial, R.id.status};
        String[] errores = {"Error al activar el sistema", "Error al desactivar el sistema",
                "Error al activar el sistema parcial", "Error al consultar el sistema"};
        for (int i = 0; i < botones.length; i++) {
            principal.findViewById(botones[i]).performClick();
            assertEquals(errores[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void panicoMandaElDatagramaAlServidor() throws Exception {
        agregar("Casa", "1155", "77", "GALMETRO X610", "S");
        // The test server listens on loopback port 4000 with a 10 s receive timeout, so a missing
        // datagram fails the test instead of hanging it.
        try (DatagramSocket servidor = new DatagramSocket(4000, InetAddress.getLoopbackAddress())) {
            servidor.setSoTimeout(10000);
            abrir().findViewById(R.id.panico).performClick();
            DatagramPacket paquete = new DatagramPacket(new byte[100], 100);
            servidor.receive(paquete);
            // The payload is compared as US-ASCII over the received length only, since the buffer
            // is 100 bytes long.
            assertEquals("18 77 01 120 01 000", new String(paquete.getData(), 0, paquete.getLength(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void sinServidorDePanicoAvisaElError() throws Exception {
        agregar("Casa", "1155", "77", "GALMETRO X610", "S");
        // The property is swapped for a host in the reserved .invalid domain, which never
        // resolves, and restored in finally so that later tests see the old value.
        String servidor = System.getProperty("galmetro.panico");
        System.setProperty("galmetro.panico", "panico.invalid");
        try {
            abrir().findViewById(R.id.panico).performClick();
            // The toast may be posted after the click returns. The loop therefore sleeps 100 ms
            // and idles the main looper to deliver it, for up to 100 rounds, or 10 s.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Error al enviar el pánico", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("galmetro.panico", servidor);
        }
    }

    /** An SMS-DELIVER PDU from 1234 whose text is UCS-2. */
    private static byte[] pdu(String texto) {
        // The body is UTF-16BE, two bytes per character, and its byte count goes in the header's
        // last byte; "OK", for example, gives 4.
        byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x22, 0x00, 0x00, 0x00, (byte) cuerpo.length});
        pdu.writeBytes(cuerpo);
        return pdu.toByteArray();
    }

    private static void recibir(String texto) {
        // The pdus and format extras are what getMessagesFromIntent reads. Idling the looper
        // delivers the broadcast to ReceptorSMS before the assertions run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(texto)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laRespuestaDeLaCentralSeMuestraSinSuPrefijo() {
        agregar("Casa", "1155", "77", "GALMETRO X610", "S");
        EditText info = abrir().findViewById(R.id.txtInfo);
        assertEquals(View.INVISIBLE, info.getVisibility());
        // With a current central, the reply is shown without its leading "01 ", while a reply that
        // has no such prefix, like "OK", is shown unchanged.
        recibir("01 Sistema activado");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Sistema activado", info.getText().toString());
        recibir("OK");
        assertEquals("OK", info.getText().toString());
    }

    @Test
    public void sinCentralActualLaRespuestaSeMuestraEntera() {
        // No central is seeded, so none is current, and the same reply is shown whole.
        EditText info = abrir().findViewById(R.id.txtInfo);
        recibir("01 Sistema activado");
        assertEquals("01 Sistema activado", info.getText().toString());
    }
}
