package app.car;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import functions.Function2;
import lambdas.SuspendLambda;
import runtime.Unit;
import kotlin.coroutines.Continuation;

/**
 * Coroutine body for a failed load. It hides the spinner before showing the message, so the
 * spinner never stays up.
 */
public final class LoadFailedAction extends SuspendLambda implements Function2 {
    public final CarActivity activity;

    public LoadFailedAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LoadFailedAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadFailedAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d_2.T0(result);
        this.activity.hideLoading();
        this.activity.showToast("加载失败");
        return Unit.INSTANCE;
    }
}
