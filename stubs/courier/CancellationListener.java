/* Stand-in for the "courier" library's CancellationListener (library not served). */
package courier;

public interface CancellationListener {
    void onCancel();
}
