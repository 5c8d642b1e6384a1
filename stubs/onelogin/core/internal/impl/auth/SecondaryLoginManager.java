// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package onelogin.core.internal.impl.auth;

public class SecondaryLoginManager extends LoginManager {

    private static final SecondaryLoginManager INSTANCE = new SecondaryLoginManager();

    public static SecondaryLoginManager getInstance() {
        return INSTANCE;
    }
}
