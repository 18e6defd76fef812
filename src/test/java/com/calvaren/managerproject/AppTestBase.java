package com.calvaren.managerproject;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calvaren.managerproject.framwork.factory.FragmentFactory;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh backend stand-in on a free 127.0.0.1 port, with url.txt pointed at it as
 * the server-address dialog would, and no logged-in user. Screens started with start() are
 * destroyed afterwards, so the static EventBus keeps no subscriber of an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        FileUtils.writeFile(server.url(), new File(FileUtils.getCacheDir(), "url.txt").getAbsolutePath(), false);
        UserManager.getInstance().clearToken();
        // As in a new process, FragmentFactory keeps no station tab of an earlier test.
        Field tabs = FragmentFactory.class.getDeclaredField("mFragments");
        tabs.setAccessible(true);
        ((Map<?, ?>) tabs.get(null)).clear();
        // Target SDK 22: install grants every permission the manifest asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopAll() {
        closeAll();
        server.stop();
    }

    /** Destroys the screens started so far, as leaving the app does. */
    protected void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the screen itself
            }
        }
        started.clear();
    }

    /** Logs the seeded account in on the server and stores its token as a real login does. */
    protected void login() {
        BackendServer.Account account = server.accounts.get(0);
        server.tokens.put("test-token", account.id);
        UserManager.getInstance().saveToken(account.id, "test-token");
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the app last asked to start, with the Intent it built. */
    protected Activity startNext() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, next);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time and the main looper's clock pass together, for delays and background work. */
    protected void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            pass(20);
        }
        assertTrue("condition not reached", condition.call());
    }
}
