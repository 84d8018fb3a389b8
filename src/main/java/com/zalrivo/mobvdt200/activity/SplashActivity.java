/*
 * Routes app launch to MainActivity when the stored login status equals 1. Otherwise it opens
 * UserLoginActivity with a login_from extra that names the splash as origin. It then finishes, so
 * the splash does not stay on the back stack.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.utils.AppPreferences;

public class SplashActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int isLogin = AppPreferences.getLoginStatus();
        if (1 == isLogin) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("login_from", "from_splash");
            startActivity(intent);
        }

        finish();
    }

}
