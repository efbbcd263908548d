// Stand-in for the ExoPlayer helper: plays nothing; keeps the URLs, and play, the full-screen button and release reach the listener.
package net.alexandroid.utils.exoplayerhelper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ui.PlayerView;

public class ExoPlayerHelper {
    private final String[] videoUrls;
    private final ExoPlayerListener listener;

    private ExoPlayerHelper(Builder builder) {
        videoUrls = builder.videoUrls;
        listener = builder.listener;
        // The full-screen button is a real button in the player view, tagged "fullscreen".
        if (builder.fullScreenBtn && builder.playerView != null) {
            ImageButton button = new ImageButton(builder.context);
            button.setImageResource(android.R.drawable.ic_menu_crop);
            button.setTag("fullscreen");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFullScreenBtnTap();
                    }
                }
            });
            builder.playerView.addView(button, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        if (listener != null) {
            // Reported from inside createAndPrepare, before the caller holds the helper.
            listener.createExoPlayerCalled(true);
        }
    }

    public void playerPlay() {
        if (listener != null) {
            // Reports playing at once with a fixed 0; nothing is loaded from the kept URLs.
            listener.onPlayerPlaying(0);
        }
    }

    public void releasePlayer() {
        if (listener != null) {
            listener.releaseExoPlayerCalled();
        }
    }

    /**
     * These lifecycle hooks are empty in this stub, as there is no player to start, pause or
     * release.
     */
    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public static class Builder {
        private final Context context;
        private final PlayerView playerView;
        private String[] videoUrls;
        private boolean fullScreenBtn;
        private ExoPlayerListener listener;

        public Builder(Context context, PlayerView playerView) {
            this.context = context;
            this.playerView = playerView;
        }

        public Builder setUiControllersVisibility(boolean visible) {
            return this;
        }

        public Builder setVideoUrls(String... urls) {
            videoUrls = urls;
            return this;
        }

        public Builder enableLiveStreamSupport() {
            return this;
        }

        public Builder addProgressBarWithColor(int color) {
            return this;
        }

        public Builder setFullScreenBtnVisible() {
            fullScreenBtn = true;
            return this;
        }

        public Builder setMuteBtnVisible() {
            return this;
        }

        public Builder setExoPlayerEventsListener(ExoPlayerListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setExoAdEventsListener(ExoAdListener adListener) {
            return this;
        }

        public ExoPlayerHelper createAndPrepare() {
            return new ExoPlayerHelper(this);
        }
    }
}
