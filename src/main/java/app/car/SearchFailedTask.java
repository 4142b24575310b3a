/*
 * Coroutine body that runs after a search fails: it hides the loading indicator and toasts the
 * exception message.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SearchFailedTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final Exception error;

    public SearchFailedTask(CarActivity carActivity, Exception error, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.error = error;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Creates a copy that holds the same activity and error for the given continuation.
        return new SearchFailedTask(this.activity, this.error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SearchFailedTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Hiding comes first, so the spinner is gone when the toast appears. A failure with
        // message "timeout" toasts "搜索失败: timeout", and a null message reads "null".
        this.activity.hideLoading();
        this.activity.showToast("搜索失败: " + this.error.getMessage());
        return Unit.INSTANCE;
    }
}
