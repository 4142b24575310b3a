/*
 * Coroutine body for a failed download: it dismisses the given dialog and then shows a fixed toast
 * message through the activity. The dialog and the activity are captured at construction and
 * handed unchanged to each instance built by create.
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

public final class DownloadFailureAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlertDialog dialog;
    public final CarActivity activity;

    public DownloadFailureAction(AlertDialog alertDialog, CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.dialog = alertDialog;
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DownloadFailureAction(this.dialog, this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DownloadFailureAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Dismissal comes first, so the dialog is closed even if showToast fails afterwards.
        this.dialog.dismiss();
        // The message text is fixed and carries no detail about the error.
        this.activity.showToast("下载失败，请稍后再试");
        return Unit.INSTANCE;
    }
}
