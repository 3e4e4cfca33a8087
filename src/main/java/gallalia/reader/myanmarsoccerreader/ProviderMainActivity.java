/*
 * Hosts one AsynArticleListFragment and passes it the three intent extras before adding it to a
 * container. Subclasses choose the layout and the container through the protected constructor.
 */
package gallalia.reader.myanmarsoccerreader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import gallalia.reader.myanmarsoccerreader.fragment.AsynArticleListFragment;

/**
 * Lists the articles of the provider named by the extras providerName, providerCategory and
 * contentUrl.
 */
public class ProviderMainActivity extends FragmentActivity {

	private final int layoutId;
	private final int containerId;

	/**
	 * Android creates activities through the no-argument constructor, so each subclass supplies
	 * its own one that calls the protected constructor.
	 */
	public ProviderMainActivity() {
		this(R.layout.activity_provider_list, R.id.fragment_provider_content);
	}

	protected ProviderMainActivity(int layoutId, int containerId) {
		this.layoutId = layoutId;
		this.containerId = containerId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		// Only a fresh start adds the fragment; after recreation the restored one is kept.
		if (savedInstanceState == null) {
			AsynArticleListFragment fragment = new AsynArticleListFragment();
			fragment.setProviderUrl(getIntent().getStringExtra("contentUrl"));
			fragment.setProviderName(getIntent().getStringExtra("providerName"));
			fragment.setProviderCategory(getIntent().getStringExtra("providerCategory"));
			getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
		}
	}
}
