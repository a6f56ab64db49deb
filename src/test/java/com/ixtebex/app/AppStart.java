/*
 * Opens the launcher screen under Robolectric against the local API server, waits until the home
 * list holds posts, then draws the whole window into target/start.png and prints every shown text.
 * The server start comes first so the URLs, device id and empty database are in place before the
 * activity is built. The Firebase token refresh runs next, so the home screen starts with that
 * step already done.
 */
package com.ixtebex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.app.activities.HomeActivity;
import com.ixtebex.app.services.firebase.MyFireBaseInstanceIDService;
import com.ixtebex.server.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric as the phone, the local API server as the hosts. Run it with
 * mvn -q test -Dtest=AppStart
 * It opens the launcher activity as a phone does on first start, writes target/start.png and
 * prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // startServer must run before buildActivity: it points the Constants URLs at the local
        // server and empties the database, so the first requests and cache reads see a new
        // install.
        LocalApiServer server = AppHost.startServer();
        System.out.println("local API server: " + server.serverUrl());
        // Firebase's first token refresh, which a phone runs once after install.
        Robolectric.buildService(MyFireBaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

        // setup() runs create, start, resume and the first layout in one call.
        final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // idleFor moves the main looper's clock three seconds ahead, so delayed posts such as the
        // splash hand-over run now.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A count above two is taken to mean the posts have arrived; waitUntil keeps idling the
        // main looper so results from background tasks are delivered.
        AppHost.waitUntil(() -> {
            ListView list = (ListView) home.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
        });
        // Real time for background work such as image loads to finish; the idle after it delivers
        // their results before the drawing.
        Thread.sleep(1500);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the w360dp-h640dp-xhdpi qualifiers
        // and xhdpi's factor of two this is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw produce real pixels.
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printTexts(screen);
        server.stop();
    }

    /**
     * Depth-first walk in child order; isShown is false for a view that is hidden or has a hidden
     * ancestor, so the whole subtree under a hidden view is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
