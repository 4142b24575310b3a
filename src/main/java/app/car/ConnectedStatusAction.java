package app.car;

import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import functions.Function2;
import lambdas.SuspendLambda;
import runtime.Unit;
import kotlin.coroutines.Continuation;
import support.Intrinsics;

/**
 * Coroutine body that marks the status text as connected.
 */
public final class ConnectedStatusAction extends SuspendLambda implements Function2 {
    public final CarActivity activity;

    public ConnectedStatusAction(CarActivity carActivity, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ConnectedStatusAction(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ConnectedStatusAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d_2.T0(result);
        TextView textView = this.activity.tvStatusText;
        // If tvStatusText was never initialized, this throws UninitializedPropertyAccessException
        // instead of skipping. It must only run after the views are set up.
        if (textView != null) {
            textView.setText("已连接");
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvStatusText");
        throw null;
    }
}
