// Stand-in for ExoPlayer's TrackSelection: the one call TrackSelectionUtils makes.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs);
}
