package com.welvalia.footballhighlight;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsMenuAndEmptyContent() throws Exception {
		FeedFixture.serve("Highlight/live.txt", "1\n");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView menu = (ListView) activity.findViewById(R.id.lst_menu);
		FeedFixture.settle();
		assertEquals(10, menu.getAdapter().getCount());
		assertEquals(EmptyFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}
}
