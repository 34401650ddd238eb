package eu.eldenia.app.integration;

/**
 * Service responsible for logging in of the users.
 */
public interface UserManager
{
	User getUser();

	// the names the sync and upload jobs use
	default User currentUser() { return getUser(); }

	default User getAccount() { return getUser(); }

	void setUser(User user);

	void setLoginErrorListener(LoginErrorListener listener);

	void login(String email, String firstName, String lastName, LoginType type);

	boolean loginWithToken(LoginType type, TokenData data);

	/** The name the account screens use for {@link #login}. */
	default void saveUser(String email, String fullName, String imageUrl, LoginType type)
	{
		login(email, fullName, imageUrl, type);
	}

	/** The name the account screens use for {@link #loginWithToken}. */
	default boolean addAuthentication(LoginType type, TokenData data)
	{
		return loginWithToken(type, data);
	}

	interface LoginErrorListener
	{
		void onLoginError();
	}
}
