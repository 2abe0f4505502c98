/*
 * Lists the name of every stored central, sorted by name, in a ListView. Mostrar queries the table
 * once from onCreate and closes the database after setting the adapter.
 */
package ar.com.galmetro.galmetro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Selector extends AppCompatActivity {

    String registro;
    ListView lista;
    TextView texto;
    /**
     * Filled only by Mostrar, which runs once per onCreate, so names are not added twice.
     */
    final  ArrayList<String> lstNombre = new ArrayList<String>() ;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar);
        lista = (ListView) findViewById(R.id.listaC);


        Mostrar();


    }


    private void Mostrar() {
        DBHelper admin = new DBHelper(this);
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor c = bd.rawQuery("Select * from centrales order by cen_nombre", null);
        try {
            // An empty table still returns a cursor, so the list is simply empty. The toast shows
            // only when no cursor comes back.
            if (c != null) {
              // Looks up the column by name, unlike the positional reads elsewhere. A missing
              // column throws, which is logged below and leaves the list empty.
              int indice = c.getColumnIndexOrThrow(DBHelper.NOMBRE);
                while (c.moveToNext()) {
                    registro = c.getString(indice);
                    lstNombre.add(registro);
                }
                c.close();
            } else {
                Toast t = Toast.makeText(getApplicationContext(), "No hay centrales cargadas", Toast.LENGTH_SHORT);
                t.show();
            }
        } catch (Exception e) {
            Log.i("galmetro", "Error al abrir base de datos " + e);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, lstNombre);
        lista.setAdapter(adapter);
        bd.close();
    }
}
