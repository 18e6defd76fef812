/*
 * Drives one cold start of the app in Robolectric against a local backend and reports where it
 * ends up. The test method prepares url.txt and permissions, launches the launcher intent through
 * the start helper, then repeatedly sleeps and advances the main looper until the app records a
 * next activity start, which is launched the same way. collectTexts gathers the final screen's
 * visible text, and the decor view is drawn into a PNG.
 */
package com.calvaren.managerproject;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaren.managerproject.framwork.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (Robolectric stands in for the phone) and no more. It starts the
 * backend stand-in, points url.txt at it as the server-address dialog would, grants the manifest's
 * permissions as install does under target 22, launches the launcher activity, lets the splash run,
 * then prints the screen reached with its visible texts and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 leaves the choice of a free port to the backend; url() carries the port chosen.
        BackendServer server = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Written before any activity is built, so the address is in place from the first screen
        // on.
        FileUtils.writeFile(server.url(), new File(FileUtils.getCacheDir(), "url.txt").getAbsolutePath(), false);
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        Intent next = null;
        // Up to 100 rounds of 100 ms, about ten seconds: the real sleep lets background threads
        // progress, and idleFor moves the main looper's clock so delayed posts run.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        // Without a recorded start, the launcher screen itself is reported.
        if (next != null) {
            screen = start(next);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ":" + texts);

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Relative to the working directory; FileOutputStream does not create target/, so it must
        // already exist.
        File out = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out);
        server.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the lifecycle callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
