/*
 * Drives MainActivity under Robolectric against the local ApiServer from Host, checking that the
 * user info fetched after sign-in fills the drawer header and badge, that tiles and drawer items
 * start the right screens with the oAuth token, and how the discussion popup, the VIP recheck, the
 * other drawer actions and logout behave. Each test seeds the shared preferences, with signIn or
 * direct edits, before building the activity, since the activity reads them during setup. Server
 * answers are awaited with idleUntil. Started activities are read off the shadow with started or
 * opens, which consume the next started intent in order.
 */
package net.minemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import net.minemex.activities.*;
import net.minemex.utils.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static net.minemex.SplashTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends Host {

    /**
     * The same preferences file that signIn writes; the tests read USER_TYPE, PREF_SIGNED and the
     * VIP keys from it to see what the activity stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh MainActivity through create, start and resume, with the server token as the
     * oAuth extra; it does not wait for any network answer.
     */
    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, withToken(MainActivity.class)).setup().get();
    }

    /**
     * Signs the mail in, then waits until the user-info answer has been handled: either USER_TYPE
     * is stored or the activity finishes itself, as it does for the banned and unknown users. A
     * USER_TYPE left from an earlier call in the same test would end the wait at once, which is
     * why badgeFollowsUserType clears the prefs first.
     */
    private static MainActivity home(String mail) {
        signIn(mail);
        MainActivity m = home();
        idleUntil(() -> prefs().contains(Keys.USER_TYPE) || m.isFinishing());
        return m;
    }

    /**
     * Consumes the next started intent and asserts its target class; when token is true it also
     * checks that the oAuth extra was passed on from the home screen.
     */
    private static void opens(MainActivity m, Class<?> type, boolean token) {
        Intent i = started(m, type);
        if (token) assertEquals(ApiServer.token, i.getStringExtra("oAuth"));
    }

    /**
     * Runs a drawer menu item straight through the menu, as a tap would, without opening the
     * drawer.
     */
    private static void nav(MainActivity m, int id) {
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Reads the text of the custom toast layout, because the app shows its messages through the
     * custom_toasts_text view.
     */
    private static String toast() {
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toasts_text)).getText());
    }

    /**
     * The user-type badge image in the first header view of the drawer.
     */
    private static ImageView badge(MainActivity m) {
        return ((NavigationView) m.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvh_type);
    }

    /**
     * The default user is stored with type normal and a photo URL that replaces the one signIn
     * wrote, and shows no badge; tile main_2 opens FortuneActivity with the token.
     */
    @Test
    public void headerComesFromUserInfoAndTilesOpenWithToken() {
        MainActivity m = home("ayse@ornek.com");
        assertEquals("normal", prefs().getString(Keys.USER_TYPE, ""));
        assertEquals("http://localhost:8765/img/u1.png", prefs().getString(Keys.PREF_PHOTO, ""));
        assertEquals(View.GONE, badge(m).getVisibility());
        m.findViewById(R.id.main_2).performClick();
        opens(m, FortuneActivity.class, true);

        // Builds a second home after the first one stored the user info, and checks the full name
        // and mail in its header.
        View header = ((NavigationView) home().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ayşe Yılmaz", ((TextView) header.findViewById(R.id.tvh_name)).getText().toString());
        assertEquals("ayse@ornek.com", ((TextView) header.findViewById(R.id.tvh_mail)).getText().toString());
    }

    @Test
    public void everyTileAndDrawerSectionOpens() {
        signIn("ayse@ornek.com");
        MainActivity m = home();
        // Parallel arrays: tile i must open screens[i]. Each started intent is consumed before the
        // next click, so opens reads the intent for this tile.
        int[] tiles = {R.id.main_3, R.id.main_4, R.id.main_5, R.id.main_6, R.id.main_7};
        Class<?>[] screens = {RecipeActivity.class, QuestionsActivity.class, HoroscopesActivity.class, VideosActivity.class, ArticlesActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            m.findViewById(tiles[i]).performClick();
            opens(m, screens[i], true);
        }
        // Four drawer sections must open the same screens as their tiles, also with the token.
        nav(m, R.id.nav_fortune);
        opens(m, FortuneActivity.class, true);
        nav(m, R.id.nav_recipe);
        opens(m, RecipeActivity.class, true);
        nav(m, R.id.nav_question);
        opens(m, QuestionsActivity.class, true);
        nav(m, R.id.nav_horoscope);
        opens(m, HoroscopesActivity.class, true);
    }

    @Test
    public void badgeFollowsUserType() {
        // Parallel arrays pairing each user's mail with the badge drawable expected for that
        // user's type.
        String[] mails = {"zeynep@ornek.com", "elif@ornek.com", "merve@ornek.com", "derya@ornek.com"};
        int[] icons = {R.drawable.ic_user_approved, R.drawable.ic_user_vip, R.drawable.ic_user_editor, R.drawable.ic_user_admin};
        for (int i = 0; i < mails.length; i++) {
            // Clearing first removes the USER_TYPE from the previous round, so the wait in home
            // covers this user's answer.
            prefs().edit().clear().commit();
            ImageView b = badge(home(mails[i]));
            assertEquals(View.VISIBLE, b.getVisibility());
            // getCreatedFromResId tells which drawable resource the badge was set from; the mail
            // is passed as the failure message.
            assertEquals(mails[i], icons[i], shadowOf(b.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void bannedUserIsWarnedAndUnknownUserLoggedOut() {
        MainActivity m = home("fatma@ornek.com");
        // For a banned user the activity starts WarningActivity with type banned and closes
        // itself.
        assertEquals("banned", started(m, WarningActivity.class).getStringExtra("type"));
        assertTrue(m.isFinishing());

        // An unknown mail signs the user out: splash starts, PREF_SIGNED goes false and a
        // login-again toast is shown.
        m = home("yok@ornek.com");
        started(m, SplashActivity.class);
        assertTrue(m.isFinishing());
        assertFalse(prefs().getBoolean(Keys.PREF_SIGNED, false));
        assertEquals(m.getString(R.string.user_login_again), toast());
    }

    /**
     * Waits until the discussion toolbar button has a click listener, then returns the latest
     * dialog. That dialog can be an older one when no new popup was shown.
     */
    private static Dialog popup(MainActivity m) {
        idleUntil(() -> m.findViewById(R.id.toolbar_discussion).hasOnClickListeners());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The popup shows on each new home after a cancel, but no longer after the don't-show button.
     * Even then the toolbar button opens the dialog again, and join starts DiscussionsActivity
     * with dataID 1 and the token.
     */
    @Test
    public void discussionPopsUpUntilJoinedOrDismissed() {
        signIn("ayse@ornek.com");
        Dialog d = popup(home());
        assertTrue(d.isShowing());
        find(d, "Evden çalışan anneler");
        find(d, "2 kişi katıldı");
        d.cancel();

        d = popup(home());
        assertTrue(d.isShowing());
        find(d, d.getContext().getString(R.string.dis_dont_show)).performClick();
        assertFalse(d.isShowing());

        MainActivity m = home();
        // assertSame proves that this home created no new dialog after don't-show was chosen.
        assertSame(d, popup(m));
        m.findViewById(R.id.toolbar_discussion).performClick();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dis_join).performClick();
        Intent i = started(m, DiscussionsActivity.class);
        assertEquals("1", i.getStringExtra("dataID"));
        assertEquals(ApiServer.token, i.getStringExtra("oAuth"));
    }

    @Test
    public void vipRecheckClearsFlagOnlyWhenServerRefusesToken() {
        // Seeds VIP state with a token that the first half shows is accepted, since PREF_ISVIP
        // stays true.
        prefs().edit().putBoolean(Keys.PREF_ISVIP, true).putString(Keys.PREF_TOKEN, "vip-elif-2019").putBoolean("dis_id_1", true).commit();
        MainActivity m = home("elif@ornek.com");
        popup(m);
        assertTrue(prefs().getBoolean(Keys.PREF_ISVIP, false));

        // With a token the server refuses, both VIP keys are removed and an expired dialog offers
        // VIPActivity.
        prefs().edit().putString(Keys.PREF_TOKEN, "vip-eski").commit();
        m = home();
        idleUntil(() -> !prefs().contains(Keys.PREF_ISVIP));
        assertFalse(prefs().contains(Keys.PREF_TOKEN));
        Dialog d = ShadowDialog.getLatestDialog();
        find(d, m.getString(R.string.vip_expired));
        find(d, m.getString(R.string.vip_buy_again)).performClick();
        opens(m, VIPActivity.class, true);
    }

    @Test
    public void drawerActionsAndVip() {
        signIn("ayse@ornek.com");
        prefs().edit().putBoolean("dis_id_1", true).putString(Keys.PREF_POLICY_TEXT, "Gizlilik metni").putString(Keys.PREF_POLICY_UPDATE, "Son güncelleme: 01.06.2019").commit();
        // Share sends ACTION_SEND text ending in the app id, rate opens the store details, and
        // contact targets a fixed app package and shows a toast. Privacy shows the stored policy
        // text and update line with the accept button hidden, and decline closes it.
        MainActivity m = home();
        nav(m, R.id.nav_share);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=net.minemex"));
        nav(m, R.id.nav_rate);
        assertEquals("market://details?id=net.minemex", shadowOf(m).getNextStartedActivity().getDataString());
        nav(m, R.id.nav_contact);
        assertEquals("com.instagram.android", shadowOf(m).getNextStartedActivity().getPackage());
        assertEquals(m.getString(R.string.contact_via_insta), toast());
        nav(m, R.id.nav_privacy);
        Dialog d = ShadowDialog.getLatestDialog();
        find(d, "Gizlilik metni");
        find(d, "Son güncelleme: 01.06.2019");
        assertEquals(View.GONE, d.findViewById(R.id.bt_accept).getVisibility());
        d.findViewById(R.id.bt_decline).performClick();
        assertFalse(d.isShowing());
        nav(m, R.id.nav_vip);
        // For a user without VIP, the VIP item opens VIPActivity and closes home.
        opens(m, VIPActivity.class, true);
        assertTrue(m.isFinishing());

        m = home("elif@ornek.com");
        // Waits for the stored type to become vip before the tap; the test then expects the
        // vip_exist toast and no started activity.
        idleUntil(() -> prefs().getString(Keys.USER_TYPE, "").equals("vip"));
        nav(m, R.id.nav_vip);
        assertEquals(m.getString(R.string.vip_exist), toast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /**
     * Runs logout twice, once with no Facebook login and once after a login result is fed through
     * the registered CallbackManager. Each round expects splash with the token, PREF_SIGNED false,
     * a finishing activity and no current access token.
     */
    @Test
    public void logoutSignsOutGoogleOrFacebookAndRestarts() {
        CallbackManager cm = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(cm, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult r) {}
            public void onCancel() {}
            public void onError(FacebookException e) {}
        });
        for (int i = 0; i < 2; i++) {
            // Each round starts with no access token, so only round 1 replays a login result
            // before signing in.
            AccessToken.setCurrentAccessToken(null);
            if (i == 1) cm.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("email", "ayse@ornek.com"));
            signIn("ayse@ornek.com");
            MainActivity m = home();
            nav(m, R.id.nav_logout);
            find(ShadowDialog.getLatestDialog(), m.getString(R.string.logout_okey)).performClick();
            opens(m, SplashActivity.class, true);
            assertFalse(prefs().getBoolean(Keys.PREF_SIGNED, false));
            assertTrue(m.isFinishing());
            assertNull(AccessToken.getCurrentAccessToken());
        }
    }
}
