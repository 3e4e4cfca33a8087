package com.welvalia.footballhighlight;

import android.widget.ListView;

import com.welvalia.footballhighlight.model.MenuItem;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FeedServer;

/**
 * Starts the app in its host: serves stubs/feeds, builds MainActivity and prints what the screen
 * shows. Not part of the test run; start it with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Bound first, so FeedFixture finds port 80 taken and leaves the feeds to this server.
		FeedServer.start(Paths.get("stubs/feeds"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FeedFixture.settle();

		ListView menu = (ListView) activity.findViewById(R.id.lst_menu);
		System.out.println("Menu:");
		for (int i = 0; i < menu.getCount(); i++) {
			MenuItem item = (MenuItem) menu.getItemAtPosition(i);
			System.out.println("  " + activity.getString(item.get_labelID()));
		}
		System.out.println("Content: " + activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame).getClass().getName());
	}
}
