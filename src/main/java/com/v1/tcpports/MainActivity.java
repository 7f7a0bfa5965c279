/*
 * Shows a list of port rows loaded from a content provider through a CursorLoader into a
 * SimpleCursorAdapter, narrowed by a SQL selection held in select and selectArgs. The search
 * dialog and menu actions rewrite that selection and restart the loader, and onCreateLoader builds
 * the new query from it. Tapping a row opens a dialog that marks or unmarks it as a favourite, or
 * clears all favourites, by writing straight to the "portlist" table through MyDatabase and then
 * restarting the loader. The current filter is saved to shared preferences in onPause and read
 * back in onCreate before the first load.
 */
package com.v1.tcpports;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class MainActivity extends FragmentActivity implements ActionBar.OnNavigationListener, View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * onCreateLoader builds a cursor loader only for this id and returns null for any other.
	 */
	private static final int LOADER_ID = 0x02;

	SpinnerAdapter aAdpt;
	ListView listView;
	private MyDatabase db;
	private SQLiteDatabase mydb;
	private CursorAdapter adapter;
	/**
	 * A selection clause with at most one "?" placeholder, or null for no filter; slot 0 of
	 * selectArgs fills that placeholder.
	 */
	String select;
	String selectArgs[] = new String[1];
	/**
	 * Left null, so rows come back in whatever order the provider uses by default.
	 */
	String sortOrder;
	Boolean initializing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initializing = true;
		sortOrder = null;

		// restore the last filter
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(Var.prefsFile, Context.MODE_PRIVATE);
		// With no saved filter, select is null and the argument becomes "", which is the same
		// state the show-all action sets.
		select = prefs.getString("select", null);
		String s = prefs.getString("selectArgs", "");
		selectArgs[0] = s;

		db = new MyDatabase(this);
		// This must come after select and selectArgs are restored, because onCreateLoader reads
		// them when the first query is built.
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// colour the system action bar title
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (titleId > 0) {
			TextView titleView = (TextView) findViewById(titleId);
			if (titleView != null) {
				titleView.setTextColor(getResources().getColor(R.color.lightgreen));
			}
		}

		// The column names map by position to the row views, so "port" fills txtport and "fav"
		// fills txtfav; the cursor starts as null and arrives through onLoadFinished.
		adapter = new SimpleCursorAdapter(this, R.layout.extension_row, null, new String[] { "port",
				"tcp", "udp", "description", "status",
				"fav" }, new int[] { R.id.txtport, R.id.txtTCP, R.id.txtUDP, R.id.txtDescription,
				R.id.txtStatus, R.id.txtfav }, Integer.MIN_VALUE);

		listView = (ListView) findViewById(R.id.list);
		TextView tv = (TextView) findViewById(android.R.id.empty);
		// The empty view is shown in place of the list whenever the adapter has no rows.
		listView.setEmptyView(tv);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, final long myid) {

				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.fav_dialog);
				dialog.setCancelable(true);

				TextView txtPortNo = (TextView) dialog.findViewById(R.id.txtPortNo);
				TextView thePort = (TextView) view.findViewById(R.id.txtport);
				TextView theTCP = (TextView) view.findViewById(R.id.txtTCP);
				TextView theUDP = (TextView) view.findViewById(R.id.txtUDP);
				// The heading is built from the tapped row's own text, so a row showing 80, TCP
				// and UDP gives "Port 80 (TCP UDP)".
				String s = "Port " + thePort.getText().toString() + " (" + theTCP.getText().toString() + " "
						+ theUDP.getText().toString() + ")";
				txtPortNo.setText(s);

				TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
				TextView theDescription = (TextView) view.findViewById(R.id.txtDescription);
				s = theDescription.getText().toString();
				txtInfo.setText(s);

				Button btnFavGo = (Button) dialog.findViewById(R.id.btnFavGo);
				btnFavGo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RadioButton rb;
						ContentValues values;
						rb = (RadioButton) dialog.findViewById(R.id.radioSet1);
						// The three options are tested in order and the first checked one is acted
						// on; if none is checked the dialog just closes.
						Boolean flgMark = rb.isChecked();
						rb = (RadioButton) dialog.findViewById(R.id.radioSet2);
						Boolean flgUnmark = rb.isChecked();
						rb = (RadioButton) dialog.findViewById(R.id.radioSet3);
						Boolean flgClear = rb.isChecked();
						if (flgMark == true) {
							mydb = db.getWritableDatabase();
							values = new ContentValues();
							values.put("fav", "*");
							// myid is a long, so the clause is a plain number such as "_id=42";
							// the "*" written here is the value the favourites filter matches.
							mydb.update("portlist", values, "_id=" + myid, null);
							// Restarting re-runs the query with the current filter so the changed
							// mark shows in the list.
							getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);
						} else if (flgUnmark == true) {
							mydb = db.getWritableDatabase();
							values = new ContentValues();
							// Unmarking writes a single space, the same value ClearFavourites
							// writes to every row.
							values.put("fav", " ");
							mydb.update("portlist", values, "_id=" + myid, null);
							getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);
						} else if (flgClear == true) {
							// This only opens the confirmation; the dismiss below closes the row
							// dialog while the confirmation stays up.
							ClearFavourites();
						}
						dialog.dismiss();
					}
				});

				Button btnFavCancel = (Button) dialog.findViewById(R.id.btnFavCancel);
				btnFavCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}

		});
	}

	private void ClearFavourites() {
		// Only the yes button changes data, setting fav to a single space on every row; any
		// exception is logged and the list is left as it was.
		new AlertDialog.Builder(this).setTitle("Clear all favourites?")
				.setMessage("Are you sure you want to clear all favourites?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						try {
							mydb = db.getWritableDatabase();
							String sqls = "UPDATE portlist SET fav=?";
							mydb.execSQL(sqls, new String[] { " " });
							getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);
						} catch (Exception e) {
							Log.d("mydb", "error " + e.toString());
						}
					}
				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commit writes synchronously, so the filter is on disk before the activity can be
		// stopped.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(Var.prefsFile, Context.MODE_PRIVATE);
		prefs.edit().putString("select", select).commit();
		if (select == null) {
			// A null filter always saves an empty argument, keeping the restored pair consistent.
			selectArgs[0] = "";
		}
		prefs.edit().putString("selectArgs", selectArgs[0].toString()).commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the database helper created in onCreate.
		db.close();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_about:
			String msg = getResources().getString(R.string.about_filext);
			msg += "\nAndroid " + Build.VERSION.RELEASE + "\n";
			
			msg += "Layout " + getResources().getString(R.string.selected_config) + "\n";

			AlertDialog ad = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name))
					.setIcon(R.drawable.ic_launcher).setCancelable(false).setMessage(msg)
					.setPositiveButton("Ok", null).create();
			ad.show();
			// The message view only exists once the dialog is shown, so these lookups must follow
			// show().
			TextView textView2 = (TextView) ad.findViewById(android.R.id.message);
			textView2.setTextSize(15);
			textView2.setGravity(Gravity.CENTER_HORIZONTAL);
			return true;
		case R.id.action_help:
			final SpannableString s = new SpannableString(this.getText(R.string.help_filext));
			// Linkify marks web addresses in the help text, and the movement method set below
			// makes those links respond to taps.
			Linkify.addLinks(s, Linkify.WEB_URLS);
			AlertDialog ad2 = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.app_name) + " help").setIcon(R.drawable.ic_launcher)
					.setCancelable(false).setMessage(s).setPositiveButton("Ok", null).create();
			ad2.show();
			TextView textView3 = (TextView) ad2.findViewById(android.R.id.message);
			textView3.setTextSize(14);
			textView3.setMovementMethod(LinkMovementMethod.getInstance());
			return true;
		case R.id.action_search:
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.search_dialog);
			dialog.setCancelable(true);

			Button btnSearchGo = (Button) dialog.findViewById(R.id.btnSearchGo);
			btnSearchGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton rb;
					Boolean flgport;
					rb = (RadioButton) dialog.findViewById(R.id.radioPort);
					flgport = rb.isChecked();
					// The chosen search type is saved as "radPort" so the next search dialog opens
					// with the same option checked.
					if (flgport == true) {
						SharedPreferences prefs = getApplicationContext().getSharedPreferences(Var.prefsFile,
								Context.MODE_PRIVATE);
						prefs.edit().putBoolean("radPort", true).commit();
					} else {
						SharedPreferences prefs = getApplicationContext().getSharedPreferences(Var.prefsFile,
								Context.MODE_PRIVATE);
						prefs.edit().putBoolean("radPort", false).commit();
					}
					EditText txtSearch = (EditText) dialog.findViewById(R.id.txtSearch);
					String s = txtSearch.getText().toString();
					// An empty search box clears the filter and shows every row.
					if (!s.contentEquals("")) {
						if (flgport == true) {
							// a leading dot is ignored for port searches
							if (s.startsWith(".")) {
								s = s.substring(1);
							}
							if (!s.contentEquals("")) {
								select = "port LIKE ?";
								// A prefix match, so ".80" becomes "80" and then "80%", matching
								// ports such as 80 and 8080.
								selectArgs[0] = s + "%";
							} else {
								// Input of only "." leaves nothing to search for, so it falls back
								// to showing every row.
								select = null;
								selectArgs[0] = "";
							}
						} else {
							select = "description LIKE ?";
							// A substring match anywhere in the description, so "http" becomes
							// "%http%".
							selectArgs[0] = "%" + s + "%";
						}
					} else {
						select = null;
						selectArgs[0] = "";
					}
					getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);
					dialog.dismiss();
				}
			});

			ImageView imgCancel = (ImageView) dialog.findViewById(R.id.imgCancel);
			imgCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Asks for the soft keyboard to be shown as soon as the dialog opens.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();

			RadioButton radPort = (RadioButton) dialog.findViewById(R.id.radioPort);
			RadioButton radDesc = (RadioButton) dialog.findViewById(R.id.radioDesc);
			RadioGroup radio = (RadioGroup) dialog.findViewById(R.id.rgOption);
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(Var.prefsFile, Context.MODE_PRIVATE);
			// Defaults to true, so the first search ever made starts with port search selected.
			Boolean flg = prefs.getBoolean("radPort", true);
			if (flg == true) {
				radio.check(R.id.radioPort);
			} else {
				radio.check(R.id.radioDesc);
			}
			return true;
		case R.id.action_showall:
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			// Clearing the selection and restarting lists every row, and the list scrolls back to
			// the top.
			select = null;
			selectArgs[0] = "";
			getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);
			listView.setSelection(0);
			return true;
		case R.id.action_filter:
			// Matches only rows whose fav column holds "*", the value written by the mark option.
			select = "fav = ?";
			selectArgs[0] = "*";
			getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false tells the action bar this navigation event was not handled.
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		switch (id) {
		case LOADER_ID:
			// select and selectArgs are read each time this runs, so every restartLoader picks up
			// whatever filter was set just before it.
			return new CursorLoader(
					this,
					TCPProvider.URI_PORTS, // URI FOR THE CONTENTPROVIDER
					new String[] { "_id", "port", "tcp", "udp",
							"description", "status", "fav" }, select,
					selectArgs, sortOrder);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the previous cursor without closing it; the loader owns and closes
		// its cursors.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor it had delivered.
		adapter.swapCursor(null);
	}
}
