// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package onelogin.core.internal.impl.auth;

import android.app.Activity;

import com.callenex.onelogin.sdk.client.SubCallback;
import com.callenex.onelogin.sdk.ui.LoginPageConfig;
import com.callenex.onelogin.sdk.utils.CallbackUtil;

import onelogin.core.internal.impl.model.LoginTypeHolder;

import org.json.JSONException;
import org.json.JSONObject;

/** What the login page asks of its manager: its config, the number, the login and the callback. */
public abstract class LoginManager {

    public Activity authActivity;
    public SubCallback callback;
    private LoginPageConfig loginPageConfig;

    public LoginPageConfig getLoginPageConfig() {
        return loginPageConfig;
    }

    public void setLoginPageConfig(LoginPageConfig loginPageConfig) {
        this.loginPageConfig = loginPageConfig;
    }

    /** The carrier tells the masked number; without one there is none. */
    public String getPhoneNumber() {
        return "";
    }

    /** Hands a token made from the clock to the callback; the app closes the page (SubSDK.quitActivity). */
    public void login() {
        JSONObject token = new JSONObject();
        try {
            token.put("operator", LoginTypeHolder.getInstance().getType());
            token.put("token", Long.toHexString(System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CallbackUtil.doCallback(callback, true, token.toString());
    }

    public void finishAuthActivity() {
        if (authActivity != null) {
            authActivity.finish();
            authActivity = null;
        }
    }
}
