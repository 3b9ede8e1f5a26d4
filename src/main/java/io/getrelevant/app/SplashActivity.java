package io.getrelevant.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseUser;

import io.getrelevant.service.RelevantBackgroundService;

/**
 * The launcher: starts the background service, then opens the main screen when a user is
 * signed in, else the sign-in screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelevantBackgroundService.StartBackgroundService(this);

        Class<?> next = ParseUser.getCurrentUser() != null ? NewMainActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
