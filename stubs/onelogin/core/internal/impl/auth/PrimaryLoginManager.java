// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package onelogin.core.internal.impl.auth;

public class PrimaryLoginManager extends LoginManager {

    private static final PrimaryLoginManager INSTANCE = new PrimaryLoginManager();

    public static PrimaryLoginManager getInstance() {
        return INSTANCE;
    }
}
