/*
 * Carries one update check's results to CarActivity.showUpdateDialog. The constructor stores the
 * app id, latest and current versions, download URL, release notes and forced flag. create copies
 * them into a fresh instance for a new continuation, and invokeSuspend passes them on unchanged in
 * that order. Nothing here compares versions or decides whether the dialog should appear.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class ShowUpdateTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final String appId;
    public final String currentVersion;
    public final String downloadUrl;
    /**
     * Passed straight through to the dialog, which decides what it changes.
     */
    public final boolean forced;
    public final String latestVersion;
    public final String releaseNotes;

    public ShowUpdateTask(CarActivity carActivity, String appId, String latestVersion, String currentVersion, String downloadUrl, String releaseNotes, boolean forced, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.appId = appId;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
        this.downloadUrl = downloadUrl;
        this.releaseNotes = releaseNotes;
        this.forced = forced;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ShowUpdateTask(this.activity, this.appId, this.latestVersion, this.currentVersion, this.downloadUrl, this.releaseNotes, this.forced, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ShowUpdateTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CarActivity carActivity = this.activity;
        // The app id is the one value passed on without a null check. The other four strings throw
        // NullPointerException here when null, before the dialog is opened.
        String appId = this.appId;
        String latest = this.latestVersion;
        Intrinsics.checkNotNullExpressionValue(latest, "$latest");
        String current = this.currentVersion;
        Intrinsics.checkNotNullExpressionValue(current, "$current");
        String url = this.downloadUrl;
        Intrinsics.checkNotNullExpressionValue(url, "$url");
        String notes = this.releaseNotes;
        Intrinsics.checkNotNullExpressionValue(notes, "$notes");
        carActivity.showUpdateDialog(appId, latest, current, url, notes, this.forced);
        return Unit.INSTANCE;
    }
}
