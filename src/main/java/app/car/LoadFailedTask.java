/*
 * Coroutine body that empties the activity's episode container and puts a single small coloured
 * text line in it, reporting that loading failed.
 */
package app.car;

import android.view.ViewGroup;
import android.widget.TextView;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class LoadFailedTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;

    public LoadFailedTask(CarActivity carActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new LoadFailedTask(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy for the continuation and runs it at once.
        return ((LoadFailedTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CarActivity carActivity = this.activity;
        ViewGroup viewGroup = carActivity.detailEpisodes;
        if (viewGroup != null) {
            // Earlier episode buttons are removed first, so the failure note is the only child.
            viewGroup.removeAllViews();
            TextView textView = new TextView(carActivity);
            textView.setText("加载失败");
            textView.setTextColor(-503479);
            // setTextSize(float) treats 12 as scaled pixels, so the text follows the user's font
            // scale.
            textView.setTextSize(12.0f);
            // The field is read a second time before adding; if it is null at that point, the
            // Kotlin uninitialized-property error is thrown.
            ViewGroup episodesView = carActivity.detailEpisodes;
            if (episodesView != null) {
                episodesView.addView(textView);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("detailEpisodes");
                throw null;
            }
        } else {
            // When the container is uninitialized, this throws before any view is created.
            Intrinsics.throwUninitializedPropertyAccessException("detailEpisodes");
            throw null;
        }
        return Unit.INSTANCE;
    }
}
