package com.allenia.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.allenia.mobile.modules.login.LoginActivity;
import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.allenia.opet.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import fleetserver.FleetServer;

/**
 * Runs the app against the stand-in fleet server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetAppTest {

    /**
     * Shared by all tests of a class. Tests that change server.data put it back in a finally
     * block, because the next test reads the same data.
     */
    protected static FleetServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FleetServer.start();
        server.pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test gets a new Application, whose start initializes WorkManager; the library keeps its
     * instance in static fields, which outlive the test.
     */
    @After
    public void forgetWorkManager() throws Exception {
        // Both fields must be cleared. Reflection throws NoSuchFieldException if the library
        // renames either one, and then every test fails in teardown.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Each test has its own files folder; FileProvider keeps the roots it first read in a static cache. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The cast assumes the cache is a Map. Clearing it means the next test's FileProvider
        // reads its roots again from its own files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Lets the answers still on their way reach this test's main looper, so that they do not
     * land in the next test, whose start makes a new VUser.
     */
    @After
    public void drainAnswers() throws InterruptedException {
        // Ends after five rounds in a row, at least 100 ms, in which server.busy() is false. Any
        // busy round sets the count back to zero.
        for (int quiet = 0; quiet < 5; quiet = server.busy() ? 0 : quiet + 1) {
            Thread.sleep(20);
            // Answers that reach the main looper now are handled by this test's VUser, not the
            // next one's.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock limit of 15 s. The condition is checked after every idle, so one that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, so each later sleep throws at once. The loop then
                // spins without pausing until the condition holds or time runs out.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits for a toast with this text, shown since the last ShadowToast.reset(); a late answer of
     * another screen may show its own toast before or after it.
     */
    protected static void waitForToast(String text) {
        // Checks every toast since the reset, not only the latest.
        waitFor("the toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    protected static LoginActivity startLogin() {
        // setup() runs create, start and resume. The idle then runs what those steps posted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Types the credentials, taps the login button and returns the activity it starts, if any. */
    protected static Intent signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.txtEmail)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // Reset before the click, so the wait below sees only toasts shown after it.
        ShadowToast.reset();
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        // The login's own answers; a late answer of another screen may show a toast of its own.
        String[] answers = {login.getString(R.string.WRONG_PASSWORD), login.getString(R.string.NO_CONNECTION),
                login.getString(R.string.SERVER_SIDE_ERROR_TRY_AGAIN)};
        // Either the activity finishing or one of these toasts ends the wait, whichever comes
        // first.
        waitFor("the sign-in answer", () -> login.isFinishing() || Arrays.stream(answers).anyMatch(ShadowToast::showedToast));
        // Null when the login started no activity, for example after one of the toasts above.
        return shadowOf(login).getNextStartedActivity();
    }
}
