/*
 * Coroutine body that shows the outcome of a connection test once an HTTP response has arrived.
 * Any 2xx status gives a success line with the round-trip time, and any other status gives a
 * warning carrying the server's status code. Only the response's status is read here.
 */
package app.car;

import android.widget.TextView;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Response;

public final class ConnectionTestTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final long elapsedMs;
    public final Response response;

    public ConnectionTestTask(Response response, CarActivity carActivity, long elapsedMs, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.response = response;
        this.activity = carActivity;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Copies the captured response, activity and elapsed time into a new instance for the
        // given continuation.
        return new ConnectionTestTask(this.response, this.activity, this.elapsedMs, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ((ConnectionTestTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // OkHttp counts codes 200 through 299 as successful, so a 204 after 87 ms shows "✅ 连接正常
        // (87ms)".
        if (this.response.isSuccessful()) {
            TextView textView = this.activity.tvTestResult;
            if (textView != null) {
                textView.setText("✅ 连接正常 (" + this.elapsedMs + "ms)");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTestResult");
                throw null;
            }
        } else {
            TextView resultView = this.activity.tvTestResult;
            if (resultView != null) {
                // A 503 after 1200 ms ends the text with "503 (1200ms)".
                resultView.setText("\u26a0\ufe0f 服务器返回 " + this.response.code() + " (" + this.elapsedMs + "ms)");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvTestResult");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
