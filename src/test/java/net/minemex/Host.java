package net.minemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.minemex.utils.Keys;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: the stand-in server, the main looper, and the activities the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        ApiServer.version = "8.221456";
        ApiServer.maintenance = false;
        server = ApiServer.start(8765);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until done holds; Volley's answers come from the server on other threads. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the activity that from starts and asserts its class. */
    public static Intent started(Activity from, Class<?> type) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts, as Android would, the activity that from starts. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Stores a signed-in user as sign-up does. */
    public static void signIn(String mail) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit()
                .putBoolean(Keys.PREF_SIGNED, true).putString(Keys.PREF_ISMAIL, mail)
                .putString(Keys.PREF_NAME, "Ayşe").putString(Keys.PREF_PHOTO, "http://localhost:8765/img/u.png").commit();
    }

    public static Intent withToken(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("oAuth", ApiServer.token);
    }
}
