// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package onelogin.core.internal.impl.model;

/** Which page is open: model "0" the primary one, "1" the secondary; type is the carrier (0 none). */
public class LoginTypeHolder {

    private static final LoginTypeHolder INSTANCE = new LoginTypeHolder();

    private String model = "";
    private int type;

    public static LoginTypeHolder getInstance() {
        return INSTANCE;
    }

    public String getModel() {
        return model;
    }

    public int getType() {
        return type;
    }

    public void set(String model, int type) {
        this.model = model;
        this.type = type;
    }
}
