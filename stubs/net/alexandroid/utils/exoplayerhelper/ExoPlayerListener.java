// Stand-in for the ExoPlayer helper's player listener: the callbacks the activities implement.
package net.alexandroid.utils.exoplayerhelper;

public interface ExoPlayerListener {
    void createExoPlayerCalled(boolean isCreated);

    void releaseExoPlayerCalled();

    void onFullScreenBtnTap();

    void onPlayerStateIdle(int currentWindowIndex);

    void onPlayerBuffering(int currentWindowIndex);

    void onPlayerPlaying(int currentWindowIndex);

    void onPlayerPaused(int currentWindowIndex);

    void onPlayerStateEnded(int currentWindowIndex);

    void onLoadingStatusChanged(boolean isLoading, long bufferedDuration, int bufferedPercentage);

    void onVideoTapped();

    void onVideoResumeDataLoaded(int windowIndex, long positionMs, boolean playWhenReady);

    boolean onPlayBtnTap();

    boolean onPauseBtnTap();

    void onTracksChanged(int trackGroupsIndex, int trackSelectionsIndex, boolean playWhenReady);

    void onMuteStateChanged(boolean isMuted);

    void onPlayerError(String errorMessage);
}
