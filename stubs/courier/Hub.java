/* Stand-in for the "courier" library's Hub (library not served): a screen that owns a Dispatcher. */
package courier;

public interface Hub {
    Dispatcher getDispatcher();
}
