/*
 * Shows a list of popular football highlights inside a fragment. A background task downloads an
 * XML feed, turns each GlobalContentConfigTable element into a HighlightItem and appends it to
 * lstHighlights, and then the list is bound to a SwipeAdapter. Tapping a row slides its first
 * layer out to reveal a second layer. The two animation listeners pass row views between each
 * other, so opening one row slides the previously opened row back. A btn_love click opens
 * VideoBuffer with the chosen item's highlight URL.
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
 * Acts as both the row click listener and the button click listener, and is handed to every
 * SwipeAdapter it creates as the adapter's third argument.
 */
public class PopularHighlightActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AdView mAdView;
    /**
     * Each animation is a single instance loaded per view and reused for every row, so the
     * listeners, not the animations, decide which row view a callback changes.
     */
    private Animation mCellSlideOutRight;
    private Animation mCellSlideInRight;

    private static final String DEBUG_TAG = "loading xml";

    ListView listView;
    ArrayList<VideoItem> lstVideos;
    /**
     * Adapter position of the last tapped row, or -1 before any tap; onItemClick converts it to a
     * child index to see whether that row is still on screen.
     */
    int lastIndex = -1;
    CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
    CellAnimationIn cellAnimationInListener = new CellAnimationIn();
    View vw_layout;
    /**
     * Both parsers read this field directly; the argument given to execute is not read by
     * doInBackground.
     */
    String defaultURL = "http://cdn.example/Highlight/popular_highlight.xml";
    /**
     * Kept on the fragment rather than the view, so a recreated view can bind the items already
     * loaded without downloading again; items are only ever appended.
     */
    ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();
    public AdView adView;
    protected ProgressDialog progressDialog;
    /**
     * The most recently started load; onCreateView checks its status to tell whether a download is
     * still running.
     */
    LoadXML loadXML;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // With no container there is no view to fill, so no ad, animation, list or dialog is set
        // up.
        if (container== null) return null;
        vw_layout = inflater.inflate(R.layout.activity_swipe, container,
                false);
        mAdView = (AdView)vw_layout.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_out);
        mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_in);
        mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
        mCellSlideInRight.setAnimationListener(cellAnimationInListener);
        listView = (ListView) vw_layout.findViewById(R.id.lst_videos);
        // The dialog is shown on every view creation. The last argument makes it cancelable, and
        // it is dismissed either a few lines below or by onPostExecute.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true, true);

        // A load that still runs binds the list and closes the dialog itself when it ends.
        boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
        // Three cases: items present and no load running binds at once; no load running and no
        // items starts a download; a running load leaves both list and dialog to onPostExecute.
        // For example, on the first visit loadXML is null and the list is empty, so a task starts;
        // after a rotation mid-download, loading is true and neither branch runs.
        if(lstHighlights.size() > 0 && !loading)
        {
            listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
            listView.setOnItemClickListener(this);
            progressDialog.dismiss();
        }
        else if (!loading)
        {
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

    // Parses the feed at defaultURL into lstHighlights; downloadPath is not used
    private String xmlParse(URL downloadPath)
    {
        // Both catch blocks only print the stack trace, so this method returns Complete whether or
        // not parsing succeeded.
        String result = "Complete";
        URL url = null;
        try {
            url = new URL(defaultURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(url.openStream(), null);

            // -1 matches no parser event type, so the first pass of the loop only advances to the
            // first real event.
            int event = -1;
            HighlightItem itemHighlight;
            while (event != XmlPullParser.END_DOCUMENT)
            {

                // Once an opening GlobalContentConfigTable tag is seen, the inner loop consumes
                // events up to its matching end tag and fills one item. For a child such as
                // <title>Goal</title>, the START_TAG for title is followed by next(), which moves
                // to the text, so setTitle receives "Goal".
                if (event == XmlPullParser.START_TAG && parser.getName().equals("GlobalContentConfigTable") )
                {
                    itemHighlight = new HighlightItem();
                    while (event != XmlPullParser.END_DOCUMENT )
                    {
                        if(event == XmlPullParser.START_TAG)
                        {
                            if(parser.getName().equals("title")){
                                parser.next();
                                Log.d(DEBUG_TAG, "title: " + parser.getText());
                                itemHighlight.setTitle(parser.getText());
                            }
                            else if(parser.getName().equals("imageUrl"))
                            {
                                parser.next();
                                itemHighlight.setImageUrl(parser.getText());
                                Log.d(DEBUG_TAG, "imgUrl " + parser.getText());
                            }
                            else if(parser.getName().equals("highlightUrl")){
                                parser.next();
                                itemHighlight.setHighlightUrl(parser.getText());
                                Log.d(DEBUG_TAG, "desUrl " + parser.getText());
                            }
                            else if(parser.getName().equals("description")){
                                parser.next();
                                itemHighlight.setDescription(parser.getText());
                                Log.d(DEBUG_TAG, "description: " + parser.getText());
                            }
                            else if(parser.getName().equals("source")){
                                parser.next();
                                itemHighlight.setSource(parser.getText());
                                Log.d(DEBUG_TAG, "site: " + parser.getText());
                            }
                            else if(parser.getName().equals("pubDate")){

                                parser.next();
                                itemHighlight.setPubDate(parser.getText());
                                Log.d(DEBUG_TAG, "pubDate: " + parser.getText());

                            }
                        }
                        else if(event == XmlPullParser.END_TAG)
                        {
                            if(parser.getName().equals("GlobalContentConfigTable"))
                            {
                                lstHighlights.add(itemHighlight);
                                // The item is added only at its end tag, so an element cut off by
                                // the end of the document is never added. The break hands control
                                // back to the outer loop, which steps past the end tag.
                                break;
                            }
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
        return result;
    }

    /**
     * Runs the download and parse on a worker thread, appending to lstHighlights, and reports
     * "Complete" or "Failed" to onPostExecute on the UI thread. As an inner class it reads and
     * writes the fragment's fields directly.
     */
    public class LoadXML extends AsyncTask<String, Integer, String>
    {

        protected String doInBackground(String... params)
        {
            String result = "Complete";
            URL url = null;
            try {
                url = new URL(defaultURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            InputStream stream = null;
            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserFactory.newPullParser();
                // The stream is held in a local so the finally block can close it; it stays null
                // if opening fails.
                stream = url.openStream();
                parser.setInput(stream, null);

                int event = -1;
                HighlightItem itemHighlight;
                // IDs are 1-based in document order within one run, so the third element parsed
                // gets the ID "3".
                int i = 1;
                while (event != XmlPullParser.END_DOCUMENT)
                {

                    if (event == XmlPullParser.START_TAG && parser.getName().equals("GlobalContentConfigTable") )
                    {
                        itemHighlight = new HighlightItem();
                        while (event != XmlPullParser.END_DOCUMENT )
                        {
                            if(event == XmlPullParser.START_TAG)
                            {
                                if(parser.getName().equals("title")){
                                    parser.next();
                                    Log.d(DEBUG_TAG, "title: " + parser.getText());
                                    itemHighlight.setTitle(parser.getText());
                                }
                                else if(parser.getName().equals("imageUrl"))
                                {
                                    parser.next();
                                    itemHighlight.setImageUrl(parser.getText());
                                    Log.d(DEBUG_TAG, "imgUrl " + parser.getText());
                                }
                                else if(parser.getName().equals("highlightUrl")){
                                    parser.next();
                                    itemHighlight.setHighlightUrl(parser.getText());
                                    Log.d(DEBUG_TAG, "desUrl " + parser.getText());
                                }
                                else if(parser.getName().equals("description")){
                                    parser.next();
                                    itemHighlight.setDescription(parser.getText());
                                    Log.d(DEBUG_TAG, "description: " + parser.getText());
                                }
                                else if(parser.getName().equals("source")){
                                    parser.next();
                                    itemHighlight.setSource(parser.getText());
                                    Log.d(DEBUG_TAG, "site: " + parser.getText());
                                }
                                else if(parser.getName().equals("pubDate")){

                                    parser.next();
                                    itemHighlight.setPubDate(parser.getText());
                                    Log.d(DEBUG_TAG, "pubDate: " + parser.getText());

                                }
                            }
                            else if(event == XmlPullParser.END_TAG)
                            {
                                if(parser.getName().equals("GlobalContentConfigTable"))
                                {
                                    Log.d(DEBUG_TAG, "end tag here: ");
                                    itemHighlight.setID(Integer.toString(i));
                                    i++;
                                    // Every item starts unselected; onItemClick flips the flag on
                                    // each tap.
                                    itemHighlight.set_selected(false);
                                    Log.d(DEBUG_TAG, "end tag here1: ");
                                    lstHighlights.add(itemHighlight);
                                    Log.d(DEBUG_TAG, "end tag here2: ");
                                    break;
                                }
                            }
                            event = parser.next();
                        }
                    }

                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // Items added before the error stay in lstHighlights and are still shown after the
                // failure.
                result = "Failed";
            } catch (IOException e) {
                e.printStackTrace();
                result = "Failed";
            } finally {
                Utils.close(stream);
            }
            return result;
        }

        protected void onPostExecute(String result) {
            Log.d(DEBUG_TAG, "done call function from activty");
            // With the view gone, the next onCreateView binds the list.
            if (getView() == null) {
                return;
            }
            try {
                // Dismissal appears in both paths so that a failure while binding the list cannot
                // leave the dialog on screen.
                LoadList();
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();

            }
            // The message appears after whatever items were parsed have been bound, so a partial
            // list can show together with the failure notice.
            if (!"Complete".equals(result)) {
                Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Builds a fresh adapter over the shared list each time it is called; onCreateView does the
     * same binding inline when it finds items already loaded.
     */
    public void LoadList()
    {
        listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
        listView.setOnItemClickListener(this);
    }

    /**
     * Listener for the slide-out animation. currentView is the row being opened, and previousView
     * is the row whose second layer is showing from an earlier tap.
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
        public void onAnimationEnd(Animation arg0) {
            // Remove the original contents and make the swipe menu visible
            if (currentView != null) {
                View layer1 = currentView.findViewById(R.id.view_layer1);
                layer1.setVisibility(View.GONE);
                // The row just opened becomes previousView, so the next slide-out closes it when
                // that animation starts.
                previousView = currentView;
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // hide the swipe menu and show the original contents
            if (previousView != null) {
                // Starting a new slide-out sends the earlier row's first layer back through the
                // slide-in animation, and clearing previousView stops it from being closed twice.
                // For example, tapping row A and then row B slides A back when B's animation
                // starts, and B becomes previousView when it ends.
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
     * Listener for the slide-in animation that closes a row; CellAnimationOut sets its currentView
     * before starting that animation.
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
        public void onAnimationEnd(Animation arg0) {
            if (currentView != null) {
                View layer1 = currentView.findViewById(R.id.view_layer1);
                View layer2 = currentView.findViewById(R.id.view_layer2);

                // After the slide-in, the first layer is visible again and the second is set to
                // INVISIBLE, so it keeps its space in the layout without being drawn.
                layer1.setVisibility(View.VISIBLE);
                layer2.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adp, View listview,
                            int position, long id) {
        Log.d(DEBUG_TAG, "Click item ok");
        if (adp != null && adp.getAdapter() instanceof SwipeAdapter) {
            Log.d(DEBUG_TAG, "inside if");
            SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();
            Log.d(DEBUG_TAG, "swipe adaptor");

            HighlightItem itm = swipeAdp.getItem(position);
            Log.d(DEBUG_TAG, "get postion" + position);
            itm.set_selected(!itm.get_selected());
            Log.d(DEBUG_TAG, "itm set_selected");
            // Turns an adapter position into a child index of the visible rows. With position 12,
            // first visible position 10 and no headers, the tapped row is child 2.
            int currentIndex = position - listView.getFirstVisiblePosition()- listView.getHeaderViewsCount();
            Log.d(DEBUG_TAG, "current index" + currentIndex);
            // The previous position goes through the same conversion against the current scroll
            // offset; the initial -1 always gives a negative index.
            lastIndex = lastIndex - listView.getFirstVisiblePosition()- listView.getHeaderViewsCount();
            Log.d(DEBUG_TAG, "last index" + lastIndex);
            // If the previously opened row is not among the current children, its stored view is
            // dropped, so the next animation start does not slide back a view that no longer shows
            // that row.
            if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {
                cellAnimationOutListener.setPreviousView(null);
            }

            View cellView = listView.getChildAt(currentIndex);
            View vwLayer1 = cellView.findViewById(R.id.view_layer1);
            View vwLayer2 = cellView.findViewById(R.id.view_layer2);
            cellAnimationOutListener.setCurrentView(cellView);

            vwLayer1.startAnimation(mCellSlideOutRight);

            // The second layer is sized to the first layer's current width and height before it is
            // shown, so the revealed layer covers the same area; the RelativeLayout params assume
            // the layers sit in a RelativeLayout.
            int height = vwLayer1.getHeight();
            int width = vwLayer1.getWidth();
            vwLayer2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            vwLayer2.setVisibility(View.VISIBLE);
            // The raw adapter position is stored, not the child index, because the scroll offset
            // may change before the next tap.
            lastIndex = position;
        }

    }

    @Override
    public void onClick(View v) {
        // The button's tag is read as an Integer position into lstHighlights, and that item's
        // highlight URL is passed to VideoBuffer under the key highlightUrl.
        if (v.getId() == R.id.btn_love)
        {
            Integer  pos = (Integer) v.getTag();
            HighlightItem itm = lstHighlights.get(pos);
            Intent intent =  new Intent(getActivity().getApplicationContext(), VideoBuffer.class);
            intent.putExtra("highlightUrl", itm.getHighlightUrl());
            startActivity(intent);
        }
    }
}
