/*
 * Person data extended with a numeric user id and an email status string, as returned by
 * getUserData; every value is set once in the constructor.
 */
package eu.eldenia.registration.network;

import android.support.annotation.Keep;

@Keep
public final class UserData extends PersonData {
  private final Long userId;
  private final String emailStatus;

  public final Long getUserId() {
      return this.userId;
  }

  public final String getEmailStatus() {
      return this.emailStatus;
  }

  public UserData(Long userId, String email, String name, String familyName, String emailStatus) {
      super(email, name, familyName);
      this.userId = userId;
      this.emailStatus = emailStatus;
  }
}
