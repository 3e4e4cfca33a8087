/*
 * Runs the same three checks for each league section, given as a fragment class paired with its
 * feed file under Highlight/. Each test serves the live flag and a feed through FeedFixture,
 * starts MainActivity through MenuTest and taps the section's menu entry. It then inspects the
 * video list, the shown dialogs and the toasts. The checks cover a normal load, a load that
 * finishes after its section was left twice, and a feed that is first missing and then not XML.
 */
package com.welvalia.footballhighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalia.footballhighlight.model.HighlightItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The parameterized runner makes one instance per row of sections(), and the name pattern labels
 * each run with the fragment class.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LeagueHighlightsTest {

	@Parameters(name = "{0}")
	public static List<Object[]> sections() {
		return Arrays.asList(new Object[][] {
				{ PopularLiveActivity.class, "popular_live.xml" },
				{ PopularHighlightActivity.class, "popular_highlight.xml" },
				{ PremierLeagueActivity.class, "premier_league_highlight.xml" },
				{ LaLigaActivity.class, "la_liga_highlight.xml" },
				{ SerieAActivity.class, "serie_a_highlight.xml" },
				{ BundesligaActivity.class, "bundesliga_highlight.xml" },
				{ LigueOneActivity.class, "ligue1_highlight.xml" },
				{ ChampionLeagueActivity.class, "champions_league_highlight.xml" },
				{ EuropaLeagueActivity.class, "europa_highlight.xml" } });
	}

	private final Class<? extends Fragment> section;
	private final String feed;

	public LeagueHighlightsTest(Class<? extends Fragment> section, String feed) {
		this.section = section;
		// Feed paths are relative to FeedFixture's served folder, so "la_liga_highlight.xml" is
		// written to Highlight/la_liga_highlight.xml.
		this.feed = "Highlight/" + feed;
	}

	@Test
	public void menuEntryListsItsFeedNumberedFromOne() throws Exception {
		// A live flag of 1 adds a Live entry and shifts menu positions; tap finds entries by
		// class, so these tests hold either way.
		FeedFixture.serve("Highlight/live.txt", "1");
		FeedFixture.serve(feed, SwipeActivityTest.feed("Opener", "Derby", "Final"));
		MainActivity activity = MenuTest.start();
		Fragment shown = MenuTest.tap(activity, section);

		ListView list = (ListView) shown.getView().findViewById(R.id.lst_videos);
		assertEquals(3, list.getCount());
		String[] titles = { "Opener", "Derby", "Final" };
		for (int i = 0; i < titles.length; i++) {
			HighlightItem item = (HighlightItem) list.getItemAtPosition(i);
			assertEquals(titles[i], item.getTitle());
			// Ids are one-based positions: the third item, "Final", has id "3".
			assertEquals(String.valueOf(i + 1), item.getID());
		}
		// Reading a drawn child, not only the adapter, shows that the list was actually laid out
		// with the feed.
		assertEquals("Opener", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static ListView list(Fragment shown) {
		return (ListView) shown.getView().findViewById(R.id.lst_videos);
	}

	@Test
	public void loadEndingAfterItsViewWasRebuiltAndLeftListsTheFeedOnce() throws Exception {
		FeedFixture.serve("Highlight/live.txt", "1");
		FeedFixture.serve(feed, SwipeActivityTest.feed("Opener", "Derby", "Final"));
		MainActivity activity = MenuTest.start();
		List<Runnable> held = new ArrayList<>();
		// From here on, every AsyncTask the taps start is held in the list instead of run, until
		// the test runs it itself.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Two rounds: each tap starts a load, and the section is then replaced by EmptyFragment
		// before that load can finish.
		for (int i = 0; i < 2; i++) {
			MenuTest.tap(activity, section);
			activity.switchContent(new EmptyFragment());
			FeedFixture.settle();
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// The held loads run on another thread, as a real executor would, only after both sections
		// were left.
		Thread loads = new Thread(() -> held.forEach(Runnable::run));
		loads.start();
		loads.join();
		FeedFixture.settle();
		// Tapping again must show the feed once, three rows rather than six from the two late
		// loads.
		assertEquals(3, list(MenuTest.tap(activity, section)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void missingOrNonXmlFeedIsReportedAndLoadedAgainOnReturn() throws Exception {
		FeedFixture.serve("Highlight/live.txt", "1");
		// With the file gone the server cannot answer the feed request, which gives the first of
		// the two failures checked.
		FeedFixture.remove(feed);
		MainActivity activity = MenuTest.start();
		assertEquals(0, list(MenuTest.tap(activity, section)).getCount());
		assertEquals("Could not load the highlights. Please try again later.", ShadowToast.getTextOfLatestToast());

		FeedFixture.serve(feed, "not xml");
		activity.switchContent(new EmptyFragment());
		FeedFixture.settle();
		assertEquals(0, list(MenuTest.tap(activity, section)).getCount());
		// One toast per failed load, the missing file and then the text that is not XML, shows
		// that the feed was loaded again on return.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
