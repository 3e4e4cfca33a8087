/*
 * Hosts an ArticleViewFragment, copying eleven string extras of the launching intent into it
 * through its setters before adding it to the fragment_article_view_content container.
 */
package gallalia.reader.myanmarsoccerreader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import gallalia.reader.myanmarsoccerreader.fragment.ArticleViewFragment;

/**
 * Shows the article that the extras describe; a missing extra counts as empty.
 */
public class ArticleViewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_view);

		// A restored instance skips this, because the fragment manager brings back the fragment it
		// had; adding another would stack two.
		if (savedInstanceState == null) {
			// getExtras returns null when the intent carries no extras, so at least one extra must
			// be set for the lookups below to run.
			Bundle extras = getIntent().getExtras();
			ArticleViewFragment fragment = new ArticleViewFragment();
			fragment.setArticleID(extras.getString("articleId", ""));
			fragment.setArticleCategory(extras.getString("articleCategory", ""));
			fragment.setArticleTitle(extras.getString("articleTitle", ""));
			fragment.setArticleSource(extras.getString("articleSource", ""));
			fragment.setDetailArticle(extras.getString("articleDetail", ""));
			fragment.setArticlePubDate(extras.getString("articlePubDate", ""));
			fragment.setArticleAuthor(extras.getString("articleAuthor", ""));
			fragment.setArticleImage(extras.getString("articleImage", ""));
			fragment.setArticleUrl(extras.getString("articleUrl", ""));
			fragment.setProviderName(extras.getString("providerName", ""));
			fragment.setProviderCategory(extras.getString("providerCategory", ""));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_article_view_content, fragment).commit();
		}
	}
}
