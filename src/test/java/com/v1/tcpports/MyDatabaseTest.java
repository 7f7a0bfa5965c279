/*
 * Tests the MyDatabase helper. getInstance hands back one shared instance, even when many threads
 * ask at once. getExtensions returns every row, already on the first. A device copy stamped with a
 * lower version is replaced by the asset when reopened. Helpers built directly with the
 * constructor bypass the singleton, so one test can close and reopen the device copy.
 */
package com.v1.tcpports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyDatabaseTest extends AppTest {
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void oneSharedHelperGivesEveryRowFromTheFirst() {
		MyDatabase db = MyDatabase.getInstance(context);
		assertSame(db, MyDatabase.getInstance(context));
		try (Cursor c = db.getExtensions()) {
			assertEquals(assetCount("1"), c.getCount());
			// The cursor comes back already on its first row, so it can be read without moving it
			// first.
			assertEquals(0, c.getPosition());
			assertEquals(1, c.getInt(c.getColumnIndex(Var.col_port)));
		}
	}

	@Test
	public void helpersAskedForAtOnceAreOne() throws Exception {
		// Repeats the race twenty times, each time from a cleared singleton, because a single
		// round could pass by chance.
		for (int round = 0; round < 20; round++) {
			resetSingleton();
			// All eight threads wait at the barrier, then call getInstance together, to make
			// overlapping first calls likely.
			CyclicBarrier start = new CyclicBarrier(8);
			Set<MyDatabase> helpers = ConcurrentHashMap.newKeySet();
			List<Thread> threads = new ArrayList<>();
			for (int i = 0; i < 8; i++) {
				Thread t = new Thread(() -> {
					try {
						start.await();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					helpers.add(MyDatabase.getInstance(context));
				});
				t.start();
				threads.add(t);
			}
			for (Thread t : threads) {
				t.join();
			}
			// The set holds distinct instances, so a size of one means every thread got the same
			// helper.
			assertEquals(1, helpers.size());
		}
	}

	/** Marks port 1 on the device copy, sets that copy's version, and reopens it. */
	String reopenMarked(int version) {
		// Built with the constructor, not getInstance, so closing it leaves the shared singleton
		// untouched.
		MyDatabase db = new MyDatabase(context);
		SQLiteDatabase device = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Var.col_fav, "*");
		device.update(Var.TABLE_Name, values, "port = ?", new String[] { "1" });
		// Stamps the file with the given version. The next helper to open it compares that stamp
		// with the version it expects.
		device.setVersion(version);
		db.close();
		try (Cursor c = new MyDatabase(context).getExtensions()) {
			return c.getString(c.getColumnIndex(Var.col_fav));
		}
	}

	@Test
	public void aRaisedVersionReplacesTheDeviceCopyWithTheAsset() {
		// As the test expects, a copy stamped 7 is kept, mark and all. A copy stamped 6 comes back
		// unmarked, replaced by the asset.
		assertEquals("*", reopenMarked(7));
		assertEquals(" ", reopenMarked(6));
	}
}
