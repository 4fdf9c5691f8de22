/*
 * Menu screen for default settings. Each public handler takes a View, the shape Android needs for
 * a layout onClick handler, and starts one settings activity: one for the main page and one for
 * the manual page. The up arrow finishes this screen and returns to its caller.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class DefaultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Default Settings</small>"));
    }

    public void mainpagesetting(View view) {
        startActivity(new Intent(DefaultActivity.this, MainPageDefaultSetting.class));
    }

    public void manualpagesetting(View view) {
        startActivity(new Intent(DefaultActivity.this, ManualPageDefaultSetting.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
