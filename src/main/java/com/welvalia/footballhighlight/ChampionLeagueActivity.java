/*
 * Fetches an XML feed of highlight entries on a background task and turns each
 * GlobalContentConfigTable element into a HighlightItem. It shows them in a ListView through
 * SwipeAdapter, below a banner ad. onCreateView either rebinds items already held in lstHighlights
 * or starts LoadXML, whose onPostExecute calls LoadList and closes the progress dialog. Tapping a
 * row slides its first layer out to reveal a second layer, and the two animation listeners share
 * the fragment's animations so the previously opened row slides back in. Clicking the love button
 * in a row opens VideoBuffer with that item's highlight URL.
 */
package com.welvalia.footballhighlight;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.enma.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvalia.footballhighlight.adapter.SwipeAdapter;
import com.welvalia.footballhighlight.model.HighlightItem;
import com.welvalia.footballhighlight.model.VideoItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChampionLeagueActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public AdView adView;
	ListView listView;
	private AdView mAdView;
	private Animation mCellSlideOutRight;
	private Animation mCellSlideInRight;
	/**
	 * Adapter position of the last tapped row, or -1 before any tap; onItemClick converts it to a
	 * child index to tell whether that row is still on screen.
	 */
	int lastIndex = -1;

	/**
	 * These listener objects belong to the fragment, so the row references they hold carry over
	 * from one tap to the next.
	 */
	CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
	CellAnimationIn cellAnimationInListener = new CellAnimationIn();
	View vw_layout;
	String defaultURL = "http://cdn.example/Highlight/champions_league_highlight.xml";

	protected ProgressDialog progressDialog;
	LoadXML loadXML;
	ArrayList<VideoItem> lstVideos;
	/**
	 * Created once with the fragment, so parsed items survive view destruction; LoadXML appends to
	 * it from its background thread.
	 */
	ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();
	private static final String DEBUG_TAG = "loading xml";

	public ChampionLeagueActivity() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without a parent container no view, ad, dialog or load is created.
		if (container == null) {
			return null;
		}

		vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);

		mAdView = (AdView) vw_layout.findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_out);
		mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_in);
		mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		mCellSlideInRight.setAnimationListener(cellAnimationInListener);

		listView = (ListView) vw_layout.findViewById(R.id.lst_videos);
		// Cancelable indeterminate dialog; it is dismissed here when cached items can be bound,
		// otherwise by LoadXML.onPostExecute or onDestroyView.
		progressDialog = ProgressDialog.show(getActivity(), "",
				"Loading. Please wait...", true, true);

		// The list field outlives the view, so a recreated view reuses items already parsed
		// instead of fetching the feed again. A load that still runs binds the list and closes
		// the dialog itself when it ends.
		boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
		if (lstHighlights.size() > 0 && !loading) {
			listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights,
					this));
			listView.setOnItemClickListener(this);
			progressDialog.dismiss();
		} else if (!loading) {
			loadXML = new LoadXML();
			loadXML.execute(defaultURL);
		}

		Utils.setFontAllView((ViewGroup) vw_layout);
		return vw_layout;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog belongs to this view; onCreateView shows a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Background loader: doInBackground fills lstHighlights and returns "Complete" or "Failed",
	 * and onPostExecute binds the list on the UI thread.
	 */
	public class LoadXML extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays "Complete" unless an XML or I/O error is caught; entries parsed before an
			// error stay in the list.
			String result = "Complete";
			URL url = null;
			// Sequential IDs starting at 1, assigned as each entry closes, so the third entry gets
			// "3".
			int id = 1;
			try {
				url = new URL(defaultURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			XmlPullParserFactory factory;
			InputStream stream = null;
			try {
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				stream = url.openStream();
				xpp.setInput(stream, null);
				// -1 is not a parser event, so the first pass only advances to the first real
				// event.
				int eventType = -1;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// The outer loop skips events until an entry opens; the inner loop then
					// collects that entry's child fields until the matching end tag.
					if (eventType == XmlPullParser.START_TAG
							&& xpp.getName().equals("GlobalContentConfigTable")) {
						HighlightItem highlightItem = new HighlightItem();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							if (eventType == XmlPullParser.START_TAG) {
								// For each known child tag, next() moves onto the element's
								// content so getText() reads its value; child tags with other
								// names are passed over.
								if (xpp.getName().equals("title")) {
									xpp.next();
									Log.d("loading xml", "title: "
											+ xpp.getText());
									highlightItem.setTitle(xpp.getText());
								} else if (xpp.getName().equals("imageUrl")) {
									xpp.next();
									highlightItem.setImageUrl(xpp.getText());
									Log.d("loading xml",
											"imgUrl " + xpp.getText());
								} else if (xpp.getName().equals("highlightUrl")) {
									xpp.next();
									highlightItem
											.setHighlightUrl(xpp.getText());
									Log.d("loading xml",
											"desUrl " + xpp.getText());
								} else if (xpp.getName().equals("description")) {
									xpp.next();
									highlightItem.setDescription(xpp.getText());
									Log.d("loading xml",
											"description: " + xpp.getText());
								} else if (xpp.getName().equals("source")) {
									xpp.next();
									highlightItem.setSource(xpp.getText());
									Log.d("loading xml",
											"site: " + xpp.getText());
								} else if (xpp.getName().equals("pubDate")) {
									xpp.next();
									highlightItem.setPubDate(xpp.getText());
									Log.d("loading xml",
											"pubDate: " + xpp.getText());
								}

							} else if (eventType == XmlPullParser.END_TAG
									&& xpp.getName().equals(
											"GlobalContentConfigTable")) {
								Log.d("loading xml", "end tag here: ");
								highlightItem.setID(Integer.toString(id));
								id++;
								highlightItem.set_selected(false);
								Log.d("loading xml", "end tag here1: ");
								lstHighlights.add(highlightItem);
								Log.d("loading xml", "end tag here2: ");
								break;
							}
							eventType = xpp.next();
						}
					}
					eventType = xpp.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = "Failed";

			} catch (IOException e) {
				e.printStackTrace();
				result = "Failed";

			} finally {
				// Runs on every exit path, including after a parser or I/O error.
				Utils.close(stream);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("loading xml", "done call function from activty");
			// With the view gone, the next onCreateView binds the list.
			if (getView() == null) {
				return;
			}
			try {
				// If binding throws, the catch still dismisses the dialog.
				LoadList();
				progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
			}
			// A failed load still shows whatever entries were parsed, then warns with a toast.
			if (!"Complete".equals(result)) {
				Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private String xmlParse(URL retrivedUrl) {
		String result = "Complete";
		URL url = null;
		try {
			url = new URL(defaultURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(url.openStream(), null);
			int eventType = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& xpp.getName().equals("GlobalContentConfigTable")) {
					HighlightItem highlightItem = new HighlightItem();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							if (xpp.getName().equals("title")) {
								xpp.next();
								Log.d("loading xml", "title: " + xpp.getText());
								highlightItem.setTitle(xpp.getText());
							} else if (xpp.getName().equals("imageUrl")) {
								xpp.next();
								highlightItem.setImageUrl(xpp.getText());
								Log.d("loading xml", "imgUrl " + xpp.getText());
							} else if (xpp.getName().equals("highlightUrl")) {
								xpp.next();
								highlightItem.setHighlightUrl(xpp.getText());
								Log.d("loading xml", "desUrl " + xpp.getText());
							} else if (xpp.getName().equals("description")) {
								xpp.next();
								highlightItem.setDescription(xpp.getText());
								Log.d("loading xml",
										"description: " + xpp.getText());
							} else if (xpp.getName().equals("source")) {
								xpp.next();
								highlightItem.setSource(xpp.getText());
								Log.d("loading xml", "site: " + xpp.getText());
							} else if (xpp.getName().equals("pubDate")) {
								xpp.next();
								highlightItem.setPubDate(xpp.getText());
								Log.d("loading xml",
										"pubDate: " + xpp.getText());
							}

						} else if (eventType == XmlPullParser.END_TAG
								&& xpp.getName().equals(
										"GlobalContentConfigTable")) {
							lstHighlights.add(highlightItem);
							break;
						}
						eventType = xpp.next();
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return result;

	}

	/**
	 * Binds a new SwipeAdapter over the whole lstHighlights and routes row taps to onItemClick;
	 * listView must come from the current onCreateView.
	 */
	public void LoadList() {
		listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights,
				ChampionLeagueActivity.this));
		listView.setOnItemClickListener(ChampionLeagueActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
							long id) {
		Log.d("loading xml", "Click item ok");
		if (adp != null) {
			if (adp.getAdapter() instanceof SwipeAdapter) {
				Log.d("loading xml", "inside if");
				SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();

				Log.d("loading xml", "swipe adaptor");
				HighlightItem itm = swipeAdp.getItem(position);
				Log.d("loading xml", "get postion" + position);
				// Toggle itm
				itm.set_selected(!itm.get_selected());
				Log.d("loading xml", "itm set_selected");
				// ListView children exist only for visible rows, so the adapter position is
				// shifted by the first visible position and the header count; for example,
				// position 12 with first visible 10 and no headers is child 2.
				int currentIndex = (position - listView.getFirstVisiblePosition() - listView
						.getHeaderViewsCount());
				Log.d("loading xml", "current index" + currentIndex);
				// The same conversion for the previous tap: with lastIndex 3 and first visible 10
				// it becomes -7, so that row counts as off screen; the initial -1 also stays
				// negative.
				lastIndex = lastIndex - listView.getFirstVisiblePosition()
						- listView.getHeaderViewsCount();
				Log.d("loading xml", "last index" + lastIndex);
				// Forget the previous cell once it is no longer on screen
				if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {
					cellAnimationOutListener.setPreviousView(null);
				}

				// Start current animation
				View cellView = listView.getChildAt(currentIndex);
				View vwLayer1 = cellView.findViewById(R.id.view_layer1);
				View vwLayer2 = cellView.findViewById(R.id.view_layer2);

				// Set before the animation starts, because onAnimationStart reads currentView to
				// show layer2 and to close the previously opened row.
				cellAnimationOutListener.setCurrentView(cellView);
				vwLayer1.startAnimation(mCellSlideOutRight);

				int height = vwLayer1.getHeight();
				int width = vwLayer1.getWidth();

				// Layer2 takes layer1's current size so it covers the same area while layer1
				// slides out.
				vwLayer2.setLayoutParams(new RelativeLayout.LayoutParams(width,
						height));

				vwLayer2.setVisibility(View.VISIBLE);

				// Kept as an adapter position, not a child index, so the next tap can convert it
				// against the scroll position at that time.
				lastIndex = position;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_love) {
			Integer pos = (Integer) v.getTag();
			// The button's tag holds an Integer used as the index into lstHighlights.
			HighlightItem itm = lstHighlights.get(pos);
			Intent intent = new Intent(getActivity().getApplicationContext(),
					VideoBuffer.class);
			intent.putExtra("highlightUrl", itm.getHighlightUrl());
			startActivity(intent);
		}
	}

	/**
	 * Listener for the slide-out animation; it tracks the row being opened and the row opened
	 * before it.
	 */
	public class CellAnimationOut implements Animation.AnimationListener {

		private View currentView;
		private View previousView;

		public View getPreviousView() {
			return previousView;
		}

		public void setPreviousView(View previousView) {
			this.previousView = previousView;
		}

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View currentView) {
			this.currentView = currentView;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Slides the previously opened row's layer1 back in and hands that row to the in
			// listener, which restores its layers when the slide ends; clearing previousView stops
			// it from being closed twice.
			if (previousView != null) {
				View layer1 = previousView.findViewById(R.id.view_layer1);
				cellAnimationInListener.setCurrentView(previousView);
				layer1.startAnimation(mCellSlideInRight);
				previousView = null;
			}

			if (currentView != null) {
				View layer2 = currentView.findViewById(R.id.view_layer2);

				layer2.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After sliding out, layer1 is removed from layout and this row becomes the one to
			// close on the next tap.
			if (currentView != null) {
				View layer1 = currentView.findViewById(R.id.view_layer1);

				layer1.setVisibility(View.GONE);

				previousView = currentView;
			}
		}
	}

	/**
	 * Listener for the slide-in animation that returns a closed row to its resting state.
	 */
	public class CellAnimationIn implements Animation.AnimationListener {

		private View currentView;

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View currentView) {
			this.currentView = currentView;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Ends with layer1 visible and layer2 hidden, the same layer states a row has before
			// it is tapped.
			if (currentView != null) {
				View layer1 = currentView.findViewById(R.id.view_layer1);
				View layer2 = currentView.findViewById(R.id.view_layer2);

				layer1.setVisibility(View.VISIBLE);
				layer2.setVisibility(View.INVISIBLE);
			}
		}
	}
}
