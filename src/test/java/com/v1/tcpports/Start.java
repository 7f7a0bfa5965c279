/*
 * Prints what the shared launch produces, asserting nothing.
 */
package com.v1.tcpports;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as its host does here: MainActivity launched by Robolectric on the shipped
 * database. Prints the action bar title and every row of the list. Run: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTest {

	@Test
	public void start() {
		MainActivity activity = launch().get();
		TextView title = title(activity);
		// Masking with 0xFFFFFF drops the alpha byte, so the colour prints as six hex digits.
		System.out.println(title.getText() + String.format(" (title colour #%06X)", title.getCurrentTextColor() & 0xFFFFFF));
		ListView list = activity.listView;
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row from the adapter, not from visible children, so rows beyond the
			// screen are printed as well.
			System.out.println(fields(list.getAdapter().getView(i, null, list)));
		}
		System.out.println(list.getCount() + " rows");
	}
}
