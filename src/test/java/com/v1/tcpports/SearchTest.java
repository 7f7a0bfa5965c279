/*
 * Tests the search dialog as a user drives it: open it from the menu, pick port or description
 * mode, type text, press Go, then wait for the list to reload. Port searches match a prefix and
 * description searches match anywhere, each checked against the same clause counted on the asset.
 * The dialog remembers the last mode, and cancelling it leaves the current filter in place.
 */
package com.v1.tcpports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

	/** Opens the search dialog from the menu. */
	static Dialog open(MainActivity activity) {
		menu(activity, R.id.action_search);
		return ShadowDialog.getLatestDialog();
	}

	/** Searches as a user does: menu Search, a mode, the text, Go. */
	static ListView search(MainActivity activity, int mode, String text) {
		Dialog dialog = open(activity);
		// Picks the mode before typing, matching the order a user follows. Go reads both when
		// pressed.
		dialog.findViewById(mode).performClick();
		((EditText) dialog.findViewById(R.id.txtSearch)).setText(text);
		dialog.findViewById(R.id.btnSearchGo).performClick();
		// Go closes the dialog itself; the reload is awaited afterwards.
		assertFalse(dialog.isShowing());
		return loaded(activity);
	}

	static String column(ListView list, int position, String name) {
		// The adapter item is its cursor, moved to the given position, so the column is read from
		// that row.
		Cursor c = (Cursor) list.getItemAtPosition(position);
		return c.getString(c.getColumnIndex(name));
	}

	@Test
	public void portSearchMatchesThePrefix() {
		MainActivity activity = launch().get();
		ListView list = search(activity, R.id.radioPort, "80");
		assertEquals(assetCount("port LIKE '80%'"), list.getCount());
		// Requires more than one match, so the prefix check below cannot pass on a single row.
		assertTrue(list.getCount() > 1);
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(column(list, i, "port").startsWith("80"));
		}
		// A leading "." is ignored; "." alone and an empty field show all again.
		assertEquals(assetCount("port LIKE '22%'"), search(activity, R.id.radioPort, ".22").getCount());
		assertEquals(assetCount("1"), search(activity, R.id.radioPort, ".").getCount());
		// Filters first, so the empty search that follows is seen to restore every row rather than
		// simply leaving them.
		search(activity, R.id.radioPort, "22");
		assertEquals(assetCount("1"), search(activity, R.id.radioPort, "").getCount());
	}

	@Test
	public void descriptionSearchMatchesAnywhereOrShowsTheEmptyText() {
		MainActivity activity = launch().get();
		ListView list = search(activity, R.id.radioDesc, "portmap");
		// The same substring clause on the asset fixes the expected count.
		assertEquals(assetCount("description LIKE '%portmap%'"), list.getCount());
		assertTrue(list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(column(list, i, "description").contains("portmap"));
		}
		// The empty view is hidden while any rows match.
		assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
		// No row contains this text, so the list empties and the empty view appears with its
		// string.
		search(activity, R.id.radioDesc, "no such service");
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
		assertEquals(activity.getString(R.string.empty),
				((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
	}

	@Test
	public void dialogOpensWithKeyboardAndLastModeAndCancelKeepsTheFilter() {
		MainActivity activity = launch().get();
		Dialog dialog = open(activity);
		// Only the state bits of the soft-input mode are compared; the mask removes the adjust
		// bits.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
				dialog.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
		// On first open, port mode is already checked.
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioPort)).isChecked());
		dialog.findViewById(R.id.imgCancel).performClick();
		assertFalse(dialog.isShowing());

		// A description search sets both the remembered mode and the current filter.
		int found = search(activity, R.id.radioDesc, "http").getCount();
		dialog = open(activity);
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioDesc)).isChecked());
		((EditText) dialog.findViewById(R.id.txtSearch)).setText("ssh");
		// Cancel discards the typed "ssh", so the list keeps the "http" result.
		dialog.findViewById(R.id.imgCancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(found, loaded(activity).getCount());
		// Confirms the kept result really is a filter and not the full list.
		assertTrue(found < assetCount("1"));
	}
}
