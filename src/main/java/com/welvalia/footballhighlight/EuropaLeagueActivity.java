/*
 * Shows a list of video highlights read from a remote XML feed and plays the one whose button is
 * tapped. onCreateView builds the view, then either binds the items already held in lstHighlights
 * or starts the LoadXML task. That task parses the feed on a background thread into lstHighlights,
 * and its onPostExecute binds the list through LoadList and closes the progress dialog. Tapping a
 * row slides the row's top layer away to show a second layer, and CellAnimationOut and
 * CellAnimationIn together slide the previously opened row back. onClick opens VideoBuffer with
 * the chosen item's highlight URL.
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
 * The fragment is its own click listener for the list rows and for the buttons inside rows, since
 * LoadList and onCreateView pass this to both the adapter and the list view.
 */
public class EuropaLeagueActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String DEBUG_TAG = "loading xml";
    /**
     * Adapter position of the row opened by the last click, or -1 before any click; onItemClick
     * turns it into a child index to decide whether that row is still on screen.
     */
    int lastIndex = -1;
    View vw_layout;
    ListView listView;
    private Animation mCellSlideOutRight;
    private Animation mCellSlideInRight;
    CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
    CellAnimationIn cellAnimationInListener = new CellAnimationIn();
    protected ProgressDialog progressDialog;
    /**
     * Kept in a field so onCreateView can tell whether a load is still running and avoid starting
     * a second one.
     */
    LoadXML loadXML;
    ArrayList<VideoItem> lstVideos;
    public AdView adView;
    /**
     * Feed that LoadXML and xmlParse read, whatever argument is passed to execute.
     */
    String defaultURL = "http://highlights.example/Highlight/europa_highlight.xml";
    /**
     * Filled by the background task and handed to the adapter only after that task has finished,
     * so the list view never sees items being added while it is bound.
     */
    ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();
	private AdView mAdView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is no view hierarchy to create.
            return null;
        }

        // The layout must hold the ad view, the list with id lst_videos, and rows with view_layer1
        // and view_layer2, because the later lookups use those ids.
        vw_layout = inflater.inflate(R.layout.activity_swipe,container,false);
        mAdView = (AdView) vw_layout.findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
        mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_out);
        mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_in);

        mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
        mCellSlideInRight.setAnimationListener(cellAnimationInListener);

        listView = (ListView)vw_layout.findViewById(R.id.lst_videos);

        // Shown on every view creation; it is indeterminate and can be cancelled by the user, but
        // cancelling does not stop the task.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true, true);
        // The list is a field of the fragment, so when the view is created again the items already
        // loaded are shown without fetching the feed again. A load that still runs binds the list
        // and closes the dialog itself when it ends.
        boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
        if(lstHighlights.size() > 0 && !loading){
            listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
            listView.setOnItemClickListener(this);
            progressDialog.dismiss();
        }else if (!loading) {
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

    /**
     * Runs the feed download and parse off the main thread; the result string is "Complete" or
     * "Failed" and is read only by onPostExecute.
     */
    public class LoadXML extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String succeeded = "Complete";
            URL url = null;
            try {

                url = new URL(defaultURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            InputStream stream = null;
            try {
                // Numbers the records in feed order, so the third GlobalContentConfigTable element
                // gets the ID "3".
                int count = 1;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();

                // We will get the XML from an input stream
                stream = url.openStream();
                xpp.setInput(stream, null);

                // -1 means no event read yet, so the first pass skips all checks and only calls
                // next() to reach the first real event.
                int eventType = -1;

                /*
                 * Checks whether event is the end of document
                 */
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Each outer pass looks for the start of one record; any other element outside
                    // a record is stepped over by the next() at the bottom of the loop.
                    if (eventType == XmlPullParser.START_TAG) {
                        String elementName = xpp.getName();
                        //Check the start tag for the item tag
                        if (elementName.equals("GlobalContentConfigTable")) {
                            // A fresh item per record; fields missing from the record are simply
                            // never set on it.
                            HighlightItem itm = new HighlightItem();
                            // Walks the events inside one record until its end tag, or until the
                            // document ends and the loop stops without adding the partial item.
                            while (true) {
                                if (eventType != XmlPullParser.END_DOCUMENT) {
                                    if (eventType == XmlPullParser.START_TAG) {
                                        String nodeName = xpp.getName();//Check for the node name
                                        /*
                                        * For each known node name the following text
                                        * is read and set on the item
                                        * */
                                        if (nodeName.equals("title")) {
                                            // Moves from the field's start tag onto its text so
                                            // getText returns the field value; the same step is
                                            // repeated for each known field.
                                            xpp.next();
                                            Log.d(DEBUG_TAG, "title: " + xpp.getText());
                                            itm.setTitle(xpp.getText());
                                        } else if (nodeName.equals("imageUrl")) {
                                            xpp.next();
                                            itm.setImageUrl(xpp.getText());
                                            Log.d(DEBUG_TAG, "imgUrl " + xpp.getText());
                                        } else if (nodeName.equals("highlightUrl")) {
                                            xpp.next();
                                            itm.setHighlightUrl(xpp.getText());
                                            Log.d(DEBUG_TAG, "desUrl " + xpp.getText());
                                        } else if (nodeName.equals("description")) {
                                            xpp.next();
                                            itm.setDescription(xpp.getText());
                                            Log.d(DEBUG_TAG, "description: " + xpp.getText());
                                        } else if (nodeName.equals("source")) {
                                            xpp.next();
                                            itm.setSource(xpp.getText());
                                            Log.d(DEBUG_TAG, "site: " + xpp.getText());
                                        } else if (nodeName.equals("pubDate")) {
                                            xpp.next();
                                            itm.setPubDate(xpp.getText());
                                            Log.d(DEBUG_TAG, "pubDate: " + xpp.getText());
                                        }

                                    } else if (eventType == XmlPullParser.END_TAG) {
                                        // Only the record's own end tag finishes the item; end
                                        // tags of the inner fields fall through to the next()
                                        // below.
                                        if (xpp.getName().equals("GlobalContentConfigTable")) {
                                            Log.d(DEBUG_TAG, "end tag here: ");
                                            // The ID and the cleared selection flag are set when
                                            // the record closes, so an item only enters the list
                                            // complete.
                                            itm.setID(Integer.toString(count));
                                            count++;
                                            itm.set_selected(false);
                                            Log.d(DEBUG_TAG, "end tag here1: ");
                                            lstHighlights.add(itm);
                                            Log.d(DEBUG_TAG, "end tag here2: ");
                                            break;
                                        }
                                    }
                                    // Advances inside the record; after a field was read this
                                    // steps from its text to its end tag.
                                    eventType = xpp.next();
                                } else {
                                    break;
                                }
                            }

                        }

                    }
                    // After a record's break this moves past the record's end tag before the outer
                    // loop looks for the next record.
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                // Items read before a parse or network error stay in the list; the task returns
                // "Failed", so onPostExecute shows them and says that loading failed.
                e.printStackTrace();
                succeeded = "Failed";
            } catch (IOException e) {
                e.printStackTrace();
                succeeded = "Failed";
            } finally {
                // Runs on success and on both caught failures, so the network stream is handed to
                // Utils.close on every path that reaches it.
                Utils.close(stream);
            }
            return succeeded;
        }

        /**
         * Runs on the main thread, so it can touch the list view and dialog directly.
         */
        @Override
        protected void onPostExecute(String result) {
            //Set the adapter only after receiving the data to be set.
            Log.d(DEBUG_TAG, "done call function from activty");
            // With the view gone, the next onCreateView binds the list.
            if (getView() == null) {
                return;
            }
            // The dialog is dismissed in both branches so an exception while binding still closes
            // it; that exception is not reported further.
            try {
                LoadList();
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            // Shown even when some items were read before the failure, so a partly filled list can
            // appear together with this message.
            if (!"Complete".equals(result)) {
                Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
                        Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Parses the same feed into lstHighlights on the calling thread; unlike LoadXML it sets no ID
     * or selection flag and does not close the stream, and the url parameter is not read.
     */
    private String xmlParse(java.net.URL url) {
        // Never changed below, so the method returns "Complete" in every case that returns, with
        // errors only printed.
        String succeeded = "Complete";
        URL feedUrl = null;
        try {

            feedUrl = new URL(defaultURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // We will get the XML from an input stream
            xpp.setInput(feedUrl.openStream(), null);

            int eventType = -1;

            /*
             * Checks whether event is the end of document
             */
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = xpp.getName();
                    //Check the start tag for the item tag
                    if (elementName.equals("GlobalContentConfigTable")) {
                        HighlightItem itm = new HighlightItem();
                        while (true) {
                            if (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String nodeName = xpp.getName();//Check for the node name
                                /*
                                 * For each known node name the following text
                                 * is read and set on the item
                                 * */
                                    if (nodeName.equals("title")) {
                                        xpp.next();
                                        Log.d(DEBUG_TAG, "title: " + xpp.getText());
                                        itm.setTitle(xpp.getText());
                                    } else if (nodeName.equals("imageUrl")) {
                                        xpp.next();
                                        itm.setImageUrl(xpp.getText());
                                        Log.d(DEBUG_TAG, "imgUrl " + xpp.getText());
                                    } else if (nodeName.equals("highlightUrl")) {
                                        xpp.next();
                                        itm.setHighlightUrl(xpp.getText());
                                        Log.d(DEBUG_TAG, "desUrl " + xpp.getText());
                                    } else if (nodeName.equals("description")) {
                                        xpp.next();
                                        itm.setDescription(xpp.getText());
                                        Log.d(DEBUG_TAG, "description: " + xpp.getText());
                                    } else if (nodeName.equals("source")) {
                                        xpp.next();
                                        itm.setSource(xpp.getText());
                                        Log.d(DEBUG_TAG, "site: " + xpp.getText());
                                    } else if (nodeName.equals("pubDate")) {
                                        xpp.next();
                                        itm.setPubDate(xpp.getText());
                                        Log.d(DEBUG_TAG, "pubDate: " + xpp.getText());
                                    }

                                } else if (eventType == XmlPullParser.END_TAG) {
                                    if (xpp.getName().equals("GlobalContentConfigTable")) {
                                        // Items are added in feed order as each record closes, the
                                        // same rule LoadXML uses.
                                        lstHighlights.add(itm);
                                        break;
                                    }
                                }
                                eventType = xpp.next();
                            } else {
                                break;
                            }
                        }

                    }

                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return succeeded;

    }


    //This adapter function is called from the onPostExecute() method.

    public void LoadList() {
        // A new adapter is built on every call, so rows always reflect the current contents of
        // lstHighlights.
        listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
        listView.setOnItemClickListener(this);
    }

    /**
     * Opens the tapped row by sliding its top layer out, while the listeners close whichever row
     * was opened before.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(DEBUG_TAG, "Click item ok");
        if (parent != null && parent.getAdapter() instanceof SwipeAdapter) {
            Log.d(DEBUG_TAG, "inside if");
            SwipeAdapter swipeAdp = (SwipeAdapter) parent.getAdapter();
            Log.d(DEBUG_TAG, "swipe adaptor");
            HighlightItem itm = swipeAdp.getItem(position);
            Log.d(DEBUG_TAG, "get postion" + position);
            // Flips the item's flag on every tap, so a second tap on the same row marks it
            // unselected again.
            itm.set_selected(!itm.get_selected());
            Log.d(DEBUG_TAG, "itm set_selected");
            // Converts the adapter position into an index among the visible child views; with
            // position 7, first visible position 5 and no headers this gives child 2.
            int currentIndex = position - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            Log.d(DEBUG_TAG, "current index" + currentIndex);
            // Same conversion for the previously opened row; with lastIndex 4 and first visible
            // position 5 it becomes -1, meaning that row has scrolled off screen.
            lastIndex = lastIndex - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            Log.d(DEBUG_TAG, "last index" + lastIndex);
            // An off-screen previous row is forgotten so the slide-out listener does not try to
            // slide a view that may now show another item.
            if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {
                cellAnimationOutListener.setPreviousView(null);
            }
            // Child views exist only for visible rows, which is why the child index rather than
            // the adapter position is used here.
            View childView = listView.getChildAt(currentIndex);
            View vwLayer1 = childView.findViewById(R.id.view_layer1);
            View vwLayer2 = childView.findViewById(R.id.view_layer2);
            cellAnimationOutListener.setCurrentView(childView);
            vwLayer1.startAnimation(mCellSlideOutRight);
            // The second layer is sized to match the first so it covers the same area once the
            // first layer is gone.
            int height = vwLayer1.getHeight();
            int width = vwLayer1.getWidth();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            vwLayer2.setLayoutParams(lp);
            vwLayer2.setVisibility(View.VISIBLE);
            // Stored as an adapter position, not a child index, so the next click can convert it
            // against the scroll state at that moment.
            lastIndex = position;
        }
    }

    /**
     * Only buttons with id btn_love are handled; any other view passed here is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_love) {
            // The button's tag must hold an Integer index into lstHighlights; that index picks
            // which highlight URL is sent under the extra "highlightUrl".
            Integer pos = (Integer) v.getTag();
            HighlightItem itm = lstHighlights.get(pos.intValue());
            Intent intent = new Intent(getActivity().getApplicationContext(), VideoBuffer.class);
            intent.putExtra("highlightUrl", itm.getHighlightUrl());
            startActivity(intent);

        }
    }

    /**
     * Listener for the slide-out animation that keeps track of the row being opened and the row
     * opened before it.
     */
    public class CellAnimationOut implements Animation.AnimationListener {
        /**
         * Row whose top layer finished sliding out last; it is set when an animation ends and
         * cleared once it has been slid back in.
         */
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

        /**
         * Starting a new slide-out first sends the earlier opened row back with the slide-in
         * animation, so at most one row stays open.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            // Passing the view to the slide-in listener lets that listener restore both layers of
            // this row when the slide-in ends.
            if (previousView != null) {
                View vwLayer1 = previousView.findViewById(R.id.view_layer1);
                cellAnimationInListener.setCurrentView(previousView);
                vwLayer1.startAnimation(mCellSlideInRight);
                previousView = null;
            }
            if (currentView != null) {
                View vwLayer2 = currentView.findViewById(R.id.view_layer2);
                vwLayer2.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Hides the top layer only at the end so it stays visible while it moves.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (currentView != null) {
             
            	View vwLayer1 = currentView.findViewById(R.id.view_layer1);
                vwLayer1.setVisibility(View.GONE);
                // Remembered so the next slide-out can close this row again.
                previousView = currentView;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    }
    /**
     * Listener for the slide-in animation that returns a row to its closed look once the top layer
     * is back.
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

        /**
         * Shows the top layer and hides the second one, undoing what the slide-out and onItemClick
         * set; INVISIBLE keeps the second layer's space in the layout.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (currentView != null) {
                View vwLayer1 = currentView.findViewById(R.id.view_layer1);
                View vwLayer2 = currentView.findViewById(R.id.view_layer2);
                vwLayer1.setVisibility(View.VISIBLE);
                vwLayer2.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
