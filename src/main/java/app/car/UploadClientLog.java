/*
 * Coroutine body that posts buffered client log lines to the server in one JSON request. The body
 * is {"device":"car","version":<versionName>,"logs":[...]}, sent to serverUrl plus
 * /api/device/client-log with the activity's shared OkHttp client. The response is closed unread.
 * There is no suspension point, so the blocking execute runs inside invokeSuspend on whichever
 * thread the coroutine is dispatched to.
 */
package app.car;

import com.torredex.app.CarActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UploadClientLog extends SuspendLambda implements Function2<Object, Object, Object> {
   public final List logs;
   public final String serverUrl;
   public final CarActivity activity;

   public UploadClientLog(CarActivity activity, String serverUrl, List logs, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.serverUrl = serverUrl;
      this.logs = logs;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new UploadClientLog(this.activity, this.serverUrl, this.logs, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((UploadClientLog)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);

      // Upload failures are ignored
      try {
         JSONObject payload = new JSONObject();
         List logs = this.logs;
         CarActivity activity = this.activity;
         payload.put("device", "car");
         // Flags 0 requests only basic package info, which includes versionName, for the app's own
         // package.
         String version = activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
         payload.put("version", version);
         // Each list element becomes one array entry; an empty list sends "logs":[].
         JSONArray logArray = new JSONArray(logs);
         payload.put("logs", logArray);
         RequestBody body = RequestBody.create(MediaType.parse("application/json"), payload.toString());
         // The path is appended directly to serverUrl with no separator handling.
         Request request = (new Request.Builder()).url(this.serverUrl + "/api/device/client-log").post(body).build();
         OkHttpClient client = this.activity.http;
         if (client == null) {
            // UninitializedPropertyAccessException is a RuntimeException, so the catch below
            // absorbs it as well and nothing is sent.
            Intrinsics.throwUninitializedPropertyAccessException("http");
            throw null;
         }

         // execute blocks until the response arrives. close releases the connection without
         // reading the body.
         client.newCall(request).execute().close();
      } catch (Exception e) {
      }

      return Unit.INSTANCE;
   }
}
