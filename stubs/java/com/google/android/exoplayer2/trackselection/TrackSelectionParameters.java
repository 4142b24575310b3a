// Stand-in for ExoPlayer 2's TrackSelectionParameters: only named as a Player.Listener argument.
package com.google.android.exoplayer2.trackselection;

/**
 * Empty, unlike ExoPlayer's, which holds the track preferences.
 */
public class TrackSelectionParameters {}
