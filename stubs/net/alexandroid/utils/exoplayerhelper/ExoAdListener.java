// Stand-in for the ExoPlayer helper's ad listener: the callbacks the activities implement (no ad ever plays).
package net.alexandroid.utils.exoplayerhelper;

public interface ExoAdListener {
    void onAdPlay();

    void onAdPause();

    void onAdResume();

    void onAdTapped();

    void onAdClicked();

    void onAdEnded();

    void onAdError();
}
