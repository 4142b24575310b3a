package app.car;

import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.torredex.app.CarActivity;

import kotlinx.coroutines.CoroutineScope;

import m3.h_2;

/**
 * Coroutine body that shows a freshly issued authorisation code and starts polling for its
 * confirmation.
 */
public final class AuthCodeTask extends o3.i_2 implements u3.p_2 {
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
        return ((AuthCodeTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(j3.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d_2.T0(result);
        String token = this.token;
        h_2.i("$token", token);
        CarActivity carActivity = this.activity;
        // Both token and short code must be non-blank; if either is blank the failure message is
        // shown instead.
        if (!a4.h_2.k(token)) {
            String shortCode = this.shortCode;
            h_2.i("$shortCode", shortCode);
            if (!a4.h_2.k(shortCode)) {
                h_2.i("$token", token);
                // The token is stored before polling starts, since polling runs against this
                // stored token.
                carActivity.qrToken = token;
                TextView textView = carActivity.tvAuthCode;
                // A view still null here means the layout was not bound; this throws rather than
                // skipping the update.
                if (textView == null) {
                    h_2.Q("tvAuthCode");
                    throw null;
                }
                textView.setText(shortCode);
                TextView textView2 = carActivity.tvAuthStatus;
                if (textView2 == null) {
                    h_2.Q("tvAuthStatus");
                    throw null;
                }
                textView2.setText("等待手机 APP 确认…");
                // Polling starts only after both text views are updated.
                carActivity.startQrPolling();
                return j3.i_2.a;
            }
        }
        // Reached when the token or the short code is blank.
        TextView textView3 = carActivity.tvAuthStatus;
        if (textView3 != null) {
            textView3.setText("获取授权码失败");
            return j3.i_2.a;
        }
        h_2.Q("tvAuthStatus");
        throw null;
    }
}
