// Stand-in for XXPermissions (com.hjq.permissions): written from this app's callers, not the real library.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions Android granted; all is true when every permission asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions Android refused; never is true when Android will not ask the user for one of them again. */
    void onDenied(List<String> permissions, boolean never);
}
