package app.car;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import m3.h_2;

/**
 * Coroutine body that shows the update dialog with details gathered elsewhere.
 */
public final class ShowUpdateTask extends o3.i_2 implements u3.p_2 {
    public final CarActivity activity;
    public final String appId;
    public final String currentVersion;
    public final String downloadUrl;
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
        return ((ShowUpdateTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(j3.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d_2.T0(result);
        CarActivity carActivity = this.activity;
        String appId = this.appId;
        String latest = this.latestVersion;
        // Version strings, url and notes are null-checked before the call; appId is passed on
        // without a check.
        h_2.i("$latest", latest);
        String current = this.currentVersion;
        h_2.i("$current", current);
        String url = this.downloadUrl;
        h_2.i("$url", url);
        String notes = this.releaseNotes;
        h_2.i("$notes", notes);
        // The forced flag is passed through unchanged; how it limits dismissal is up to the
        // dialog.
        carActivity.showUpdateDialog(appId, latest, current, url, notes, this.forced);
        return j3.i_2.a;
    }
}
