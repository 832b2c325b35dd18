package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CheckBox;

import com.allenia.mobile.modules.login.AccountSelectionActivity;
import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** J1 sign in and J2 account selection, against the stand-in fleet server. */
public class SignInTest extends FleetAppTest {

    /**
     * A string resource of the running application.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The preferences under the name the app stores its session and password in.
     */
    private static SharedPreferences preferences() {
        return SharedPreferenceManager.getPreferences(RuntimeEnvironment.getApplication(), "data_sc_pref");
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheMainScreen() {
        Intent next = signIn(startLogin(), "demo", "demo123");

        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        String session = preferences().getString("session", null);
        assertNotNull(session);
        // The stored session is the token the API helper uses.
        assertEquals(session, VApiHelper.getInstance().getToken());
        // The server knows this session as a signed-in user.
        assertNotNull(server.sessionUser(session));
    }

    @Test
    public void wrongOrEmptyCredentialsAreRefusedByTheServer() {
        LoginActivity login = startLogin();
        assertNull(signIn(login, "demo", "wrong"));
        waitForToast(text(R.string.WRONG_PASSWORD));

        // Note the request count so that only the empty attempt's requests are searched.
        int before = server.requests().size();
        assertNull(signIn(login, "", ""));
        // Empty fields still reach the server, so the refusal comes from it and not from the form.
        assertTrue(server.requests().subList(before, server.requests().size()).contains("POST /rest/opet/session"));
        waitForToast(text(R.string.WRONG_PASSWORD));
    }

    @Test
    public void serverDownShowsNoConnection() {
        String endpoint = System.getProperty("opet.api.endpoint");
        // Port 9 on loopback, where the connection is expected to fail.
        System.setProperty("opet.api.endpoint", "http://127.0.0.1:9");
        try {
            LoginActivity login = startLogin();
            ShadowToast.reset();
            login.findViewById(R.id.btnLogin).performClick();
            waitForToast(text(R.string.NO_CONNECTION));
        } finally {
            // Restored in finally so later tests reach the server again.
            System.setProperty("opet.api.endpoint", endpoint);
        }
    }

    @Test
    public void rememberMeSignsInByItselfOnTheNextStart() {
        LoginActivity first = startLogin();
        ((CheckBox) first.findViewById(R.id.rememberCheck)).setChecked(true);
        signIn(first, "demo", "demo123");

        LoginActivity next = startLogin();
        // The second login screen signs in and finishes with no tap.
        waitFor("the automatic sign-in", next::isFinishing);
        assertEquals(RootActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutRememberMeThePasswordIsNotKept() {
        signIn(startLogin(), "demo", "demo123");
        // Without remember-me the password is stored as an empty string, not left absent.
        assertEquals("", preferences().getString("password", null));
    }

    @Test
    public void repeatedWrongPasswordsDemandTheCaptchaThenItsLoginSucceeds() {
        LoginActivity login = startLogin();
        // Three wrong passwords in a row make the server demand the captcha for this user.
        for (int i = 0; i < 3; i++) {
            signIn(login, "multi", "nope");
        }
        assertTrue(server.isCaptchaRequired("multi"));

        LoginActivity fresh = startLogin();
        // On a fresh screen the first try is refused though the password is right. The second
        // signs in and lifts the captcha demand.
        assertNull(signIn(fresh, "multi", "multi123"));
        waitForToast(text(R.string.WRONG_PASSWORD));

        Intent next = signIn(fresh, "multi", "multi123");
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!server.isCaptchaRequired("multi"));
        assertEquals("", preferences().getString("password", null));
    }

    @Test
    public void rootedDeviceGetsTheExitDialog() {
        // Build tags with test-keys make the device count as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        LoginActivity login = startLogin();
        boolean exitDialogShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Other dialogs may be shown too. Any showing AlertDialog with the exit title counts.
            exitDialogShown |= dialog instanceof AlertDialog && dialog.isShowing()
                    && text(R.string.exit_dialog_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        assertTrue(exitDialogShown);
        // The login button has no click listener. The message says why when it has one.
        assertNull(login.findViewById(R.id.btnLogin).hasOnClickListeners() ? "login enabled" : null);
    }

    private static AccountSelectionActivity pickAccount(String password, String... accounts) {
        // Account selection signs in with the password found in preferences.
        preferences().edit().putString("password", password).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountSelectionActivity.class)
                .putStringArrayListExtra("account_info", new ArrayList<>(Arrays.asList(accounts)));
        return Robolectric.buildActivity(AccountSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void oneAccountSignsInAtOnceAndOpensTheMainScreen() {
        AccountSelectionActivity activity = pickAccount("demo123", "uid=demo,customer=ACME,account=Main Fleet");
        waitFor("the account session", activity::isFinishing);
        assertEquals(RootActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // user_type is set to true once an account session is opened.
        assertTrue(preferences().getBoolean("user_type", false));
    }

    @Test
    public void adminAccountsAreSentBackToLogin() {
        // Each user takes the first account the server lists for it, and its password is the name
        // followed by 123.
        for (String user : new String[]{"admin", "heavy"}) {
            ShadowToast.reset();
            String account = server.user(user).getAsJsonArray("accounts").get(0).getAsString();
            AccountSelectionActivity activity = pickAccount(user + "123", account);
            waitFor("the account session", activity::isFinishing);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            waitForToast(text(R.string.ADMIN_LOGIN_DISABLED));
        }
    }
}
