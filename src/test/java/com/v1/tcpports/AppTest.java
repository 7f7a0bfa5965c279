/*
 * Shared base for the Robolectric tests. Before each test it clears MyDatabase's static singleton
 * by reflection, so every test opens the database afresh. Its static helpers launch MainActivity
 * and pump the main looper until the list's loaders finish, read the text views of a row, and
 * choose options-menu items. Expected counts come from assetCount, which reads the shipped asset
 * file directly rather than through the app, so the assertions follow whatever rows the asset
 * holds.
 */
package com.v1.tcpports;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: a fresh MyDatabase singleton, the app launched, its list loaded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Path relative to the working directory where the tests run, so assetCount only works when
	 * the tests are run from the project root.
	 */
	static final String ASSET = "src/main/assets/databases/tcpports.db";

	@Before
	public void resetSingleton() throws Exception {
		// Robolectric reuses classes across tests, so the last test's helper is dropped.
		Field f = MyDatabase.class.getDeclaredField("singleton");
		// The field is private, so access must be granted before it can be set to null.
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The number of rows of the shipped asset that match a where clause. */
	static int assetCount(String where) {
		// Read-only, so counting can never change the asset the app copies from.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ASSET, null, SQLiteDatabase.OPEN_READONLY);
		// The clause is pasted raw into the SQL, so callers pass a literal clause; "1" matches
		// every row.
		try (Cursor c = db.rawQuery("SELECT count(*) FROM portlist WHERE " + where, null)) {
			// count(*) always yields exactly one row, so moving to the first row cannot fail.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		loaded(controller.get());
		return controller;
	}

	/** Waits until the list's loader has delivered its rows. */
	static ListView loaded(MainActivity activity) {
		// Always runs at least two passes, because a loader started by the first idle may not
		// report itself as running yet. It stops after 500 passes of 10 ms, about five seconds,
		// and returns quietly even if a loader is still running.
		for (int i = 0; i < 500 && (i < 2 || activity.getSupportLoaderManager().hasRunningLoaders()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle delivers any result the last loader posted as it finished.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.listView;
	}

	/** The platform's action bar title, which MainActivity colours. */
	static TextView title(MainActivity activity) {
		// The title view belongs to the platform, not the app, so its id is looked up among the
		// system's own resources.
		return activity.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The fields that a row of the list shows. */
	static String fields(View row) {
		StringBuilder line = new StringBuilder();
		// Fields appear in this fixed order, each followed by " | ", so the string always ends in
		// " | ".
		for (int id : new int[] { R.id.txtport, R.id.txtTCP, R.id.txtUDP, R.id.txtDescription, R.id.txtStatus, R.id.txtfav }) {
			line.append(text(row, id)).append(" | ");
		}
		return line.toString();
	}

	/** Chooses an item of the menu that the activity inflated, as a tap on it does. */
	static void menu(MainActivity activity, int id) {
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
		assertNotNull(item);
		// Calls the activity's menu handler directly, then waits for any loader the item
		// restarted, so callers see the new list.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		loaded(activity);
	}
}
