/*
 * Shows a full-screen splash layout with the action bar hidden. After a short delay on a
 * background thread it opens LoginActivity and finishes itself, so back does not return to the
 * splash.
 */
package com.fentetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SpalshScreen extends AppCompatActivity {
    private int SLEEP_TIMER = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spalsh_screen);
        getSupportActionBar().hide();
        LogoLauncher logoLauncher = new LogoLauncher();
        logoLauncher.start();
    }
    private class LogoLauncher extends Thread {
        @Override
        public void run() {
            try {
                // With SLEEP_TIMER 1 this is 1000 * 1 / 2 = 500 ms.
                sleep(1000 * SLEEP_TIMER / 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // An interrupted sleep still falls through to this launch.
            Intent intent = new Intent(SpalshScreen.this, LoginActivity.class);
            startActivity(intent);
            // Finishing removes the splash screen from the back stack.
            SpalshScreen.this.finish();
        }
    }
}
