/*
 * Coroutine body for a failed update: it dismisses the given dialog and shows a toast that ends
 * with the exception's message.
 */
package app.car;

import android.app.AlertDialog;

import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class UpdateFailureAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Exception error;
    public final AlertDialog dialog;
    public final CarActivity activity;

    public UpdateFailureAction(AlertDialog alertDialog, CarActivity carActivity, Exception error, Continuation completion) {
        super(2, completion);
        this.dialog = alertDialog;
        this.activity = carActivity;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UpdateFailureAction(this.dialog, this.activity, this.error, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UpdateFailureAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Dismissing first closes the dialog even if showToast fails afterwards.
        this.dialog.dismiss();
        // String concatenation turns a null message into the text "null", so an exception without
        // a message still yields a toast, ending in null.
        this.activity.showToast("更新失败: " + this.error.getMessage());
        return Unit.INSTANCE;
    }
}
