/*
 * Cancels a posted runnable by removing it from the host's target, so a run that has not happened
 * yet is dropped; a run already done is unaffected.
 */
package app.handler;

import tasks.Cancellable;

public final class RemovableCallback implements Cancellable {
  public final HandlerDispatcher host;
  public final Runnable callback;

  public RemovableCallback(HandlerDispatcher host, Runnable callback) {
    this.host = host;
    this.callback = callback;
  }

  @Override
  public final void cancel() {
    host.target.removeCallbacks(callback);
  }
}
