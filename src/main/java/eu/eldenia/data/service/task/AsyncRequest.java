/*
 * Runs background work through AsyncDelegate and, when it has finished, hands a result built by
 * the subclass to an optional listener. T is the subclass itself, so the listener receives the
 * concrete request type.
 */
package eu.eldenia.data.service.task;

import eu.eldenia.common.tasks.AsyncDelegate;

public abstract class AsyncRequest<T extends AsyncRequest<T>> extends AsyncDelegate {

    private final OnCompleteListener<T> listener;

    public AsyncRequest(OnCompleteListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // A null listener is allowed, and buildResult is then never called.
        if (listener != null) {
            listener.onAsyncRequestCompleted(buildResult());
        }
    }

    protected abstract T buildResult();

    public interface OnCompleteListener<R> {
        void onAsyncRequestCompleted(R result);
    }
}
