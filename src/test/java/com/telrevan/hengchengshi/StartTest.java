/*
 * Checks where LauncherActivity sends the user. setUp resets the backend and grants storage, and
 * startAndWait builds the launcher and waits for the next screen it starts. NATIVE graphics mode
 * lets the login screen be drawn into a real bitmap, which is written to target/start-screen.png.
 * The denial test runs the permission path once for each of the settings dialog's buttons.
 */
package com.telrevan.hengchengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telrevan.hengchengshi.activity.HomeActivity;
import com.telrevan.hengchengshi.activity.LauncherActivity;
import com.telrevan.hengchengshi.activity.LoginActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: LauncherActivity, after its permission request, goes on to login or home. Also the README's run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private ShadowApplication app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Granting storage up front lets the launcher move on without a request; the denial test
        // takes it back.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent startAndWait() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // peek leaves the intent in the queue, so the next line can still take it.
        assertTrue(TestSupport.waitFor(() -> app.peekNextStartedActivity() != null));
        return app.getNextStartedActivity();
    }

    @Test
    public void withoutSavedLoginTheStartLandsOnLogin() throws Exception {
        Intent next = startAndWait();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = login.getWindow().getDecorView().getRootView();
        // The decor view is measured and laid out at exactly 480 by 800 so that drawing fills the
        // bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working folder.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void aPermanentDenialGoesOnToLoginAfterTheSettingsDialog() {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Denied again on each round, because the settings round trip of the first round must
            // not carry over.
            app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
            // no rationale is due, so the permission screen asks at once; the answer is a lasting no
            Robolectric.buildActivity(PermissionActivity.class, app.getNextStartedActivity()).setup();
            // The user's answer is supplied by calling onRequestPermissionsResult by hand with
            // DENIED for the storage permission and request code 1.
            Robolectric.buildActivity(PermissionActivity.class, app.getNextStartedActivity()).setup().get().onRequestPermissionsResult(
                    1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            app.clearNextStartedActivities(); // the system's permission prompt
            // Either button of the settings dialog must end on login.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // The click's follow-up work is posted to the main looper, so it is run here.
            shadowOf(Looper.getMainLooper()).idle();
            if (button == DialogInterface.BUTTON_POSITIVE) { // to the app's settings and back
                // Coming back from the app's settings with RESULT_CANCELED, as the user would.
                shadowOf(launcher.get()).receiveResult(app.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            }
            assertTrue(TestSupport.waitFor(() -> app.peekNextStartedActivity() != null));
            assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            // The launcher is destroyed so the next round starts from a fresh one.
            launcher.destroy();
        }
    }

    @Test
    public void aSavedLoginLandsOnHome() {
        // A saved login makes the launcher skip the login screen.
        TestSupport.loginAs("13800000001");
        Intent next = startAndWait();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
