/*
 * Drives sign-up end to end under Robolectric against the local ApiServer. The splash screen leads
 * to the home screen, which opens SignupActivity. There the policy dialog must be accepted before
 * the Google or Facebook button is answered with a faked sign-in result. Tests read the app's
 * preferences file to check what sign-up stored, and the Facebook login is logged out after each
 * test so it cannot carry into the next.
 */
package net.minemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import net.minemex.activities.MainActivity;
import net.minemex.activities.SignupActivity;
import net.minemex.activities.SplashActivity;
import net.minemex.activities.WarningActivity;
import net.minemex.utils.Keys;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends Host {

    @After
    public void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Reads the same preferences file the app writes, through the application context, so it works
     * no matter which activity is current.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
    }

    /** Answers the sign-in screen that the button starts, as Google's or Facebook's host would. */
    private static void signInWith(SignupActivity signup, int button, String mail, String name) {
        // Pending start records are cleared first so the request read below is the one this click
        // caused.
        shadowOf(signup).clearNextStartedActivities();
        signup.findViewById(button).performClick();
        // The button must start its sign-in screen for a result; the test takes that request
        // intent to answer it.
        Intent request = shadowOf(signup).getNextStartedActivityForResult().intent;
        shadowOf(signup).clearNextStartedActivities();
        // Answers with success and the extras the app reads: email, name and a photo_url served by
        // the local server.
        shadowOf(signup).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("email", mail).putExtra("name", name).putExtra("photo_url", "http://localhost:8765/img/p.png"));
    }

    /**
     * Reads a text from header view 0 of the navigation drawer, where the home screen shows the
     * signed-in user.
     */
    private static String header(MainActivity home, int id) {
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    @Test
    public void freshStartSignsUpWithGoogleAndOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity first = next(splash, MainActivity.class);
        SignupActivity signup = next(first, SignupActivity.class);
        // Home hands the server's token on to sign-up in the oAuth extra.
        assertEquals(ApiServer.token, signup.getIntent().getStringExtra("oAuth"));

        // Sign-up opens with a consent dialog showing the policy text stored during the splash
        // step, and its accept button must be visible.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(prefs().getString(Keys.PREF_POLICY_TEXT, null), ((TextView) consent.findViewById(R.id.dialog_policy_text)).getText().toString());
        assertEquals(View.VISIBLE, consent.findViewById(R.id.bt_accept).getVisibility());
        consent.findViewById(R.id.bt_accept).performClick();

        signInWith(signup, R.id.signup_google, "yeni@ornek.com", "Yeni Kullanıcı");
        MainActivity home = next(signup, MainActivity.class);
        assertEquals(ApiServer.token, home.getIntent().getStringExtra("oAuth"));
        // A completed sign-in sets PREF_SIGNED, and the drawer header shows the name and address
        // from the result.
        assertTrue(prefs().getBoolean(Keys.PREF_SIGNED, false));
        assertEquals("Yeni Kullanıcı", header(home, R.id.tvh_name));
        assertEquals("yeni@ornek.com", header(home, R.id.tvh_mail));
        // The server now knows the user: the home screen's UserInfo stores its type.
        idleUntil(() -> "normal".equals(prefs().getString(Keys.USER_TYPE, null)));
    }

    @Test
    public void facebookSignInRegistersAndBannedUserIsWarned() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, withToken(SignupActivity.class)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_accept).performClick();
        signInWith(signup, R.id.signup_facebook, "fb@ornek.com", "Fb Kullanıcı");
        next(signup, MainActivity.class);
        // A Facebook sign-in stores the returned address under PREF_ISMAIL.
        assertEquals("fb@ornek.com", prefs().getString(Keys.PREF_ISMAIL, null));

        // Clearing preferences starts the second sign-in from an empty state. For this address the
        // test expects WarningActivity with type banned, and PREF_SIGNED must stay unset.
        prefs().edit().clear().commit();
        SignupActivity banned = Robolectric.buildActivity(SignupActivity.class, withToken(SignupActivity.class)).setup().get();
        signInWith(banned, R.id.signup_google, "fatma@ornek.com", "Fatma");
        assertEquals("banned", next(banned, WarningActivity.class).getIntent().getStringExtra("type"));
        assertTrue(!prefs().getBoolean(Keys.PREF_SIGNED, false));
    }

    @Test
    public void declineClosesTheScreen() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, withToken(SignupActivity.class)).setup().get();
        // Declining the policy finishes sign-up.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_decline).performClick();
        assertTrue(signup.isFinishing());
    }
}
