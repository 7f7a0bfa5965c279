package com.v1.tcpports;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void listShowsEveryShippedRowUnderAGreenTitle() {
		MainActivity activity = launch().get();
		ListView list = activity.listView;
		assertEquals(assetCount("1"), list.getCount());
		assertEquals("1 | TCP |  | tcpmux - TCP port service multiplexer | Official |   | ", fields(list.getChildAt(0)));
		TextView title = activity.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
		assertEquals(activity.getResources().getColor(R.color.lightgreen), title.getCurrentTextColor());
	}
}
