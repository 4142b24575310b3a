/*
 * Reports a failed network request on the activity's auth status line as a fixed prefix followed
 * by the exception message. create and invoke copy the activity and exception into a fresh
 * instance and run it at once.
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

public final class NetworkErrorTask extends SuspendLambda implements Function2<Object, Object, Object> {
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
        return ((NetworkErrorTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        TextView textView = this.activity.tvAuthStatus;
        if (textView != null) {
            // If the exception has no message, string concatenation writes the text null after the
            // prefix.
            textView.setText("网络错误: " + this.error.getMessage());
            return Unit.INSTANCE;
        }
        // The helper throws UninitializedPropertyAccessException, so tvAuthStatus must be assigned
        // before this task runs.
        Intrinsics.throwUninitializedPropertyAccessException("tvAuthStatus");
        throw null;
    }
}
