/*
 * Screen for browsing, adding, editing, deleting and choosing the current central. onCreate opens
 * one cursor over all rows sorted by name and keeps it open until onDestroy. mostrarp moves that
 * cursor and copies its row into the fields, and guardap writes based on the row under it. Modo
 * holds Select, Nuevo, Modif or Borra: the add and edit buttons switch it and hide the navigation
 * buttons, cancel switches back to Select, and save acts on it. Every save ends the screen and
 * restarts Principal, so the cursor never has to be refreshed after a write.
 */
package ar.com.galmetro.galmetro;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Preferencias extends AppCompatActivity {

    /**
     * Snapshot of the table taken in onCreate. Its position is the row on screen, and it is not
     * requeried after writes.
     */
    Cursor fila;

    private ImageButton guarda, Borra, cancela, Izq, Der, Nuevo, Modif;
    private TextView Elegido;
    /**
     * Modo is one of Select, Nuevo, Modif or Borra and decides what guardap does. ModeloElegido
     * follows the spinner, and Model holds the model text of the shown row.
     */
    private String Modo, ModeloElegido, Model, IDReg;
    private Integer Ordinal;
    private EditText txtSim, txtPass, txtID, txtNombre;



    String ID;
    private Spinner Modelo;
    private Intent Retorno;
    /**
     * Connection that fila was read from; onDestroy closes both.
     */
    private SQLiteDatabase bd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferencias);
        Modo = "Select";
        DBHelper admin = new DBHelper(this);
        bd = admin.getWritableDatabase();
        // Select * returns the columns in table order, so indexes 0 to 6 are id, name, SIM, user,
        // password, model and the cen_ultimo flag, which is how mostrarp and guardap read them.
        fila = bd.rawQuery("Select * from Centrales order by cen_nombre", null);

        Elegido = (TextView)findViewById(R.id.lblSel);

        guarda = (ImageButton)findViewById(R.id.cmdGuardarC);
        guarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Select mode this marks the shown central as current. In Nuevo or Modif mode
                // it stores the fields.
                guardap();

            }
        });

        Borra = (ImageButton)findViewById(R.id.cmdBorra);
        Borra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes through guardap with Modo forced, so it also closes the screen and
                // restarts Principal.
                Modo = "Borra";
                guardap();
            }

        });

        Izq = (ImageButton)findViewById(R.id.izquierda);
        Izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 moves back one row and 2 moves forward one row, as handled in mostrarp.
                mostrarp(1);
            }
        });

        Der = (ImageButton)findViewById(R.id.derecha);
        Der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarp(2);
            }
        });

        // Principal loads the current central in onCreate, so guardap restarts it with this.
        Retorno = new Intent(this, Principal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        cancela = (ImageButton)findViewById(R.id.cmdCancel);
        cancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select leaves without saving. In Nuevo or Modif the navigation buttons come
                // back, and whatever was typed stays in the fields.
                switch (Modo){
                    case "Select":
                        finish();
                        break;
                    case "Nuevo":
                        Der.setVisibility(View.VISIBLE);
                        Izq.setVisibility(View.VISIBLE);
                        Nuevo.setVisibility(View.VISIBLE);
                        Modif.setVisibility(View.VISIBLE);
                        Modo = "Select";
                        break;
                    case "Modif":
                        Der.setVisibility(View.VISIBLE);
                        Izq.setVisibility(View.VISIBLE);
                        Nuevo.setVisibility(View.VISIBLE);
                        Modif.setVisibility(View.VISIBLE);
                        Modo = "Select";
                        break;
                }
            }
        });

        Nuevo = (ImageButton)findViewById(R.id.cmdAgrega);
        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the form for a new central. The cursor stays on its row, which guardap
                // does not read in Nuevo mode.
                txtSim.setText("");
                txtPass.setText("");
                txtNombre.setText("");
                txtID.setText("");
                // Position 0 is also the spinner position mostrarp falls back to for an unknown
                // model.
                Modelo.setSelection(0);
                Izq.setVisibility(View.INVISIBLE);
                Der.setVisibility(View.INVISIBLE);
                Modif.setVisibility(View.INVISIBLE);
                Nuevo.setVisibility(View.INVISIBLE);
                Modo = "Nuevo";
            }
        });

        Modif = (ImageButton)findViewById(R.id.cmdModif);
        Modif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode and the buttons change; the fields already hold the shown row,
                // ready for editing.
                Modo = "Modif";
                Izq.setVisibility(View.INVISIBLE);
                Der.setVisibility(View.INVISIBLE);
                Modif.setVisibility(View.INVISIBLE);
                Nuevo.setVisibility(View.INVISIBLE);
            }
        });

        txtSim = (EditText)findViewById(R.id.SIM);
        txtPass = (EditText)findViewById(R.id.Pass);
        Modelo = (Spinner)findViewById(R.id.Marca);
        txtID = (EditText)findViewById(R.id.ID);
        txtNombre = (EditText)findViewById(R.id.Nombre);



        // ModeloElegido is only set here and is what guardap stores as cen_modelo. The spinner
        // items must be in the order used by the index mapping in mostrarp.
        Modelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                ModeloElegido = (String)parent.getItemAtPosition(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must run after every findViewById above because it writes to those fields. On an empty
        // table moveToFirst fails and the form stays blank.
        mostrarp(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor and the connection that onCreate opened.
        fila.close();
        bd.close();
    }

    /**
     * Writes according to Modo and then always closes the activity, so each change takes one visit
     * to this screen. Principal is started again to load the current central anew.
     */
    private void guardap() {
        DBHelper admin = new DBHelper(this);
        // A second connection to the same database. This local bd hides the field, and admin.close
        // below closes only this connection.
        SQLiteDatabase bd = admin.getWritableDatabase();
        String Telef = txtSim.getText().toString();
        String Clave = txtPass.getText().toString();
        // Usuario comes from txtID, which mostrarp fills with cen_user, not with the row id.
        String Usuario = txtID.getText().toString();
        String Nombre = txtNombre.getText().toString();

        switch (Modo){
            case "Select":
                // With no centrales there is no row to mark.
                if (fila.getCount() == 0) break;
                ContentValues registro2 = new ContentValues();
                // Two updates clear the flag on every other name and set it on this one, so
                // Principal finds a single S row. Example with rows A, B and C and the cursor on
                // B: A and C get N and B gets S. Rows that share B's name would all get S.
                registro2.put("cen_ultimo", "N");
                // mostrarp keeps the cursor on the row shown, and getString reads that row.
                bd.update(DBHelper.TABLA, registro2, "cen_nombre <> ?", new String[]{fila.getString(1)});
                registro2.put("cen_ultimo", "S");
                bd.update(DBHelper.TABLA, registro2, "cen_nombre = ?", new String[]{fila.getString(1)});
                // Shows the name field, which holds the cursor row's name unless the user edited
                // it.
                Toast.makeText(getApplicationContext(), Nombre, Toast.LENGTH_SHORT).show();
                break;
            case "Nuevo":
                ContentValues registro = new ContentValues();
                registro.put(DBHelper.SIM, Telef);
                registro.put(DBHelper.PASSWORD, Clave);
                registro.put(DBHelper.USUARIO, Usuario);
                registro.put(DBHelper.NOMBRE, Nombre);
                registro.put(DBHelper.MODELO, ModeloElegido);
                // A new central starts unflagged, so Principal keeps using the current one until
                // the user picks this one in Select mode.
                registro.put("cen_ultimo", "N");
                bd.insert(DBHelper.TABLA, null, registro);
                break;
            case "Modif":
                // On an empty table there is no cursor row to match, so nothing is written, but
                // the screen still closes.
                if (fila.getCount() == 0) break;
                // Both updates match on the name of the row under the cursor, so a renamed central
                // is still found under its old name.
                String SQL = "Update Centrales set cen_modelo = ? where cen_nombre = ?";
                bd.execSQL(SQL, new Object[]{ModeloElegido, fila.getString(1)});
                ContentValues registro1 = new ContentValues();
                registro1.put(DBHelper.SIM, Telef);
                registro1.put(DBHelper.PASSWORD, Clave);
                registro1.put(DBHelper.USUARIO, Usuario);
                registro1.put(DBHelper.NOMBRE, Nombre);
                registro1.put(DBHelper.MODELO, ModeloElegido);
                // cen_ultimo is not in registro1, so an edited central keeps its current or
                // not-current flag.
                bd.update(DBHelper.TABLA, registro1, "cen_nombre = ?", new String[]{fila.getString(1)});
                break;
            case "Borra":
                // Matches the text in the name field rather than the cursor row, so every row with
                // that name is removed. If no row matches, zero rows are deleted and the screen
                // still closes.
                bd.delete(DBHelper.TABLA, "cen_nombre = ?", new String[]{Nombre});
                break;
        }

        admin.close();
        Toast.makeText(getApplicationContext(), "Configuración Guardada",
                Toast.LENGTH_LONG).show();
        // CLEAR_TOP removes the activities above an existing Principal, so Principal is created
        // again and reads the newly flagged row.
        startActivity(Retorno);
        finish();

    }

    /**
     * direccion 0 shows the first row, 1 the previous, 2 the next. A failed move leaves the fields
     * and the cursor on the last row shown.
     */
    private void mostrarp(Integer direccion) {

        // Case 0 runs from onCreate, and cases 1 and 2 come from the arrow buttons. Each
        // successful move copies the row into the fields by column index, and IDReg keeps column
        // 0.
        switch (direccion) {
            case 0:
                if (fila.moveToFirst()) {
                    IDReg = fila.getString(0);
                    txtID.setText(fila.getString(3));
                    Model = fila.getString(5);
                    txtNombre.setText(fila.getString(1));
                    txtPass.setText(fila.getString(4));
                    txtSim.setText(fila.getString(2));
                    String este = fila.getString(6);
                    // S shows the label that marks the current central, and N hides it.
                    switch (este) {
                        case "S":
                            Elegido.setVisibility(View.VISIBLE);
                            break;
                        case "N":
                            Elegido.setVisibility(View.INVISIBLE);
                            break;
                    }

                    // The six model strings map to spinner positions 0 to 5 in the order listed,
                    // and any other value selects 0. The spinner's items must follow the same
                    // order.
                    switch (Model) {
                        case "GALMETRO A28":
                            Ordinal = 0;
                            break;
                        case "GALMETRO X610":
                            Ordinal = 1;
                            break;
                        case "GALMETRO A310":
                            Ordinal = 2;
                            break;
                        case "GALMETRO NT":
                            Ordinal = 3;
                            break;
                        case "GALMETRO CR800":
                            Ordinal = 4;
                            break;
                        case "GALMETRO T123":
                            Ordinal = 5;
                            break;
                        default:
                            Ordinal = 0;
                            break;
                    }
                    Modelo.setSelection(Ordinal);

                }
                break;
            case 1:
                if (fila.moveToPrevious()) {
                    IDReg = fila.getString(0);
                    txtID.setText(fila.getString(3));
                    Model = fila.getString(5);
                    txtNombre.setText(fila.getString(1));
                    txtPass.setText(fila.getString(4));
                    txtSim.setText(fila.getString(2));
                    String este = fila.getString(6);
                    switch (este) {
                        case "S":
                            Elegido.setVisibility(View.VISIBLE);
                            break;
                        case "N":
                            Elegido.setVisibility(View.INVISIBLE);
                            break;
                    }

                    switch (Model) {
                        case "GALMETRO A28":
                            Ordinal = 0;
                            break;
                        case "GALMETRO X610":
                            Ordinal = 1;
                            break;
                        case "GALMETRO A310":
                            Ordinal = 2;
                            break;
                        case "GALMETRO NT":
                            Ordinal = 3;
                            break;
                        case "GALMETRO CR800":
                            Ordinal = 4;
                            break;
                        case "GALMETRO T123":
                            Ordinal = 5;
                            break;
                        default:
                            Ordinal = 0;
                            break;
                    }
                    Modelo.setSelection(Ordinal);
                } else {
                    // moveToPrevious from the first row leaves the cursor before row 0, where
                    // getString cannot read. This puts it back on row 0, which the fields still
                    // show.
                    fila.moveToFirst();
                }
                break;
            case 2:
                if (fila.moveToNext()) {
                    IDReg = fila.getString(0);
                    txtID.setText(fila.getString(3));
                    Model = fila.getString(5);
                    txtNombre.setText(fila.getString(1));
                    txtPass.setText(fila.getString(4));
                    txtSim.setText(fila.getString(2));
                    String este = fila.getString(6);
                    switch (este) {
                        case "S":
                            Elegido.setVisibility(View.VISIBLE);
                            break;
                        case "N":
                            Elegido.setVisibility(View.INVISIBLE);
                            break;
                    }

                    switch (Model) {
                        case "GALMETRO A28":
                            Ordinal = 0;
                            break;
                        case "GALMETRO X610":
                            Ordinal = 1;
                            break;
                        case "GALMETRO A310":
                            Ordinal = 2;
                            break;
                        case "GALMETRO NT":
                            Ordinal = 3;
                            break;
                        case "GALMETRO CR800":
                            Ordinal = 4;
                            break;
                        case "GALMETRO T123":
                            Ordinal = 5;
                            break;
                        default:
                            Ordinal = 0;
                            break;
                    }
                    Modelo.setSelection(Ordinal);
                } else {
                    // Example with 3 rows: on row 2 moveToNext fails and leaves the cursor past
                    // the end, and moveToLast returns it to row 2.
                    fila.moveToLast();
                }
                break;
        }
    }
}
