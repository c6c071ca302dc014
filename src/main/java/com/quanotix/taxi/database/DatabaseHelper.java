/*
 * Defines and manages the SQLite file that holds the favoritos table of saved addresses. The table
 * is created on first open and rebuilt empty whenever the schema version changes. The column-name
 * constants are shared with DBAdapter and FavoritesFragment, which read rows by these names. Each
 * of the insert and delete methods opens the database, writes and closes it; the read method
 * leaves its cursor open for the caller.
 */
package com.quanotix.taxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "favoritos";
	public static final String ID = "_id";
	public static final String IDENTIFICADOR = "identificador";
	public static final String LOGRADOURO = "logradouro";
	public static final String NUMERO = "numero";
	public static final String BAIRRO = "bairro";
	public static final String CIDADE = "cidade";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	private static final String DATABASE_NAME = "favoritosAD.db";
	/**
	 * Any change to this number makes onUpgrade drop the table, so every saved favorite is lost on
	 * the next open.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Every column except the id is NOT NULL, so an insert with a null value for any of them
	 * fails. Latitude and longitude are kept as text.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "( " + ID + " integer primary key autoincrement, "
			+ IDENTIFICADOR   + " varchar(50) not null, " + LOGRADOURO   + " varchar(80) not null, "
			+ NUMERO   + " varchar(10) not null, " + BAIRRO   + " varchar(50) not null, "
			+ LATITUDE   + " varchar(25) not null, " + LONGITUDE   + " varchar(25) not null, "
			+ CIDADE   + " varchar(65) not null);";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
	public void inserirFavorito (String identificador, String logradouro,String numero,String bairro,String cidade,String latitude,String longitude){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put(DatabaseHelper.IDENTIFICADOR,identificador);
		cv.put(DatabaseHelper.LOGRADOURO,logradouro);
		cv.put(DatabaseHelper.NUMERO, numero);
		cv.put(DatabaseHelper.BAIRRO, bairro);
		cv.put(DatabaseHelper.CIDADE, cidade);
		cv.put(DatabaseHelper.LATITUDE, latitude);
		cv.put(DatabaseHelper.LONGITUDE, longitude);
		
		// The null-column hack only matters for an empty ContentValues, and cv always carries all
		// seven columns here.
		db.insert(TABLE_NAME, DatabaseHelper.ID, cv);
		db.close();
		
	}
	
	/**
	 * Deletes every row whose identificador equals cliente. Duplicate labels are removed together,
	 * and rows saved by DBAdapter.createFavorito all share the empty label.
	 */
	public void excluirConta(String cliente) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, "" + DatabaseHelper.IDENTIFICADOR + "=?",
				new String[] { cliente });
		db.close();
	}
	
	
	public Cursor getTodosFavoritos() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Columns are read by name, so their order here does not bind callers; the empty array
		// matches a query with no placeholders. The caller must close the cursor.
		Cursor cur = db.rawQuery("SELECT "+ID +" as _id,"+IDENTIFICADOR+","
		+LOGRADOURO+","+NUMERO+","
		+BAIRRO+","+CIDADE+","+LATITUDE+","+LONGITUDE
		+" from " + TABLE_NAME, new String[]{  }) ;
		
		return cur;
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old and new version numbers are ignored: the table is dropped and rebuilt empty on
		// any version change.
		db.execSQL("DROP TABLE IF EXISTS favoritos");
		onCreate(db);

	}

}
