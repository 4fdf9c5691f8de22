/*
 * Shows a web page inside an embedded WebView. The page loads only when
 * IConfiguration.checkinternet reports a connection, so when offline the view stays blank.
 * JavaScript is enabled, navigation stays inside the view, long presses are swallowed, and the up
 * arrow closes the screen.
 */
package com.fentetor;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fentetor.Utilites.IConfiguration;

public class AboutActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>About Us</small>"));

        webView = (WebView) findViewById(R.id.wvabout);
        WebSettings settings = webView.getSettings();
        if (IConfiguration.checkinternet(AboutActivity.this, AboutActivity.this)) {
            settings.setJavaScriptEnabled(true);
            // A plain WebViewClient makes followed links open in this WebView rather than being
            // handed to an external browser.
            webView.setWebViewClient(new WebViewClient());

            webView.loadUrl("https://www.gemstore.example/");

            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true marks the long press as handled, so no context or selection
                    // menu appears.
                    return true;
                }
            });

            webView.setLongClickable(false);
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
