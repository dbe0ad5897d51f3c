/*
 * Lets the user choose sign-in or sign-up, then hands off to that screen. Each button finishes
 * this activity, so backing out of the next screen does not return here.
 */
package com.velrato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velrato.login.view.LoginActivity;
import com.velrato.signup.view.SignUpActivity;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.button_sign_in).setOnClickListener(v -> {
            startActivity(new Intent(IntroActivity.this, LoginActivity.class));
            finish();
        });

        findViewById(R.id.button_sign_up).setOnClickListener(v -> {
            startActivity(new Intent(IntroActivity.this, SignUpActivity.class));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen, with no result set.
        finish();
    }
}
