/*
 * Robolectric tests of the launch screen. Each one starts the screen, moves the paused main
 * looper's clock forward in steps, and then checks four things: the logo frames, the hand-off to
 * the main screen, the back key and the permission result. When every entry in PERMISSIONS is
 * granted first, the screen makes no permission request and opens the main screen at 4 s. When
 * nothing is granted, it asks with request code 100 and closes once an answer contains a denial.
 * Posted delays run only when a test idles the looper, so each timing check is exact.
 */
package com.velrotia.musicrapbeatmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NITYASWARUP_SplashActivityTest {

    /**
     * Granted up front in the tests that must not see a permission request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    /** Starts the activity that the manifest names as the launcher. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the launcher entry from the merged manifest, so the test follows whichever
        // activity is declared as launcher instead of naming the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when no launcher is declared, and this line then
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so whatever
        // onCreate posts is queued before the test advances time.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherOpensMainScreenAfterFourSeconds() throws Exception {
        // Granting before launch means the activity already holds the permissions when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity splash = launch();
        ShadowActivity shadow = shadowOf(splash);
        assertNull(shadow.getLastRequestedPermission());

        ImageView logo = splash.findViewById(R.id.txtlogo);
        // After 1 s the logo must show p1, and after 2 s in total it must show p2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.p1, shadowOf(logo.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.p2, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // At 3.9 s in total nothing has started; 100 ms more reaches 4 s, where the main screen
        // starts. Together the two checks pin the hand-off to the window (3.9 s, 4 s].
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadow.getNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(NITYASWARUP_MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());
        System.out.println("Started from the manifest's launcher: " + splash.getClass().getSimpleName()
                + "; after 4 s it opened " + next.getComponent().getShortClassName());
    }

    @Test
    public void backInTheFirstSecondsLeavesNoFramesOrMainScreenBehind() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<NITYASWARUP_SplashActivity> c = Robolectric.buildActivity(NITYASWARUP_SplashActivity.class).setup();
        // One second in, the first frame is set; back then finishes the activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // Destroying before the 4 s mark must drop what the splash posted. The 5 s idled next
        // therefore start nothing and leave the logo on p1, the frame it showed at 1 s.
        c.pause().stop().destroy();

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        ImageView logo = c.get().findViewById(R.id.txtlogo);
        assertEquals(R.drawable.p1, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deniedPermissionClosesSplash() throws Exception {
        // Nothing is granted here, so the splash requests permissions with code 100.
        Activity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);

        // A new int array is all zeros, which equals PERMISSION_GRANTED, so the first callback
        // reports everything granted and the splash stays open.
        int[] granted = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        assertFalse(splash.isFinishing());
        // Denying the single entry at index 2 is enough to make the splash finish.
        granted[2] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        assertTrue(splash.isFinishing());
    }
}
