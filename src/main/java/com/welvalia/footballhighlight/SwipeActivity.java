/*
 * Downloads an XML feed whose address comes from the fragment's "urlPath" argument and parses it
 * on a background task into HighlightItems, which a SwipeAdapter then shows in a list. Items
 * survive view recreation, so a new view reuses them instead of starting another download. Tapping
 * a row toggles the item's selected flag and slides its front layer out to reveal a back layer. A
 * row that was opened earlier slides back in at the same time, through two shared animation
 * listeners. A click on a view with id btn_love starts VideoBuffer with that item's highlightUrl.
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
 * Implements both click interfaces, so the same fragment handles row taps from the list and is
 * handed to the adapter for clicks on views inside rows.
 */
public class SwipeActivity extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView;
	private Animation mCellSlideOutRight;
	private Animation mCellSlideInRight;
	/**
	 * Holds the list position of the row tapped last, or -1 before any tap; onItemClick turns it
	 * into a child index to test whether that row is still on screen.
	 */
	int lastIndex = -1;
	/**
	 * The out listener passes the row opened earlier to the in listener, so both objects are
	 * shared by every row and every tap.
	 */
	CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
	CellAnimationIn cellAnimationInListener = new CellAnimationIn();
	View vw_layout;
	/**
	 * onCreateView overwrites this from the arguments, and LoadXML reads this field rather than
	 * its execute argument.
	 */
	String defaultURL = "http://highlights.example/Highlight/latest_highlight.xml";
	/**
	 * Filled in document order and kept while the fragment lives; onClick indexes it with the
	 * position stored in the button's tag.
	 */
	ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();
	ArrayList<VideoItem> lstVideos;
	protected ProgressDialog progressDialog;
	LoadXML loadXML;

	private AdView mAdView;

	public AdView adView;
	private static final String DEBUG_TAG = "loading xml";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container, no view is built and no load starts.
		if (container == null) {
			return null;
		}
		// The fragment needs an arguments bundle; its urlPath string becomes the feed address.
		defaultURL = getArguments().getString("urlPath");
		Log.d("switching", "get variable " + defaultURL);
		vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);

		// Animation initialization
		mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_out);
		mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_in);

		// Listener animation
		mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		mCellSlideInRight.setAnimationListener(cellAnimationInListener);

		listView = (ListView) this.vw_layout.findViewById(R.id.lst_videos);
		// The dialog is cancelable and indeterminate; it is closed below when items already exist,
		// or later in onPostExecute.
		progressDialog = ProgressDialog.show(getActivity(), "",
				"Loading. Please wait...", true, true);

		// lstHighlights lives as long as the fragment, so when the view is recreated the parsed
		// items are reused and no new download starts. A load that still runs binds the list and
		// closes the dialog itself when it ends.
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

		// set font
		Utils.setFontAllView((ViewGroup) this.vw_layout);
		return this.vw_layout;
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
	 * Sets the address for the next LoadXML run; a value set before onCreateView is replaced by
	 * the urlPath argument.
	 */
	public void GetUrl(String urlPath) {
		defaultURL = urlPath;
	}

	// xml parsing
	private String xmlParse(URL downloadPath) {

		// Parses on the calling thread from defaultURL, not from downloadPath; it assigns no IDs
		// and returns Complete even after an exception.
		String res = "Complete";

		URL urlPath = null;
		try {
			urlPath = new URL(defaultURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		XmlPullParser parser;
		HighlightItem highlightItem;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(urlPath.openStream(), null);
			int event = -1;
			// go through the list
			while (event != XmlPullParser.END_DOCUMENT) {
				// starting tag
				if (event == XmlPullParser.START_TAG
						&& parser.getName().equals(
								"GlobalContentConfigTable")) {
					highlightItem = new HighlightItem();
					// get value
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							if (parser.getName().equals("title")) {
								parser.next();
								Log.d("loading xml", "title: " + parser.getText());
								highlightItem.setTitle(parser.getText());
							} else if (parser.getName().equals("imageUrl")) {
								parser.next();
								highlightItem.setImageUrl(parser.getText());
								Log.d("loading xml", "imgUrl " + parser.getText());

							} else if (parser.getName().equals(
									"highlightUrl")) {
								parser.next();
								highlightItem
										.setHighlightUrl(parser.getText());
								Log.d("loading xml", "desUrl " + parser.getText());
							} else if (parser.getName().equals("description")) {
								parser.next();
								highlightItem
										.setDescription(parser.getText());
								Log.d("loading xml", "description: " + parser.getText());
							} else if (parser.getName().equals("source")) {
								parser.next();
								highlightItem.setSource(parser.getText());

								Log.d("loading xml", "site: " + parser.getText());
							} else if (parser.getName().equals("pubDate")) {
								parser.next();
								highlightItem.setPubDate(parser.getText());

								Log.d("loading xml", "pubDate: " + parser.getText());
							}
						}
						// end tag
						else if (event == XmlPullParser.END_TAG
								&& parser.getName().equals(
										"GlobalContentConfigTable")) {
							// add item
							lstHighlights.add(highlightItem);
							break;
						}
						event = parser.next();
					}

				}
				event = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Parsing runs off the UI thread and appends to lstHighlights; the list is bound to the
	 * ListView only in onPostExecute, on the UI thread.
	 */
	public class LoadXML extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... defaultURL) {
			String res = "Complete";

			URL urlPath = null;
			try {
				urlPath = new URL(SwipeActivity.this.defaultURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			XmlPullParser parser;
			HighlightItem highlightItem;
			InputStream stream = null;
			try {
				parser = XmlPullParserFactory.newInstance().newPullParser();
				stream = urlPath.openStream();
				parser.setInput(stream, null);
				// -1 matches no event type, so the first pass only advances to the first parser
				// event.
				int event = -1;
				// IDs run 1, 2, 3 in document order, so the third table element gets "3".
				int id = 1;// startID
				// go through the list
				while (event != XmlPullParser.END_DOCUMENT) {
					// starting tag
					if (event == XmlPullParser.START_TAG
							&& parser.getName().equals(
									"GlobalContentConfigTable")) {
						highlightItem = new HighlightItem();
						// get value
						while (event != XmlPullParser.END_DOCUMENT) {
							if (event == XmlPullParser.START_TAG) {
								// next() moves to the element's text; for an empty element it
								// lands on the end tag instead, and getText there gives null.
								if (parser.getName().equals("title")) {
									parser.next();
									Log.d("loading xml", "title: " + parser.getText());
									highlightItem.setTitle(parser.getText());
								} else if (parser.getName().equals("imageUrl")) {
									parser.next();
									highlightItem.setImageUrl(parser.getText());
									Log.d("loading xml", "imgUrl " + parser.getText());

								} else if (parser.getName().equals(
										"highlightUrl")) {
									parser.next();
									highlightItem
											.setHighlightUrl(parser.getText());
									Log.d("loading xml", "desUrl " + parser.getText());
								} else if (parser.getName().equals("description")) {
									parser.next();
									highlightItem
											.setDescription(parser.getText());
									Log.d("loading xml", "description: " + parser.getText());
								} else if (parser.getName().equals("source")) {
									parser.next();
									highlightItem.setSource(parser.getText());

									Log.d("loading xml", "site: " + parser.getText());
								} else if (parser.getName().equals("pubDate")) {
									parser.next();
									highlightItem.setPubDate(parser.getText());

									Log.d("loading xml", "pubDate: " + parser.getText());
								}
							}
							// end tag
							else if (event == XmlPullParser.END_TAG
									&& parser.getName().equals(
											"GlobalContentConfigTable")) {
								Log.d("loading xml", "end tag here: ");
								highlightItem.setID(Integer.toString(id));
								id = id + 1;
								// status of item : normal
								highlightItem.set_selected(false);
								Log.d("loading xml", "end tag here1: ");
								// add item
								lstHighlights.add(highlightItem);
								Log.d("loading xml", "end tag here2: ");
								// The break leaves event on the end tag; the outer next() moves
								// past it, so each following table element is still found.
								break;
							}
							event = parser.next();
						}

					}

					event = parser.next();
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Items added before the failure stay in the list; onPostExecute binds them and
				// also shows the error toast.
				res = "Failed";
			} catch (IOException e) {
				e.printStackTrace();
				res = "Failed";
			} finally {
				// The stream goes to Utils.close after both success and failure.
				Utils.close(stream);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("loading xml", "done call function from activty");
			// With the view gone, the next onCreateView binds the list.
			if (getView() == null) {
				return;
			}
			// A new adapter over the whole list replaces any earlier one.
			LoadList();
			progressDialog.dismiss();
			if (!"Complete".equals(result)) {
				Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each call builds a new SwipeAdapter over lstHighlights and passes this fragment to it.
	 */
	public void LoadList() {
		listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {
		Log.d("loading xml", "Click item ok");
		// Only a SwipeAdapter can map the position to a HighlightItem, so other adapters are
		// ignored.
		if (adp != null && adp.getAdapter() instanceof SwipeAdapter) {
			Log.d("loading xml", "inside if");
			SwipeAdapter swpAdp = (SwipeAdapter) adp.getAdapter();
			Log.d("loading xml", "swipe adaptor");
			HighlightItem itm = swpAdp.getItem(position);
			Log.d("loading xml", "get postion" + position);
			// Flips the item's selected flag on each tap, so a second tap clears it.
			itm.set_selected(!itm.get_selected());
			Log.d("loading xml", "itm set_selected");
			// Turns the adapter position into an index among the attached child views; position 7
			// with first visible 5 and no headers gives child 2.
			int currentIndex = (position - listView.getFirstVisiblePosition() - listView
					.getHeaderViewsCount());
			Log.d("loading xml", "current index" + currentIndex);
			// lastIndex is converted the same way; starting from -1 the result is negative, so no
			// earlier row slides back in.
			lastIndex = (lastIndex - listView.getFirstVisiblePosition()) - listView.getHeaderViewsCount();
			Log.d("loading xml", "last index" + lastIndex);
			// When the earlier row is off screen, its stored view is dropped rather than animated
			// back.
			if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {
				this.cellAnimationOutListener.setPreviousView(null);
			}

			View item = listView.getChildAt(currentIndex);
			View vwLayer1 = item.findViewById(R.id.view_layer1);
			View vwLayer2 = item.findViewById(R.id.view_layer2);

			// The current view must be set before the animation starts, because onAnimationStart
			// reads it to show the back layer.
			this.cellAnimationOutListener.setCurrentView(item);
			vwLayer1.startAnimation(mCellSlideOutRight);

			int height = vwLayer1.getHeight();
			int width = vwLayer1.getWidth();

			// The back layer takes the front layer's size so it covers the same area; a 720 by 200
			// front layer gives a 720 by 200 back layer.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			vwLayer2.setLayoutParams(params);
			vwLayer2.setVisibility(View.VISIBLE);

			// Stores the position itself, not the child index, so the next tap can convert it
			// against the scroll state at that time.
			lastIndex = position;

		}
	}

	/**
	 * Listens to the slide in animation; when it ends, the row shows its front layer again and
	 * hides the back one.
	 */
	public class CellAnimationIn implements Animation.AnimationListener {

		/**
		 * Current view
		 */
		private View currentView;

		public View getCurrentView() {
			return currentView;
		}

		public void setCurrentView(View currentView) {
			this.currentView = currentView;
		}

		@Override
		public void onAnimationStart(Animation a) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) {
				View layer1 = currentView.findViewById(R.id.view_layer1);
				View layer2 = currentView.findViewById(R.id.view_layer2);

				// Show the front layer, hide the back layer
				layer1.setVisibility(View.VISIBLE);
				layer2.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Tracks the row being opened and the row opened before it; when one tap's animation ends, the
	 * current row becomes the previous row for the next tap.
	 */
	public class CellAnimationOut implements Animation.AnimationListener {
		/**
		 * Current view that we should desactived
		 */
		private View currentView;

		/**
		 * Previous view that we should actived
		 */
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
			// Starting the slide in here closes the old row while the new one opens; clearing
			// previousView keeps that row from being animated twice.
			if (previousView != null) {
				View layer1 = previousView.findViewById(R.id.view_layer1);

				// Go the previous
				cellAnimationInListener.setCurrentView(previousView);
				layer1.startAnimation(mCellSlideInRight);
				previousView = null;
			}

			if (currentView != null) {
				View layer2 = currentView.findViewById(R.id.view_layer2);

				// Show the back layer
				layer2.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) {
				View layer1 = currentView.findViewById(R.id.view_layer1);

				// Hide the front layer
				layer1.setVisibility(View.GONE);

				// Save previous view to set it later
				previousView = currentView;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on other views are ignored.
		if (v.getId() == R.id.btn_love) {
			// The button's tag must hold the item's Integer position, which indexes lstHighlights
			// directly.
			Integer pos = (Integer) v.getTag();
			// get item
			HighlightItem itm = this.lstHighlights.get(pos);

			Intent intent = new Intent(getActivity().getApplicationContext(),
					VideoBuffer.class);
			intent.putExtra("highlightUrl", itm.getHighlightUrl());
			startActivity(intent);

		}

	}

}
