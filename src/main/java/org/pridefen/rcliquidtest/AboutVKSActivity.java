/*
 * Displays a fixed web page in a WebView with a progress bar until loading finishes. onCreate
 * makes the bar visible, enables JavaScript and zoom, installs AboutWebViewClient, then starts the
 * load.
 */
package org.pridefen.rcliquidtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class AboutVKSActivity extends Activity {

	WebView webAbout;
    String url = "http://www.survey-research.example/aboutus.html";
    ProgressBar pgbBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_vks);
		
        webAbout = findViewById(R.id.webView);		
		pgbBar = findViewById(R.id.progressBar);
		pgbBar.setVisibility(View.VISIBLE);        
        
        webAbout.getSettings().setJavaScriptEnabled(true);
        webAbout.getSettings().setSupportZoom(true);
        webAbout.getSettings().setBuiltInZoomControls(true);
        // The client is attached before loadUrl so the first page's finish event reaches
        // onPageFinished.
        webAbout.setWebViewClient(new AboutWebViewClient());
        webAbout.loadUrl(url);
	}

	// Keeps navigation inside the WebView and hides the progress bar once a page is loaded
	private class AboutWebViewClient extends WebViewClient {

		/**
		 * Reloads the link in this same view and returns true to tell the WebView the navigation
		 * is handled here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView window, String url) {
			window.loadUrl(url);
			return true;
		}
		
        @Override
        public void onPageFinished(WebView view, String url)    
		{    
			pgbBar.setVisibility(View.GONE);
			pgbBar.setProgress(100);
			super.onPageFinished(view, url);    
		}  		


	}	
	

	
}
