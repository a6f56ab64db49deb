package com.ixtebex.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Constants;
import com.ixtebex.server.LocalApiServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone and the host give the app in the tests and the start: the local API server in
 * place of the real hosts, a device id, an empty database, and a main looper that runs while
 * AsyncTasks finish.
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
        emptyDatabase();
        return server;
    }

    /**
     * The database of a new install. The app keeps one helper a process and the tests share one
     * process, so each test starts by emptying every table.
     */
    public static DBHelper emptyDatabase() {
        DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null);
        while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
        tables.close();
        return helper;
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
