/*
 * Checks two view helpers. An article row must load the picture named by its imgUrl, and
 * Utils.setFontAllView must give every TextView under a layout, at any depth, the same non-default
 * typeface.
 */
package gallalia.reader.myanmarsoccerreader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.enma.utils.Utils;
import com.welvalia.footballhighlight.FeedFixture;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesAndFontTest {

	@Test
	public void articleRowShowsTheImageOfItsUrl() throws Exception {
		FeedFixture.serve("a.png", Files.readAllBytes(Paths.get("stubs/feeds/images/article.png")));
		FeedFixture.serve("articles/images.xml", "<Articles>" + ProviderArticlesTest.article("Pic", "cup", "Ann") + "</Articles>");
		Intent intent = new Intent().putExtra("contentUrl", "http://feeds.example/articles/images.xml");
		FragmentActivity activity = Robolectric.buildActivity(ProviderMainActivity.class, intent).setup().get();
		FeedFixture.settle();
		final ImageView image = (ImageView) ((ListView) activity.findViewById(android.R.id.list))
				.getChildAt(0).findViewById(R.id.list_image);
		// The image arrives after the list is drawn, so the test polls until the drawable holds a
		// bitmap instead of checking once.
		FeedFixture.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
	}

	@Test
	public void setFontAllViewReachesNestedTextViews() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		LinearLayout nested = new LinearLayout(context);
		TextView direct = new TextView(context);
		TextView inner = new TextView(context);
		root.addView(direct);
		root.addView(nested);
		// inner sits one layout deeper than direct, so the font call must recurse into child
		// groups to reach it.
		nested.addView(inner);

		Utils.setFontAllView(root);
		assertNotNull(inner.getTypeface());
		assertNotSame(Typeface.DEFAULT, inner.getTypeface());
		// Sharing one instance shows that a single typeface is applied to both views.
		assertSame(direct.getTypeface(), inner.getTypeface());
	}
}
