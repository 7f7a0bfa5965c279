/*
 * End-to-end tests of MainActivity driven through its own views: row taps open the favourite
 * dialog, menu items filter the list or open dialogs, and every change is checked against the
 * refreshed list. Rows are taken with getChildAt, which counts from the first visible row, so the
 * positions used only match adapter positions while the list is scrolled to the top. After every
 * action that changes the data, the test calls loaded so the restarted loader has delivered before
 * the rows are read.
 */
package com.v1.tcpports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	/** Taps the row at a position, and returns the favourite dialog it opens. */
	static Dialog tap(ListView list, int position) {
		// Passes the visible child as the clicked view, so a position is only valid while that row
		// is on screen.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// The dialog comes from Robolectric's record of the latest dialog shown, not from the
		// activity.
		return ShadowDialog.getLatestDialog();
	}

	/** Chooses an option of the favourite dialog, then Go. */
	static void choose(Dialog dialog, int option) {
		dialog.findViewById(option).performClick();
		// The option must be clicked before Go, because Go acts on whichever radio button is
		// checked.
		dialog.findViewById(R.id.btnFavGo).performClick();
	}

	@Test
	public void listShowsEveryShippedRowUnderAGreenTitle() {
		MainActivity activity = launch().get();
		ListView list = activity.listView;
		assertEquals(assetCount("1"), list.getCount());
		// Row 0 is port 1. Its UDP field is empty and its favourite field is a single space, which
		// gives the three spaces before the last bar.
		assertEquals("1 | TCP |  | tcpmux - TCP port service multiplexer | Official |   | ", fields(list.getChildAt(0)));
		TextView title = title(activity);
		// An unfiltered list shows its title in lightgreen.
		assertEquals(activity.getResources().getColor(R.color.lightgreen), title.getCurrentTextColor());
	}

	@Test
	public void favouritesAreMarkedUnmarkedAndClearedFromTheRowDialog() {
		MainActivity activity = launch().get();
		ListView list = activity.listView;
		Dialog dialog = tap(list, 2);
		View row = list.getChildAt(2);
		// The dialog heading is built from the tapped row as "Port <port> (<TCP> <UDP>)". With an
		// empty UDP field, it ends in a space before ")".
		assertEquals("Port " + text(row, R.id.txtport) + " (" + text(row, R.id.txtTCP) + " " + text(row, R.id.txtUDP)
				+ ")", text(dialog.getWindow().getDecorView(), R.id.txtPortNo));
		assertEquals(text(row, R.id.txtDescription), text(dialog.getWindow().getDecorView(), R.id.txtInfo));
		choose(dialog, R.id.radioSet1);
		// Go closes the dialog before the list is reloaded.
		assertFalse(dialog.isShowing());
		loaded(activity);
		assertEquals("*", text(list.getChildAt(2), R.id.txtfav));

		// Cancel changes nothing.
		dialog = tap(list, 2);
		dialog.findViewById(R.id.radioSet2).performClick();
		dialog.findViewById(R.id.btnFavCancel).performClick();
		loaded(activity);
		assertEquals("*", text(list.getChildAt(2), R.id.txtfav));

		// The second option removes the mark, which shows again as a single space.
		choose(tap(list, 2), R.id.radioSet2);
		loaded(activity);
		assertEquals(" ", text(list.getChildAt(2), R.id.txtfav));

		// Marks two more rows, so a cleared mark on row 3 can be told apart from an untouched one.
		choose(tap(list, 3), R.id.radioSet1);
		choose(tap(list, 4), R.id.radioSet1);
		loaded(activity);
		// Clear all asks first: No keeps the marks, Yes clears every row.
		choose(tap(list, 0), R.id.radioSet3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		loaded(activity);
		// After No, row 3 still carries the mark set above.
		assertEquals("*", text(list.getChildAt(3), R.id.txtfav));
		choose(tap(list, 0), R.id.radioSet3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		loaded(activity);
		// Checks only the rows on screen, as getChildCount counts visible children.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(" ", text(list.getChildAt(i), R.id.txtfav));
		}
	}

	@Test
	public void favouritesOnlyThenShowAllFromTheFirstRow() {
		MainActivity activity = launch().get();
		ListView list = activity.listView;
		choose(tap(list, 1), R.id.radioSet1);
		choose(tap(list, 5), R.id.radioSet1);
		// Port 5 is read now because, once filtered, it becomes the second of the two favourites.
		String second = text(list.getChildAt(5), R.id.txtport);
		menu(activity, R.id.action_filter);
		// The filter keeps only the two marked rows, in their original order.
		assertEquals(2, list.getCount());
		assertEquals(second, text(list.getChildAt(1), R.id.txtport));

		menu(activity, R.id.action_showall);
		assertEquals(assetCount("1"), list.getCount());
		// Scrolls away from the top, so the next Show all has something to reset.
		list.setSelection(100);
		menu(activity, R.id.action_showall);
		// Robolectric does not lay out the list on its own, so items are populated before the
		// first visible position is read.
		shadowOf(list).populateItems();
		// Show all brings the list back to its first row even when it is already unfiltered.
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void aboutShowsNameIconTextAndroidVersionAndLayout() {
		MainActivity activity = launch().get();
		menu(activity, R.id.action_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle());
		assertEquals(R.drawable.ic_launcher, shadowOf(about).getIconId());
		// The about message joins the app text, the Android release and the selected layout
		// configuration, each on its own line, with a trailing newline.
		assertEquals(activity.getString(R.string.about_filext) + "\nAndroid " + Build.VERSION.RELEASE + "\nLayout "
				+ activity.getString(R.string.selected_config) + "\n", shadowOf(about).getMessage().toString());
	}

	@Test
	public void helpLinksOpenOnATap() {
		MainActivity activity = launch().get();
		menu(activity, R.id.action_help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = help.findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.help_filext), message.getText().toString());
		// The link movement method is what lets a tap on a link in the message reach its span.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertTrue(links.length > 0);
		// Clicking the first span stands in for a tap. The started activity is read from the
		// application's shadow, as the span starts it there.
		links[0].onClick(message);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The opened intent carries exactly the span's URL as its data.
		assertEquals(links[0].getURL(), opened.getDataString());
	}

	@Test
	public void theFilterOutlivesARestart() {
		ActivityController<MainActivity> first = launch();
		choose(tap(first.get().listView, 1), R.id.radioSet1);
		menu(first.get(), R.id.action_filter);
		assertEquals(1, first.get().listView.getCount());
		// Takes the first activity all the way down before launching a new one, so the filter must
		// come from stored state, not from the old instance.
		first.pause().stop().destroy();
		MainActivity again = launch().get();
		// The new activity starts filtered, showing the single favourite.
		assertEquals(1, again.listView.getCount());
		menu(again, R.id.action_showall);
		assertEquals(assetCount("1"), again.listView.getCount());
	}
}
