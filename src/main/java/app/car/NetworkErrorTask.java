package app.car;

import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import m3.h_2;

/**
 * Coroutine body that reports a network failure in the auth status line.
 */
public final class NetworkErrorTask extends o3.i_2 implements u3.p_2 {
    public final CarActivity activity;
    public final Exception error;

    public NetworkErrorTask(CarActivity carActivity, Exception error, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.error = error;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new NetworkErrorTask(this.activity, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NetworkErrorTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(j3.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d_2.T0(result);
        TextView textView = this.activity.tvAuthStatus;
        if (textView != null) {
            // getMessage may be null, in which case the text reads with "null" after the prefix.
            textView.setText("网络错误: " + this.error.getMessage());
            return j3.i_2.a;
        }
        // Throws if the status view was never bound, instead of dropping the message.
        h_2.Q("tvAuthStatus");
        throw null;
    }
}
