/*
 * Shows a list of highlight entries that is downloaded as XML from a fixed address. LoadXML parses
 * each GlobalContentConfigTable element into a HighlightItem on a background thread, appends it to
 * lstHighlights and binds the list through SwipeAdapter once the view exists. Because
 * lstHighlights is a field, a recreated view reuses the parsed items instead of downloading again.
 * Tapping a row toggles its selection and slides its first layer out to uncover a second layer,
 * while the row opened before slides back. The two animation listeners hand that earlier row
 * between them. A btn_love click opens VideoBuffer with the chosen item's highlightUrl.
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

/**
 * Serves as both the item click listener of the list and the click listener handed to each
 * SwipeAdapter, so buttons inside rows report back to onClick.
 */
public class LaLigaActivity extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String DEBUG_TAG = "loading xml";
	// ================ list animation =====================
	int lastIndex = -1;
	private Animation mCellSlideInRight;
	private Animation mCellSlideOutRight;

	/**
	 * Single shared listener instances: onItemClick tells the out listener which row is sliding,
	 * and the out listener tells the in listener which earlier row to restore.
	 */
	CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
	CellAnimationIn cellAnimationInListener = new CellAnimationIn();
	// =======================================================
	ArrayList<VideoItem> lstVideos;

	/**
	 * The feed address that LoadXML.doInBackground opens.
	 */
	String defaultURL = "http://highlights.example/Highlight/la_liga_highlight.xml";

	/**
	 * Parsed items accumulate here and outlive the view, so onCreateView can rebind them without a
	 * new download.
	 */
	ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}
		vw_layout = inflater.inflate(R.layout.activity_swipe,
				container, false);
		// Ads
		mAdView = (AdView) vw_layout.findViewById(R.id.adView);
		AdRequest adrequest = new AdRequest.Builder().build();
		mAdView.loadAd(adrequest);
		// Animation
		mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_out);
		mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_in);

		// Attaching the listeners here means every slide-out also triggers the slide-back of the
		// earlier row and, when it ends, the restoring of that row's layers.
		mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		mCellSlideInRight.setAnimationListener(cellAnimationInListener);

		listView = (ListView) vw_layout.findViewById(R.id.lst_videos);
		// Shown on every view creation and cancelable by the user; whichever branch below runs is
		// responsible for dismissing it.
		progressDialog = ProgressDialog.show(getActivity(), "",
				"Loading. Please wait...", true, true);
		// A load that still runs binds the list and closes the dialog itself when it ends.
		boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
		// Three cases: items already parsed and no load running, so bind now; nothing parsed and
		// no load running, so start one; a load still running, so leave the dialog for
		// onPostExecute.
		if (lstHighlights.size() > 0 && !loading) {
			listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights,
					this));
			listView.setOnItemClickListener(LaLigaActivity.this);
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

	protected ProgressDialog progressDialog;
	LoadXML loadXML;

	View vw_layout;

	/**
	 * Xml Parse
	 */

	private String xmlParse(URL urlPath) {
		// Same parse as LoadXML.doInBackground, but it assigns no IDs or selection state, and it
		// returns "Complete" even when parsing or reading fails.
		String xmlResult = "Complete";
		URL url = null;
		try {
			url = new URL(defaultURL);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(url.openStream(), null);
			int event = -1;
			while (event != XmlPullParser.END_DOCUMENT) {
				event = parser.next();
				if (event == XmlPullParser.START_TAG) {
					if (parser.getName().equals("GlobalContentConfigTable")) {
						HighlightItem highlightItem = new HighlightItem();
						while (event != XmlPullParser.END_DOCUMENT) {
							if (event == XmlPullParser.START_TAG) {

								if (parser.getName().equals("title")) {
									parser.next();
									Log.d(DEBUG_TAG, "title: " + parser.getText());
									highlightItem.setTitle(parser.getText());

								} else if (parser.getName().equals("imageUrl")) {
									parser.next();
									highlightItem.setImageUrl(parser.getText());
									Log.d(DEBUG_TAG, "imgUrl " + parser.getText());
								} else if (parser.getName().equals(
										"highlightUrl")) {
									parser.next();
									highlightItem.setHighlightUrl(parser.getText());
									Log.d(DEBUG_TAG, "desUrl " + parser.getText());
								} else if (parser.getName().equals(
										"description")) {
									parser.next();
									highlightItem.setDescription(parser.getText());
									Log.d(DEBUG_TAG, "description: " + parser.getText());
								} else if (parser.getName().equals("source")) {
									parser.next();
									highlightItem.setSource(parser.getText());
									Log.d(DEBUG_TAG, "site: " + parser.getText());
								} else if (parser.getName().equals("pubDate")) {
									parser.next();
									highlightItem.setPubDate(parser.getText());
									Log.d(DEBUG_TAG, "pubDate: " + parser.getText());
								}

							} else if (event == XmlPullParser.END_TAG) {
								if (parser.getName().equals(
										"GlobalContentConfigTable")) {
									lstHighlights.add(highlightItem);
									break;
								}
							}
							event = parser.next();
						}

					}
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlResult;
	}

	/**
	 * doInBackground runs on a worker thread and fills lstHighlights; onPostExecute then runs on
	 * the main thread and binds the list.
	 */
	public class LoadXML extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {
			String xmlResult = "Complete";
			URL url = null;

			try {
				url = new URL(defaultURL);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			InputStream stream = null;
			try {
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();
				// Kept in a variable so the finally block can close it whether parsing succeeds or
				// fails.
				stream = url.openStream();
				parser.setInput(stream, null);
				int event = -1;
				// Sequential ID given to each item in document order: the first table gets "1",
				// the second "2".
				int id = 1;
				while (event != XmlPullParser.END_DOCUMENT) {
					event = parser.next();
					if (event == XmlPullParser.START_TAG) {
						// The outer loop only looks for the start of a GlobalContentConfigTable;
						// everything outside such an element is skipped.
						if (parser.getName().equals("GlobalContentConfigTable")) {
							HighlightItem highlightItem = new HighlightItem();
							// Starts on the table's own start tag, which matches no field name, so
							// the first pass just advances. Fields are read at any depth until the
							// table's end tag.
							while (event != XmlPullParser.END_DOCUMENT) {
								if (event == XmlPullParser.START_TAG) {

									// next() moves onto the element's text and getText() reads it.
									// An empty element leaves the parser on its end tag instead.
									// The next() at the loop bottom then steps past the closing
									// tag, whose name is not the table's and is ignored.
									if (parser.getName().equals("title")) {
										parser.next();
										Log.d(DEBUG_TAG, "title: "
												+ parser.getText());
										highlightItem.setTitle(parser.getText());

									} else if (parser.getName().equals(
											"imageUrl")) {
										parser.next();
										highlightItem.setImageUrl(parser
												.getText());
										Log.d(DEBUG_TAG, "imgUrl "
												+ parser.getText());
									} else if (parser.getName().equals(
											"highlightUrl")) {
										parser.next();
										highlightItem
												.setHighlightUrl(parser.getText());
										Log.d(DEBUG_TAG, "desUrl "
												+ parser.getText());
									} else if (parser.getName().equals(
											"description")) {
										parser.next();
										highlightItem
												.setDescription(parser.getText());
										Log.d(DEBUG_TAG, "description: "
												+ parser.getText());
									} else if (parser.getName().equals("source")) {
										parser.next();
										highlightItem.setSource(parser.getText());
										Log.d(DEBUG_TAG, "site: "
												+ parser.getText());
									} else if (parser.getName()
											.equals("pubDate")) {
										parser.next();
										highlightItem.setPubDate(parser
												.getText());
										Log.d(DEBUG_TAG, "pubDate: "
												+ parser.getText());
									}

								} else if (event == XmlPullParser.END_TAG) {
									// Closing the table finishes the item: it gets the next ID,
									// starts deselected and is appended, and break hands control
									// back to the outer loop.
									if (parser
											.getName()
											.equals("GlobalContentConfigTable")) {
										Log.d(DEBUG_TAG, "end tag here: ");
										highlightItem.setID(Integer.toString(id));
										id++;
										highlightItem.set_selected(false);
										Log.d(DEBUG_TAG, "end tag here1: ");
										lstHighlights.add(highlightItem);
										Log.d(DEBUG_TAG, "end tag here2: ");
										break;
									}
								}
								event = parser.next();
							}

						}
					}
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Items appended before the error stay in lstHighlights, so a partial list can
				// still be shown along with the failure toast.
				xmlResult = "Failed";

			} catch (IOException e) {
				e.printStackTrace();
				xmlResult = "Failed";
			} finally {
				// Runs on success and on failure, so the stream is released either way.
				Utils.close(stream);
			}
			return xmlResult;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Log.d(DEBUG_TAG, "done call function from activty");
			// With the view gone, the next onCreateView binds the list.
			if (getView() == null) {
				return;
			}
			// Any exception thrown while binding is swallowed, but the dialog is closed on both
			// paths.
			try {
				// List view from XML
				LoadList();
				progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
			}
			// Only the exact string "Complete" counts as success; "Failed" from either catch block
			// shows the toast.
			if (!"Complete".equals(result)) {
				Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	ListView listView;

	private AdView mAdView;

	/**
	 * Load List From XML
	 */

	public void LoadList() {
		// Builds a fresh adapter over the shared list and passes this fragment as its click
		// listener.
		listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
		listView.setOnItemClickListener(LaLigaActivity.this);
	}

	// Ads
	public AdView adView;

	// ================ list animation =====================
	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {
		Log.d(DEBUG_TAG, "Click item ok");
		// Guards against a call with no adapter view, before getAdapter() is used.
		if (null == adp) {
			return;
		}

		if (adp.getAdapter() instanceof SwipeAdapter) {
			Log.d(DEBUG_TAG, "inside if");
			SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();
			Log.d(DEBUG_TAG, "swipe adaptor");
			HighlightItem itm = swipeAdp.getItem(position);
			Log.d(DEBUG_TAG, "get postion" + position);
			// Flips the stored selection flag on every tap, so tapping the same row twice returns
			// it to false.
			itm.set_selected(!itm.get_selected());
			Log.d(DEBUG_TAG, "itm set_selected");
			// Turns the adapter position into a child index among the visible rows. For example,
			// position 7 with first visible 5 and no headers gives child 2.
			int currentIndex = position - listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount();
			Log.d(DEBUG_TAG, "current index" + currentIndex);
			// lastIndex holds the adapter position of the last tapped row and is converted the
			// same way. The initial -1 always ends up negative, so the first tap has no earlier
			// row.
			lastIndex = lastIndex - listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount();
			Log.d(DEBUG_TAG, "last index" + lastIndex);

			// the previously opened cell is no longer on screen
			if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {

				// An off-screen earlier row may have been recycled for another item, so it must
				// not be slid back.
				cellAnimationOutListener.setPreviousView(null);

			}

			View cellView = listView.getChildAt(currentIndex);
			View vwLayer1 = cellView.findViewById(R.id.view_layer1);
			View vwLayer2 = cellView.findViewById(R.id.view_layer2);
			// The current view has to be set before the animation starts, because onAnimationStart
			// reads it at once.
			cellAnimationOutListener.setCurrentView(cellView);
			vwLayer1.startAnimation(mCellSlideOutRight);

			int height = vwLayer1.getHeight();
			int width = vwLayer1.getWidth();
			// Gives the second layer the first layer's current size so the uncovered layer fills
			// the same box; the parent is assumed to be a RelativeLayout.
			vwLayer2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			vwLayer2.setVisibility(View.VISIBLE);
			// Stores the adapter position, not the child index, so the next tap can convert it
			// against the scroll position at that time.
			lastIndex = position;

		}
	}

	/**
	 * On start, slides the earlier opened row back and reveals the second layer of the tapped row.
	 * On end, hides the tapped row's first layer and remembers it as the row to restore on the
	 * next tap.
	 */
	public class CellAnimationOut implements Animation.AnimationListener {
		private View previousView;

		public View getPreviousView() {
			return previousView;
		}

		public void setPreviousView(View previousView) {
			this.previousView = previousView;
		}

		private View currentView;

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View currentView) {
			this.currentView = currentView;
		}

		@Override
		public void onAnimationStart(Animation animation) {

			if (previousView != null) {
				View vwLayer1 = previousView.findViewById(R.id.view_layer1);
				cellAnimationInListener.setCurrentView(previousView);
				vwLayer1.startAnimation(mCellSlideInRight);
				// Cleared so the earlier row is restored only once.
				previousView = null;
			}

			if (currentView != null) {
				View vwLayer2 = currentView.findViewById(R.id.view_layer2);
				vwLayer2.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) {
				View vwLayer1 = currentView.findViewById(R.id.view_layer1);
				vwLayer1.setVisibility(View.GONE);
				// The row that just opened becomes the one to close on the next tap.
				previousView = currentView;

			}

		}

	}

	/**
	 * When the slide-back ends, shows the first layer again and hides the second one; INVISIBLE
	 * keeps its space in the layout.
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
			if (currentView != null) {
				View vwLayer1 = currentView.findViewById(R.id.view_layer1);
				View vwLayer2 = currentView.findViewById(R.id.view_layer2);
				vwLayer1.setVisibility(View.VISIBLE);
				vwLayer2.setVisibility(View.INVISIBLE);

			}
		}

	}

	// ===========================================================
	@Override
	public void onClick(View v) {
		// The button's tag is read as the Integer index into lstHighlights, so it must be set for
		// each row before a click can arrive.
		if (v.getId() == R.id.btn_love) {
			Integer pos = (Integer) v.getTag();
			HighlightItem itm = lstHighlights.get(pos);
			Intent intent = new Intent(getActivity().getApplicationContext(),
					VideoBuffer.class);
			// The video screen receives only the item's highlight URL, under the key
			// "highlightUrl".
			intent.putExtra("highlightUrl", itm.getHighlightUrl());
			startActivity(intent);
		}
	}
}
