/*
 * Checks the drawer layouts that transform the main content card as a drawer slides. On the home
 * screen the AdvanceDrawerLayout scales, rounds, raises and shifts the card; the
 * Advance3DDrawerLayout also rotates it about Y. slide() calls DrawerLayout's private
 * moveDrawerToOffset by reflection, so the tests set an exact offset without animation or touch
 * events.
 */
package net.minemex;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.minemex.activities.MainActivity;
import net.minemex.skdrawer.Advance3DDrawerLayout;
import net.minemex.skdrawer.AdvanceDrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends Host {

    private static void slide(DrawerLayout d, View drawer, float offset) throws Exception {
        // moveDrawerToOffset is not public, so it is looked up and made accessible on each call.
        Method m = DrawerLayout.class.getDeclaredMethod("moveDrawerToOffset", View.class, float.class);
        m.setAccessible(true);
        m.invoke(d, drawer, offset);
    }

    @Test
    public void homeDrawerShrinksAndMovesTheCardAsItOpens() throws Exception {
        signIn("ayse@ornek.com");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, withToken(MainActivity.class)).setup().get();
        AdvanceDrawerLayout d = home.findViewById(R.id.drawer_layout);
        CardView card = (CardView) d.getChildAt(0);
        // The toolbar's grandparent is the card, which shows that the layout moved the original
        // content inside the card it wraps it in.
        assertSame(card, home.findViewById(R.id.toolbar_main).getParent().getParent());
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertTrue(nav.getWidth() > 0);

        // At half open the expected card values are scale 0.95, radius 12.5 and elevation 10.
        slide(d, nav, 0.5f);
        assertEquals(0.95f, card.getScaleX(), 1e-4);
        assertEquals(12.5f, card.getRadius(), 1e-4);
        assertEquals(10f, card.getCardElevation(), 1e-4);
        // x is half of the nav width minus the width lost on one side to scaling, card width × 0.1
        // / 2; e.g. nav 300 and card 1000 give 0.5 × (300 − 50) = 125.
        assertEquals(0.5f * (nav.getWidth() - card.getWidth() * 0.1f / 2), card.getX(), 1e-3);
        // Closing without animation must return scale, x and radius to their resting values.
        d.closeDrawer(nav, false);
        assertEquals(1f, card.getScaleX(), 1e-4);
        assertEquals(0f, card.getX(), 1e-4);
        assertEquals(0f, card.getRadius(), 1e-4);
    }

    @Test
    public void cardTurnsAboutYCappedAt45AndMirroredOnTheRight() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Advance3DDrawerLayout d = new Advance3DDrawerLayout(a);
        // The start drawer uses scale 0.8 and rotation 60, which is above the 45 cap; the end
        // drawer uses rotation 30.
        d.setViewScale(GravityCompat.START, 0.8f);
        d.setViewRotation(GravityCompat.START, 60);
        d.setViewRotation(GravityCompat.END, 30);
        // The first child added is the content that the layout wraps in a card; the two 200-pixel
        // drawers follow with start and end gravity.
        d.addView(new FrameLayout(a));
        View left = new FrameLayout(a), right = new FrameLayout(a);
        d.addView(left, new DrawerLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        d.addView(right, new DrawerLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        a.setContentView(d);
        shadowOf(Looper.getMainLooper()).idle();
        CardView card = (CardView) d.getChildAt(0);
        int w = card.getWidth();
        assertTrue(w > 0);

        slide(d, left, 0.5f);
        // At offset 0.5 the rotation is the capped 45 × 0.5 = 22.5 and the scale is 1 − 0.2 × 0.5
        // = 0.9.
        assertEquals(22.5f, card.getRotationY(), 1e-3);
        assertEquals(0.9f, card.getScaleX(), 1e-4);
        // The shift of 0.5 × (200 − w × 0.2 / 2) is reduced by w/2 × 0.5 × 0.5, where w/2 is
        // integer division; with w = 400 that is 80 − 50 = 30.
        assertEquals(0.5f * (200 - w * 0.2f / 2) - w / 2 * 0.5f * 0.5f, card.getX(), 1e-3);
        // The left drawer is closed first so that only the right drawer acts on the card.
        slide(d, left, 0);
        slide(d, right, 1);
        // Fully open on the right, rotation 30 comes out with its sign flipped to −30.
        assertEquals(-30f, card.getRotationY(), 1e-3);
        // x is −200 − w/2/3; with w = 400 that is about −266.67.
        assertEquals(-200 - w / 2 / 3f, card.getX(), 1e-3);
    }
}
