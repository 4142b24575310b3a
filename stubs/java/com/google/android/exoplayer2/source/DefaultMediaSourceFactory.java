// Stand-in for ExoPlayer 2's DefaultMediaSourceFactory: carries the data source factory to the
// player.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

public final class DefaultMediaSourceFactory {
    public final OkHttpDataSourceFactory dataSourceFactory;

    public DefaultMediaSourceFactory(OkHttpDataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
