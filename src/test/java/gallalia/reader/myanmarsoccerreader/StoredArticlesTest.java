/*
 * Tests the stored-article path. ArticleService downloads an article feed given as the intent data
 * and writes new entries through ArticleProvider, and ArticleListFragment reads back the rows of
 * one category. Results are read through the application's ContentResolver in _id order, so lists
 * follow insertion order. insert() writes rows directly, which tests the provider and the list
 * without the service.
 */
package gallalia.reader.myanmarsoccerreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalia.footballhighlight.FeedFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gallalia.reader.myanmarsoccerreader.database.ArticleProvider;
import gallalia.reader.myanmarsoccerreader.fragment.ArticleListFragment;
import gallalia.reader.myanmarsoccerreader.service.ArticleService;

@RunWith(RobolectricTestRunner.class)
public class StoredArticlesTest {

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static String feed(String... titles) {
		StringBuilder xml = new StringBuilder("<Articles>");
		for (String title : titles) {
			xml.append(ProviderArticlesTest.article(title, "ms_headline", "Ann")
					.replace("<site>feeds.example</site>", "<site>www.myanmarstriker.com</site>"));
		}
		return xml.append("</Articles>").toString();
	}

	private static void runService(String path) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleService.class)
				.setData(Uri.parse("http://feeds.example/" + path));
		// startCommand(0, 1) passes flags 0 and start id 1, as for a first delivery.
		Robolectric.buildService(ArticleService.class, intent).create().startCommand(0, 1);
		FeedFixture.settle();
	}

	private List<String> stored(String column) {
		List<String> values = new ArrayList<>();
		// Sorting by _id gives insertion order, and try-with-resources closes the cursor.
		try (Cursor cursor = resolver().query(ArticleProvider.CONTENT_URI, new String[] { column }, null, null, "_id")) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		}
		return values;
	}

	/**
	 * Fills the columns these tests use; the description is "About " plus the title, which the
	 * list test expects back as articleDetail.
	 */
	private Uri insert(String title, String sources, String category, String version) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("description", "About " + title);
		values.put("sources", sources);
		values.put("category", category);
		values.put("isread", "0");
		values.put("version", version);
		values.put("desurl", "");
		values.put("imageurl", "");
		return resolver().insert(ArticleProvider.CONTENT_URI, values);
	}

	@Test
	public void serviceStoresNewArticlesOnlyOnce() throws Exception {
		FeedFixture.serve("stored/feed.xml", feed("A", "B"));
		runService("stored/feed.xml");
		assertEquals(Arrays.asList("A", "B"), stored("title"));
		assertEquals(Arrays.asList("0", "0"), stored("isread"));

		FeedFixture.serve("stored/feed.xml", feed("A", "C", "B"));
		runService("stored/feed.xml");
		// Only C is new in the second feed, so it is appended after A and B, and nothing is stored
		// twice.
		assertEquals(Arrays.asList("A", "B", "C"), stored("title"));
	}

	@Test
	public void serviceStopsAtTheThirdStoredArticle() throws Exception {
		FeedFixture.serve("stored/stop.xml", feed("A", "B", "C"));
		runService("stored/stop.xml");
		FeedFixture.serve("stored/stop.xml", feed("A", "D", "B", "C", "E"));
		runService("stored/stop.xml");
		// Trace: A is already stored (first), D is new and stored, B is stored (second) and C is
		// stored (third). The service stops at C, so E, which follows it, is never stored.
		assertEquals(Arrays.asList("A", "B", "C", "D"), stored("title"));
	}

	@Test
	public void stickyRestartWithoutIntentStartsNoDownload() {
		ArticleService service = Robolectric.buildService(ArticleService.class).create().get();
		// On a sticky restart the system passes a null intent; the call must not throw and must
		// return START_STICKY.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
	}

	@Test
	public void providerQueriesAllRowsOrOneById() {
		insert("A", "s", "c", "1");
		Uri second = insert("B", "s", "c", "1");
		assertEquals(Arrays.asList("A", "B"), stored("title"));
		// second is the row URI that insert returned, and querying it yields only that row.
		try (Cursor one = resolver().query(second, new String[] { "title" }, null, null, null)) {
			assertEquals(1, one.getCount());
			one.moveToFirst();
			assertEquals("B", one.getString(0));
		}
	}

	@Test
	public void listShowsItsListsTitlesHighestVersionFirstAndOpensThem() throws Exception {
		insert("Old", "www.myanmarstriker.com", "ms_headline", "1");
		insert("Other list", "www.myanmarstriker.com", "ms_premier", "5");
		// Versions 1 and 3 are in ms_headline, and version 5 is in another category that must not
		// appear; the list must show New (3) before Old (1).
		insert("New", "www.myanmarstriker.com", "ms_headline", "3");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ArticleListFragment fragment = new ArticleListFragment();
		fragment.setListName("ms_headline");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Rows load asynchronously, so the test waits until the adapter has two items and both
		// rows are laid out before reading the children.
		FeedFixture.waitFor(() -> fragment.getListView().getCount() == 2 && fragment.getListView().getChildCount() == 2);
		ListView rows = fragment.getListView();
		assertEquals("New", ((TextView) rows.getChildAt(0).findViewById(R.id.list_label)).getText().toString());
		assertEquals("Old", ((TextView) rows.getChildAt(1).findViewById(R.id.list_label)).getText().toString());

		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("New", started.getStringExtra("articleTitle"));
		assertEquals("www.myanmarstriker.com", started.getStringExtra("articleSource"));
		// The tapped row passes its title, sources and description to ArticleViewActivity.
		assertEquals("About New", started.getStringExtra("articleDetail"));
	}
}
