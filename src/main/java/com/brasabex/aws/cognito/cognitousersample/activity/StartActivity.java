package com.brasabex.aws.cognito.cognitousersample.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.core.SignInResultHandler;
import com.amazonaws.mobile.auth.core.signin.SignInManager;
import com.brasabex.aws.cognito.cognitousersample.R;
import com.brasabex.aws.cognito.cognitousersample.utils.AppHelper;

import org.json.JSONObject;

/**
 * Launcher. A signed-in user goes straight on to MainActivity; otherwise the sign-in view is shown,
 * and a good sign-in saves the user's name and email in prefs "user" before going on.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdentityManager.setDefaultIdentityManager(new IdentityManager(getApplicationContext()));
        if (IdentityManager.getDefaultIdentityManager().isUserSignedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_start);
        SignInManager.getInstance().setResultHandlerCallback(new SignInResultHandler() {
            @Override
            public void onSuccess(Activity activity, JSONObject user) {
                getSharedPreferences("user", MODE_PRIVATE).edit()
                        .putString("user_name", user.optString("name"))
                        .putString("email", user.optString("email"))
                        .apply();
                openMain();
            }
        });
    }

    /** Sets up MQTT when this process has no connection yet, then opens the main screen. */
    private void openMain() {
        if (AppHelper.mqttManager == null) {
            AppHelper.createMqttManager();
            AppHelper.createMqttConnectionHelperSelf();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
