package it.carsh.carsh;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that watches for the login-complete page and then closes the activity that hosts
 * the web view.
 */
public class bookingWebViewClient extends WebViewClient {
		Activity source;
		
		public bookingWebViewClient(Activity sourceActivity) {
			source = sourceActivity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			
			// TODO: Sistemare tipologia di intent filter
			// This page provides a URL which we can use to open
			// and be back with user authentication.
			String host = Uri.parse(url).getHost();
	        String path = Uri.parse(url).getPath();
	        
	        // Matches on the path alone, so any host serving that page name counts.
	        if(path != null && path.contains("login_car2go_ok.php")){
	        	// Necessario chiudere l'activity webView e far si che
	        	// si possa ripettere la richiesta di creazione prenotazione
	        	source.finish();
	        	result = true;
	        } else if("carsh.app.example".equals(host)){            
	        		        	
	        }
			return result;
		}
	}
