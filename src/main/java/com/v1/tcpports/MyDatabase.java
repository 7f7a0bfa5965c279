/*
 * Opens the port-list SQLite database that is bundled in the app's assets, using
 * SQLiteAssetHelper, and hands every caller one shared static instance. getExtensions reads all of
 * the listed columns of the port table, with no filter and no ordering.
 */
package com.v1.tcpports;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {
	private static final int DATABASE_VERSION = 7;

	private static MyDatabase singleton;
	public static synchronized MyDatabase getInstance(Context context){
		if(null==singleton){
			// Only the first caller's context is used. It is reduced to the application context,
			// so later contexts are ignored.
			singleton = new MyDatabase(context);
		};
		return singleton;
	}
	
	private final Context context;

	
	
	   public MyDatabase(Context context) {
		super(context, Var.DATABASE_NAME, null, DATABASE_VERSION);
	    // memorize context object.
		this.context = context.getApplicationContext();
		
	    // replace the database with the copy from assets whenever the version goes up.
		this.setForcedUpgrade();
	    }

	
	public Cursor getExtensions() {

		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = new String[] { Var.col_ID,Var.col_port,Var.col_tcp,Var.col_udp,Var.col_description,Var.col_status,Var.col_fav };
		qb.setTables(Var.TABLE_Name);

		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
		// The cursor is returned already on its first row. On an empty table moveToFirst returns
		// false, and that result is ignored.
		c.moveToFirst();
		return c;

	}

}
