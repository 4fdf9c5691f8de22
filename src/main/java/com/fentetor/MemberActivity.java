/*
 * Shows the membership registration page in a WebView, with the back arrow closing the screen. The
 * page loads only when IConfiguration.checkinternet passes; otherwise the view stays blank.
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

public class MemberActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        //---Back in Action Bar---
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Become Member</small>"));

        webView=findViewById(R.id.wvmember);
        WebSettings webSettings=webView.getSettings();

        if (IConfiguration.checkinternet(this,this))
        {
            webSettings.setJavaScriptEnabled(true);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://www.memberportal.example/site/registration");
            // Returning true consumes long presses, and together with setLongClickable(false) this
            // suppresses text selection and the context menu.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.setLongClickable(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }
}
