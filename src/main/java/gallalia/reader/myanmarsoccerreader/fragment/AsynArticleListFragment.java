package gallalia.reader.myanmarsoccerreader.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.enma.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import gallalia.reader.myanmarsoccerreader.ArticleViewActivity;
import gallalia.reader.myanmarsoccerreader.HighlightViewActivity;
import com.welvalia.footballhighlight.MainActivity;
import gallalia.reader.myanmarsoccerreader.adapter.ArticleModelListAdapter;
import gallalia.reader.myanmarsoccerreader.model.ArticleModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AsynArticleListFragment extends ListFragment {

	// This is the setup section
	public  String listUrl = "http://feeds.example/sm_local_new.xml";
	public  String providerCategory = "Local News";
	public  String providerName = "SoccerMyanmar.com";
	
	protected ProgressDialog progressDialog;  
	protected SyncArticleList syncArticleTask;
	protected ArticleModelListAdapter adapter = null;
	
	
	protected List<ArticleModel> articleList = new ArrayList<ArticleModel>();
	
	
	// set article list's url
	public void setProviderUrl(String str){
		listUrl = str;
	}
	
	// set provider's category (e.g. local news, premier league, etc)
	public void setProviderCategory(String str){
		providerCategory = str;
	}
	
	// set provider's name (e.g. SoccerMyanmar.com, MyanmarStriker , etc
	public void setProviderName(String str){
		providerName = str;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// onViewCreated loads the list again for a new view.
		if(syncArticleTask != null)
			syncArticleTask.cancel(false);
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		
		super.onViewCreated(view, savedInstanceState);
				
		// if there is no activity, start the main activity
		if(getActivity() == null){
			Intent intentMain = new Intent(view.getContext(), MainActivity.class);
			startActivity(intentMain);
		}
		
		//set title according to provider name and its category
		
		getActivity().setTitle(providerName+" ("+ providerCategory+")");
		

		//--> need to check the case where the device has no internet connection


		progressDialog = ProgressDialog.show(
				getActivity() ,
				"", 
				"Loading. Please wait...", 
				true, 
				true
		);

		// start parsing xml content from webservice and getting article list
		// the execution will be done in AsyncTask class
		syncArticleTask = new SyncArticleList();
		syncArticleTask.execute( listUrl );  // this object will do loading list and parse xml file
		
		if(articleList == null)
			Log.d("article list", "article list is null");

		setListAdapter(null); //set blank adapter at the beginning this codes serve as unbinding data. (default!:null)
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		  ArticleModel article = articleList.get(position);  
			
		  String articleID     = article.getID();
		  String articleTitle  = article.getTitle();
		  String articleSource = article.getSource();
		  String articleDescription   = article.getDescription();
		  String articleCategory      = article.getCategory();
		  String articlePubDate       = article.getPubDate();
		  String articleAuthor        = article.getAuthor();
		  String articleImage         = article.getImgUrl();
		  String articleUrl           = article.getDescUrl();

		  Log.d("click on list", "category : " + articleCategory);

		  if(articleCategory.equals("highlight")){
                // highlight items have no content, only a descurl to load
                Intent intent = new Intent(getActivity().getApplicationContext(), HighlightViewActivity.class);

                //pass necessary values to HighlightActivity
                intent.putExtra("articleUrl", articleUrl);

                startActivity(intent);

		  } else{

              Intent intent = new Intent(getActivity().getApplicationContext(), ArticleViewActivity.class);
              intent.putExtra("articleId", articleID);
              intent.putExtra("articleCategory", articleCategory);
              intent.putExtra("articleTitle", articleTitle);
              intent.putExtra("articleSource", articleSource);
              intent.putExtra("articleDetail", articleDescription);
              intent.putExtra("articlePubDate", articlePubDate);
              intent.putExtra("articleAuthor", articleAuthor);
              intent.putExtra("articleImage", articleImage);
              intent.putExtra("articleUrl", articleUrl);
              intent.putExtra("providerName", providerName);
              intent.putExtra("providerCategory", providerCategory);

              startActivity(intent);
          }
	}

	
	protected  class SyncArticleList extends AsyncTask<String, List<ArticleModel>, String> {
		
		// module name
		private static final String DEBUG_TAG = "Parsing XML";

		@Override
		protected String doInBackground(String... urls){
			
			// get download url
			String downloadUrl = urls[0];
			
			Log.d(DEBUG_TAG,"category : " + urls[0]);
			Log.d(DEBUG_TAG,"download url: " + downloadUrl);

			URL download = null;
			try {
				download = new URL(downloadUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
				
			return xmlParse(download); // 'Complete', or 'Failed' after a read or parse error
		}
		
		
		private String xmlParse(URL downloadPath){
			String result = "Complete";
			// each load lists the articles anew
			articleList.clear();
			
			// create xml pull factory
			XmlPullParserFactory parserFactory;
			InputStream stream = null;
			try {
				parserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserFactory.newPullParser();
				stream = downloadPath.openStream();
				parser.setInput(stream, null);
				
				int eventType = -1;
				
				// parsing xml tag and get what field we want.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().equals("GlobalContentConfigTable")) {
							
							// create new temporary model class
							ArticleModel article = new ArticleModel();
							
							// get xml fields data and assign them to model.
							while (eventType != XmlPullParser.END_DOCUMENT) {
								if (eventType == XmlPullParser.START_TAG) {
									
									if (parser.getName().equals("title")) {
										parser.next();
										Log.d(DEBUG_TAG,"title: " + parser.getText());
										article.setTitle(parser.getText());
									
									} else if (parser.getName().equals("imgUrl")) {
										parser.next();
										article.setImgUrl(parser.getText());
										Log.d(DEBUG_TAG,"imgUrl " + parser.getText());
										
									} else if (parser.getName().equals("desUrl")) {
										parser.next();
										article.setDescUrl(parser.getText());
										Log.d(DEBUG_TAG,"desUrl " + parser.getText());
									
									} else if (parser.getName().equals("description")) {
										parser.next();
										article.setDescription(parser.getText());
										Log.d(DEBUG_TAG,"description: " + parser.getText());
									
									} else if (parser.getName().equals("site")) {
										parser.next();
										article.setSource(parser.getText());
										Log.d(DEBUG_TAG,"site: " + parser.getText());
									
									} else if (parser.getName().equals("category")) {
										parser.next();
										article.setCategory(parser.getText());
										Log.d(DEBUG_TAG,"category: " + parser.getText());
										
									} else if (parser.getName().equals("pubDate")) {
										parser.next();
										
										article.setPubDate(parser.getText());
										Log.d(DEBUG_TAG,"pubDate: " + parser.getText());
									}else if (parser.getName().equals("author")) {
										parser.next();
										
										article.setAuthor(parser.getText());
										Log.d(DEBUG_TAG,"author: " + parser.getText());
									}
									
									
								} else if (eventType == XmlPullParser.END_TAG) {
									if (parser.getName().equals("GlobalContentConfigTable")) {
										
										// after parsing the whole tag, add article to article list.
										articleList.add(article);
										
										// break down parsing process and get another tag (GlobalContentConfigTable) parsing to do
										break;
									}
							    }
								eventType = parser.next();
							}
						}
					}
					eventType = parser.next();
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
			
			return result;
		}
		
		// AsyncTask callbacks

		@Override
		protected void onPreExecute() {
			Log.i(DEBUG_TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(List<ArticleModel>... values) {
			super.onProgressUpdate(values);
			
			// assign list to adapter. adapter is used for backing data in the list
			
			// 1. create the adapter
			adapter = new ArticleModelListAdapter(getActivity(), values[0]);

			// 2. add adapter to listfragment
			setListAdapter(adapter);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(DEBUG_TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(DEBUG_TAG, "onPostExecute(): " + result);
			
			// even fragment is killed before onPostExecute fully executed, this code block will be executed. That's
			// why making sure there is still an activity in the stack.
			if(getActivity()!=null){ 
				// 1. create the adapter (simple list view)
				adapter = new ArticleModelListAdapter(getActivity(), articleList);
	
				// 2. add it to the view
				setListAdapter(adapter);
				
				if(!"Complete".equals(result))
					Toast.makeText(getActivity(), "Could not load the articles. Please try again later.", Toast.LENGTH_LONG).show();
			}
			
			progressDialog.dismiss();
		}
	}
}
