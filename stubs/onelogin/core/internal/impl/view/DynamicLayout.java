// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package onelogin.core.internal.impl.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

import com.callenex.onelogin.sdk.ui.LoginPageConfig;

/** Shows the login page as a dialog of the config's size and place when its dialog theme is on. */
public class DynamicLayout {

    public static void apply(Activity activity, LoginPageConfig config) {
        if (!config.isDialogTheme()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = (int) (config.getDialogWidth() * density);
        params.height = (int) (config.getDialogHeight() * density);
        params.x = (int) (config.getDialogX() * density);
        params.y = (int) (config.getDialogY() * density);
        params.gravity = config.isDialogBottom() ? Gravity.BOTTOM : Gravity.CENTER;
        activity.getWindow().setAttributes(params);
    }
}
