/*
 * Shows a single article as an HTML page in a WebView. Callers set the article fields through the
 * setters before the view is created. onCreateView reads them once to set the activity title and
 * build the page. The head declares a custom font and an image-resizing script; the body holds the
 * escaped title, source, date and author, then the image and the article's own HTML. A progress
 * dialog stays up until the page finishes loading, or until the view is destroyed.
 */
package gallalia.reader.myanmarsoccerreader.fragment;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gallalia.reader.myanmarsoccerreader.R;

public class ArticleViewFragment extends Fragment {

	//HTML tag constants
	protected static final String HTML_OPEN   = "<HTML>";
	protected static final String HTML_CLOSE  = "</HTML>";
	protected static final String BODY_OPEN   = "<BODY>";
	protected static final String BODY_CLOSE  = "</BODY>";
	protected static final String HEAD_OPEN   = "<HEAD>";
	protected static final String HEAD_CLOSE  = "</HEAD>";
	protected static final String BOLD_OPEN   = "<strong>";
	protected static final String BOLD_CLOSE  = "</strong>";
	protected static final String P_OPEN      = "<P>";
	protected static final String P_CLOSE     = "</P>";
	protected static final String BREAK       = "<BR>";
	/**
	 * Unlike the protected tags above, these are used only inside this class.
	 */
	private static final String ITALIC_OPEN   = "<I>";
	private static final String ITALIC_CLOSE  = "</I>";
	private static final String SMALL_OPEN   = "<SMALL>";
	private static final String SMALL_CLOSE  = "</SMALL>";

	
	/**
	 * Every field defaults to "", so a value never set renders as empty text rather than "null".
	 */
	protected String detailArticle  ="";  
	protected String articleTitle="";
	protected String articleSource="";   
	protected String articleID = "";
	protected String articleCategory = "";
	protected String articlePubDate = "";
	protected String articleAuthor = "";
	protected String articleImage = "";
	protected String articleUrl = "";
	protected String providerName = "";
	protected String providerCategory = "";
	

	protected WebView detailWebView;
	protected WebView commentView;
	protected ProgressDialog progressDialog;  

	/**
	 * Each setter only stores its value. A call made after onCreateView does not change a page
	 * that is already built.
	 */
	public void setDetailArticle(String str){
		detailArticle = str;
	}

	public void setArticleTitle(String str){
		articleTitle = str;
	}

	public void setArticleSource(String str){
		articleSource = str;
	}

	public void setArticleID(String str){
		articleID = str;
	}

	public void setArticleCategory(String str){
		articleCategory = str;
	}

	public void setArticlePubDate(String str){
		articlePubDate = str;
	}

	public void setArticleAuthor(String str){
		articleAuthor = str;
	}

	public void setArticleImage(String str){
		articleImage = str;
	}

	public void setArticleUrl(String str){
		articleUrl = str;
	}

	public void setProviderName(String str){
		providerName = str;
	}

	public void setProviderCategory(String str){
		providerCategory = str;
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing. htmlEncode escapes
	 * markup characters, so "A & B" becomes "A &amp; B".
	 */
	private static String encode(String str) {
		return TextUtils.htmlEncode(String.valueOf(str));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to the container, because the fragment manager
		// attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_article_view, container, false);

		//set provider name and category title for specific article list
		getActivity().setTitle(providerName + " (" + providerCategory+ ")");

		// set up content detail view
		detailWebView = (WebView) view.findViewById(R.id.webView1);


		// Only null skips rendering. An empty detail string still produces a page with its header
		// lines and image tag.
		if (detailArticle != null) {

			// Render the article
			StringBuffer sb = new StringBuffer();

			sb.append(HTML_OPEN);	
			sb.append(HEAD_OPEN);

	        sb.append("<style type='text/css'>");
			sb.append("@font-face { ");
			sb.append("    font-family: MyFont;");

		    // API 17 and above get the SVG font and older versions get the TTF. Both relative
		    // paths resolve against the asset base URL passed to loadDataWithBaseURL.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		    {
                /*
                 add support for svg fonts for Android 4.2 or greater
                 (The specified font must be declared in assets/fonts directory)
                 */
		        sb.append("    src : url('fonts/zawgyione-webfont.svg#webfontmRsAvtpE') format('svg'); ");
		    }
		    else
		    {
			    sb.append("    src: url('fonts/ZAWGYI.TTF') ");
		    }

			sb.append("}");

            // Generic font-family
			sb.append("body {");
			sb.append("    font-family: MyFont;"); // the font declared above
			sb.append("}");

			sb.append("</style>");

            // JavaScript function for resizing an image to fit device's screen
			sb.append("<script type='text/javascript'>");
			sb.append("function resize(image)");
			sb.append("{");
			sb.append("    var differenceHeight = document.body.clientHeight - image.clientHeight;");
			sb.append("    var differenceWidth  = document.body.clientWidth  - image.clientWidth;");
			sb.append("    if (differenceHeight < 0) differenceHeight = differenceHeight * -1;");
			sb.append("    if (differenceWidth  < 0) differenceWidth  = differenceWidth * -1;");
			sb.append(" ");
			// The script scales the image along the dimension with the larger gap. For a 360×640
			// body and a 300×200 image, the height gap is 440 and the width gap is 60, so the
			// height is set to 640px.
			sb.append("    if (differenceHeight > differenceWidth)");
			sb.append("    {");
			sb.append("        image.style['height'] = document.body.clientHeight + 'px';");
			sb.append("    }");
			sb.append("    else");
			sb.append("    {");
			sb.append("        image.style['width'] = document.body.clientWidth + 'px';");
			sb.append("    }");
			sb.append("    // Optional: remove margins or compensate for offset.");
			sb.append("    image.style['margin'] = 0;");
			sb.append("    document.body.style['margin'] = 0;");
			sb.append("}");
			sb.append("</script>");
			sb.append(HEAD_CLOSE);

			sb.append(BODY_OPEN);
			// The title, source, date, author and image URL are escaped, so markup inside them
			// shows as literal text.
			sb.append("<p>").append(BOLD_OPEN).append(encode(articleTitle)).append(BOLD_CLOSE).append("</p>");
			sb.append(SMALL_OPEN).append(ITALIC_OPEN).append("(Source:").append(encode(articleSource)).append(")").append(BREAK)
			.append("Publish Date : ").append(encode(articlePubDate)).append("  ")
			.append("Author : ").append(encode(articleAuthor)).append(ITALIC_CLOSE).append(SMALL_CLOSE);

			sb.append(BREAK);																							 

			sb.append(BREAK);	

            sb.append("<p align='left'>");  // "left" : status-quo / "center" : centerizing content

            // the below line is used in order to resize to fit image within device's screen.
			sb.append("<img src=\"" + encode(articleImage) + "\" onload='resize(this);' />");

	        // The article body is appended unescaped, so its HTML renders as markup.
	        sb.append(detailArticle);
	        sb.append("</p>");

			sb.append(BREAK);
			sb.append(BODY_CLOSE);
			sb.append(HTML_CLOSE);

			// This overload makes an indeterminate dialog that the user cannot cancel. Only
			// onPageFinished or onDestroyView dismiss it.
			progressDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
			// The client is set before loading, so onPageFinished fires for this page.
			detailWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressDialog.dismiss();
				}
			});

			detailWebView.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "UTF-8", "");
			// SINGLE_COLUMN reflows the content to fit the screen width.
			detailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog belongs to this view; onCreateView shows a new one while it loads the page.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
