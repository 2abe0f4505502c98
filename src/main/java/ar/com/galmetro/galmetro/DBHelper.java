/*
 * Creates the SQLite table that the activities share, with one row per central. Each row holds a
 * name, SIM number, user, password, model and a cen_ultimo flag. Preferencias writes the rows and
 * sets the flag, Principal reads the row whose flag is S, and Selector lists the names.
 */
package ar.com.galmetro.galmetro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the "galmetro" database, version 1, with one row per central in table Centrales.
 */
class DBHelper extends SQLiteOpenHelper {
    //Constantes para nombre de base de datos
    public static final String TABLA        = "centrales";
    /**
     * The CREATE TABLE in onCreate puts these columns at indexes 0 to 6 in the order id, nombre,
     * sim, user, pass, modelo, ultimo, and Preferencias and Principal read them by that position.
     * TABLA is lower case while the SQL says Centrales; SQLite ignores case in table names, so
     * both refer to the same table.
     */
    public static final String ID           = "cen_id";
    public static final String NOMBRE       = "cen_nombre";
    public static final String SIM          = "cen_sim";
    public static final String USUARIO      = "cen_user";
    public static final String PASSWORD     = "cen_pass";
    public static final String MODELO       = "cen_modelo";



    //Constantes para crear sql
    private static final int Version = 1;
    private static final String    Nombre = "galmetro";


    public DBHelper (Context context){
        // The null factory selects the default cursor. The platform calls onCreate on the first
        // open and onUpgrade when Version is higher than the version stored in the file.
        super (context, Nombre, null, Version);

    }


    public void onCreate(SQLiteDatabase db){
        String consulta = "CREATE TABLE Centrales (cen_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cen_nombre TEXT NOT NULL, cen_sim TEXT NOT NULL, cen_user TEXT NOT NULL, " +
                "cen_pass TEXT NOT NULL, cen_modelo TEXT NOT NULL, cen_ultimo TEXT )";
        db.execSQL(consulta);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Any upgrade drops the table, which loses every stored central, and then recreates it
        // with the same schema as onCreate.
        db.execSQL("drop table if exists Centrales");
        String consulta = "CREATE TABLE Centrales (cen_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cen_nombre TEXT NOT NULL, cen_sim TEXT NOT NULL, cen_user TEXT NOT NULL, " +
                "cen_pass TEXT NOT NULL, cen_modelo TEXT NOT NULL, cen_ultimo TEXT)";
        db.execSQL(consulta);
    }



}
