/*
 * Frame predicate kept as one shared instance: evaluate hands its version and four ID values to
 * Id3Decoder.a, then returns false for every frame.
 */
package app.media.id3;

import com.google.android.exoplayer2.metadata.id3.Id3Decoder;

public final class Id3FrameFilter implements Id3Decoder.FramePredicate {
    public static final Id3FrameFilter INSTANCE = new Id3FrameFilter();

    private Id3FrameFilter() {
    }

    @Override
    public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        Id3Decoder.a(majorVersion, id0, id1, id2, id3);
        return false;
    }
}
