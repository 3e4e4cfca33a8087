/*
 * Downloads an XML article feed in the background and stores each new article through
 * ArticleProvider. onStartCommand turns the intent's data string into a URL and hands it to a
 * DownloaderTask, whose doInBackground runs xmlParse off the main thread. xmlParse walks the feed
 * with a pull parser and gathers the child fields of each GlobalContentConfigTable element into
 * ContentValues. At each element's end tag it asks isExistRecord whether a row with the same
 * title, site and category is already stored, and inserts only if none is. Parsing stops early
 * once three already-stored articles have been seen.
 */
package gallalia.reader.myanmarsoccerreader.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.enma.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import gallalia.reader.myanmarsoccerreader.database.ArticleProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ArticleService extends Service {
    private static final String DEBUG_TAG = "ArticleService";
    static final String[] ARTICLE_SUMMARY_PROJECTION = new String[]{
        "_id",
        "title"
    };
    /**
     * Holds only the most recently started task; a new start command replaces this reference and
     * leaves any earlier task running.
     */
    private DownloaderTask articleDownloader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart after the process was killed brings no intent, so nothing to download.
        if (intent == null) {
            return START_STICKY;
        }
        // Each start command launches its own task, so several downloads can overlap when start
        // commands arrive quickly.
        try {
            URL articlePath = new URL(intent.getDataString());
            articleDownloader = new DownloaderTask();
            articleDownloader.execute(articlePath);

        }
        catch (MalformedURLException e) {
            // A data string that is not a valid URL is only logged: no task runs, but the service
            // still returns START_STICKY.
            Log.e(DEBUG_TAG, "Bad URL", e);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound and is driven only through start
        // commands.
        return null;
    }

    private class DownloaderTask extends AsyncTask<URL, Void, Boolean> {
        private static final String DEBUG_TAG = "ArticleService$DownloaderTask";

        @Override
        protected Boolean doInBackground(URL... params) {
            boolean succeeded = false;
            URL downloadPath = params[0];
            if (downloadPath != null) {
                succeeded = xmlParse(downloadPath);
            }
            return succeeded;
        }

        /**
         * Reports whether the provider already holds a row whose title, sources and category all
         * match exactly. Any exception during the query counts as not existing, so the caller goes
         * on to insert.
         */
        private boolean isExistRecord(String currentTitle, String currentSource, String currentCategory) {

            boolean existed = false;
            try{

            final String[] query = new String[] {
                    "_id",
                    "title"
            };
            // The three values are bound as selection arguments, so quotes inside a title do not
            // change the query.
            final String where = "title=? and sources=? and category=?";
                String[] selectionArgs = { currentTitle, currentSource, currentCategory };
                final Cursor existCursor = getContentResolver().query(ArticleProvider.CONTENT_URI, query, where, selectionArgs, null);
                if (existCursor != null && existCursor.getCount() > 0){
                    existed = true;
                    Log.d(DEBUG_TAG, "Record Existed.");
                }
                // The cursor is closed whether or not a match was found, once its count has been
                // read.
                if (existCursor != null) {
                    existCursor.close();
                }

            }catch (Exception e){
                existed = false;
            }
            return existed;
        }

        private boolean xmlParse(URL path) {

            // These keep the latest title, site and category for the duplicate check made at each
            // element's end tag.
            String currentTitle = "";
            String currentSource = "";
            String currentCategory = "";
            boolean result = false;
            // Counts duplicate elements across the whole document, not only consecutive ones; an
            // insert never resets it.
            int existCount = 0;

            InputStream stream = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser articles = factory.newPullParser();
                stream = path.openStream();
                articles.setInput(stream, null);
                // -1 matches neither START_TAG nor END_DOCUMENT, so the first loop pass only calls
                // next() to read the first real event.
                int eventType = -1;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (articles.getName().equals("GlobalContentConfigTable")) {
                            // A fresh ContentValues for each element keeps one article's fields
                            // from carrying into the next insert.
                            final ContentValues values = new ContentValues();
                            // This inner loop consumes the current element's events until its
                            // closing tag breaks out; the outer loop then resumes with next().
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) { 
                                    if (articles.getName().equals("title")) {
                                        // next() moves from the start tag to its text event, which
                                        // getText then reads; each field below uses the same step.
                                        articles.next();
                                        Log.d(DEBUG_TAG, "title: " + articles.getText());
                                        values.put("title", articles.getText());
                                        currentTitle = articles.getText();
                                    } else if (articles.getName().equals("imgUrl")) {
                                        articles.next();
                                        values.put("imageurl", articles.getText());
                                        Log.d(DEBUG_TAG, "imgUrl " + articles.getText());
                                    } else if (articles.getName().equals("desUrl")) {
                                        articles.next();
                                        values.put("desurl", articles.getText());
                                        Log.d(DEBUG_TAG, "desUrl " + articles.getText());
                                    } else if (articles.getName().equals("description")) {
                                        articles.next();
                                        values.put("description", articles.getText());
                                        Log.d(DEBUG_TAG, "description: " + articles.getText());
                                    } else if (articles.getName().equals("site")) {
                                        articles.next();
                                        values.put("sources", articles.getText());
                                        Log.d(DEBUG_TAG, "site: " + articles.getText());
                                        currentSource = articles.getText();
                                    } else if (articles.getName().equals("category")) {
                                        articles.next();
                                        values.put("category", articles.getText());
                                        Log.d(DEBUG_TAG, "category: " + articles.getText());
                                        currentCategory = articles.getText();
                                    } else if (articles.getName().equals("version")) {
                                        articles.next();
                                        values.put("version", articles.getText());
                                        Log.d(DEBUG_TAG, "version: " + articles.getText());
                                    }

                                }
                                else if (eventType == XmlPullParser.END_TAG) {
                                    if (articles.getName().equals("GlobalContentConfigTable")) {
                                        // Every stored article starts as unread, marked with the
                                        // string 0.
                                        values.put("isread", "0");
                                        Log.d(DEBUG_TAG, "isread: 0");
                                        // The check runs only at the end tag, after all of this
                                        // element's fields have been read.
                                        boolean isExist = isExistRecord(currentTitle, currentSource, currentCategory);

                                        if (!isExist) {
                                            getContentResolver().insert(ArticleProvider.CONTENT_URI, values);
                                            Log.d(DEBUG_TAG, "Save.");
                                            break;
                                        } else {
                                            Log.d(DEBUG_TAG, "Record Already Existed");
                                            // Example: if the articles at feed positions 2, 5 and
                                            // 6 are already stored, positions 1, 3 and 4 are
                                            // inserted. Parsing returns at the end of position 6
                                            // and leaves any later elements unread.
                                            existCount = existCount + 1;
                                            // stop parsing once three already stored articles were seen
                                            if (existCount == 3) {
                                                return result;
                                            }
                                            break;
                                        }
                                    }
                                }
                                eventType = articles.next();
                            }
                        }
                    }
                    eventType = articles.next();
                }
            }
            catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // This runs after a normal finish, after the early return and after a caught
                // exception, so the stream reaches Utils.close on every path.
                Utils.close(stream);
            }
            return result;
        }
    }
}
