package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.opet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start: the stand-in fleet server on this machine, then the app through its
 * Application and its launcher activity. Leaves a screenshot of the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartProgram extends FleetAppTest {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Run pending main-thread work so the form is laid out before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        EditText user = activity.findViewById(R.id.txtEmail);
        EditText password = activity.findViewById(R.id.txtPassword);
        CheckBox remember = activity.findViewById(R.id.rememberCheck);
        Button login = activity.findViewById(R.id.btnLogin);
        for (View view : new View[]{user, password, remember, login}) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }

        View root = activity.getWindow().getDecorView();
        // The qualifiers above give 411x891 dp at xxhdpi (3x), so the bitmap is 1233x2673 pixels.
        // NATIVE graphics mode is what lets draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/screenshots/login.png");
        // mkdirs returns false when the folder already exists, so its result is not checked.
        shot.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Fleet server stand-in at " + server.url() + "; sign in as demo / demo123. Screenshot: " + shot.getAbsolutePath());
    }
}
