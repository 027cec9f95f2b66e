/*
 * Stand-in for ExoPlayer 2 (stubs/exoplayer): no served ExoPlayer has the API RadioService calls.
 * A player is a device here: streams are opened for real, no audio is decoded.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
