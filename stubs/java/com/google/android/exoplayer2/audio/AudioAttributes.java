// Stand-in for ExoPlayer 2's AudioAttributes: only named as a Player.Listener argument.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {}
