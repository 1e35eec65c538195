// Stand-in for the host server: a user's name and password, kept as a private credential.
package weblogic.security.auth.login;

public final class PasswordCredential {
    private final String username;
    private final String password;

    public PasswordCredential(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
