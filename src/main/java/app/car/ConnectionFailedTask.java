/*
 * Coroutine body that reports a failed connection test in the activity's test-result view, with
 * the exception message and how long the attempt took.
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

public final class ConnectionFailedTask extends SuspendLambda implements Function2<Object, Object, Object> {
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
        // Returns a fresh copy bound to the given continuation, carrying the same activity, error
        // and elapsed time; the scope argument is not used.
        return new ConnectionFailedTask(this.activity, this.error, this.elapsedMs, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ((ConnectionFailedTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine resumed with a failure. An error message of "timeout" after
        // 1532 ms shows as "❌ 连接失败: timeout (1532ms)", and a null message prints as "null".
        ResultKt.throwOnFailure(obj);
        TextView textView = this.activity.tvTestResult;
        if (textView != null) {
            textView.setText("❌ 连接失败: " + this.error.getMessage() + " (" + this.elapsedMs + "ms)");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvTestResult");
            throw null;
        }
        return Unit.INSTANCE;
    }
}
