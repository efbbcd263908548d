// Stand-in for ExoPlayer's MediaChunkIterator: only the type, no member is called.
package com.google.android.exoplayer2.source.chunk;

public interface MediaChunkIterator {
}
