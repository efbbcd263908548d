/*
 * Tests the fortune screen end to end against the local API server on port 8765, and holds helpers
 * that other test classes reuse. open() signs in, optionally grants storage permission, builds the
 * activity and waits for user info; pick() and photo() open the send fragment and feed gallery
 * results through the shadow activity. api() and get() read the server directly to confirm what it
 * stored, faulty() swaps it for a fixed response, and leaveBeforeAnswer() destroys an activity
 * mid-request and waits for its queue to drain.
 */
package net.minemex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestEvent;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.sun.net.httpserver.HttpServer;

import net.minemex.activities.FortuneActivity;
import net.minemex.activities.WarningActivity;
import net.minemex.fragments.FragmentFortuneSend;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import server.ApiServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FortuneTest extends Host {

    static byte[] get(String path) {
        // Reads the whole body at a server path; any failure is rethrown unchecked so lambdas and
        // tests need no throws clause.
        try (InputStream in = new URL("http://localhost:8765/" + path).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String api(String q) {
        return new String(get("api/" + q), UTF_8);
    }

    /** Stops the stand-in server and answers every request on its port with body, as a faulty server would. */
    static HttpServer faulty(ApiServer real, String body) throws IOException {
        // The real server must stop first to free port 8765 before the replacement binds it.
        real.stop();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        s.createContext("/", x -> {
            byte[] b = body.getBytes(UTF_8);
            // A 200 status with the exact body length makes the app see a successful response
            // carrying whatever body the test chose.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    static String toast() {
        // Returns "" when no toast has been shown, so wait conditions using equals or startsWith
        // don't throw. Toasts use a custom layout, so the text comes from its text view.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toasts_text)).getText().toString();
    }

    static View find(View v, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly; the loop
        // stops at the first match and the method returns null when nothing matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        View f = null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            f = find(((ViewGroup) v).getChildAt(i), text);
        return f;
    }

    static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while it is showing.
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static FortuneActivity open(String mail, boolean permitted) {
        signIn(mail);
        // Permission is granted on the shadow application before the activity is built, so
        // creating the activity already sees it.
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FortuneActivity f = Robolectric.buildActivity(FortuneActivity.class, withToken(FortuneActivity.class)).setup().get();
        // A non-null user_name shows that the user info arrived, and a hidden progress dialog
        // shows that loading has ended.
        idleUntil(() -> f.user_name != null && !AppWidgets.progressDialog.isShowing());
        return f;
    }

    static int rows(FortuneActivity f) {
        GridView grid = f.findViewById(R.id.user_fortunes_listview);
        // Returns −1 when there is no grid or adapter yet, so rows(f) == 0 means the list loaded
        // empty.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** Opens the send fragment with the given button and picks a photo as the gallery would. */
    static FragmentFortuneSend pick(FortuneActivity f, int button) {
        f.findViewById(button).performClick();
        // The fragment is added asynchronously, so this waits until fortune_frame holds it.
        idleUntil(() -> f.getFragmentManager().findFragmentById(R.id.fortune_frame) != null);
        FragmentFortuneSend s = (FragmentFortuneSend) f.getFragmentManager().findFragmentById(R.id.fortune_frame);
        photo(f, s.fortune_choose_1);
        return s;
    }

    static void photo(FortuneActivity f, ImageView slot) {
        slot.performClick();
        // Clicking a slot starts a chooser for a result; its intent is captured so it can be
        // answered.
        Intent chooser = shadowOf(f).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers image bytes fetched from the server's img/f.png under a content URI, then
        // delivers RESULT_OK with that URI as data, as a gallery pick would.
        shadowOf(f.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(get("img/f.png")));
        shadowOf(f).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        // The slot's tag changing to "choosed" marks it as filled.
        assertEquals("choosed", slot.getTag());
    }

    /** Runs open, then closes the activity as leaving it does before the server answers, and lets every request answer. */
    static void leaveBeforeAnswer(Activity a, Runnable open) {
        // A one-element array lets the listener lambda change the counter: +1 when a request is
        // queued and −1 when one finishes.
        int[] busy = {0};
        AppWidgets.getRequestQueue(a).addRequestEventListener((r, e) ->
                busy[0] += e == RequestEvent.REQUEST_QUEUED ? 1 : e == RequestEvent.REQUEST_FINISHED ? -1 : 0);
        open.run();
        // Pending fragment transactions run before teardown, so anything open() started is in
        // place when the activity goes away.
        a.getFragmentManager().executePendingTransactions();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller")).pause().stop().destroy();
        // Waits until every request queued after the listener was added has finished, so late
        // callbacks hit the destroyed activity within this test.
        idleUntil(() -> busy[0] == 0);
    }

    @Test
    public void sendsACoffeeFortuneThatSpendsCreditsAndIsListed() {
        FortuneActivity f = open("ayse@ornek.com", true);
        // This user starts with 30 credits in the server's data.
        assertEquals("30", text(f, R.id.toolbar_fortune_coins));
        assertEquals("Hoş geldin, Ayşe Yılmaz", text(f, R.id.fortune_welcome));
        assertEquals(View.VISIBLE, f.findViewById(R.id.fortune_buttons_content).getVisibility());

        FragmentFortuneSend s = pick(f, R.id.fortune_menu_send);
        assertEquals(f.getString(R.string.fortune_send_title_fortune), ((TextView) s.getView().findViewById(R.id.fortune_send_title)).getText().toString());
        photo(f, s.fortune_choose_2);
        photo(f, s.fortune_choose_3);
        s.getView().findViewById(R.id.fortune_btn_send).performClick();
        // Three photos are sent, and the credits fall from 30 to 20, matching the fortune price of
        // 10 that ApiServer.fortunePrice holds by default.
        idleUntil(() -> toast().startsWith("Falınız alındı (3 fotoğraf)") && text(f, R.id.toolbar_fortune_coins).equals("20"));
        assertTrue(api("UserInfo?user_email=ayse@ornek.com").contains("\"credi_count\":20"));
        // The server confirms the new balance of 20 and a stored fortune with id 3.
        assertTrue(api("Fortunes?email=ayse@ornek.com").contains("\"fortune_id\":\"3\""));

        ((BottomNavigationView) f.findViewById(R.id.fortune_navigation)).setSelectedItemId(R.id.nav_fortune_recent);
        // The list now holds three fortunes: the two already present plus the new one.
        idleUntil(() -> rows(f) == 3);
    }

    @Test
    public void listShowsStatusAndOpensAnsweredOrWaitingFortunes() {
        FortuneActivity f = open("ayse@ornek.com", true);
        ((BottomNavigationView) f.findViewById(R.id.fortune_navigation)).setSelectedItemId(R.id.nav_fortune_recent);
        assertEquals(f.getString(R.string.fortune_title_fortunes), text(f, R.id.toolbar_fortune_title));
        idleUntil(() -> rows(f) == 2);
        GridView grid = f.findViewById(R.id.user_fortunes_listview);
        // In the server's data, row 0 is an answered fortune and row 1 is a waiting one.
        View answered = grid.getAdapter().getView(0, null, grid), waiting = grid.getAdapter().getView(1, null, grid);
        assertTrue(shows(answered, f.getString(R.string.fortune_status_success)));
        assertTrue(shows(waiting, f.getString(R.string.fortune_status_waiting)));
        // An answered fortune opens a dialog with its reading, while a waiting one only toasts its
        // status.
        answered.performClick();
        assertEquals("Fincanında bir yol var; yakında güzel bir haber alacaksın.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fortune_list_content)).getText().toString());
        waiting.performClick();
        assertEquals(f.getString(R.string.fortune_status_waiting), toast());

        // Back from the list hides fortune_frame and reloads user info, shown by the progress
        // dialog closing, without finishing the activity.
        f.findViewById(R.id.toolbar_fortune_back).performClick();
        assertEquals(View.GONE, f.findViewById(R.id.fortune_frame).getVisibility());
        idleUntil(() -> !AppWidgets.progressDialog.isShowing());
        assertFalse(f.isFinishing());

        // A user with no fortunes gets zero rows and the nothing view.
        FortuneActivity empty = open("selin@ornek.com", true);
        ((BottomNavigationView) empty.findViewById(R.id.fortune_navigation)).setSelectedItemId(R.id.nav_fortune_recent);
        idleUntil(() -> rows(empty) == 0 && empty.findViewById(R.id.user_fortunes_nothing).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMailWithAPlusGetsItsOwnFortunes() {
        // %2B and %40 encode "+" and "@", so the server registers a mail with a literal plus.
        api("UserRegister?user_email=ayse%2Bfal%40ornek.com");
        // The price is set to 0 so the fortune is added without credits; the finally block
        // restores 10 for other tests even if the call throws.
        ApiServer.fortunePrice = 0;
        try {
            api("FortuneADD?user_email=ayse%2Bfal%40ornek.com&fortune_type=hand&image=x");
        } finally {
            ApiServer.fortunePrice = 10;
        }
        FortuneActivity f = open("ayse+fal@ornek.com", true);
        ((BottomNavigationView) f.findViewById(R.id.fortune_navigation)).setSelectedItemId(R.id.nav_fortune_recent);
        // Exactly one row is expected, so the app must encode the plus; in a query string a raw
        // plus is commonly decoded as a space.
        idleUntil(() -> rows(f) == 1);
    }

    @Test
    public void leavingWhileTheUploadOrTheListIsPendingDoesNotCrash() {
        // Two activities for the same user, so the second can be left while the server is down.
        FortuneActivity f = open("ayse@ornek.com", true), g = open("ayse@ornek.com", true);
        FragmentFortuneSend s = pick(f, R.id.fortune_menu_send);
        // The first leave happens during an upload with the server up; the second happens during a
        // list load after the server stops, covering both answer paths after destroy.
        leaveBeforeAnswer(f, () -> s.getView().findViewById(R.id.fortune_btn_send).performClick());
        server.stop();
        leaveBeforeAnswer(g, () -> ((BottomNavigationView) g.findViewById(R.id.fortune_navigation)).setSelectedItemId(R.id.nav_fortune_recent));
    }

    @Test
    public void shortCreditsOrNoMailSendNothing() {
        FortuneActivity f = open("selin@ornek.com", true);
        FragmentFortuneSend s = pick(f, R.id.fortune_menu_handsend);
        assertEquals(f.getString(R.string.fortune_send_title_hand), ((TextView) s.getView().findViewById(R.id.fortune_send_title)).getText().toString());
        s.getView().findViewById(R.id.fortune_btn_send).performClick();
        // This user has too few credits for a hand fortune, so the send is refused and the server
        // still reports no fortune id.
        idleUntil(() -> toast().startsWith("Yetersiz kredi"));
        assertTrue(api("Fortunes?email=selin@ornek.com").contains("\"fortune_id\":null"));

        // Without PREF_ISMAIL the send stops before any request and shows the login-again toast at
        // once, so no wait is needed.
        f.getSharedPreferences(Keys.PREF_TITLE, 0).edit().remove(Keys.PREF_ISMAIL).commit();
        s.getView().findViewById(R.id.fortune_btn_send).performClick();
        assertEquals(f.getString(R.string.user_login_again), toast());
    }

    @Test
    public void permissionAndBanGateTheScreen() {
        FortuneActivity f = open("ayse@ornek.com", false);
        // Without storage permission the fortune buttons are hidden, and the permission button
        // starts the system permission request.
        assertEquals(View.GONE, f.findViewById(R.id.fortune_buttons_content).getVisibility());
        f.findViewById(R.id.btn_fortune_permission).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(f).getNextStartedActivity().getAction());
        String[] p = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A granted result shows the buttons; a denied result shows a toast and finishes the
        // activity.
        f.onRequestPermissionsResult(0, p, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, f.findViewById(R.id.fortune_buttons_content).getVisibility());
        f.onRequestPermissionsResult(0, p, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(f.getString(R.string.fortune_permission_denied), toast());
        assertTrue(f.isFinishing());

        FortuneActivity banned = open("fatma@ornek.com", true);
        // This user is banned in the server's data, so the activity starts WarningActivity with
        // type "banned" and finishes.
        assertEquals("banned", next(banned, WarningActivity.class).getIntent().getStringExtra("type"));
        assertTrue(banned.isFinishing());
    }

    @Test
    public void aUserInfoWithoutTheFieldsOrWithoutRowsStillHidesTheProgress() throws Exception {
        signIn("ayse@ornek.com");
        // Two malformed answers: a row without fields, and an empty result array.
        for (String body : new String[]{"{\"result\":[{}]}", "{\"result\":[]}"}) {
            HttpServer s = faulty(server, body);
            FortuneActivity f = Robolectric.buildActivity(FortuneActivity.class, withToken(FortuneActivity.class)).setup().get();
            try {
                idleUntil(() -> !AppWidgets.progressDialog.isShowing());
            } finally {
                // The replacement server stops in finally, so the port is freed even if the wait
                // fails.
                s.stop(0);
            }
            assertFalse(f.isFinishing());
        }
    }

    static void buy(FortuneActivity f, String sku, String token) {
        // Builds a purchase whose only set field is the token and calls the activity's billing
        // callback directly with the given product.
        PurchaseData pd = new PurchaseData();
        pd.purchaseToken = token;
        f.onProductPurchased("net.minemex." + sku, new TransactionDetails(new PurchaseInfo(pd)));
    }

    @Test
    public void creditsUnpaidThenPaidOnceAndOnlyWhenOwned() {
        FortuneActivity f = open("ayse@ornek.com", true);
        f.findViewById(R.id.fortune_menu_addcoin).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 1 from the coin dialog without real billing ends in the purchase-uncomplete
        // toast.
        d.getListView().performItemClick(null, 1, 1);
        assertEquals(f.getString(R.string.purchase_uncomplete), toast());

        // The override makes coins_20 the only owned product, so purchases of anything else are
        // ignored.
        f.billingProcessor = new BillingProcessor(f, "key", null, f) {
            @Override
            public List<String> listOwnedProducts() {
                return Collections.singletonList("net.minemex.coins_20");
            }
        };
        buy(f, "coins_10", "tok-1");
        buy(f, "coins_20", "tok-1");
        // The coins_10 callback adds nothing; coins_20 adds 20, taking the balance from 30 to 50.
        idleUntil(() -> dialogShows(f.getString(R.string.purchase_complete_coin)) && text(f, R.id.toolbar_fortune_coins).equals("50"));
        assertTrue(api("UserInfo?user_email=ayse@ornek.com").contains("\"credi_count\":50"));
        // Reusing the same token is reported as fake, and the server balance stays at 50, so one
        // token is paid only once.
        buy(f, "coins_20", "tok-1");
        idleUntil(() -> dialogShows(f.getString(R.string.purchase_fake)));
        assertTrue(api("UserInfo?user_email=ayse@ornek.com").contains("\"credi_count\":50"));
    }
}
