// Stand-in for ExoPlayer 2's MediaMetadata: only named as a Player.Listener argument and in analytics events.
package com.google.android.exoplayer2;

public final class MediaMetadata {}
