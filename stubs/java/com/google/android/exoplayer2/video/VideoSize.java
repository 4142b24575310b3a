// Stand-in for ExoPlayer 2's VideoSize: only named as a Player.Listener argument.
package com.google.android.exoplayer2.video;

/**
 * Carries no width or height, unlike ExoPlayer's VideoSize.
 */
public final class VideoSize {}
