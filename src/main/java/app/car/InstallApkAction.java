/*
 * Coroutine body that opens the system package installer for a downloaded APK file. It builds a
 * URI for the file, wraps it in a VIEW intent typed as an Android package archive, and starts that
 * intent from the activity.
 */
package app.car;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.torredex.app.CarActivity;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class InstallApkAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File file;
    public final CarActivity activity;

    public InstallApkAction(CarActivity carActivity, File file, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
        this.file = file;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InstallApkAction(this.activity, this.file, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((InstallApkAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Uri uri;
        ResultKt.throwOnFailure(result);
        // From API level 24 a content URI from FileProvider is needed; the authority is the
        // package name plus ".provider", which must match a provider the app declares, and
        // getUriForFile throws IllegalArgumentException if the file lies outside that provider's
        // configured paths.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", this.file);
        } else {
            // Older releases accept a plain file URI.
            uri = Uri.fromFile(this.file);
        }
        Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive").addFlags(1).addFlags(268435456);
        CarActivity carActivity = this.activity;
        carActivity.startActivity(intent);
        return Unit.INSTANCE;
    }
}
