/*
 * Coroutine body that shows a dialog asking for permission to install unknown apps. Its positive
 * button opens the matching settings screen through UnknownSourcesSettingsListener, and its
 * negative button has no listener and only closes the dialog. The shown AlertDialog, not Unit, is
 * returned as the coroutine's result.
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

public final class PermissionDialogAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;

    public PermissionDialogAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PermissionDialogAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PermissionDialogAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CarActivity activity = this.activity;
        // Building and showing the dialog creates a window for the activity, so this must run on
        // the main thread.
        return new AlertDialog.Builder(activity).setTitle("需要安装权限").setMessage("请在设置中允许安装未知应用，然后重新更新").setPositiveButton("去设置", new UnknownSourcesSettingsListener(activity)).setNegativeButton("取消", null).show();
    }
}
