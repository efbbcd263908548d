package net.minemex.skdrawer;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Extends the base slide by turning the content card about its Y axis as the drawer opens.
 */
public class Advance3DDrawerLayout extends AdvanceDrawerLayout {
    public static final String TAG = "Advance3DDrawerLayout";

    public Advance3DDrawerLayout(Context context) {
        super(context);
    }

    public Advance3DDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Advance3DDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public AdvanceDrawerLayout.Setting createSetting() {
        return new Advance3DDrawerLayout.Setting();
    }

    @Override
    public void applyTransform(CardView card, AdvanceDrawerLayout.Setting setting, float slideDistance, float drawerOffset, boolean isRight) {
        // The cast assumes the setting was built by createSetting above.
        applyTransform(card, (Advance3DDrawerLayout.Setting) setting, slideDistance, drawerOffset, isRight);
    }

    public void applyTransform(CardView card, Advance3DDrawerLayout.Setting setting, float slideDistance, float drawerOffset, boolean isRight) {
        if (setting.rotation > 0) {
            // shift the card back by half its width, scaled by the rotation angle, so the rotated card stays in view
            float k = setting.rotation / 90F;
            // Example: width 400, rotation 45 gives k 0.5, so at offset 1 and slide distance 300, X
            // is 300 - 200*0.5 = 200. Width/2 is integer division, so 401 also gives 200.
            float tranX = drawerOffset * slideDistance - card.getWidth() / 2 * k * drawerOffset;
            ViewCompat.setX(card, tranX);

            if(isRight){
                // Right-edge drawers use the mirrored angle.
                ViewCompat.setRotationY(card, -1 * setting.rotation * drawerOffset);
            }else{
                ViewCompat.setRotationY(card, setting.rotation * drawerOffset);
            }
        } else {
            // A rotation of zero or less means a plain slide with no Y turn.
            ViewCompat.setX(card, slideDistance * drawerOffset);
        }
    }

    /**
     * Reuses the setting stored under this edge's key, creating one only if none exists. Only
     * an upper cap is applied, so negative rotations are stored and later take the slide-only
     * path.
     */
    public void setViewRotation(int gravity, float rotation) {
        int key = getSettingKey(gravity);
        Advance3DDrawerLayout.Setting setting;
        if (!this.settings.containsKey(key)) {
            setting = (Advance3DDrawerLayout.Setting) this.createSetting();
            this.settings.put(key, setting);
        } else {
            setting = (Advance3DDrawerLayout.Setting) this.settings.get(key);
        }

        // rotation is capped at 45 degrees
        setting.rotation = rotation > 45 ? 45 : rotation;
        // Each call resets state and offset to zero.
        setting.state = 0;
        setting.offset = 0;
    }

    class Setting extends AdvanceDrawerLayout.Setting {
        public float rotation;

        public Setting() {
            super();
        }
    }
}
