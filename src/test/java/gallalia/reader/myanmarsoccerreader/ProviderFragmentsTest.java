/*
 * Runs the same two tests once for each provider grid fragment. Each row of providers() names the
 * fragment class, the provider list file it loads, its grid's id and the activity a tap must open.
 * One test checks the grid's rows and the extras passed on a tap. The other holds background loads
 * while the fragment is swapped out and back, then checks that the loading dialog closes and that
 * the grid ends with each provider once.
 */
package gallalia.reader.myanmarsoccerreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.welvalia.footballhighlight.EmptyFragment;
import com.welvalia.footballhighlight.FeedFixture;
import com.welvalia.footballhighlight.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gallalia.reader.myanmarsoccerreader.fragment.HighLightProviderFragment;
import gallalia.reader.myanmarsoccerreader.fragment.InternationalProviderFragment;
import gallalia.reader.myanmarsoccerreader.fragment.ProviderFragment;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ProviderFragmentsTest {

	@Parameters(name = "{0}")
	public static List<Object[]> providers() {
		// The row values reach the constructor in this order, and the first, the fragment class,
		// names each run.
		return Arrays.asList(new Object[][] {
				{ InternationalProviderFragment.class, "IntProviderList.xml", R.id.grid_international_view, IntProviderMainActivity.class },
				{ ProviderFragment.class, "ProviderList.xml", R.id.grid_view, ProviderMainActivity.class },
				{ HighLightProviderFragment.class, "HighLightProviderList.xml", R.id.grid_highlight_view, HLProviderMainActivity.class } });
	}

	private final Class<? extends Fragment> fragment;
	private final String list;
	private final int grid;
	private final Class<?> opens;

	public ProviderFragmentsTest(Class<? extends Fragment> fragment, String list, int grid, Class<?> opens) {
		this.fragment = fragment;
		this.list = list;
		this.grid = grid;
		this.opens = opens;
	}

	static String providerList(String... names) {
		StringBuilder xml = new StringBuilder("<Providers>");
		for (String name : names) {
			xml.append("<GlobalApplicationConfigTable><name>").append(name)
					.append("</name><categoryName>").append(name).append(" News</categoryName><category>c</category>")
					.append("<logoUrl>http://providers.example/logo.png</logoUrl><contentUrl>http://feeds.example/")
					.append(name).append(".xml</contentUrl></GlobalApplicationConfigTable>");
		}
		return xml.append("</Providers>").toString();
	}

	private MainActivity activity;

	/**
	 * Kept so later switches can put the same fragment instance back and read its rebuilt view.
	 */
	private Fragment shown;

	private GridView show() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// newInstance needs each fragment class to have a public no-argument constructor.
		shown = fragment.newInstance();
		activity.switchContent(shown);
		FeedFixture.settle();
		return (GridView) shown.getView().findViewById(grid);
	}

	private void switchTo(Fragment content) throws Exception {
		activity.switchContent(content);
		FeedFixture.settle();
	}

	@Test
	public void gridListsProvidersAndTapOpensTheirArticles() throws Exception {
		FeedFixture.serve(list, providerList("Alpha", "Beta"));
		GridView view = show();
		assertEquals(2, view.getCount());
		// The grid label is the provider name and its category name on separate lines.
		assertEquals("Beta\nBeta News", ((TextView) view.getChildAt(1).findViewById(R.id.grid_label)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		view.performItemClick(view.getChildAt(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(opens.getName(), started.getComponent().getClassName());
		assertEquals("Beta", started.getStringExtra("providerName"));
		assertEquals("Beta News", started.getStringExtra("providerCategory"));
		assertEquals("http://feeds.example/Beta.xml", started.getStringExtra("contentUrl"));
	}

	@Test
	public void leavingWhileLoadingClosesTheDialogAndEachReturnListsTheProvidersOnce() throws Exception {
		FeedFixture.serve(list, providerList("Alpha", "Beta"));
		show();
		List<Runnable> held = new ArrayList<>();
		// Held only from here: the first show() loaded normally, and each later return to shown
		// starts a load whose work lands in held.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		switchTo(new EmptyFragment());
		switchTo(shown);
		Dialog loading = ShadowDialog.getLatestDialog();
		switchTo(new EmptyFragment());
		assertFalse(loading.isShowing());
		switchTo(shown);
		Thread loads = new Thread(() -> held.forEach(Runnable::run));
		loads.start();
		loads.join();
		FeedFixture.settle();
		// Two rows after all held loads have run show that the loads from both returns did not add
		// the providers twice.
		assertEquals(2, ((GridView) shown.getView().findViewById(grid)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
