package eu.eldenia.sdk.firmware;

import android.support.annotation.Keep;

/** The Application */
@Keep
public interface FirmwareBackendRef {
  /** Retrieves the Backend link */
  FirmwareBackend getFirmwareBackend();
}
