package app.media.id3;

import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

public final class Id3FrameFilter implements Id3Decoder.FramePredicate {
    public static final Id3FrameFilter INSTANCE = new Id3FrameFilter();

    private Id3FrameFilter() {
    }

    /**
     * Always returns false after calling Id3Decoder.a, so this predicate rejects every frame.
     */
    @Override
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        Id3Decoder.a(i, i2, i3, i4, i5);
        return false;
    }
}
