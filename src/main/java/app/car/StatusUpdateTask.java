/*
 * Coroutine body that records how the app is connected and shows it in the status bar. A non-null
 * URL becomes the activity's base URL, and the status then reads as a LAN connection. A null URL
 * leaves the base URL as it was, and the status reads as a cloud connection. Both branches paint
 * the status dot the same colour.
 */
package app.car;

import android.view.View;
import android.widget.TextView;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class StatusUpdateTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    /**
     * Only null selects the cloud branch; any other value, even an empty string, is stored as the
     * base URL.
     */
    public final String url;

    public StatusUpdateTask(String url, CarActivity carActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.url = url;
        this.activity = carActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new StatusUpdateTask(this.url, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StatusUpdateTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CarActivity carActivity = this.activity;
        String str = this.url;
        if (str != null) {
            // PlayerListener builds its stream-proxy URL from baseUrl, so later proxy retries go
            // through this address.
            carActivity.baseUrl = str;
            TextView textView = carActivity.tvStatusText;
            if (textView != null) {
                // 已连接 (局域网) reads "connected (LAN)".
                textView.setText("已连接 (局域网)");
                View view = carActivity.statusDot;
                if (view != null) {
                    view.setBackgroundColor(-12601008);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusDot");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvStatusText");
                throw null;
            }
        } else {
            TextView statusText = carActivity.tvStatusText;
            if (statusText != null) {
                // 已连接 (云端) reads "connected (cloud)", and baseUrl keeps its earlier value.
                statusText.setText("已连接 (云端)");
                View dot = carActivity.statusDot;
                if (dot != null) {
                    // This is the same colour as the LAN branch, so only the text tells the two
                    // modes apart.
                    dot.setBackgroundColor(-12601008);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusDot");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvStatusText");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
