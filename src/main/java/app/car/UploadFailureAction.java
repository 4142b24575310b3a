/*
 * Coroutine body for a failed log upload: it records an ERROR entry with the exception message,
 * shows a toast with the same message and then refreshes the log view.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class UploadFailureAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final Exception error;

    public UploadFailureAction(CarActivity activity, Exception error, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UploadFailureAction(this.activity, this.error, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UploadFailureAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // A null message appears as the text "null" in both the log line and the toast.
        this.activity.addLog("ERROR", "日志上传异常: " + this.error.getMessage());
        this.activity.showToast("上传失败: " + this.error.getMessage());
        // The refresh comes after the new entry has been recorded.
        this.activity.refreshLogUI();
        return Unit.INSTANCE;
    }
}
