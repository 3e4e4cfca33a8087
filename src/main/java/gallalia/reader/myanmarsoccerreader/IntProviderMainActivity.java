/*
 * Same list screen as ProviderMainActivity, drawn with the international layout and its own
 * container.
 */
package gallalia.reader.myanmarsoccerreader;

/**
 * ProviderMainActivity for the international providers.
 */
public class IntProviderMainActivity extends ProviderMainActivity {

	public IntProviderMainActivity() {
		super(R.layout.activity_international_main, R.id.fragment_international_content);
	}
}
