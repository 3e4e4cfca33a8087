/*
 * Shows a list of football highlight entries in a fragment, fetched as XML from defaultURL.
 * onCreateView shows a progress dialog and then either binds the cached lstHighlights or starts a
 * LoadXML task. That task's doInBackground parses each GlobalContentConfigTable element into a
 * HighlightItem, and its onPostExecute binds the list and closes the dialog. Tapping a row toggles
 * the item's selected flag and slides its first layer out to reveal a second layer, while
 * CellAnimationOut slides the previously opened row back in through CellAnimationIn. Tapping a
 * row's btn_love button starts VideoBuffer with that item's highlightUrl.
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

public class PremierLeagueActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    View vw_layout;
    ListView listView;
    private static final String DEBUG_TAG = "loading xml";
    protected ProgressDialog progressDialog;
    /**
     * Most recent load task. onCreateView checks its status so that a new load starts only when
     * none is running while the view is recreated.
     */
    LoadXML loadXML;

    ArrayList<VideoItem> lstVideos;

    // ad view
    public AdView adView;
    private AdView mAdView;

    // animation
    private Animation mCellSlideOutRight;
    private Animation mCellSlideInRight;
    /**
     * Adapter position of the row opened by the last click, or -1 before any click. onItemClick
     * turns it into a child index to decide whether the previous row is still on screen.
     */
    int lastIndex = -1;
    /**
     * Both listeners are created once per fragment and attached to the two animations in
     * onCreateView, so they carry the current and previous row from one click to the next.
     */
    CellAnimationOut cellAnimationOutListener = new CellAnimationOut();
    CellAnimationIn cellAnimationInListener = new CellAnimationIn();

    // xml
    String defaultURL = "http://highlights.example/Highlight/premier_league_highlight.xml";
    /**
     * Kept as a field, so it survives view recreation and a later onCreateView can bind the parsed
     * items without reloading. The parsing code only appends to it.
     */
    ArrayList<HighlightItem> lstHighlights = new ArrayList<HighlightItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a parent there is nothing to attach the view to, so no view is built and no load
        // is started.
        if (container == null) {
            return null;
        }

        vw_layout = inflater.inflate(R.layout.activity_swipe, container, false);

        // get ad
        mAdView = (AdView) vw_layout.findViewById(R.id.adView);
        // The ad is requested as soon as the view is built, independent of the highlight load.
        mAdView.loadAd(new AdRequest.Builder().build());

        // load animation
        mCellSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_out);
        mCellSlideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_right_in);

        // Both listeners must be attached before any click, since CellAnimationOut's start
        // callback chains the slide-in animation.
        mCellSlideOutRight.setAnimationListener(cellAnimationOutListener);
        mCellSlideInRight.setAnimationListener(cellAnimationInListener);

        listView = (ListView) vw_layout.findViewById(R.id.lst_videos);
        // A new dialog is shown on every view creation. The field points to the newest one, which
        // is the one LoadXML dismisses when it finishes.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true, true);

        // A load that still runs binds the list and closes the dialog itself when it ends.
        boolean loading = loadXML != null && loadXML.getStatus() != AsyncTask.Status.FINISHED;
        // There are three cases. If items exist and no task is running, the list is bound at once.
        // If the list is empty and no task is running, a load starts. If a task is running,
        // nothing happens here.
        if(lstHighlights.size()>0 && !loading)
        {
            listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
            listView.setOnItemClickListener(this);
            progressDialog.dismiss();
        }else if (!loading)
        {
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
     * Runs the same parse as LoadXML.doInBackground, but on the calling thread and reading from
     * defaultURL. It appends items without IDs or a reset selected flag, and parser or I/O errors
     * are only printed.
     */
    private String xmlParse(URL downloadPath) {
        URL url = null;
        String status = "Complete";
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
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    HighlightItem highlightItem = null;

                    // Article has been found
                    if (xpp.getName().equals("GlobalContentConfigTable"))
                    {
                        highlightItem = new HighlightItem();
                        while (eventType != XmlPullParser.END_DOCUMENT)
                        {
                            if (eventType == XmlPullParser.START_TAG)
                            {
                                if (xpp.getName().equals("title"))
                                {
                                    xpp.next();
                                    Log.d(DEBUG_TAG, "title: " + xpp.getText());
                                    highlightItem.setTitle(xpp.getText());
                                }
                                else if (xpp.getName().equals("imageUrl"))
                                {
                                    xpp.next();
                                    highlightItem.setImageUrl(xpp.getText());
                                    Log.d(DEBUG_TAG, "imgUrl " + xpp.getText());
                                }
                                else if (xpp.getName().equals("highlightUrl")) {
                                    xpp.next();
                                    highlightItem.setHighlightUrl(xpp.getText());
                                    Log.d(DEBUG_TAG, "desUrl " + xpp.getText());
                                }
                                else if (xpp.getName().equals("description")) {
                                    xpp.next();
                                    highlightItem.setDescription(xpp.getText());
                                    Log.d(DEBUG_TAG, "description: " + xpp.getText());
                                }
                                else if (xpp.getName().equals("source")) {
                                    xpp.next();
                                    highlightItem.setSource(xpp.getText());
                                    Log.d(DEBUG_TAG, "site: " + xpp.getText());
                                }
                                else if (xpp.getName().equals("pubDate")) {
                                    xpp.next();
                                    highlightItem.setPubDate(xpp.getText());
                                    Log.d(DEBUG_TAG, "pubDate: " + xpp.getText());
                                }
                            }
                            // Article is closed, add to list and stop search
                            else if (eventType == XmlPullParser.END_TAG
                                    && xpp.getName().equals("GlobalContentConfigTable"))
                            {
                                lstHighlights.add(highlightItem);
                                break;
                            }
                            eventType = xpp.next();
                        }
                    }
                }
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Called from onPostExecute once parsing ends. It rebinds listView with a new SwipeAdapter
     * over lstHighlights and routes row taps to onItemClick.
     */
    public void LoadList() {
        listView.setAdapter(new SwipeAdapter(getActivity(), lstHighlights, this));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adp, View listview, int position,
                            long id) {

        Log.d(DEBUG_TAG, "Click item ok");
        if (null != adp && adp.getAdapter() instanceof SwipeAdapter) {
            Log.d(DEBUG_TAG, "inside if");
            // get adapters
            SwipeAdapter swipeAdp = (SwipeAdapter) adp.getAdapter();
            Log.d(DEBUG_TAG, "swipe adaptor");
            // update data
            HighlightItem itm = swipeAdp.getItem(position);
            Log.d(DEBUG_TAG, "get postion" + position);
            // The flag is toggled rather than set, so tapping the same row twice flips it back.
            itm.set_selected(!itm.get_selected());
            Log.d(DEBUG_TAG, "itm set_selected");
            // get current view
            int currentIndex = position - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            Log.d(DEBUG_TAG, "current index" + currentIndex);
            // get previous view
            lastIndex = lastIndex - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();

            Log.d(DEBUG_TAG, "last index" + lastIndex);

            // If the previous row has scrolled off screen, its recycled view may now show another
            // item, so it is dropped instead of being slid back.
            if (lastIndex < 0 || lastIndex >= listView.getChildCount()) {

                cellAnimationOutListener.setPreviousView(null);
            }

            // The tapped row's view is handed to the out-listener so its layers can be switched
            // when the slide starts and ends.
            View cellView = listView.getChildAt(currentIndex);
            View vwLayer1 = cellView.findViewById(R.id.view_layer1);
            View vwLayer2 = cellView.findViewById(R.id.view_layer2);
            // set view to listener
            cellAnimationOutListener.setCurrentView(cellView);
            // start animation
            vwLayer1.startAnimation(mCellSlideOutRight);

            // get layer1 height
            int height = vwLayer1.getHeight();
            int width = vwLayer1.getWidth();

            // set layer2 layout
            vwLayer2.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            // show layer
            vwLayer2.setVisibility(View.VISIBLE);

            // Stored as an adapter position rather than a child index, because scrolling between
            // clicks changes which child shows that item.
            lastIndex = position;
        }
    }

    /**
     * open the video of the item whose button was clicked
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_love) {
            // get clicked item
            Integer pos = (Integer) v.getTag();
            HighlightItem itm = lstHighlights.get(pos);
            // VideoBuffer receives only the URL, under the extra key "highlightUrl".
            Intent intent = new Intent(getActivity().getApplicationContext(), VideoBuffer.class);
            intent.putExtra("highlightUrl", itm.getHighlightUrl());
            startActivity(intent);
        }
    }

    /**
     * animation listener
     *
     */
    public class CellAnimationIn implements Animation.AnimationListener{

        /**
         * Row whose layer1 is sliding back in. CellAnimationOut sets it just before it starts
         * mCellSlideInRight.
         */
        private View currentView;
        public View getCurrentView() {
            return currentView;
        }
        public void setCurrentView(View currentView) {
            this.currentView = currentView;
        }

        @Override
        public void onAnimationStart(Animation animation){

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Restores the closed state, with layer1 visible again and layer2 hidden, which
            // reverses what CellAnimationOut leaves behind.
            if(currentView != null){

                // get layout views
                View layer1 = currentView.findViewById(R.id.view_layer1);
                View layer2 = currentView.findViewById(R.id.view_layer2);

                // show layer 1
                layer1.setVisibility(View.VISIBLE);
                // hide layer2
                layer2.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * animation listener
     *
     */
    public class CellAnimationOut implements Animation.AnimationListener{

        /**
         * Row opened by the previous click. It is set when that row's slide-out ends, and cleared
         * once its slide-in starts or when onItemClick finds it off screen.
         */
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
        public void onAnimationStart(Animation animation){

            // Starting the new row's slide-out first closes the row opened before it, by sliding
            // that row's layer1 back in.
            if(previousView != null){

                // get views
                View layer1 = previousView.findViewById(R.id.view_layer1);
                // run animation
                cellAnimationInListener.setCurrentView(previousView);
                // previousView is cleared right after, so the same row is not slid in again on the
                // next click.
                layer1.startAnimation(mCellSlideInRight);
                // reset
                previousView = null;
            }

            // Layer2 is shown as the slide begins, so it is already visible behind the departing
            // layer1.
            if(currentView != null) {

                // get views
                View layer2 = currentView.findViewById(R.id.view_layer2);
                // show layer 2
                layer2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Layer1 is set GONE once it has slid out, and this row becomes previousView so the
            // next click slides it back in.
            if(currentView != null){
                // get layout views
                View layer1 = currentView.findViewById(R.id.view_layer1);

                // hide layer1
                layer1.setVisibility(View.GONE);

                // update previous view
                previousView = currentView;
            }

        }

    }
    /**
     * loads the highlight list from xml in the background
     *
     */
    public class LoadXML extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            URL url = null;
            String status = "Complete";


            try {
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
                // Starting at -1, which matches no event type, makes the first pass skip the
                // checks and fetch the first event with next().
                int eventType = -1;
                // Numbers items in document order: the first completed entry gets ID "1", the
                // second "2", and so on.
                int count  = 1;
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        HighlightItem highlightItem = null;

                        // Article has been found
                        if (xpp.getName().equals("GlobalContentConfigTable"))
                        {
                            highlightItem = new HighlightItem();
                            // The inner loop starts on the table's own START_TAG, which matches no
                            // field name, and advances one event at a time until the matching
                            // END_TAG.
                            while (eventType != XmlPullParser.END_DOCUMENT)
                            {
                                if (eventType == XmlPullParser.START_TAG)
                                {
                                    if (xpp.getName().equals("title"))
                                    {
                                        // Moves from the field's start tag onto its content, so
                                        // getText returns the field's text; for example,
                                        // <title>Match</title> gives "Match".
                                        xpp.next();
                                        Log.d(DEBUG_TAG, "title: " + xpp.getText());
                                        highlightItem.setTitle(xpp.getText());
                                    }
                                    else if (xpp.getName().equals("imageUrl"))
                                    {
                                        xpp.next();
                                        highlightItem.setImageUrl(xpp.getText());
                                        Log.d(DEBUG_TAG, "imgUrl " + xpp.getText());
                                    }
                                    else if (xpp.getName().equals("highlightUrl")) {
                                        xpp.next();
                                        highlightItem.setHighlightUrl(xpp.getText());
                                        Log.d(DEBUG_TAG, "desUrl " + xpp.getText());
                                    }
                                    else if (xpp.getName().equals("description")) {
                                        xpp.next();
                                        highlightItem.setDescription(xpp.getText());
                                        Log.d(DEBUG_TAG, "description: " + xpp.getText());
                                    }
                                    else if (xpp.getName().equals("source")) {
                                        xpp.next();
                                        highlightItem.setSource(xpp.getText());
                                        Log.d(DEBUG_TAG, "site: " + xpp.getText());
                                    }
                                    else if (xpp.getName().equals("pubDate")) {
                                        xpp.next();
                                        highlightItem.setPubDate(xpp.getText());
                                        Log.d(DEBUG_TAG, "pubDate: " + xpp.getText());
                                    }
                                }
                                // Article is closed, add to list and stop search
                                else if (eventType == XmlPullParser.END_TAG
                                        && xpp.getName().equals("GlobalContentConfigTable"))
                                {
                                    // Only a closing GlobalContentConfigTable completes an item.
                                    // If the document ends first, the partly filled item is never
                                    // added.
                                    Log.d(DEBUG_TAG, "end tag here: ");
                                    highlightItem.setID(Integer.toString(count));
                                    count++;
                                    highlightItem.set_selected(false);
                                    Log.d(DEBUG_TAG, "end tag here1: ");
                                    lstHighlights.add(highlightItem);
                                    Log.d(DEBUG_TAG, "end tag here2: ");
                                    // Leaving the inner loop returns to the outer loop, whose
                                    // next() moves past this end tag to look for the following
                                    // entry.
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        }
                    }
                    eventType = xpp.next();
                }
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                // Entries completed before the error stay in lstHighlights. The status only tells
                // onPostExecute to warn the user.
                status = "Failed";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                status = "Failed";
            }
            finally
            {
                // Runs in every outcome, so the stream is passed to Utils.close even after a parse
                // or I/O error.
                Utils.close(stream);
            }


            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(DEBUG_TAG, "done call function from activty");
            // With the view gone, the next onCreateView binds the list.
            if (getView() == null) {
                return;
            }
            // LoadList touches listView and the activity. Any exception there is caught so that
            // the dialog still closes.
            try {
                LoadList();
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            // The warning also shows when some entries were parsed and bound, for example when the
            // connection drops after two entries.
            if (!"Complete".equals(result)) {
                Toast.makeText(getActivity(), "Could not load the highlights. Please try again later.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


}
