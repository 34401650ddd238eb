/* Stand-in for the "courier" library's Terminal (library not served): the work a Courier runs off the main thread. */
package courier;

public interface Terminal<I, O> {
    O exchange(Exchange exchange, I input);
}
