package app.car;

import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import m3.h_2;

/**
 * Coroutine step that fills the detail panel with the description and rebuilds the episode
 * buttons.
 */
public final class EpisodeDetailTask extends o3.i_2 implements u3.p_2 {
    public final CarActivity activity;
    public final VodCard episode;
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
        return ((EpisodeDetailTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(j3.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d_2.T0(obj);
        String newDesc = this.desc;
        h_2.i("$newDesc", newDesc);
        // A blank description leaves the old text in place instead of clearing it.
        if (!a4.h_2.k(newDesc)) {
            TextView textView = this.activity.detailDesc;
            if (textView != null) {
                textView.setText(newDesc);
            } else {
                h_2.Q("detailDesc");
                throw null;
            }
        }
        // Episode buttons are rebuilt on every run, even when the description was skipped.
        this.activity.renderEpisodeButtons(this.episode.name, this.episodes);
        return j3.i_2.a;
    }
}
