package net.minemex.skdrawer;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * DrawerLayout that shows its main content inside a CardView. While a drawer that has a Setting
 * slides open, the card shrinks towards the setting's scale, takes its radius and elevation, and
 * is moved aside by applyTransform. Drawers without a Setting slide as in a plain DrawerLayout.
 * Radius and elevation are in pixels.
 */
public class AdvanceDrawerLayout extends DrawerLayout {
    public static final String TAG = "AdvanceDrawerLayout";

    /**
     * Settings keyed by getSettingKey(gravity), so START and LEFT share one entry in a
     * left-to-right layout.
     */
    public HashMap<Integer, Setting> settings = new HashMap<>();
    private CardView cardView;

    public AdvanceDrawerLayout(Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                updateSlideOffset(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Setting setting = settings.get(getSettingKey(((LayoutParams) drawerView.getLayoutParams()).gravity));
                if (setting != null) {
                    setting.state = 1;
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Setting setting = settings.get(getSettingKey(((LayoutParams) drawerView.getLayoutParams()).gravity));
                if (setting != null) {
                    setting.state = 0;
                }
            }
        });
    }

    /**
     * The first child without a drawer gravity is the main content: it is put inside a CardView
     * that takes its place and layout params. The card starts flat and square, so closed the
     * content looks as it would without the card.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int gravity = params instanceof LayoutParams ? ((LayoutParams) params).gravity : Gravity.NO_GRAVITY;
        if (cardView == null && gravity == Gravity.NO_GRAVITY) {
            cardView = new CardView(getContext());
            cardView.setRadius(0);
            cardView.setCardElevation(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clips the content to the card's rounded outline, so the radius shows.
                cardView.setClipToOutline(true);
            }
            cardView.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            child = cardView;
        }
        super.addView(child, index, params);
    }

    /**
     * A layout pass does not report a slide, so an open drawer's transform is applied again here
     * with the new sizes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Setting setting = child == cardView ? null : settings.get(getSettingKey(((LayoutParams) child.getLayoutParams()).gravity));
            if (setting != null && setting.offset > 0) {
                updateSlideOffset(child, setting.offset);
            }
        }
    }

    /**
     * Scale, radius and elevation go linearly from the closed look at offset 0 to the setting's
     * values at offset 1. slideDistance is how far the card moves at offset 1 (negative for a right
     * drawer): with the card scaled about its centre, its near edge then follows the drawer's
     * edge.
     */
    private void updateSlideOffset(View drawerView, float slideOffset) {
        int key = getSettingKey(((LayoutParams) drawerView.getLayoutParams()).gravity);
        Setting setting = settings.get(key);
        if (setting == null || cardView == null) {
            return;
        }
        setting.offset = slideOffset;
        boolean isRight = key == Gravity.RIGHT;
        float scale = 1 - (1 - setting.scale) * slideOffset;
        cardView.setScaleX(scale);
        cardView.setScaleY(scale);
        cardView.setRadius(setting.radius * slideOffset);
        cardView.setCardElevation(setting.elevation * slideOffset);
        float slideDistance = drawerView.getWidth() - cardView.getWidth() * (1 - setting.scale) / 2;
        applyTransform(cardView, setting, isRight ? -slideDistance : slideDistance, slideOffset, isRight);
    }

    public void applyTransform(CardView card, Setting setting, float slideDistance, float drawerOffset, boolean isRight) {
        card.setX(slideDistance * drawerOffset);
    }

    public Setting createSetting() {
        return new Setting();
    }

    /**
     * Turns a gravity into the absolute edge (Gravity.LEFT or Gravity.RIGHT) used as the key.
     */
    public int getSettingKey(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this)) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /**
     * Returns the setting of this edge, creating it through createSetting so subclasses get their
     * own Setting type.
     */
    private Setting getSetting(int gravity) {
        int key = getSettingKey(gravity);
        Setting setting = settings.get(key);
        if (setting == null) {
            setting = createSetting();
            settings.put(key, setting);
        }
        return setting;
    }

    /**
     * Gives the drawer at this edge the custom behaviour with the setting's defaults (no scaling,
     * no radius, no elevation): the card then only moves aside.
     */
    public void useCustomBehavior(int gravity) {
        getSetting(gravity);
    }

    public void setRadius(int gravity, float radius) {
        getSetting(gravity).radius = radius;
    }

    public void setViewScale(int gravity, float scale) {
        getSetting(gravity).scale = scale;
    }

    public void setViewElevation(int gravity, float elevation) {
        getSetting(gravity).elevation = elevation;
    }

    /**
     * One edge's behaviour. state is 1 while its drawer is open, else 0; offset is its drawer's
     * last slide offset.
     */
    public static class Setting {
        public float elevation = 0;
        public float offset;
        public float radius = 0;
        public float scale = 1;
        public int state;
    }
}
