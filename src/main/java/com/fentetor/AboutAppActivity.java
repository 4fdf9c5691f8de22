/*
 * Displays an information screen with the action bar hidden. call_admin opens a fixed web address
 * through an ACTION_VIEW intent, so the system chooses which app shows it.
 */
package com.fentetor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fentetor.Utilites.IConfiguration;

public class AboutAppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        getSupportActionBar().hide();
        IConfiguration.checkinternet(AboutAppActivity.this, AboutAppActivity.this);
    }

    public void call_admin(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/")));
    }
}
