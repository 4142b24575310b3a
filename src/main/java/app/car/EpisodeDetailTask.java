/*
 * Coroutine body that applies loaded episode details to the activity. It replaces the description
 * text only when the new text has content, then redraws the episode buttons for the given show
 * from the supplied list.
 */
package app.car;

import android.widget.TextView;

import com.torredex.app.CarActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class EpisodeDetailTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final VodCard episode;
    /**
     * This list is passed unchanged to renderEpisodeButtons.
     */
    public final List episodes;
    public final String desc;

    public EpisodeDetailTask(String desc, CarActivity carActivity, VodCard vodCard, List list, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.desc = desc;
        this.activity = carActivity;
        this.episode = vodCard;
        this.episodes = list;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new EpisodeDetailTask(this.desc, this.activity, this.episode, this.episodes, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Returns the copy's invokeSuspend result, which is always Unit here.
        return ((EpisodeDetailTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String newDesc = this.desc;
        // Throws NullPointerException if the description is null, so a null never reaches the
        // blank check.
        Intrinsics.checkNotNullExpressionValue(newDesc, "$newDesc");
        // A blank string such as "  " leaves the old description in place rather than clearing it.
        if (!StringsKt.isBlank(newDesc)) {
            TextView textView = this.activity.detailDesc;
            if (textView != null) {
                textView.setText(newDesc);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("detailDesc");
                throw null;
            }
        }
        // This runs whether or not the description changed, so the episodes still render when no
        // description came back.
        this.activity.renderEpisodeButtons(this.episode.name, this.episodes);
        return Unit.INSTANCE;
    }
}
