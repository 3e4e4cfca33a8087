/*
 * A Fragment downloads an XML feed on a background task, turns each GlobalContentConfigTable
 * element into a HighlightItem in lstHighlights, and shows the list in a ListView through
 * SwipeAdapter, with an ad banner above it. onCreateView has to run before LoadList, because it
 * creates listView, the progress dialog and the slide animations. Tapping a row flips its
 * selection and slides its first layer out to show a second layer, while the row opened before
 * slides back in. The two animation listeners share the previous and current row views. A tap on
 * the love button of a row opens VideoBuffer with that item's highlightUrl.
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
 * The fragment passes itself to SwipeAdapter and acts as the ListView item listener; onClick needs
 * the view's tag to be an Integer index into lstHighlights.
 */
public class PopularLiveActivity extends Fragment implements  View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String DEBUG_TAG = "loading xml";
	public AdView adView ;	
	protected ProgressDialog progressDialog;
	LoadXML loadXML;
	ListView listView ;
	/**
	 * Absolute adapter position of the last tapped row, -1 before any tap; onItemClick converts it
	 * to an on-screen child index only for a range check.
	 */
	int lastIndex = -1;
	/**
	 * Each listener is a single object shared by every row, so it tracks only one current row at a
	 * time.
	 */
	CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
	CellAnimationIn cellAnimationInListener = new CellAnimationIn();
	/**
	 * doInBackground opens this field directly, whatever URL string is handed to execute.
	 */
	String defaultURL = "http://cdn.example/Highlight/popular_live.xml";
	/**
	 * LoadXML appends to this list on its worker thread, and the UI thread reads it in the adapter
	 * and in onClick; nothing clears it.
	 */
	ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();
	
	private Animation mCellSlideOutRight;
	private Animation mCellSlideInRight;
	private AdView mAdView;
	View vw_layout;
	ArrayList<VideoItem> lstVideos;

	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to attach the layout to, so the fragment shows
		// no UI.
		if (container == null) {
			return null;
		}
		vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);
		mAdView = (AdView) vw_layout.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		// The listeners are attached here, so the start and end of each slide switch the layer
		// visibility of the affected rows.
		mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_out);
		mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_in);
		mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
		mCellSlideInRight.setAnimationListener(cellAnimationInListener);
		listView = (ListView)vw_layout.findViewById(R.id.lst_videos);
		// The dialog is indeterminate and cancelable, and stays up until onPostExecute, the
		// cached-list branch below or onDestroyView dismisses it.
		progressDialog= ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true,true);
		// lstHighlights lives as long as the fragment object, so when the view is rebuilt, items
		// parsed earlier are rebound at once and the download runs only while the list is still
		// empty and no load runs. A load that still runs binds the list when it ends.
		boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
		if (lstHighlights.size() > 0 && !loading) {
			listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, PopularLiveActivity.this));
			listView.setOnItemClickListener(this);
			progressDialog.dismiss();
		} else if (!loading) {
			loadXML = new LoadXML();
			loadXML.execute(defaultURL);
		}
		Utils.setFontAllView((ViewGroup)vw_layout);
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
	
	
	private String xmlParse(URL downloadPath )
	{

		URL download = null;
		String result="Complete";
		try {
			download=new URL(defaultURL);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		try
		{

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(download.openStream(),null);
			int eventType = -1;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG)  { 

					String nodeName = xpp.getName();
					if(nodeName.equals("GlobalContentConfigTable"))
					{	
						HighlightItem highlightItem = new HighlightItem();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							if(eventType == XmlPullParser.START_TAG) {

								String fieldName = xpp.getName();

								if(fieldName.equals("title")) {
									eventType = xpp.next();
									Log.d(DEBUG_TAG,"title: "+xpp.getText());
									highlightItem.setTitle(xpp.getText());
								}
								else if(fieldName.equals("imageUrl")) {
									eventType= xpp.next();
									highlightItem.setImageUrl(xpp.getText());
									Log.d(DEBUG_TAG,"imgUrl "+xpp.getText());
								}
								else if(fieldName.equals("highlightUrl")) {
									eventType= xpp.next();
									highlightItem.setHighlightUrl(xpp.getText());

									Log.d(DEBUG_TAG,"desUrl "+xpp.getText());
								}
								else if(fieldName.equals("description")) {
									eventType= xpp.next();
									highlightItem.setDescription(xpp.getText());
									Log.d(DEBUG_TAG,"description: "+xpp.getText());
								}
								else if(fieldName.equals("source")) {
									eventType= xpp.next();
									highlightItem.setSource(xpp.getText());

									Log.d(DEBUG_TAG,"site: "+xpp.getText());
								}
								else if(fieldName.equals("pubDate")) {
									eventType= xpp.next();
									highlightItem.setPubDate(xpp.getText());

									Log.d(DEBUG_TAG,"pubDate: "+xpp.getText());
								}


							}
							else if(eventType== XmlPullParser.END_TAG) {
								if(xpp.getName().equals("GlobalContentConfigTable"))
								{
									lstHighlights.add(highlightItem);
									break;
								}
							}
							eventType = xpp.next();

						}
					}
				}
				eventType= xpp.next();
			}
		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();



		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * Each call builds a fresh SwipeAdapter over the same lstHighlights, so the rows reflect
	 * whatever the list holds at that moment.
	 */
	public void LoadList()
	{
		listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, PopularLiveActivity.this));
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Parsing runs off the UI thread and returns "Complete" or "Failed"; onPostExecute then binds
	 * the list on the UI thread.
	 */
	public class LoadXML extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			URL download = null;
			String result="Complete";
			try {
				download=new URL(defaultURL);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			InputStream stream = null;
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				stream = download.openStream();
				xpp.setInput(stream, null);
				// items get ids counted from 1 in document order
				int id = 1;
				int eventType = -1;

				// eventType starts at -1 so the first pass only calls next(), which moves the
				// parser to START_DOCUMENT; after that, the loop scans events until it finds a
				// GlobalContentConfigTable start tag.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_TAG)  { 

						String nodeName = xpp.getName();
						if(nodeName.equals("GlobalContentConfigTable"))
						{	
							HighlightItem highlightItem = new HighlightItem();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								if(eventType == XmlPullParser.START_TAG) {

									String fieldName = xpp.getName();

									if(fieldName.equals("title")) {
										eventType = xpp.next();
										Log.d(DEBUG_TAG,"title: "+xpp.getText());
										highlightItem.setTitle(xpp.getText());
									}
									else if(fieldName.equals("imageUrl")) {
										eventType= xpp.next();
										highlightItem.setImageUrl(xpp.getText());
										Log.d(DEBUG_TAG,"imgUrl "+xpp.getText());
									}
									else if(fieldName.equals("highlightUrl")) {
										eventType= xpp.next();
										highlightItem.setHighlightUrl(xpp.getText());

										Log.d(DEBUG_TAG,"desUrl "+xpp.getText());
									}
									else if(fieldName.equals("description")) {
										eventType= xpp.next();
										highlightItem.setDescription(xpp.getText());
										Log.d(DEBUG_TAG,"description: "+xpp.getText());
									}
									else if(fieldName.equals("source")) {
										eventType= xpp.next();
										highlightItem.setSource(xpp.getText());

										Log.d(DEBUG_TAG,"site: "+xpp.getText());
									}
									else if(fieldName.equals("pubDate")) {
										eventType= xpp.next();
										highlightItem.setPubDate(xpp.getText());

										Log.d(DEBUG_TAG,"pubDate: "+xpp.getText());
									}

								}
								else if(eventType== XmlPullParser.END_TAG) {
									// The item is stored only when its closing tag is reached. The
									// break leaves eventType at END_TAG, and the outer next()
									// moves past it.
									if(xpp.getName().equals("GlobalContentConfigTable"))
									{
										Log.d(DEBUG_TAG,"end tag here: ");
										highlightItem.setID(Integer.toString(id));
										id++;
										highlightItem.set_selected(false);
										Log.d(DEBUG_TAG,"end tag here1: ");
										lstHighlights.add(highlightItem);
										Log.d(DEBUG_TAG,"end tag here2: ");
										break;
									}
								}
								eventType = xpp.next();

							}
						}
					}
					eventType= xpp.next();
				}
			}
			catch(XmlPullParserException e)
			{
				// Items appended before the failure stay in lstHighlights, so a "Failed" result
				// can still come with some rows.
				e.printStackTrace();
				result = "Failed";
			} catch (IOException e) {
				e.printStackTrace();
				result = "Failed";
			} finally {
				// Runs on success and on failure, so the feed stream is handed to Utils.close on
				// every path.
				Utils.close(stream);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d(DEBUG_TAG,"done call function from activty");
			// With the view gone, the next onCreateView binds the list.
			if (getView() == null) {
				return;
			}
			// The catch makes sure the dialog goes away even if binding the list throws.
			try {
				LoadList();
				progressDialog.dismiss();
			}catch (Exception e) {
				progressDialog.dismiss();
			}
			if (!"Complete".equals(result)) {
				Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adp, View listview, int position, long id) {
		Log.d(DEBUG_TAG,"Click item ok");
		if (adp != null && adp.getAdapter() instanceof SwipeAdapter) {
			Log.d(DEBUG_TAG,"inside if");
			SwipeAdapter swipeAdp = (SwipeAdapter)adp.getAdapter();
			Log.d(DEBUG_TAG,"swipe adaptor");
			HighlightItem itm = swipeAdp.getItem(position);
			Log.d(DEBUG_TAG,"get postion"+position);
			itm.set_selected(!itm.get_selected());
			Log.d(DEBUG_TAG,"itm set_selected");
			// Turns the absolute position into an index among the visible children; for example,
			// position 7 with first visible 5 and no headers gives child 2.
			int currentIndex = position - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
			Log.d(DEBUG_TAG,"current index"+currentIndex);
			// The previous position gets the same shift, so lastIndex 2 with first visible 5
			// becomes -3. That fails the range check, and previousView is cleared, so no row that
			// is off screen is slid back.
			lastIndex = lastIndex - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
			Log.d(DEBUG_TAG,"last index"+lastIndex);
			if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {
				cellAnimationOutListener.setPreviousView(null);
			}
			View itemView = listView.getChildAt(currentIndex);
			View vwLayer1 = itemView.findViewById(R.id.view_layer1);
			View vwLayer2 = itemView.findViewById(R.id.view_layer2);
			
			
			// This must come before startAnimation, because onAnimationStart reads currentView to
			// show its second layer.
			cellAnimationOutListener.setCurrentView(itemView);
			vwLayer1.startAnimation(mCellSlideOutRight);
			// The second layer gets the first layer's current size so it fills the same area; if
			// the first layer has not been laid out yet, both values are 0.
			int height = vwLayer1.getHeight();
			int width = vwLayer1.getWidth();		
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			vwLayer2.setLayoutParams(lp);
			vwLayer2.setVisibility(View.VISIBLE);
			// The absolute position is kept, so the next tap can convert it against the scroll
			// offset at that time.
			lastIndex = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_love:
			Integer pos = (Integer)v.getTag();
			HighlightItem itm = lstHighlights.get(pos);
			Intent intent = new Intent(getActivity().getApplicationContext(), VideoBuffer.class);
			intent.putExtra("highlightUrl", itm.getHighlightUrl());
			startActivity(intent);
			break;
		
		
		default:
			break;
		}
	}
	/**
	 * Keeps at most one row open. On start, it slides the earlier open row back through
	 * CellAnimationIn and shows the current row's second layer. On end, it hides the current row's
	 * first layer and records that row as previousView.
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
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) {
				View layer1 = currentView.findViewById(R.id.view_layer1);
				layer1.setVisibility(View.GONE);
				previousView = currentView;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		/**
		 * previousView is set to null after its slide-in starts, so the same row is never slid
		 * back twice.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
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
		
	}
	
	/**
	 * When its slide-in ends, the row's first layer is visible again and its second layer is
	 * hidden, which undoes what CellAnimationOut did.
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
		public void onAnimationEnd(Animation animation) {
			if (currentView != null) {
				View layer1 = currentView.findViewById(R.id.view_layer1);
				View layer2 = currentView.findViewById(R.id.view_layer2);
				
				layer1.setVisibility(View.VISIBLE);
				layer2.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}

}
