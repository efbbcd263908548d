/*
 * Tests VIP purchase handling in VIPActivity against the local ApiServer. A click without payment
 * shows a toast and leaves VIP off. A purchase reported through onProductPurchased is checked with
 * the server, and the outcome either sets the VIP flag and stores the token or shows a rejection
 * dialog. The billing stub never completes a purchase, so paid invokes the activity's purchase
 * callback directly. Helpers from FortuneTest read toasts and dialog texts and query the server's
 * API.
 */
package net.minemex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import net.minemex.activities.MainActivity;
import net.minemex.activities.VIPActivity;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static net.minemex.FortuneTest.api;
import static net.minemex.FortuneTest.dialogShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VIPTest extends Host {

    /**
     * Signs the given address in, then opens VIPActivity directly with the token intent.
     */
    static VIPActivity vip(String mail) {
        signIn(mail);
        return Robolectric.buildActivity(VIPActivity.class, withToken(VIPActivity.class)).setup().get();
    }

    /**
     * Fakes the billing callback. The product id is "net.minemex." plus the VIP SKU string, and
     * the purchase token is the only field set on the purchase data.
     */
    static void paid(VIPActivity v, String token) {
        PurchaseData pd = new PurchaseData();
        pd.purchaseToken = token;
        v.onProductPurchased("net.minemex." + v.getString(R.string.sku_vip_ship), new TransactionDetails(new PurchaseInfo(pd)));
    }

    @Test
    public void unpaidThenPaidSubscriptionStoresVipFlagAndToken() {
        VIPActivity v = vip("zeynep@ornek.com");
        // With the billing stub the click ends in a billing error, which shows the
        // purchase_uncomplete toast.
        v.findViewById(R.id.vip_active_btn).performClick();
        assertEquals(v.getString(R.string.purchase_uncomplete), FortuneTest.toast());
        assertFalse(AppWidgets.getVIP(v));

        paid(v, "vip-zeynep");
        // The server check completes asynchronously, so the test waits for the completion dialog.
        idleUntil(() -> dialogShows(v.getString(R.string.purchase_complete_vip)));
        assertTrue(AppWidgets.getVIP(v));
        assertEquals("vip-zeynep", v.getSharedPreferences(Keys.PREF_TITLE, 0).getString(Keys.PREF_TOKEN, null));
        // The server now reports this token as VIP for this address.
        assertTrue(api("CheckVIP?token=vip-zeynep&user_email=zeynep@ornek.com").contains("\"true\""));

        Dialog d = ShadowDialog.getLatestDialog();
        // Tapping OK in the dialog returns home, carrying the server's token.
        FortuneTest.find(d.getWindow().getDecorView(), v.getString(R.string.ok)).performClick();
        Intent home = shadowOf(v).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ApiServer.token, home.getStringExtra("oAuth"));
    }

    @Test
    public void usedTokenOrBannedUserStoresNothing() {
        // The server rejects this token, and the fake-purchase dialog appears.
        VIPActivity used = vip("elif@ornek.com");
        paid(used, "vip-elif-2019");
        idleUntil(() -> dialogShows(used.getString(R.string.purchase_fake)));

        VIPActivity banned = vip("fatma@ornek.com");
        paid(banned, "vip-fatma");
        // For a banned account the banned dialog appears. Neither the VIP flag nor a token is
        // stored, and the server still answers false.
        idleUntil(() -> dialogShows(banned.getString(R.string.user_banned)));
        SharedPreferences prefs = banned.getSharedPreferences(Keys.PREF_TITLE, 0);
        assertFalse(AppWidgets.getVIP(banned) || prefs.contains(Keys.PREF_TOKEN));
        assertTrue(api("CheckVIP?token=vip-fatma&user_email=fatma@ornek.com").contains("\"false\""));
    }
}
