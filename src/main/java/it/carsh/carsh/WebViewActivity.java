package it.carsh.carsh;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "URI" extra, titled with the "pageName" extra or the app's name.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String pageName = getIntent().getStringExtra("pageName");
        getActionBar().setTitle(pageName != null ? pageName : getString(R.string.app_name));
        webView.setWebViewClient(new bookingWebViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("URI"));
    }
}
