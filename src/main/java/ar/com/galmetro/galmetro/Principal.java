/*
 * Main screen that sends alarm commands for the current central, the row whose cen_ultimo is S.
 * onCreate reads that row once, builds the command strings for its model and closes the database,
 * so the buttons use only the fields. Four buttons send Activar, Desactivar, Parcial and Estado by
 * SMS to the central's SIM number, panic sends a UDP datagram, and config opens Preferencias.
 * Refrescar writes a given reply into Info, and instance() returns the activity started most
 * recently.
 */
package ar.com.galmetro.galmetro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Principal extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    private static Principal inst;
    /**
     * Central data and command texts copied from the current row. When no row is flagged S they
     * stay null, except Parcial.
     */
    String PSIM, Modelo, ID, Pass, Devuelve, Activar, Desactivar;
    String Estado, Parcial;
    ImageButton config, panico, cerrar, abrir, parcial, status, cancela, guarda;
    EditText Info;
    Cursor fila;
    Notification notif;
    NotificationManager nm;
    static final String ns = android.content.Context.NOTIFICATION_SERVICE;


    public static Principal instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);



        nm = (NotificationManager) getSystemService(ns);

        DBHelper admin = new DBHelper(this);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Only rows that Preferencias marked S match; if several match, moveToFirst takes the
        // first.
        fila = bd.rawQuery("Select * from Centrales where cen_ultimo = 'S'", null);
        final Intent intent = new Intent(this, Preferencias.class);

        // Columns by position: 2 is the SIM number, 3 the user, 4 the password and 5 the model.
        if (fila.moveToFirst()) {
            PSIM = fila.getString(2);
            Pass = fila.getString(4);
            Modelo = fila.getString(5);
            ID = fila.getString(3);
            // Most models put the password in front of a fixed word: with Pass 1234 the first case
            // gives Activar 1234armar and Estado 1234estado. One case uses fixed strings without
            // the password. A model that is not listed leaves all three commands null.
            switch (Modelo) {
                case "GALMETRO A28":
                    Activar = Pass + "armar";
                    Desactivar = Pass + "desarmar";
                    Estado = Pass + "estado";
                    break;
                case "GALMETRO X610":
                    Activar = Pass + "ap";
                    Desactivar = Pass + "dp";
                    Estado = Pass + "es";
                    break;
                case "GALMETRO NT":
                    Activar = "x#2828#0:2";
                    Desactivar = "x#2828#0:2";
                    Estado = "info#7764#";
                    break;
                case "GALMETRO CR800":
                    Estado = "*" + Pass + "sts*";
                    Activar = "*" + Pass + "ara*";
                    Desactivar = "*" + Pass + "dar*";
                    Parcial = "*" + Pass + "arn*";
                    break;
                case "GALMETRO A310":
                    Activar = Pass + "activar";
                    Estado = Pass + "estado";
                    Desactivar = Pass + "desactivar";
                    Parcial = Pass + "activarp";
                    break;
                case "GALMETRO T123":
                    Estado = Pass + "estado";
                    Activar = Pass + "activar";
                    Desactivar = Pass + "desactivar";
                    Parcial = Pass + "activarp";
                    break;
            }
        }
        // After this the activity holds no cursor, so a changed central is seen only after a new
        // onCreate.
        fila.close();
        bd.close();

        // Models without a partial command of their own take Pass + "activarp".
        if (Parcial == null) {
            // Example: Pass 1234 on a model whose case sets no Parcial gives 1234activarp.
            Parcial = Pass + "activarp";
        }

        Info = (EditText) findViewById(R.id.txtInfo);
        // Stays hidden until Refrescar first shows a reply.
        Info.setVisibility(View.INVISIBLE);

        config = (ImageButton) findViewById(R.id.config);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent targets Preferencias. It is a final local so the listener can capture it.
                startActivity(intent);
            }
        });


        panico = (ImageButton) findViewById(R.id.panico);
        panico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Panico();

            }
        });


        cerrar = (ImageButton) findViewById(R.id.cerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cerrar button sends Activar, as SMSCerrar shows.
                SMSCerrar();

            }
        });


        abrir = (ImageButton) findViewById(R.id.abrir);
        abrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The abrir button sends Desactivar.
                SMSAbrir();

            }
        });


        parcial = (ImageButton) findViewById(R.id.parcial);
        parcial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSParcial();

            }
        });

        status = (ImageButton) findViewById(R.id.status);
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSStatus();

            }
        });


    }



    public void SMSCerrar() {
        Log.i("Enviar SMS", "");

        try {
            //Get the default instance of the SmsManager
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so the toast only reports that the call
            // returned, not that the message arrived.
            smsManager.sendTextMessage(PSIM, null, Activar,
                    null, null);

            Toast.makeText(getApplicationContext(), "Activando sistema de Alarma",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any exception from getting the manager or from sending ends up here.
            Toast.makeText(getApplicationContext(), "Error al activar el sistema",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The send runs on its own thread because Android rejects network calls on the main thread.
     * A failure shows the error toast.
     */
    public void Panico() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    // Example: ID 55 gives 18 55 01 120 01 000, which is 19 characters, sent to
                    // port 4000.
                    String mensaje = "18 "+ ID +" 01 120 01 000";
                    int Puerto = 4000;
                    // The system property galmetro.panico points it at another server.
                    InetAddress servidor = InetAddress.getByName(System.getProperty("galmetro.panico", "203.0.113.10"));

                    // The String length is used as the packet length. It equals the byte count
                    // while the message is ASCII, which holds whenever ID is ASCII.
                    int MsjLargo = mensaje.length();
                    byte[] message = mensaje.getBytes();
                    //Creamos un socket
                    DatagramSocket s = new DatagramSocket();
                    //Creamos un "paquete"
                    DatagramPacket p = new DatagramPacket(message, MsjLargo,servidor,Puerto);
                    s.setBroadcast(true);
                    //Enviamos el paquete
                    s.send(p);
                    s.close();
                }
                catch (Exception e){
                    // Toasts must be shown from the UI thread, so the error is posted back to it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al enviar el pánico",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }

            }

        });
        t.start();
    }

    public void SMSAbrir() {
        Log.i("Enviar SMS", "");

        try {
            //Get the default instance of the SmsManager
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(PSIM, null, Desactivar,
                    null, null);

            Toast.makeText(getApplicationContext(), "Desactivando sistema de Alarma",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error al desactivar el sistema",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }
    }

    /**
     * Sends Parcial.
     */
    public void SMSParcial() {
        Log.i("Enviar SMS", "");

        try {
            //Get the default instance of the SmsManager
            SmsManager smsManager = SmsManager.getDefault();
            // Parcial is never null here because onCreate fills it in.
            smsManager.sendTextMessage(PSIM, null, Parcial,
                    null, null);

            Toast.makeText(getApplicationContext(), "Activando sistema parcial de Alarma",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error al activar el sistema parcial",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }
    }

    /**
     * Info shows the reply, for a known model without its first 3 characters.
     */
    public void Refrescar(String devuelto) {

        // The full text is set first and stays when Modelo is null, when the reply is shorter than
        // 3 characters, or when the model is not listed.
        Info.setText(devuelto);
        if (Modelo != null && devuelto.length() >= 3)
        switch (Modelo) {

            case "GALMETRO NT":
                // Example: the reply OK armada becomes armada.
                Info.setText(devuelto.substring(3, devuelto.length()));
                break;
            case "GALMETRO CR800":
                Info.setText(devuelto.substring(3, devuelto.length()));
                break;
            case "GALMETRO A28":
                Info.setText(devuelto.substring(3, devuelto.length()));
                break;
            case "GALMETRO X610":
                Info.setText(devuelto.substring(3, devuelto.length()));
                break;
            case "GALMETRO A310":
                Info.setText(devuelto.substring(3, devuelto.length()));
                break;
            case "GALMETRO T123":
                Info.setText(devuelto.substring(3, devuelto.length()));
                break;
        }


        Info.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so instance() refers to the activity started last.
        inst = this;
    }


    public void SMSStatus() {
        Log.i("Enviar SMS", "");

        try {
            //Get the default instance of the SmsManager
            SmsManager smsManager = SmsManager.getDefault();
            // Estado is the status query that onCreate built for the model.
            smsManager.sendTextMessage(PSIM, null, Estado,
                    null, null);
            Toast.makeText(getApplicationContext(), "Consultando sistema de Alarma",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error al consultar el sistema",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


}
