// Stand-in for ExoPlayer 2's PlaybackParameters: only named as a Player.Listener argument.
package com.google.android.exoplayer2;

public final class PlaybackParameters {}
