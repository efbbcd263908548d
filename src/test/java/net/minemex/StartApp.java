/*
 * Follows the app from its launcher screen through every activity it starts, building each one
 * from the started intent. A round idles the main looper for 200 ms of Robolectric time and sleeps
 * 100 ms of real time, so work on other threads can post its results back. The run stops after 30
 * rounds in a row with no new activity. It then prints the visible texts of the last screen and of
 * any dialog still showing, and saves each as a PNG.
 */
package net.minemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.minemex.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (not a test): the launcher activity, then each activity the app
 * starts, until the screens settle; prints the screen's texts and saves it as start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the server.port system property and defaults to 8765.
        ApiServer server = ApiServer.start(Integer.getInteger("server.port", 8765));
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // quiet counts rounds without a new activity and is reset to 0 on each start, so at least
        // 30 rounds, about 3 s of real sleep, follow the last screen change.
        for (int quiet = 0; quiet < 30; quiet++) {
            // idleFor advances Robolectric's clock and runs main-thread tasks due in that span;
            // the real sleep gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // The component's class name resolves the activity, and asSubclass throws if it is
                // not an Activity. Building from next keeps its extras, such as the token.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView(), "start.png");
        // Only the latest dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            show(dialog.getWindow().getDecorView(), "start-dialog.png");
        }
        server.stop();
    }

    private static void show(View root, String png) throws Exception {
        print(root);
        // Sizes are clamped to at least 1 because createBitmap rejects zero, which a view that was
        // never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
