/*
 * Base for login screens: setupLoginButton wires the button so that a click shows the progress
 * dialog with the login message and then hands off to the subclass's onSubmit. onMessage is an
 * empty hook that subclasses may override.
 */
package com.garrevo.common.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.helpers.ClickGuard;

public abstract class VLogin extends VActivity {
    protected EditText usernameField;
    protected EditText passwordField;
    protected Button loginButton;

    /**
     * Call only after loginButton is assigned. The listener is set before the button is passed to
     * ClickGuard.
     */
    protected void setupLoginButton() {
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getResources().getString(R.string.login_progress_message));
                progressDialog.show();
                onSubmit();
            }
        });

        ClickGuard.guard(this.loginButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void onSubmit();


    protected void onMessage(String message) {
    }


}
