// Stand-in for ExoPlayer 2's PlaybackException: a message, a cause and one of the two source error
// codes the stand-in player reports.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
    public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Every code but bad HTTP status gets the connection-failure name, unlike ExoPlayer, which
     * names each code.
     */
    public String getErrorCodeName() {
        return errorCode == ERROR_CODE_IO_BAD_HTTP_STATUS ? "ERROR_CODE_IO_BAD_HTTP_STATUS" : "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
    }
}
