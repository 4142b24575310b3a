/*
 * Coroutine body that puts a fixed connected-status text into the activity's tvStatusText view;
 * because it updates a view, it must run on Android's main thread.
 */
package app.car;

import android.widget.TextView;

import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectedStatusAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;

    public ConnectedStatusAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run needs an instance bound to its own completion, so this builds a new one around
        // the same activity reference.
        return new ConnectedStatusAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ConnectedStatusAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        TextView textView = this.activity.tvStatusText;
        if (textView != null) {
            textView.setText("已连接");
            return Unit.INSTANCE;
        }
        // Reached only when tvStatusText was never assigned; this call throws
        // UninitializedPropertyAccessException, so the throw null after it is never executed.
        Intrinsics.throwUninitializedPropertyAccessException("tvStatusText");
        throw null;
    }
}
