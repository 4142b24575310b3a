/*
 * Coroutine body that pushes one download progress step to the screen: it sets the progress bar
 * value and writes the percentage, with the downloaded and total sizes, into a text view. Every
 * value is captured at construction, so each step needs its own instance.
 */
package app.car;

import android.widget.ProgressBar;
import android.widget.TextView;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ProgressUpdateAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProgressBar progressBar;
    public final int progress;
    public final TextView textView;
    public final String downloadedSize;
    public final String totalSize;

    public ProgressUpdateAction(ProgressBar progressBar, int progress, TextView textView, String downloadedSize, String totalSize, Continuation completion) {
        super(2, completion);
        this.progressBar = progressBar;
        this.progress = progress;
        this.textView = textView;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ProgressUpdateAction(this.progressBar, this.progress, this.textView, this.downloadedSize, this.totalSize, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ProgressUpdateAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        this.progressBar.setProgress(this.progress);
        // Sizes are inserted as given with " MB" appended, so they must already be formatted in
        // megabytes; progress 42 with "3.1" and "7.4" gives "42%  (3.1 / 7.4 MB)".
        this.textView.setText(this.progress + "%  (" + this.downloadedSize + " / " + this.totalSize + " MB)");
        return Unit.INSTANCE;
    }
}
