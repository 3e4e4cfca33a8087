/*
 * Fragment that downloads an XML highlights feed on a background task, turns each
 * GlobalContentConfigTable element into a HighlightItem and shows the items in a ListView through
 * SwipeAdapter. onCreateView shows a progress dialog and either starts LoadXML or rebinds items
 * already held. LoadXML's onPostExecute binds the list and closes that dialog. Tapping a row
 * toggles its selection and slides its top layer out to reveal a second layer. Two animation
 * listeners share the current and previous cell views, so the cell opened before slides back in. A
 * row's button opens VideoBuffer with that item's highlight URL.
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

public class BundesligaActivity extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String DEBUG_TAG = "loading xml";
	public AdView adView;

	View vw_layout;
	private AdView mAdView;

	private Animation mCellSlideInRight;

	private Animation mCellSlideOutRight;

	/**
	 * Adapter position of the last tapped row, or -1 before any tap; onItemClick turns it into a
	 * child index to tell whether that cell is still on screen.
	 */
	int lastIndex;

	CellAnimationOut cellAnimationOutListener;
	CellAnimationIn cellAnimationInListener;

	/**
	 * Feed address; LoadXML reads this field and does not use the URL passed to execute.
	 */
	String defaultURL = "http://highlights.example/Highlight/bundesliga_highlight.xml";

	protected ProgressDialog progressDialog;
	LoadXML loadXML;
	
	ListView listView;
	
	/**
	 * Filled by the background parse and kept for the life of the fragment; SwipeAdapter shows it
	 * and onClick indexes into it by row position.
	 */
	ArrayList<HighlightItem> lstHighlights;
	ArrayList<VideoItem> lstVideos;

	public BundesligaActivity() {
		
		lstHighlights = new ArrayList<HighlightItem>();
		
		lastIndex = -1;
		cellAnimationOutListener = new CellAnimationOut();
		cellAnimationInListener = new CellAnimationIn();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A null container means the fragment is not placed in a layout, so no view is built and
		// no load starts.
		if (container == null) {
			return null;
		}
		vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);

		mAdView = (AdView) vw_layout.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Initialize our animations
		mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_out);
		mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cell_right_in);

		// listeners for the animations so we can setup cells correctly
		mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		mCellSlideInRight.setAnimationListener(cellAnimationInListener);


		listView = (ListView) vw_layout.findViewById(R.id.lst_videos);

		/* Set Adapter */
		
		progressDialog = ProgressDialog.show(this.getActivity(), "",
				"Loading. Please wait...", true, true);
		
		// The list lives on the fragment, so a recreated view rebinds the items already loaded
		// instead of fetching again. The dialog shown just above is closed at once. A load that
		// still runs binds the list and closes the dialog itself when it ends.
		boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
		if(lstHighlights.size() > 0 && !loading) {
			listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
			listView.setOnItemClickListener(this);		
			progressDialog.dismiss();
		}
		else if (!loading) {
			loadXML = new LoadXML();
			loadXML.execute(defaultURL);			
		}		
		
		Utils.setFontAllView((ViewGroup) vw_layout);
        
		return vw_layout;
	}
	
	/**
	 * Scans the feed with a two-level loop: the outer loop moves to each GlobalContentConfigTable
	 * start tag, and the inner loop reads its child elements into one HighlightItem until the
	 * matching end tag.
	 */
	public class LoadXML extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String response = "Complete";
			URL myXmlURL = null;
			try {
				myXmlURL = new URL(defaultURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			InputStream stream = null;
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance()
						.newPullParser();
				stream = myXmlURL.openStream();
				parser.setInput(stream, null);

				int event = -1;
				// Items get ids "1", "2", "3" … in document order.
				int nID = 1;
				
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG
							&& parser.getName().equals(
									"GlobalContentConfigTable")) {
						HighlightItem highlightItem = new HighlightItem();
						while (event != XmlPullParser.END_DOCUMENT) {					
							
							if (event == XmlPullParser.START_TAG) {
								if (parser.getName().equals("title")) {
									// Steps from the child's start tag to its text event, so for
									// <title>Goal</title> getText returns "Goal".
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
									
									
								} else if (parser.getName().equals("description")) {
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
							} else if (event == XmlPullParser.END_TAG
									&& parser.getName().equals(
											"GlobalContentConfigTable")) {
								Log.d(DEBUG_TAG, "end tag here: ");
								// The item is only finished and added when its end tag is reached,
								// so a table cut off by the end of the document is dropped.
								highlightItem.setID(Integer.toString(nID++));
								highlightItem.set_selected(false);
								Log.d(DEBUG_TAG, "end tag here1: ");
								lstHighlights.add(highlightItem);
								Log.d(DEBUG_TAG, "end tag here2: ");
								// Leaves the inner loop with the event still on the end tag; the
								// outer loop's next() then moves past it.
								break;//end case END_TAG
							}
							event = parser.next();
						}// end while
						
					}
					event = parser.next();
				}// end while
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Items parsed before the error stay in lstHighlights, and onPostExecute still
				// binds them before showing the failure toast.
				response = "Failed";
			} catch (IOException e) {
				e.printStackTrace();
				response = "Failed";
			} finally {
				// Runs on success and on failure, so the network stream is released either way.
				Utils.close(stream);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(DEBUG_TAG, "done call function from activty");
			// With the view gone, the next onCreateView binds the list.
			if (getView() == null) {
				return;
			}
			// The dialog is dismissed on both paths, so an error while binding does not leave it
			// on screen.
			try {
				LoadList();
				progressDialog.dismiss();
			} catch (Exception e) {
				progressDialog.dismiss();
			}
			// Only the "Failed" result from doInBackground reaches the toast.
			if (!"Complete".equals(result)) {
				Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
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
	 * Same two-level scan as LoadXML.doInBackground, but it reads defaultURL rather than the url
	 * parameter. It sets no id or selection, does not close the stream, and returns "Complete"
	 * even after an exception.
	 */
	private String xmlParse(URL url) {

		String result = "Complete";
		URL myXmlURL = null;
		try {
			myXmlURL = new URL(defaultURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(myXmlURL.openStream(), null);

			int event = -1;
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG
						&& parser.getName().equals(
								"GlobalContentConfigTable")) {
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

							} else if (parser.getName().equals("description")) {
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
						} else if (event == XmlPullParser.END_TAG
								&& parser.getName().equals(
										"GlobalContentConfigTable")) {
							lstHighlights.add(highlightItem);
							break;//end case END_TAG
						}
						event = parser.next();
					}// end while
					
				}
				event = parser.next();
			}// end while
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each call builds a new SwipeAdapter over the same shared list and makes this fragment the
	 * row click listener.
	 */
	public void LoadList() {		
		listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
		listView.setOnItemClickListener(this);		
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position,
			long id) {
		Log.d(DEBUG_TAG, "Click item ok");
		// Any other adapter has no HighlightItem rows to toggle.
		if (adp == null || !(adp.getAdapter() instanceof SwipeAdapter)) {
			return;
		}
		Log.d(DEBUG_TAG, "inside if");
		SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();
		Log.d(DEBUG_TAG, "swipe adaptor");
		HighlightItem itm = swipeAdp.getItem(position);
		Log.d(DEBUG_TAG, "get postion" + position);
		// Selection flips on every tap, so a second tap on the same row clears it.
		itm.set_selected(!itm.get_selected());
		Log.d(DEBUG_TAG, "itm set_selected");
		
		// ListView children cover only visible rows, so the adapter position is shifted by the
		// first visible position and the header count; position 7 with row 5 first visible and no
		// headers gives child 2.
		int currentIndex = position - this.listView.getFirstVisiblePosition()
				- this.listView.getHeaderViewsCount();
		
		Log.d(DEBUG_TAG, "current index" + currentIndex);
		// The previous tap gets the same shift; a first tap (-1) or a row scrolled off screen
		// falls outside the child range. The stored previous view is then cleared, so no slide-in
		// runs on a view that now shows another row.
		lastIndex = lastIndex - this.listView.getFirstVisiblePosition()
				- this.listView.getHeaderViewsCount();
		Log.d(DEBUG_TAG, "last index" + lastIndex);
		if (lastIndex < 0 || lastIndex >= this.listView.getChildCount()) {
			this.cellAnimationOutListener.setPreviousView(null);
		}
		
		View cellView = this.listView.getChildAt(currentIndex);
		
		View vwLayer1 = cellView.findViewById(R.id.view_layer1);
		View vwLayer2 = cellView.findViewById(R.id.view_layer2);
		
		this.cellAnimationOutListener.setCurrentView(cellView);
		
		// Starting this animation fires CellAnimationOut.onAnimationStart, which slides the
		// previously opened cell back before this one opens.
		vwLayer1.startAnimation(mCellSlideOutRight);

		int height = vwLayer1.getHeight();
		int width = vwLayer1.getWidth();
		// The second layer takes the first layer's measured size, so the revealed layer fills the
		// same area.
		vwLayer2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		vwLayer2.setVisibility(View.VISIBLE);
		// Stored as an adapter position, not a child index, so the next tap can redo the shift
		// after scrolling.
		lastIndex = position;

	}

	/**
	 * Listener on the slide-out animation. currentView is the cell now opening, and previousView
	 * is the cell opened before, recorded when each slide-out ends.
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

			// Hands the old cell to CellAnimationIn and slides its top layer back in, then clears
			// previousView so the old cell is closed only once.
			if (this.previousView != null) {
				View layer1 = this.previousView.findViewById(R.id.view_layer1);
				cellAnimationInListener.setCurrentView(this.previousView);
				layer1.startAnimation(mCellSlideInRight);
				this.previousView = null;
			}
			if (this.currentView != null) {
				View layer2 = this.currentView.findViewById(R.id.view_layer2);
				// The second layer is shown as the slide starts, so it is visible beneath the top
				// layer while that layer moves away.
				layer2.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The top layer is removed once off screen, and this cell becomes the one to close on
			// the next tap.
			if (this.currentView != null) {
				View layer1 = this.currentView.findViewById(R.id.view_layer1);
				layer1.setVisibility(View.GONE);
				this.previousView = this.currentView;
			}

		}

	}

	/**
	 * Listener on the slide-in animation. When the slide ends it shows the top layer again and
	 * hides the second layer of the cell that CellAnimationOut passed in.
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

			if (this.currentView != null) {
				View layer1 = this.currentView.findViewById(R.id.view_layer1);
				View layer2 = this.currentView.findViewById(R.id.view_layer2);
				layer1.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the second layer in the layout while it is
				// hidden.
				layer2.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Handles the row button: its tag is read as an Integer index into lstHighlights, and that
	 * item's highlight URL is sent to VideoBuffer under the "highlightUrl" extra.
	 */
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btn_love) {   
					
			Integer pos = (Integer)v.getTag();   
			
			HighlightItem itm = lstHighlights.get(pos);
			
            Intent intent = new Intent(getActivity().getApplicationContext(), VideoBuffer.class);            
			intent.putExtra("highlightUrl", itm.getHighlightUrl());
			startActivity(intent);
		}
	}
}
