/*
 * Exercises the provider article screens: the three provider activities listing the articles from
 * contentUrl, ArticleViewActivity rendering an article page, and HighlightViewActivity loading an
 * article's page URL. It also checks the error toasts for missing or non-XML provider and article
 * feeds, and that loading dialogs close when a screen goes away. article() builds feed entries
 * that other test classes reuse, and open() starts an activity with the provider extras the
 * screens read for their title and feed.
 */
package gallalia.reader.myanmarsoccerreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalia.footballhighlight.FeedFixture;
import com.welvalia.footballhighlight.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import gallalia.reader.myanmarsoccerreader.fragment.InternationalProviderFragment;
import gallalia.reader.myanmarsoccerreader.fragment.ProviderFragment;

@RunWith(RobolectricTestRunner.class)
public class ProviderArticlesTest {

	/**
	 * Title, category and author go in as given, so callers escape any markup themselves. The
	 * description is escaped here, so parsing yields "<p>Body of Kickoff</p>". desUrl is the title
	 * plus ".html", and imgUrl is fixed.
	 */
	static String article(String title, String category, String author) {
		return "<GlobalContentConfigTable><title>" + title + "</title><imgUrl>http://feeds.example/a.png</imgUrl>"
				+ "<desUrl>http://feeds.example/" + title + ".html</desUrl><description>&lt;p&gt;Body of " + title
				+ "&lt;/p&gt;</description><site>feeds.example</site><category>" + category
				+ "</category><pubDate>2026-12-01</pubDate><author>" + author + "</author><version>1</version>"
				+ "</GlobalContentConfigTable>";
	}

	private static FragmentActivity open(Class<? extends FragmentActivity> cls, String feed) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.welvalia.footballhighlight", cls.getName())
				.putExtra("providerName", "World").putExtra("providerCategory", "Cup News")
				.putExtra("contentUrl", "http://feeds.example/" + feed);
		FragmentActivity activity = Robolectric.buildActivity(cls, intent).setup().get();
		FeedFixture.settle();
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	@Test
	public void providerActivitiesListTheArticlesOfTheirContentUrl() throws Exception {
		FeedFixture.serve("articles/cup.xml", "<Articles>" + article("Kickoff", "cup", "Ann") + article("Result", "cup", "Ann") + "</Articles>");
		// All three provider activities must read the same Articles format and show the same row
		// text.
		for (Class<? extends FragmentActivity> cls : new Class[] { ProviderMainActivity.class,
				IntProviderMainActivity.class, HLProviderMainActivity.class }) {
			FragmentActivity activity = open(cls, "articles/cup.xml");
			// The title combines both extras as the name followed by the category in parentheses:
			// "World" and "Cup News" give "World (Cup News)".
			assertEquals("World (Cup News)", activity.getTitle().toString());
			ListView list = list(activity);
			assertEquals(2, list.getCount());
			String row = ((TextView) list.getChildAt(1).findViewById(R.id.list_label)).getText().toString();
			// The row text is the title, a newline, then the pub date and author in parentheses,
			// with no space after either colon.
			assertEquals("Result\n(Pub Date :2026-12-01 and Author :Ann)", row);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void articleTapShowsTheArticleEscaped() throws Exception {
		// The author is passed escaped, so parsing yields "Ann <Editor>". The page must contain it
		// escaped again, so text fields are escaped before going into the HTML, while the
		// description's tags stay as markup.
		FeedFixture.serve("articles/view.xml", "<Articles>" + article("Kickoff", "cup", "Ann &lt;Editor&gt;") + "</Articles>");
		FragmentActivity provider = open(ProviderMainActivity.class, "articles/view.xml");
		list(provider).performItemClick(list(provider).getChildAt(0), 0, 0);
		Intent started = shadowOf(provider).getNextStartedActivity();
		assertEquals(ArticleViewActivity.class.getName(), started.getComponent().getClassName());

		ArticleViewActivity view = Robolectric.buildActivity(ArticleViewActivity.class, started).setup().get();
		assertEquals("World (Cup News)", view.getTitle().toString());
		String page = shadowOf((WebView) view.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<strong>Kickoff</strong>"));
		assertTrue(page, page.contains("(Source:feeds.example)"));
		assertTrue(page, page.contains("Publish Date : 2026-12-01"));
		assertTrue(page, page.contains("Author : Ann &lt;Editor&gt;"));
		assertTrue(page, page.contains("<img src=\"http://feeds.example/a.png\""));
		assertTrue(page, page.contains("<p>Body of Kickoff</p>"));
	}

	@Test
	public void highlightArticleOpensItsPage() throws Exception {
		FeedFixture.serve("articles/clips.xml", "<Articles>" + article("Goal", "highlight", "Ann") + "</Articles>");
		// An article tapped in the highlight provider opens its desUrl in a web view instead of a
		// built page.
		FragmentActivity provider = open(HLProviderMainActivity.class, "articles/clips.xml");
		list(provider).performItemClick(list(provider).getChildAt(0), 0, 0);
		Intent started = shadowOf(provider).getNextStartedActivity();
		assertEquals(HighlightViewActivity.class.getName(), started.getComponent().getClassName());

		HighlightViewActivity view = Robolectric.buildActivity(HighlightViewActivity.class, started).setup().get();
		assertEquals("http://feeds.example/Goal.html",
				shadowOf((WebView) view.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void missingOrNonXmlProviderListOrArticleFeedLeavesThemEmptyAndIsReported() throws Exception {
		// The international list is absent and the plain list is not XML. Each failure must leave
		// its grid empty, close the dialog and show a toast, which makes two toasts in all.
		FeedFixture.remove("IntProviderList.xml");
		FeedFixture.serve("ProviderList.xml", "not xml");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InternationalProviderFragment missing = new InternationalProviderFragment();
		main.switchContent(missing);
		FeedFixture.settle();
		assertEquals(0, ((GridView) missing.getView().findViewById(R.id.grid_international_view)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Could not load the providers. Please try again later.", ShadowToast.getTextOfLatestToast());
		ProviderFragment broken = new ProviderFragment();
		main.switchContent(broken);
		FeedFixture.settle();
		assertEquals(0, ((GridView) broken.getView().findViewById(R.id.grid_view)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, ShadowToast.shownToastCount());

		FeedFixture.remove("articles/gone.xml");
		FeedFixture.serve("articles/broken.xml", "not xml");
		for (String feed : new String[] { "articles/gone.xml", "articles/broken.xml" }) {
			// Reset for each feed, so the toast checked comes from that feed's load.
			ShadowToast.reset();
			assertEquals(0, list(open(IntProviderMainActivity.class, feed)).getCount());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Could not load the articles. Please try again later.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void leavingWhileLoadingClosesTheDialog() throws Exception {
		FeedFixture.serve("articles/left.xml", "<Articles>" + article("Kickoff", "cup", "Ann") + "</Articles>");
		List<Runnable> held = new ArrayList<>();
		// AsyncTask background work is captured into held instead of running, so the article load
		// is still pending when the activity is torn down.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Intent intent = new Intent().putExtra("contentUrl", "http://feeds.example/articles/left.xml");
		ActivityController<ProviderMainActivity> provider = Robolectric.buildActivity(ProviderMainActivity.class, intent).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		provider.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// The captured loads run after destroy, on another thread, to check that a load finishing
		// for a destroyed activity does not fail the test.
		Thread loads = new Thread(() -> held.forEach(Runnable::run));
		loads.start();
		loads.join();
		FeedFixture.settle();

		ActivityController<ArticleViewActivity> article = Robolectric.buildActivity(ArticleViewActivity.class,
				new Intent().putExtra("articleDetail", "<p>Body</p>")).setup();
		Dialog page = ShadowDialog.getLatestDialog();
		article.pause().stop().destroy();
		assertFalse(page.isShowing());
	}
}
