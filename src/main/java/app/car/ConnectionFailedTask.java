package app.car;

import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import m3.h_2;

/**
 * Coroutine step that shows a failed connection test with the error message and the elapsed time.
 */
public final class ConnectionFailedTask extends o3.i_2 implements u3.p_2 {
    public final CarActivity activity;
    public final Exception error;
    public final long elapsedMs;

    public ConnectionFailedTask(CarActivity carActivity, Exception error, long elapsedMs, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.error = error;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ConnectionFailedTask(this.activity, this.error, this.elapsedMs, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ((ConnectionFailedTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(j3.i_2.a);
        return j3.i_2.a;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d_2.T0(obj);
        TextView textView = this.activity.tvTestResult;
        if (textView != null) {
            // The exception message may be null, so the text can read "null" in that case.
            textView.setText("❌ 连接失败: " + this.error.getMessage() + " (" + this.elapsedMs + "ms)");
        } else {
            // A missing tvTestResult view ends in a throw.
            h_2.Q("tvTestResult");
            throw null;
        }
        return j3.i_2.a;
    }
}
