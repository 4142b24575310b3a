// Stand-in for ExoPlayer 2's OkHttp extension data source factory: the client and user agent the
// player opens media with.
package com.google.android.exoplayer2.ext.okhttp;

import okhttp3.Call;

public final class OkHttpDataSourceFactory {
    public final Call.Factory callFactory;
    public final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }
}
