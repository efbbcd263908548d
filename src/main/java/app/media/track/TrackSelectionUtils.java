/*
 * Static helpers that pass a playback position and two durations, in microseconds, to a
 * TrackSelection so it can update which track it has selected.
 */
package app.media.track;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.List;

public final class TrackSelectionUtils {

    public static void updateTrack(
            TrackSelection selection,
            long playbackPositionUs,
            long bufferedDurationUs,
            long availableDurationUs,
            List queue,
            MediaChunkIterator[] mediaChunkIterators
    ) {
        // The three values go through unchanged and in the same order; nothing here clamps or
        // checks them.
        selection.updateSelectedTrack(
                /* playbackPositionUs= */ playbackPositionUs,
                /* bufferedDurationUs= */ bufferedDurationUs,
                /* availableDurationUs= */ availableDurationUs);
    }

    /**
     * Any call fails at once with UnsupportedOperationException, so the selection is left
     * untouched.
     */
    @Deprecated
    public static void updateTrackDeprecated(
            TrackSelection selection,
            long playbackPositionUs,
            long bufferedDurationUs,
            long availableDurationUs
    ) {
        throw new UnsupportedOperationException();
    }
}
