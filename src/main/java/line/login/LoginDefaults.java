/*
 * Builds one shared instance when the class is initialized and exposes it as INSTANCE; the class
 * carries no state.
 */
package line.login;

import org.jetbrains.annotations.NotNull;

public final class LoginDefaults {
    @NotNull
    public static final line.login.LoginDefaults INSTANCE;

    static {
        line.login.LoginDefaults loginDefaults = new line.login.LoginDefaults();
        INSTANCE = loginDefaults;
    }
}
