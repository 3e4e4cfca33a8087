/*
 * Drives the highlight list fragment (SwipeActivity) inside MainActivity against feeds served
 * through FeedFixture, then checks the rows, the two-layer reveal on tap, the hand-off to the
 * VideoBuffer player, error toasts and the loading dialog. Each test serves XML under a path, then
 * show() or the menu helpers put a fragment whose feed is that path on screen before the list is
 * read. Some tests collect AsyncTask work in a list through ShadowPausedAsyncTask, so a load stays
 * pending while the view is swapped out and back.
 */
package com.welvalia.footballhighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvalia.footballhighlight.model.HighlightItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SwipeActivityTest {

	static String feed(String... titles) {
		StringBuilder xml = new StringBuilder("<Highlights>");
		for (String title : titles) {
			xml.append("<GlobalContentConfigTable><title>").append(title)
					.append("</title><imageUrl></imageUrl><highlightUrl>http://highlights.example/v/")
					.append(title).append(".mp4</highlightUrl><description>d</description>")
					.append("<source>s</source><pubDate>p</pubDate></GlobalContentConfigTable>");
		}
		return xml.append("</Highlights>").toString();
	}

	private MainActivity activity;

	/**
	 * Starts a fresh MainActivity on every call, so the loop in the error test gets a new activity
	 * and dialog for each path; the fragment learns its feed only from the urlPath argument, which
	 * must be set before switchContent.
	 */
	private ListView show(String path) throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeActivity fragment = new SwipeActivity();
		Bundle args = new Bundle();
		args.putString("urlPath", "http://highlights.example/" + path);
		fragment.setArguments(args);
		activity.switchContent(fragment);
		FeedFixture.settle();
		return (ListView) activity.findViewById(R.id.lst_videos);
	}

	@Test
	public void listsTheFeedNamedByUrlPath() throws Exception {
		FeedFixture.serve("swipe/feed.xml", feed("First", "Second"));
		ListView list = show("swipe/feed.xml");
		assertEquals(2, list.getCount());
		// IDs are expected as strings counted from "1" in feed order, not from zero.
		assertEquals("1", ((HighlightItem) list.getItemAtPosition(0)).getID());
		assertEquals("2", ((HighlightItem) list.getItemAtPosition(1)).getID());
		assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rowTapRevealsItsBackLayerAndClosesTheRowOpenedBefore() throws Exception {
		FeedFixture.serve("swipe/reveal.xml", feed("First", "Second"));
		ListView list = show("swipe/reveal.xml");
		View row0 = list.getChildAt(0);
		View row1 = list.getChildAt(1);

		list.performItemClick(row0, 0, 0);
		// Advancing the main looper by a second lets posted or delayed view work run before the
		// layer visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((HighlightItem) list.getItemAtPosition(0)).get_selected());
		assertEquals(View.VISIBLE, row0.findViewById(R.id.view_layer2).getVisibility());
		assertEquals(View.GONE, row0.findViewById(R.id.view_layer1).getVisibility());

		list.performItemClick(row1, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, row1.findViewById(R.id.view_layer2).getVisibility());
		assertEquals(View.VISIBLE, row0.findViewById(R.id.view_layer1).getVisibility());
		// After it closes, the earlier row's back layer is expected INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row0.findViewById(R.id.view_layer2).getVisibility());
	}

	@Test
	public void playButtonPlaysTheRowsHighlight() throws Exception {
		FeedFixture.serve("swipe/play.xml", feed("First", "Second"));
		ListView list = show("swipe/play.xml");
		View row1 = list.getChildAt(1);
		list.performItemClick(row1, 1, 1);
		// Tapping row 1 first makes it the open row, and its btn_love must then start VideoBuffer
		// with the URL of that row's item.
		row1.findViewById(R.id.btn_love).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoBuffer.class.getName(), started.getComponent().getClassName());
		VideoBuffer player = Robolectric.buildActivity(VideoBuffer.class, started).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals("http://highlights.example/v/Second.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void missingOrNonXmlFeedLeavesAnEmptyListAndIsReported() throws Exception {
		FeedFixture.remove("swipe/missing.xml");
		FeedFixture.serve("swipe/broken.xml", "not xml at all");
		for (String path : new String[] { "swipe/missing.xml", "swipe/broken.xml" }) {
			// Reset for each path, so the toast text checked belongs to this path's load and not
			// the one before.
			ShadowToast.reset();
			assertEquals(0, show(path).getCount());
			assertEquals("Could not load the highlights. Please try again later.", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void viewRebuiltWhileLoadingListsTheFeedOnce() throws Exception {
		FeedFixture.serve("swipe/slow.xml", feed("First", "Second"));
		List<Runnable> held = new ArrayList<>();
		// From here on, AsyncTask background work is collected in held instead of running, so the
		// load started by show() stays pending and its dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		show("swipe/slow.xml");
		SwipeActivity fragment = (SwipeActivity) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Dialog first = ShadowDialog.getLatestDialog();
		activity.switchContent(new EmptyFragment());
		FeedFixture.settle();
		assertFalse(first.isShowing());
		activity.switchContent(fragment);
		FeedFixture.settle();
		// The held tasks run on another thread, off the main looper, as a real background load
		// would. They may include loads from both views, yet the list must end with two rows, not
		// four.
		Thread loads = new Thread(() -> held.forEach(Runnable::run));
		loads.start();
		loads.join();
		FeedFixture.settle();
		assertEquals(2, ((ListView) activity.findViewById(R.id.lst_videos)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rebuiltViewShowsKeptItemsWithoutNewDownload() throws Exception {
		FeedFixture.serve("Highlight/live.txt", "0");
		FeedFixture.serve("Highlight/premier_league_highlight.xml", feed("First", "Second"));
		MainActivity main = MenuTest.start();
		MenuTest.tap(main, PremierLeagueActivity.class);
		MenuTest.tap(main, LaLigaActivity.class);
		// Serving a feed with only "Third" before going back shows whether the fragment downloads
		// again; the two items it kept must be shown instead.
		FeedFixture.serve("Highlight/premier_league_highlight.xml", feed("Third"));
		ListView list = (ListView) MenuTest.tap(main, PremierLeagueActivity.class).getView()
				.findViewById(R.id.lst_videos);
		assertEquals(2, list.getCount());
		assertEquals("First", ((HighlightItem) list.getItemAtPosition(0)).getTitle());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
