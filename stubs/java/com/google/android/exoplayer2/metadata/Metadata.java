// Stand-in for ExoPlayer 2's Metadata: only named as a Player.Listener argument.
package com.google.android.exoplayer2.metadata;

public final class Metadata {}
