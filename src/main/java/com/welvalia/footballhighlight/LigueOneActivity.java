/*
 * Loads Ligue 1 highlight entries from a remote XML feed and shows them in a list where tapping a
 * row slides its top layer away to show a second layer. onCreateView shows a progress dialog and
 * either binds items already in lstHighlights or starts a LoadXML task. That task parses each
 * GlobalContentConfigTable element into a HighlightItem on a background thread, then binds the
 * list and closes the dialog on the UI thread. The two animation listeners share the previously
 * opened row, so opening one row slides the last one shut. A button inside a row starts
 * VideoBuffer with that item's highlight URL.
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

public class LigueOneActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener  {

	ListView listView;
	ArrayList<VideoItem> lstVideos;

	
	private static final String DEBUG_TAG = "loading xml";
	View vw_layout;
	private AdView mAdView;
	public AdView adView;
	protected ProgressDialog progressDialog;
	LoadXML loadXML;
	// cell slide animations
	private Animation mCellSlideInRight;
	private Animation mCellSlideOutRight;

	/**
	 * Adapter position of the last row tapped; -1 until the first tap. Between the two assignments
	 * in onItemClick it briefly holds a child-view index instead.
	 */
	int lastIndex = -1;

	/**
	 * Both listeners are fields so onItemClick and the out-listener can hand them views before
	 * each animation starts.
	 */
	CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
	CellAnimationIn cellAnimationInListener = new CellAnimationIn();
	
	/**
	 * Both parsers read this address directly, whatever URL they are given.
	 */
	String defaultURL = "http://cdn.example/Highlight/ligue1_highlight.xml";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no view, so no ad, dialog or load is started.
		if (container == null) {
			return null;
		}
		vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);
		
		mAdView = (AdView)vw_layout.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_out);
		mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_in);
		
		
		
		// set cell animation listener
		mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		mCellSlideInRight.setAnimationListener(cellAnimationInListener);
		
		
		
		listView = (ListView) vw_layout.findViewById(R.id.lst_videos);
		
		// The dialog is cancelable. Whichever path runs below must dismiss it, either here or in
		// LoadXML.onPostExecute.
		progressDialog = ProgressDialog.show(getActivity(), "",
				"Loading. Please wait...", true, true);
		
		// lstHighlights is a field, so it outlives a recreated view. If it already holds items,
		// bind them at once and skip the network load. A load that still runs binds the list and
		// closes the dialog itself when it ends.
		boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
		if (lstHighlights.size() > 0 && !loading) {
			listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
			listView.setOnItemClickListener(this);
			progressDialog.dismiss();
		}else if (!loading) {
			// Reached only when the list is empty and no load is running, so one task at a time
			// appends to lstHighlights.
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
	 * Fills lstHighlights off the UI thread, then binds it to the list in onPostExecute. The item
	 * list is shared with the fragment, so items added here survive a recreated view.
	 */
	public class LoadXML extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays "Complete" unless a parse or IO exception is caught.
			String result = "Complete";
			URL url = null;
			try {
				// params is not read; the address always comes from defaultURL.
				url = new URL(defaultURL);
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        }
			InputStream stream = null;
			try {
		        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        XmlPullParser xpp = factory.newPullParser();
		        stream = url.openStream();
		        xpp.setInput(stream, null);
				
		        // -1 is not a parser event, so the first pass skips the tag check and goes
		        // straight to xpp.next() at the bottom of the loop.
		        int eventType = -1;
		        // IDs are the 1-based order of items in this parse, so the first entry gets "1",
		        // the second "2".
		        int counter = 1;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("GlobalContentConfigTable")) {
							// create highlight item object
							HighlightItem highlightItem = new HighlightItem();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								// On the first pass this is the GlobalContentConfigTable start tag
								// itself, which matches none of the field names.
								int event = xpp.getEventType();
								
								if (event == XmlPullParser.START_TAG) {
									if (xpp.getName().equals("title")){
										// Steps from the field's start tag to its text event, so
										// getText returns the element's content.
										xpp.next();
										Log.d(DEBUG_TAG, "title: " + xpp.getText());
										highlightItem.setTitle(xpp.getText());
									}else if (xpp.getName().equals("imageUrl")){
										xpp.next();
										highlightItem.setImageUrl(xpp.getText());
										Log.d(DEBUG_TAG, "imgUrl " + xpp.getText());
									}else if (xpp.getName().equals("highlightUrl")){
										xpp.next();
										highlightItem.setHighlightUrl(xpp.getText());
										Log.d(DEBUG_TAG, "desUrl " + xpp.getText());
									}else if (xpp.getName().equals("description")){
										xpp.next();
										highlightItem.setDescription(xpp.getText());
										Log.d(DEBUG_TAG, "description: " + xpp.getText());
									}else if (xpp.getName().equals("source")){
										xpp.next();
										highlightItem.setSource(xpp.getText());
										Log.d(DEBUG_TAG, "site: " + xpp.getText());
									}else if (xpp.getName().equals("pubDate")){
										xpp.next();
										highlightItem.setPubDate(xpp.getText());
										Log.d(DEBUG_TAG, "pubDate: " + xpp.getText());
									}
								} else if (event == XmlPullParser.END_TAG) {
									if (xpp.getName().equals("GlobalContentConfigTable")) {
										Log.d(DEBUG_TAG, "end tag here: ");
										// IDs come from this counter rather than from the feed,
										// and each item starts with the selected flag off.
										highlightItem.setID(Integer.toString(counter++));
										highlightItem.set_selected(false);
										Log.d(DEBUG_TAG, "end tag here1: ");
										lstHighlights.add(highlightItem);
										Log.d(DEBUG_TAG, "end tag here2: ");
										// Leaves only the inner loop. The outer loop's next() then
										// moves past the closing tag to look for the next entry.
										break;
									}
								} //end event
								eventType = xpp.next();
							} // end while
						} // end item tag
					}
					// Shared by both loops, so after an entry closes this call resumes scanning
					// from the tag that ended it.
					eventType = xpp.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				result = "Failed";
			} catch (IOException e) {
				e.printStackTrace();
				result = "Failed";
			} finally {
				Utils.close(stream);
			}

			// "Failed" after a parse or IO error. onPostExecute binds whatever items were added
			// before the failure and says that loading failed.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, with its "Complete" or "Failed" string.
			Log.d(DEBUG_TAG, "done call function from activty");
			// With the view gone, the next onCreateView binds the list.
			if (getView() == null) {
				return;
			}
			// The dialog is dismissed whether or not binding throws, so it never stays on screen
			// after a finished load.
			try {

				LoadList();

				progressDialog.dismiss();
			} catch (Exception e) {

				progressDialog.dismiss();

			}
			// Shown after binding, so a partial list from a failed load is still displayed.
			if (!"Complete".equals(result)) {
				Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
						Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * Runs when a row's top layer slides out. It tracks the row now opening and the row opened
	 * before it, so that only one row stays open.
	 */
	public class CellAnimationOut implements Animation.AnimationListener {

		private View previousView;
		private View currentView;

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
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the slid-out layer, then records this row as the one to close on the next tap.
			if (currentView != null) {
				View layer1 = currentView
						.findViewById(R.id.view_layer1);
				layer1.setVisibility(View.GONE);
				previousView = currentView;
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// do previous animation
			if (previousView != null) {
				// Hands the old row to the in-listener so its end handler can restore that row's
				// layers, then clears it so it is closed only once.
				View layer1 = previousView
						.findViewById(R.id.view_layer1);
				cellAnimationInListener.setCurrentView(previousView);
				layer1.startAnimation(mCellSlideInRight);
				previousView = null;
			}
			// show layer 2
			if (currentView != null) {
				View layer2 = currentView
						.findViewById(R.id.view_layer2);
				// The second layer is made visible as the slide starts, so it shows while the top
				// layer moves away.
				layer2.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Restores a closed row once its top layer has slid back in: layer1 shown, layer2 hidden.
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
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) {
				View layer1 = currentView
						.findViewById(R.id.view_layer1);
				View layer2 = currentView
						.findViewById(R.id.view_layer2);
				layer1.setVisibility(View.VISIBLE);
				layer2.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
	
	/**
	 * Same walk over the feed as LoadXML.doInBackground, but without IDs or selection flags. Items
	 * are appended to lstHighlights, and the url argument is replaced by defaultURL before use.
	 */
	private String xmlParse(URL url) {
		String result = "Complete";
		try {
			url = new URL(defaultURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(url.openStream(), null);

			int eventType = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("GlobalContentConfigTable")) {
						// create highlight item object
						HighlightItem highlightItem = new HighlightItem();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							int event = xpp.getEventType();

							if (event == XmlPullParser.START_TAG) {
								if (xpp.getName().equals("title")) {
									xpp.next();
									Log.d(DEBUG_TAG,
											"title: " + xpp.getText());
									highlightItem.setTitle(xpp.getText());
								} else if (xpp.getName().equals("imageUrl")) {
									xpp.next();
									highlightItem.setImageUrl(xpp.getText());
									Log.d(DEBUG_TAG,
											"imgUrl " + xpp.getText());
								} else if (xpp.getName().equals("highlightUrl")) {
									xpp.next();
									highlightItem
											.setHighlightUrl(xpp.getText());
									Log.d(DEBUG_TAG,
											"desUrl " + xpp.getText());
								} else if (xpp.getName().equals("description")) {
									xpp.next();
									highlightItem.setDescription(xpp
											.getText());
									Log.d(DEBUG_TAG,
											"description: " + xpp.getText());
								} else if (xpp.getName()
										.equals("source")) {
									xpp.next();
									highlightItem.setSource(xpp.getText());
									Log.d(DEBUG_TAG,
											"site: " + xpp.getText());
								} else if (xpp.getName().equals("pubDate")) {
									xpp.next();
									highlightItem.setPubDate(xpp.getText());
									Log.d(DEBUG_TAG,
											"pubDate: " + xpp.getText());
								}
							} else if (event == XmlPullParser.END_TAG) {
								if (xpp.getName().equals("GlobalContentConfigTable")) {
									lstHighlights.add(highlightItem);
									break;
								}
							} // end event
							eventType = xpp.next();
						} // end while
					} // end item tag
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// result is never reassigned, so "Complete" is returned even after a caught exception.
		return result;
	}
	
	/**
	 * Must run on the UI thread after lstHighlights is filled. The adapter gets this fragment as
	 * its click listener as well.
	 */
	public void LoadList() {
		
		listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
		listView.setOnItemClickListener(this);
	}
	/**
	 * Initialised at construction, so the size check in onCreateView never sees null.
	 */
	ArrayList<HighlightItem> lstHighlights = new ArrayList<>();

	@Override
	public void onItemClick(AdapterView<?> adp, View v, int pos, long id) {
		Log.d(DEBUG_TAG, "Click item ok");
		// Only rows from a SwipeAdapter are handled, because the item and its selected flag come
		// from it.
		if (adp != null && adp.getAdapter() instanceof SwipeAdapter) {
			Log.d(DEBUG_TAG, "inside if");
			SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();
			Log.d(DEBUG_TAG , "swipe adaptor");
			HighlightItem itm = swipeAdp.getItem(pos);
			Log.d(DEBUG_TAG , "get postion" +  pos);
			// Flips the item's selected flag on each tap, so tapping the same row twice leaves it
			// unselected again.
			itm.set_selected(!itm.get_selected());
			Log.d(DEBUG_TAG , "itm set_selected");
			// indexes relative to the visible child views
			int currentIndex = pos - listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount();
			Log.d(DEBUG_TAG , "current index" +  currentIndex);
			// Maps adapter positions to child-view indexes: with position 12, first visible
			// position 10 and no headers, the row is child 2.
			lastIndex = lastIndex - listView.getFirstVisiblePosition()
					- listView.getHeaderViewsCount();
			Log.d(DEBUG_TAG , "last index" +  lastIndex);

			// If the last tapped row is scrolled out of view, its view may now show another item,
			// so the out-listener is told not to close it.
			if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {
				cellAnimationOutListener.setPreviousView(null);
			}

			View cellView = listView.getChildAt(currentIndex);

			View vwLayer1 = cellView.findViewById(R.id.view_layer1);
			View vwLayer2 = cellView.findViewById(R.id.view_layer2);
			// do animation
			cellAnimationOutListener.setCurrentView(cellView);
			vwLayer1.startAnimation(mCellSlideOutRight);
			// get size and position for layer
			int height = vwLayer1.getHeight();
			int width = vwLayer1.getWidth();

			// Sizes layer2 to layer1's current width and height so the revealed layer covers the
			// same area.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					height);
			vwLayer2.setLayoutParams(params);
			vwLayer2.setVisibility(View.VISIBLE);
			// Stored as an adapter position so the next tap can map it again after scrolling.
			lastIndex = pos;

		}// end item click
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_love) {
			// The button's tag is cast to Integer and used as the index into lstHighlights.
			Integer pos = (Integer) v.getTag();
			HighlightItem itm = lstHighlights.get(pos);
			Intent intent = new Intent(getActivity().getApplicationContext(),
					VideoBuffer.class);
			// VideoBuffer receives only the highlight URL under the "highlightUrl" key.
			intent.putExtra("highlightUrl", itm.getHighlightUrl());
			startActivity(intent);

		}
	}

}
