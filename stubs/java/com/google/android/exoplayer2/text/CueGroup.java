// Stand-in for ExoPlayer 2's CueGroup: only named as a Player.Listener argument.
package com.google.android.exoplayer2.text;

public final class CueGroup {}
