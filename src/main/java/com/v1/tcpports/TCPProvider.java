/*
 * Exposes the port table read-only through a content provider. query serves two kinds of URI: the
 * whole list, or a single row addressed by a numeric id appended to the list URI. Both read
 * through the shared MyDatabase helper. Every other operation throws
 * UnsupportedOperationException. Cursors from both branches watch the list URI for change
 * notifications.
 */
package com.v1.tcpports;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TCPProvider extends ContentProvider {

	public static final String SCHEME="content://";
	//"com.v1.tcpports.provider" is the authority 
	public static final String AUTHORITY="com.v1.tcpports.provider";
	public static final String PORTS=SCHEME + AUTHORITY + "/portlist";
	
	public static final Uri URI_PORTS=Uri.parse(PORTS);
	public static final String PORT_BASE=PORTS+"/";
		
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		// Only an exact match with the list URI takes this branch. Anything longer starting with
		// PORT_BASE falls to the id branch.
		if (URI_PORTS.equals(uri)) {
			// Without a selection clause there are no placeholders to bind, so any selection
			// arguments are dropped.
			if(null==selection){
				selectionArgs=null;
			}
			MyDatabase mydb = MyDatabase.getInstance(getContext());
			SQLiteDatabase db = mydb.getReadableDatabase();
			
			String[] cols= new String[] {"_ID",Var.col_port,Var.col_tcp,Var.col_udp,Var.col_description,Var.col_status,Var.col_fav};
			c = db.query(Var.TABLE_Name, cols, selection, selectionArgs,null, null, sortOrder, null);	
			// Watching the list URI means a notifyChange on it marks this cursor's data as
			// changed.
			c.setNotificationUri(getContext().getContentResolver(), URI_PORTS);			
		} else if ( uri.toString().startsWith(PORT_BASE) ){
			// The last path segment must parse as a long: .../portlist/42 gives id 42, and a
			// non-numeric segment throws NumberFormatException. The caller's projection, selection
			// and sort order are not used in this branch.
			long id = Long.parseLong(uri.getLastPathSegment() );
			MyDatabase mydb = MyDatabase.getInstance(getContext());
			SQLiteDatabase db = mydb.getReadableDatabase();
			String[] cols= new String[] {"_ID",Var.col_port,Var.col_tcp,Var.col_udp,Var.col_description,Var.col_status,Var.col_fav};
			c = db.query(Var.TABLE_Name, cols, "_ID IS ?" , new String[] { String.valueOf(id) }, null, null, null, null);
			c.setNotificationUri(getContext().getContentResolver(), URI_PORTS);	
			
		} else {
			throw new UnsupportedOperationException("Not yet implemented");
		};
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
