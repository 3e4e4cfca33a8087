/*
 * Shows a grid of providers read from a remote XML list and opens ProviderMainActivity for the one
 * the user taps. onActivityCreated, which runs after onCreateView has found the grid, shows a
 * progress dialog and starts SyncProviderList. Its background xmlParse fills providerList, then
 * its onPostExecute builds the grid adapter over that list and dismisses the dialog. The list is
 * written off the UI thread and read on it only once the parse ends; onDestroyView cancels the
 * task so its result does not reach a view that has gone.
 */
package gallalia.reader.myanmarsoccerreader.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.enma.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import gallalia.reader.myanmarsoccerreader.ProviderMainActivity;
import gallalia.reader.myanmarsoccerreader.R;
import gallalia.reader.myanmarsoccerreader.adapter.ProviderModelGridAdapter;
import gallalia.reader.myanmarsoccerreader.model.ProviderModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProviderFragment extends Fragment {

    /**
     * In this class it is never reassigned, only cleared and refilled by xmlParse in document
     * order.
     */
    protected List<ProviderModel> providerList = new ArrayList<>();
    protected SyncProviderList syncProviderList;
    /**
     * Set only after the parse, so the grid has no items to tap before then and onGridItemClick
     * can read it without a null check.
     */
    protected ProviderModelGridAdapter mGridAdapter;
    protected GridView mGridView;
    protected ProgressDialog progressDialog;

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public ProviderFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_provider, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid_view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated loads the list again for a new view.
        if (syncProviderList != null) {
            // With false the parse runs to its end, but AsyncTask then calls onCancelled instead
            // of onPostExecute, so the old grid is not touched.
            syncProviderList.cancel(false);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            // Indeterminate and cancelable: Back can dismiss it, but with no cancel listener the
            // download keeps going and the grid still fills.
            progressDialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true, true);
            syncProviderList = new SyncProviderList();
            syncProviderList.execute("");

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onGridItemClick((GridView) parent, view, position, id);
            }
        });
        }
    }

    public void onGridItemClick(GridView g, View v, int pos, long id) {
        Activity activity = getActivity();
        if (activity != null) {
            // pos indexes the adapter over providerList, so it maps to the provider at that
            // position in the XML.
            ProviderModel providerModel = mGridAdapter.getItem(pos);
            Toast.makeText(activity, providerModel.name, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity().getApplicationContext(), ProviderMainActivity.class);
            intent.putExtra("providerName", providerModel.name);
            // providerCategory carries the categoryName text; category and logoUrl are not passed
            // on.
            intent.putExtra("providerCategory", providerModel.categoryName);
            intent.putExtra("contentUrl", providerModel.contentUrl);
            startActivity(intent);
        }
    }

    /**
     * The result is "Complete" or "Failed" from xmlParse, and onPostExecute branches on it.
     */
    protected class SyncProviderList extends AsyncTask<String, String, String>{

        private static final String DEBUG_TAG = "Loading Provider";

        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = "http://providers.example/ProviderList.xml";
            URL download = null;

            try {
                download = new URL(downloadUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return xmlParse(download);
        }

        /**
         * Each GlobalApplicationConfigTable element becomes one ProviderModel, filled from its
         * name, categoryName, category, logoUrl and contentUrl children. For example two such
         * records, one with <name>A</name> and one with <name>B</name>, give a list of two models,
         * A then B. Returns "Failed" on a parse or I/O error and "Complete" otherwise.
         */
        private String xmlParse(URL downloadPath) {
            String succeeded = "Complete";
            // Each load lists the providers anew.
            ProviderFragment.this.providerList.clear();

            InputStream stream = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser providers = factory.newPullParser();
                stream = downloadPath.openStream();
                providers.setInput(stream, null);

                // -1 matches no event type, so the first pass only calls next() to reach the first
                // real event.
                int eventType = -1;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if ((eventType == XmlPullParser.START_TAG) && (providers.getName().equals("GlobalApplicationConfigTable"))) {

                        ProviderModel providerModel = new ProviderModel();

                        // Begins on the record's own start tag, which matches no field, so it just
                        // advances. Fields are matched by tag name at any depth in the record; a
                        // repeated tag overwrites the earlier value.
                        do {
                            if (eventType == XmlPullParser.START_TAG) {
                                if (providers.getName().equals("name")) {
                                    // Steps from the field's start tag to its text event, read by
                                    // getText below.
                                    providers.next();
                                    Log.d(DEBUG_TAG, "name: " + providers.getText());
                                    providerModel.setName(providers.getText());
                                }
                                else if (providers.getName().equals("categoryName")) {
                                    providers.next();
                                    providerModel.setCategoryName((providers.getText()));
                                    Log.d(DEBUG_TAG, "categoryName " + providers.getText());
                                }
                                else if (providers.getName().equals("category")) {
                                    providers.next();
                                    providerModel.setCategory(providers.getText());
                                    Log.d(DEBUG_TAG, "category " + providers.getText());
                                }
                                else if (providers.getName().equals("logoUrl")) {
                                    providers.next();
                                    providerModel.setLogoUrl(providers.getText());
                                    Log.d(DEBUG_TAG, "logoUrl: " + providers.getText());
                                }
                                else if (providers.getName().equals("contentUrl")) {
                                    providers.next();
                                    providerModel.setContentUrl(providers.getText());
                                    Log.d(DEBUG_TAG, "contentUrl: " + providers.getText());
                                }

                            }
                            else if (eventType == XmlPullParser.END_TAG && providers.getName().equals("GlobalApplicationConfigTable")) {

                                ProviderFragment.this.providerList.add(providerModel);
                                // Ends this record; the outer next() then moves past its end tag
                                // to look for the next one.
                                break;
                            }

                            eventType = providers.next();
                        } while (eventType != XmlPullParser.END_DOCUMENT);

                    }

                    eventType = providers.next();
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // Models added before the error stay in providerList and are still shown.
                succeeded = "Failed";
            } catch (IOException e) {
                e.printStackTrace();
                succeeded = "Failed";
            } finally {
                Utils.close(stream);
            }
            return succeeded;
        }

        @Override
        protected void onPreExecute() {
            Log.i(DEBUG_TAG, "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            mGridAdapter = new ProviderModelGridAdapter(getActivity(), ProviderFragment.this.providerList);
            mGridView.setAdapter(mGridAdapter);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after onDestroyView cancels, so nothing here touches
            // the view.
            super.onCancelled();
            Log.i(DEBUG_TAG, "onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i(DEBUG_TAG, "onPostExecute(): " + result);
            // The fragment may have been detached during the download; then neither the adapter
            // nor the toast is made.
            Activity activity = getActivity();
            if(activity != null) {
                mGridAdapter = new ProviderModelGridAdapter(getActivity(), ProviderFragment.this.providerList);
                mGridView.setAdapter(mGridAdapter);
                if (!"Complete".equals(result)) {
                    Toast.makeText(activity, "Could not load the providers. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
            // Runs whether or not the activity is still there, so the dialog closes on every
            // finished load.
            ProviderFragment.this.progressDialog.dismiss();
        }
    }
}
