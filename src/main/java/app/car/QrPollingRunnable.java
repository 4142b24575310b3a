package app.car;

import com.torredex.app.CarActivity;

// Polls the QR status every 2.5 seconds while polling is on.
public final class QrPollingRunnable implements Runnable {
   public final CarActivity activity;

   public QrPollingRunnable(CarActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Once qrPolling is cleared, the next run neither polls nor reposts, which ends the chain.
      if (this.activity.qrPolling) {
         this.activity.pollQrStatus();
         this.activity.mainHandler.postDelayed(this, 2500L);
      }

   }
}
