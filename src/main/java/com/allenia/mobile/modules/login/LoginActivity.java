/*
 * Runs the username and password sign-in screen. On a rooted device onCreate only shows an exit
 * dialog. Otherwise it restores the saved username, and the password when remember-me is on, and
 * then clicks the login button itself if a username is present. onSubmit posts the credentials to
 * the session endpoint. If the server replies with the needs-captcha message, a flag sends later
 * submits through loginWithCaptcha, which gets a SafetyNet reCAPTCHA token and posts it with the
 * credentials. Both paths store session details in "data_sc_pref", call saveSession and open
 * RootActivity.
 */
package com.allenia.mobile.modules.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allenia.mobile.managers.AnalyticsManager;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.opet.R;
import com.garrevo.common.activities.login.VLogin;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.responses.interfaces.ISessionResponse;
import com.garrevo.common.helpers.RootUtil;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import timber.log.Timber;

public class LoginActivity extends VLogin {
    /**
     * Set on the request only in the captcha path; the plain request leaves platform null.
     */
    private static String platform = "Android";
    private SharedPreferences dataPreferences;
    private CheckBox rememberCheck;
    private RestAdapter restAdapter;
    /**
     * Becomes true only in the plain-login callback, after onSubmit has already built restAdapter,
     * so loginWithCaptcha always finds the adapter set. Nothing on the captcha path resets it, so
     * every later submit uses the captcha flow.
     */
    private boolean captchaRequired;
    /**
     * Rebuilt from the current field values on each attempt.
     */
    private OpetSessionRequest sessionRequest;

    /**
     * Asks SafetyNet for a reCAPTCHA token using the site key from resources, then posts the
     * credentials, platform and token through the adapter that onSubmit stored.
     */
    private void loginWithCaptcha() {
        showProgress();
        try {
            SafetyNet.getClient(this)
                    .verifyWithRecaptcha(getResources().getString(R.string.reCAPTCHASiteKey))
                    .addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                            // Indicates communication with reCAPTCHA service was
                            // successful.

                            String userResponseToken = response.getTokenResult();
                            // An empty token ends the attempt with only a log line and no message
                            // to the user.
                            if (!userResponseToken.isEmpty()) {
                                showProgress();
                                OpetSession api = restAdapter.create(OpetSession.class);
                                sessionRequest = new OpetSessionRequest();
                                sessionRequest.username = usernameField.getText().toString();
                                sessionRequest.password = passwordField.getText().toString();
                                sessionRequest.platform = platform;
                                sessionRequest.captchaToken = response.getTokenResult();
                                api.loginWithAccountInfoWithCaptcha(sessionRequest, new Callback<OpetSessionResponse>() {
                                    @Override
                                    public void success(OpetSessionResponse response, Response rawResponse) {

                                        if (response == null) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVER_SIDE_ERROR_TRY_AGAIN), Toast.LENGTH_SHORT).show();
                                        } else if (response.sessionId != null) {
                                            SharedPreferences.Editor editor = dataPreferences.edit();
                                            editor.putBoolean("user_type", true);
                                            editor.putString("session", response.sessionId);
                                            editor.putString("userInfoUid", response.userId);
                                            editor.putString("username", usernameField.getText().toString());
                                            // The password is stored only when the remember box is
                                            // checked; otherwise an empty string overwrites any
                                            // password saved earlier.
                                            editor.putString("password", rememberCheck.isChecked() ? passwordField.getText().toString() : "");
                                            editor.apply();
                                            editor.commit();

                                            // Analytics identifies the user by the username as
                                            // typed, not by the returned user id.
                                            AnalyticsManager.create(LoginActivity.this).identifyUser(usernameField.getText().toString());

                                            saveSession(response);

                                            Intent intent = new Intent(LoginActivity.this, RootActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.WRONG_PASSWORD), Toast.LENGTH_SHORT).show();
                                        }
                                        hideProgress();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        hideProgress();
                                        Timber.e(error, "loginWithAccountInfoWithCaptcha failed");
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_SHORT).show();
                                        onMessage(error.getMessage());
                                    }
                                });
                            } else {
                                // Token is empty.
                                hideProgress();
                                Timber.i("loginWithAccountInfoWithCaptcha getTokenResult is empty");
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgress();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVER_SIDE_ERROR_TRY_AGAIN), Toast.LENGTH_SHORT).show();

                            // For an ApiException, the numeric status code is logged as its
                            // readable name from CommonStatusCodes.
                            if (e instanceof ApiException) {
                                // An error occurred when communicating with the
                                // reCAPTCHA service. Refer to the status code to
                                // handle the error appropriately.
                                ApiException apiException = (ApiException) e;
                                int statusCode = apiException.getStatusCode();
                                Timber.e(apiException, "Error message: %s",
                                        CommonStatusCodes
                                                .getStatusCodeString(statusCode));
                            } else {
                                // A different, unknown type of error occurred.
                                Timber.e(e, "Unknown type of error: %s", e.getMessage());
                            }
                        }
                    });
            // Runs as soon as the verification task is started, before either listener is called;
            // the success listener calls showProgress again once a token arrives.
            hideProgress();
        } catch (Exception e) {
            hideProgress();
            Timber.e(e, "SafetyNet failed");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSubmit() {

        // The flag was set by an earlier failed plain login that asked for a captcha.
        if (captchaRequired) {
            loginWithCaptcha();
        } else {
            Gson gson = new GsonBuilder()
                    .create();
            // Built from VApiHelper's endpoint and request interceptor, and kept in the field for
            // later captcha attempts.
            restAdapter = new RestAdapter.Builder()
                    .setRequestInterceptor(VApiHelper.getRequestInterceptor())
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint(VApiHelper.getInstance().getEndpoint())
                    .build();
            OpetSession api = restAdapter.create(OpetSession.class);

            sessionRequest = new OpetSessionRequest();
            sessionRequest.username = usernameField.getText().toString();
            sessionRequest.password = passwordField.getText().toString();
            // Cleared on each plain attempt; the callback may set it again.
            captchaRequired = false;

            api.loginWithAccountInfo(sessionRequest, new Callback<OpetSessionResponse>() {
                @Override
                public void success(OpetSessionResponse response, Response rawResponse) {

                    if (response == null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVER_SIDE_ERROR_TRY_AGAIN), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (response.error != null && response.error.equals("true")) {
                        if (response.message.equals("OPET_LOGIN_FAILED_NEEDS_CAPTCHA")) {
                            captchaRequired = true;
                        }
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.WRONG_PASSWORD), Toast.LENGTH_SHORT).show();

                    } else if (response.sessionId != null) {
                        // Writes the same keys as the captcha path, so later screens find the
                        // session, user id and username whichever way the user signed in.
                        SharedPreferences.Editor editor = dataPreferences.edit();
                        editor.putBoolean("user_type", true);
                        editor.putString("session", response.sessionId);
                        editor.putString("userInfoUid", response.userId);
                        editor.putString("username", usernameField.getText().toString());
                        editor.putString("password", rememberCheck.isChecked() ? passwordField.getText().toString() : "");
                        editor.apply();

                        AnalyticsManager.create(LoginActivity.this).identifyUser(usernameField.getText().toString());

                        saveSession(response);

                        Intent intent = new Intent(LoginActivity.this, RootActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.WRONG_PASSWORD), Toast.LENGTH_SHORT).show();
                    }
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_SHORT).show();
                    onMessage(error.getMessage());
                }
            });
        }
    }

    /**
     * Passes the response to VApiHelper.setSession; OpetSessionResponse returns its session id
     * from both getSessionId and getToken.
     */
    protected void saveSession(ISessionResponse response) {
        VApiHelper.getInstance().setSession(response);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Change background
        ImageView backgroundImage = (ImageView) findViewById(R.id.loginBackground);
        // The animation is reset and the image's old animation cleared, so the background starts
        // again from its first frame on each onCreate.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_anim);
        animation.reset();
        backgroundImage.clearAnimation();

        backgroundImage.startAnimation(animation);
        VUser.reinitialize();
        // On a rooted device only the exit dialog is shown; the fields, preferences and login
        // button are never set up.
        if (RootUtil.isDeviceRooted()) {
            showExitDialog();

        } else {

            ImageView imgCar = (ImageView) findViewById(R.id.imgCar);
            imgCar.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            usernameField = (EditText) findViewById(R.id.txtEmail);
            passwordField = (EditText) findViewById(R.id.txtPassword);
            loginButton = (Button) findViewById(R.id.btnLogin);
            rememberCheck = (CheckBox) findViewById(R.id.rememberCheck);

            Context applicationContext = VUser.getInstance().getContext().getApplicationContext();
            this.dataPreferences = SharedPreferenceManager.getPreferences(applicationContext, "data_sc_pref");
            // On the first launch, default values for username, password and remember_me are
            // written once, and firstrun is stored as false so this block does not run again.
            if (dataPreferences.getBoolean("firstrun", true)) {
                SharedPreferences.Editor editor = this.dataPreferences.edit();
                editor.putString("username", "");
                editor.putString("password", "");
                editor.putBoolean("firstrun", false);
                editor.putBoolean("remember_me", false);
                editor.apply();
                editor.commit();
            }
            boolean remember = dataPreferences.getBoolean("remember_me", false);
            rememberCheck.setChecked(remember);
            // The choice is saved as soon as the box changes, whether or not a login later
            // succeeds.
            rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = dataPreferences.edit();
                    editor.putBoolean("remember_me", isChecked);
                    editor.apply();

                }
            });
            // The username is restored every time; the password only when remember-me was saved as
            // on.
            usernameField.setText(dataPreferences.getString("username", ""));
            if (remember) {
                passwordField.setText(dataPreferences.getString("password", ""));
            }

            super.setupLoginButton();

            // Auto-login: with remember-me on and a saved username, the button is clicked in code
            // as if the user had tapped it.
            if (remember && !usernameField.getText().toString().equals("")) {
                loginButton.performClick();
            }
        }
    }


}
