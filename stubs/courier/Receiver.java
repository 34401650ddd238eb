/* Stand-in for the "courier" library's Receiver (library not served): gets a Terminal's result on the main thread. */
package courier;

public interface Receiver<T> {
    void onCourierDelivery(T result);
}
