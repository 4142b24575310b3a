/*
 * Coroutine body that dismisses the AlertDialog captured at construction; create copies that
 * dialog reference into each new instance, so every run closes the same dialog.
 */
package app.car;

import android.app.AlertDialog;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DismissDialogAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlertDialog dialog;

    public DismissDialogAction(AlertDialog alertDialog, Continuation completion) {
        super(2, completion);
        this.dialog = alertDialog;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DismissDialogAction(this.dialog, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DismissDialogAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Throws if the incoming result is a failure, before the dialog is touched.
        ResultKt.throwOnFailure(result);
        // Dismissing touches a window, so this must run on the main thread.
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
