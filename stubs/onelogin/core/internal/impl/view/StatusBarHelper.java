// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package onelogin.core.internal.impl.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/** Colours the login page's status bar; color is a colour resource, as the page config holds it. */
public class StatusBarHelper {

    private final Activity activity;
    private final int color;
    private final boolean lightColor;

    public StatusBarHelper(Activity activity, int color, boolean lightColor) {
        this.activity = activity;
        this.color = color;
        this.lightColor = lightColor;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, color));
        if (lightColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void hideStatusBar() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
