/*
 * Declares a listener that holds the current, last and previous connected-deeper strings, sets key
 * values, shows and hides pages and reports errors with a criticality flag. DefaultImpls lets a
 * caller leave out isCritical by marking it in a bit mask.
 */
package eu.eldenia.neringa.deeperObj;

import android.support.annotation.Keep;

@Keep
public interface PageListener {

    String getConnectedDeeper();

    String getLastConnectedDeeper();

    String getPrevConnectedDeeper();

    void hidePage();

    void onErrorOccurs(String errorCode, String message, boolean isCritical);

    void set(String key, String value);

    void setConnectedDeeper(String deeper);

    void setLastConnectedDeeper(String deeper);

    void setPrevConnectedDeeper(String deeper);

    void showPage(String pageName);

    public final static class DefaultImpls {
        // Applies the default value of isCritical when its bit in the mask is set
        public static void onErrorOccurs(PageListener listener, String errorCode, String message, boolean isCritical, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onErrorOccurs");
            }
            // With mask 4 and isCritical true, the listener gets false; with mask 0, the given
            // true passes through; bits other than 4 are ignored.
            listener.onErrorOccurs(errorCode, message, (mask & 4) != 0 ? false : isCritical);
        }
    }
}
