/*
 * Gives access to a UserManager instance through a single getter.
 */
package eu.eldenia.app.integration;

public interface UserManagerRef
{
    UserManager getUserManager();
}
