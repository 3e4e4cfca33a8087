/*
 * Holds the app's fixed catalogue of news feeds as one static array of nine ProviderModel entries.
 * The array can be read without an instance, even though the class extends Application. Each entry
 * pairs a site name with a category label, a category key and a logo drawable resource.
 */
package gallalia.reader.myanmarsoccerreader.handler;

import android.app.Application;

import gallalia.reader.myanmarsoccerreader.R;
import gallalia.reader.myanmarsoccerreader.model.ProviderModel;

public class ProviderHandler extends Application {
    
    /**
     * Ids run from 1 to 9 in array order, so the entry with id n sits at index n - 1. The first
     * three entries use sm_logo and the other six use ms_logo, and no two entries share a category
     * key.
     */
    public static final ProviderModel[] sProvider = new ProviderModel[]{
            new ProviderModel(1, "SoccerMyanmar.com", "Local News", "local", R.drawable.sm_logo),
            new ProviderModel(2, "SoccerMyanmar.com", "Premier Leage News", "epl", R.drawable.sm_logo),
            new ProviderModel(3, "SoccerMyanmar.com", "Euro News", "ucl", R.drawable.sm_logo),
            new ProviderModel(4, "MyanmarStriker.com", "HeadLine News", "ms_headline", R.drawable.ms_logo),
            new ProviderModel(5, "MyanmarStriker.com", "Premier League News", "ms_premier", R.drawable.ms_logo),
            new ProviderModel(6, "MyanmarStriker.com", "Euro News", "ms_euro", R.drawable.ms_logo),
            new ProviderModel(7, "MyanmarStriker.com", "Fan Post", "ms_fanpost", R.drawable.ms_logo),
            new ProviderModel(8, "MyanmarStriker.com", "Feature", "ms_feature", R.drawable.ms_logo),
            new ProviderModel(9, "MyanmarStriker.com", "Local News", "ms_myanmar", R.drawable.ms_logo)

    };
    
}
