/*
 * Stores address favorites in the local favoritos table and reads them back. The constructor opens
 * one writable handle, and every method on this adapter then uses it. getFavoritos hands the
 * caller a cursor over every row. createFavorito adds one row with an empty label.
 */
package com.quanotix.taxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapter {
	
	  private SQLiteDatabase database;

	  private DatabaseHelper dbHelper;

	  /**
	   * Lists every column of the table except identificador, in the order that getFavoritos also
	   * selects.
	   */
	  private String[] allColumns = { "_id", "logradouro","numero","bairro","cidade","latitude","longitude" };
	  
	  public DBAdapter(Context context) {
	    dbHelper = new DatabaseHelper(context);
	    // Opening here runs DatabaseHelper.onCreate or onUpgrade if needed, so the table exists
	    // before any method below runs.
	    database = dbHelper.getWritableDatabase();
	  }
	  
	  public Cursor getFavoritos() {
		  String consulta = "select _id, logradouro, numero, bairro, cidade, latitude, longitude from favoritos";
		  Cursor cursor = database.rawQuery(consulta,null);

		  // The caller owns this cursor and must close it; the identificador column is not
		  // selected, so it cannot be read from these rows.
		  return cursor;
	  }
	    
	  public void createFavorito(String logradouro,String numero,String bairro,
			  String cidade,String latitude,String longitude) {
	    ContentValues values = new ContentValues();
	    // No label is asked for here, so the row gets an empty one, as an untyped label is saved.
	    values.put(DatabaseHelper.IDENTIFICADOR, "");
	    values.put("logradouro", logradouro);
	    values.put("numero", numero);
	    values.put("bairro", bairro);
	    values.put("cidade", cidade);
	    values.put("latitude", latitude);
	    values.put("longitude", longitude);
	    
	    // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for example
	    // when a NOT NULL column gets a null value.
	    long insertId = database.insert("favoritos", null,values);
	    Cursor cursor = database.query("favoritos", allColumns, DatabaseHelper.ID + " = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    cursor.close();
	  }
	  
}
