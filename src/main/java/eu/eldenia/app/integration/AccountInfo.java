/*
 * A read-only view of an account's identity and token, with a check for whether an account is
 * absent.
 */
package eu.eldenia.app.integration;

public interface AccountInfo {

    Long getAccountId();

    String getEmail();
    
    String getFullName();

    Integer getLoginType();
    
    String getToken();
    
    boolean isAbsent();
}
