/*
 * Request body carrying one token for the Google and Facebook login calls; @Keep stops shrinking
 * from removing the class or its field.
 */
package eu.eldenia.registration.network;

import android.support.annotation.Keep;

@Keep
public final class ExternalAuthentication extends BaseAuthentication {
  private final String token;

  public ExternalAuthentication(String token) {
    super();
    this.token = token;
  }

  public final String getToken() {
    return this.token;
  }
}
