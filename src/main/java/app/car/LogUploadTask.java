/*
 * Coroutine body that reports the result of a log upload. On success it logs and toasts a message,
 * and on failure it logs and toasts the HTTP status code. In both cases it then refreshes the log
 * display so the new entry appears.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Response;

public final class LogUploadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final Response response;
    /**
     * Set by the caller; the response is read only when this is false.
     */
    public final boolean success;

    public LogUploadTask(boolean success, CarActivity carActivity, Response response, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.success = success;
        this.activity = carActivity;
        this.response = response;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new LogUploadTask(this.success, this.activity, this.response, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LogUploadTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        if (this.success) {
            this.activity.addLog("INFO", "日志上传成功");
            this.activity.showToast("日志上传成功");
        } else {
            // A 413 response, for example, logs "日志上传失败: HTTP 413" at ERROR level and toasts
            // "上传失败: HTTP 413".
            this.activity.addLog("ERROR", "日志上传失败: HTTP " + this.response.code());
            this.activity.showToast("上传失败: HTTP " + this.response.code());
        }
        // This runs after addLog in both branches, so the refreshed list already holds the new
        // line.
        this.activity.refreshLogUI();
        return Unit.INSTANCE;
    }
}
