/*
 * Reuses ProviderMainActivity's flow, swapping in only the highlight layout and its container.
 */
package gallalia.reader.myanmarsoccerreader;

/**
 * ProviderMainActivity for the highlight providers.
 */
public class HLProviderMainActivity extends ProviderMainActivity {

	public HLProviderMainActivity() {
		super(R.layout.activity_highlight_main, R.id.fragment_highlight_content);
	}
}
