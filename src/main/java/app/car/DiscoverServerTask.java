/*
 * Probes one address for a server, as a coroutine body, and records the first hit in an
 * AtomicReference shared with the other probes. probe returning null means nothing was found at
 * this address.
 */
package app.car;

import com.torredex.app.ServerDiscovery;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DiscoverServerTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String addr;
   public final AtomicReference found;

   public DiscoverServerTask(AtomicReference found, String addr, Continuation completion) {
      super(2, completion);
      this.found = found;
      this.addr = addr;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DiscoverServerTask(this.found, this.addr, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((DiscoverServerTask)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // Checking before probing means a task started after a hit does no network work. Tasks
      // already inside probe still finish.
      if (this.found.get() != null) {
         return Unit.INSTANCE;
      } else {
         String server = ServerDiscovery.INSTANCE.probe(this.addr);
         // The loop ends as soon as the reference is non-null, whether this task or another one
         // stored the value. A task that loses keeps the winner's value untouched.
         if (server != null) {
            // Only the first address that is found gets stored
            while(!this.found.compareAndSet(null, server) && this.found.get() == null) {
            }
         }

         return Unit.INSTANCE;
      }
   }
}
