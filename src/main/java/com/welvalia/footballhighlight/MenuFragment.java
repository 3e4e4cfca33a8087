/*
 * Builds the app's side menu of highlight and news sections and switches the main content when an
 * entry is tapped. onCreateView builds the list with no live entry, then a LoadIsLiveInclude task
 * downloads a small text file. When the task finishes, the whole menu is rebuilt with a live entry
 * added at the top if the body reads "1". A tapped entry's fragment is created on first use from
 * the item's class and stored in the item, and the host MainActivity is asked to show it.
 */
package com.welvalia.footballhighlight;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.enma.utils.Utils;
import com.welvalia.footballhighlight.adapter.MenuAdapter;
import com.welvalia.footballhighlight.model.MenuItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import gallalia.reader.myanmarsoccerreader.fragment.InternationalProviderFragment;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	ListView listView;
	ArrayList<MenuItem> lstMenuItems;

	View vw_layout;
	private static final String DEBUG_TAG = "loading extra menu";
	String defaultURL = "http://cdn.example/Highlight/live.txt";
	
	/**
	 * Not read anywhere; the live decision uses the downloaded string passed to
	 * initialiseMenuItems.
	 */
	String isLiveInclude = "0";
	Bundle myBundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		vw_layout = inflater.inflate(R.layout.fragment_menu, container, false);
		
		// Kept so the rebuild in onPostExecute gives the new items the same bundle as the first
		// build.
		myBundle = savedInstanceState;
		
		// "0" gives a menu without the live entry until the download decides otherwise.
		initialiseMenuItems(savedInstanceState, "0");
		new LoadIsLiveInclude().execute(defaultURL);
		Utils.setFontAllView((ViewGroup) vw_layout);

		return vw_layout;
	}
	
	/**
	 * Replaces lstMenuItems with a new list and a new adapter each call. Fragments cached in
	 * earlier MenuItem objects are dropped, so each entry creates its fragment again on its next
	 * tap.
	 */
	public void initialiseMenuItems(Bundle savedInstanceState, String result) {
		listView = (ListView) vw_layout.findViewById(R.id.lst_menu);
		
		lstMenuItems = new ArrayList<>();
		
		Log.i("Add Menu" , "Before Add Menu" +  result);
		
		// Only "1", ignoring case, adds the live entry; null (a failed download) does not.
		if("1".equalsIgnoreCase(result)){
			addMenuItem(R.string.txt_menu_live,
					R.drawable.ic_launcher,
					PopularLiveActivity.class, savedInstanceState);
			
			Log.i("Add Menu" , "After Add Menu");
		}
		
		// addpopular news
				addMenuItem(R.string.txt_menu_news,
						R.drawable.ic_launcher,
						InternationalProviderFragment.class, savedInstanceState);
		
		// addpopular highlight
		addMenuItem(R.string.txt_menu_popular,
				R.drawable.ic_launcher,
				PopularHighlightActivity.class, savedInstanceState);
		
		// add epl
		addMenuItem(R.string.txt_menu_epl,
				R.drawable.ico_premier_league,
				PremierLeagueActivity.class, savedInstanceState);
		// add laliga
		addMenuItem(R.string.txt_menu_laliga,
				R.drawable.ico_la_liga, LaLigaActivity.class,
				savedInstanceState);
		// add seria a
		addMenuItem(R.string.txt_menu_serie_a,
				R.drawable.ico_serie_a, SerieAActivity.class,
				savedInstanceState);
		// add bundes liga
		addMenuItem(R.string.txt_menu_bundesliga,
				R.drawable.ico_bundesliga,BundesligaActivity.class,
				savedInstanceState);
		// add ligue 1
		addMenuItem(R.string.txt_menu_ligu_1,
				R.drawable.ico_ligue1, LigueOneActivity.class,
				savedInstanceState);

		// add champions league
		addMenuItem(R.string.txt_menu_ucl,
				R.drawable.ico_ucl, 
				ChampionLeagueActivity.class,
				savedInstanceState);
		// add europa
		addMenuItem(R.string.txt_menu_europa,
				R.drawable.ico_europa,
				EuropaLeagueActivity.class, savedInstanceState);
		
		// Setting a fresh adapter makes the list show the rebuilt entries at once.
		listView.setAdapter(new MenuAdapter(getActivity(),
				lstMenuItems));
		listView.setOnItemClickListener(this);

	}

	
	private void addMenuItem(int labelID, int drawableId, Class cl,
			Bundle savedInstanceState) {
		lstMenuItems.add(new MenuItem(labelID, drawableId, cl, savedInstanceState));
	}
	
	@Override
	public void onItemClick(AdapterView<?> adp, View view, int pos, long id) {
		if (adp != null && adp.getAdapter() instanceof MenuAdapter) {
			MenuAdapter menuAdp = (MenuAdapter) adp.getAdapter();
			MenuItem itm = menuAdp.getItem(pos);

			// Reuses the fragment from an earlier tap on this same MenuItem so its state is kept.
			if (itm.get_fragment() != null) {
				Fragment newContent = itm.get_fragment();
				switchFragment(newContent);
			} else {
				// create new fragment
				Fragment newContent = Fragment.instantiate(getActivity(),
						itm.get_class().getName(), itm.get_args());
				// Cached in the item so later taps switch to the same fragment instance.
				itm.set_fragment(newContent);
				switchFragment(newContent);
			}

		}
	}

	private void switchFragment(Fragment fragment) {
		// A detached fragment has no host, so the tap is ignored.
		if (getActivity() == null)
			return;

		// Only a MainActivity host can swap the content; under any other activity the tap does
		// nothing.
		if (getActivity() instanceof MainActivity) {
			MainActivity mActivity = (MainActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}
	
	/**
	 * Fetches the text file saying whether the live entry is shown. It returns the body, or null
	 * on any exception, and then rebuilds the menu.
	 */
	public class LoadIsLiveInclude extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				// params is not read; the request always goes to defaultURL.
				HttpGet getRequest = new HttpGet(defaultURL);
				HttpResponse getResponse = client.execute(getRequest);
				HttpEntity getResponseEntity = getResponse.getEntity();

				BufferedHttpEntity entity = new BufferedHttpEntity(
						getResponseEntity);
				InputStream inputStream = entity.getContent();
				BufferedReader r = new BufferedReader(new InputStreamReader(
						inputStream));
				StringBuilder total = new StringBuilder();
				String line;
				// Lines are joined with no separator, so a body of "1" followed by a newline still
				// becomes "1".
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
				String response = total.toString();
				Log.i("Get URL", "Downloaded string: " + response);
				return response;
			} catch (Exception e) {
				Log.e("Get Url", "Error in downloading: "
						+ e.toString());
				return null;
			}
		}// end download string
		
		@Override
		protected void onPostExecute(String result) {
			Log.i("Get URL", "Downloaded string on post execute: " + result);
			
			// Runs on the UI thread. A null result from a failed download builds the menu without
			// the live entry.
			initialiseMenuItems(myBundle, result);

		}

	}


}
