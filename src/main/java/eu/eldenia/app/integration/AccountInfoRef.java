package eu.eldenia.app.integration;

/**
 * Supplies an AccountInfo through one getter, so callers can depend on that getter alone.
 */
public interface AccountInfoRef {
    
   AccountInfo getAccountInfo();

}
