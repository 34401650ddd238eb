/*
 * Holds a handler and a pending runnable, and when the view model is cleared removes that runnable
 * from the handler and drops both references.
 */
package eu.eldenia.registration.ui.model;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;

public final class EmailConfirmationViewModel extends ViewModel {
  private Handler handler;
  private Runnable runnable;

  private final void stopTask() {
    Handler handler = this.handler;
    // With no handler set, only the two fields are nulled.
    if (handler != null) {
        handler.removeCallbacks(this.runnable);
    }

    this.handler = (Handler)null;
    this.runnable = (Runnable)null;
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    this.stopTask();
  }
}
