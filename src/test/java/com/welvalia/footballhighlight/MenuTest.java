/*
 * Tests MainActivity's side menu and holds the helpers the league tests share. The helpers build
 * and show the activity, read the menu labels in order, and tap the entry that opens a given
 * class. Each of them runs FeedFixture.settle before reading, so the screen reflects finished
 * background work. The tests check how the served live flag decides whether a Live entry leads the
 * menu, and that tapping keeps each entry's fragment instance.
 */
package com.welvalia.footballhighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.welvalia.footballhighlight.model.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Menu labels in order when no Live entry is added; when it is added, it goes before all of
	 * these.
	 */
	static final List<String> LEAGUES = Arrays.asList("News", "Popular", "Premier League", "La Liga",
			"Serie A", "Bundesliga", "Ligue 1", "Champions League", "Europa League");

	static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup only runs the lifecycle; settle also waits for the app's AsyncTasks, so the menu
		// reflects the served live flag.
		FeedFixture.settle();
		return activity;
	}

	static List<String> entries(MainActivity activity) {
		ListView menu = (ListView) activity.findViewById(R.id.lst_menu);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < menu.getCount(); i++) {
			labels.add(activity.getString(((MenuItem) menu.getItemAtPosition(i)).get_labelID()));
		}
		return labels;
	}

	/** Taps the menu entry that opens the given class and returns the content shown. */
	static Fragment tap(MainActivity activity, Class<?> cls) throws Exception {
		ListView menu = (ListView) activity.findViewById(R.id.lst_menu);
		for (int i = 0; i < menu.getCount(); i++) {
			// Compares class identity, so each entry is found by the fragment it opens, whatever
			// its position.
			if (((MenuItem) menu.getItemAtPosition(i)).get_class() == cls) {
				// A null view is passed; the position and the id are what the menu's item listener
				// gets.
				menu.performItemClick(null, i, i);
				FeedFixture.settle();
				return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			}
		}
		// Fails the calling test when no menu entry opens cls.
		throw new AssertionError("no entry for " + cls);
	}

	@Test
	public void liveOneShowsLiveFirstBesideEmptyContent() throws Exception {
		// A trailing newline after 1 still counts as live.
		FeedFixture.serve("Highlight/live.txt", "1\n");
		MainActivity activity = start();
		List<String> expected = new ArrayList<>(LEAGUES);
		expected.add(0, "Live");
		assertEquals(expected, entries(activity));
		assertEquals(EmptyFragment.class,
				activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}

	@Test
	public void otherAnswerLeavesLiveOut() throws Exception {
		// Any answer other than 1 is meant to leave Live out; 0 is the case checked here.
		FeedFixture.serve("Highlight/live.txt", "0");
		assertEquals(LEAGUES, entries(start()));
	}

	@Test
	public void unreachableServerLeavesLiveOut() throws Exception {
		// create alone adds the fragments; the url is changed afterwards, before start, resume and
		// visible run.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		MenuFragment menu = (MenuFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame);
		// This host does not resolve, so the flag cannot be read and the menu keeps only the
		// league entries.
		menu.defaultURL = "http://unknown.example/Highlight/live.txt";
		controller.start().resume().visible();
		FeedFixture.settle();
		assertEquals(LEAGUES, entries(controller.get()));
	}

	@Test
	public void tapShowsTheEntrysFragmentAndKeepsIt() throws Exception {
		FeedFixture.serve("Highlight/live.txt", "0");
		MainActivity activity = start();
		Fragment news = tap(activity, gallalia.reader.myanmarsoccerreader.fragment.InternationalProviderFragment.class);
		Fragment laLiga = tap(activity, LaLigaActivity.class);
		assertEquals(LaLigaActivity.class, laLiga.getClass());
		// A second tap on the shown entry returns the same instance, since switchContent ignores a
		// fragment that is already added.
		assertSame(laLiga, tap(activity, LaLigaActivity.class));
		// Going back to News gets the instance made on the first tap, so each entry keeps its
		// fragment across switches.
		assertSame(news, tap(activity, gallalia.reader.myanmarsoccerreader.fragment.InternationalProviderFragment.class));
	}
}
