/*
 * Coroutine body that replaces the text of the activity's tvLiveChannelName view with a fixed
 * load-failure message; because it updates a view, it must run on Android's main thread.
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

public final class LiveChannelLoadFailedAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;

    public LiveChannelLoadFailedAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Builds a fresh instance bound to the given completion, sharing the same activity
        // reference.
        return new LiveChannelLoadFailedAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LiveChannelLoadFailedAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Throws first if the incoming result is a failure, so the label is left untouched.
        ResultKt.throwOnFailure(result);
        TextView textView = this.activity.tvLiveChannelName;
        if (textView != null) {
            textView.setText("频道加载失败");
            return Unit.INSTANCE;
        }
        // Reached only when tvLiveChannelName was never assigned; the call throws
        // UninitializedPropertyAccessException, so the throw null below never executes.
        Intrinsics.throwUninitializedPropertyAccessException("tvLiveChannelName");
        throw null;
    }
}
