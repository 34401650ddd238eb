/* Stand-in for the "courier" library's Courier (library not served): send() runs the Terminal on the
 * Dispatcher's thread pool and hands the result to the Receiver on the main thread. */
package courier;

public final class Courier<I, O> {
    private final Dispatcher dispatcher;
    private final Terminal<I, O> terminal;
    private final Receiver<? super O> receiver;
    private int running;

    Courier(Dispatcher dispatcher, Terminal<I, O> terminal, Receiver<? super O> receiver) {
        this.dispatcher = dispatcher;
        this.terminal = terminal;
        this.receiver = receiver;
    }

    public boolean isBusy() {
        return running > 0;
    }

    public void send(final I input) {
        final Exchange exchange = dispatcher.open();
        running++;
        Dispatcher.POOL.execute(() -> {
            O result = null;
            RuntimeException failure = null;
            try {
                result = terminal.exchange(exchange, input);
            } catch (RuntimeException e) {
                failure = e;
            }
            final O delivered = result;
            final RuntimeException thrown = failure;
            dispatcher.main.post(() -> {
                running--;
                if (!dispatcher.close(exchange)) return;
                if (thrown != null) throw thrown;
                receiver.onCourierDelivery(delivered);
            });
        });
    }
}
