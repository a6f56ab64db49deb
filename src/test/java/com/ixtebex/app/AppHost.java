package com.ixtebex.app;

import android.os.Looper;
import android.provider.Settings;

import com.ixtebex.app.global.Constants;
import com.ixtebex.server.LocalApiServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone and the host give the app in the tests and the start: the local API server in
 * place of the real hosts, a device id, and a main looper that runs while AsyncTasks finish.
 */
public final class AppHost {

    private AppHost() {
    }

    public static LocalApiServer startServer() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        Constants.SERVER_URL = server.serverUrl();
        Constants.CATEGORIES_URL = server.categoriesUrl();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
