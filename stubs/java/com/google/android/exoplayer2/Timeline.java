// Stand-in for ExoPlayer 2's Timeline: only named as a Player.Listener argument.
package com.google.android.exoplayer2;

public abstract class Timeline {}
