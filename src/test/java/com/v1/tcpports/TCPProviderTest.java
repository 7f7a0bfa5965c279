/*
 * Queries TCPProvider through the application's content resolver. The list URI honours a
 * selection, an id URI appended to PORT_BASE returns that one row, and any other URI throws.
 * Expected counts come from the asset, as in the other tests.
 */
package com.v1.tcpports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TCPProviderTest extends AppTest {

	static Cursor query(String uri, String selection, String... args) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		return resolver.query(Uri.parse(uri), null, selection, args, null);
	}

	@Test
	public void listUriGivesTheMatchingRows() {
		// With no selection, the single argument is never bound, and every row comes back.
		try (Cursor all = query(TCPProvider.PORTS, null, "ignored")) {
			assertEquals(assetCount("1"), all.getCount());
			// Passing a null projection returns all seven columns of the table.
			assertEquals(7, all.getColumnCount());
		}
		// Written out in full, so the authority and path are checked as literal strings.
		try (Cursor some = query("content://com.v1.tcpports.provider/portlist", "port LIKE ?", "2%")) {
			assertEquals(assetCount("port LIKE '2%'"), some.getCount());
		}
	}

	@Test
	public void idUriGivesThatOneRow() {
		// The id in the URI decides the row returned: the test expects exactly one row, with _id
		// 3.
		try (Cursor c = query(TCPProvider.PORT_BASE + "3", "port = ?", "1")) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(3, c.getLong(c.getColumnIndexOrThrow(Var.col_ID)));
		}
	}

	@Test
	public void otherUrisThrow() {
		// A path that is not a ports URI is rejected with UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> query("content://com.v1.tcpports.provider/other", null));
		// A non-numeric id after the base fails as it is parsed, with NumberFormatException.
		assertThrows(NumberFormatException.class, () -> query(TCPProvider.PORT_BASE + "ssh", null));
	}
}
