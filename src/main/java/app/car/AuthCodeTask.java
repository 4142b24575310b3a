/*
 * Applies the result of an auth-code request to CarActivity. When both the token and the short
 * code are non-blank, it stores the token, shows the code, sets the waiting status and starts QR
 * polling. Otherwise it shows a failure status. create copies the three captured values into a
 * fresh instance for a new continuation, and invoke runs it without suspending. The activity's
 * tvAuthCode and tvAuthStatus views must already be assigned.
 */
package app.car;

import android.widget.TextView;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class AuthCodeTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final String token;
    public final String shortCode;

    public AuthCodeTask(CarActivity carActivity, String token, String shortCode, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.token = token;
        this.shortCode = shortCode;
        this.activity = carActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new AuthCodeTask(this.activity, this.token, this.shortCode, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AuthCodeTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, so a failed result never touches
        // the views.
        ResultKt.throwOnFailure(result);
        String token = this.token;
        // A null token throws NullPointerException here instead of reaching the failure text. A
        // blank token such as "  " goes to the failure branch.
        Intrinsics.checkNotNullExpressionValue(token, "$token");
        CarActivity carActivity = this.activity;
        if (!StringsKt.isBlank(token)) {
            String shortCode = this.shortCode;
            Intrinsics.checkNotNullExpressionValue(shortCode, "$shortCode");
            if (!StringsKt.isBlank(shortCode)) {
                Intrinsics.checkNotNullExpressionValue(token, "$token");
                // The token is stored on the activity before polling starts. The code and status
                // change only once both values pass the blank checks.
                carActivity.qrToken = token;
                TextView textView = carActivity.tvAuthCode;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvAuthCode");
                    throw null;
                }
                textView.setText(shortCode);
                TextView textView2 = carActivity.tvAuthStatus;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvAuthStatus");
                    throw null;
                }
                textView2.setText("等待手机 APP 确认…");
                carActivity.startQrPolling();
                return Unit.INSTANCE;
            }
        }
        TextView textView3 = carActivity.tvAuthStatus;
        if (textView3 != null) {
            textView3.setText("获取授权码失败");
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvAuthStatus");
        throw null;
    }
}
