/*
 * Single shared AuthResult instance, created once with null passed to its parent constructor.
 */
package app.auth;

public final class AuthLimitsDefault extends AuthResult {

    public static final AuthLimitsDefault instance = new AuthLimitsDefault();

    private AuthLimitsDefault() {
        super(null);
    }

}
