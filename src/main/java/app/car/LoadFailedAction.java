/*
 * Coroutine body for a failed load: it hides the activity's loading indicator and then shows a
 * fixed failure toast.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class LoadFailedAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;

    public LoadFailedAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each new instance shares the same activity reference as the one it was created from.
        return new LoadFailedAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadFailedAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Hiding comes first, so the indicator does not stay on screen beside the error message.
        this.activity.hideLoading();
        this.activity.showToast("加载失败");
        return Unit.INSTANCE;
    }
}
