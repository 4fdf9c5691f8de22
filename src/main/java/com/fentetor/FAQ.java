/*
 * Shows the FAQ web page in an embedded WebView with JavaScript on, loading it only when
 * IConfiguration.checkinternet succeeds. Navigation stays inside the view, long presses are
 * consumed so no selection menu appears, and the up arrow closes the screen.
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

public class FAQ extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        webView = (WebView) findViewById(R.id.wvfaq);
        WebSettings settings = webView.getSettings();
        if (IConfiguration.checkinternet(FAQ.this, FAQ.this)) {
            settings.setJavaScriptEnabled(true);
            // A plain WebViewClient keeps followed links inside this view instead of opening an
            // external browser.
            webView.setWebViewClient(new WebViewClient());

            webView.loadUrl("https://www.gemstore.example/gemstore/faq");

            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            webView.setLongClickable(false);
        }

        // The action bar is set up after the page load starts and is configured whether or not a
        // connection was found.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>F.A.Q.</small>"));

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
