/*
 * Applies the result of a QR authorization poll to the car activity, as a coroutine body. On
 * "bound" it stops polling and copies the family and account fields from the JSON into the
 * activity's preferences. It then rebuilds the HTTP client and swaps the auth overlay for the main
 * panel. On "expired" it stops polling and asks the user to refresh, and any other status changes
 * nothing. The body has no suspension point, so invoke creates a copy holding status, activity and
 * data and runs it to the end in one call.
 */
package app.car;

import android.widget.TextView;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class ApplyQrAuthResult extends SuspendLambda implements Function2<Object, Object, Object> {
   public final JSONObject data;
   public final String status;
   public final CarActivity activity;

   public ApplyQrAuthResult(String status, CarActivity activity, JSONObject data, Continuation completion) {
      super(2, completion);
      this.status = status;
      this.activity = activity;
      this.data = data;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ApplyQrAuthResult(this.status, this.activity, this.data, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ApplyQrAuthResult)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      if (Intrinsics.areEqual(this.status, "bound")) {
         this.activity.stopQrPolling();
         JSONObject data = this.data;
         // optString with a "" default turns absent keys into empty strings, so the later steps
         // never see null.
         String familyId = data.optString("family_id", "");
         String familyName = data.optString("family_name", "");
         String personId = data.optString("person_id", "");
         String account = data.optString("account", "");
         String phone = data.optString("phone", "");
         String token = data.optString("token", "");
         // A bound status with a blank family_id only stops polling and binds nothing.
         if (!StringsKt.isBlank(familyId)) {
            this.activity.setFamilyId(familyId);
            // The writes go through apply, which commits asynchronously. Video is switched off
            // both in the stored flag and in the in-memory field on the next line.
            this.activity.getPrefs().edit().putString("family_name", familyName).putString("person_id", personId).putString("account_name", account).putString("person_phone", phone).putString("device_token", token).putBoolean("feature_video_enabled", false).apply();
            this.activity.videoFeatureEnabled = false;
            // The client is rebuilt only after the new device token has been put into the
            // preferences.
            this.activity.http = this.activity.buildHttpClient();
            this.activity.hideAuthOverlay();
            this.activity.showMainPanel();
            this.activity.updateVideoFeatureEntry();
            this.activity.updateFamilyBadge();
            StringBuilder message = (new StringBuilder()).append("授权成功：");
            // Fall back to the family id when no family name was sent
            if (StringsKt.isBlank(familyName)) {
               familyName = familyId;
            }

            this.activity.showToast(message.append(familyName).toString());
            // The settings tab is shown before fetchVideoFeatureConfig is called.
            this.activity.switchTab(CarTab.SETTINGS);
            this.activity.fetchVideoFeatureConfig();
         }
      } else if (Intrinsics.areEqual(this.status, "expired")) {
         this.activity.stopQrPolling();
         TextView statusView = this.activity.tvAuthStatus;
         if (statusView == null) {
            // throwUninitializedPropertyAccessException always throws, so the throw null after it
            // is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("tvAuthStatus");
            throw null;
         }

         statusView.setText("授权码已过期，请点击刷新");
      }

      return Unit.INSTANCE;
   }
}
