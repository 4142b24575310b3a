/*
 * Coroutine body whose only work is to call handleUnauthorized on the captured activity; create
 * copies that reference into each new instance.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class UnauthorizedAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;

    public UnauthorizedAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The new instance keeps the same activity and binds it to the given completion.
        return new UnauthorizedAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UnauthorizedAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Throws if the incoming result is a failure, in which case handleUnauthorized is not
        // called.
        ResultKt.throwOnFailure(result);
        this.activity.handleUnauthorized();
        return Unit.INSTANCE;
    }
}
